/*
 * Wraps a javax.mail Message together with an ID string. One constructor adopts an existing
 * message with an empty ID, as EmailReader does for mailbox messages. The other checks an Email
 * template, fills in a default sender and subject, and builds a MimeMessage whose single HTML part
 * is rendered by EmailHtml. It assigns a random UUID as the ID that EmailSender returns after
 * sending. print renders header fields and body for logs.
 */
package de.zalronix.license.reporter.email;

import de.zalronix.license.reporter.email.entities.Email;
import de.zalronix.license.reporter.email.entities.ReportColumns;
import de.zalronix.license.reporter.email.html.EmailHtml;
import de.zalronix.license.reporter.email.util.Tool;

import java.util.Date;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.jgroups.util.UUID;

public class EmailMessage implements EmailMessagePlaceholder {
    
    private final Message message;
    private final String messageID;        

    
    /**
     * Messages adopted this way get an empty string as ID, not a UUID.
     */
    public EmailMessage( final Message message ){
        
        this.message = message;
        this.messageID = "";
    }
    

    /**
     * The checks change the Email passed in: a missing From is replaced by Email.DEFAULT_FROM and
     * a missing subject by DEFAULT_SUBJECT. Later sends from the same shared template keep these
     * values. A missing To throws EmailException before any message is created.
     */
    public EmailMessage( final Session session, final Email email, final ReportColumns reportColumns ) throws AddressException, MessagingException, EmailException {
                
        if( null == email ){

            throw new EmailException( "Can't create Email-message: template is null" );
        }
        if( !Tool.nn( email.getTo() ) ){
                
            throw new EmailException( "Email-TO is NOT configured: message was not send" ); 
        }
        if( !Tool.nn( email.getFrom() ) ){
            
            if( !Tool.nn( Email.DEFAULT_FROM ) ){

                throw new EmailException( "Email-FROM cannot be configured!" );
            }
            else {
                
                email.setFrom( Email.DEFAULT_FROM );
            }
        }
        if( !Tool.nn( email.getSubject() ) ){
            
            if( Tool.nn( Email.DEFAULT_FROM ) ) {
                
                email.setSubject( Email.DEFAULT_SUBJECT );
            }
        }        
        
        // add some informations
        this.messageID = UUID.randomUUID().toString();
        
        this.message    = new MimeMessage( session );
        message.setSentDate( new Date() );
        message.setFrom( new InternetAddress( email.getFrom() ) );
        message.setSubject( email.getSubject() );
        // To is always set; CC and BCC are added only when Tool.nn accepts their strings.
        Tool.setRecipients( message, Message.RecipientType.TO, email.getTo() ); 
        if( Tool.nn( email.getCc() ) )
            Tool.setRecipients( message, Message.RecipientType.CC, email.getCc() );
        if( Tool.nn( email.getBcc() ) )
            Tool.setRecipients( message, Message.RecipientType.BCC, email.getBcc() );

        // email body
        final Multipart content = new MimeMultipart();
        
        // --- HTML    
        final StringBuilder htmlDocument = new EmailHtml( email, reportColumns ).htmlDocument();        
        BodyPart htmlBodyPart = new MimeBodyPart();
        htmlBodyPart.setContent( htmlDocument.toString(), "text/html; charset=utf-8" );
        content.addBodyPart( htmlBodyPart );
        // --- HTML
        
        // message
        message.setContent( content );        
    }


    public Message getMessage(){
        
        return message;
    }
    
    
    public String getMessageID(){
        
        return messageID;
    }    
    
    
    /**
     * Assumes the message has at least one From address (getFrom()[0]). For messages built here
     * rather than read from a folder, JavaMail reports message number 0.
     */
    public final StringBuilder print() throws Exception {
        
        final StringBuilder sb = new StringBuilder();
        sb.append( "==============================================================================================" );
        sb.append( "\nNumber:       " + message.getMessageNumber() );
        sb.append( "\nSubject:      " + message.getSubject() );
        sb.append( "\nFrom:         " + message.getFrom()[0] );
        sb.append( "\nSend:         " + message.getSentDate() );
        sb.append( "\nContent:      " );
        sb.append( Tool.getBody( message ) );
        return sb;
    }
}
