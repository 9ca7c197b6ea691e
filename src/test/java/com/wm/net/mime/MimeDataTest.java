/*
 * Checks MIME parsing, S/MIME detection and canonicalization against messages built with
 * javax.mail and BouncyCastle. The one-time setup in messagesThenHandlers creates a signing
 * certificate and a recipient certificate, builds a detached-signed, an opaque-signed and an
 * enveloped message, and only then installs the project's content handlers. The tests feed these
 * byte arrays to MimeData and expect a MimeDataException that carries the S/MIME headers and raw
 * content. They then verify or decrypt that content with BouncyCastle. The canonicalizer tests
 * write or read small inputs with mixed line ends and compare the CRLF output.
 */
package com.wm.net.mime;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.cert.Certs;
import com.wm.data.IData;
import com.wm.util.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MimeDataTest {

    /**
     * A two-part message with boundary XX and CRLF line ends: a text/plain part and a base64
     * attachment named b.bin.
     */
    static final String MULTIPART = "From: a@example.com\r\nSubject: two parts\r\nMIME-Version: 1.0\r\n"
        + "Content-Type: multipart/mixed; boundary=\"XX\"\r\n\r\n"
        + "--XX\r\nContent-Type: text/plain\r\n\r\nhello\r\n"
        + "--XX\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: base64\r\n"
        + "Content-Disposition: attachment; filename=\"b.bin\"\r\n\r\nAAEC/w==\r\n--XX--\r\n";

    /**
     * Each holds a key pair and a certificate: the signer's is used to sign and verify, the
     * recipient's to encrypt and decrypt.
     */
    static Certs signer, rcpt;
    /**
     * Serialized test messages: signedMessage is multipart/signed, opaqueSigned is an encapsulated
     * signature over 20000 characters, and encryptedMessage is enveloped over 20000 characters
     * plus a marker.
     */
    static byte[] signedMessage, encryptedMessage, opaqueSigned;

    /** The S/MIME messages are made with BouncyCastle's own handlers, before the project's are set. */
    @BeforeAll
    static void messagesThenHandlers() throws Exception {
        signer = Certs.ca("CN=Signer");
        SMIMESignedGenerator sg = new SMIMESignedGenerator();
        // Signs with SHA256withRSA under the signer's own key and certificate.
        sg.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", signer.keys.getPrivate(), signer.cert));
        sg.addCertificates(new JcaCertStore(List.of(signer.cert)));
        MimeBodyPart body = new MimeBodyPart();
        body.setText("signed text");
        MimeMultipart signed = sg.generate(body);
        MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
        // Passing the multipart's own content type carries its boundary and protocol parameters
        // onto the top-level header, and saveChanges fixes the headers before the message is
        // written.
        msg.setContent(signed, signed.getContentType());
        msg.saveChanges();
        signedMessage = write(msg);
        MimeBodyPart big = new MimeBodyPart();
        // 20000 characters is well over the 8 KB limit named on bytes, so the tests only pass if
        // bodies are read whole.
        big.setText("x".repeat(20000));
        opaqueSigned = write(sg.generateEncapsulated(big));

        rcpt = Certs.ca("CN=Recipient");
        SMIMEEnvelopedGenerator eg = new SMIMEEnvelopedGenerator();
        eg.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(rcpt.cert));
        MimeBodyPart clear = new MimeBodyPart();
        clear.setText("x".repeat(20000) + "secret text");
        // Encrypts with AES-128-CBC for the recipient certificate only, so rcpt's private key is
        // the one that can open it.
        encryptedMessage = write(eg.generate(clear, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()));
        try {
            // Runs after all three messages are built, so their generation never goes through the
            // project's handlers.
            DataContentHandlerFactory_WM.init();
        } catch (Error alreadySet) {
            // the factory can be set once a JVM
        }
    }

    /** readAllBytes stops at 8 KB on javax.mail's decoding streams. */
    static byte[] bytes(InputStream in) throws Exception {
        // Every test that reads a decoded body goes through this helper, so bodies over 8 KB
        // arrive complete.
        return Streams.readFully(in);
    }

    /**
     * Serializes a message or body part, headers included, as javax.mail writes it.
     */
    static byte[] write(javax.mail.Part p) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.writeTo(out);
        return out.toByteArray();
    }

    @Test
    void parsesMultipartIntoIDataAndWritesItBack() throws Exception {
        // The parsed message must expose both parts and the Subject header, and its content type
        // must be the bare multipart/mixed without the boundary parameter.
        MimeData md = MimeData.create(new ByteArrayInputStream(MULTIPART.getBytes("US-ASCII")));
        assertEquals(2, MimeDataUtil.getNumParts(md));
        assertEquals("two parts", MimeDataUtil.getHeaderValue(MimeDataUtil.getMimeHeader(md), "Subject"));
        assertEquals("multipart/mixed", md.getContentType());
        // A copy must keep the same headers.
        assertEquals("two parts", MimeDataUtil.getHeaderValue(MimeDataUtil.getMimeHeader((MimeData) md.copy()), "Subject"));
        // The body part index is zero-based: index 1 is the attachment, and startsWith allows for
        // parameters after the type.
        IData h1 = MimeDataUtil.getBodyPartHeader(md, 1, null);
        assertTrue(MimeDataUtil.getContentType(h1).startsWith("application/octet-stream"));

        // Writes the parsed data back out and lets javax.mail parse it again, so the round trip
        // checks text, binary content and filename together.
        MimeMessage back = new MimeMessage(Session.getInstance(new Properties()), MimeDataUtil.getEnvelopeStream(md));
        MimeMultipart mp = (MimeMultipart) back.getContent();
        assertEquals(2, mp.getCount());
        assertEquals("hello", String.valueOf(mp.getBodyPart(0).getContent()).trim());
        // The base64 body must decode to exactly these four bytes, including the high byte 0xff.
        assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xff}, bytes(mp.getBodyPart(1).getInputStream()));
        assertEquals("b.bin", mp.getBodyPart(1).getFileName());
    }

    @Test
    void signedMessageIsHandedBackAndVerifies() throws Exception {
        // S/MIME input is not parsed into parts. The constructor throws, and the exception carries
        // the headers and the raw content.
        MimeDataException e = assertThrows(MimeDataException.class, () -> new MimeData(new ByteArrayInputStream(signedMessage)));
        assertTrue(e.isSMime());
        String ctype = MimeDataUtil.getHeaderValue(e.getHeaders(), "content-type");
        assertTrue(ctype.startsWith("multipart/signed"), ctype);
        // The raw content is rebuilt as a multipart using the content type from the header, which
        // carries the boundary, so BouncyCastle can check the signature against the signer
        // certificate.
        SMIMESigned s = new SMIMESigned(new MimeMultipart(new ByteArrayDataSource(bytes((InputStream) e.getContent()), ctype)));
        SignerInformation si = s.getSignerInfos().getSigners().iterator().next();
        assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer.cert)));
        assertEquals("signed text", s.getContent().getContent());

        // a signed body over 8 KB with no smime-type parameter is read whole, by either handler
        for (String type : new String[] {"application/pkcs7-mime", "application/pkcs7-signature"}) {
            // ISO-8859-1 maps each byte to one char and back, so only the header changes. The
            // regex runs to the end of the content-type line and leaves the bare type without its
            // smime-type parameter.
            String opaque = new String(opaqueSigned, "ISO-8859-1").replaceFirst("application/pkcs7-mime;.*", type);
            // The third argument names the type in the failure message, so it shows which of the
            // two handlers failed.
            assertEquals("signed-data", MimeDataUtil.getSMimeContentType(new ByteArrayInputStream(opaque.getBytes("ISO-8859-1"))), type);
        }
    }

    @Test
    void encryptedMessageIsFoundAndDecrypts() throws Exception {
        MimeDataException e = assertThrows(MimeDataException.class, () -> new MimeData(new ByteArrayInputStream(encryptedMessage)));
        assertTrue(e.isSMime());
        // The exception content is the enveloped CMS structure, and the only recipient is opened
        // with the recipient's private key.
        RecipientInformation ri = new CMSEnvelopedData(bytes((InputStream) e.getContent())).getRecipientInfos().getRecipients().iterator().next();
        String clear = new String(ri.getContent(new JceKeyTransEnvelopedRecipient(rcpt.keys.getPrivate())), "US-ASCII");
        assertTrue(clear.endsWith("secret text"), clear);

        // without the smime-type parameter the body itself, over 8 KB here, is read to tell the kind of content
        String noType = new String(encryptedMessage, "ISO-8859-1").replaceFirst("smime-type=enveloped-data;?", "");
        assertEquals("enveloped-data", MimeDataUtil.getSMimeContentType(new ByteArrayInputStream(noType.getBytes("ISO-8859-1"))));
    }

    @Test
    void canonicalizerKeepsAnLfWrittenAfterOrdinaryText() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The text/plain output is CRLF-canonicalized. The CR ends one write and the bare LF
        // starts a later write after "b", so each must become its own CRLF and neither may be
        // dropped or merged across calls.
        OutputStream c = new SMimeCanonicalizer().canonicalizeOutputStream(out, "text/plain", null);
        c.write("a\r".getBytes());
        c.write("b".getBytes());
        c.write("\nc".getBytes());
        assertEquals("a\r\nb\r\nc", out.toString("US-ASCII"));
    }

    @Test
    void canonicalizerFindsABoundaryDeclaredInCapitals() throws Exception {
        // The inner part uses LF-only lines and declares its boundary with a capitalized parameter
        // name; "XX" is the outer boundary passed in.
        String in = "Content-Type: multipart/mixed; BOUNDARY=\"in\"\n\n--in\nA: b\n\nhi\n--XX\n";
        InputStream c = new SMimeCanonicalizer().canonicalizeInputStream(new iaik.utils.LineInputStream(new ByteArrayInputStream(in.getBytes("US-ASCII"))), "XX");
        // The inner boundary line and header must come out with CRLF, which only happens if the
        // boundary "in" was recognized.
        assertTrue(new String(bytes(c), "US-ASCII").contains("--in\r\nA: b\r\n"));
    }
}
