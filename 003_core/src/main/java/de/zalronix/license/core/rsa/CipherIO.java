package de.zalronix.license.core.rsa;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Streams for encrypting and decrypting values using RSA.
 */
public final class CipherIO {

    private CipherIO() {

    }

    /**
     * Creates a decrypting stream.
     * 
     * @param publicBinaryKey
     *            The public key as binary.
     * @param originalStream
     *            The normal input stream.
     * @return A special stream for decrypting.
     * @throws Exception
     *             If anything went wrong.
     */
    public static InputStream createDecryptingStream(byte[] publicBinaryKey, InputStream originalStream)
            throws Exception {

        PublicKey publicKey = RSAPairManagement.binaryToPublicKey(publicBinaryKey);

        return createDecryptingStream(publicKey, originalStream);

    }

    /**
     * Creates a decrypting stream.
     * 
     * @param publicKey
     *            The public key as object.
     * @param originalStream
     *            The normal input stream.
     * @return A special stream for decrypting.
     * @throws Exception
     *             If anything went wrong.
     */
    public static InputStream createDecryptingStream(PublicKey publicKey, InputStream originalStream) throws Exception {

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        return new CipherInput(cipher, originalStream);

    }

    /**
     * Creates a decrypting stream.
     * 
     * @param publicKey
     *            The public key used for encrypting as object.
     * @param originalStream
     *            The normal input stream.
     * @return A special stream for decrypting.
     * @throws Exception
     *             If anything went wrong.
     */
    public static InputStream createHTLDecryptingStream(PublicKey publicKey, InputStream originalStream) throws Exception {

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        return new CipherInput(cipher, originalStream);

    }

    /**
     * Creates an encrypting stream.
     * 
     * @param privateBinaryKey
     *            The private key as binary.
     * @param normalStream
     *            The normal output stream.
     * @return A special stream for encrypting.
     * @throws Exception
     *             If anything went wrong.
     */
    public static OutputStream createEncryptingStream(byte[] privateBinaryKey, OutputStream normalStream)
            throws Exception {

        PrivateKey privateKey = RSAPairManagement.binaryToPrivateKey(privateBinaryKey);

        return createEncryptingStream(privateKey, normalStream);

    }

    /**
     * Creates an encrypting stream.
     * 
     * @param privateKey
     *            The private key as object.
     * @param normalStream
     *            The normal output stream.
     * @return A special stream for encrypting.
     * @throws Exception
     *             If anything went wrong.
     */
    public static OutputStream createEncryptingStream(PrivateKey privateKey, OutputStream normalStream) throws Exception {

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);

        return new CipherOutput(cipher, normalStream);

    }

    /**
     * Creates an encrypting stream.
     * 
     * @param privateKey
     *            The private key used for encrypting as object.
     * @param normalStream
     *            The normal output stream.
     * @return A special stream for encrypting.
     * @throws Exception
     *             If anything went wrong.
     */
    public static OutputStream createHTLEncryptingStream(PrivateKey privateKey, OutputStream normalStream) throws Exception {

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);

        return new CipherOutput(cipher, normalStream);

    }

}
