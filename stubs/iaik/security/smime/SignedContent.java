/*
 * Stand-in for the signed-content class of the commercial IAIK S/MIME toolkit, which no package registry
 * serves. Holds a CMS SignedData structure (from application/pkcs7-mime, or the signature part of a
 * multipart/signed body), parsed by BouncyCastle.
 */
package iaik.security.smime;

import java.io.IOException;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

public class SignedContent {

    protected byte[] encoded;
    protected CMSSignedData signedData;

    /** Parses DER SignedData; fails when the bytes are not a CMS SignedData structure. */
    public SignedContent(byte[] encoded) throws IOException {
        this.encoded = encoded;
        try {
            signedData = new CMSSignedData(encoded);
        } catch (CMSException e) {
            throw new IOException("not S/MIME signed data: " + e.getMessage());
        }
    }

    /** The S/MIME type: "certs-only" when there are no signers, else "signed-data". */
    public String getSMimeType() {
        return signedData.getSignerInfos().size() == 0 ? "certs-only" : "signed-data";
    }

    public byte[] getEncoded() {
        return encoded;
    }
}
