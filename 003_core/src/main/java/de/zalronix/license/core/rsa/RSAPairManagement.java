package de.zalronix.license.core.rsa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Methods for the handling with RSA keys.
 */
public final class RSAPairManagement {

    private static final int KEY_SIZE = 2048;

    private RSAPairManagement() {

    }

    /**
     * Creates a RSA key pair.
     * 
     * @return The <b>KeyPair</b> with a private and public key.
     * @throws NoSuchAlgorithmException
     *             Indicating no RSA algorithm in the installation.
     * @throws IOException
     *             Indicating problems with IO.
     * @throws NoSuchProviderException
     *             Indicating no provider for RSA in the installation.
     */
    public static KeyPair generateAsymmetricKeys() throws NoSuchAlgorithmException, IOException, NoSuchProviderException {

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        kpg.initialize(KEY_SIZE);
        KeyPair kp = kpg.generateKeyPair();
        return kp;

    }

    /**
     * Extracts the binary representation of a private key.
     * 
     * @param pair
     *            The Keypair with the private key.
     * @return The private key as binary.
     * @throws IOException
     *             Indicating problems during the container handling.
     */
    public static byte[] privateKeyToBinary(KeyPair pair) throws IOException {

        RSAPrivateKey key = (RSAPrivateKey) pair.getPrivate();
        return keyToBinary(key.getModulus(), key.getPrivateExponent());

    }

    /**
     * Extracts the binary representation of a public key.
     * 
     * @param pair
     *            The Keypair with the public key.
     * @return The public key as binary.
     * @throws IOException
     *             Indicating problems during the container handling.
     */
    public static byte[] publicKeyToBinary(KeyPair pair) throws IOException {

        RSAPublicKey key = (RSAPublicKey) pair.getPublic();
        return keyToBinary(key.getModulus(), key.getPublicExponent());

    }

    private static byte[] keyToBinary(BigInteger mod, BigInteger exp) throws IOException {

        byte[] bmod = mod.toByteArray();
        byte[] bexp = exp.toByteArray();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        dos.writeInt(bmod.length);
        dos.write(bmod);
        dos.writeInt(bexp.length);
        dos.write(bexp);

        dos.flush();
        dos.close();

        return out.toByteArray();

    }

    /**
     * Retrieves a private key from the given stream.
     * 
     * @param stream
     *            The stream that contains the key.
     * @return The private key.
     * @throws IOException
     *             Indicating problems during the reading of the stream.
     * @throws NoSuchAlgorithmException
     *             Indicating no RSA algorithm in the installation.
     * @throws NoSuchProviderException
     *             Indicating no provider for RSA in the installation.
     * @throws InvalidKeySpecException
     *             Indicates that the stream could not be used to
     *             reconstruct the key.
     */
    public static PrivateKey streamToPrivateKey(InputStream stream) throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeySpecException {
        byte[] bin = readFullStream(stream);
        PrivateKey key = binaryToPrivateKey(bin);
        return key;
    }

    /**
     * Retrieves a public key from the given stream.
     * 
     * @param stream
     *            The stream that contains the key.
     * @return The public key.
     * @throws IOException
     *             Indicating problems during the reading of the stream.
     * @throws NoSuchAlgorithmException
     *             Indicating no RSA algorithm in the installation.
     * @throws NoSuchProviderException
     *             Indicating no provider for RSA in the installation.
     * @throws InvalidKeySpecException
     *             Indicates that the stream could not be used to
     *             reconstruct the key.
     */
    public static PublicKey streamToPublicKey(InputStream stream) throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeySpecException {
        byte[] bin = readFullStream(stream);
        PublicKey key = binaryToPublicKey(bin);
        return key;
    }

    private static byte[] readFullStream(InputStream stream) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {

            int value = stream.read();
            if (value == -1) {
                break;
            }

            out.write(value);
        }

        stream.close();
        out.close();
        return out.toByteArray();

    }

    /**
     * Creates a private key from the given binary.
     * 
     * @param privateBinary
     *            The binary containing the key.
     * @return The private key.
     * @throws IOException
     *             Indicating problems during the reading of the binary.
     * @throws NoSuchAlgorithmException
     *             Indicating no RSA algorithm in the installation.
     * @throws NoSuchProviderException
     *             Indicating no provider for RSA in the installation.
     * @throws InvalidKeySpecException
     *             Indicates that the binary could not be used to
     *             reconstruct the key.
     */

    public static PrivateKey binaryToPrivateKey(byte[] privateBinary) throws IOException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeySpecException {

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(privateBinary));

        int length = dis.readInt();
        byte[] bmod = new byte[length];
        dis.readFully(bmod);

        length = dis.readInt();
        byte[] bexp = new byte[length];
        dis.readFully(bexp);

        BigInteger mod = new BigInteger(1, bmod);
        BigInteger exp = new BigInteger(1, bexp);

        KeyFactory kf = KeyFactory.getInstance("RSA", "SunRsaSign");
        return kf.generatePrivate(new RSAPrivateKeySpec(mod, exp));

    }

    /**
     * Creates a public key from the given binary.
     * 
     * @param publicBinary
     *            The binary containing the key.
     * @return The public key.
     * @throws IOException
     *             Indicating problems during the reading of the binary.
     * @throws NoSuchAlgorithmException
     *             Indicating no RSA algorithm in the installation.
     * @throws NoSuchProviderException
     *             Indicating no provider for RSA in the installation.
     * @throws InvalidKeySpecException
     *             Indicates that the binary could not be used to
     *             reconstruct the key.
     */
    public static PublicKey binaryToPublicKey(byte[] publicBinary) throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeySpecException {

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(publicBinary));

        int length = dis.readInt();
        byte[] bmod = new byte[length];
        dis.readFully(bmod);

        length = dis.readInt();
        byte[] bexp = new byte[length];
        dis.readFully(bexp);

        BigInteger mod = new BigInteger(1, bmod);
        BigInteger exp = new BigInteger(1, bexp);

        KeyFactory kf = KeyFactory.getInstance("RSA", "SunRsaSign");
        return kf.generatePublic(new RSAPublicKeySpec(mod, exp));

    }

}
