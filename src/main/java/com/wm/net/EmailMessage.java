package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;
import com.wm.util.Config;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * This class provides for creating email messages with text plus attachments.
 * <P/>
 * <b>Note: </b> This class uses the package "javax.mail".
 */
public class EmailMessage {
    private String smtp_server = null;
    private MimeMessage msg = null;
    private Multipart mp = null;
    private Session rsession = null;

    /**
     * Constructor
     * @param sendto String array of recipient email addresses
     * @param from  the address from which the mail is sent
     * @param subject  the subject of the mail
     */
    public EmailMessage( String[] sendto, String from, String subject )
        throws Exception {

        Properties props = System.getProperties();

        smtp_server = Config.getProperty(null, "watt.server.smtpServer");
        if (smtp_server == null) {
            smtp_server = Config.getProperty(null,"mail.smtp.host");
        }
        else {
            // The configured server is written into the JVM-wide system properties, so it affects
            // every later mail session built from them.
            props.put("mail.smtp.host", smtp_server);
        }

        // getDefaultInstance returns a shared session, so the properties only take effect the
        // first time one is created in the JVM.
        rsession = Session.getDefaultInstance(props, null);
        msg = new MimeMessage( rsession );

        // A null or empty recipient list fails before any address is parsed.
        if ( sendto == null || sendto.length == 0 ) {
           throw new NetException(NetExceptionBundle.class,
                NetExceptionBundle.EMAIL_NO_RECPT, "");
        }
        // Blank or null entries are skipped, and only the parsed addresses are passed on to
        // setRecipients.
        InternetAddress recipt[] = new InternetAddress[ sendto.length ];
        int count = 0;
        for ( int i = 0; i < sendto.length; i++ ) {
            if ( sendto[i] != null && sendto[i].length() > 0 ) {
                recipt[ count++ ] = new InternetAddress( sendto[ i ] );
            }
        }
        msg.setRecipients( Message.RecipientType.TO, Arrays.copyOf( recipt, count ) );
        if ( from != null ) {
            InternetAddress fromaddr = new InternetAddress( from );
            msg.setFrom( fromaddr );
        }
        else {
            // With no sender given, the From address is taken from the session properties.
            msg.setFrom();
        }
        msg.setSubject( subject );
        msg.setSentDate( new Date() );
    }

    /**
     * Add a body part to the email message.
     * @param body  content of the message
     */
    public void addBody( String body ) {
        try {
            // Any failure here is swallowed, so a bad body leaves the message without text. It is
            // also replaced by the multipart in send if any attachment was added.
            msg.setContent( body, "text/plain" );
        }
        catch (Exception e) {
        }
    }

    /**
     * Add an attachement to the email message.
     * @param bob   data content of the payload
     * @param filename  filename to use - optional
     */
    public void addAttachment( byte[] bob, String filename ) {
        addAttachment( bob, filename, null );
    }

	/**
     * Add an attachement to the email message.
	 *
	 * @param content	the content of the attachment
	 * @param filename  filename to use - optional
	 * @param contenttype	Mime type of the object  - optional
	 * @param encoding	Content-Transfer-Encoding to set - optional
	 *
	 */
	public void addAttachment( Object content, String filename, String contenttype, String encoding ) {

		try {
			// The multipart is created even when content is null, so send will then use it as the
			// message content.
			if ( mp == null ) {
				mp = new MimeMultipart();
			}

			if ( content == null) return;

			MimeBodyPart mbp = new MimeBodyPart();

			// set the content based on the content passed in
			mbp.setContent(content, contenttype);

			if (filename != null) {
				mbp.setFileName (filename);
			}
			if( encoding != null ) {
				mbp.setHeader("Content-Transfer-Encoding", encoding);
			}
			mp.addBodyPart( mbp );
		}
		catch (Exception e) {
		}
	}

    /**
     * Add an attachement to the email message.
	 *
     * @param bob   data content of the payload
     * @param filename  filename to use - optional
	 * @param contenttype	Mime type of the object  - optional
	 *
     */
    public void addAttachment( byte[] bob, String filename, String contenttype ) {
        try {
            if ( mp == null ) {
                mp = new MimeMultipart();
            }
			// The filename is not added to these headers; only the bare content type is set.
			InternetHeaders hdrs = new InternetHeaders();
            if ( contenttype != null ) {
                String c_n = contenttype + "; name=" + filename;
                hdrs.setHeader( "Content-Type", contenttype );
            }
            ByteArrayInputStream bias = new ByteArrayInputStream( bob );

			// The raw bytes become the part body directly, so bob must not be null or the
			// exception is swallowed and no part is added.
			MimeBodyPart mbp = new MimeBodyPart( hdrs, bob );

			if (filename != null) {
				mbp.setFileName (filename);
			}
            mp.addBodyPart( mbp );
        }
        catch (Exception e) {
        }
    }


    /**
     * Send the email message. This call is blocked until the email has been
     * successfully sent.
     * @throws MessagingException when there is problem while sending the email.
     */
    public void send()
      throws MessagingException {

        if ( msg == null ) {
            return;
        }
        // When attachments exist the multipart replaces any body set with addBody.
        if ( mp != null ) {
            msg.setContent( mp );
        }
        Transport.send( msg );
    }

}
