package de.zalronix.commons.tools.encoder;

/**
 * Stand-in for the platform's password encoder: passwords in the configuration files are kept in
 * plain text, so decrypting returns the value as it is.
 */
public final class CryptTool {

    private CryptTool() {
    }

    public static String decryptPassword(String value) {
        return value;
    }
}
