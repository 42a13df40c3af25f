/*
 * Encrypts written bytes in RSA blocks. write buffers plaintext and, once 241 bytes are held,
 * encrypts them with one doFinal call. It writes the ciphertext length as an int, then the
 * ciphertext, to the wrapped stream. close encrypts whatever is left and closes the wrapped
 * stream, so it must be called for the last partial block to appear. CipherInput reads this
 * framing back.
 */
package de.zalronix.license.core.rsa;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * RSA-encrypting output stream.
 */
public class CipherOutput extends OutputStream {

    /**
     * A block is flushed once the buffer size exceeds this value, so each full plaintext block is
     * 241 bytes. For example, 500 written bytes give blocks of 241 and 241, and close encrypts the
     * last 18.
     */
    private static final int RSA_OUTPUT_LENGTH = 240;

    private final Cipher c;
    private final ByteArrayOutputStream out;
    private final DataOutputStream stream;

    /**
     * Creates a new output stream.
     * 
     * @param cipher
     *            the cipher for the RSA en-/decryption (see
     *            {@link CipherIO#createEncryptingStream(byte[], OutputStream)} ).
     * @param outputStream
     *            The output stream.
     */
    public CipherOutput(Cipher cipher, OutputStream outputStream) {
        this.c = cipher;
        this.out = new ByteArrayOutputStream();
        this.stream = new DataOutputStream(outputStream);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);

        if (out.size() > RSA_OUTPUT_LENGTH) {
            byte[] data = null;
            try {
                data = c.doFinal(out.toByteArray());
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            stream.writeInt(data.length);
            stream.write(data);
            // Resetting makes the next block start empty. doFinal has already reset the cipher so
            // it can be reused.
            out.reset();
        }

    }

    @Override
    public void close() throws IOException {
        // An empty buffer means every byte was already framed by write. Only the cipher's own
        // final output is written then, and only if it is non-empty.
        if (out.size() <= 0) {
            writeRemaining();
        } else {
            writeOverlap();
        }
    }

    private void writeRemaining() throws IOException {
        try {
            byte[] data = c.doFinal();
            if (data == null || data.length <= 0) {
                stream.close();
            } else {
                stream.writeInt(data.length);
                stream.write(data);
                stream.close();
            }

        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
    }

    private void writeOverlap() throws IOException {
        byte[] data = null;

        try {
            data = c.doFinal(out.toByteArray());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        stream.writeInt(data.length);
        stream.write(data);
        stream.close();
    }

}
