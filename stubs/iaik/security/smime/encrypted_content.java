/*
 * Stand-in for the JavaBeans Activation content handler of the commercial IAIK S/MIME toolkit, which no
 * package registry serves; the mailcap entries of com.wm.net.mime.DataContentHandlerFactory_WM name it
 * for application/pkcs7-mime. Reads the CMS structure and gives an EncryptedContent for EnvelopedData
 * or a SignedContent for SignedData.
 */
package iaik.security.smime;

import com.wm.util.Streams;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;

public class encrypted_content implements DataContentHandler {

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[0];
    }

    public Object getTransferData(DataFlavor flavor, DataSource ds) throws IOException {
        return getContent(ds);
    }

    public Object getContent(DataSource ds) throws IOException {
        byte[] der = Streams.readFully(ds.getInputStream());
        ContentInfo ci;
        try {
            ci = ContentInfo.getInstance(der);
        } catch (Exception e) {
            throw new IOException("not a CMS structure: " + e.getMessage());
        }
        if (CMSObjectIdentifiers.signedData.equals(ci.getContentType()))
            return new SignedContent(der);
        return new EncryptedContent(der);
    }

    public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
        if (obj instanceof EncryptedContent)
            os.write(((EncryptedContent) obj).getEncoded());
        else if (obj instanceof SignedContent)
            os.write(((SignedContent) obj).getEncoded());
        else
            throw new IOException("not S/MIME content: " + obj);
    }
}
