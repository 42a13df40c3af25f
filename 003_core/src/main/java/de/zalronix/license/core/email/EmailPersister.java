package de.zalronix.license.core.email;

import com.thoughtworks.xstream.XStream;

import de.zalronix.license.core.email.entities.EmailCfg;

import java.io.File;
import java.io.IOException;

/**
 * Reads XML files in one directory with XStream.
 */
public final class EmailPersister {

    private final File direcrory;
    private final XStream xstream = new XStream();

    /**
     * Throws IOException when the directory is missing or is a file. The aliases fix the XML
     * names: the root is License-Usage-EMails and the usageAlarmEmail field is Usage-Alarm-EMail.
     */
    public EmailPersister( final File direcrory ) throws IOException {

        if( !direcrory.exists() )
            throw new IOException( "Directory " + direcrory.getAbsolutePath() + " doesn't exist" );
        if( !direcrory.isDirectory() )
            throw new IOException( "File " + direcrory.getAbsolutePath() + " is not a directory" );

        this.direcrory = direcrory;

        // register aliases for marshalling
        final Class<?> cfgClass = EmailCfg.class;
        xstream.aliasType( "License-Usage-EMails", cfgClass );
        xstream.aliasField( "Usage-Alarm-EMail", cfgClass, "usageAlarmEmail" );
    }

    /**
     * @return null, if no file is available
     */
    public final Object fromFile( String filename ){

        File cfgFile = new File( direcrory, filename );
        if( !cfgFile.exists() ) return null;
        else return xstream.fromXML( cfgFile );
    }
}
