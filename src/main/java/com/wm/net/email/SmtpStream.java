package com.wm.net.email;

import com.wm.net.email.resources.EmailExceptionBundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;

import javax.mail.internet.InternetAddress;

/**
 * Sends one ready-made MIME message with a plain SMTP dialogue to the host and port in the
 * properties mail.smtp.host and mail.smtp.port (default 25), which SmtpClient passes from its
 * session; with none given, the system properties are used. getOutputStream()
 * runs the dialogue up to DATA and gives a writer for the header lines; sendMessage() copies the
 * rest of the MIME stream (the body), with lines that start with a dot doubled, and ends the data.
 * A reply other than the expected one gives an EmailException.
 */
public class SmtpStream {

    protected String from;
    protected Vector to = new Vector();
    protected InputStream input;
    protected Socket socket;
    protected BufferedReader reply;
    protected OutputStream out;
    protected PrintWriter writer;
    /**
     * With the no-argument constructor, the system properties give mail.smtp.host, port and
     * timeout.
     */
    protected Properties props = System.getProperties();

    public SmtpStream() {
    }

    public SmtpStream(Properties props) {
        this.props = props;
    }

    public void from(String from) {
        this.from = from;
    }

    /** Adds the recipients of an address list ("a@x, B <b@y>"). */
    public void to(String to) {
        this.to.addElement(to);
    }

    /** The MIME stream, positioned after its headers. */
    public void setInputStream(InputStream in) {
        input = in;
    }

    /**
     * Connects, sends HELO, MAIL FROM and one RCPT TO for each recipient, then DATA. Returns the
     * writer for the message's header lines; println ends lines with CRLF.
     */
    public PrintWriter getOutputStream() throws Exception {
        String host = props.getProperty("mail.smtp.host", "localhost");
        // A port that is not a number throws NumberFormatException before any connection is made.
        int port = Integer.parseInt(props.getProperty("mail.smtp.port", "25"));
        socket = new Socket(host, port);
        // The timeout is in milliseconds. Without it, reads keep the socket default, which is no
        // timeout.
        String timeout = props.getProperty("mail.smtp.timeout");
        if (timeout != null)
            socket.setSoTimeout(Integer.parseInt(timeout));
        // ISO-8859-1 maps each byte to one char and back, so replies and commands pass unchanged
        // byte for byte.
        reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        out = socket.getOutputStream();
        expect(220);
        command("HELO " + InetAddress.getLocalHost().getHostName(), 250);
        command("MAIL FROM:<" + address(from) + ">", 250);
        // Each entry of to may hold several addresses. Every one gets its own RCPT TO, and a
        // refused recipient ends the dialogue with an exception.
        for (int i = 0; i < to.size(); i++) {
            InternetAddress[] rcpts = InternetAddress.parse((String) to.elementAt(i), false);
            for (int j = 0; j < rcpts.length; j++)
                command("RCPT TO:<" + rcpts[j].getAddress() + ">", 250);
        }
        command("DATA", 354);
        // This writer shares the socket stream with sendMessage, which writes the body directly.
        // println is overridden because SMTP needs CRLF whatever the platform line separator is.
        writer = new PrintWriter(new OutputStreamWriter(out, "ISO-8859-1")) {
            public void println() {
                write("\r\n");
            }
        };
        return writer;
    }

    static String address(String s) throws Exception {
        InternetAddress[] a = InternetAddress.parse(s, false);
        // Gives the bare address of the first entry, so "B <b@y>" gives b@y. When parsing finds no
        // address, the string is used as given.
        return a.length > 0 ? a[0].getAddress() : s;
    }

    /** Sends the body with CRLF line ends and dot-stuffing, then the end-of-data line. */
    public void sendMessage() throws Exception {
        // The header writer buffers. Flushing first keeps the headers ahead of the body bytes
        // written straight to out.
        writer.flush();
        boolean lineStart = true;
        int prev = -1;
        int c;
        while (input != null && (c = input.read()) != -1) {
            // A bare LF becomes CRLF. An existing CRLF is left alone because prev is '\r'.
            if (c == '\n' && prev != '\r')
                out.write('\r');
            // Dot-stuffing: a line starting with '.' gets a second one, so the server does not
            // take it for the end of data. For example, "a\n.b" goes out as "a\r\n..b\r\n",
            // followed by ".\r\n".
            if (lineStart && c == '.')
                out.write('.');
            out.write(c);
            lineStart = c == '\n';
            prev = c;
        }
        // The end-of-data line must start a line of its own.
        if (!lineStart)
            out.write(new byte[] {'\r', '\n'});
        command(".", 250);
    }

    /** Ends the session with QUIT and closes the connection. */
    public void close() throws IOException {
        if (socket == null)
            return;
        // QUIT failures are ignored so that the socket is always closed. Setting it to null makes
        // a second close() do nothing.
        try {
            command("QUIT", 221);
        } catch (Exception e) {
            // closing anyway
        } finally {
            socket.close();
            socket = null;
        }
    }

    void command(String line, int expected) throws Exception {
        out.write((line + "\r\n").getBytes("ISO-8859-1"));
        out.flush();
        expect(expected);
    }

    /** Reads a (possibly multi-line) reply and checks its code. */
    void expect(int expected) throws Exception {
        String line;
        // Lines with '-' after the code are continuation lines of a multi-line reply. Only the
        // last line, which has no '-', is checked.
        do {
            line = reply.readLine();
            if (line == null)
                throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_REPLY, "",
                    new Object[] {String.valueOf(expected), "end of stream"});
        } while (line.length() > 3 && line.charAt(3) == '-');
        int code = -1;
        try {
            // A line shorter than three characters, or one without a numeric code, leaves code at
            // -1, which never matches.
            code = Integer.parseInt(line.substring(0, Math.min(3, line.length())));
        } catch (NumberFormatException e) {
            // reported below
        }
        // 251 (user not local, will forward) is also accepted where 250 is expected, as for RCPT
        // TO.
        if (code != expected && !(expected == 250 && code == 251))
            throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_REPLY, "",
                new Object[] {String.valueOf(expected), line});
    }
}
