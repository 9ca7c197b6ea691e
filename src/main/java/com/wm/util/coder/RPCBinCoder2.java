package com.wm.util.coder;

import com.wm.data.BasicIDataCodable;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataDeserializable;
import com.wm.data.IDataIndexCursor;
import com.wm.data.ISMemDataImpl;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedIOException;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * RPCBinCoder2 is a binary coder that allows optional compression of the
 * encoded data and provides a pluggable means of handling the
 * representation of RemoteReferences during encoding and decoding.
 * <br/>
 * <p>
 * <b>Example usage for encoding:</b><br/>
 * <pre>
 *    // output stream to write binary data to
 *    OutputStream out = ...;
 *    
 *    // create a coder 
 *    RPCBinCoder2 coder = new RPCBinCoder2();
 *
 *    // indicate which version to use (version is optional, 7 is highest)
 *    coder.setVersion( 7 ); 
 *    
 *    // write data to stream 
 *    coder.encode( out, myData );  // myData is a Values object
 *
 *    // if desired, get type of data used by coder
 *    String ctype = coder.getContentType();
 *
 *</pre></p>
 * <p>
 * 
 * <p>
 * <b>Example usage for decoding:</b><br/>
 *<pre>
 *    // input stream to read binary data from
 *    InputStream in = ...;
 *    
 *    // create a coder (optionally with a ReferenceManager)
 *    RPCBinCoder2 coder = new RPCBinCoder2( referenceManager );
 *
 *    // read Values from stream
 *    Values myData = coder.decode( in ); 
 *
 *</pre></p>
 */
public class RPCBinCoder2 extends Coder
{
	static final boolean debug = false;

	static final int VERSION_2x = 0x4;


	static final String PROPERTY_RPCVER = "watt.xmlrpc.version";
	static final String PROPERTY_RPCCMP = "watt.xmlrpc.compressSize";
	static final int comprSizeMin  = 0xffff; // 64K
	static int comprSize = Integer.MAX_VALUE; // internal compression is off 

	static final int initHashSize = 0x71;  // for tracking objects
	static final int rpc2Version = 7;  // for tracking client version level

	static int dfltVersion = -1;


	static final int LONG_DATA = 0x80;  // indicates that "length" uses subsequent 4 bytes
	static final int COMP_DATA = 0x40;

	static final int ENCODE = 1; // value of mode
	static final int DECODE = 2; // value of mode
	static final String ctype = "application/x-wmrpc2";


	// data types
	public static final int DT_OBJREF        = 0;
	public static final int DT_UNKNOWN       = 1;
	public static final int DT_NULL          = 2;
	public static final int DT_BYTE_ARRAY    = 3;
	public static final int DT_CHAR_ARRAY    = 4;
	public static final int DT_VALUES        = 5;
	public static final int DT_LIST          = 6;
	public static final int DT_TABLE         = 7;
	public static final int DT_HASH          = 8;
	public static final int DT_VECTOR        = 9;
	public static final int DT_ARRAY         = 10;
	public static final int DT_INTEGER       = 11;
	public static final int DT_FLOAT         = 12;
	public static final int DT_AS_STRING     = 13;
	public static final int DT_CODABLE       = 14;
	public static final int DT_REMOTE_REF    = 15;
	public static final int DT_COMPRESS      = 16;
	public static final int DT_RREF_TABLE    = 17; 
	public static final int DT_IDATCODABLE   = 18; 
	public static final int DT_IDATA_ENTRY   = 19; 
	public static final int DT_IDATA         = 20;

	/** Type name recognized for RemoteReference class. */
	public static final String TYPE_REMOTE_REF = "com.wm.util.RemoteReference";

	// table for materializing data objects
	private Object[] objArray = new Object[128];


	int version;
	String encoding;  // Charset Encoding name

	transient volatile IDataCoderHash objIn;  // objects to be encoded
	transient volatile Vector  objOut; // objects decoded

	int nextOID;
	int mode;  // ENCODE or DECODE

	// Encode unknown data types as their data type name.
	// Otherwise just encode it as a null.
	private boolean gEncodeUnkAsStr;
	private boolean gCompress;
	private ReferenceManager gRefMgr;
	
	public RPCBinCoder2( )
	{
		this( new DefaultReferenceManager() );
	}

	public RPCBinCoder2( int ver )
	{
		this( new DefaultReferenceManager() );
		setVersion( ver );
	}
	

	public RPCBinCoder2( ReferenceManager rm ) 
	{
		if( dfltVersion == -1 )
			initFromProps();

		version = dfltVersion;
		gEncodeUnkAsStr = true;
		gRefMgr = rm;
	}

	private void initFromProps()
	{
		int i = -1;

		// set tracking version in use for this coder
		dfltVersion = rpc2Version; 
		String s = System.getProperty(PROPERTY_RPCVER);
		if( s != null ) {
			try { i = Integer.parseInt( s ); }
			catch( NumberFormatException nfe ) { }
			if( i >= 0 && i <= rpc2Version ) 
				dfltVersion = i;
		}

		// if property specified, set size of RPC message
		// that will allowed w/o compressing
		s = System.getProperty(PROPERTY_RPCCMP);
		if( s != null ) {
			try { i = Integer.parseInt( s ); }
			catch( NumberFormatException nfe ) { }
			if( i >= comprSizeMin ) 
				comprSize = i;
		}
	}

	public int getVersion()
	{
		return version;
	}

	// Set version to desired level, which may be below what we support
	// or a version that is not supported.
	public void setVersion( int v )
	{
		if( v < 0 )
			return;

		// NOTE: if v > version supported, then set to highest 
		// supported version
		if( v <= rpc2Version )
			version = v;
		else
			version = rpc2Version;
	}

	// Return the highest version of this codec supported.
	public static int getHighestVersionSupported()
	{
		return rpc2Version;
	}

	public boolean getEncodeUnkAsString()
	{
		return gEncodeUnkAsStr;
	}

	public void setEncodeUnkAsString( boolean bVal )
	{
		gEncodeUnkAsStr = bVal;
	}

	public String getContentType( )
	{
		return ctype;
	}

	// --------------
	// COMPRESSION
	// --------------

	/**
	 * Start compression on the given stream. Unless the stream is
	 * already compressed, a compression header is written to it first.
	 */
	public ZOutputStream startCompression( OutputStream os ) throws IOException 
	{
		ZOutputStream gz;

		// if stream already compressed, do nothing
		if( os instanceof ZOutputStream ) {
			if( debug )
				System.err.println("CMPR: already ZOut");

			gz = (ZOutputStream) os;
			return gz;
		}

		// Otherwise, turn on compression and return stream
		if( debug )
			System.err.println("CMPR: created ZOut");

		writeHeader( os, 0, DT_COMPRESS );

		gz = new ZOutputStream( new BlockOutputStream(os,comprSize) );

		return gz;
	}

	/**
	 * End any current compression stream.
	 *
	 * There is no error if called when not using compression.
	 */
	public boolean endCompression( OutputStream os ) throws IOException 
	{
		if( os instanceof ZOutputStream ) 
		{
			((ZOutputStream)os).end();
			return true;
		}
		else
		{
			return false;
		}
	}

	public ZInputStream startCompression( InputStream is ) throws IOException 
	{
		// if stream is already compressed, do nothing

		ZInputStream gz;

		if( is instanceof ZInputStream ) {
			if( debug )
				System.err.println("CMPR: already ZIn");
			gz = (ZInputStream) is;
			return gz;
		}

		// Otherwise, return the compressed version of it

		if( debug )
			System.err.println("CMPR: created Zin");

		gz = new ZInputStream( new BlockInputStream(is)  );

		return gz;
	}

	/**
	 * End any current compression stream.
	 *
	 * There is no error if called when not using compression.
	 */
	public boolean endCompression( InputStream is ) throws IOException 
	{
		if( is instanceof ZInputStream ) {
			ZInputStream gz = (ZInputStream) is;
			gz.end();
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Write data to an output stream.
	 * 
         * @param os       the stream
         * @param data     the data
         * @throws IOException
         * @throws InvalidDatatypeException
	 */
	public void encode(OutputStream os, Values data)
	    throws IOException, InvalidDatatypeException
	{
		// initialize fields
		mode = ENCODE;
		objIn = new IDataCoderHash( );
		nextOID = 0;
		encoding = "UTF8";

		// write encoder version to stream
		_encode( os, new Integer( version ) );

		_encode( os, encoding );

	        encoding = Config.getEncoding();

		// do actual encoding
		_encode( os, data );

		os.flush();
	}

   /**
    *
    *
    * @param is     the stream 
    * @return       the document
    * @exception IOException  if an I/O error occurs
    */
	public Values decode(InputStream is)
		throws IOException, InvalidDatatypeException
	{
		Object o;

		objOut  = new Vector( initHashSize );
		nextOID = 0;
		mode = DECODE;
		encoding = "UTF8";

		// try to decode the version number
		//   this should always be first thing in stream
		Integer ret = (Integer) _decode( is );
		if( ret != null )
			version = ret.intValue();

		if( version > rpc2Version )
		   throw new LocalizedIOException(CoderExceptionBundle.class, CoderExceptionBundle.RPCBINCODER_UNSUPPORT, "",Integer.toString(version));

		// decode the encoding-name
		//   this should always be after this version number (if any)
		o = _decode( is );
		encoding = (String) o;

		return (Values) _decode(is);
	}


	public void writeHeader( OutputStream os, int length, int dtype )
	    throws IOException
	{
		// encode data type plus an optional flag
		if (length > 0xFF)
		{
			os.write(dtype | LONG_DATA);
			writeInt(os, length);
		}
		else
		{
			os.write(dtype);
			os.write(length);
		}
	}

	public void writeInt( OutputStream os, int iv )
	    throws IOException
	{
		os.write( (iv >> 24) & 0xFF );
		os.write( (iv >> 16) & 0xFF  );
		os.write( (iv >> 8) & 0xFF );
		os.write( iv & 0xFF );
	}

	public void _encode( OutputStream os, Object value )
	    throws IOException
	{
		int id = nextOID++;

		if( version < rpc2Version &&
		    (value instanceof com.wm.data.IData) &&
		    !(value instanceof Values) )
		{
			IData vdata = (IData) value;
			value = Values.use( vdata );
		}

		// handle primitive objects in the stream

		// handle nulls
		if( value == null )
		{
			writeHeader( os, 0, DT_NULL );
			return;
		}

		// handle references to other obj-id's
		int oid = objIn.get( value );
		if( oid >= 0 )
		{
			writeHeader( os, oid, DT_OBJREF );
			return;
		}

		objIn.put( value, id );

	 	// handle remote references
	 	if( version >= 6 && (value instanceof RemoteReferenceCodable ) )
	 	{
	 		RemoteReferenceCodable vref = (RemoteReferenceCodable) value;
        		writeHeader( os, 1, DT_REMOTE_REF );

			String key = vref.getValue();
			gRefMgr.put( key, value );
	 		_encode( os, key );
	 		return;
	 	}

		// handle the StringCodable IFC
		else if( value instanceof StringCodable )
		{
			value = ((StringCodable) value).getValue();
			// now let's surf down to code below that is
			// distributed by "instanceof"
		}

		if( value instanceof String )
		{
			byte[] b;

			switch(version)
			{
				case 0:
					b = ((String)value).getBytes("UTF8");
					writeHeader( os, b.length, DT_BYTE_ARRAY );
					os.write(b);
					break;

				case 1:
					b = ((String)value).getBytes(encoding);
					writeHeader( os, b.length, DT_BYTE_ARRAY );
					os.write(b);
					break;

				default:
				{
					char[] c = new char[((String)value).length()];
					((String)value).getChars(0, c.length, c, 0);
					OutputStream orig = os;

					if( c.length > comprSize ) 
						os = startCompression( os );

					writeHeader( os, c.length, DT_CHAR_ARRAY );
					for (int i = 0; i < c.length; i++)
					{
						os.write( (c[i] >> 8) & 0xFF );
						os.write( c[i] & 0xFF );
					}
					
					if( c.length > comprSize ) {
						if( endCompression( os ) )
							os = orig;
					}

					break;
				}
			}
		}
		else
		//////////////////////////////////////////////////////////////////////////////////
		// handle IDataCodable objects (other than Table)
		if(version >= rpc2Version && value instanceof IDataCodable && !(value instanceof Table))
		{
  			writeHeader(os, 1, DT_IDATCODABLE);
			String cname = value.getClass().getName();

			//if a substitute class was registered for this class
			cname = getEquiv(cname);
			_encode(os, cname);

			_encode( os, ((IDataCodable)value).getIData() );

		}
		else  // code not part of IDataCodable extension will go to else
		//////////////////////////////////////////////////////////////////////////////
		// check for data for IData impl and encode in a generic way.
		if(version >= rpc2Version && (value instanceof IData))
		{
		    IDataCursor c = ((IData)value).getCursor();
			writeHeader( os, 1, DT_IDATA );
			String cname = value.getClass().getName();

			//if a substitute class was registered for this class
			cname = getEquiv(cname);
			_encode(os, cname);

			while(c.next())
			{
				writeHeader( os, 1, DT_IDATA_ENTRY );
				Object key = c.getKey();
				_encode( os, key );
				Object val = c.getValue();
				_encode( os, val );
			}

		  	c.destroy();
		 	writeHeader( os, 0, DT_NULL );

		}
		else
		////////////////////////////////////////////////////////////////////////////////

		// handle Values data
		if (value instanceof Values)
		{
			IData idata = ((Values) value).getIData();
			IDataIndexCursor icur = idata.getIndexCursor();
			writeHeader( os, icur.count(), DT_VALUES );
			icur.destroy();
			IDataCursor cur = idata.getCursor();
			while (cur.next())
			{
				Object v = cur.getValue();

				// TBD: is this ok or do int need to re-insert obj-id
				v = Values.wrapIData(v);
				_encode( os, cur.getKey() );
				_encode( os, v );
			}
			cur.destroy();
		}
		else if (value instanceof ValuesCodable)
		{
			Values v = ((ValuesCodable)value).getValues();
			writeHeader( os, v.size(), DT_VALUES );
			Enumeration e = v.keys();
			while (e.hasMoreElements())
			{
				String k = (String)e.nextElement();
				_encode( os, k );
				// TBD: is this ok or do int need to re-insert obj-id
				_encode( os, v.get(k) );
			}
		}
		else if (value instanceof com.wm.util.Table)
		{
			Table t = (Table)value;
			writeHeader( os, t.getRowCount(), DT_TABLE );

			_encode( os, t.getValue("name") );
			_encode( os, t.getValue("cols") );
			_encode( os, t.getValue("sizes") );
			_encode( os, t.getValue("rows") );
		}
		else
		// handle List data
		if (value instanceof com.wm.util.List)
		{
			List v = (List)value;
			int vSize = v.size();
			writeHeader( os, vSize, DT_LIST );
			for (int i = 0; i < vSize; i++)
				_encode( os, v.elementAt(i) );
		}
		else
		// handle Hashtable data
		if (value instanceof Hashtable)
		{
			Hashtable v = (Hashtable)value;
			writeHeader( os, v.size(), DT_HASH );
			Enumeration e = v.keys();
			while (e.hasMoreElements())
			{
				Object k = e.nextElement();
				_encode( os, k );
				// TBD: is this ok or do int need to re-insert obj-id
				_encode( os, v.get(k) );
			}
		}
		else
		// handle Vector data
		if (value instanceof Vector)
		{
			Vector v = (Vector)value;
			int vSize = v.size();
			writeHeader( os, vSize, DT_VECTOR );
			for (int i = 0; i < vSize; i++)
				_encode( os, v.elementAt(i) );
		}
		else
		// handle byte[] data
		// TBD: general processing of Object[] type arrays
		if (value instanceof byte[])
		{
			byte[] b = (byte[])value;
			writeHeader( os, b.length, DT_BYTE_ARRAY );
			os.write(b);
		}
		else
		// handle RemoteReferenceCodable[][] data
		if( version >= 6 && (value instanceof RemoteReferenceCodable[][] ) )
		{
			RemoteReferenceCodable[][] o = (RemoteReferenceCodable[][]) value;
			writeHeader( os, o.length, DT_RREF_TABLE );

			writeInt( os, o.length == 0 ? 0 : o[0].length );
			for( int i = 0; i < o.length; i++ )
			{
				for( int j = 0; j < o[0].length; j++ )
				{
					String key;
					if( o[i][j] != null )
					{
						key = o[i][j].getValue();
						gRefMgr.put(key, o[i][j]);
					}
					else
					{
						key = null;
					}
					_encode( os, key );
				}
			}

		}
		else
		// handle Object[] type arrays
		if (value instanceof Object[])
		{
			Object[] o = (Object[])value;
			writeHeader( os, o.length, DT_ARRAY );

			Class atype = o.getClass().getComponentType();
			if( version >= 6 && (o instanceof RemoteReferenceCodable[]) )
				_encode( os, TYPE_REMOTE_REF );
			else if( o instanceof ValuesCodable[] )
				_encode( os, "com.wm.util.Values" );
			else if( o instanceof StringCodable[] )
				_encode( os, "java.lang.String" );
			else {

				String typeName = getEquiv(atype.getName());
				if( version <= VERSION_2x && 
				   typeName.equals("com.wm.util.Values" ) )
				{
					_encode( os, "watt.util.Values" );
				}
				else
				{
					_encode( os, typeName);
				}
			}

			for (int i = 0; i < o.length; i++)
				_encode( os, o[i] );
		}
		else
		// handle Integer data
		if (value instanceof Integer)
		{
			int iv = ((Integer)value).intValue();
			writeHeader( os, 4, DT_INTEGER );
			writeInt(os, iv);
		}
		else
		// handle Float data
		if (value instanceof Float)
		{
			String fv = value.toString();
			writeHeader( os, 1, DT_FLOAT );
			_encode( os, fv );
		}
		else
		// handle Codables
		if (value instanceof Codable)
		{
			Codable code = (Codable)value;
			String[] vk = code.getValueKeys();
			writeHeader( os, vk.length, DT_CODABLE );
			String cname = value.getClass().getName();

			//if a substitute class was registered for this class
			cname = getEquiv(cname);
			_encode( os, cname );

			for (int i = 0; i < vk.length; i++)
			{
				_encode( os, vk[i] );
				_encode( os, code.getValue(vk[i]) );
			}
		}
		else
		// handle other data types - just convert to string
		if ((value instanceof Number) ||
			(value instanceof Boolean) ||
			(value instanceof java.util.Date))
		{
			Class c = value.getClass();
			c.getDeclaredFields();

			writeHeader( os, 1, DT_AS_STRING );
			_encode( os, c.getName() );
			_encode( os, value.toString() );
		}
		else
			// Do one of the following:
			// - encode unknown value as a null
			// or
			// - encode unknown value as a string of its type

			if( gEncodeUnkAsStr )
			{
				writeHeader( os, 1, DT_UNKNOWN );
				Class c = value.getClass();
				_encode( os, c.getName() );
			}
			else
			{
				// pretend it is a null - encoder/client uses it as null
				writeHeader( os, 0, DT_NULL );
			}
	}

	public final int nextByte( InputStream is )
	    throws IOException
	{
		return is.read() & 0xFF;
	}

	public int readInt( InputStream is )
	    throws IOException
	{
		return (nextByte(is) << 24) | (nextByte(is) << 16) | (nextByte(is) << 8) | nextByte(is);
	}

	public Object _decode( InputStream is )
	    throws IOException
	{
		int hdrByte = -1;
		Object ret;

		int id = nextOID++;

		hdrByte = nextByte(is);

		if (hdrByte == -1) return null;
		int dtype = hdrByte & 0x3f;
		int length;

		if( (hdrByte & LONG_DATA) > 0 )
			length = readInt(is);
		else
			length = nextByte(is);

		switch(dtype)
		{
			case DT_OBJREF:
				ret = objOut.elementAt(length);
				break;

			case DT_UNKNOWN:
			{
				//decode data types that we could not
				//capture that were originally sent as unknown
				String sdtype =  (String)_decode( is );
				sdtype = getEquiv(sdtype);

				ret = sdtype;
				putDecode( ret, id );
			}
			break;

			case DT_REMOTE_REF:
			{
	 			if( version >= 6 )
	 			{
	 				String key = (String) _decode(is);
	 				ret = gRefMgr.get(key);
	 				putDecode( ret, id );
	 				break;
	 			}
	 		}

			// older versions treat a remote reference as a byte array
			case DT_BYTE_ARRAY:
			{
				byte[] b = new byte[length];
				int toRead = b.length;
				int blen = toRead;

				// read ALL requested data or exception is thrown
				while( toRead > 0 ) 
				{
					int n = is.read( b, (blen - toRead), toRead );
					if( n < 0 )
						throw new EOFException();
					toRead -= n;
				}


				switch(version)
				{
				case 0:
					ret = new String(b, "UTF8");
					break;
				case 1:
				case 2:
					ret = new String(b, encoding);
					break;
				default:
					ret = b;
				}
				
				putDecode( ret, id );
				break;
			}

			case DT_CHAR_ARRAY:
			{
				char[] ca = new char[length];
				for (int ci = 0; ci < ca.length; ci++)
					ca[ci] = (char)((nextByte(is) << 8) | nextByte(is));
				ret = new String(ca);
				putDecode( ret, id );
				break;
			}

			case DT_VALUES:
			{
				Values v = new Values();
				ret = v;
				IDataCursor cur = v.getIData().getCursor();
				putDecode( ret, id );
				for (int i = 0; i < length; i++)
				{
					Object key = _decode(is);
					Object val = _decode(is);
					cur.insertAfter((String)key, val);
				}
			    break;
			}

			case DT_LIST:
			{
				List l = new List(length);
				ret = l;
				putDecode( ret, id );
				for (int i = 0; i < length; i++)
					l.addElement(_decode(is));
			    break;
			}

			case DT_TABLE:
			{
				Table t = new Table((String)_decode(is),
									(String[])_decode(is),
									(String[])_decode(is));

				Object rows = _decode(is);

				t.setValue("rows", (Vector)rows ) ;
				ret = t;
				putDecode( ret, id );
				break;
			}

			case DT_HASH:
			{
				Hashtable h = new Hashtable( (length == 0) ? 1 : length);
				ret = h;
				putDecode( ret, id );
				for (int i = 0; i < length; i++)
				{
					Object key = _decode(is);
					Object val = _decode(is);
					h.put(key, val);
				}
			    break;
			}
			case DT_VECTOR:
			{
				Vector vl = new Vector(length);
				ret = vl;
				putDecode( ret, id );
				for (int i = 0; i < length; i++)
					vl.addElement(_decode(is));
			    break;
			}

			case DT_ARRAY:
			{
				String sdtype =  (String)_decode(is);

				sdtype = getEquiv(sdtype);


				Object[] o;
				try
				{
					if( sdtype == null || (sdtype.equalsIgnoreCase(TYPE_REMOTE_REF) && version >= 6) ) 
						o = new Object[length];
					else
						o = (Object[]) Array.newInstance( Class.forName(sdtype), length );
				}
				catch( Exception e )
				{
					String[] parms = { sdtype };
					JournalLogger.log(9, Debug2.FAC_CODER, 1, parms);
					o = new Values[length];
				}

				ret = o;
				putDecode( ret, id );

				for (int i = 0; i < length; i++)
					o[i] = _decode(is);

				ret = o;
			}
			break;

			case DT_INTEGER:
				ret = new Integer(readInt(is));
				putDecode( ret, id );
				break;

			case DT_FLOAT:
			{
				String sval =  (String)_decode(is);
				ret = new Float(sval);
				putDecode( ret, id );
			}
			break;

			case DT_AS_STRING:
			{
				String asdtype = null;
				String sdval = null;
				try {
					asdtype = (String) _decode(is);
					asdtype = getEquiv(asdtype);

					sdval = (String) _decode(is);
					if(asdtype.equals("java.util.Date"))
					{
						String format = "EEE MMM dd HH:mm:ss z yyyy";
						SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
						ret = df.parse(sdval);
					}
					else if(asdtype.equals("java.sql.Date"))
					{
                        String format = "yyyy-MM-dd";
						Calendar cal = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
						Date d = df.parse(sdval);
						cal.setTime(d);
						ret = new java.sql.Date(cal.get(Calendar.YEAR) -1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					}
					else
					{
						Class c = Class.forName(asdtype, false, RPCBinCoder2.class.getClassLoader());
						// only what the encoder writes as a string
						if (!Number.class.isAssignableFrom(c) && c != Boolean.class && !Date.class.isAssignableFrom(c))
							throw new ClassCastException(asdtype);
						c.getDeclaredFields();

						String[] ss = new String[1];
						ss[0] = sdval;
						Class[] cc = new Class[1];
						cc[0] = sdval.getClass();
						ret = c.getConstructor(cc).newInstance( ss );
					}
				}
				// If an I/O error occurs, percolate it up.
				catch( IOException ie )
				{
					ie.fillInStackTrace();
					throw ie;
				}
				catch( Exception e )
				{
					ret = null;
					String[] parms = { asdtype };
					JournalLogger.log(11, Debug2.FAC_CODER, 1, parms);
				}

				putDecode( ret, id );
				break;
			}

			case DT_CODABLE:
			{

				String cname = (String) _decode(is);
				try
				{
					Class c = Class.forName(cname, false, RPCBinCoder2.class.getClassLoader()).asSubclass(Codable.class);
					Class[] ct = new Class[0];
					Object[] oc = new Object[0];
					Codable code = (Codable) c.getConstructor(ct).newInstance( oc );
					for (int i = 0; i < length; i++)
					{
						String ckey = (String) _decode(is);
						Object val = _decode(is);
						code.setValue(ckey, val);
					}
					ret = code;
				}
				// If an I/O error occurs, percolate it up.
				catch( IOException ie )
				{
					ie.fillInStackTrace();
					throw ie;
				}
				catch(Throwable e)
				{
					String[] parms = { cname };
					JournalLogger.log(10, Debug2.FAC_CODER, 1, parms);
					Values uv = new Values();
					for ( int i = 0; i < length; i++ )
					{
						uv.put( (String) _decode(is), _decode(is) );
					}
					ret = uv;
				}
				putDecode( ret, id );
				break;
			}

			case DT_IDATCODABLE:
			{
				String cname = (String) _decode(is);
				IData data = (IData)_decode(is);

				try
				{
					Class c = Class.forName(cname, false, RPCBinCoder2.class.getClassLoader()).asSubclass(IDataCodable.class);

					Class[] ct = new Class[0];
					Object[] oc = new Object[0];
					Constructor ctor = c.getConstructor(ct);
					IDataCodable codeable =  (IDataCodable)ctor.newInstance( oc );
					codeable.setIData(data);
					ret = codeable;

				}
				catch (Throwable e)
				{
					String[] parms = { cname, "BasicDataCodable", e.toString() };
					JournalLogger.log(25, Debug2.FAC_CODER, 2, parms);

					ret = new BasicIDataCodable(data);
				}
				putDecode( ret, id );
				break;
			}

			case DT_IDATA:
			{
				Class clazz;
				Method meth;
				IData data = null;
				String classname = (String) _decode(is);
				Class[] parmTypes = new Class[0];
				Object[] initArgs = new Object[0];
				try {
					clazz = Class.forName(classname, false, RPCBinCoder2.class.getClassLoader()).asSubclass(IData.class);
					meth = clazz.getMethod("create", parmTypes);
					data = (IData) meth.invoke(null, initArgs);

				} catch (Throwable e) {
					String[] parms = { classname, "ISMemDataImpl", e.toString() };
					JournalLogger.log(24, Debug2.FAC_CODER, 2, parms);
					data = ISMemDataImpl.create();
				}

				if(data instanceof IDataDeserializable)
				{
					// alternating keys and values, terminated by a null key
					int i;
					Object[] outerArray = objArray;
					objArray = new Object[outerArray.length];
					IDataEntryRPC ide = null;
					for (i = 0; (ide = _decodeIDataEntry(ide, is)) != null; )
					{
						setObjArrayEntry(i++, ide.getKey());
						setObjArrayEntry(i++, ide.getValue());
					}
					setObjArrayEntry(i, null);
					((IDataDeserializable)(data)).deserialize(objArray);
					objArray = outerArray;
				}
				else
				{
					IDataCursor cur = data.getCursor();

					IDataEntryRPC ide = null;
					while(true)
					{
						ide = _decodeIDataEntry(ide, is);
						if(ide == null) break;
						String k = ide.getKey();
						Object v = ide.getValue();
						cur.insertAfter(k, v);
					}
					cur.destroy();
				}

				ret = data;
				putDecode( ret, id );
			}
			break;

			case DT_COMPRESS:
			{
				// get current stream before turning on compression
				InputStream nis = startCompression( is );

				// did compression turn on..?
				if( nis != is )
				{
					// toss id we grabbed for COMPRESS before 
					// location changes due to compression
					nextOID--;

					// decode rest of stream
					ret = _decode( nis );

					// turn off compression
					endCompression( nis );

					return ret;
				}
				else
				{
					// compression has already been turned on
					ret = _decode( is );
				}
			}
			break;

	 		case DT_RREF_TABLE:
	 		{
	 			int width = readInt( is );
	 			Object[][] refTab = new Object[length][width];

	 			for( int i = 0; i < length; i++ )
	 		 		for( int j = 0; j < width; j++ )
						refTab[i][j] = gRefMgr.get((String)_decode(is));

	 			putDecode( refTab, id );
	 			ret = refTab;
	 			break;
	 		}
	 		
			// TBD: add missing DECODE's
			default:
				ret = null;
				break;
		}

		return ret;
	}


	 void putDecode( Object val, int idx )
	 {
		int sz = objOut.size();
		if( idx == sz )
		{
			objOut.addElement( val );
		}
		else if( idx > sz )
		{
			for( int i = idx - sz; i > 0; i-- )
				objOut.addElement( null );

			objOut.addElement( val );
		}
		else // (idx < sz)
		{
			objOut.setElementAt( val, idx );
		}
	 }

	private void setObjArrayEntry(int index, Object obj)
	{
		if (index < objArray.length)
		{
			objArray[index] = obj;
		}
		else
		{
			int len = objArray.length;
			Object[] newArray = new Object[len << 1];
			System.arraycopy(objArray, 0, newArray, 0, len);
			objArray = newArray;
			objArray[index] = obj;
		}
	}

	private IDataEntryRPC _decodeIDataEntry(IDataEntryRPC ide, InputStream is)
				throws IOException
	{
		int hdrByte = nextByte(is);

		if (hdrByte == -1) return null;
		int dtype = hdrByte & 0x3f;
		int length;

		if( (hdrByte & LONG_DATA) > 0 )
			length = readInt(is);
		else
			length = nextByte(is);

		switch(dtype)
		{
			case DT_IDATA_ENTRY:
			{
				if(ide == null)
					ide = new IDataEntryRPC(); //use idataentryRPC
				ide.setKey((String)_decode( is ));
				ide.setValue(_decode( is ));

				return ide;
			}

			// TBD: add missing DECODE's
			default:
			{
				return null;
			}
		}
	}
}
