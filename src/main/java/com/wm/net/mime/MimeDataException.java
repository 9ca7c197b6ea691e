package com.wm.net.mime;

import com.wm.data.IData;
import com.wm.util.LocalizedIOException;

import java.io.InputStream;

/**
 * A failure to parse or build MIME data. When the input turns out to be S/MIME, the parser throws
 * this with the S/MIME flags, the headers and the decoded body set, and the rewound input attached,
 * so that the caller can handle the raw data itself.
 */
public class MimeDataException extends LocalizedIOException {

    /**
     * The input, rewound by the parser, for a caller that reads the raw S/MIME data itself.
     */
    protected InputStream inputStream;
    /**
     * smime can only be set, never cleared. signed and encrypted say which kind of S/MIME was
     * found.
     */
    protected boolean smime, signed, encrypted;
    protected String contentType;
    protected IData headers;
    /**
     * The decoded body. headers holds the parsed header fields of the same entity.
     */
    protected Object content;

    public MimeDataException() {
        super();
    }

    public MimeDataException(String msg) {
        super(msg);
    }

    public MimeDataException(Class bundleClass, String messageKey, String parentEventId) {
        super(bundleClass, messageKey, parentEventId);
    }

    public MimeDataException(Class bundleClass, String messageKey, String parentEventId, String substitutionVariable) {
        super(bundleClass, messageKey, parentEventId, substitutionVariable);
    }

    public void setInputStream(InputStream in) { inputStream = in; }
    public InputStream getInputStream() { return inputStream; }
    public void setSMime() { smime = true; }
    public boolean isSMime() { return smime; }
    public void setSigned(boolean signed) { this.signed = signed; }
    public void setEncrypted(boolean encrypted) { this.encrypted = encrypted; }
    public void setContentype(String contentType) { this.contentType = contentType; }
    public void setHeaders(IData headers) { this.headers = headers; }
    public IData getHeaders() { return headers; }
    public void setContent(Object content) { this.content = content; }
    public Object getContent() { return content; }
}
