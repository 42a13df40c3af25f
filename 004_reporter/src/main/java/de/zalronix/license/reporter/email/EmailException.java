/*
 * Checked exception for the reporter's email handling, built from a message alone or from a
 * message together with the underlying cause.
 */
package de.zalronix.license.reporter.email;

public class EmailException extends Exception {
    
    private static final long serialVersionUID = 1L;

    
    public EmailException( final String message ){
        
        super( message );
    }
    
    
    public EmailException( final String message, final Throwable cause ){
        
        super( message, cause );
    }
}
