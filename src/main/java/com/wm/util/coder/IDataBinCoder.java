package com.wm.util.coder;

import com.wm.data.BasicIDataCodable;
import com.wm.data.BasicIDataPortable;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataDeserializable;
import com.wm.data.IDataPortable;
import com.wm.data.ISMemDataImpl;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedIOException;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.codec.CodecObjectInputStream;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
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
 * Used for serializing <code>IData</code> objects and their contents
 * to a byte stream.  IDataBinCoder allows for encoding and decoding of
 * <code>IData</code>.  
 * <P> The data format this coder produces does not contain any encoding or
 * footer / header information that may be present in Web data formats (such as XML)
 */

public class IDataBinCoder extends IDataCoder {

	static final boolean debug = false;

	/**
	 * Format version 4.0
	 */
	static public final int VERSION_4_0 = 2;     // IDataEntry support for preserving order of IData structures

	/**
	 * Format version 3.5
	 */
	static public final int VERSION_3_5 = 1;     // Default version

	static private final int VERSION_WRITE_DT_IDATA_ENTRY = VERSION_4_0;

	// File Version ID. Increment this number whenever the
	// data format of this class is changed so that old clients
	// can safely abort connection to new servers.
	static final int   VERSION            = VERSION_3_5;
	static final int   INIT_HASH          = 113;

	static final int   ENCODE             = 1;
	static final int   DECODE             = 2;

	static final String ctype             = "application/x-wmidatabin";

	// Format bit flags

	static final int   LONG_DATA          = 0x80;

	// Data Types (use lower 6 bits for type ID value)

	/**
	* datatype indicating the data is a reference to an object already coded
	*/
	public static final int   DT_OBJREF         =  0;
	
	/**
	* datatype indicating the data contains an unknown object type
	*/
	public static final int   DT_UNKNOWN        =  1;

	/**
	* datatype indicating the data contains no data content
	*
	*/
	public static final int   DT_NULL           =  2;
	
	/**
	 * datatype indicating the data contains binary information, such
	 * as image data 
	 */
	public static final int   DT_BYTE_ARRAY     =  3;
	
	/**
	 * The datatype for a value encoded as a String
	 *
	 * @see IDataCoder#DT_STRING
	 */
	public static final int   DT_STRING         =  4;
	
	/**
	 * datatype indicating the data contains an IData object
	 */
	public static final int   DT_IDATA          =  5;
	
	/**
	 * datatype indicating the data contains a list of data items
	 *
	 * @see IDataCoder#DT_LIST
	 */
	public static final int   DT_LIST           =  6;

	/**
	 * datatype indicating the data contains a Table of multidimensional data
	 * 
	 * @see IDataCoder#DT_TABLE
	 */
	public static final int   DT_TABLE          =  7;

	/**
	 * datatype indicating the data is stored in a Hashtable object
	 */
	public static final int   DT_HASH           =  8;
	
	/**
	 * datatype indicating the data is stored in a Vector object
	 */
	public static final int   DT_VECTOR         =  9;

	/**
	 * datatype indicating the data is stored in an array object
	 */
	public static final int   DT_ARRAY          = 10;

	/**
	 * The datatype for a value encoded as an Integer
	 *
	 * @see IDataCoder#DT_INTEGER
	 */
	public static final int   DT_INTEGER        = 11;
	
	/**
	 * datatype indicating the data contains a FLOAT value
	 *
	 * @see IDataCoder#DT_FLOAT
	 */
	public static final int   DT_FLOAT          = 12;
	
	/**
	 * datatype indicating the data is stored as toString() This is used
	 * for data structures that are not serializable or are not objects
	 */
	public static final int   DT_AS_STRING         = 13;
	/**
	 * datatype indicating the data is stored through the Codeable interface
	 */
	public static final int   DT_CODABLE        = 14;
	
	/**
	 * datatype for a remote reference key resolved through the reference manager
	 */
	public static final int   DT_REMOTE_REF     = 15;
	
	/**
	 * encode using java serialization.  When a java object that is serializable, this is also available to convert
	 * very complicated java composite structures to a byte array.
	 */
	public static final int   DT_JAVA_SER       = 16;
	
	/**
	 * datatype for a table of remote references
	 */
	public static final int   DT_RREF_TABLE     = 17;
	
	/**
	 * datatype indicating the data is stored through the IDataCodable interface
	 * @see IDataCodable
	 */
	public static final int   DT_IDATCODABLE     = 18;
	
	/**
	 * datatype indicating the data is stored through the IDataEntry interface
	 * @see IDataEntry
	 */
	public static final int   DT_IDATA_ENTRY     = 19;
	
	/**
	 * datatype indicating the data is stored through the IDataPortable interface
	 * @see IDataPortable
	 */
	public static final int   DT_IDATAPORTABLE     = 20;
	
	/**
	 * The datatype for a value encoded as a Char
	 *
	 * @see IDataCoder#DT_CHAR
	 */
	public static final int   DT_CHAR       = 21;
	
	public static final String TYPE_REMOTE_REF = "com.wm.util.RemoteReference";

	/**
	 * A <code>String</code> that represents Double.NaN as encoded
	 * by this IDataBinCoder.
	 *
	 * <p>To decode the value it is recomended that you perform some thing like the
	 * following...
	 *
	 * <p>if(stringVal.equals(NUMBER_NAN)){
	 * double tmpVal = Double.NaN;
	 * }else if(stringVal.equals(NUMBER_NEGATIVE_INFINITY)){
	 * double tmpVal = Double.NEGATIVE_INFINITY;
	 * }else if(stringVal.equals(NUMBER_POSITIVE_INFINITY)){
	 * double tmpVal = Double.POSITIVE_INFINITY;
	 * }
	 */
	public static final String NUMBER_NAN                 = "NaN";

	/**
	 * A <code>String</code> that represents Double.NEGATIVE_INFINITY
	 * as encoded by this IDataBinCoder.
	 *
	 * @see #NUMBER_NAN
	 */
	public static final String NUMBER_NEGATIVE_INFINITY = "-Infinity";

	/**
	 * A <code>String</code> that represents Double.POSITIVE_INFINITY
	 * as encoded by this IDataBinCoder.
	 *
	 * @see #NUMBER_NAN
	 */
	public static final String NUMBER_POSITIVE_INFINITY = "Infinity";

	private int		version;
	private int 		mode;

	private boolean		gEncodeUnkAsStr;  // should the encoder encode unknown objects
	// as strings.  defaults to yes
	private ReferenceManager gRefMgr;

	private transient volatile IDataCoderHash	objIn;
	private transient volatile Vector		objOut;
	private int		nextOID;

	private static ClassLoader cloader = null;

	/**
	 * <p> The general size to be used for the objArray but can grow given certain scenerio
	 * based on the cursor structures that are input to the coders.
	 */
	private Object[] objArray = new Object[128];
	/**
	 * Turns support of java serializables on/off
	 */
	private boolean supportJavaSerializable = true;
	/**
	 * Turns support of object id's on and off.  This flag is typically used as a performance benfit if the incoming data (IData)
	 * is known to not contain cyclic references.
	 */
	private boolean supportObjID = true;
	
	/**
	 * <p>An encoder/decoder could have a priority class loader specified that would then
	 * be used by this instance. This would make the encoder themselves thread safe and not dependent on a
	 * static class loader at runtime.</p>
	 * <p>As a rule, if this is set it will always be used over the class loader specified.</p>
	 * 
	 * @see IDataBinCoder#cloader IDataBinCoder#cloader
	 */
	private ClassLoader priorityClassLoader;
	/**
	 * Returns a newly constructed <code>IDataBinCoder</code>.  This constructor
	 * is for reading and writing IData from bytestreams.
	 */
	public IDataBinCoder() {
		this( new DefaultReferenceManager() );
	}

	/**
	 * Returns a newly constructed <code>IDataBinCoder</code> using the provided ClassLoader
	 * to resolve classes when decoding (class loader is only used when decoding).
	 * This method will also allow you to set an IData coder specific class loader.  
	 * The other constructors are available ones for decoding however will effectively
	 * use the one specified at the class level with this object.  
	 * 
	 */
	public IDataBinCoder(ClassLoader thePriorityClassLoader, ReferenceManager rm) {
		this(rm);
		setPriorityClassLoader(thePriorityClassLoader);
	}

	/**
	 * Returns a newly constructed <code>IDataBinCoder</code> using the provided ClassLoader
	 * to resolve classes when decoding (class loader is only used when decoding).
	 * This method will also allow you to set an IData coder specific class loader.  
	 * The other constructors are available ones for decoding however will effectively
	 * use the one specified at the class level with this object.  
	 * 
	 */
	public IDataBinCoder(ClassLoader thePriorityClassLoader) {
		this(thePriorityClassLoader, new DefaultReferenceManager());
	}
	
	/**
	 * Returns a newly constructed <code>IDataBinCoder</code>.  This constructor
	 * is for reading and writing IData from bytestreams.
	 * @param rm use this to specify a reference manager; NULL means not needed
	 */
	public IDataBinCoder(ReferenceManager rm) {
		gRefMgr  = rm;
		gEncodeUnkAsStr = true;
		setVersion(getHighestVersionSupported());
	}

	/**
	 * Returns the version of the coder. This is used
	 * when decoding data.
	 * 
	 * <b>Current Known Versions:</b> <br> 
	 * 
	 * Version : VERSION_3_5 = 1;			<br>
	 * Version : VERSION_4_0 = 2;			<br>
	 * 
	 * @return int representing the version of the coder.
	 * @see IDataBinCoder#getHighestVersionSupported()
	 *  
	 */
	public int getVersion() {
		return version;
	}
	
	/**
	 * Returns the highest version of the coder that is supported. This used
	 * when deciding whether or not to encode or decode certain data types.  If the
	 * version of the sender is greater than the receiver there is always the chance
	 * a data type encoded is not supported.  In this case, if you use
	 * this method to determine the max allowed version on both sides you'll
	 * know if data types are supported.
	 * 
	 * <b>Current Known Versions:</b> <br> 
	 * 
	 * Version : VERSION_3_5 = 1;			<br>
	 * Version : VERSION_4_0 = 2;			<br>
	 * 
	 * @return int representing the highest version supported.
	 * @see IDataBinCoder#getVersion()
	 */
	public static int getHighestVersionSupported(){
		return VERSION;
	}
	
	/**
	 * Allows a version to be set as needed given this recommendations 
	 * are made to use {@link #getHighestVersionSupported} to check
	 * before using this method.
	 * 
	 * <b>Current Known Versions:</b> <br> 
	 * 
	 * Version : VERSION_3_5 = 1;			<br>
	 * Version : VERSION_4_0 = 2;			<br>
	 * 
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * <p>Returns whether or not java serializable objects will be supported.  Currently
	 * this is true by default but if a client wishes to preserve backwards compatibility and
	 * ensure their solution never use these it can be turned off.  This does not need to be set
	 * on the decoder.</p>
	 */
	public boolean getSupportJavaSerializable(){
		return supportJavaSerializable;
	}

	/**
	 * Allows java serialiazables to be supported.  It defaults to true.
	 */
	public void setSupportJavaSerializable(boolean support){
		supportJavaSerializable = support;
	}

	
	/**
	 * <p>Increases performance of serialization but removes the object reference capability (makes an IData that contains
	 * itself turn into a clone instead). It defaults to true but if you are sure the IData being encoded is not circular this 
	 * call would improve performance.</p>
	 * @see IDataBinCoder#setUseOIDs(boolean)
	 */
	public boolean getUseOIDs(){
		return supportObjID;
	}

	/**
	 * @see IDataBinCoder#getUseOIDs()
	 */

	public void setUseOIDs(boolean support){
		supportObjID = support; 
	}
	/**
	 * Gets the encoding content type of this object
	 *         "<code>application/x-wmidatabin</code>".
	 */
	public String getContentType() {
		return ctype;
	}

	/**
	 *  Will all unknown objects be sent as strings
	 */
	public boolean getEncodeUnkAsString() {
		return gEncodeUnkAsStr;
	}

	/**
	 *  Turn off sending unknown objects as strings
	 */
	public void setEncodeUnkAsString(boolean bVal) {
		gEncodeUnkAsStr = bVal;
	}


	/**
	 * encode the IData to the OutputStream
	 * 
	 * @param os where to store the output
	 * @param data data to format
	 * 
	 * @throws IOException error marshaling the data
	 * @throws InvalidDatatypeException if the data contains an invalid datatype
	 */
	public void encode(OutputStream os, IData data)
			throws IOException, InvalidDatatypeException {
		mode    = ENCODE;
		if ( supportObjID ) {
			objIn  = new IDataCoderHash();
			nextOID = 0;
		}
		_encode(os, new Integer(version));
		_encode(os, data);
		os.flush();
	}

	/**
	 * <p>Decodes an <code>IData</code> object from a valid stream.
	 *
	 * @param is input stream
	 *
	 * @return IData read from from the stream
	 *
	 * @throws IOException error reading the data
	 */
	public IData decode(InputStream is) throws IOException, InvalidDatatypeException {
		mode    = DECODE;
		if ( supportObjID ) {
			objOut  = new Vector(INIT_HASH);
			nextOID = 0;
		}

		Integer ver = (Integer)_decode(is);

		if (ver != null) {
			setVersion(ver.intValue());
		}
		if (getVersion()>VERSION)
			throw new LocalizedIOException( 
						CoderExceptionBundle.class,
						CoderExceptionBundle.IDATABINCODER_DECODE_IO, "", Integer.toString(version) );
		Object o = _decode(is);

		return (IData) o;
	}
	/**
	 *  writeHeader
	 */

	public void writeHeader(OutputStream os, int length, int dtype)
	throws IOException {
		if (length > 255) {
			os.write( LONG_DATA | dtype );
			writeInt(os, length);
		} else {
			os.write( dtype  );
			os.write( length );
		}
	}

	/**
	 *  writeInt
	 */

	public void writeInt (OutputStream os, int iv)
	throws IOException {
		os.write((iv >> 24) & 0xFF );
		os.write((iv >> 16) & 0xFF );
		os.write((iv >> 8 ) & 0xFF );
		os.write( iv        & 0xFF );
	}

	/**
	 * writeCharArray
	 */

	public void writeCharArray(OutputStream os, char[] c) throws IOException {
		int i, loopCnt, cOff=0;
		byte[] temp = new byte[2048];

		int len = c.length;
		int loops = len/1024;
		int remain = ( len%1024 )*2;


		for( loopCnt = 0; loopCnt < loops; loopCnt++){
			for (i=0; i<(2*1024); i+=2, cOff++){
				temp[i] = (byte) ((c[cOff] >> 8) & 0xFF);
				temp[i+1] = (byte) (c[cOff] & 0xFF);
			}
			os.write(temp);
		}

		for (i=0; i<(remain); i+=2, cOff++){
			temp[i] = (byte) ((c[cOff] >> 8) & 0xFF);
			temp[i+1] = (byte) (c[cOff] & 0xFF);
		}
		os.write(temp, 0, remain);
	}

	/**
	 *  _encode
	 */

	public void _encode(OutputStream os, Object value)
	throws IOException {
		int     id;

		if ( supportObjID ) {
			id = nextOID++;

			if (value == null) {
				writeHeader(os, 0, DT_NULL);
				return;
			}
			int oid;
			if ((oid = objIn.get(value)) >= 0) {
				writeHeader(os, oid, DT_OBJREF);
				return;
			}
			objIn.put(value, id);
		} else if (value == null) {
			writeHeader(os, 0, DT_NULL);
			return;
		}

		if ( value instanceof ValuesCodable ) {
			value = ((ValuesCodable) value).getValues();
		} else if ( value instanceof StringCodable ) {
			value = ((StringCodable) value).getValue();
		}

		if ( value instanceof RemoteReferenceCodable ) {
			writeHeader(os, 1, DT_REMOTE_REF);
			String key = ((RemoteReferenceCodable) value).getValue();
			gRefMgr.put( key, value );
			_encode(os, key);
		} else if ( value instanceof String ) {
			String strTmp   = (String) value;
			int len	= strTmp.length();
			char c[] = new char[len];
			strTmp.getChars(0, len, c, 0);
			writeHeader(os, len, DT_STRING);
			if (len < 2048) {
				int i;
				for (i=0; i<len; i++) {
					os.write(((c[i])>>8) & 0xFF);
					os.write((int)( c[i]) & 0xFF);
				}
			} else
				writeCharArray(os, c);
		} else if (value instanceof IDataCodable && !(value instanceof Table)) {
			// value will be ALSO an instance of IData, so, filter IDataCodable first.
			writeHeader(os, 1, DT_IDATCODABLE);
			_encode(os, getEquiv(value.getClass().getName()));
			_encode(os, ((IDataCodable) value).getIData());
		} else if (value instanceof IDataPortable && !(value instanceof Table)) {
			// value will be ALSO an instance of IData, so, filter IDataPortable first.
			writeHeader(os, 1, DT_IDATAPORTABLE);
			_encode(os, getEquiv(value.getClass().getName()));
			_encode(os, ((IDataPortable) value).getAsData());
		} else if ( value instanceof IData ) {
			IDataCursor c = ((IData)value).getCursor();
			// We use a header as placeholder for the count.
			writeHeader(os, 1, DT_IDATA);
			_encode(os, getEquiv(value.getClass().getName()));
			while ( c.next() ) {
				if (getVersion()>=VERSION_4_0) {
					writeHeader(os, 1, DT_IDATA_ENTRY);
				}
				Object k = c.getKey();
				if (k==null)
					continue;
				_encode(os, k);
				_encode(os, c.getValue());
			}
			c.destroy();
			if (getVersion()>=VERSION_4_0) {
				writeHeader(os, 0, DT_NULL);
			} else {
				_encode( os, null );
			}
		} else if (value instanceof Table) {
			Table t = (Table)value;
			writeHeader(os, t.getRowCount(), DT_TABLE);
			_encode(os, t.getValue("name"));
			_encode(os, t.getValue("cols"));
			_encode(os, t.getValue("sizes"));
			_encode(os, t.getValue("rows"));

		} else if (value instanceof List) {
			List v = (List) value;
			int    vSize = v.size();
			writeHeader(os, vSize, DT_LIST);
			for (int i=0; i<vSize; i++)
				_encode(os, v.elementAt(i));
		} else if (
				value.getClass() ==
				Hashtable.class) {
			Hashtable v = (Hashtable) value;
			writeHeader(os, v.size(), DT_HASH);
			Enumeration e = v.keys();
			while (e.hasMoreElements()) {
				Object k = e.nextElement();
				_encode(os, k);
				_encode(os, v.get(k));
			}
		} else if (
				value.getClass() ==
				Vector.class) {
			Vector v = (Vector) value;
			int vSize = v.size();
			writeHeader(os, vSize, DT_VECTOR);
			for (int i=0; i<vSize; i++)
				_encode(os, v.elementAt(i));
		} else if ( value instanceof byte[] ) {
			byte[] b = (byte[]) value;
			writeHeader(os, b.length, DT_BYTE_ARRAY);
			os.write(b);

		} else if ( value instanceof RemoteReferenceCodable[][] ) {
			RemoteReferenceCodable[][] o = (RemoteReferenceCodable[][]) value;
			writeHeader(os, o.length, DT_RREF_TABLE);
			writeInt(os, o.length == 0 ? 0 : o[0].length);
			int     i,j;
			String  key;
			for (i = 0; i < o.length; i++) {
				for (j = 0; j < o[0].length; j++) {
					if (o[i][j] != null) {
						key = o[i][j].getValue();
						gRefMgr.put(key, o[i][j]);
					} else {
						key = null;
					}
					_encode(os, key );
				}
			}
		} else if ( value instanceof Object[] ) {
			Object[] o = (Object[])value;
			writeHeader(os, o.length, DT_ARRAY);
			Class atype = o.getClass().getComponentType();

			if ( o instanceof RemoteReferenceCodable[] ) {
				_encode( os, TYPE_REMOTE_REF );
			} else if ( o instanceof ValuesCodable[] ||
					o instanceof Values[] ) {
				_encode( os, "com.wm.util.Values");
			} else {
				if (o instanceof StringCodable[]) {
					_encode( os, "java.lang.String");
				} else {
					_encode( os, getEquiv(atype.getName()) );
				}
			}
			for ( int i = 0; i < o.length; i++ ) {
				_encode( os, o[i] );
			}
		} else if ( value instanceof Integer ) {
			int iv = ((Integer)value).intValue();
			writeHeader(os, 4, DT_INTEGER);
			writeInt(os, iv);
		} else if (value instanceof Float) {
			String fv = value.toString();
			writeHeader(os, 1, DT_FLOAT);
			_encode( os, fv );
		} else if (value instanceof Character) {
			String ch = value.toString();
			writeHeader(os, 1, DT_CHAR);
			_encode( os, ch );
		} else if (value instanceof Codable) {
			Codable code = (Codable) value;
			String vk[] = code.getValueKeys();
			writeHeader(os, vk.length, DT_CODABLE);
			_encode( os, getEquiv(value.getClass().getName()) );
			for (int i=0; i<vk.length; i++) {
				_encode( os, vk[i] );
				_encode( os, code.getValue(vk[i]) );
			}
		} else if (value instanceof Number
				|| value instanceof Boolean
				|| ((value instanceof Date)&&(	value.getClass()!=java.sql.Time.class)
												&&(value.getClass()!=java.sql.Timestamp.class)
				)
				) {
			Class c = value.getClass();
			c.getDeclaredFields();
			writeHeader(os, 1, DT_AS_STRING);
			_encode( os, c.getName() );
			_encode( os, value.toString() );
		} else if (supportJavaSerializable && value instanceof java.io.Serializable) {
			writeHeader(os, 1, DT_JAVA_SER);
			doJavaSerializationEncode(os, value);
		} else {
			// Object doesn't understand Codable
			if (gEncodeUnkAsStr) {
				writeHeader(os, 1, DT_UNKNOWN);
				Class c = null;
				c = value.getClass();
				_encode(os, c.getName());
			} else {
				writeHeader(os, 0, DT_NULL);
			}
		}
	}

	/**
	 * Provides a hook for java serialized objects to be handled differently in sub classes
	 * 
	 * @see ObjectOutputStream
	 */
	protected void doJavaSerializationEncode(OutputStream os, Object value)
	throws IOException {
		ObjectOutputStream oos;
		oos = new ObjectOutputStream(os);
		oos.writeObject(value);
	}

	/**
	 *  nextByte
	 */
	public final int nextByte( InputStream is ) throws IOException {
		int i = is.read();
		if ( i < 0 ) {
			throw new EOFException();
		}
		return i;
	}

	/**
	 *  readInt
	 */

	public int readInt(InputStream is) throws IOException {
		return (nextByte(is)<<24)|(nextByte(is)<<16)|
		(nextByte(is)<<8)|nextByte(is);
	}

	/**
	 *  readString
	 */

	public String readString( InputStream is, int length )
	throws IOException {
		if ( length < 0 ) {
			return null;
		} else if ( length == 0 ) {
			return "";
		} else {
			char    data[] = new char[length];
			int     offset = 0;
			int     toRead;
			int     chunkSize = 4096;
			byte    chunk[] = new byte[chunkSize];
			boolean hiByte = true;
			int     b1=0, b2=0, read;

			toRead = length*2;
			while (toRead > 0) {
				if (toRead < chunkSize) {
					chunkSize = toRead;
				}
				read = is.read(chunk, 0, chunkSize);
				if (read < 0) {
					throw new EOFException();
				}
				for (int i=0; i<read; i++) {
					if (hiByte) {
						b1 = chunk[i] & 0xFF;
					} else {
						b2 = chunk[i] & 0xFF;
						data[offset++] = (char)((b1<<8)|b2);
					}
					hiByte = !hiByte;
				}
				toRead -= read;
			}
			return new String( data );
		}
	}

	/**
	 *  _decode
	 */

	public Object _decode(InputStream is) throws IOException {
		Object  value = null;
		int     length;
		int     id;

		id = nextOID++;

		int hdrByte = nextByte(is);
		if ( hdrByte == -1 ) {
			return null;
		}
		int dtype = hdrByte & 0x3f;
		if (((hdrByte&LONG_DATA)) > 0) {
			length = readInt(is);
		} else {
			length = nextByte(is);
		}
		switch (dtype) {
		case DT_OBJREF:
			if ( supportObjID ) {
				try {
					value = objOut.elementAt(length);
				} catch (ArrayIndexOutOfBoundsException ae) {
					value = null;
				}
			} else {
				value = null;
			}
			
			break;

		case DT_UNKNOWN:
			String sdtype;
			sdtype = (String) _decode(is);
			value  = sdtype;
			putDecode(value, id);
			break;

		case DT_NULL:
			value = null;
			break;

		case DT_BYTE_ARRAY:
			byte b[] = new byte[length];
			int  toRead;
			toRead = b.length;
			int blen = toRead;
			while (toRead > 0) {
				int n = is.read(b, blen - toRead, toRead);
				if (n < 0)
					throw new EOFException();
				toRead -= n;
			}
			value = b;
			putDecode(value, id);
			break;

		case DT_STRING:
			value = readString(is, length);
			putDecode(value, id);
			break;

		case DT_IDATA:
			String classname;
			classname = (String) _decode(is);
			Class clazz;
			Method meth;
			IData data;

			Class[] parmTypes = {};
			Object[] initArgs = {};

			try {
				clazz =  loadClass(classname).asSubclass(IData.class);
				meth = clazz.getMethod("create", parmTypes);
				data = (IData)meth.invoke(null, initArgs);
			} catch(Throwable e) {
				String   parms[];

				parms = new String[3];
				parms[0] = classname;
				parms[1] = "ISMemDataImpl";
				parms[2] = e.toString();
				JournalLogger.log(1, Debug2.FAC_CODER, 8, parms);
				data = ISMemDataImpl.create();
			}

			if ( data instanceof IDataDeserializable ) {
				int             i = 0;
				Object[] outerArray = objArray;
				objArray = new Object[outerArray.length];
				// keys and values alternate; a null key ends the list
				while(true){
					setObjArrayEntry(i++, (String) _decode(is));
					if (objArray[i - 1] == null) {
						break;
					}
					setObjArrayEntry(i++, _decode(is));
				}
				((IDataDeserializable) data).deserialize( objArray );
				objArray = outerArray;
			} else {
				IDataCursor cur = data.getCursor();
				if (getVersion()>=VERSION_4_0) {
					IDataEntry ide = null; 
					String k;
					Object v;
					while(true){
						ide = _decodeIDataEntry(ide, is);
						if (ide==null)
							break;
						k = ide.getKey();
						v = ide.getValue();
						cur.insertAfter(k, v);
					}
				} else {
					String k;
					Object v;
					while(true){
						k = (String) _decode(is);
						if ( k == null ) {
							break;
						}
						v = _decode(is);
						cur.insertAfter(k, v);
					}
				}
				cur.destroy();
			}
			value = data;
			putDecode(value, id);
			break;

		case DT_LIST:
			List l = new List(length);
			value = l;
			putDecode(value, id);
			for (int i=0; i<length; i++) {
				l.addElement(_decode(is));
			}
			break;

		case DT_TABLE:
			Table t = new Table(
					(String)   _decode(is),
					(String[]) _decode(is),
					(String[]) _decode(is)
					);
			// rows vector
			t.setValue("rows", (Vector) _decode(is));
			value = t;
			putDecode(value, id);
			break;

		case DT_HASH:
			Hashtable h = new Hashtable(length == 0 ? 1 : length);
			value = h;
			putDecode(value, id);
			for (int i=0; i<length; i++) {
				Object  key = _decode(is);
				Object  val = _decode(is);
				h.put(key, val);
			}
			break;

		case DT_VECTOR:
			Vector vl = new Vector(length);
			value = vl;
			putDecode(value, id);
			for (int i=0; i<length; i++) {
				vl.addElement(_decode(is));
			}
			break;

		case DT_ARRAY:
			String  atype;
			atype = (String) _decode(is);

			Object[] o;
			try {
				if (atype==null || atype.equalsIgnoreCase("com.wm.util.RemoteReference"))
					o = new Object[length];
				else
					o = (Object[])Array.newInstance(loadClass(atype), length);
			} catch (Throwable e) {
				String   parms[];

				parms = new String[1];
				parms[0] = atype;
				JournalLogger.log(6, Debug2.FAC_CODER, 2, parms);
				o = new Object[length];
			}

			value = o;
			putDecode(value, id);
			Object temp =null;
			for (int i=0; i<length; i++) {
				temp = _decode(is);
				try {
					o[i] = temp;
				} catch (ArrayStoreException ae) {
					if ( temp instanceof IData ) {
						IData[] array = new IData[length];
						int j = 0;
						for (j = 0; j < i; j++) {
							array[j] = (IData) o[j];
						}
						array[j] = (IData) temp;
						o = array;					
					} else {
						Object[] array = new Object[length];
						int j = 0;
						for (j = 0; j < i; j++) {
							array[j] = o[j];
						}
						array[j] = temp;
						o = array;
					}
				}
			}
			value = o;
			break;

		case DT_INTEGER:
			value = new Integer(readInt(is));
			putDecode(value, id);
			break;

		case DT_FLOAT:
			String floatStr = (String)_decode(is);
			if( floatStr.equals(NUMBER_NAN)){
				value = new Float( Float.NaN );
			}else if( floatStr.equals(NUMBER_NEGATIVE_INFINITY )){
				value = new Float( Float.NEGATIVE_INFINITY );
			}else if( floatStr.equals(NUMBER_POSITIVE_INFINITY )){
				value = new Float( Float.POSITIVE_INFINITY );
			}else{
				value = new Float( floatStr );
			}
			putDecode(value, id);
			break;

		case DT_AS_STRING:
			String asdtype = null, sdval =null;
			try {
				asdtype = (String)_decode( is );
				sdval = (String)_decode( is );
				if (asdtype.equals("java.util.Date")) {
					/* Since we are decoding Dates as strings we assume that
					 * the default java.util.Date textual format is used to
					 * decode the string. This string will typically be
					 * the result of a Date being encoded by this coder using
					 * its toString() method. */
					String sdformat = "EEE MMM dd HH:mm:ss z yyyy";
					SimpleDateFormat df = new SimpleDateFormat( sdformat, java.util.Locale.US );
					value = df.parse( sdval );
				}else if (asdtype.equals("java.sql.Date")){
					String sdformat = "yyyy-MM-dd";
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat( sdformat, java.util.Locale.US );

					java.util.Date d =  df.parse( sdval );

					cal.setTime(d);

					value = new java.sql.Date( cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DATE) );
				} else if (asdtype.equals("java.lang.Double")) {
					if( sdval.equals(NUMBER_NAN)){
						value = new Double( Double.NaN );
					}else if( sdval.equals(NUMBER_NEGATIVE_INFINITY )){
						value = new Double( Double.NEGATIVE_INFINITY );
					}else if( sdval.equals(NUMBER_POSITIVE_INFINITY )){
						value = new Double( Double.POSITIVE_INFINITY );
					}else{
						value = new Double( sdval );
					}
				} else {
					Class c = loadClass(asdtype);
					// only what the encoder writes as a string
					if (!Number.class.isAssignableFrom(c) && c != Boolean.class && !Date.class.isAssignableFrom(c))
						throw new ClassCastException(asdtype);
					c.getDeclaredFields();
					String[] ss = new String[1];
					ss[0] = sdval;
					Class[] cc = new Class[1];
					cc[0] = sdval.getClass();
					value = c.getConstructor(cc).newInstance( ss );
				}
			} catch (IOException ie) {
				String   parms[];

				parms = new String[3];
				parms[0] = asdtype;
				parms[1] = sdval;
				parms[2] = ie.toString();

				JournalLogger.log(4, Debug2.FAC_CODER, 2, parms);
				ie.fillInStackTrace();
				throw ie;
			} catch(Throwable e) {
				String   parms[];

				value = null;

				parms = new String[3];
				parms[0] = asdtype;
				parms[1] = sdval;
				parms[2] = e.toString();
				JournalLogger.log(4, Debug2.FAC_CODER, 2, parms);
			}
			// Don't forget to add the decode object to the OID vector !
			putDecode(value, id);
			break;

		case DT_CODABLE:
			Values  uv;
			String  cname;
			cname = (String) _decode(is);
			try {
				Class c  = loadClass(cname).asSubclass(Codable.class);
				Class[] ct= new Class[0];
				Object[] oc = new Object[0];
				Codable code = (Codable) c.getConstructor(ct).newInstance(oc);
				for (int i=0; i<length; i++)
					code.setValue((String)_decode(is), _decode(is));
				value = code;

			} catch (IOException ie) {
				String   parms[];

				parms = new String[2];
				parms[0] = cname;
				parms[1] = ie.toString();

				JournalLogger.log(3, Debug2.FAC_CODER, 2, parms);
				ie.fillInStackTrace();
				throw ie;
			} catch(Throwable e) {
				String   parms[];

				parms = new String[2];
				parms[0] = cname;
				parms[1] = e.toString();
				JournalLogger.log(3, Debug2.FAC_CODER, 2, parms);
				uv = new Values();
				for (int i=0; i<length; i++)
					uv.put((String)_decode(is), _decode(is));
				value = uv;
			}
			// Don't forget to add the decode object to the OID vector !
			// Add it here (only once) for all return points
			putDecode(value, id);
			break;

		case DT_REMOTE_REF:
			String key = (String) _decode(is);
			value = gRefMgr.get(key);
			putDecode(value, id);
			break;

		case DT_JAVA_SER:
			value = doJavaSerializationDecode(is);
			break;

		case DT_RREF_TABLE:
			// Get remote reference table
			int width=readInt(is);
			Object refTab[][] = new Object[length][width];

			for(int i=0;i<length;i++)
				for(int j=0;j<width;j++)
				{
					String k = (String)_decode(is);
					refTab[i][j]=gRefMgr.get(k);
				}
			putDecode(refTab, id);
			value = refTab;
			break;

		case DT_IDATCODABLE:
			cname = (String) _decode(is);
			data  = (IData) _decode(is);
			try {
				Class c   = loadClass(cname).asSubclass(IDataCodable.class);
				Class[] ct= new Class[0];
				Object[] oc = new Object[0];
				Constructor ctor = c.getConstructor(ct);
				IDataCodable codeable = (IDataCodable) ctor.newInstance(oc);
				codeable.setIData(data);
				value = codeable;
			} catch(Throwable e) {
				String   parms[];

				parms = new String[3];
				parms[0] = cname;
				parms[1] = "BasicIDataCodable";
				parms[2] = e.toString();
				JournalLogger.log(2, Debug2.FAC_CODER, 8, parms);
				value = new BasicIDataCodable(data);
			}
			putDecode(value, id);
			break;

		case DT_IDATAPORTABLE:
			cname = (String) _decode(is);
			data  = (IData) _decode(is);
			try {
				Class c   = loadClass(cname).asSubclass(IDataPortable.class);
				Class[] ct= new Class[0];
				Object[] oc = new Object[0];
				Constructor ctor = c.getConstructor(ct);
				IDataPortable codeable = (IDataPortable) ctor.newInstance(oc);
				codeable.setFromData(data);
				value = codeable;
			} catch(Throwable e) {
				String   parms[];

				parms = new String[3];
				parms[0] = cname;
				parms[1] = "BasicIDataPortable";
				parms[2] = e.toString();
				JournalLogger.log(2, Debug2.FAC_CODER, 8, parms);
				value = new BasicIDataPortable(data);
			}
			putDecode(value, id);
			break;

		case DT_CHAR:
			String charStr = (String)_decode(is);
			value = new Character(charStr.charAt(0));
			putDecode(value, id);
			break;
		}
		return value;
	}

	protected Object doJavaSerializationDecode(InputStream is)
	throws IOException {
		try {
			ObjectInputStream ois = new IDataBinCoderObjectInputStream(this, is);
			return ois.readObject();
		} catch (IOException ioe) {
			String   parms[] = new String[1];
			parms[0] = ioe.toString();
			JournalLogger.log(5, Debug2.FAC_CODER, 1, parms);
			ioe.fillInStackTrace();
			throw ioe;			
		} catch(Throwable e) {
			String   parms[] = new String[1];
			parms[0] = e.toString();
			JournalLogger.log(5, Debug2.FAC_CODER, 1, parms);
			int size = 0;
			byte b[] = new byte[1024];
			while (size>0) {
				is.read(b);
			}
			return null;
		}
	}



	/**
	 * putDecode
	 */
	void putDecode(Object val, int idx) {
		if ( supportObjID ) {
			int sz = objOut.size();

			if  (idx == sz)
				objOut.addElement(val);
			else if (idx > sz) {
				for (int i=idx-sz; i>0; i--)
					objOut.addElement(null);
				objOut.addElement(val);
			} else
				objOut.setElementAt(val, idx); 
		}
	}

	/**
	 * static - set this for all classes unless otherwise specified
	 */

	public static void setClassLoader(ClassLoader cl) {
		cloader = cl;
	}


	/**
	 * Attempt to load the named class.
	 */
	private Class loadClass(String cname)
	throws ClassNotFoundException {
		// if member class loader is set then use that preferably
		if (this.getPriorityClassLoader() != null) {
			return this.getPriorityClassLoader().loadClass(cname);
		}
		// if not, then use the static
		Class clazz = null;
		if ( cloader == null ) {
			try {
				clazz = Class.forName(cname, false, IDataBinCoder.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				// fall back to the thread context class loader below
			}
		} else {
			try {
				clazz = cloader.loadClass(cname);
			} catch (ClassNotFoundException e) {
				// fall back to the thread context class loader below
			}
		}
		if(clazz == null) {
			// Try this path, using thread context class loader if the current class loader or the static can't find it
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader != null) {
				clazz = loader.loadClass(cname);				
			} 
		}
		return clazz;
	}

	private void setObjArrayEntry(int index, Object obj) {
		if (index < objArray.length) {
			objArray[index] = obj;
		} else {
			int len = objArray.length;
			Object[] newArray = new Object[len << 1];
			System.arraycopy(objArray, 0, newArray, 0, len);
			objArray = newArray;
			objArray[index] = obj;
		}
	}

	private IDataEntry _decodeIDataEntry(IDataEntry ide, InputStream is) throws IOException {
		int     length;

		int hdrByte = nextByte(is);
		if ( hdrByte == -1 ) {
			return null;
		}
		int dtype = hdrByte & 0x3f;
		if (((hdrByte&LONG_DATA)) > 0) {
			length = readInt(is);
		} else {
			length = nextByte(is);
		}

		if (dtype==DT_IDATA_ENTRY) {
			if (ide==null)
				ide = new IDataEntry();
			ide.setKey((String)_decode(is));
			ide.setValue(_decode(is));
			return ide;
		} else {
			return null;
		}
	}

	/**
	 * <p>Returns the priority ClassLoader for this coder. </p>
	 * 
	 * <p><b>note: </b>If a priority class loader is set, it will be used above all loading mechanisms if using this coder
	 * only.</p>
	 * @see IDataBinCoder#setPriorityClassLoader(ClassLoader)
	 */
	public ClassLoader getPriorityClassLoader() {
		return priorityClassLoader;
	}

	/**
	 * <p>Allows for the setting of a specific class loader that would always be used to load classes over this 
	 * coder only.  It essentially allows for coder specific thread safety.</p>
	 * 
	 * @see IDataBinCoder#getPriorityClassLoader()
	 */
	public void setPriorityClassLoader(ClassLoader priorityClassLoader) {
		this.priorityClassLoader = priorityClassLoader;
	}
	
	static class IDataBinCoderObjectInputStream extends CodecObjectInputStream {
		private final IDataBinCoder outer;
		
		public IDataBinCoderObjectInputStream(IDataBinCoder outer, InputStream stream) throws IOException {
			super(stream);
			this.outer = outer;
		}

		protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			try {
				return super.resolveClass(desc);
			} catch (ClassNotFoundException cnf) {
				if(cloader != null) {
					try {
						return Class.forName(desc.getName(), false, cloader);
					} catch (ClassNotFoundException cnf2) {}
				}
				throw cnf;
			}
		}
	}
}
