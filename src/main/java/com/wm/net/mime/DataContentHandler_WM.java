/*
 * Converts between raw MIME bytes and Java objects for the Activation Framework. getContent turns
 * a DataSource into a MimeMultipart_WM for multipart types other than multipart/signed, a String
 * for text types, or leaves any other type as an InputStream; writeTo does the reverse, writing
 * multiparts, strings, streams, readers or byte arrays to the output stream. Both parse the
 * content type first and report parse or messaging failures as IOException.
 */
package com.wm.net.mime;

import com.wm.net.mime.resources.MimeExceptionBundle;
import com.wm.util.Debug2;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

public class DataContentHandler_WM implements DataContentHandler {

    public Object getContent( DataSource ds )
			throws IOException {

	String primtype;
	String subtype;
	ContentType ct;
	String contentType = ds.getContentType();
	try {
	    ct = new ContentType(contentType);
	} catch (ParseException pe) {
	    throw new IOException(pe.getMessage());
	}
	ct.getBaseType();
	primtype = ct.getPrimaryType();
	subtype = ct.getSubType();
	// multipart/signed is kept out of the multipart parse and falls through to the raw-stream
	// branch below.
	if (primtype.equalsIgnoreCase("multipart") &&
	    !subtype.equalsIgnoreCase("signed")) {
	    try {
		return new MimeMultipart_WM(ds);
	    } catch (MessagingException e) {
		throw new IOException(e.getMessage());
	    }
	}
	// neither multipart nor text - return the raw stream
	if (!primtype.equalsIgnoreCase("text")) {
	    return ds.getInputStream();
		}
	InputStream instream = null;
	ByteArrayOutputStream outstream;
	String content = null;
	instream = ds.getInputStream();
	outstream = new ByteArrayOutputStream();
	byte[] buf = new byte[8192];
	int read;
	// Buffers the whole body in memory, 8192 bytes per read, because the charset may have to be
	// detected from the bytes themselves.
	while ((read = instream.read(buf)) > 0) {
	    outstream.write(buf, 0, read);
	}
	outstream.flush();
	String charset = ct.getParameter("charset");
	byte[] b = outstream.toByteArray();
	// Without a charset parameter EncUtil.detectEncoding picks one from the bytes;
	// MimeUtility.javaCharset then maps the MIME charset name to the Java name that new String
	// needs.
	if (charset == null)
	    charset = EncUtil.detectEncoding(b);
	content = new String(b, MimeUtility.javaCharset(charset));
	return content;
    }

    /**
     * The requested flavor is not consulted; the result is the same object getContent returns.
     */
    public Object getTransferData( DataFlavor df, 
				   DataSource ds ) throws IOException {
	return getContent(ds);
    }

    public DataFlavor[] getTransferDataFlavors() {
	DataFlavor[] flavors = new DataFlavor[2];
	flavors[0] = DataFlavor.stringFlavor;
	flavors[1] = DataFlavor.plainTextFlavor;
	return flavors;
    }

    public void writeTo(Object obj,
			String mimeType,
			OutputStream os) throws IOException {

	// Logs the target MIME type only when journal logging is enabled for the content-handler
	// facility at this level.
	if (JournalLogger.isLogEnabled(2, Debug2.FAC_CTHANDLER, 7)) {

	    JournalLogger.log(2, Debug2.FAC_CTHANDLER, 7,
	    new Object[] {mimeType});
    }

	String primtype;
	String subtype;
	ContentType ct;
	try {
	    ct = new ContentType(mimeType);
	} catch (ParseException pe) {
	    throw new IOException(pe.getMessage());
	}
	ct.getBaseType();
	primtype = ct.getPrimaryType();
	subtype = ct.getSubType();
	if (primtype.equalsIgnoreCase("multipart") &&
	    !subtype.equalsIgnoreCase("signed")) {
	    // MimeMultipart_WM is tested before the generic MimeMultipart so its own writeTo is used.
	    if (obj instanceof MimeMultipart_WM) {
		try {
		    ((MimeMultipart_WM) obj).writeTo(os);
		} catch (MessagingException e) {
		    throw new IOException(e.getMessage());
		}
	    } else if (obj instanceof MimeMultipart) {
	    try {
		((MimeMultipart) obj).writeTo(os);
	    } catch (MessagingException e) {
		throw new IOException(e.getMessage());
	    }
	    } else {
		// content object does not match the multipart type
		throw new MimeDataException(MimeExceptionBundle.class,
					 MimeExceptionBundle.CONTENT_DOES_NOT_MATCH,
					 "",
					 mimeType);
	    }
	} else {
	    if (obj instanceof String) {
		String charset = ct.getParameter("charset");
		String str = (String) obj;
		byte[] outarray;

		// With no charset parameter the string is encoded with EncUtil's network encoding;
		// otherwise the MIME charset name is mapped to a Java one first.
		if (charset == null)
		    outarray = EncUtil.getNetBytes(str);
		else
		    outarray = str.getBytes(MimeUtility.javaCharset(charset));
		os.write(outarray);
	    } else if (obj instanceof InputStream) {
		InputStream instream = (InputStream) obj;
		byte[] b = new byte[8192];
		int read;
		while ((read = instream.read(b)) > 0) {
		    os.write(b, 0, read);
		}
	    } else if (obj instanceof InputStreamReader) {
    		String charset = ct.getParameter("charset");
    		if (charset == null)
		    charset = EncUtil.getNetEncoding();
	        InputStreamReader isr = (InputStreamReader) obj;
		// The writer re-encodes the reader's characters; flush pushes its buffered bytes into os
		// without closing os.
		OutputStreamWriter osw = new OutputStreamWriter(os, MimeUtility.javaCharset(charset));
		char[] b = new char[8192];
		int read;
		while ((read = isr.read(b, 0, b.length)) > 0) {
		    osw.write(b, 0, read);
		}
		osw.flush();
	    
	    } else if (obj instanceof byte[]) {
		os.write((byte[])obj);
	    }
	}
    }
}
