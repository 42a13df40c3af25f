/*
 * Helpers for JavaMail messages: reading a multipart body as text, searching that text, and
 * setting recipients from a comma-separated string. getBody walks the parts and passes each one to
 * readBodyPart, which reads it line by line. contains is built on getBody, and setRecipients uses
 * nn to skip blank input.
 */
package de.zalronix.license.core.email.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;

public final class Tool
{
    /**
     * True only for a string with at least one non-whitespace character; null, "" and "   " all
     * give false.
     */
    public static final boolean nn(String x)
    {
        return null != x && 0 != x.trim().length();
    }

    /**
     * Appends the text of every part of a multipart message in order. A null message returns null.
     * Any failure, including content that is not a MimeMultipart, is thrown to the caller.
     */
    public static final StringBuilder getBody(Message message) throws Exception
    {
        if (null == message)
            return null;

        StringBuilder sb = new StringBuilder();
        try
        {
            MimeMultipart mimeMultipart = (MimeMultipart) message.getContent();
            int n = mimeMultipart.getCount();
            for (int i = 0; i < n; i++)
            {
                BodyPart bodyPart = mimeMultipart.getBodyPart(i);
                sb.append(readBodyPart(bodyPart));
            }
            return sb;
        }
        catch (Exception e)
        {
            throw new MessagingException("Error while reading message body", e);
        }
    }

    /**
     * Rebuilds the whole body on every call and then does a plain substring search. Each line of
     * the body is preceded by a newline, so text that spans lines must use "\n".
     */
    public static final boolean contains(Message message, String text) throws Exception
    {
        StringBuilder body = getBody(message);
        return -1 != body.indexOf(text);
    }

    /**
     * Prefixes each line with a newline, so a part with the lines a and b yields "\na\nb" and its
     * original line endings are dropped. The reader uses the platform default charset, and closing
     * it in finally also closes the part's stream.
     */
    private static final StringBuilder readBodyPart(BodyPart bodyPart) throws IOException, MessagingException
    {
        StringBuilder sb = new StringBuilder();
        InputStream inputStream = bodyPart.getInputStream();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        try
        {
            LineIterator it = IOUtils.lineIterator(inputStreamReader);
            while (it.hasNext())
                sb.append("\n" + it.nextLine());
        }
        finally
        {
            IOUtils.closeQuietly(inputStreamReader);
        }
        return sb;
    }

    public static void setRecipients(Message message, Message.RecipientType recipientType, String recipentsAsString)
    throws MessagingException
    {
        // A null or blank string leaves any recipients already on the message unchanged.
        if (!nn(recipentsAsString))
            return;

        String[] recipents = recipentsAsString.split("\\s*,\\s*");

        if (0 != recipents.length)
        {
            InternetAddress[] inetAddress = new InternetAddress[recipents.length];

            for (int i = 0; i < recipents.length; i++)
                inetAddress[i] = new InternetAddress(recipents[i]);

            message.setRecipients(recipientType, inetAddress);
        }
    }

}
