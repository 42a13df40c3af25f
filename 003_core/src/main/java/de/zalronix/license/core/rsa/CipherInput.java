/*
 * Decrypts a whole stream written by CipherOutput. The constructor reads every length-prefixed RSA
 * block from the source, decrypts each with its own doFinal call, joins the plaintext in memory
 * and closes the source. read() then only serves bytes from that buffer. Because all decryption
 * happens up front, any read or cipher error comes from the constructor.
 */
package de.zalronix.license.core.rsa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * RSA-decryption input stream.
 */
public class CipherInput extends InputStream {

    private final DataInputStream input;
    private final ByteArrayInputStream stream;

    /**
     * Creates a new input stream.
     * 
     * @param cipher
     *            the cipher for the RSA en-/decryption (see
     *            {@link CipherIO#createDecryptingStream(byte[], InputStream)}
     *            ).
     * @param inputStream
     *            The input stream.
     * @throws IOException
     *             Indicates problems during reading the input.
     */
    public CipherInput(Cipher cipher, InputStream inputStream) throws IOException {

        this.input = new DataInputStream(inputStream);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        readWholeInput(cipher, out);
        input.close();

        this.stream = new ByteArrayInputStream(out.toByteArray());

    }

    private void readWholeInput(Cipher cipher, ByteArrayOutputStream out) throws IOException {

        while (true) {

            int length = 0;
            try {
                // A clean end of input is only detected here, between blocks. A source cut off
                // inside a block makes readFully throw EOFException instead.
                length = input.readInt();
            } catch (EOFException e) {

                break;
            }

            byte[] block = new byte[length];
            input.readFully(block);

            try {
                // Each block is decrypted on its own, matching CipherOutput, which encrypts each
                // block with a separate doFinal call. Cipher failures are wrapped so callers only
                // see IOException.
                out.write(cipher.doFinal(block));
            } catch (Exception e) {
                throw new IOException("Problem while reading", e);
            }

        }

    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

}
