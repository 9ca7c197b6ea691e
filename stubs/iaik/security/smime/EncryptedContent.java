/*
 * Stand-in for the encrypted-content class of the commercial IAIK S/MIME toolkit, which no package
 * registry serves. Holds a CMS EnvelopedData structure, parsed by BouncyCastle.
 */
package iaik.security.smime;

import java.io.IOException;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;

public class EncryptedContent {

    protected byte[] encoded;
    protected CMSEnvelopedData envelopedData;

    /** Parses DER EnvelopedData; fails when the bytes are not a CMS EnvelopedData structure. */
    public EncryptedContent(byte[] encoded) throws IOException {
        this.encoded = encoded;
        try {
            envelopedData = new CMSEnvelopedData(encoded);
        } catch (CMSException e) {
            throw new IOException("not S/MIME enveloped data: " + e.getMessage());
        }
    }

    public byte[] getEncoded() {
        return encoded;
    }
}
