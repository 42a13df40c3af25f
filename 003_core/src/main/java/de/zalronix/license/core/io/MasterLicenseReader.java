package de.zalronix.license.core.io;

import de.zalronix.license.core.rsa.CipherIO;
import de.zalronix.licensing.entities.MasterLicense;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for reading a {@link MasterLicense} file.
 */
public final class MasterLicenseReader
{
    private static final Logger log = LoggerFactory.getLogger(MasterLicenseReader.class);

    private MasterLicenseReader()
    {
    }

    /**
     * Read a {@link MasterLicense}.<br>
     * This decrypts the given data with the public key and unmarshals the
     * MasterLicense from it.
     * @param publicKey the public key to decrypt the Master license
     * @param masterLicense - master license
     * @throws Exception
     * @return the MasterLicense
     */
    public static MasterLicense getMasterLicense(PublicKey publicKey, byte[] masterLicense)
    throws Exception
    {
        // A null key is rejected before any data is read.
        if( null == publicKey )
            throw new Exception("Public key is null");

        // The data is decrypted as a stream and unmarshalled directly from it.
        InputStream in = CipherIO.createHTLDecryptingStream(publicKey, new ByteArrayInputStream(masterLicense ));

        MasterLicenseMarshaller marshal = new MasterLicenseMarshaller();

        MasterLicense master = marshal.unmarshal(in);

        return master;
    }

    /**
     * Consulted only when the de.zalronix.license.dir property is set and not blank.
     */
    private static final File findMasetrInLicenseDir()
    {
        String licenseDir = System.getProperty("de.zalronix.license.dir", null);

        if( log.isDebugEnabled() )
            log.debug("License home = ["+licenseDir+"]");

        if( null != licenseDir && 0 < licenseDir.trim().length() )
        {
            File found = find( new File(licenseDir) );

            if( null != found )
            {
                if( log.isDebugEnabled() )
                    log.debug("Found in the license-home: Timestamp=["+new Date( found.lastModified() )+"] File=["
                            +found.getAbsolutePath()+"]");
                return found;
            }
        }

        return null;
    }

    /**
     * Search order is the de.zalronix.license.dir property, then the ityx.conf (or user.home)
     * directory, then the explicit de.zalronix.license file path, then user.home. The explicit path is
     * returned without checking that it exists. The method returns null if nothing is found.
     */
    public static File find()
    {
        File masterFile = findMasetrInLicenseDir();

        if( null != masterFile )
            return masterFile;

        // Find in context home dir
        String ityxHomeDir = System.getProperty("ityx.conf", System.getProperty("user.home", ""));

        if (0 < ityxHomeDir.length())
        {
            File found = find(new File(ityxHomeDir));

            if (null != found)
                return found;
        }

        String licenseFile = System.getProperty("de.zalronix.license", "");

        if (0 < licenseFile.length())
            return new File(licenseFile);

        // Default is home dir.
        return find(new File(System.getProperty("user.home")));
    }

    private static File find(File f)
    {
        return find(f.listFiles());
    }

    /**
     * The first regular file named mcx*.htl wins. The listing order depends on the file system, so
     * with several matches the choice is not fixed. A null listing, for a non-directory or an I/O
     * error, gives null.
     */
    private static File find(File[] list)
    {
        if (null == list)
            return null;

        for( File l : list )
            if (l.isFile() && l.getName().startsWith("mcx") && l.getName().endsWith(".htl"))
                return l;

        return null;
    }

    /**
     * Reads the whole file into memory, then decrypts and unmarshals it.
     */
    public static MasterLicense getMasterLicense(PublicKey key, File f) throws Exception
    {
        return getMasterLicense(key, readFile(f));
    }

    /**
     * Read the file identified by file
     * @param file The file to read
     * @return The file as byte array
     * @throws IOException
     */
    public static byte[] readFile(File file) throws IOException
    {
        // The buffer is sized from file.length(). readFully either fills it completely or throws
        // EOFException.
        byte[] data = new byte[(int) file.length()];

        DataInputStream stream = new DataInputStream(new FileInputStream(file));

        stream.readFully(data);

        stream.close();

        return data;
    }

}
