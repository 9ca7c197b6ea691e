/*
 * Converts between a keyed-document form of MIME content and JavaMail objects or serialized bytes.
 * A MimeData holds one "headers" entry plus "part" entries; a MimePartData holds headers and
 * content. The builders append entries through cursors placed at the end, so parts keep insertion
 * order. The accessors find a part either by a content-id, matched case-insensitively, or by a
 * zero-based position that is shifted by one when a "headers" entry exists. getEnvelopeStream
 * serializes a whole MimeData or a single part through MimeMessage/MimeBodyPart into an in-memory
 * stream, and isEncrypted, isSigned and isCertsOnly classify S/MIME content from content-type
 * parameters or, failing those, by reparsing that stream.
 */
package com.wm.net.mime;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.net.mime.resources.MimeExceptionBundle;

import iaik.security.smime.EncryptedContent;
import iaik.security.smime.SignedContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.HeaderTokenizer;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

public class MimeDataUtil {

    /**
     * Header names are kept lowercase; every lookup in this class compares them with
     * equalsIgnoreCase, so stored keys such as "Content-Type" still match.
     */
    public static final String CTYPE_HDR = "content-type";
    public static final String CID_HDR = "content-id";
    public static final String ENCODING_HDR = "content-transfer-encoding";
    public static final String CDISP_HDR = "content-disposition";
    public static final String CDESCRIPTION = "content-description";

    /**
     * When a stream is given, the MimeData is parsed from it and both subType and headers are
     * ignored; only the empty-message path applies them.
     */
    public static Object createMimeMessage(InputStream is, String subType, IData headers)
    throws MimeDataException {
        MimeData md;

        if (is != null) {
            md = new MimeData(is);
        }
        else {
            md = new MimeData();
            md.setSubType(subType, headers);
            // Runs after setSubType; addMimeHeader returns at once for null headers, so a null
            // header set yields a MimeData with only its subtype.
            MimeDataUtil.addMimeHeader(md, headers);
        }

        return md;
    }


    /**
     * Appends every source key/value pair after the existing header entries without merging, so a
     * key already present ends up twice. Values are cast to String, and the target must already
     * have a header IData, because getMimeHeader returns null for a MimeData with no "headers"
     * entry.
     */
    public static void addMimeHeader(Object o, IData headers)
    throws MimeDataException {
        if (headers == null) return;
        MimeDataUtil.validateObject(o);

        IData targetHeaders = MimeDataUtil.getMimeHeader(o);
        IDataCursor targetCursor = targetHeaders.getCursor();

        // Moving to the last entry makes each insertAfter add behind the existing headers instead
        // of in front of them.
        targetCursor.last();
        IDataCursor sourceCursor = headers.getCursor();

        try {
            while (sourceCursor.hasMoreData()) {
                sourceCursor.next();
                String key = sourceCursor.getKey();
                String value = (String) sourceCursor.getValue();
                targetCursor.insertAfter(key, value);
            }
        } finally {
            sourceCursor.destroy();
            targetCursor.destroy();
        }
    }


    /**
     * Prepares the content type before delegating. For an envelope stream, the explicit type is
     * dropped and every content-type header is stripped from hdr. With both gone, the delegate
     * parses the stream as a complete MIME entity. Otherwise a missing type is taken from hdr and
     * then defaults to "text/plain". That non-null type sends the delegate down the raw-part
     * route.
     */
    public static void addBodyPart(MimeData md,
                                   Object o,
                                   String contenttype,
                                   String encoding,
                                   String description,
                                   boolean multipart,
                                   boolean replace,
                                   IData hdr,
                                   boolean isEnvStream)
    throws MimeDataException {
        if (isEnvStream) {
            contenttype = null;

            String headerName;

            if (hdr != null) {
                IDataHashCursor idhc = hdr.getHashCursor();

                while (idhc.next()) {
                    headerName = idhc.getKey();

                    if (headerName.equalsIgnoreCase(CTYPE_HDR)) {
                        // After a deletion the cursor is discarded and a fresh one rescans from
                        // the start. The loop therefore ends only after a full pass finds no
                        // content-type key, in any letter case.
                        idhc.delete();
                        idhc.destroy();
                        idhc = hdr.getHashCursor();
                    }
                }
                idhc.destroy();
            }
        }
        else {
            if (contenttype == null) {
                contenttype = MimeDataUtil.getHeaderValue(hdr, CTYPE_HDR);
                if (contenttype == null) contenttype = "text/plain";
            }
        }

        // hdr may have been modified above; the same IData object is handed on and may be modified
        // further by the delegate.
        MimeDataUtil.addBodyPart(md, o, contenttype, encoding, description, multipart, replace, hdr);
    }


    /**
     * Appends one entry under the key "part". An InputStream with a known content type becomes a
     * MimePartData wrapping the raw stream. An InputStream without one is parsed into a nested
     * MimeData, and a parse failure that reports S/MIME becomes an S/MIME MimePartData. A MimeData
     * is nested as it is. A null object or any other type raises an exception before anything is
     * inserted.
     */
    public static void addBodyPart(MimeData md,
                                   Object o,
                                   String contenttype,
                                   String encoding,
                                   String description,
                                   boolean multipart,
                                   boolean replace,
                                   IData hdr)
    throws MimeDataException {
        if (o == null) {
            throw new MimeDataException(MimeExceptionBundle.class,
                                        MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING,
                                        "");
        }

        IDataHashCursor idhc = md.getHashCursor();
        // Positioning at the last entry makes new parts follow all existing ones, which is the
        // order that index-based lookups later count.
        idhc.last();

        try {
            InputStream is;
            if (o instanceof InputStream) {
                try {
                    if ( (contenttype != null) ||
                         (MimeDataUtil.getHeaderValue(hdr, CTYPE_HDR) != null)) {
                        // Thrown on purpose: it carries the stream into the catch block below, so
                        // the known-type case and a failed parse share one code path for building
                        // a raw part.
                        MimeDataException mde = new MimeDataException("");
                        mde.setInputStream((InputStream) o);
                        throw mde;
                    }

                    is = (InputStream) o;
                    MimeData mdp = new MimeData(is);
                    idhc.insertAfter("part", mdp);
                }
                catch(MimeDataException mde) {
                    // A parse failure that does not report S/MIME falls back to a raw part built
                    // from the stream returned by the exception.
                    if (!mde.isSMime()) {
                        is = mde.getInputStream();
                        if (hdr == null) hdr = IDataFactory.create();

                        // Explicit arguments override the header entries. For example, contenttype
                        // "text/xml" with hdr {"Content-Type": "text/plain"} rewrites that entry
                        // in place, while null arguments leave hdr unchanged.
                        MimeDataUtil.setHeaderValue(hdr, CTYPE_HDR, contenttype);
                        MimeDataUtil.setHeaderValue(hdr, CDESCRIPTION, description);
                        MimeDataUtil.setHeaderValue(hdr, ENCODING_HDR, encoding);

                        // getContentType already throws on an unparseable value and substitutes
                        // "text/plain" when the header is missing, so this test only rejects a
                        // header that parses but yields no base type.
                        if (MimeDataUtil.getContentType(hdr) == null)
                            throw new MimeDataException(MimeExceptionBundle.class,
                                                        MimeExceptionBundle.INVALID_BODY_PART,
                                                        "");

                        MimePartData mpd = MimePartData.create();
                        mpd.setHeaders(hdr);
                        mpd.setContent(is);
                        idhc.insertAfter("part", mpd);
                    }
                    else {
                        MimePartData mpd = MimePartData.create();

                        // For S/MIME, the headers and content come from what the failed parse
                        // stored in the exception, not from the stream or the arguments.
                        IData hdrs = mde.getHeaders();
                        mpd.setHeaders(hdrs);

                        Object content = mde.getContent();
                        mpd.setContent(content);

                        mpd.setSMime(true);
                        idhc.insertAfter("part", mpd);
                    }

                }
            }
            else if (o instanceof MimeData) {
                MimeData mdp = (MimeData) o;
                idhc.insertAfter("part", mdp);
            }
            else {
                throw new MimeDataException(MimeExceptionBundle.class,
                                            MimeExceptionBundle.INVALID_OBJECT,
                                            "",
                                            o.getClass().getName());
            }
        }
        finally {
            idhc.destroy();
        }
    }


    /**
     * Case-insensitive upsert. Every entry whose key matches, including duplicates, receives the
     * value; when none matches, a new entry is appended at the end. A null value changes nothing,
     * which lets callers pass optional arguments straight through.
     */
    private static void setHeaderValue(IData hdr, String name, String value) {
        if (value == null) return;
        if (hdr == null) hdr = IDataFactory.create();

        boolean found = false;

        IDataHashCursor hdrCursor = hdr.getHashCursor();
        while (hdrCursor.next()) {
            if (hdrCursor.getKey().equalsIgnoreCase(name)) {
                hdrCursor.setValue(value);
                found = true;
            }
        }

        if (!found) {
            hdrCursor.last();
            hdrCursor.insertAfter(name, value);
        }

        hdrCursor.destroy();
    }


    /**
     * Deletes every "part" entry of a MimeData and keeps its headers entry; a MimePartData is
     * validated and otherwise left untouched.
     */
    public static void removeAllBodyParts(Object o)
    throws MimeDataException {
        MimeDataUtil.validateObject(o);

        if (o instanceof MimeData) {
            MimeData md = (MimeData) o;

            IDataHashCursor idhc = md.getHashCursor();

            // next("part") moves to the next entry with that key. After each deletion the cursor
            // is replaced by a fresh one that starts again from the beginning.
            while (idhc.next("part")) {
                if (!idhc.getKey().equalsIgnoreCase("headers")) {
                    idhc.delete();
                    idhc.destroy();
                    idhc = md.getHashCursor();
                }
            }

            idhc.destroy();
        }
    }


    /**
     * A MimeData yields the value of its first "headers" entry, or null when it has none. A
     * MimePartData yields its own headers. A bare IData is treated as the header set itself. Any
     * other object, including null, raises an exception.
     */
    public static IData getMimeHeader(Object o) throws MimeDataException {
        IData headers = null;

        if (o instanceof MimeData) {
            MimeData md = (MimeData) o;

            IDataHashCursor idhc = md.getHashCursor();
            if (idhc.first("headers")) headers = (IData) idhc.getValue();
        }
        else if (o instanceof MimePartData) {
            MimePartData mpd = (MimePartData) o;
            headers = mpd.getHeaders();
        }
        else if (o instanceof IData) {
            headers = (IData) o;
        }
        else {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }
        return headers;
    }


    /**
     * Public entry point. It asks for envelope streams, so encrypted, signed or certs-only parts
     * come back serialized rather than as raw content.
     */
    public static Object getBodyPartContent(Object o, int index, String cid)
    throws MimeDataException {
        return MimeDataUtil.getBodyPartContent(o,index,cid,true);
    }



    /**
     * A content-id, when given, takes precedence and index is ignored. Without one, the part is
     * chosen by position. A matching MimePartData returns either its envelope stream or, through a
     * recursive call with sstream false, its raw content. A nested MimeData is returned as it is.
     * When nothing matches, the method returns null.
     */
    private static Object getBodyPartContent(Object o, int index, String cid, boolean sstream)
    throws MimeDataException {
        Object part;
        MimeDataUtil.validateObject(o);

        if (o instanceof MimePartData) {
            MimePartData mpd = (MimePartData) o;

            if ( sstream &&
                 (MimeDataUtil.isEncrypted(mpd) ||
                  MimeDataUtil.isSigned(mpd) ||
                  MimeDataUtil.isCertsOnly(mpd)) ) {
                return MimeDataUtil.getEnvelopeStream(mpd);
            }
            else {
                return mpd.getContent();
            }
        }
        else if (o instanceof MimeData) {
            MimeData md = (MimeData) o;

            if (cid != null) {
                String current_cid;

                IDataHashCursor idhc = md.getHashCursor();

                while (idhc.next("part")) {
                    part = idhc.getValue();

                    IData hdrs = MimeDataUtil.getMimeHeader(part);
                    current_cid = MimeDataUtil.getHeaderValue(hdrs, CID_HDR);

                    if (current_cid != null) {
                        if (cid.equalsIgnoreCase(current_cid)) {
                            if (part instanceof MimePartData) {
                                if ( sstream &&
                                     (MimeDataUtil.isEncrypted(part) ||
                                      MimeDataUtil.isSigned(part) ||
                                      MimeDataUtil.isCertsOnly(part)) ) {
                                    return MimeDataUtil.getEnvelopeStream((MimePartData) part);
                                }
                                else {
                                    // The recursive call passes a MimePartData and sstream false,
                                    // so it lands in the first branch and returns
                                    // mpd.getContent().
                                    return MimeDataUtil.getBodyPartContent(part, -1, null, false);
                                }
                            }
                            else {
                                return part;
                            }
                        }
                    }
                }
            }
            else {
                // A negative index is treated as 0, the first body part.
                if (index < 0) index = 0;

                IDataIndexCursor indexCursor = md.getIndexCursor();

                // The index cursor counts the headers entry as a position. With entries [headers,
                // part, part], body index 1 becomes position 2, the second part. The shift matches
                // only when the headers entry comes before the parts.
                if (hasHeaders(md)) index++;

                if (seek(indexCursor, index)) {
                    part = indexCursor.getValue();
                    if (part instanceof MimePartData) {
                        if ( sstream &&
                             (MimeDataUtil.isEncrypted(part) ||
                              MimeDataUtil.isSigned(part) ||
                              MimeDataUtil.isCertsOnly(part)) ) {
                            return MimeDataUtil.getEnvelopeStream((MimePartData) part);
                        }
                        else {
                            return MimeDataUtil.getBodyPartContent(part, -1, null, false);
                        }
                    }
                    else {
                        return part;
                    }
                }
            }
        }
        else {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }

        return null;
    }

    /**
     * Uses the same lookup rules as getBodyPartContent (cid first, otherwise a shifted position)
     * and reports the S/MIME flag of the located MimePartData. A nested MimeData and a lookup that
     * misses both give false.
     */
    private static boolean isBodyPartSMime(Object o, int index, String cid) throws MimeDataException {
        Object part;
        MimeDataUtil.validateObject(o);

        if (o instanceof MimePartData) {
            MimePartData mpd = (MimePartData) o;

            return mpd.isSMime();
        }
        else if (o instanceof MimeData) {
            MimeData md = (MimeData) o;

            if (cid != null) {
                String current_cid;

                IDataHashCursor idhc = md.getHashCursor();

                while (idhc.next("part")) {
                    part = idhc.getValue();

                    IData hdrs = MimeDataUtil.getMimeHeader(part);
                    current_cid = MimeDataUtil.getHeaderValue(hdrs, CID_HDR);

                    if (current_cid != null) {
                        if (cid.equalsIgnoreCase(current_cid)) {
                            if (part instanceof MimePartData) {
                                MimePartData mpd = (MimePartData) part;
                                return mpd.isSMime();
                            }
                            else {
                                return false;
                            }
                        }
                    }
                }
            }
            else {
                if (index < 0) index = 0;

                IDataIndexCursor indexCursor = md.getIndexCursor();

                if (hasHeaders(md)) index++;

                if (seek(indexCursor, index)) {
                    part = indexCursor.getValue();
                    if (part instanceof MimePartData) {
                        MimePartData mpd = (MimePartData) part;
                        return mpd.isSMime();
                    }
                    else {
                        return false;
                    }
                }
            }
        }
        else {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }

        return false;
    }

    /**
     * Tells whether an entry keyed "headers" exists anywhere in the MimeData; the index-based
     * lookups use it to decide on the one-position shift.
     */
    private static boolean hasHeaders(MimeData md) {
        IDataHashCursor idhc = md.getHashCursor();

        boolean value = idhc.first("headers");
        idhc.destroy();
        return value;
    }


    /**
     * A MimePartData counts as one part. A MimeData counts every entry whose key is not "headers",
     * ignoring letter case, so entries with keys other than "part" are counted too.
     */
    public static int getNumParts(Object o) throws MimeDataException {
        MimeDataUtil.validateObject(o);

        if (o instanceof MimePartData) {
            return 1;
        }
        else if (o instanceof MimeData) {
            MimeData md = (MimeData) o;

            IDataHashCursor idhc = md.getHashCursor();

            int count = 0;
            while (idhc.next()) {
                if (!idhc.getKey().equalsIgnoreCase("headers")) {
                    count++;
                }
            }
            idhc.destroy();
            return count;
        }
        return 0;
    }


    /**
     * Locates a part by the same cid-then-index rules and returns its header IData. For a nested
     * MimeData this is its "headers" value, which may be null. A cid that matches nothing, or an
     * index past the last part, gives null.
     */
    public static IData getBodyPartHeader(Object o, int index, String cid)
    throws MimeDataException {
        IData hdrs;

        MimeDataUtil.validateObject(o);
        if (o instanceof MimePartData) {
            MimePartData mpd = (MimePartData) o;
            return mpd.getHeaders();
        }
        else if (o instanceof MimeData) {
            MimeData md = (MimeData) o;

            if (cid != null) {
                String current_cid;

                IDataHashCursor idhc = md.getHashCursor();

                while (idhc.next("part")) {
                    Object part = idhc.getValue();

                    hdrs = MimeDataUtil.getMimeHeader(part);
                    current_cid = MimeDataUtil.getHeaderValue(hdrs, CID_HDR);

                    if (current_cid != null) {
                        if (cid.equalsIgnoreCase(current_cid)) {
                            return hdrs;
                        }
                    }
                }
            }
            else {
                if (index < 0) index = 0;

                IDataIndexCursor indexCursor = md.getIndexCursor();

                if (hasHeaders(md)) index++;

                if (seek(indexCursor, index)) {
                    Object part = indexCursor.getValue();

                    return MimeDataUtil.getMimeHeader(part);
                }
            }
        }
        else {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }

        return null;
    }


    /**
     * Returns the value of the first entry whose key matches case-insensitively, including any
     * parameters. For example, {"Content-Type": "text/html; charset=utf-8"} queried with
     * "content-type" returns the whole string. A null header set gives null.
     */
    public static String getHeaderValue(IData hdrs, String name) {

         if (hdrs == null) return null;
         IDataCursor idc = hdrs.getCursor();

        try {
                while (idc.hasMoreData()) {
                    idc.next();
                    String key = idc.getKey().toLowerCase();
                    if (key.equalsIgnoreCase(name)) {
                        return (String) idc.getValue();
                    }
                }
                return null;
        } finally {idc.destroy();}
    }


    /**
     * Reduces the header to its base type without parameters: "text/html; charset=utf-8" becomes
     * "text/html". A missing header or a null header set yields "text/plain", and an unparseable
     * value raises an exception that quotes it.
     */
    public static String getContentType(IData hdrs) throws MimeDataException {
        String content_type = getHeaderValue(hdrs, CTYPE_HDR);

        try {
            if (content_type != null) {
                ContentType ct = new ContentType(content_type);
                return ct.getBaseType();
            }
            else {
                return new String("text/plain");
            }
        }
        catch(ParseException pe) {
            MimeDataException mde = new MimeDataException("Invalid content-type header " + content_type);
            throw mde;
        }
    }


    /**
     * Unlike the IData variant, this returns null when the MimeData has no headers entry instead
     * of defaulting to "text/plain".
     */
    public static String getContentType(MimeData md) throws MimeDataException {
        IDataHashCursor idhc = md.getHashCursor();

        try {
            if (idhc.first("headers")) {
                IData hdrs = (IData) idhc.getValue();
                return getContentType(hdrs);
            }
            return null;
        }
        finally {
            if (idhc != null) idhc.destroy();
        }
    }


    /**
     * Re-parses the base type and keeps its first half, for example "multipart/mixed" gives
     * "multipart". A parse failure is reported as a missing content type.
     */
    public static String getPrimaryContentType(Object o) throws MimeDataException {
        String ctype = getContentType(o);

        try {
            return new ContentType(ctype).getPrimaryType();
        }
        catch(ParseException pe) {
            throw new MimeDataException(MimeExceptionBundle.class,
                                        MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING,
                                        "");
        }
    }


    /**
     * Same route as getPrimaryContentType, but keeps the second half: "multipart/mixed" gives
     * "mixed".
     */
    public static String getSubContentType(Object o) throws MimeDataException {
        String ctype = getContentType(o);

        try {
            return new ContentType(ctype).getSubType();
        }
        catch(ParseException pe) {
            throw new MimeDataException(MimeExceptionBundle.class,
                                        MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING,
                                        "");
        }
    }


    public static String getContentType(MimePartData mpd) throws MimeDataException {
        IData hdrs = mpd.getHeaders();
        return getContentType(hdrs);
    }


    /**
     * validateObject has already limited o to the two mime types, so the cast in the else branch
     * cannot fail.
     */
    public static String getContentType(Object o) throws MimeDataException {
        MimeDataUtil.validateObject(o);

        if (o instanceof MimePartData) return getContentType((MimePartData) o);
        else return getContentType((MimeData) o);
    }
    /**
     * Defaults to no ignore list and no forced multipart wrapper.
     */
    public static InputStream getEnvelopeStream(Object o,
                                                int index,
                                                String cid)
    throws MimeDataException {
        return getEnvelopeStream(o,index,cid,null);
    }



    public static InputStream getEnvelopeStream(Object o,
                                                int index,
                                                String cid,
                                                String[] ignoreList)
    throws MimeDataException {
        return getEnvelopeStream(o,index,cid,ignoreList,false);
    }



    /**
     * Moves the cursor to the zero-based position index and returns true. It returns false when
     * the data is empty or the index lies past the last entry, which leaves the cursor on the last
     * entry. A negative index never matches and so also returns false.
     */
    protected static boolean seek(IDataCursor idc, int index) {
        int position = 0;
        if (!idc.first()) return false;
        do {
            if (position == index)
                return true;
            position++;
        }
        while (idc.next());


        return false;
    }


    /**
     * A MimePartData is serialized directly. For a MimeData, an index of 0 or more serializes just
     * that body part (after the headers shift); a nested MimeData part is serialized as a whole,
     * without ignoreList or createMultipart. A negative index with a null cid serializes the
     * entire message. A negative index with a non-null cid, or an index out of range, returns
     * null.
     */
    public static InputStream getEnvelopeStream(Object o,
                                                int index,
                                                String cid,
                                                String[] ignoreList,
                                                boolean createMultipart)
    throws MimeDataException {
        Object part;

        MimeDataUtil.validateObject(o);

        if (o instanceof MimePartData) {
            MimePartData mpd = (MimePartData) o;
            return getEnvelopeStream(mpd);
        }
        else if (o instanceof MimeData) {
            MimeData md = (MimeData) o;

            // The classifier methods call this with index -1 and a null cid, which takes the
            // whole-message branch for a MimeData.
            if (index >= 0) {
				IDataCursor idc = md.getCursor();

				if (hasHeaders(md)) {
					index++;
                }

				if (seek(idc, index)) {
					part = idc.getValue();
					if (part instanceof MimePartData) {
						MimePartData mpd = (MimePartData) part;
						return getEnvelopeStream(mpd);
					}
					else if (part instanceof MimeData) {
						MimeData nestedMd = (MimeData) part;
						return getEnvelopeStream(nestedMd);
					}
				}
            }
			else if (cid == null) {
				return getEnvelopeStream(md,ignoreList,createMultipart);
            }
        }
        else {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }

        return null;
    }


    public static InputStream getEnvelopeStream(MimeData md) throws MimeDataException {
        return getEnvelopeStream(md, null);
    }


    public static InputStream getEnvelopeStream(MimeData md, String[] ignoreList)
    throws MimeDataException {
        return getEnvelopeStream(md,ignoreList,false);
    }


    /**
     * Builds a MimeMessage on the default Session from the system properties and writes it to
     * memory. Several parts, no parts, or a set createMultipart flag give a multipart message
     * whose parts are each serialized and reparsed. Exactly one part is either wrapped into a
     * one-part multipart (nested MimeData) or becomes the message body directly. Afterwards the
     * message's MIME-Version header is reset to 1.0, ignoreList headers are stripped, and the
     * bytes are returned as a ByteArrayInputStream.
     */
    public static InputStream getEnvelopeStream(MimeData md, String[] ignoreList, boolean createMultipart)
    throws MimeDataException {
        try {
            Properties props = System.getProperties();

            Session sess = Session.getDefaultInstance(props,null);
            MimeMessage mmsg = new MimeMessage(sess);

            int count = getNumParts(md);
            Object o;
            // A count of 0 also takes this branch, because only exactly one part is handled as a
            // single body.
            if (count != 1 || createMultipart) {
                Multipart mp;
                ParameterList pl = md.getParameterList();

                // The multipart takes its subtype and parameter list from the MimeData; without a
                // subtype the no-argument constructor is used and the parameter list is not
                // passed.
                if (md.getSubType() != null) {
                    mp = new MimeMultipart_WM(md.getSubType(),pl);
                }
                else {
                    mp = new MimeMultipart_WM();
                }

                for (int i = 0; i < count; i++) {
                    // Each part goes through the index-based overload, which applies the headers
                    // shift, so i counts body parts only.
                    InputStream is = MimeDataUtil.getEnvelopeStream(md, i, null);
                    MimeBodyPart mbp = new MimeBodyPart(is);
                    mp.addBodyPart(mbp);
                }
                mmsg.setContent(mp);
                // Passing true filters the top-level headers through isMultipartHeaderValid, so
                // the stored content-type does not replace the one set from the multipart.
                setHeaders(mmsg,md,true);
            }
            else {
                // Exactly one part and no forced wrapper: the raw content is fetched with sstream
                // false, so S/MIME parts are not pre-serialized here.
                o = MimeDataUtil.getBodyPartContent(md, 0, null, false);
                if (o instanceof MimeData) {
                    // The nested MimeData is serialized recursively and then wrapped as the sole
                    // body part of a new multipart with the nested subtype.
                    InputStream in = getEnvelopeStream((MimeData)o);
                    MimeData mdtmp = (MimeData) o;

                    MimeMultipart_WM mp;
                    String subtype = mdtmp.getSubType();

                    if (subtype != null) {
                        mp = new MimeMultipart_WM(subtype);
                    }
                    else {
                        mp = new MimeMultipart_WM();
                    }
                    MimeBodyPart mimeData = new MimeBodyPart(in);

                    ((Multipart) mp).addBodyPart(mimeData);
                    mmsg.setContent(mp);
                    setHeaders(mmsg,md);
                }
                else {
                    IData bhdr = MimeDataUtil.getBodyPartHeader(md, 0, null);
                    String ctype = MimeDataUtil.getContentType(bhdr);

                    if (ctype == null) ctype = "text/plain";

                    // S/MIME parts are set with the type "text/smime" instead of their declared
                    // content type.
                    if (isBodyPartSMime(md, 0, null)) {
                        mmsg.setContent(o, "text/smime");
                    }
                    else {
                        mmsg.setContent(o, ctype);
                    }

                    // Defaults the transfer encoding to "7bit". It is set before the headers are
                    // copied, so an encoding header on the message or part replaces it.
                    String encoding = getHeaderValue(bhdr, MimeDataUtil.ENCODING_HDR);

                    if (encoding == null)
                        encoding = "7bit";

                    mmsg.setHeader(MimeDataUtil.ENCODING_HDR, encoding);

                    // Top-level headers are copied first and the part's own headers after them;
                    // because setHeader replaces earlier values, the part's headers win for any
                    // shared name.
                    setHeaders(mmsg,md);
                    if (bhdr != null) {
                        IDataHashCursor idhc = bhdr.getHashCursor();
                        while (idhc.next()) {
                            String name = idhc.getKey();
                            String value = (String) idhc.getValue();

                            if (name != null && value != null)
                                mmsg.setHeader(name, value);
                        }
                        idhc.destroy();
                    }
                }
            }
            // saveChanges writes its own header set. The version header is removed afterwards and
            // set again so that exactly one MIME-Version header with value 1.0 remains.
            mmsg.saveChanges();
            mmsg.removeHeader("Mime-Version");


            mmsg.setHeader("MIME-Version","1.0");

            // Need to remove the headers from prebody parts. Created with multipart
            if (ignoreList != null) {
                // Only multipart content has its body-part headers filtered here; the top-level
                // headers in ignoreList are skipped by writeTo below.
                o = mmsg.getContent();
                if (o instanceof MimeMultipart) {
                    MimeMultipart mp = (MimeMultipart) o;
                    for (int i = 0; i < mp.getCount(); i++) {
                        MimeBodyPart mbp = (MimeBodyPart) mp.getBodyPart(i);
                        for (int j = 0; j < ignoreList.length; j++) {
                            mbp.removeHeader(ignoreList[j]);
                        }
                    }
                }

            }

            ByteArrayOutputStream ba = new ByteArrayOutputStream();

            // writeTo leaves out top-level headers named in ignoreList, and a null list writes all
            // of them. The entire message is buffered in memory before a stream is returned.
            mmsg.writeTo(ba, ignoreList);

            return (new ByteArrayInputStream(ba.toByteArray()));
        }
        catch(IOException ioe) {
            throw new MimeDataException(ioe.getMessage());
        }
        catch(MessagingException me) {
            // A MessagingException without a message is given a fixed description, so callers
            // still receive a non-null text.
            String err = me.getMessage();
            if(err == null) err = "Invalid mime object passed to getEnvelopeStream";
            throw new MimeDataException(err);
        }
    }


    /**
     * Copies the headers without the multipart filter, so content-type and every transfer encoding
     * are copied too.
     */
    private static void setHeaders(MimeMessage msg, Object md) throws MimeDataException, MessagingException {
        MimeDataUtil.setHeaders(msg,md,false);
    }


    /**
     * Copies each header of the MimeData or part with setHeader, which replaces existing values of
     * the same name. For duplicate keys in the IData, the last one copied wins. Entries with a
     * null name or value are skipped, and multipart mode also drops the headers that
     * isMultipartHeaderValid rejects.
     */
    private static void setHeaders(MimeMessage msg, Object md, boolean isMultiPart) throws MimeDataException, MessagingException {
        IData hdrs = MimeDataUtil.getMimeHeader(md);


        if (hdrs != null) {
            IDataHashCursor idhc = hdrs.getHashCursor();
            while (idhc.next()) {
                String name = idhc.getKey();
                String value = (String) idhc.getValue();

                if (name != null && value != null) {
                    if(!isMultiPart || isMultipartHeaderValid(name,value))
                        msg.setHeader(name, value);
                }
            }
            idhc.destroy();
        }

    }


    /**
     * Rejects content-type, which the multipart supplies. A transfer encoding is accepted only
     * when it is 7bit, 8bit or binary, so "base64" is refused while " 8BIT " passes. Every other
     * header is accepted.
     */
    private static boolean isMultipartHeaderValid(String name, String value) {
        boolean ret = true;
        if(name == null) {
            ret = false;
        }
        else if (name.equalsIgnoreCase(CTYPE_HDR)) {
            return false;
        }
        else if (name.equalsIgnoreCase(MimeDataUtil.ENCODING_HDR)) {
            // need to ensure this is an OK value
            if(value == null) {
                ret = false;
            }
            else {
                String enc = value.trim().toLowerCase();

                if (!isValidMultiPartEncoding(enc)) {
                    ret = false;
                }
            }
        }

        return ret;
    }


    /**
     * Tries a plain comparison of the trimmed value first. Otherwise the value is tokenized with
     * MIME rules, which skip comments, and the first atom is tested: "(note) binary" yields the
     * atom "binary" and passes. A quoted "\"7bit\"" yields no atom, so the quoted text itself is
     * compared and fails. A parse error gives false.
     */
    private static boolean isValidMultiPartEncoding(String s) {
        if (s == null) return false;
        s = s.trim();

        if ( s.equalsIgnoreCase("7bit") ||
             s.equalsIgnoreCase("8bit") ||
             s.equalsIgnoreCase("binary")) {
            return true;
        }

        HeaderTokenizer h = new HeaderTokenizer(s,HeaderTokenizer.MIME);
        try {
            for (;;) {
                HeaderTokenizer.Token tk = h.next();
                int tkType = tk.getType();
                if (tkType == HeaderTokenizer.Token.EOF)
                    break;
                else if (tkType ==  HeaderTokenizer.Token.ATOM ) {
                    s = tk.getValue();
                    break;
                }
            }
        } catch(ParseException pe) {
            return false;
        }

        if (s.equalsIgnoreCase("7bit") ||
            s.equalsIgnoreCase("8bit") ||
            s.equalsIgnoreCase("binary")) {
            return true;
        }

        return false;
    }


    /**
     * Serializes one part into memory. The content is set under the base type (or "text/smime" for
     * S/MIME parts), and then every stored header is set on top. A stored Content-Type with
     * parameters therefore replaces the bare base type. Header values are cast to String.
     */
    public static InputStream getEnvelopeStream(MimePartData mpd) throws MimeDataException {
        ByteArrayInputStream is;
        try {
            MimeBodyPart mbp = new MimeBodyPart(new InternetHeaders(), null);

            IData hdrs = mpd.getHeaders();
            String ctype = MimeDataUtil.getContentType(hdrs);

            if (ctype == null)
                throw new MimeDataException( MimeExceptionBundle.class,
                                             MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING,
                                             "");

            Object content = mpd.getContent();

            IDataHashCursor idhc = hdrs.getHashCursor();

            // The S/MIME flag takes precedence over the declared type when choosing the type the
            // content is set with.
            if(mpd.isSMime()) {
                mbp.setContent(content,"text/smime");
            }
            else
                mbp.setContent(content,ctype);

            while(idhc.next()) {
                mbp.setHeader(idhc.getKey(),(String)idhc.getValue());
            }

            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            mbp.writeTo(ba);
            is = new ByteArrayInputStream(ba.toByteArray());
        }
        catch(IOException ioe) {
            throw new MimeDataException(ioe.getMessage());
        }
        catch(MessagingException me) {
            throw new MimeDataException(me.getMessage());
        }

        return is;
    }


    public static boolean isEncrypted(Object mimedata) throws MimeDataException {
        IData headers = MimeDataUtil.getMimeHeader(mimedata);
        String content_type = MimeDataUtil.getHeaderValue(headers, CTYPE_HDR);

        try {
            if (content_type == null) return false;

            ContentType ct = new ContentType(content_type);

            String primType = ct.getPrimaryType().toLowerCase();
            String subType = ct.getSubType().toLowerCase();
            ParameterList pl;
            String bt = ct.getBaseType();

            /*
               The base type will be "application/pkcs7-mime" and the
               parameter list will have "smime-type=enveloped-data".
            */
            if ((bt != null) && primType.equalsIgnoreCase("application") &&
                (subType.length() > 0) &&
                (subType.lastIndexOf("pkcs7-mime") >= 0)) {
                pl = ct.getParameterList();
                String stype = pl.get("smime-type");


                if ((stype != null) && stype.equalsIgnoreCase("enveloped-data"))
                    return true;

                /*
                 * If the smime-type param isn't set at all and
                 * we have a content of "application/pkcs7-mime"
                 * then check the smime content-type of the body
                 * to see if it's enveloped-data.
                 */
                else if (stype == null) {

                    // Serializes the whole object; the content handler registered for pkcs7-mime
                    // decides what getSMimeContentType can recognize in it.
                    InputStream is = getEnvelopeStream(mimedata,-1,null);
                    String ctype = getSMimeContentType(is);

                    if ((ctype != null) && ctype.equalsIgnoreCase("enveloped-data"))
                        return true;
                }
            }

            /*
               Check content-type for secure mail in octet-stream.
               Assume that the filename parameter will carry designation
               of a security mail.

               content-type: application/octet-stream
               name="smime.p7m"
               content-disposition=inline
               filename="smime.p7m"
               content-transfer-encoding=base64
            */
            else if (bt.equalsIgnoreCase("application/octet-stream")) {
                String name;
                pl = ct.getParameterList();
                name = pl.get("name");


                if (name != null) {
                    /*
                       If octet-stream, the only way to test if secured is to test for
                       the filename parameter (either in the content-type or the
                       content-disposition) and check if it ends with p7m, p7s or p7c.
                    */
                    if (name.endsWith("p7m") || name.endsWith("p7s") || name.endsWith("p7c"))
                        return true;
                }

                String content_disp = MimeDataUtil.getHeaderValue(headers, CDISP_HDR);

                if (content_disp != null) {
                    // The first token consumed is the disposition type, for example "attachment";
                    // the remainder, such as "; filename=smime.p7m", is parsed as a parameter
                    // list.
                    HeaderTokenizer h = new HeaderTokenizer(content_disp,HeaderTokenizer.MIME);
                    h.next();
                    String rem = h.getRemainder();
                    pl = new ParameterList(rem);

                    name = pl.get("filename");

                    if (name != null) {
                        if (name.endsWith("p7m") || name.endsWith("p7s") || name.endsWith("p7c"))
                            return true;
                    }
                }
            }
        }
        catch (ParseException pe) {
            // A header parse failure is rethrown as a MimeDataException carrying the parser's
            // message.
            throw new MimeDataException(((MessagingException) pe).getMessage());
        }

        return false;
    }


    /**
     * multipart/signed counts at once. application/pkcs7-mime, matched exactly here unlike
     * isEncrypted, counts when smime-type is signed-data; when that parameter is missing, the
     * parsed body decides. A missing header set or content-type gives false.
     */
    public static boolean isSigned(Object mimedata) throws MimeDataException {
        IData headers = MimeDataUtil.getMimeHeader(mimedata);
        if (headers == null) return false;

        String content_type = MimeDataUtil.getHeaderValue(headers, CTYPE_HDR);
        if (content_type == null) return false;

        try {
            ContentType ct = new ContentType(content_type);
            String bt = ct.getBaseType();

            /*
               Test for multipart/signed (first the easy way).
               Simply test if base type is multipart/signed:

               content-type: multipart/signed; boundary=abc
               mime body
            */
            if ((bt != null) && bt.equalsIgnoreCase("multipart/signed"))
                return true;

            /*
               The base type will be "application/pkcs7-mime" and the
               parameter list will have "smime-type=signed-data".
            */
            else if ((bt != null) && bt.equalsIgnoreCase("application/pkcs7-mime")) {
                ParameterList pl = ct.getParameterList();
                String stype = pl.get("smime-type");


                if ((stype != null) && stype.equalsIgnoreCase("signed-data"))
                    return true;

                /*
                 * If the smime-type param isn't set at all and
                 * we have a content of "application/pkcs7-mime"
                 * then check the smime content-type of the body
                 * to see if it's signed-data.
                 */
                else if (stype == null) {

                    // With index -1 and a null cid, this serializes a MimeData as a whole message
                    // or a part as itself.
                    InputStream is = getEnvelopeStream(mimedata,-1,null);
                    String ctype = getSMimeContentType(is);

                    if ((ctype != null) && ctype.equalsIgnoreCase("signed-data"))
                        return true;
                }
            }
        }
        catch (ParseException pe) {
            throw new MimeDataException(((MessagingException) pe).getMessage());
        }

        return false;
    }


    /**
     * Decides from the smime-type parameter alone; there is no fallback to parsing the body, so
     * pkcs7-mime without the parameter gives false.
     */
    public static boolean isCertsOnly(Object mimedata) throws MimeDataException {
        IData headers = MimeDataUtil.getMimeHeader(mimedata);
        if (headers == null) return false;

        String content_type = MimeDataUtil.getHeaderValue(headers, CTYPE_HDR);
        if (content_type == null) return false;

        try {
            ContentType ct = new ContentType(content_type);
            String bt = ct.getBaseType();

            /*
               The base type will be "application/pkcs7-mime" and the
               parameter list will have "smime-type=certs-only".
            */
            if (bt == null) return false;

            if (!bt.equalsIgnoreCase("application/pkcs7-mime"))
                return false;

            ParameterList pl = ct.getParameterList();
            String stype = pl.get("smime-type");


            if ((stype != null) && stype.equalsIgnoreCase("certs-only"))
                return true;
        }
        catch (ParseException pe) {
            throw new MimeDataException(((MessagingException) pe).getMessage());
        }

        return false;
    }


    /**
     * Reads the stream as a MimeMessage and, if that throws, as a MimeBodyPart. The class of the
     * resulting content decides the answer: a SignedContent reports its own S/MIME type, an
     * EncryptedContent maps to "enveloped-data", and anything else gives null. A non-stream
     * argument raises INVALID_OBJECT.
     */
    public final static String getSMimeContentType(Object obj) throws MimeDataException {
        String contentType = null;

        if (obj != null && obj instanceof InputStream) {
            // get mimeMessage or mimeBodyPart out of the inputStream
            InputStream in_stream = (InputStream)obj;

            Properties props = System.getProperties();
            Session session = Session.getDefaultInstance(props,null);
            Object o;
            try {
                o = new MimeMessage(session, in_stream);
            }
            catch (Exception me) {
                try {
                    o = new MimeBodyPart(in_stream);
                }
                catch (Exception e) {
                    throw new MimeDataException(MimeExceptionBundle.class,
                                                MimeExceptionBundle.INPUT_DATA_BAD,
                                                "");
                }
            }
            try {
                obj = ((Part)o).getContent();
            }
            catch (Exception e) {
               throw new MimeDataException(MimeExceptionBundle.class,
                                           MimeExceptionBundle.COULD_NOT_GET_CONTENT,
                                           "");
            }

            if (obj instanceof SignedContent) {
                SignedContent sc = (SignedContent)obj;
                contentType = sc.getSMimeType();
            }
            else if (obj instanceof EncryptedContent) {
                contentType = "enveloped-data";
            }
            return contentType;
        }
        else {
            throw new MimeDataException(MimeExceptionBundle.class,
                                        MimeExceptionBundle.INVALID_OBJECT,
                                        "",
                                        obj.getClass().getName());
        }
    }


    /**
     * Guard used by most public methods: null raises NULL_MIME_OBJECT, and any type other than
     * MimeData or MimePartData raises INVALID_OBJECT with the class name. Callers cast to those
     * two types afterwards.
     */
    private static void validateObject(Object o) throws MimeDataException {
        if (o == null) {
            throw new MimeDataException(MimeExceptionBundle.class,
                                        MimeExceptionBundle.NULL_MIME_OBJECT,
                                        "");
        }
        else if ((!(o instanceof MimePartData)) &&
                 (!(o instanceof MimeData))) {
            throw new MimeDataException(MimeExceptionBundle.class,
                                        MimeExceptionBundle.INVALID_OBJECT,
                                        "",
                                        o.getClass().getName());
        }
    }


    /**
     * Writes a blank line, the message, then each entry as "key : value" to standard error in
     * cursor order; values are cast to String.
     */
    public static void dumpIData(String msg, IData idata) {
        System.err.println("");
        System.err.println(msg);


        IDataCursor idhc = idata.getCursor();
        while (idhc.hasMoreData()) {
            idhc.next();

            String key = idhc.getKey();
            String value = (String) idhc.getValue();
            System.err.println(key + " : " + value);
        }
        idhc.destroy();
    }
}
