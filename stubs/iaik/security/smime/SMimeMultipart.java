/*
 * Stand-in for the multipart class of the commercial IAIK S/MIME toolkit, which no package registry
 * serves. A JavaMail MimeMultipart.
 */
package iaik.security.smime;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

public class SMimeMultipart extends MimeMultipart {

    public SMimeMultipart() {
        super();
    }

    public SMimeMultipart(DataSource ds) throws MessagingException {
        super(ds);
    }

    public SMimeMultipart(String subtype) {
        super(subtype);
    }
}
