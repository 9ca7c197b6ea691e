/*
 * Stand-in for the JavaBeans Activation content handler of the commercial IAIK S/MIME toolkit, which no
 * package registry serves; the mailcap entries of com.wm.net.mime.DataContentHandlerFactory_WM name it
 * for multipart/signed and the PKCS #7 signature types. Gives a SignedContent: for multipart/signed, the
 * one of its signature part. Writes a SignedContent, or the multipart of a multipart/signed body.
 */
package iaik.security.smime;

import com.wm.util.Streams;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;

public class signed_content implements DataContentHandler {

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[0];
    }

    public Object getTransferData(DataFlavor flavor, DataSource ds) throws IOException {
        return getContent(ds);
    }

    public Object getContent(DataSource ds) throws IOException {
        try {
            if (new ContentType(ds.getContentType()).match("multipart/signed")) {
                MimeMultipart mp = new MimeMultipart(ds);
                for (int i = 0; i < mp.getCount(); i++) {
                    BodyPart bp = mp.getBodyPart(i);
                    if (bp.isMimeType("application/pkcs7-signature") || bp.isMimeType("application/x-pkcs7-signature"))
                        return new SignedContent(Streams.readFully(bp.getInputStream()));
                }
                throw new IOException("multipart/signed without a signature part");
            }
            return new SignedContent(Streams.readFully(ds.getInputStream()));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
        if (obj instanceof SignedContent)
            os.write(((SignedContent) obj).getEncoded());
        else if (obj instanceof javax.mail.Multipart)
            try {
                ((javax.mail.Multipart) obj).writeTo(os);
            } catch (javax.mail.MessagingException e) {
                throw new IOException(e.toString());
            }
        else
            throw new IOException("not a SignedContent: " + obj);
    }
}
