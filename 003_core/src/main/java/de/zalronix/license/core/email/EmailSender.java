/*
 * Turns the Smtp settings into JavaMail session properties, with password authentication only when
 * both user and password are set. It builds a MIME message with sender, subject, recipients and
 * one HTML part from EmailHtml, and sends it with Transport. A new Session is built on every call
 * from the current Smtp values.
 */
package de.zalronix.license.core.email;

import de.zalronix.license.core.email.entities.Email;
import de.zalronix.license.core.email.entities.Smtp;
import de.zalronix.license.core.email.util.Tool;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one usage-alarm e-mail per call, as HTML, through the configured SMTP server.
 */
public final class EmailSender {

    /**
     * Held for the life of the sender; every send reads its values again.
     */
    private final Smtp smtp;

    public EmailSender( final Smtp smtp ) {
        this.smtp = smtp;
    }

    public void send( final Email email ) throws Exception {

        // Fails before any property is built when Tool.nn rejects the server name.
        if( !Tool.nn( smtp.getSmtpServer() ) ){
            throw new Exception( "SMTP-Server not configured." );
        }
        // SMTP-Server Props
        final Properties props = new Properties();
        props.put( "mail.smtp.host", smtp.getSmtpServer() );
        props.put( "mail.smtp.port", smtp.getSmtpServerPort() );
        // Timeouts are passed as strings of milliseconds; the Smtp defaults give 30 seconds each.
        props.setProperty( "mail.smtp.connectiontimeout", smtp.getSmtpConnectiontimeout() );
        props.setProperty( "mail.smtp.timeout", smtp.getSmtpTimeout() );

        // Authentication only when both user and password are set
        final Authenticator authenticator;
        if( Tool.nn( smtp.getSmtpServerPassword() ) && Tool.nn( smtp.getSmtpServerUser() ) ){
            props.setProperty( "mail.smtp.auth", "true" );
            // JavaMail asks this callback when it authenticates, so the getters run again at
            // connect time.
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication(){
                    return new PasswordAuthentication( smtp.getSmtpServerUser(), smtp.getSmtpServerPassword() );
                }
            };
        }
        else {
            authenticator = null;
            props.setProperty( "mail.smtp.auth", "false" );
        }
        if( smtp.isSsl() ) {
            props.setProperty( "mail.smtp.ssl.enable", "true" );
        }
        // getInstance, unlike getDefaultInstance, returns a new session that is not shared.
        final Session session = Session.getInstance( props, authenticator );

        // message
        final MimeMessage message = new MimeMessage( session );
        message.setSentDate( new Date() );
        message.setFrom( new InternetAddress( email.getFrom() ) );
        message.setSubject( email.getSubject() );
        // TO is always set; CC and BCC only when Tool.nn accepts them.
        Tool.setRecipients( message, Message.RecipientType.TO, email.getTo() );
        if( Tool.nn( email.getCc() ) )
            Tool.setRecipients( message, Message.RecipientType.CC, email.getCc() );
        if( Tool.nn( email.getBcc() ) )
            Tool.setRecipients( message, Message.RecipientType.BCC, email.getBcc() );

        // --- HTML
        final MimeBodyPart htmlBodyPart = new MimeBodyPart();
        // The declared charset lets non-ASCII text in the alarm arrive intact.
        htmlBodyPart.setContent( new EmailHtml( email ).htmlDocument().toString(), "text/html; charset=utf-8" );
        final MimeMultipart content = new MimeMultipart();
        content.addBodyPart( htmlBodyPart );
        message.setContent( content );

        // Opens the connection, sends and closes it; a failure propagates to the caller as a
        // MessagingException.
        Transport.send( message );
    }
}
