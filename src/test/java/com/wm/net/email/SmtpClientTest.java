/*
 * Tests SmtpClient against a GreenMail SMTP server started on a free port for each test. Each
 * message is read back with javax.mail, which is the API the client uses. The cases cover
 * multipart messages with attachments, a plain content message, a ready MIME stream whose line
 * starts with a dot, two clients sent in turn, and the error raised when a scripted server refuses
 * the recipient.
 */
package com.wm.net.email;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SmtpClientTest {

    GreenMail mail;
    String port;

    @BeforeEach
    void start() throws Exception {
        // Opens and closes a socket on port 0 only to learn a free port number for GreenMail.
        try (ServerSocket s = new ServerSocket(0)) {
            port = String.valueOf(s.getLocalPort());
        }
        mail = new GreenMail(new ServerSetup(Integer.parseInt(port), "127.0.0.1", "smtp"));
        mail.start();
    }

    @AfterEach
    void stop() {
        mail.stop();
    }

    /** The received message, read back with the JavaMail that the client uses. */
    static javax.mail.internet.MimeMessage received(jakarta.mail.internet.MimeMessage m) throws Exception {
        // GreenMail hands back a jakarta message; its raw text is re-encoded in ISO-8859-1 and
        // parsed as a javax.mail message.
        return new javax.mail.internet.MimeMessage(javax.mail.Session.getInstance(new java.util.Properties()),
            new ByteArrayInputStream(GreenMailUtil.getWholeMessage(m).getBytes("ISO-8859-1")));
    }

    @Test
    void sendsMessageWithAttachment() throws Exception {
        SmtpClient smtp = new SmtpClient("127.0.0.1", port);
        smtp.setFrom("me@example.com");
        smtp.setTo("you@example.com");
        smtp.setSubject("report");
        // A part with a null file name becomes the body text, while one with a name becomes an
        // attachment whose bytes, CRLF included, must arrive unchanged.
        smtp.addBodyPart("see attached", null, "text/plain");
        smtp.addBodyPart("a,b\r\n1,2\r\n", "data.csv", "text/csv");
        smtp.send();

        assertTrue(mail.waitForIncomingEmail(5000, 1));
        javax.mail.internet.MimeMessage got = received(mail.getReceivedMessages()[0]);
        assertEquals("report", got.getSubject());
        javax.mail.Multipart mp = (javax.mail.Multipart) got.getContent();
        assertEquals(2, mp.getCount());
        assertEquals("see attached", mp.getBodyPart(0).getContent());
        javax.mail.Part att = mp.getBodyPart(1);
        assertEquals("data.csv", att.getFileName());
        assertEquals("a,b\r\n1,2\r\n", new String(att.getInputStream().readAllBytes(), "US-ASCII"));
    }

    @Test
    void eachClientSendsToItsOwnServer() throws Exception {
        SmtpClient smtp = new SmtpClient("127.0.0.1", port);
        smtp.setFrom("me@example.com");
        // The recipient array includes a null entry, and the message is still delivered.
        smtp.setTo(new String[] {"you@example.com", null});
        smtp.setSubject("plain");
        smtp.setContent("hello", "text/plain");
        SmtpClient raw = new SmtpClient("127.0.0.1", port);
        raw.setMimeObject(new ByteArrayInputStream("From: me@example.com\r\nTo: you@example.com\r\nSubject: raw\r\n\r\nhi\r\n".getBytes("US-ASCII")));
        // The port is free once the socket closes; building a client for it does not throw, and
        // the other two clients still deliver.
        String closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = String.valueOf(s.getLocalPort());
        }
        new SmtpClient("127.0.0.1", closed);
        smtp.send();
        raw.send();
        assertTrue(mail.waitForIncomingEmail(5000, 2));
        // Messages arrive in send order, plain first and raw second.
        assertEquals("plain", received(mail.getReceivedMessages()[0]).getSubject());
        assertEquals("raw", received(mail.getReceivedMessages()[1]).getSubject());
    }

    @Test
    void sendsReadyMimeStreamAndReportsRefusedRecipient() throws Exception {
        String msg = "From: me@example.com\r\nTo: you@example.com\r\nSubject: raw\r\n"
            + "Content-Type: text/plain\r\n\r\nline one\r\n.dot line\r\n";
        SmtpClient smtp = new SmtpClient("127.0.0.1", port);
        smtp.setMimeObject(new ByteArrayInputStream(msg.getBytes("US-ASCII")));
        smtp.send();
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        javax.mail.internet.MimeMessage got = received(mail.getReceivedMessages()[0]);
        assertEquals("raw", got.getSubject());
        // Trailing whitespace is ignored when the body is compared.
        assertEquals("line one\r\n.dot line", ((String) got.getContent()).stripTrailing());

        // a server that refuses every recipient
        try (ServerSocket refusing = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // The scripted server sends a 220 greeting, answers 550 to each RCPT and 221 to QUIT,
            // and answers 250 to every other line.
            new Thread(() -> {
                try (java.net.Socket c = refusing.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream()));
                    java.io.PrintStream out = new java.io.PrintStream(c.getOutputStream(), true);
                    out.print("220 ready\r\n");
                    for (String line; (line = in.readLine()) != null;)
                        out.print(line.startsWith("RCPT") ? "550 no such user\r\n" : line.equals("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
                } catch (java.io.IOException ignored) {
                }
            }).start();
            SmtpClient bad = new SmtpClient("127.0.0.1", String.valueOf(refusing.getLocalPort()));
            bad.setMimeObject(new ByteArrayInputStream(msg.getBytes("US-ASCII")));
            // send throws EmailException, and its message carries the server's 550 reply text.
            EmailException e = assertThrows(EmailException.class, bad::send);
            assertTrue(e.getMessage().contains("550 no such user"), e.getMessage());
        }
    }
}
