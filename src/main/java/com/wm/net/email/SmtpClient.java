package com.wm.net.email;

import com.wm.net.email.resources.EmailExceptionBundle;
import com.wm.net.mime.DataContentHandlerFactory_WM;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.JournalLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

/**
 * Class to send an SMTP message
 */
public class SmtpClient  {
  private Object mimeObject = null;
  private Session session = null;
  private String smtpUser = null;
  private String smtpPass = null;
  private URLName urlName = null;
  private MimeMessage msg;
  private MimeMultipart mp = null;
  private SmtpStream smtpstream = null;
  private InternetHeaders streamheaders = null;

  // This variable indicates if this message is a multipart message.
  // It is set to true once a body part or a comment is added.
  private boolean multipart = false;

  private boolean useMimeStream = false;

  private String charset = null;
  private String hdrCharSet =  null;

  private boolean setcc = false;
  private boolean setbcc = false;
  private boolean setmailer = false;

  private String _from = null;
  private String _to = null;
  private String _subject = null;

  private Vector attachedFiles = new Vector();

  SmtpClient() throws MessagingException {
    this(null, null, null);
  }

  public SmtpClient(String mailhost) throws MessagingException {
    this(mailhost,null,null);
  }

  public SmtpClient(String mailhost, InputStream mimeStream) throws MessagingException {
    this(mailhost, null, mimeStream);
  }

  public SmtpClient(String mailhost, String port) throws MessagingException {
    this(mailhost, port, -1);
  }

  public SmtpClient(String mailhost, String port, String user, String pass) throws MessagingException {
    this(mailhost, port, null, -1, user, pass);
  }

  public SmtpClient(String mailhost, String port, int timeout) throws MessagingException {
    this(mailhost, port, null, timeout);
  }

  public SmtpClient(String mailhost, String port, InputStream mimeStream) throws MessagingException {
    this(mailhost, port, mimeStream, -1);
  }

  public SmtpClient(String mailhost, String port, InputStream mimeStream, int timeout) throws MessagingException {
    this(mailhost, port, mimeStream, timeout, null, null);
  }

  /**
   * The constructor writes host, port and timeout into a private copy of the system properties
   * before building the session, so these values apply to this client's session only.
   */
  public SmtpClient(String mailhost, String port, InputStream mimeStream, int timeout, String user, String pass) throws MessagingException {
    Properties props = (Properties) System.getProperties().clone();

    if (mailhost != null) {
      props.put("mail.smtp.host", mailhost);
    }

    int intPort= -1;
    if (port != null) {
        props.put("mail.smtp.port", port);
        // A non-numeric port throws NumberFormatException here, after the property has already
        // been stored; with no port the URLName gets -1, meaning the transport's default port.
        intPort = Integer.parseInt(port);
    }

    if(timeout > 0) {
        props.put("mail.smtp.timeout", String.valueOf(timeout));
    }

    // Set up the mail session instance, for future use
    session = Session.getInstance(props, null);
    if (JournalLogger.getLevel() >= 6) {
      session.setDebug(false);
    }
    urlName = new URLName("smtp", mailhost, intPort, null, user, pass);

    if (mimeStream == null) {
      useMimeStream = false;
      msg = new MimeMessage(session);
    }
    else {
      useMimeStream = true;
      // When a stream is given, the message is parsed from it now, so its headers and body become
      // the starting point that later setters overwrite.
      msg = new MimeMessage(session, mimeStream);
    }

    // Runs after the message exists so charset and hdrCharSet are never null once construction
    // finishes; an empty configured value falls back to utf-8 inside setCharset.
    setCharset(Config.getProperty("watt.server.email.charset"));
  }

  /**
   * Rejects any header whose name contains an inner space, whose value is null or empty, or whose
   * value equals its name; the first bad header aborts with SMTP_INVALID_HEADER.
   */
  private final static void validateHeaders(InternetHeaders hdrs) throws Exception {
    Enumeration e = hdrs.getAllHeaders();
    Header h = null;

    while(e.hasMoreElements()) {
      h = (Header)e.nextElement();
      if (h.getName().trim().indexOf(" ") != -1) {
        throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_HEADER, "", h.getName());
      }
      if ((h.getValue() == null || h.getValue().length() == 0)) {
        throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_HEADER, "", h.getName());
      }
      if(h.getName().equals(h.getValue())) {
        throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_HEADER, "", h.getName());
      }
    }
  }

  /**
   * An explicit value wins and replaces the stream header, stored B-encoded in hdrCharSet;
   * otherwise the stream's own header must be present and non-empty. The returned string is the
   * raw, unencoded value.
   */
  private final String checkHeader(String name, String value, InternetHeaders headers) throws Exception {
    if(value == null || value.length() == 0) {
      value = headers.getHeader(name, null);
      if(value == null || value.length() == 0) {
          throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_HEADER, "", name);
      }
    }
    else {
      headers.removeHeader(name);
      headers.setHeader(name, MimeUtility.encodeText(value, hdrCharSet, "B"));
    }

    return value;
  }

  /**
   * The blank line after the headers ends the header block, so the body that follows is not read
   * as more headers.
   */
  private final void outputHeaders(InternetHeaders headers, PrintWriter out) {
    if(headers == null || out == null) return;

    Enumeration e = headers.getAllHeaderLines();
    while (e.hasMoreElements()) {
      out.println(e.nextElement());
    }
    out.println("");
  }

  //
  // Sets the charset to use when encoding the headers.  If this charset is not set,
  // the charset set by setCharset() is used.  An ISO-8859-1 charset
  // can be explicitly set by this method, but this charset does not correctly
  // encode Japanese/Chinese Strings in the headers.  If the headers contain
  // Japanese/Chinese characters, the header encoding should be set to utf-8, so
  // that the characters in the headers can be correctly encoded.
  //
  public void setHeaderCharset(String _hdrCharset) {
    if(_hdrCharset != null && _hdrCharset.length() != 0) {
      hdrCharSet = EncodingNames.getIANAName(_hdrCharset);
    }
  }

  //
  // Set the local charset to use when encoding email messages.  If no charset is
  // given, the configured email charset is used, or utf-8 if none is configured.
  //
  public void setCharset(String _charset) {
    // Empty or null input recurses once with the configured charset or "utf-8", so the recursion
    // always ends in the else branch.
    if (_charset == null || _charset.length() == 0) {
      String e_charset = Config.getProperty("watt.server.email.charset");
      if ( (e_charset == null) || (e_charset.length() == 0) ) {
          setCharset("utf-8");
      }
      else {
          setCharset(e_charset);
      }
    }
    else {
      // The first charset set also becomes the header charset, unless setHeaderCharset was called
      // earlier; later calls to setCharset leave hdrCharSet unchanged.
      charset = EncodingNames.getIANAName(_charset);
      if(hdrCharSet == null) {
        hdrCharSet =  charset;
      }
    }
  }

  //
  // Returns the current charset to be used when sending email, as set by setCharset().
  //
  public String getCharset() {
    return(charset);
  }

  /**
   * Null entries are skipped, and only the parsed addresses are passed to setRecipients.
   */
  public void setTo(String to[]) throws AddressException, MessagingException, EmailException, UnsupportedEncodingException {
    if (to == null) return;

    // Break up the "to" list into individual addresses and add them to the message
    InternetAddress[] recipients = new InternetAddress[to.length];

    for (int i = 0; i < to.length; i++) {
      if ( to[i] != null ) {
          recipients[i] = new InternetAddress(to[i]);
          recipients[i].setPersonal(recipients[i].getPersonal(), MimeUtility.mimeCharset(hdrCharSet));
      }
    }

    Vector valid = new Vector();
    for (int i = 0; i < recipients.length; i++) {
      if (recipients[i] != null) valid.addElement(recipients[i]);
    }
    recipients = new InternetAddress[valid.size()];
    valid.copyInto(recipients);

    msg.setRecipients(Message.RecipientType.TO, recipients);
  }

  public void setTo(String to) throws AddressException, MessagingException, EmailException, UnsupportedEncodingException {
    if (to == null) return;

    // Break up the "to" list into individual addresses and add them to the message
    InternetAddress[] recipients = InternetAddress.parse(to, false);
    // The parse result is checked for null defensively; a malformed list is reported by parse
    // through AddressException instead.
    if (recipients == null) {
      throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_TO_FIELD, "", to);
    }
    // Remembered so that setMimeObject can override the stream's To header; the array form of
    // setTo does not record it.
    _to = to;   

    for(int i = 0; i < recipients.length; i++) {
      recipients[i].setPersonal(recipients[i].getPersonal(), MimeUtility.mimeCharset(hdrCharSet));
    }

    msg.setRecipients(Message.RecipientType.TO, recipients);
  }

  public void setSubject(String subject) throws MessagingException {
    if(subject == null) return;

    this._subject = subject;
    // The mailer will take care of the encoding of the text for us
    // The subject is encoded in the 'hdrCharSet'.
    // Set the same charset on the subject
    msg.setSubject(subject, MimeUtility.mimeCharset(hdrCharSet));
  }

  public void setFrom(String from) throws AddressException, MessagingException, UnsupportedEncodingException {
    if(from != null && from.length() != 0) {
      this._from = from;
      InternetAddress _from_addr = new InternetAddress(from);

      _from_addr.setPersonal(_from_addr.getPersonal(), MimeUtility.mimeCharset(hdrCharSet));
      // Assuming everything went OK, set the from address for the email
      msg.setFrom(_from_addr);
    }
    else {
      // With no from given, an existing From on the message is kept; otherwise setFrom() fills it
      // from the session's default address properties.
      Address _from_addr[] = msg.getFrom();
      if(_from_addr == null || _from_addr[0] == null) {
        msg.setFrom();
      }
    }
  }

  public void setCC(String cc) throws AddressException, MessagingException, EmailException, UnsupportedEncodingException {
    // The flag is set even for an empty list, so send() will not call this again and any CC
    // already on the message is kept.
    setcc = true;
    if (cc  != null && cc.length() != 0) {
      InternetAddress[] ccaddress = InternetAddress.parse(cc, false);
      if (ccaddress == null) {
        throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_CC_FIELD, "", cc);
      }

      for(int i=0; i < ccaddress.length; i++) {
        ccaddress[i].setPersonal(ccaddress[i].getPersonal(), MimeUtility.mimeCharset(hdrCharSet));
      }

      msg.setRecipients(Message.RecipientType.CC, ccaddress);
    }
  }

  public void setAuth(String user, String pass) {
    smtpUser = user;
    smtpPass = pass;
  }

  public void setBCC(String bcc) throws AddressException, MessagingException, EmailException, UnsupportedEncodingException {
    setbcc = true;
    if (bcc  != null && bcc.length() != 0) {
      InternetAddress[] bccaddress = InternetAddress.parse(bcc, false);
      if (bccaddress == null) {
        throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_BCC_FIELD, "", bcc);
      }

      for(int i=0; i < bccaddress.length; i++) {
        bccaddress[i].setPersonal(bccaddress[i].getPersonal(), MimeUtility.mimeCharset(hdrCharSet));
      }

      msg.setRecipients(Message.RecipientType.BCC, bccaddress);
    }
  }

  public void setMailer(String mailer) throws MessagingException, EmailException {
    // Marked before the null check, so setMailer(null) suppresses the default "sendmsg" X-Mailer
    // in send().
    setmailer = true;

	    try {
	   		 if(mailer != null) {
	      			msg.setHeader("X-Mailer", MimeUtility.encodeText(mailer, hdrCharSet, "B"));
	    		}
	    } catch (java.io.UnsupportedEncodingException e) {
	    		// this should not happen.
	    		throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_CHARSET, "", charset);
	    }
  }

  public void setComment(String comment) throws MessagingException {
    if (mp == null) {
      // Once set, later addBodyPart calls create separate parts instead of writing into the
      // message body itself.
      multipart = true;
      mp = new MimeMultipart();
    }
    if (comment != null && comment.length() > 0) {
      MimeBodyPart firstPart = new MimeBodyPart();
      firstPart.setText(comment, MimeUtility.mimeCharset(charset));
      mp.addBodyPart(firstPart);
    }
  }

  //This allows for a mime encoded object to be passed in.
  public void setMimeObject(Object value) throws Exception {
    mimeObject = value;
    String from = null;
    String subject = null;
    String to = null;

    // Only an InputStream is acted on; any other value is stored and otherwise ignored, and send()
    // then goes through the normal Transport path.
    if (mimeObject instanceof InputStream) {
      InputStream mimeStream = (InputStream)mimeObject;

      // Wrapped in a buffer unless already buffered or in memory, because InternetHeaders reads
      // only up to the blank line and the rest of the same stream is then forwarded as the body.
      if ((!(mimeStream instanceof ByteArrayInputStream))
      && (!(mimeStream instanceof BufferedInputStream))) {
        mimeStream = new BufferedInputStream(mimeStream);
      }

      streamheaders = new InternetHeaders(mimeStream);

      validateHeaders(streamheaders);

      from = checkHeader("From", _from, streamheaders);
      to = checkHeader("To", _to, streamheaders);
      // A missing Subject is tolerated, unlike From and To, whose absence throws.
      try {
        subject = checkHeader("Subject", _subject, streamheaders);
      }
      catch (Exception e) {}  

      // From here on send() takes the SmtpStream path, and any recipients, parts or content set on
      // msg are not sent.
      smtpstream = new SmtpStream(session.getProperties());
      smtpstream.from(MimeUtility.encodeText(from, MimeUtility.mimeCharset(hdrCharSet), "B"));
      smtpstream.to(MimeUtility.encodeText(to, MimeUtility.mimeCharset(hdrCharSet), "B"));
      smtpstream.setInputStream(mimeStream);
    }
  }

  public void addBodyPart(Object content) throws MessagingException, FileNotFoundException, EmailException {
    addBodyPart(content, null);
  }

  public void addBodyPart(Object content, String filename) throws MessagingException, FileNotFoundException, EmailException {
    addBodyPart(content, filename, null);
  }

  public void addBodyPart(Object content, String filename, String contenttype) throws MessagingException, FileNotFoundException, EmailException {
    addBodyPart(content, filename, contenttype, null, null);
  }

  public void addBodyPart(Object content, String filename, String contenttype, String encoding, String ccharset) throws MessagingException, FileNotFoundException, EmailException {
    if (mp == null) {
      multipart = true;
      mp = new MimeMultipart();
    }

    if (contenttype == null || contenttype.length() == 0) {
        contenttype = "text/plain";
    }
    if (encoding == null || encoding.length() == 0) {
        encoding = "7bit";
    }

    // A null content with a filename reads the file; null content without a filename is an error.
    if( (content == null) && (filename != null) ) {
      addFile(filename, contenttype, encoding, ccharset);
    }
    else {
      if ( (content == null) ) {
         throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_NO_FILE_CONTENT,"");
      }
      if (ccharset == null || ccharset.length() == 0) {
        ccharset = getCharset();
      }

      addContent(content, filename, contenttype, encoding, ccharset);
    }
  }

  public void setContent(Object content, String contenttype) throws EmailException, FileNotFoundException {
    setContent(content, contenttype, null, null);
  }

  public void setContent(Object content, String contenttype, String encoding, String ccharset) throws EmailException, FileNotFoundException {
    if (contenttype == null || contenttype.length() == 0)
        contenttype = "text/plain";
    if (encoding == null || encoding.length() == 0)
        encoding = "7bit";
    if (ccharset == null || ccharset.length() == 0)
        ccharset = charset;

    // MessagingException from addContent is swallowed, so a failed setContent leaves the message
    // unchanged without telling the caller.
    try {
        addContent(content, null, contenttype, encoding, ccharset);
    } catch (MessagingException me) {
        ;
    }
  }

  /**
   * Defaults are filled in first: empty CC and BCC keep whatever the message already has, and
   * X-Mailer becomes "sendmsg" unless setMailer was called.
   */
  public void send() throws Exception {
    // Set values for the headers that were not set from the MIME stream, if available.
    if(setcc == false) {
      setCC(null);
    }

    if(setbcc == false) {
      setBCC(null);
    }

    if(setmailer == false) {
      this.setMailer("sendmsg");
    }

    if(smtpstream == null) {
          // Set the time the message was sent
          msg.setSentDate(new Date());
          if (mp != null) {
              msg.setContent(mp);
          }
          // The transport is built from urlName, which holds the host, port and credentials;
          // credentials given through setAuth are used for the non-stream branch.
          Transport transport = session.getTransport(urlName);

          if(useMimeStream == false) {
            // send the message
            msg.saveChanges();
            try {
              if (smtpUser != null) {
                transport.connect(urlName.getHost(), urlName.getPort(), smtpUser, smtpPass);
              } else {
                transport.connect();
              }
              transport.sendMessage(msg, msg.getAllRecipients());
            } finally {
                if (transport.isConnected()) {
                    transport.close();
                }
            }
          }
          else {
            try {
              // send the message now that it has been constructed
              msg.setHeader("MIME-Version", "1.0");
              // MIME-Version is forced because a parsed message may lack it; close runs in finally
              // so a failed send still releases the connection.
              transport.connect();
              transport.sendMessage(msg, msg.getAllRecipients());
            } finally {
                if (transport.isConnected()) {
                    transport.close();
                }
            }
          }
          // Attached file streams are closed only after the message has been written, because
          // their contents are read during sending. On the SmtpStream path, or if sending throws,
          // they stay open.
          closeFiles();
    }
    else {
      PrintWriter outstream = smtpstream.getOutputStream();
      outputHeaders(streamheaders, outstream);
      smtpstream.sendMessage();
      smtpstream.close();
    }  
  }

  private void closeFiles() {
    FileInputStream fis;
    for (int i=0; i < attachedFiles.size(); i++) {
      fis = (FileInputStream) attachedFiles.elementAt(i);
      if (fis != null) {
        try {
          fis.close();
          fis = null;
        } catch (IOException ioe) {}
      }
    }
  }

  /**
   * Writes straight into msg when no part has been started yet; a file that is not all ASCII is
   * always sent as base64, whatever encoding was requested.
   */
  private void addFile(String filename, String contenttype, String encoding, String ccharset) throws MessagingException, FileNotFoundException, EmailException {
    Object content = null;
    File file = new File(filename);
    MimePart nextPart = null;
    // Create the message part
    MimePart part;
    if (multipart) {
      part = new MimeBodyPart();
    }
    else {
      part = (MimePart)msg;
    }
    if (file.exists() == false) {
      throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_NO_FILE_CONTENT, "");
    }
    if (com.wm.util.EncUtil.isAscii(file) == false) {
      encoding = "base64";
    }

    // The charset parameter is appended even to non-text types when ccharset is given.
    if (ccharset != null) contenttype += "; charset=" + MimeUtility.mimeCharset(ccharset); 

    content = new FileInputStream(filename);

    try {
      attachedFiles.addElement(content);
      part.setContent(content, contenttype);
      part.setHeader("Content-Transfer-Encoding", encoding);

      // The part's file name is the path after the last platform separator, for example
      // "/a/b/out.txt" gives "out.txt".
      int last = filename.lastIndexOf(System.getProperty("file.separator"));
      String disposition;
      if (last >= 0)
        disposition = filename.substring(last+1);
      else
        disposition = filename;
      part.setFileName(javax.mail.internet.MimeUtility.encodeText(disposition, ccharset, "B"));
    }
    catch(java.io.UnsupportedEncodingException e) {
      // this should not happen.
      throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_CHARSET, "", ccharset);
    }

    if (mp != null)
      mp.addBodyPart((MimeBodyPart)part);
  }

  /**
   * Text types always get a charset parameter, and non-ASCII strings switch to base64 so that 7bit
   * is never claimed for 8-bit data.
   */
  private void addContent(Object content, String filename, String contenttype, String encoding, String ccharset) throws MessagingException, FileNotFoundException, EmailException {
    MimePart nextPart = null;
    // Create the message part
    MimePart part;
    if (multipart) {
      part = new MimeBodyPart();
    }
    else {
      part = (MimePart)msg;
    }

    // if content type is of type text, need to make sure the
    // character set is set correctly
    if (contenttype.toLowerCase().startsWith("text")) {
      contenttype += "; charset=" + MimeUtility.mimeCharset(ccharset);

      // if the data is a string
      //
      // set the charset to be the value we're using
      if (content instanceof String) {
        part.setContent(content, contenttype);
        if (com.wm.util.EncUtil.isAscii((String) content) == false) {
            encoding = "base64";
        }
      }
      else if (content instanceof InputStream) {
        // read in the contents from the InputStream
        // and make it a String
        String tmp = com.wm.util.EncUtil.getString((InputStream) content);
        part.setContent(tmp, contenttype);
        if (com.wm.util.EncUtil.isAscii(tmp) == false) {
            encoding = "base64";
        }
      }
      else { // just set the content to be the data handler value
        part.setContent(content, contenttype);
      }
    }
    else { // any type besides text
      if ((content instanceof String) && (com.wm.util.EncUtil.isAscii((String) content) == false)) {
        encoding = "base64";
      }

      part.setContent(content, contenttype);
    }
    try {
      if (filename != null && filename.length() > 0) {
        part.setFileName(javax.mail.internet.MimeUtility.encodeText(filename, ccharset, "B"));
      }
      if (encoding != null && encoding.length() > 0)  {
        // Encode the header information
        part.setHeader("Content-Transfer-Encoding", javax.mail.internet.MimeUtility.encodeText(encoding, ccharset, "B"));
      }

      if (mp != null)
        mp.addBodyPart((MimeBodyPart)part);
    }
    catch(java.io.UnsupportedEncodingException e) {
      //this should not happen.
      throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_CHARSET, "", ccharset);
    }
  }

  public static void main(String args[]) {
    try {
      // register the data content handlers
      DataContentHandlerFactory_WM.init();

      String filename1 = "/home/user/xml/mets.xml";
      String filename2 = "/home/user/I18N/output.utf8";

      SmtpClient smtp = new SmtpClient("mail.example");
      smtp.setTo("user@mail.example");
      smtp.setFrom("user@mail.example");
      smtp.setSubject("This is a test of the SmtpClient");
      smtp.addBodyPart(null, "/home/user/I18N/output.utf8", "text/plain", null, null);
      smtp.addBodyPart(null, "/home/user/I18N/output.sjis", "text/plain", null, null);
      smtp.addBodyPart(null, "/home/user/I18N/output.sjis", "application/plain", null, null);
      smtp.send();
    } catch (Exception e) {
        System.out.println("Caught excpection: "+e);
    }
  }

}
