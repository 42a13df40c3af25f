package de.zalronix.license.client;

import org.apache.commons.codec.binary.Base64;

/** Helper class to handle watermarks */
public final class Watermark {

    private Watermark() {
    }

    /**
     * Extract the license token from a white key: the Base64-decoded part after the first underscore.
     *
     * @param whiteKey the white key
     * @return the decoded token, or "_former_" if the key contains no underscore
     */
    public static String getTokenFormWhitekey(String whiteKey) {
        int indexUnderscore = whiteKey.indexOf("_");
        if (indexUnderscore < 0) {
            return "_former_";
        }
        // The decoded bytes become a string in the platform default charset. A null key throws
        // NullPointerException.
        return new String(Base64.decodeBase64(whiteKey.substring(indexUnderscore + 1)));
    }


}
