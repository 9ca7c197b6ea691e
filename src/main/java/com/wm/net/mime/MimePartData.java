package com.wm.net.mime;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.EncUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A MIME part stored as an IData: a doubly linked list of key/value elements, with the content
 * type and transfer encoding kept in separate fields.
 */
public class MimePartData implements IData,java.io.Serializable 
{
	static final long serialVersionUID = 932528005360284573L;

        final int version = 1;

        MimePartDataElement   first;
        MimePartDataElement   last;
        /**
         * Element count, changed only by MimePartDataElement's insert, delete and add methods;
         * addToEnd and addToFront treat 0 as an empty list.
         */
        int                   size;

	/** cache old cursors to reuse **/
	transient com.wm.util.List oldCursors         = new com.wm.util.List();
	/**
	 * Set while toString runs so that a part containing itself prints a marker instead of
	 * recursing without end.
	 */
	private transient boolean  recurse_flag       = false;

	public static final String HEADERS  = "headers";
	public static final String CONTENT  = "content";
	public static final String SMIME    = "smime";

	/**
	 * Content type of this object, taken from the headers.
	 */
	String content_type 		    = "text/plain";

	/**
	 * Transfer encoding of this object, taken from the headers.
	 */
	String encoding 		    = "7bit";

        public IDataCursor            getCursor       () { return getCursor   (null) ; }
        public IDataIndexCursor       getIndexCursor  () { return com.wm.data.IndexCursor.create(getCursor()) ; }
        public IDataTreeCursor        getTreeCursor   () { return com.wm.data.TreeCursor .create(getCursor()) ; }
        public IDataHashCursor        getHashCursor   () { return com.wm.data.HashCursor .create(getCursor()) ; }
        public IDataSharedCursor      getSharedCursor () { return com.wm.data.DataSharedCursorEmulator.create(getCursor()) ; }

	/**
	 * Get a cursor positioned at a particular MimePartDataElement, reusing a
	 * cached cursor when one is available.
	 * @param item The MimePartDataElement element to position the cursor at or
	 * <code>null</code> for a cursor positioned before the first element.
	 * @return a IDataCursor instance.
	 */
	private MimePartDataCursor getCursor(MimePartDataElement item)
	{
	    // Reuses a cursor that was released through destroy; init resets its position and owner,
	    // so no state from its earlier use carries over.
	    MimePartDataCursor ret = null;
	    if ( oldCursors!=null && oldCursors.size()>0) {
		ret = (MimePartDataCursor)oldCursors.removeLastElement();
	    }
	    if ( ret == null ) {
		ret = new MimePartDataCursor(item, this);
	    }
	    ret.init(item, this);
	    return ret;
	}


	/**
	 * Retrieve the data associated with a key.
	 * @param key
	 */ 
	private Object get(String key) {
	    // The cursor is destroyed on both paths so that it goes back into the reuse cache.
	    IDataHashCursor idhc = getHashCursor();
		if ( idhc.first(key) ) {
		Object value = idhc.getValue();
		idhc.destroy();
		return value;
		}
	    idhc.destroy();
	    return null;
	}

	/**
	 * Set the data associated with a key.
	 * @param key
	 * @param value
	 */ 
	private void set(String key, Object value) {
	    // When the key is missing, the new pair is inserted directly after the cursor's position;
	    // an unpositioned cursor puts it at the front of the list.
	    IDataHashCursor idhc = getHashCursor();
	    if ( idhc.first(key) ) { 
		idhc.setValue(value);
	    } else {
		idhc.insertAfter(key, value);
	    }
	}


	/**
	 * Get the headers for this MIME part.
	 * @return Headers for this MIME part as an IData object.
	 */
	public IData getHeaders() {
		return (IData)this.get(MimePartData.HEADERS);
	}

	/**
	 * Get the content for this MIME part.
	 * @return Content for this MIME part as an Object.
	 *
	 */
	public Object getContent() throws MimeDataException {
		try {
			// There's special handling for stream objects. Turn
			// them into something that can be reused.
		    Object content = get(MimePartData.CONTENT);
		    // Each call returns a new copy of the stored byte stream, so a caller that reads it to
		    // the end leaves the stored stream ready to be read again.
		    if (content instanceof ByteArrayInputStream){
			ByteArrayInputStream bs = (ByteArrayInputStream) content;
			ByteArrayInputStream bis = MimePartData.copyStream(bs);
			return (Object)bis;
		    }

		    return content;
		} catch (IOException ioe) { 
		    throw new MimeDataException(ioe.getMessage());
		}
	}


        /** 
	 * Convenience function to convert an 
	 * {@link InputStream} into a {@link ByteArrayInputStream}, so we 
	 * can manipulate the data in memory.
	 *
	 */
	private static ByteArrayInputStream copyStream(InputStream input) throws java.io.IOException
	{
	    // Mark the original stream to support reset
	    if ( input.markSupported() ) input.mark(0);

            // The stream is read in 32768-byte chunks until end of stream; a stream that is
            // already empty gives a zero-length result.
            ByteOutputBuffer out = new ByteOutputBuffer();
            byte[] buffer = new byte[32768];
            for (;;)
            {
                int bytesread = input.read(buffer);
                if (bytesread == -1) break;
                else out.write(buffer, 0, bytesread);
            }
            ByteArrayInputStream output = new ByteArrayInputStream(out.toByteArray());
            out = null;
            buffer = null;

	    // reset  the stream to previous position
	    if ( input.markSupported()) {
		// A failed reset is ignored; the returned copy still holds all the bytes that were read.
		try {
		    input.reset();
		} catch (Exception ioe) {
		}
	    }

	    return output;
	
	}
        


	/** 
	 * Set the headers for this object. The headers are copied.
	 *
	 * @param headers MIME headers, must not be null.
	 */
	public void setHeaders(IData headers) 
	{
		// The headers are copied first so that later changes to the caller's object don't reach
		// this part.
		IData dstHdr = IDataFactory.create();
		IDataUtil.copy(headers, dstHdr);
                this.set(MimePartData.HEADERS, dstHdr);
		// loop through the headers and find content type and content transfer
		IDataCursor idc = headers.getCursor();
		// A key matches in any letter case, and when a key appears more than once the last value
		// wins; a value that isn't a String causes a ClassCastException.
		while (idc.next()){
			if (idc.getKey().equalsIgnoreCase("content-type"))
				this.content_type = (String)idc.getValue();
			if (idc.getKey().equalsIgnoreCase("content-transfer-encoding"))
				this.encoding = (String)idc.getValue();
		}
	}
	/**
	 * Set the content for this MIME part.
	 * Content will typically be a string or a stream.
	 *
	 * @param content ignored if null.
	 */
	public void setContent(Object content) throws MimeDataException
	{
	  // Null leaves any existing content as it is.
	  if (content == null) return;
	  try {
	    // streams are read completely into memory

	    if (content instanceof InputStream) {   // Stream input
		InputStream in = (InputStream) content;
		ByteArrayInputStream contentcopy = MimePartData.copyStream(in); 
		this.set(MimePartData.CONTENT, contentcopy);

	    } else if (content instanceof String) {  // String input
		String strContent = (String) content;
		// Strings are turned into bytes with EncUtil.getNetBytes and stored as a stream, so
		// getContent gives back a ByteArrayInputStream and not a String.
		ByteArrayInputStream bis = new ByteArrayInputStream(EncUtil.getNetBytes(strContent));
		this.set(MimePartData.CONTENT, bis);
	    } else {
		this.set(MimePartData.CONTENT, content);
	    }
	  } catch (IOException ioe) {
		throw new MimeDataException(ioe.getMessage());
	  }
	}


        /** 
	 * Set the content for this MIME part.
	 *
	 * @param in an InputStream, must not be null.
	 */
	public void setContent(InputStream in) throws MimeDataException
	{
	  try {
	    ByteArrayInputStream content = MimePartData.copyStream(in); 
	    this.set(MimePartData.CONTENT, content);
	  } catch (IOException ioe) {
		throw new MimeDataException(ioe.getMessage());
	  }
	}


        /** 
	 * Set the content for this MIME part.
	 *
	 * @param content ignored if null.
	 */
	public void setContent(String content)
	{
	  if (content == null) return;
	  ByteArrayInputStream bis = new ByteArrayInputStream(EncUtil.getNetBytes(content));
	  this.set(MimePartData.CONTENT, bis);
	}

	/**
	 * Mark this part as an S/Mime part.
	 */
	public void setSMime(boolean value) { if (value)this.set(MimePartData.SMIME, "true"); else this.set(MimePartData.SMIME, "false"); }

	/**
	 * Is this part an S/Mime part?
	 */
	public boolean isSMime() { String value = (String)this.get(MimePartData.SMIME); if (value == null)return false; else if (value.equalsIgnoreCase("true"))return true; else return false; }


        /**
         *  Creates an empty MIME part.
         */
	public static MimePartData create() { return new MimePartData(); }

	/**
	 * The copy is shallow: keys and values are shared with this part, and content_type and
	 * encoding keep their default values.
	 */
	public MimePartData copy() 
	{ 
            MimePartData copy= new MimePartData();
            MimePartDataElement e = first;
            while(e != null) {
                MimePartDataElement e1= new MimePartDataElement(copy, e.key, e.value);
                e1.addToEnd();
                e = e.next;
            }
            return copy; 
	}

	public String toString() {
	  if (recurse_flag) {
		return " >>> IData object recursed <<< ";
	  }   

	  recurse_flag = true;
	  MimePartDataElement de = this.first;
	  StringBuffer sb = new StringBuffer();
	  sb.append(">>>MimePartData:");
	  while (de != null) {
		sb.append(de.key);
		sb.append("=");
		sb.append(de.value);
		de = de.next;
		// Stopping here keeps a trailing comma off the output.
		if (de == null) break; // if last element
		sb.append(",");
	  }
	  sb.append("<<<");
	  recurse_flag = false;
	  return sb.toString();
	}



	/**
	 * Reads a file named "textfile" from the working directory and runs it through setContent and
	 * getContent.
	 */
	public static void main (String[] argv) {
	try {
	    MimePartData mpd = new MimePartData();

	    InputStream in = new BufferedInputStream(new FileInputStream("textfile"));

	    ByteArrayInputStream bis = MimePartData.copyStream(in);

	    mpd.setContent(bis);

	    InputStream s = (InputStream) mpd.getContent();

	} catch (Exception mde) {
	    System.err.println("Caught exception: "+mde.getMessage()); }
	}




}
