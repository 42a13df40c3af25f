package de.zalronix.license.core.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBException;

import org.apache.commons.codec.binary.Base64;

/**
 * Creates an Activation from given bits of the RuntimeLicense and MasterLicense
 * and returns the encoded activation.
 *
 */
public final class ActivationFileCreater
{
    private ActivationFileCreater() {}

    /**
     * Marshal and encode an Activation containing the given bits of the License
     * encapsulated by the Activation.
     * @param master serialized MasterLicense
     * @param runtime serialized RuntimeLicense
     * @param mac the security token
     * @param used volume value
     * @return the Activation marshaled, prefixed and encoded
     * @throws JAXBException
     */
    public static byte[] createActivationFile(byte[] master, byte[] runtime, String mac, long used)
    throws JAXBException
    {
        // The timestamp records the creation time in milliseconds since the epoch.
        LicenseActivation licenseActivation = new LicenseActivation();
        licenseActivation.setMasterLicense(master);
        licenseActivation.setRuntimeLicense(runtime);
        licenseActivation.setSecurityToken(mac);
        licenseActivation.setVolumeUsed(used);
        licenseActivation.setVolumeTimestamp(System.currentTimeMillis());

        // The output layout is one marker byte followed by the XML text. The whole buffer is then
        // Base64 encoded.
        LicenseEmailMarshaller marshal = new LicenseEmailMarshaller();
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // leading marker byte, skipped again when decoding
        bao.write(50);
        try
        {
            bao.write(marshal.marshal(licenseActivation).getBytes());
            bao.close();
        }
        catch (IOException e)
        {
            // An IOException is only printed. The method still returns the encoding of whatever
            // was written.
            e.printStackTrace();
        }

        return Base64.encodeBase64(bao.toByteArray());
    }

    /**
     * Decodes an Activation
     * @param activation the encoded activation
     * @return the LicenseActivation decoded from the input array
     * @throws JAXBException
     */
    public static LicenseActivation decodeActivationFile(byte[] activation) throws JAXBException
    {
        // Reverses createActivationFile: Base64 decode, drop the first byte, unmarshal. The
        // dropped byte's value is not checked.
        byte[] base = Base64.decodeBase64(activation);
        LicenseEmailMarshaller marshal = new LicenseEmailMarshaller();
        ByteArrayInputStream in = new ByteArrayInputStream(base);
        // skip the leading marker byte
        in.read();
        return marshal.unmarshal(in);

    }

}
