/*
 * Sends one Email template through the SMTP server an Smtp object describes. The public send keeps
 * the template in a field and hands off to the private send. That method builds a javax.mail
 * Session from the server settings, optional password authentication and SSL flag, renders the
 * message through EmailMessage and transmits it with Transport.send. Failures while building the
 * session throw EmailException; failures while building or sending the message are logged and give
 * a null result.
 */
package de.zalronix.license.reporter.email;

import de.zalronix.license.reporter.email.entities.Email;
import de.zalronix.license.reporter.email.entities.ReportColumns;
import de.zalronix.license.reporter.email.entities.Smtp;
import de.zalronix.license.reporter.email.util.Tool;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmailSender {
    
    private static Logger log = LoggerFactory.getLogger( EmailSender.class );
    /**
     * Template of the current call; the public send sets it before the private send reads it.
     */
    private Email email;
    private final Smtp smtp;
    
    
    public EmailSender( final Smtp smtp ) {
        
        super();              
        this.smtp = smtp;
    }

    
    /**
     * Returns null for a null template and throws EmailException when no SMTP server is set.
     * Otherwise it returns the UUID of the sent message, or null on failure.
     */
    public String send( Email email, ReportColumns reportColumns ) throws EmailException {                        

        if( null == email ) return null;                
        if( !Tool.nn( smtp.getSmtpServer() ) ){
            
            throw new EmailException( "SMTP-Server not configured." );
        }
        else this.email = email;
        
        return send( reportColumns );
    }
        
    private String send( ReportColumns reportColumns ) throws EmailException {
    
        // create session
        final Session session;
        
        try {
            
            // SMTP-Server Props
            final Properties props = new Properties();        
            props.put( "mail.smtp.host", smtp.getSmtpServer() );     
            props.put( "mail.smtp.port", smtp.getSmtpServerPort() );
            // Both timeouts are passed through as strings; javax.mail reads them as milliseconds.
            props.setProperty( "mail.smtp.connectiontimeout", smtp.getSmtpConnectiontimeout() );
            props.setProperty( "mail.smtp.timeout", smtp.getSmtpTimeout() );

            // SMTP-Server Password
            final Authenticator authenticator;
            // Authentication is switched on only when both password and user pass Tool.nn;
            // otherwise auth is off and the session gets no authenticator.
            if( Tool.nn( smtp.getSmtpServerPassword() ) && Tool.nn( smtp.getSmtpServerUser()) ){

                props.setProperty( "mail.smtp.auth", "true" );                         
                authenticator = new Authenticator() {

                        @Override
                        protected PasswordAuthentication getPasswordAuthentication(){

                            return new PasswordAuthentication( smtp.getSmtpServerUser(), smtp.getSmtpServerPassword() );
                        }
                };
            }
            else {

                authenticator = null; // specify authenticator if the SMTP-server requires this for connection
                props.setProperty( "mail.smtp.auth", "false" );
            }

            // SSL
            if( smtp.isSsl() ) {

                // ssl.enable makes the connection use SSL from the start on the configured port,
                // rather than upgrading through STARTTLS.
                props.setProperty( "mail.smtp.ssl.enable", "true" );
            }

            // Session
            session = Session.getInstance( props, authenticator );
        }
        catch( Exception e ){
            
            throw new EmailException( "Can't created session to send e-mail: ", e );
        }
        
        /**
         * message
         */
        final EmailMessage emailMessage;
        // Validation errors from EmailMessage, such as a missing To, land in this catch and give
        // null instead of an exception. Trace logging prints the whole message including its body.
        try {
            
            // create
            emailMessage = new EmailMessage( session, email, reportColumns );

            // log. message            
            if( log.isTraceEnabled() ) 
                log.trace( "To be send using configured SMTP-server:\n" + emailMessage.print() );                
        }
        catch( Exception e ) {
        
            log.error( "Failure processing Email-template and/or generating the final message", e );
            return null;        
        }
        
        try {           

            // Transport.send connects, delivers to all recipients and closes. Only on success is
            // the UUID generated for the message returned.
            Transport.send( emailMessage.getMessage() );

            return emailMessage.getMessageID(); 
        }
        catch( Exception e ){

            log.error( "Failure sending message", e );  
            return null;
        }
    }  
}
