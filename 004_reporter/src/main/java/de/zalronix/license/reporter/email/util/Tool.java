/*
 * Helpers for javax.mail messages: a blank-text test, joining the text of every part of a
 * multipart message, a substring search over that text, and setting recipients from a
 * comma-separated list. contains builds on getBody, which reads each part through readBodyPart,
 * and setRecipients uses nn to skip blank input.
 */
package de.zalronix.license.reporter.email.util;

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

/**
 * Several auxiliary routines related to e-mail processing. 
 */

public final class Tool {
	
	public static final boolean nn(String text){
		// True only for non-null text that still has a character after trim, so null, empty and
		// whitespace-only strings all give false.
		return null!=text && 0!=text.trim().length()? true: false;
		}

	public static final StringBuilder getBody(Message emailMessage)throws Exception{
        if(null==emailMessage)return null;
        StringBuilder body=new StringBuilder();
        try
        {
            // The cast expects multipart content; any other content, or any read failure, lands in
            // the catch below, which returns the error text instead of throwing.
            MimeMultipart multipart=(MimeMultipart)emailMessage.getContent();
            int partCount= multipart.getCount();
            for(int i=0;i<partCount; i++)
            {
                BodyPart bodyPart=multipart.getBodyPart(i);
                body.append(readBodyPart(bodyPart));
                
            }
            return body;
        }catch(Exception e)
        {
            return new StringBuilder("Error while reading message body: \n"+e.toString());
        }
    }

  public static final boolean contains(Message emailMessage, String phrase)throws Exception{
      StringBuilder body=getBody(emailMessage);
      // Because getBody turns read errors into text, the search then runs over that error message
      // rather than failing.
      return -1!=body.indexOf(phrase);
  }

  private static final StringBuilder readBodyPart(BodyPart bodyPart)throws IOException, MessagingException
  {
      StringBuilder text=new StringBuilder();
      InputStream is=bodyPart.getInputStream();
      InputStreamReader isr=new InputStreamReader(is);
      try
      {
            LineIterator lines= IOUtils.lineIterator(isr);
            while(lines.hasNext())
            {
                  // Each line gets a leading newline, so a part with lines a and b yields newline,
                  // a, newline, b, and joined parts stay separated.
                  text.append("\n"+lines.nextLine());
            }
      }finally
      {
          IOUtils.closeQuietly(isr);
      }
      return text;
  }
    
    public static void setRecipients(Message email, Message.RecipientType recipientType, String recipentsAsString) throws MessagingException {
    if(!nn(recipentsAsString))return;
    String[] recipents=recipentsAsString.split("\\s*,\\s*");
    if(0!=recipents.length){
        InternetAddress[] inetAddress=new InternetAddress[recipents.length];
        for(int i=0;i<recipents.length;i++){
            inetAddress[i]=new InternetAddress(recipents[i]);
            }
        email.setRecipients(recipientType, inetAddress);
    }
    }
	
}
