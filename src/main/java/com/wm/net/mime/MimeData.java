/*
 * Parses a MIME stream into an IData structure and exposes it through the standard IData cursors.
 * The stream constructor first buffers the input so it can be rewound. It tries to parse the input
 * as a full message and falls back to a single body part. It then stores a HEADERS element
 * followed by one PART element, or one PART per body part for multipart content, with inner
 * multiparts nested as MimeData built by the private constructor. When headers or content turn out
 * to be S/MIME, parsing stops and the thrown MimeDataException carries the decoded body,
 * sign/encrypt flags and headers instead.
 */
package com.wm.net.mime;

import com.sun.mail.util.ASCIIUtility;
import com.wm.data.DataSharedCursorEmulator;
import com.wm.data.HashCursor;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IndexCursor;
import com.wm.data.TreeCursor;
import com.wm.net.mime.resources.MimeExceptionBundle;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.EncUtil;
import com.wm.util.List;

import iaik.security.smime.EncryptedContent;
import iaik.security.smime.SignedContent;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

public class MimeData implements IData, java.io.Serializable
{
    public static final String HEADERS = "headers";
    public static final String PART = "part";
    public static final String MULTIPART = "multipart";

    static final long serialVersionUID = 932528005360284573L;
    final int version = 1;


    /**
     * Content-type should this part have one.
     */
    ContentType ctype;
    /**
     * InputStream used to parse data from
     */
    InputStream input;

    /* headers always IData style */
    IData hdrData = null;

    /* cursor info */
    int pIndex = 0;
    int numParts = 0;

    /* sub type */
    private String subType = null;
    
    /**
     * Filled by setSubType(IData) only for multipart content types, so it stays null for
     * single-part data.
     */
    private ParameterList parameterList = null;
    
    /* S/MIME state */
    String scontenttype = null;
    boolean sign = false;
    boolean encrypted = false;
    
    /* linked list of key/value elements */
    DataElement first = null;
    DataElement last = null;
    int size;

    /**
     * Pool of released cursors reused by getCursor. Because it is transient, it is null after
     * deserialization, which getCursor's null check allows for.
     */
    transient List oldCursors = new List();

    /**
     * Set while toString runs, so data that contains itself prints a marker instead of recursing
     * without end.
     */
    private transient boolean recurse_flag = false;

    /**
     * constructor
     */
    public MimeData ()
    {
        // Every instance built this way starts with an empty HEADERS element as its first entry.
        IData headers = IDataFactory.create();

        addElement(HEADERS, headers);
    }


    /**
     * private constructor for nested parts of multipart messages.
     * @param hdrs headers for this multipart
     * @param mp MimeMultipart_WM object
     */
    private MimeData (IData hdrs, MimeMultipart_WM mp)
        throws MimeDataException
    {
        // Callers pass headers produced by loadHeaders, so a content-type entry is present for
        // setSubType to read. Any failure, including one thrown by a nested part, is rewrapped
        // with one generic message and the cause is dropped.
        try
        {
            if (hdrs != null)
            {
                addElement(HEADERS, hdrs);
            }

            setSubType(hdrs);
            loadMultipart(mp);
        }
        catch (Exception e)
        {
            MimeDataException mde = new MimeDataException("Error parsing mime message");

            throw mde;
        }
    }


    /**
     * A stream that is not a ByteArrayInputStream is read fully into memory, and a
     * ByteArrayInputStream is used as given. Every later reset returns to the position at which
     * the stream was handed in.
     */
    public MimeData (InputStream is)
        throws MimeDataException
    {
        boolean smime = false;
        InputStream in;

        try
        {
            // copy the stream so that mark/reset is supported
            if (!(is instanceof ByteArrayInputStream)) {
                in = cloneStream(is);
            } else {
                in = is;
            }
        }
        catch(IOException ioe)
        {
            throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INVALID_INPUT_STREAM, "");
        }

        // ByteArrayInputStream ignores the read limit, so mark(0) still lets the whole remaining
        // input be reread after any amount of parsing.
        in.mark(0);
        Object o = null;

        MimePart mimeData = null;

        try
        {
            Properties props = System.getProperties();
            Session sess = Session.getDefaultInstance(props, null);

            Part part;
            
            // A MessagingException from the full-message parse is taken to mean the input is a
            // bare body part, so it is parsed again from the marked start.
            try
            {
                part = new MimeMessage(sess, in);
            }
            catch (MessagingException me)
            {
                /* not a full message; rewind and parse as a single body part */

                in.reset();
                in.mark(0);

                part = new MimeBodyPart(in);                
            }
            finally
            {
                /* rewind so the headers can be read again */
                in.reset();
            }
            
            /* did the parse go ok? */
            in.reset();
            // inputVerified rejects only an empty String or a stream with nothing available, and
            // any other value passes.
            if (inputVerified(o))
            {
                // loadHeaders adds defaults of 7bit encoding and text/plain, so setContentType
                // below always finds a content-type value on this path.
                hdrData = loadHeaders(part.getAllHeaders());
                
                // hdrData is an IData here, so isSMime checks it through MimeDataUtil's encrypted
                // and signed tests. The bare Exception exists only to jump to the catch block with
                // smime set, and because its message is null the catch builds a MimeDataException
                // with no message.
                if (isSMime(hdrData))
                {
                    smime = true;

                    throw new Exception();
                }
                

                addElement(HEADERS, hdrData);

                setContentType();

                o = part.getContent();
                
                // The content object is checked too, since the library can return SignedContent or
                // EncryptedContent from getContent.
                if (isSMime(o))
                {
                    smime = true;

                    throw new Exception();
                }
                

                /* treat content as multipart object */
                if (o instanceof MimeMultipart_WM)
                {
                    MimeMultipart_WM mp = (MimeMultipart_WM) o;

                    loadMultipart(mp);
                }
                else
                {
                    /* store single part mime + data */
                    MimePartData mpd = MimePartData.create();

                    mpd.setSMime(false);
                    
                    // Unlike the message-level headers, only headers whose names start with
                    // "content" are kept for the part, plus a 7bit default encoding.
                    IData hdrs = loadPartHeaders(part.getAllHeaders());

                    mpd.setHeaders(hdrs);

                    if (o instanceof String)
                    {
                        mpd.setContent((String) o);

                        addElement(PART, mpd);
                    }
                    else if (o instanceof InputStream)
                    {
                        mpd.setContent((InputStream) o);

                        addElement(PART, mpd);
                    }
                    else
                    {
                        // Content that is neither text nor a stream is rejected, with its class
                        // name in the message.
                        throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.COULD_NOT_PARSE_STREAM, "", o.getClass().getName());
                    }
                }
            }
            else
            {
                throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.COULD_NOT_PARSE_STREAM, "");
            }
        }
        catch(Exception e)
        {
            // Every failure ends here. The stream is rewound so the exception can hand it back
            // positioned at the start of the input.
            try
            {
                in.reset();
            }
            catch(IOException ioe)
            {
                throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.BAD_STREAM, "");
            }

            MimeDataException mde;

            if (e.getMessage() != null)
            {
                mde = new MimeDataException(e.getMessage());
            }
            else
            {
                mde = new MimeDataException();
            }

            if (smime)
            {
                /* get original data from *clone* */

                String encoding = MimeDataUtil.getHeaderValue(hdrData, "content-transfer-encoding");

                InputStream decode_stream;

                byte[] content;

                try
                {
                    /* skip headers */

                    in.mark(0);
                    
                    // Parsing an InternetHeaders from the stream consumes the header block,
                    // leaving the stream at the first body byte. The parsed headers themselves are
                    // discarded.
                    new InternetHeaders(in);

                    try
                    {
                        content = ASCIIUtility.getBytes(in);
                    }
                    catch(IOException ioex)
                    {
                        throw new MimeDataException(ioex.getMessage());
                    }
                    finally
                    {
                        // The rewind happens whether or not the read succeeds, so the stream
                        // passed to setInputStream starts at the headers again.
                        in.reset();
                    }

                    is = new ByteArrayInputStream(content);
                    
                    // Wraps the raw body in a decoder for the declared transfer encoding; for
                    // example, a "base64" value yields a stream of decoded bytes.
                    decode_stream = MimeUtility.decode(is, encoding);
                }
                catch(MessagingException me)
                {
                    throw new MimeDataException(me.getMessage());
                }
                catch(IOException ioe)
                {
                    throw new MimeDataException(ioe.getMessage());
                }

                mde.setSMime();
                mde.setSigned(sign);
                mde.setEncrypted(encrypted);
                mde.setContentype(scontenttype);
                mde.setHeaders(hdrData);
                mde.setContent(decode_stream);
            }

            // Every exception from this constructor carries the rewound stream, S/MIME or not.
            mde.setInputStream(in);

            throw mde;
        }
    }
     
     /**
      * Decides whether a header set or content object is S/MIME, recording the kind in sign,
      * encrypted and scontenttype as it goes. Library SignedContent supplies its own type string.
      * EncryptedContent is always recorded as "enveloped-data". For an IData, the encrypted test
      * is tried before the signed one, and a MimeDataException from either test counts as not
      * S/MIME.
      */
     private boolean isSMime(Object obj)
     {
         if (obj instanceof SignedContent)
         {
             SignedContent sc = (SignedContent) obj;

             scontenttype = sc.getSMimeType();

             sign = true;
             
             return true;
         }
         else if (obj instanceof EncryptedContent)
         {
             scontenttype = "enveloped-data";

             encrypted = true;

             return true;
         }
         else
         {
             try
             {
                 if (obj instanceof IData)
                 {
                     if (MimeDataUtil.isEncrypted(obj))
                     {
                         encrypted = true; 
                         
                         return true;
                     }
                     else if (MimeDataUtil.isSigned(obj))
                     {
                         sign = true; 
                
                         return true;
                     }
                 }
             }
             catch (MimeDataException mde)
             {
             }
         }
            
         return false;
     }

     
     /**
      * Returns false only for an empty String or a stream whose available() is 0. Any other
      * object, including null, counts as valid, and an IOException from available() is ignored.
      */
     private boolean inputVerified(Object o)
     {
         boolean rtn = true;
       
         if (o instanceof String)
         {
             String s = (String) o;
             
             if (s.length() == 0)
             {
                 rtn = false;
             }
         }
         else if (o instanceof InputStream)
         {
             InputStream in = (InputStream) o;

             try
             {
                 if (in.available() == 0)
                 {
                     rtn = false;
                 }
             }
             catch(IOException ioe)
             {
             }
         }

         return rtn;
     }
         
    /**
     * Used for the single stored part of a non-multipart message. Header names keep their original
     * case in the output, while the "content" prefix test uses the lowercase form, so
     * "Content-Type" and "CONTENT-ID" both pass.
     */
    private IData loadPartHeaders (Enumeration headers) throws Exception
    {
        IData headersData = IDataFactory.create();
        IDataCursor idc = headersData.getCursor();

        Header hdr;

        String name;

        boolean encoding_found = false;

        /* load headers to idata */
        while (headers.hasMoreElements())
        {
            hdr = (Header) headers.nextElement();
        
            name = hdr.getName().toLowerCase();

            if (name.startsWith("content"))
            {
                if (name.equalsIgnoreCase("content-transfer-encoding"))
                {
                    encoding_found = true;
                }
                
                idc.insertAfter(hdr.getName(), hdr.getValue());
            }
        }

        if (!encoding_found)
        {
            idc.insertAfter("content-transfer-encoding", "7bit");
        }

        return headersData;
    }    

    /**
     * Copies every header in order and appends defaults for a missing transfer encoding (7bit) or
     * content type (text/plain). For example, headers holding only "Subject" gain both defaults
     * after it.
     */
    private IData loadHeaders (Enumeration headers) throws Exception
    {
        IData headersData = IDataFactory.create();
        IDataCursor idc = headersData.getCursor();
        Header hdr;

        boolean encoding_found = false;
        boolean ctype_found = false;
        /* load headers to idata */
        while (headers.hasMoreElements())
        {
            hdr = (Header) headers.nextElement();

            if (hdr.getName().equalsIgnoreCase("content-transfer-encoding"))
            {
                encoding_found = true;
            }

            if (hdr.getName().equalsIgnoreCase("content-type"))
            {
                ctype_found = true;
            }

            idc.insertAfter(hdr.getName(), hdr.getValue());
        }

        // default to "7bit" when no encoding header is present
        if (!encoding_found)
        {
            idc.insertAfter("content-transfer-encoding", "7bit");
        }
        if (!ctype_found)
        {
            idc.insertAfter("content-type", "text/plain");
        }


        // The cursor is released once loading is done, since the IData is returned and read
        // through fresh cursors.
        idc.destroy();

        return headersData;
    }


    /**
     * Appends one PART element per body part, in body-part order. Inner multiparts become nested
     * MimeData. Streams are stored as they are. Strings are turned into a byte stream with
     * EncUtil.getNetBytes. Any other content type is kept as a raw stream only when its headers
     * mark it as certs-only, encrypted or signed, and is rejected otherwise.
     */
    private void loadMultipart (MimeMultipart_WM mp) throws Exception
    {
        BodyPart mbp;
        Object o;
        MimePartData mpd;
        IData hdrs;

        // The cast to MimeMultipart selects the JavaMail count and part accessors that
        // MimeMultipart_WM inherits.
        int count = ((MimeMultipart)mp).getCount();

        for (int i = 0; i < count; i++)
        {
            mbp = ((MimeMultipart)mp).getBodyPart (i);

            o = mbp.getContent ();

            if (o instanceof MimeMultipart_WM)
            {
                hdrs = loadHeaders(mbp.getAllHeaders());

                MimeMultipart_WM mp1 = (MimeMultipart_WM) o;
                    
                MimeData md = new MimeData(hdrs, mp1);
                
                addElement(PART, md);                    
            }
            else if (o instanceof InputStream)
            {
                mpd = MimePartData.create ();

                mpd.setSMime(false);
                
                hdrs = loadHeaders(mbp.getAllHeaders());
                
                mpd.setHeaders(hdrs);  

                mpd.setContent((InputStream) o);
                    
                addElement(PART, mpd);                    
            }
            else if (o instanceof String)
            {
                String content = (String)o;

                mpd = MimePartData.create ();

                mpd.setSMime(false);
                
                // Text content is stored as a stream so every multipart PART built here from text
                // or stream content has stream content, unlike the String kept for a single-part
                // message.
                ByteArrayInputStream contentStream = new ByteArrayInputStream (EncUtil.getNetBytes (content));
                
                hdrs = loadHeaders(mbp.getAllHeaders());
                
                mpd.setHeaders(hdrs);  

                mpd.setContent(contentStream);

                addElement(PART, mpd);                    
            }
            else
            {
                hdrs = loadHeaders(mbp.getAllHeaders());

                if (MimeDataUtil.isCertsOnly(hdrs) || MimeDataUtil.isEncrypted(hdrs) || MimeDataUtil.isSigned(hdrs))
                {
                    /* keep S/MIME parts as raw streams */
                    mpd = MimePartData.create ();
                
                    mpd.setHeaders(hdrs);  
                
                    // Part.getInputStream in JavaMail returns the content with its transfer
                    // encoding decoded, so the S/MIME data is kept unparsed for later handling.
                    mpd.setContent(mbp.getInputStream());

                    mpd.setSMime(true);
                
                    addElement(PART, mpd);
                }
                else
                {
                     throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.UNKNOWN_CONTENT, "", o.getClass().getName());
                }
            }
        }
    }


    public InputStream getInputStream ()
    {
        return null;
   }


    /**
     * New elements always go after the current last one and size counts every element, so
     * duplicate keys are all kept in insertion order.
     */
    private void addElement (String key, Object value)
    {
        DataElement data = new DataElement(this, key, value);
        if (first == null)
        {
            first = data;
            last = first;
        }
        else
        {
            data.insert(data, last);
            last = data;
        }

        size++;
    }


   /**
    * A value present but malformed makes ContentType throw ParseException, which the stream
    * constructor turns into a MimeDataException.
    */
   private void setContentType ()
        throws MessagingException
    {
        String value = MimeDataUtil.getHeaderValue(hdrData, "content-type");

        if (value != null)
        {
            ctype = new ContentType(value);
        }
        else
        {
            ctype = new ContentType("text/plain");
        }
    }

    /**
     * An explicit subtype takes priority over one parsed from headers, and when both are null the
     * current subtype is left unchanged.
     */
    public void setSubType (String stype, IData headers)
        throws MimeDataException
    {
        if (stype != null)
        {
            setSubType(stype);
        }
        else if (headers != null)
        {
            setSubType(headers);
        }
    }

    public void setSubType (String stype)
    {
        subType = stype;
    }

    /**
     * Only the first header named content-type (any case) is examined. Its subtype and parameters
     * are taken only when it is multipart, for example "multipart/mixed; boundary=abc" gives
     * subtype "mixed" and a list holding boundary=abc. A text/plain value leaves both unchanged.
     */
    public void setSubType (IData headers)
        throws MimeDataException
    {
        String name, value;

        String stype;

        IDataHashCursor idhc = headers.getHashCursor();

        while (idhc.next())
        {
            name = idhc.getKey().toLowerCase();

            if (name.equalsIgnoreCase("content-type"))
            {
                value = (String)idhc.getValue();

                if (value.toLowerCase().startsWith("multipart"))
                {
                   try
                   {
                        ContentType ct = new ContentType(value);

                        stype = ct.getSubType();

                        if(stype != null)
                        {
                            setSubType (stype);
                        }

                        parameterList = ct.getParameterList();
                    }
                    catch(ParseException pe)
                    {
                        throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INVALID_CONTENT_TYPE, "");
                    }
                }

                break;
            }            
        }

        idhc.destroy();
    }


    public ParameterList getParameterList ()
    {
        return parameterList;
    }

    
    /**
     * Depends on ctype, which only the stream constructor sets.
     */
    public String getContentType ()
   {
      return ctype.getBaseType ();
   }


   public String getPrimaryType ()
   {
      return ctype.getPrimaryType ();
   }


   /**
    * The subtype taken from multipart headers wins over ctype's. For nested parts, where ctype is
    * null, it is the only source.
    */
   public String getSubType ()
   {
      if (subType != null)
          return subType;

      if (ctype != null)
          return ctype.getSubType ();

      return null;
   }


   private String getBoundary ()
   {
      return ctype.getParameter ("boundary");
   }


    public IDataCursor getCursor ()
    {
        return getCursor(null);
    }

    public IDataIndexCursor getIndexCursor ()
    {
        return IndexCursor.create(getCursor());
    }

    public IDataTreeCursor getTreeCursor ()
    {
        return TreeCursor.create(getCursor());
    }

    public final IDataHashCursor getHashCursor()
    {
        return HashCursor.create(getCursor());
    }

    public IDataSharedCursor getSharedCursor()
    {
        return DataSharedCursorEmulator.create(getCursor());
    }

    /**
     * Reuses the most recently released cursor when the pool has one, and init rebinds it either
     * way so a pooled cursor does not keep stale state.
     */
    private DataCursor getCursor (DataElement item)
    {
        DataCursor ret = null;
        if (oldCursors != null && oldCursors.size() > 0)
        {
            ret = (DataCursor)oldCursors.removeLastElement();
        }
        if (ret == null)
        {
            ret = new DataCursor(item, this);
        }

        ret.init(item, this);

        return ret;
    }

  /**
   * Factory method alternative to constructor
   */
   public static IData create ()
   {
      return new MimeData ();
   }
   
   
   /**
    * Any failure, including the S/MIME exception carrying decoded content, is swallowed and null
    * returned. Callers needing those details must use the constructor.
    */
   public static MimeData create (InputStream is)
   {      
      try
      {
         return new MimeData (is);
      }
      catch (Exception e)
      {
         return null;
      }
   }


   public IData copy()
   {
     DataElement e, e1;
     // The empty HEADERS element from the new MimeData's constructor is dropped, and the
     // source's elements, including its own HEADERS, are appended in order. Values are shared, not
     // cloned.
     MimeData copy = new MimeData();
     copy.first = null;
     copy.last = null;
     copy.size = 0;

     for(e = first ; e != null ; e = e.next)
     {
        e1 = new DataElement(copy, e.key, e.value);

        e1.addToEnd();
     }

     return copy;
   }

   /**
    * Lists entries in order with commas between them, for example
    * ">>>MimeData:headers=...,part=...<<<".
    */
   public String toString()
   {
       if (recurse_flag)
       {
           // guard against data that contains itself
           return " >>> IData object recursed <<< ";
       }

       recurse_flag = true;

       DataElement de = first;
       StringBuffer sb = new StringBuffer();

       sb.append(">>>MimeData:");

       while (de != null)
       {
           sb.append(de.key);
           sb.append("=");
           sb.append(de.value);

           if ((de = de.next) == null)
           {
               break;
           }

           sb.append(",");
       }

       sb.append("<<<");

       // Clearing the flag lets later calls print normally. It is not cleared if an element's
       // toString throws.
       recurse_flag = false;

       return sb.toString();
   }

    /**
     * Reads the stream to its end in 32 KB chunks and returns the whole content as an in-memory
     * stream. The input is not closed here.
     */
    private static ByteArrayInputStream cloneStream(InputStream input) throws IOException {
        ByteOutputBuffer out = new ByteOutputBuffer();
        byte buffer[] = new byte[32768];
        while(true) {
            int bytesread = input.read(buffer);
            if(bytesread == -1) {
                ByteArrayInputStream output = new ByteArrayInputStream(out.toByteArray());
                out = null;
                buffer = null;
                return output;
            }
            out.write(buffer, 0, bytesread);
        }
    }

   /**
    * Command-line check that parses the file named by the first argument and reports whether a
    * "part" key exists.
    */
   public static void main(String args[])
   {
      try
      {
         String filename = args[0];

         InputStream in = new BufferedInputStream (new FileInputStream (filename));
         MimeData p = MimeData.create (in);
         IDataHashCursor idhc = p.getHashCursor();
         String searchKey = "part";

         if (idhc.next(searchKey))
            System.err.println("Key found");
         else
            System.err.println("Key not found");
      }
      catch (Exception e)
      {
         System.err.println ("Caught exception: " + e.getMessage ());
      }
   }

}
