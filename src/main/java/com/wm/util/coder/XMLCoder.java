package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Base64;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class XMLCoder extends Coder {
  final static double   version        = 2.0;
  // Tokens
  static Name           recordTag      = Name.create("record");
  static Name           arrayTag       = Name.create("array");
  static Name           floatTag       = Name.create("float");
  static Name           doubleTag      = Name.create("double");
  static Name           numberTag      = Name.create("number");
  static Name           dateTag        = Name.create("date");
  static Name           CharacterTag   = Name.create("Character");
  static Name           BooleanTag     = Name.create("Boolean");
  static Name           valueTag       = Name.create("value");
  static Name           listTag        = Name.create("list");
  static Name           nullTag        = Name.create("null");
  static Name           byteTag        = Name.create("byte");
  static Name           objectTag      = Name.create("object");

  static String         fileEncoding   = System.getProperty("file.encoding");

  Name                  rootTag;
  String                ctype          = "text/xml";     // Content Type.

  boolean               pretty         = true;
  boolean               useOIDs        = false;          // Whether to put ids.
  boolean               useXMLHeader   = true;           // Whether to put xml
  // header on top.
  boolean               first          = true;           // First possible record
  boolean               ignoreInvalid  = true;
  boolean               useUTF8        = false;          // use UTF8
  Hashtable             hash;                            // Object hashtable
  int                   nextID         = 0;              // id (with oids)
  int                   nest           = 0;
  double                cVersion;                        // coder version
  
  /**
   * Constant representing a not-a-number (NaN) value of type
   * java.lang.Number (java.lang.Double or java.lang.Float).
   */
  public static final String NUMBER_NAN               = "NaN";
  
  /**
   * Constant representing a negative infinity value of type
   * java.lang.Number (java.lang.Double or java.lang.Float).
   */
  public static final String NUMBER_NEGATIVE_INFINITY = "-Infinity";
  
  /**
   * Constant representing a positive infinity value of type
   * java.lang.Number (java.lang.Double or java.lang.Float).
   */
  public static final String NUMBER_POSITIVE_INFINITY = "Infinity";

  /**
   * Constructs an XMLCoder object.
   */
  public XMLCoder() {
    this(true);
  }
  
  /**
   * Constructs an XMLCoder object.
   * 
   * @param utf8 Whether streams are encoded using UTF-8.
   */
  public XMLCoder(boolean utf8) {
    setRootTag("Values");
    useUTF8 = utf8;
    // fileEncoding is static, so each new coder resets it for all instances.
    fileEncoding = EncUtil.getFileEncoding();
  }

  /**
   * Set whether to write the xml header or not, default: true.
   * 
   * @param use Whether to write the xml header or not.
   */
  public void setUseXMLHeader(boolean use) {
    useXMLHeader = use;
  }

  /**
   * Sets whether to serialize object id's. Default: false.
   * 
   * @param use Whether to use object id's.
   */
  public void setUseOIDs(boolean use) {
    useOIDs = use;
  }
  
  /**
   * Sets whether to use utf8 or not.
   * 
   * @param use Whether to use utf8.
   */
  public void setUseUTF8(boolean use) {
    useUTF8 = use;
  }

  /**
   * Set whether to ignore uncoded objects or not.
   * 
   * @param ignore Whether to ignore uncoded objects.
   */
  public void setIgnoreInvalid(boolean ignore) {
    ignoreInvalid = ignore;
  }

  /**
   * Set the root tag of the XML document
   * 
   * @param tag The root tag to use for all serialized documents.
   */
  public void setRootTag(String tag) {
    rootTag = Name.create(tag);
  }

  /**
   * Gets the header for the xml document
   * 
   * @return The header of the xml document.
   */
  String getHeader() {
    // The encoding declaration is written only for UTF-8. Otherwise the platform encoding is used
    // and nothing is declared.
    if (useUTF8) {
      return Strings.cat(useXMLHeader ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
          : "", "\n\n<", rootTag.toString(), " version=\"",
          Double.toString(version), "\">\n");
    }
    else {
      return Strings.cat(useXMLHeader ? "<?xml version=\"1.0\"?>" : "", "\n\n<",
          rootTag.toString(), " version=\"", Double.toString(version), "\">\n");
    }
  }

  /**
   * Gets the footer of the xml document.
   * 
   * @return The footer of the xml document.
   */
  String getFooter() {
    return Strings.cat("</", rootTag.toString(), ">\n");
  }

  /**
   * Set the content type used in HTTP streams
   * 
   * @param ctype The content type of the encoded stream.
   */
  public void setContentType(String ctype) {
    this.ctype = ctype;
  }

  /**
   * Get the current content type
   * 
   * @return The current content type of the encoded data.
   */
  public String getContentType() {
    return ctype;
  }

  /**
   * Encode data.
   * 
   * @param os The stream to write the encoded data to.
   * @param data The data to encode
   * @exception IOException If an I/O exception occurs.
   * @exception InvalidDatatypeException If data cannot be encoded for some
   *              reason
   */
  public void encode(OutputStream os, Values data) throws IOException,
      InvalidDatatypeException {
    // Reset the per-call state. With first set, the top-level Values is written without a record
    // tag, so its entries sit directly under the root element.
    cVersion = version;
    first = true;
    hash = new Hashtable();
    if (data == null) {
      data = new Values();
    }
    Writer stream;
    if (useUTF8) {
      stream = new OutputStreamWriter(os, "UTF8");
    }
    else {
      stream = new OutputStreamWriter(os, fileEncoding);
    }
    stream.write(getHeader());
    doEncode(stream, null, data);
    stream.write(getFooter());
    stream.flush();
  }

  /**
   * Decode a stream into a Values
   * 
   * @param is The input stream
   * @exception IOException If an I/O exception occurs.
   * @exception InvalidDatatypeException If valid data cannot be parsed from the
   *              input stream.
   */
  public Values decode(InputStream is) throws IOException,
      InvalidDatatypeException {
    hash = new Hashtable();
    Document doc = null;
    Node root;
    try {
      // Read up to 64 bytes to find an encoding declaration, then reset so the Document parses
      // from the first byte. ISO-8859-1 maps each byte to one char, so the ASCII declaration can
      // be read whatever the real encoding is.
      byte[] bhdr = new byte[64];
      is = new BufferedInputStream(is, 64);
      is.mark(64);
      int i = is.read(bhdr);
      is.reset();
      String encoding = null;
      if (i > 0) {
        String hdr = new String(bhdr, 0, i, "8859_1");
        encoding = EncUtil.getDocEncoding(hdr.toCharArray(), true);
      }
      // With no declaration the stream is read as UTF-8. A stream encoded with useUTF8 off carries
      // no encoding declaration, so it decodes correctly here only if the platform encoding agrees
      // with UTF-8 for its bytes.
      if (encoding == null) {
        encoding = "UTF8";
      }
      else {
        encoding = EncodingNames.getJavaName(encoding);
      }
      doc = new Document(is, null, encoding, false, true);
      if ((root = doc.getFirstChild()) == null) {
        throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.XMLCODER_ROOTFULL, "");
      }
      Node newRoot;
      // Tag names are compared with ==, as throughout this class, so a match needs the same Name
      // instance that Name.create gives for that text. Top-level nodes that do not match, such as
      // comments or other elements, are skipped until the root tag is found.
      while (rootTag != root.getLocalName()) {
        if ((newRoot = doc.getNextSiblingOfChild(root)) == null) {
          String subs[] = new String[3];
          subs[0] = rootTag.toString();
          subs[1] = root.getLocalName() == null ? "null" : root.getLocalName().toString();
          subs[2] = root.toString();
          throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.XMLCODER_ROOTTAG, "", subs);
        }
        root = newRoot;
      }
      String sVersion = root.getAttributeValue(null, Name.create("version"));
      if (sVersion == null) {
        cVersion = 1.0;
      }
      else {
        // A missing version attribute means a version 1.0 document. A value that is not a number
        // throws NumberFormatException, which the WMDocumentException handler does not catch.
        cVersion = (new Double(sVersion)).doubleValue();
      }
    }
    catch (WMDocumentException e) {
      throw new InvalidDatatypeException(e.toString());
    }

    return (Values) doRecordDecode((ElementNode) root, true, null);
  }

  /**
   * Decode an already-created Document into a Values. This version does not
   * check the encoding of the Document, so the calling code is responsible for
   * doing the checks.
   * 
   * @param doc The document to decode.
   * @exception IOException If an I/O exception occurs.
   * @exception InvalidDatatypeException If valid data cannot be parsed from
   *              document.
   */
  public Values decode(Document doc) throws IOException,
      InvalidDatatypeException {
    hash = new Hashtable();
    Node root;
    try {
      if ((root = doc.getFirstChild()) == null) {
        throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.XMLCODER_ROOTFULL, "");
      }
      Node newRoot;
      while (rootTag != root.getLocalName()) {
        if ((newRoot = doc.getNextSiblingOfChild(root)) == null) {
          String subs[] = new String[3];
          subs[0] = rootTag.toString();
          subs[1] = root.getLocalName() == null ? "null" : root.getLocalName().toString();
          subs[2] = root.toString();
          throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.XMLCODER_ROOTTAG, "", subs);
        }
        root = newRoot;
      }
      String sVersion = root.getAttributeValue(null, Name.create("version"));
      if (sVersion == null) {
        cVersion = 1.0;
      }
      else {
        cVersion = (new Double(sVersion)).doubleValue();
      }
    }
    catch (WMDocumentException e) {
      throw new InvalidDatatypeException(e.toString());
    }

    return (Values) doRecordDecode((ElementNode) root, true, null);
  }

  /**
   * Try to add an object to the hash table. If the object is already in the
   * hash table, write an <object idref=.../> token to the output stream.
   */
  boolean inHash(Writer stream, Object o, String name) throws IOException {
    // With OIDs on, the first sighting of an object stores a new id and returns false so the
    // object is written in full. Later sightings write only an object element with idref. Keys go
    // through equals/hashCode, so two equal but distinct objects share one id.
    if (useOIDs && o != null) {
      Integer wo = (Integer) hash.get(o);
      if (wo == null) {
        hash.put(o, new Integer(nextID++));
        return false;
      }
      stream.write(Strings.cat(pad(nest + 1), "<" + objectTag.toString(), name(
          "idref", wo.toString()), name("name", name), "/>",
          pretty ? "\n" : ""));
      return true;
    }
    return false;
  }

  /**
   * Indent the current line.
   */
  String pad(int len) {
    // Indentation is two spaces per level and none when not pretty printing.
    if (!pretty) {
      return "";
    } // Not pretty printing, return empty
    // string
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < len; i++) {
      sb.append("  ");
    }
    return sb.toString();
  }

  /**
   * Format an attribute name
   */
  String name(String attr, String val) {
    // A null value drops the attribute entirely. The value is not escaped.
    if (val != null) {
      return Strings.cat(" ", attr, "=\"", val, "\"");
    }
    return "";
  }

  /**
   * Open a typed tag. Note that the following "open" tags must always have a
   * corresponding "close" tag: <array>,<list>,<object>,<record> Failure to add
   * a corresponding close tag will cause the document tab to be out of balance
   * forever Furthermore, the following "paired" tags must always be matched
   * with each other: <byte> . . . . < /byte > <boolean> . . . . < /boolean >
   * <null> . . . . < /null> <Character> . . . . </Character> <date> . . . .
   * </date> <double> . . . . </double> <float> . . . . < /float > <number> . .
   * . . </number> <value> . . . . < /value >
   */
  String openTag(Name type, String name, Object o, String javaclass) {
    String depth = null;
    String subtype = null ;
    String oid = null;
    boolean value = false ;
    if (useOIDs) {
        Integer i = (Integer) hash.get(o);
        if (i == null) {
            i = new Integer(nextID++);
            hash.put(o, i);
        }
        oid = i.toString();
    }
    // The order of the array checks matters: every reference array is also an Object[], so the
    // specific element types must be tested before the general case.
    if (o instanceof String) {
        // String is a special case because it's "final",
        // so if the Object is a String, we are certain it's a String
        value = true ;
    }
    else if (o instanceof String[]) {
        subtype = valueTag.toString();
        depth = "1";
    }
    else if (o instanceof String[][]) {
        subtype = valueTag.toString();
        depth = "2";
    }
    else if (o instanceof Values[]) {
        subtype = recordTag.toString();
        depth = "1";
    }
    else if (o instanceof IData[]) {
        // need to test for IData?
        subtype = recordTag.toString();
        depth = "1";
    }
    else if (o instanceof ValuesCodable[]) {
        subtype = recordTag.toString();
        depth = "1";
    }
    else if (o instanceof IDataCodable[]) {
        subtype = recordTag.toString();
        depth = "1";
    }
    else if (o instanceof IDataPortable[]) {
        subtype = recordTag.toString();
        depth = "1";
    }
    else if (o instanceof Object[]) {
        // figure out if every non-null member of the array thinks it is an
        // instance of the class of the first non-null object it encounters
        // if that is the case, we can set the subtype to be the class of
        // the elements. this assumes that the if the val array is instantiated
        // with a specific class as the element type, then all the elements are
        // at least descendants of that class.
        int len = ((Object[]) o).length;
        // Example: {null, "a", "b"} gives String, so every element matches and the subtype is
        // value. {"a", 1} fails the instance check, and an all-null array has no class, so both
        // fall back to subtype object.
        Class firstNonNullClass = Object.class;
        for (int i = 0; i < len; i++) {
            if (((Object[]) o)[i] != null) {
                firstNonNullClass = ((Object[]) o)[i].getClass();
                break;
            }
        }
        boolean same = true;
        if (firstNonNullClass != Object.class) {
            for (int i = 0; i < len; i++) {
                if (((Object[]) o)[i] != null) {
                    same = firstNonNullClass.isInstance(((Object[]) o)[i]);
                    if (!same) {
                        break;
                    }
                }
            }
        }
        else {
            same = false;
        };
        if (!same) {
            // array element types don't match, default to object
            subtype = objectTag.toString();
            depth = "1";
        }
        else {
            // For Boolean, Character, Date, Number or Vector arrays, the element class is written
            // as javaclass. doArrayDecode can then rebuild the typed array, e.g. java.lang.Integer
            // for an Integer[].
            if (((o instanceof Boolean[])
                    || (o instanceof Character[]) || (o instanceof Date[])
                    || (o instanceof Number[]) || (o instanceof Vector[]))) {
                subtype = objectTag.toString();
                depth = "1";
                try {
                    javaclass = firstNonNullClass.getName();
                }
                catch (Exception cce) {
                    javaclass = null;
                }
            }
            else if (firstNonNullClass == String.class
                    || StringCodable.class.isAssignableFrom(firstNonNullClass)) {
                subtype = valueTag.toString();
            }
            else {
                subtype = objectTag.toString();
            }
            depth = "1";
        }
    }
    else if (o instanceof Number) {
        // The subtype is the simple class name, e.g. java.math.BigDecimal gives "BigDecimal".
        // doNumberDecode looks that name up in java.lang and then java.math.
        String s = o.getClass().getName();
        subtype = s.substring(s.lastIndexOf('.') + 1);
        value = true ;
    }
    else if (o instanceof Date) {
        value = true ;
    }
    else if (o instanceof Boolean) {
        value = true ;
    }
    else if (o instanceof Character) {
        value = true ;
    }

    String tag = Strings.cat(type.toString(), name("name", name),
                             name("type", subtype), name("depth", depth),
                             name("id", oid), name("javaclass", javaclass));

    // Tags holding inline text (value is true) get no newline after the opening tag. That keeps
    // the text exactly between the tags, and their close tags are written unpadded.
    return Strings.cat(pretty ? pad(++nest) : "", "<", tag, ">",
                       (pretty && !value) ? "\n" : "");
  }
  
  // Same as the below, padding only when pretty printing.
  String closeTag(Name type) {
    return closeTag(type, pretty);
  }

  /**
   * Close a tag. See warnings at openTag.
   */
  String closeTag(Name type, boolean pad) {
    // Every openTag raises nest and every closeTag lowers it. An unmatched pair leaves the
    // indentation wrong for the rest of the document.
    String s = Strings.cat(pad ? pad(nest) : "", "</", type.toString(), ">",
        pretty ? "\n" : "");
    nest--;
    return s;
  }

  /**
   * Encode an object.
   */
  void doEncode(Writer stream, String name, Object data) throws IOException {
    // Try hash table

    if (inHash(stream, data, name)) {
      return;
    }

    // Encode the name to ensure that it has valid chars.
    name = XMLCoderHelper.encodeString(name);

    if (data == null) {
      stream.write(Strings.cat(pad(nest + 1), "<", nullTag.toString(),
          name != null ? Strings.cat(" name=\"", name, "\"") : "", "/>",
          pretty ? "\n" : ""));
      return;
    }
    // The conversions run in this order. A ValuesCodable becomes Values and a StringCodable
    // becomes a String before the type dispatch below. IData-based types are wrapped as Values so
    // that they take the record branch.
    if (data instanceof ValuesCodable) {
      data = ((ValuesCodable) data).getValues();
    }
    if (data instanceof StringCodable) {
      data = ((StringCodable) data).getValue();
    }
    if (data instanceof Codable || data instanceof ValuesCodable) {
    // Codable data is encoded as is below
    }
    else if (data instanceof IDataCodable) {
      data = Values.use(((IDataCodable) data).getIData());
    }
    else if (data instanceof com.wm.data.IData) {
      data = Values.use((IData) data);
    }
    else if (data instanceof IDataPortable) {
      data = Values.use(((IDataPortable) data).getAsData());
    }
    // hash, codable or ...
    if (data instanceof Values) { // Encode)
      // Only the outermost Values skips its record tag. decode() reads the root element itself as
      // that record, so both sides must keep this rule.
      boolean doTag = !first;
      first = false;
      if (doTag) {
        stream.write(openTag(recordTag, name, data, data.getClass().getName()));
      }
      // We know it's a NVPair
      IData idata = ((Values) data).getIData();
      IDataCursor cur = idata.getCursor();
      for (;;) {
        if (!cur.next()) {
          break;
        }
        String k = cur.getKey();
        Object v = cur.getValue();
        // Values nested inside IData are wrapped so that the recursive call sees them as Values.
        v = Values.wrapIData(v);
        doEncode(stream, k, v);
      }
      if (doTag) {
        stream.write(closeTag(recordTag));
      }
    }
    else if (data instanceof Codable) {
      stream.write(openTag(recordTag, name, data, data.getClass().getName()));
      String k[] = ((Codable) data).getValueKeys();
      for (int i = 0; i < k.length; i++) {
        doEncode(stream, k[i], ((Codable) data).getValue(k[i]));
      }
      stream.write(closeTag(recordTag));
    }
    else if (data instanceof Vector) {
      stream.write(openTag(listTag, name, data, null));
      for (int i = 0; i < ((Vector) data).size(); i++) {
        doEncode(stream, null, ((Vector) data).elementAt(i));
      }
      stream.write(closeTag(listTag));
    }
    else if (data instanceof Float) // float
    {
      stream.write(openTag(floatTag, name, data, null));
      Float Flo = (Float) data;
      stream.write(Flo.toString());
      stream.write(closeTag(floatTag, false));
    }
    else if (data instanceof Double) // double
    {
      stream.write(openTag(doubleTag, name, data, null));
      Double Doub = (Double) data;
      stream.write(Doub.toString());
      stream.write(closeTag(doubleTag, false));
    }
    else if (data instanceof Number) {
      stream.write(openTag(numberTag, name, data, null));
      Number Num = (Number) data;
      stream.write(Num.toString());
      stream.write(closeTag(numberTag, false));
    }
    else if (data instanceof Date) {
      stream.write(openTag(dateTag, name, data, null));
      Date Dat = (Date) data;
      stream.write(Dat.toString());
      stream.write(closeTag(dateTag, false));
    }
    else if (data instanceof Character) {
      stream.write(openTag(CharacterTag, name, data, null));
      Character Cha = (Character) data;
      int ch = Cha.charValue();
      // Only <, > and & are escaped. Quotes need no escaping in element text.
      if (ch == '<') {
          stream.write("&lt;");
      } else if (ch == '>') {
          stream.write("&gt;");
      } else if (ch == '&') {
          stream.write("&amp;");
      } else {
      stream.write(Cha.toString());
      }
        stream.write(closeTag(CharacterTag, false));
   }
    else if (data instanceof Boolean) {
      stream.write(openTag(BooleanTag, name, data, null));
      Boolean Boo = (Boolean) data;
      stream.write(Boo.toString());
      stream.write(closeTag(BooleanTag, false));
    }
    else if (data instanceof String) {
      stream.write(openTag(valueTag, name, data, null));
      // We must handle special characters properly.
      String dStr = (String)data;
      int iLength = dStr.length();
        int ch;
      for(int i = 0; i < iLength; i++) {
            ch = dStr.charAt(i);
            if (ch == '<') {
                stream.write("&lt;");
            }
            else if (ch == '>') {
                stream.write("&gt;");
            }
            else if (ch == '&') {
                stream.write("&amp;");
            }
            else {
                // write(int) writes the single character with that code, not its decimal digits.
                stream.write(ch);
            }
      }
      stream.write(closeTag(valueTag, false));
    }
    else if ((data instanceof byte[])){
      // byte[] is laid out like a container: a newline follows the opening tag and the close tag
      // is padded, so the Base64 text is surrounded by whitespace.
      stream.write(openTag(byteTag, name, data, null));
      byte ba2[] = Base64.encode((byte[]) data, false);
      String tmp = new String(ba2);
      stream.write(tmp);
      stream.write(closeTag(byteTag));
    }
    else if (data instanceof Object[]) {
      stream.write(openTag(arrayTag, name, data, null));
      // Arrays can be []. This case is
      // different then null (which is the () object).
      Object[] oArray = (Object[])data;
      int iLength = oArray.length;
      for(int i = 0; i < iLength; i++) {
        doEncode(stream, null, oArray[i]);
      }
      stream.write(closeTag(arrayTag));
    }
    else {
      // Types with no branch above are dropped from the output, unless ignoreInvalid is off, in
      // which case encoding fails.
      if (!ignoreInvalid) {
        throw new InvalidDatatypeException(CoderExceptionBundle.class,
            CoderExceptionBundle.IDATAXMLCODER_ENCODING, "", data.getClass().getName());
      }
      return ;
    }
  }

  /**
   * Decode a string.
   */
  public String doStringDecode(ElementNode e) throws IOException, WMDocumentException {
    return (String) putHash(e.getText(), e);
  }

  /**
   * Decode a boolean.
   */
  public Boolean doBooleanDecode(ElementNode e) throws IOException {
    Boolean b = null;
    try {
      // new Boolean(String) yields true only for "true" in any case. Any other text, including
      // empty, gives false.
      b = new Boolean(e.getText());
    }
    catch (Throwable t) {
      throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.IDATAXMLCODER_DECODING_1, "", t.toString());
    }
    return (Boolean) putHash(b, e);
  }

  /**
   * Decode a byte array
   */
  private Object doBytesDecode(ElementNode ne) throws IOException,
      WMDocumentException {
    byte[] b = null;
    String tmp = doStringDecode(ne);
    b = tmp.getBytes();
    b = Base64.decode(b);
    return b;
  }

  /**
   * Decode a character.
   */
  public Character doCharacterDecode(ElementNode e) throws IOException {
    Character C = null;
    try {
      // Empty text makes charAt(0) throw, which is reported as a decoding error.
      C = new Character(e.getText().charAt(0));
    }
    catch (Throwable t) {
      throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.IDATAXMLCODER_DECODING_1, "", t.toString());
    }
    return (Character) putHash(C, e);
  }

  /**
   * Decode a date.
   */
  public Date doDateDecode(ElementNode e) throws IOException {
    Date dt = null;
    try {
      // Format written by Date.toString()
      String format = "EEE MMM dd HH:mm:ss z yyyy";
      SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
      Object sig[] = new Object[1];
      sig[0] = e.getText();
      dt = df.parse((String) sig[0]);
    }
    catch (Exception ex) {
      throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", "date");
    }
    return (Date) putHash(dt, e);
  }

  /**
   * Decode a Float.
   */
  private Number doFloatDecode(ElementNode e) throws IOException {
    String type = attribute(e, "type");
    Number n;
    try {
      String floatStr = e.getText();
      // These three spellings are what Float.toString writes for the special values.
      if (floatStr.equals(NUMBER_NAN)) {
          n = new Float(Float.NaN);
      } else if (floatStr.equals(NUMBER_NEGATIVE_INFINITY)) {
          n = new Float(Float.NEGATIVE_INFINITY);
      } else if (floatStr.equals(NUMBER_POSITIVE_INFINITY)) {
          n = new Float(Float.POSITIVE_INFINITY);
      } else {
          n = new Float(floatStr);
      }
    }
    catch (Exception ex) {
      String subs[] = new String[2];
      subs[0] = type;
      subs[1] = ex.toString();
      throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.IDATAXMLCODER_DECODING, "", subs);
    }
    return (Number) putHash(n, e);
  }

  /**
   * Decode a Double.
   */
  private Number doDoubleDecode(ElementNode e) throws IOException {
    String type = attribute(e, "type");
    Number n;
    try {
      String doubleStr = e.getText();
      if (doubleStr.equals(NUMBER_NAN)) {
          n = new Double(Double.NaN);
      } else if (doubleStr.equals(NUMBER_NEGATIVE_INFINITY)) {
          n = new Double(Double.NEGATIVE_INFINITY);
      } else if (doubleStr.equals(NUMBER_POSITIVE_INFINITY)) {
          n = new Double(Double.POSITIVE_INFINITY);
      } else {
          n = new Double(doubleStr);
      }
    }
    catch (Exception ex) {
      String subs[] = new String[2];
      subs[0] = type;
      subs[1] = ex.toString();
      throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.IDATAXMLCODER_DECODING, "", subs);
    }
    return (Number) putHash(n, e);
  }

  /**
   * Decode a number.
   */
  public Number doNumberDecode(ElementNode e) throws IOException {
    // The type names a class in java.lang or java.math with a String constructor.
    Number n = null;
    String type = attribute(e, "type");
    Class cl = null;
    try {
      // The lookup tries java.lang first and quietly falls back to java.math. Example: type
      // "Integer" with text "42" builds new Integer("42"). The class must be a Number with a
      // public String constructor, or decoding fails.
      cl = Class.forName("java.lang." + type);
    }
    catch (Exception ex) {
    }
    try {
      Class[] cs = new Class[1];
      cs[0] = Class.forName("java.lang.String");
      if (cl == null) {
          cl = Class.forName("java.math." + type);
      }
      if (!Number.class.isAssignableFrom(cl)) {
          throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", type);
      }
      Constructor cn = cl.getConstructor(cs);
      Object[] sig = new Object[1];
      sig[0] = e.getText();
      n = (Number) cn.newInstance(sig);
    }
    catch (Exception ex) {
      throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", type);
    }
    return (Number) putHash(n, e);
  }

  /**
   * Decode an array.
   */
  public Object doArrayDecode(ElementNode e) throws IOException,
      WMDocumentException {
    // An object element is a back-reference to an array already decoded, and a null element stands
    // for a null array.
    if (name(e) == objectTag) {
      return getHash(e);
    }
    else if (name(e) == nullTag) {
      return null;
    }
    String t = attribute(e, "type");
    String d = attribute(e, "depth");
    if (t == null) {
      return null;
    }
    // When depth is absent it is taken as 1. Only depth 1 and 2 are written by openTag.
    int depth = (d != null) ? Integer.parseInt(d) : 1;
    // javaclass may be null if not present.
    String javaclass = attribute(e, "javaclass");
    Name type = Name.create(t);
    return doArrayDecode(e, type, depth, javaclass);
  }

  /**
   * Decode an array.
   */
  public Object doArrayDecode(ElementNode e, Name type, int depth, String javaclass) throws IOException,
                                                                         WMDocumentException {
    if (name(e) == objectTag) {
      return getHash(e);
    }
    // The flag is captured before the loop because type is overwritten there with each element's
    // own tag.
    boolean objectType = type == objectTag;
    // Only children with the expected tag, null or object are kept; other elements are skipped.
    // For depth 2 the children are the inner array elements.
    ElementNode c[] = children(e, (depth > 1) ?  arrayTag : type);
    if (c == null) {
      return null;
    }
    Object[] co;
    if (depth == 2) {
        co = new String[c.length][];
    }
    else {
        if (type == valueTag) {
              co = new String[c.length];
        } else if (type == objectTag) {
            if (javaclass == null) {
                co = new Object[c.length];
            } else {
                try {
                    // The element class is loaded without being initialized. If it cannot be
                    // loaded, an Object[] is built instead.
                    co = (Object[])Array.newInstance(Class.forName(javaclass, false, XMLCoder.class.getClassLoader()), c.length);
                }
                catch (Exception cce) {
                    co = new Object[c.length];
                }
            }
        }
        else {
            co = new Values[c.length];
        }
    }
    for (int i = 0; i < c.length; i++) {
      ElementNode ne = c[i];
      if (name(ne) == objectTag) {
        co[i] = getHash(ne);
      } else if (name(ne) == nullTag) {
          co[i] = null;
      }
      else if (depth > 1) {
        co[i] = doArrayDecode(ne, type, depth - 1, javaclass);
      }
      else {
        if (objectType) { // unconstrained array
            // In an unconstrained array each element's own tag decides how it is decoded.
            type = name(ne) ;
        }
        if (type == valueTag) {
            if (name(ne) == nullTag) {
                co[i] = null ;
            }
            else {
                co[i] = doStringDecode(ne);
            }
        }
        else if (type == recordTag) {
           co[i] = (Values) doRecordDecode(ne, true, null);
        }
        else if (type == listTag) {
           co[i] = (java.util.Vector) doRecordDecode(ne, false, null);
        }
        else if (type == floatTag) {
            co[i] = doFloatDecode(ne);
        }
        else if (type == doubleTag) {
            co[i] = doDoubleDecode(ne);
        }
        else if (type == numberTag) {
            co[i] = doNumberDecode(ne);
        }
        else if (type == BooleanTag) { 
            co[i] = doBooleanDecode(ne);
        }
        else if (type == CharacterTag) {
            co[i] = doCharacterDecode(ne);
        }
        else if (type == dateTag) {
            co[i] = doDateDecode(ne);
        }
        else if (type == byteTag) {
            co[i] = doBytesDecode(ne);
        }
        else {
            // Elements with a tag not handled here become null rather than an error.
            co[i] = null ;
        }
      } // not depth>1
    }   // children
    // speciaize the arrays by type
    if (depth == 2) {
        if (type == valueTag) {
            return putHash((String[][])co, e);
        }
    }
    else {
      if (!objectType) {
            if (type == valueTag) {
                return putHash((String[])co, e);
            }
            else if (type == recordTag) {
                return putHash((Values[])co, e) ;
            }
      }
   }
   return putHash(co, e);
  }

  /**
   * Get tag name.
   */
  Name name(ElementNode e) {
    return e.getLocalName();
  }

  /**
   * Get all children of a certain type. This should only be used for
   * recordTag, arrayTag, listTag and objectTag.
   */
  ElementNode[] children(ElementNode e, Name type) throws WMDocumentException {
    List v = new List(), c = new List();
    Node node = e.getFirstChild();
    for (node = e.getFirstChild(); node != null; node = e.getNextSiblingOfChild(node)) {
      // node type 2: element
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        v.addElement(node);
      }
    }
    for (int i = 0; i < v.size(); i++) {
      ElementNode ne = (ElementNode) v.elementAt(i);
      Name n = name(ne);
      // For object arrays every child element is taken, whatever its tag.
      if ((type == objectTag) && (n != null)) { // unconstrained array
          c.addElement(ne) ;
      } else if (n == type || n == nullTag || n == objectTag) {
          c.addElement(ne);
      }
    }
    ElementNode ret[] = new ElementNode[c.size()];
    c.copyInto(ret);
    return ret;
  }

  /**
   * Lookup an object by its id.
   */
  Object getHash(ElementNode e) {
    // On decode the table is keyed by the id string. On encode it is keyed by the object itself.
    String oid = attribute(e, "idref");
    return hash.get(oid);
  }

  /**
   * Hash an object.
   */
  Object putHash(Object o, ElementNode e) {
    // Ids are recorded only when OIDs are on and the element has an id attribute. A decoder with
    // OIDs off keeps its table empty, so every idref resolves to null.
    if (useOIDs && o != null) {
      String oid = attribute(e, "id");
      if (oid != null) {
        hash.put(oid, o);
      }
    }
    return o;
  }

  /**
   * Get an attribute.
   */
  String attribute(ElementNode e, String attr) {
    return e.getAttributeValue(null, Name.create(attr));
  }
  /**
   * Decode a record.
   */
  public Object doRecordDecode(ElementNode e, boolean withNames, String asClass)
      throws IOException {
    if (name(e) == objectTag) {
      return getHash(e);
    }
    Object ret;
    // Records with names become Values, or an instance of the Codable class named by javaclass.
    // That class needs a no-arg constructor and is loaded without initialization. Lists become a
    // Vector, or an ArrayList when a class is given.
    if (withNames) {
      if (asClass == null) {
          ret = new Values();
      } else {
          try {
              asClass = Coder.getEquiv(asClass);
              Class recordClass = Class.forName(asClass, false, XMLCoder.class.getClassLoader());
              if (!Codable.class.isAssignableFrom(recordClass)) {
                  throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", asClass);
              }
              ret = recordClass.newInstance();
          }
          catch(Exception ex) {
              throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", asClass);
          }
      }
    }
    else {
        if (asClass == null) {
            ret = new Vector();
        }
        else {
            ret = new ArrayList();
        }
    }
    List c = new List();
    try {
      Node node = e.getFirstChild();
      IDataCursor cur = null; // only needed when decoding into a Values
      // Only element children count; text and whitespace between elements are ignored.
      for (node = e.getFirstChild(); node != null; node = e.getNextSiblingOfChild(node)) {
        // node type 2: element
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          c.addElement(node);
        }
      }
      if (c != null) {
        if (ret instanceof Values)
          cur = ((Values)ret).getIData().getCursor();
        for (int i = 0; i < c.size(); i++) {
          ElementNode ne = (ElementNode) c.elementAt(i);
          Name n = ne.getLocalName();
          if (n != null) {
            String nm = attribute(ne, "name");
            String cl = attribute(ne, "javaclass");
            Object v;
            if (n == recordTag) {
              v = doRecordDecode(ne, true, cl);
            }
            else if (n == listTag) {
              v = doRecordDecode(ne, false, null);
            }
            else if (n == arrayTag) {
              v = doArrayDecode(ne);
            }
            else if (n == valueTag) {
              v = doStringDecode(ne);
            } 
            else if (n == floatTag) {
                v = doFloatDecode(ne);
            }
            else if (n == doubleTag) {
                v = doDoubleDecode(ne);
            }
            else if (n == numberTag) {
                v = doNumberDecode(ne) ;
            }
            else if (n == dateTag) {
                v = doDateDecode(ne) ;
            }
            else if (n == BooleanTag) {
                v = doBooleanDecode(ne) ;
            }
            else if (n == CharacterTag) {
                v = doCharacterDecode(ne) ;
            }
            else if (n == byteTag) {
              v = doBytesDecode(ne);
            }
            else if (n == objectTag) {
                v = getHash(ne);
            }
            else if (n == nullTag) {
              v = null ;
            }
            else {
              // An unknown tag fails the whole decode rather than being skipped.
              throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", n.toString());
            }
            if (ret instanceof Values) {
                if (nm != null) {
                  // Names were encoded with XMLCoderHelper.encodeString when written and are
                  // decoded back here. Each entry is inserted after the previous one, so document
                  // order is kept. Unnamed entries are stored under the empty key.
                  cur.insertAfter(XMLCoderHelper.decodeString(nm), v);
                }
                else {
                  cur.insertAfter("", v);
                }
            }
            else if (ret instanceof Vector) {
                ((Vector) ret).addElement(v);
            }
            else if (ret instanceof ArrayList) {
                ((ArrayList) ret).add(v);
            }
            else if (ret instanceof Codable) {
               // give it to the poor Codable.
               ((Codable) ret).setValue(nm,v);
            }
          }
        }
      }
    }
    catch (WMDocumentException ex) {
    }
    // If a WMDocumentException occurs while reading children, the walk stops and the record built
    // so far is returned.
    return putHash(ret, e);
  }
}
