package de.zalronix.license.core.tracker;

import de.zalronix.license.core.dbo.RuntimeLicenseDBO;
import de.zalronix.license.core.des.TripleDES;
import de.zalronix.license.core.io.RuntimeLicenseMarshaller;
import de.zalronix.license.core.rsa.CipherIO;
import de.zalronix.license.core.sectoken.SecurityTokenCreater;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.List;

import org.hyperic.sigar.SigarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * very first and most critical key-operations for access to runtime-licenses.
 */
public final class RTAccess {

    private static final Logger log = LoggerFactory.getLogger(RTAccess.class);

    private RTAccess() {
    }

    /**
     * Decipher an runtime-license
     *
     * @param masterLicense master license.
     * @param dblicense the license from the disk.
     * @return the runtime license.
     * @throws Exception due to failures.
     */
    public static RuntimeLicense decipher(MasterLicense masterLicense, RuntimeLicenseDBO dblicense) throws Exception {

        // The stored license is first decrypted with the master license's public runtime key; the
        // result is still TripleDES-encrypted with one of the system tokens.
        InputStream dis = CipherIO.createDecryptingStream(masterLicense.getPublicruntimekey(),
                new ByteArrayInputStream(dblicense.getLicense()));

        // read all binary data from the inputstream.
        byte[] out = createBinary(dis);
        
        // try each system token as TripleDES key.
        byte[] decrypted = decryptByToken(out);
        
        RuntimeLicenseMarshaller runtimeMarshal = new RuntimeLicenseMarshaller();
        return runtimeMarshal.unmarshal(new ByteArrayInputStream(decrypted));
    }

    /**
     * Tries the system tokens in list order as TripleDES keys and returns the first result that
     * decrypts without an exception. Throws a RuntimeException if the tokens cannot be created or
     * if none of them fits.
     */
    private static byte[] decryptByToken(byte[] out) throws SocketException {
        List<String> tokens;
        try {
            log.trace("Creating tokens ...");
            tokens = SecurityTokenCreater.createTokens();
        } catch (SigarException e) {
            // Not able to determine tokens !
            if (log.isTraceEnabled()) {
                log.error("Failure creating tokens: ", e);
            }
            throw new RuntimeException("Not able to determine correct System Key.", e);
        }
        for (String token : tokens) {
            // the token is a key and is not written to the log.
            final String msg = "token = ***";
            try {
                // apply token.
                byte[] ret = TripleDES.decrypt(token, out);
                if (log.isTraceEnabled()) {
                    log.trace(msg + " ACCEPTED");
                }
                return ret;
            } catch (Exception ex) {
                if (log.isTraceEnabled()) {
                    log.error(msg + " out=" + out.length + " bytes. Failure: " + ex.toString());
                }
                // try to go on.
            }
        }
        throw new RuntimeException("Not able to determine correct System Key.");
    }

    /**
     * Reads byte by byte until read() returns -1. An empty stream yields an empty array.
     */
    private static byte[] createBinary(InputStream dis) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean fin;
        do {
            int i = dis.read();
            fin = i == -1;
            if (!fin) {
                out.write(i);
            }
        } while (!fin);
        out.close();
        return out.toByteArray();
    }
}
