/*
 * Names the marker strings for the licensee, token, usage, limit and percentage values in an email
 * message.
 */
package de.zalronix.license.core.email;

/**
 * Interface fields are implicitly constants, so implementing classes can use these names
 * unqualified.
 */
public interface EmailMessagePlaceholder {

    // placeholders for the final message
    public static final String VALUE_PLACEHOLDER_PERCENTAGE = "_percentage_";
    public static final String VALUE_PLACEHOLDER_LICENSEE = "_licensee_";
    public static final String VALUE_PLACEHOLDER_LIMIT = "_limit_";
    public static final String VALUE_PLACEHOLDER_TOKEN = "_token_";
    public static final String VALUE_PLACEHOLDER_USAGE = "_usage_";
}
