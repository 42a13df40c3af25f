/*
 * Shared placeholder tokens; EmailMessage gets them by implementing this interface.
 */
package de.zalronix.license.reporter.email;

public interface EmailMessagePlaceholder {
    
    // placeholders for the final message
    public static final String VALUE_PLACEHOLDER_LICENSEE = "_licensee_";
    public static final String VALUE_PLACEHOLDER_REPORT_TABLE = "_report_table_";
}
