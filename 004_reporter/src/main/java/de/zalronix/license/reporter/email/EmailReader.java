/*
 * Fetches every message from the INBOX of the IMAP account an Imap object describes, returns them
 * wrapped as EmailMessage objects and logs each one. With readAndDelete set, as the one-argument
 * constructor does, each fetched message is flagged deleted. The folder is then closed with
 * expunge once all have been read. Folder and store are closed in a finally block whether reading
 * succeeds or fails.
 */
package de.zalronix.license.reporter.email;

import de.zalronix.license.reporter.email.entities.Imap;
import de.zalronix.license.reporter.email.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmailReader {
    
    private static Logger log = LoggerFactory.getLogger( EmailReader.class );
    private final Imap imap;
    private final boolean readAndDelete;
        
    
    /**
     * The package-private default deletes what it reads.
     */
    EmailReader( final Imap imap ) {
        
        this( imap, true );
    }
    

    public EmailReader( final Imap imap, final boolean readAndDelete ) {
        
        super();        
        this.imap = imap;
        this.readAndDelete = readAndDelete;
    }

    
    /**
     * Throws EmailException when no server is set, and wraps any failure during connect or reading
     * in one. An empty inbox gives an empty list.
     */
    public List<EmailMessage> read() throws EmailException, MessagingException {
        
        if( !Tool.nn( imap.getImapServer() ) ) {
            
            throw new EmailException( "IMAP-Server not configured." );
        }
        
        final List<EmailMessage> ret = new ArrayList<EmailMessage>();
        
        final Properties props = new Properties();
        props.setProperty( "mail.store.protocol", "imap" );        
        props.setProperty( "mail.imap.auth", "true" );        
        final Authenticator auth = new Authenticator() {
                
                @Override
                protected PasswordAuthentication getPasswordAuthentication(){
                    
                    return new PasswordAuthentication( imap.getImapServerUser(), imap.getImapServerPassword() );
                }
        };
        Session session = null;
        Store store = null;
        Folder emailFolder = null;
        // allRead turns true only after the loop completes, and is passed to close as the expunge
        // flag.
        boolean allRead = false;
        try {
            
            session = Session.getInstance( props, auth );
            store = session.getStore();            
            store.connect( imap.getImapServer(), imap.getImapServerPort(), imap.getImapServerUser(), imap.getImapServerPassword() );
                        
            emailFolder = store.getFolder( "INBOX" );
            // READ_WRITE is needed for setting the DELETED flag; a read-only folder would refuse
            // the flag change.
            emailFolder.open(Folder.READ_WRITE);
     
            // retrieve the messages from the folder in an array and log them
            Message[] messages = emailFolder.getMessages();
            log.info( "Reading " + messages.length + " messages from " + imap.getImapServerUser() + " ..." );
            
            for( Message message : messages ) {
                
                EmailMessage emailMessage = new EmailMessage( message );
                ret.add( emailMessage );
                // A second wrapper around the same Message is built just for the log line; print
                // includes the body through Tool.getBody.
                log.info( "" + new EmailMessage( message ).print() );
                                
                // mark mails as deleted
                if( readAndDelete ) message.setFlag( Flags.Flag.DELETED,  true );
            }     
            allRead = true;
        }
        catch( Exception e ) {
            
            throw new EmailException( "Failure reading messages for " + imap.getImapServerUser() + ":", e );
        }
        finally {
            
            // closing with expunge removes the messages marked as deleted
            try {
                
                // Only after all messages were read; after a failure the flagged messages stay on the server.
                if( null != emailFolder ) emailFolder.close( allRead );
            }
            catch( Exception e ) {
                
                log.error( "Can't close IMAP email-folder: ", e );
            }
            
            try {
                
                if( null != store ) store.close();
            }
            catch( Exception e ) {
                
                log.error( "Can't close email-store: ", e );
            }            
        }
                
        return ret;
    }
}
