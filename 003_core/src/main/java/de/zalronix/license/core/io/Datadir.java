/*
 * Finds the directory where the license tracker keeps its data and creates it if it is missing.
 * path() works out the location again on every call from system properties and CXProperties.
 */
package de.zalronix.license.core.io;

import de.zalronix.contex.CXProperties;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datadir
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Datadir.class);

    /**
     * Lookup order is the system property de.zalronix.license.tracker.datadir, then the CXProperties
     * "datadir", then "contexdata" under ityx.conf or user.home. A missing directory is created,
     * and failure to create it throws a RuntimeException.
     */
    public static final File path()
    {
        String file = System.getProperty("de.zalronix.license.tracker.datadir", null);

        if (file == null)
        {
            try
            {
                // A failure while reading CXProperties counts the same as an absent value, so the
                // lookup moves on to the ityx.conf/user.home default.
                file = CXProperties.getProperty("datadir");
            }
            catch(Exception e)
            {
                if( LOGGER.isDebugEnabled() )
                    LOGGER.warn("Error while CXProperties.getProperty(\"datadir\"): "+e.getMessage() );

                file = null;
            }
        }

        if (file == null)
        {
            // For example, with ityx.conf unset and user.home set to /home/u, the path is
            // /home/u/contexdata.
            file = System.getProperty("ityx.conf", System.getProperty("user.home")) + File.separator
                   + "contexdata";
        }

        if( LOGGER.isDebugEnabled() )
            LOGGER.debug("License tracker is using datadir=["+file+"]");

        File datadir = new File(file);

        if( !datadir.exists() )
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.warn("Datadir [{}] does not exist and will be created now.", datadir.getAbsolutePath() );

            // mkdirs also creates any missing parent directories.
            boolean created = datadir.mkdirs();

            if( !created )
                throw new RuntimeException("Cannot create datadir ["+file+"]!");
        }

        return datadir;
    }
}
