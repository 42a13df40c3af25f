/*
 * Maps EmailCfg objects to and from XML with XStream, reading and writing files inside one
 * directory that the constructor checks. The aliases registered at construction make the root
 * element License-Reporter-EMails and the usageReportEmail field Usage-Report-EMail, so
 * configuration files must use those names. The string methods need no file; the file methods
 * resolve names against the directory.
 */
package de.zalronix.license.reporter.email;

import com.thoughtworks.xstream.XStream;

import de.zalronix.license.reporter.email.entities.EmailCfg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmailPersister {
    
    private static final Logger log = LoggerFactory.getLogger( EmailPersister.class );
    private final File direcrory;
    private final XStream xstream = new XStream();

    
    /**
     * Throws IOException when the directory is missing or is a plain file. All later file names
     * are resolved against this directory.
     */
    public EmailPersister( final File direcrory ) throws IOException {
        
        super();
        
        if( !direcrory.exists() )
        
            throw new IOException( "Directory " + direcrory.getAbsolutePath() + " doesn't exist" );

        if( !direcrory.isDirectory() )

            throw new IOException( "File " + direcrory.getAbsolutePath() + " is not a directory" );                
        
        this.direcrory = direcrory;
        
        // register aliases for marshalling
        final Class<?> cfgClass = EmailCfg.class;
        xstream.aliasType( "License-Reporter-EMails", cfgClass );
        xstream.aliasField( "Usage-Report-EMail", cfgClass, "usageReportEmail" );      
        
        if( log.isTraceEnabled() ) log.trace( "Persistense directory " + direcrory.getAbsolutePath() );                
    }
    
    
    public final String toXml( Object o ){
        
        return xstream.toXML( o );
    }
    
    
    public final Object fromXml( String xml ){
        
        return xstream.fromXML( xml );
    }
    
    
    /**
     * 
     * @param filename
     * @return null, if no file is available
     */
    public final Object fromFile( String filename ){
        
        // A missing file gives null rather than an exception; malformed XML still makes XStream
        // throw.
        File cfgFile = new File( direcrory, filename );        
        if( !cfgFile.exists() ) return null;
        else return xstream.fromXML( new File( direcrory, filename ) );
    }
    
    
    /**
     * Writes xml as UTF-8 and replaces any earlier content, since the stream is opened without
     * append.
     */
    protected final void save( final String xml, final String filename ) throws IOException {
        
         File file = new File( direcrory, filename );  
         if( !file.exists() ){
               
             file.createNewFile();                         
         }
         OutputStreamWriter writer = new OutputStreamWriter( new FileOutputStream( file ), "UTF-8" );
         writer.write( xml );
         writer.flush();
         writer.close();                                       
    }
}
