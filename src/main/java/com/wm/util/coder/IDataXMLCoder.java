/*
 * Converts IData trees to XML text and parses such XML back into IData, using one element per
 * value whose tag names the value's Java kind. encode writes a header carrying the root tag and
 * version, then doEncode walks the value recursively; openTag and closeTag build each element and
 * keep the indentation counter nest in step. decode finds the root element, records its version in
 * cVersion, and passes the first element child to doRecordDecode, which dispatches each child by
 * local name to the do*Decode helpers and doArrayDecode. When useOIDs is on, the shared hash table
 * maps objects to ids while encoding and ids to objects while decoding, so a repeated reference is
 * written and read as an object element with an idref. hash, nest, nextID and cVersion are
 * instance fields, so concurrent calls on one instance share and disturb them.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.MBoolean;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Base64;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Debug2;
import com.wm.util.IntegerList;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class IDataXMLCoder extends IDataCoder {

/**
 * Written as the version attribute of the root element by getHeader.
 */
static  final    double   version                     = 1.0;

/**
 * Element and attribute names; the decoders compare local names against these with ==, which works
 * only if Name.create returns one shared instance per string.
 */
static  Name      recordTag            = Name.create("record");
static  Name      idatacodableTag      = Name.create("idatacodable");
static  Name      idataportableTag     = Name.create("idataportable");
static  Name      arrayTag             = Name.create("array");
static  Name      floatTag             = Name.create("float");
static  Name      doubleTag            = Name.create("double");
static  Name      numberTag            = Name.create("number");
static  Name      valueTag             = Name.create("value");
static  Name      listTag              = Name.create("list");
static  Name      nullTag              = Name.create("null");
static  Name      objectTag            = Name.create("object");
static  Name      booleanTag           = Name.create("boolean");
static  Name      jbooleanTag          = Name.create("jboolean");
static  Name      dateTag              = Name.create("Date");
static  Name      CharacterTag         = Name.create("Character");
static  Name      gCalendarTag         = Name.create("GregorianCalendar");
static  Name      byteTag              = Name.create("byte");
static  Name      javaClassName        = Name.create("javaclass");
static  Name      nameName             = Name.create("name");
static  Name      typeName             = Name.create("type");
static  Name      versionName          = Name.create("version");
static  Name      depthName            = Name.create("depth");
static  Name      idrefName            = Name.create("idref");
static  Name      idName               = Name.create("id");
static  Name      YEAR                 = Name.create("year");
static  Name      MONTH                = Name.create("month");
static  Name      DAY                  = Name.create("day");
static  Name      HOUR                 = Name.create("hour");
static  Name      MIN                  = Name.create("min");
static  Name      SEC                  = Name.create("sec");
static  Name      MSEC                 = Name.create("millSec");
/**
 * Self-closing suffix used for null elements and calendar elements, which have no content.
 */
static  final    String    CLOSE_TAG                   = "/>";



/**
 * Calendars are encoded and rebuilt in the GMT zone, so encoder and decoder agree regardless of
 * the default zone.
 */
static final TimeZone UTC = TimeZone.getTimeZone("GMT"); 

/**
 * Set by the constructor; getHeader and getFooter wrap the output in it, and decode searches the
 * top-level nodes for a node with this local name.
 */
Name        rootTag;


/**
 * Only reported through getContentType; encoding always writes UTF-8 regardless of this value.
 */
String      ctype         = "text/xml";

/**
 * When false, pad returns "" and no newlines are written; no method here changes it.
 */
boolean     pretty        = true;
/**
 * Must be on when decoding too, because putHash only records ids when it is set, so idref elements
 * would otherwise resolve to null.
 */
boolean     useOIDs       = false;
boolean     useXMLHeader  = true;
boolean     first         = true;
boolean     ignoreInvalid = true; // skip unsupported types instead of throwing

/**
 * During encode the keys are the encoded objects and the values Integer ids; during decode the
 * keys are id strings and the values decoded objects. encode and decode each replace it at the
 * start.
 */
Hashtable   hash;
/**
 * Not reset by encode, so ids keep rising across successive encodes on the same instance.
 */
int         nextID        = 0;
/**
 * Current element depth; openTag increments it before padding and closeTag decrements it after
 * padding, so a start tag and its end tag line up.
 */
int         nest          = 0;

/**
 * Set to the constant by encode and to the root's version attribute (1.0 when absent) by decode.
 */
double      cVersion;

public IDataXMLCoder() {
    rootTag   = Name.create("IDataXMLCoder");
}


/**
 * With false the output starts with the two newlines and the root element, without the XML
 * declaration.
 */
public void setUseXMLHeader(boolean use) {
    useXMLHeader = use;
}


/**
 * Turns on id tracking so shared or repeated objects are written once and later referenced by
 * idref.
 */
public void setUseOIDs(boolean use) {
    useOIDs = use;
}

/**
 * Controls how objects that cannot be encoded are handled.  If ignore=true (the default),
 * such objects are logged and skipped; otherwise an InvalidDatatypeException is thrown.
 * @param ignore
 */
public void setIgnoreInvalid(boolean ignore) {
   ignoreInvalid = ignore;
}

/**
 * Static, so one setClassLoader call affects every instance, including reflective decoding in
 * doNumberDecode, doArrayDecode and doRecordDecode.
 */
private static ClassLoader cloader = null;


public static void setClassLoader(ClassLoader cl) {
    cloader = cl;
}


/**
 * Without a configured loader the class is looked up through this class's own loader with
 * initialization deferred; otherwise the configured loader decides.
 */
private Class loadClass(String cname) throws ClassNotFoundException {
    Class clazz = null;
    if (cloader == null) {
        clazz = Class.forName(cname, false, IDataXMLCoder.class.getClassLoader());
    } else {
        clazz = cloader.loadClass(cname); 
    }
    return clazz;
}


/**
 * With defaults this yields the XML declaration, two newlines, then a root start tag such as
 * version="1.0", since Double.toString(1.0) is "1.0".
 */
private String getHeader() {
    return Strings.cat(
    		useXMLHeader ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" : "",
            "\n\n<", rootTag.toString(),
            " version=\"", Double.toString(version),"\">\n"
    );
}


/**
 * Closes the root element opened by getHeader; the two must use the same rootTag.
 */
private String getFooter() {
    return Strings.cat(
            "</", rootTag.toString(),
            ">\n"
    );
}


public void setContentType(String ctype) {
    this.ctype  = ctype;
}


public String getContentType() {
    return ctype;
}

                                                                              

/**
 * Encodes the specified IData to the output stream.  Will encode any IData-
 * serializable object, but certain peculiar instances of keys such as Tables or
 * IDataCodable instances implementing other interfaces may not be handled
 * correctly.
 *
 * @param os - An OutputStream instance.
 * @param data - An IData serializable instance object.
 */
public void encode(OutputStream os, IData data)
    throws IOException, InvalidDatatypeException {
    cVersion = version;

    first    = true;
    // A fresh table per call, so ids from an earlier encode are never referenced, although nextID
    // keeps counting.
    hash     = new Hashtable();

    // A null argument encodes as an empty record, so decode always finds a root record element.
    if (data == null) {
        data = IDataFactory.create();
    }

    // The writer is flushed but not closed, leaving the caller's stream open and owned by the
    // caller.
    Writer          stream = new BufferedWriter(new OutputStreamWriter(os, "UTF8"));

    stream.write(getHeader());
    // The root value is passed with a null name, so its element carries no name attribute.
    doEncode(stream, null, data);
    stream.write(getFooter());
    stream.flush();
}



/**
 * Decodes the specified data from the input stream into an IData object.
 *
 * @param is - An InputStream instance.
 *
 * @return - An IData instance filled with the decoded data.
 */

public IData decode(InputStream is)
    throws IOException, InvalidDatatypeException {
    Document doc = null;
    try {
        doc = new Document(is, null,null, false,true);
        return decode(doc);
    }
    catch (WMDocumentException e) {
        throw new InvalidDatatypeException(e.toString());
    }
}

/**
 * Decodes the specified data from the Document object into an IData object.
 *
 * @param doc - A Document instance.
 *
 * @return - An IData instance filled with the decoded data.
 */
public IData decode(Document doc)
    throws IOException, InvalidDatatypeException {

    // Clears ids left from any previous decode so stale idrefs cannot match.
    hash = new Hashtable();
    byte[] bhdr = new byte[64];

    try {
        // Walks the top-level siblings until the one named rootTag, skipping the XML declaration
        // and any other nodes.
        Node root = doc.getFirstChild();
        while (root != null) {
            if (rootTag.equals(root.getLocalName())) {
                break;
            }
            root = doc.getNextSiblingOfChild(root);
        }
        if (root == null) {
            throw new InvalidDatatypeException(
            	CoderExceptionBundle.class,
				CoderExceptionBundle.IDATAXMLCODER_DATATYPE, ""
            );
        }
        String sVersion = root.getAttributeValue(null, versionName);
        if (sVersion == null) {
            cVersion = 1.0;
        }
        else {
            // A non-numeric version attribute raises NumberFormatException, which the
            // WMDocumentException handler below does not catch.
            cVersion = (new Double(sVersion)).doubleValue();
        }
        // Skips text and whitespace nodes so rootData is the first element child of the root.
        Node rootData = root.getFirstChild();
        while (rootData != null) {
            // 2 is the element node type
            if (rootData.getNodeType() == Node.ELEMENT_NODE) {
                break;
            }
            rootData = root.getNextSiblingOfChild(rootData);
        }

        // A javaclass attribute on the top record makes doRecordDecode build that concrete class
        // instead of a default IData.
        String javaclass = attribute((ElementNode)rootData, javaClassName);

        // withNames true makes every child a named entry of the resulting record.
        return (IData)doRecordDecode((ElementNode)rootData, true,javaclass);
    }
    catch (WMDocumentException e) {
        throw new InvalidDatatypeException(e.toString());
    }
}


/**
 * Two spaces per level, so pad(3) returns six spaces; returns "" whenever pretty is off.
 */
String pad(int len) {

    if (!pretty) {
        return "";
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < len; i++) {
        sb.append("  ");
    }
    return sb.toString();
}


/**
 * The first time an object is seen it gets the next id and false is returned so the caller writes
 * it in full; a later sighting writes an object element with idref and returns true. Hashtable
 * compares with equals, so two equal but distinct values, such as equal strings, share one id.
 */
private boolean inHash(Writer stream, Object o, String name)
    throws java.io.IOException {

    if (useOIDs && o != null) {
        Integer existing = (Integer)hash.get(o);
        if (existing == null) {
            hash.put(o, new Integer(nextID++));
            return false;
        }
        // This element bypasses openTag, so it is indented at nest + 1 without changing nest.
        stream.write(Strings.cat(
            pad(nest + 1),
            new StringBuffer().append("<").append(objectTag.toString()).toString(),
            attrEncode("idref", existing.toString()),
            attrEncode("name", name),
            "/>",
            (pretty ? "\n" : "")
        ));
        return true;
    }
    return false;
}


/**
 * A null value drops the attribute entirely; the value is inserted as given, so callers must
 * escape it beforehand, as doEncode does for names.
 */
private String attrEncode(String attr, String val) {
    if (val != null) {
        return (Strings.cat(" ", attr, "=\"", val, "\""));
    }
    return ("");
}


/**
 * Builds the start tag with optional name, type, depth, id and javaclass attributes, and raises
 * nest by one. Values that are written as text get no newline after the tag so their content and
 * end tag share its line.
 */
private String openTag(Name type, String name, Object o, String javaclass) {
    
    String depth  = null;
    String subtype = null;
    String oid     = null;
    boolean value = false;
    
    // inHash has usually just registered o, so this lookup normally finds that id rather than
    // allocating another.
    if (useOIDs) {
        Integer i = (Integer)hash.get(o);
        if (i == null) {
            i = new Integer(nextID++);
            hash.put(o, i);
        }
        oid = i.toString();
    }
    
    // value types are printed on the same line as their tags
    if (o instanceof String) { 
        value = true;
    }
    
    else if (o instanceof String[]) {
        subtype = valueTag.toString();
        depth   = "1";
    }
    else if (o instanceof String[][]) {
        subtype = valueTag.toString();
        depth   = "2";
    }
    else if (o instanceof IDataCodable[]) {
        subtype = idatacodableTag.toString();
        depth   = "1";
    }
    else if (o instanceof IDataPortable[]) {
        subtype = idataportableTag.toString();
        depth   = "1";
    }
    else if (o instanceof IData[]) {
        subtype = recordTag.toString();
        depth   = "1";
    }
    else if (o instanceof Object[]) {
    
        // Decides whether every non-null element shares one class, which chooses between a typed
        // array and a mixed object array.
        int len = ((Object[])o).length;
        boolean same = true;
        
        boolean isAllNull = true;
        
        Class firstNonNullClass = 
        	Object.class;
        		
        int i;
        for (i = 0; i < len; i++) {
            if (((Object[])o)[i] != null) {
                firstNonNullClass = ((Object[])o)[i].getClass();
                isAllNull = false;
                break;
            }
        }
        
        // firstNonNullClass is still Object here when all elements are null or the first non-null
        // element is a plain Object.
        if (firstNonNullClass == 
        	Object.class) {
        	
            // For an all-null array the declared component type stands in; an all-null Integer[3]
            // gives Integer, while an all-null array of arrays counts as mixed.
            if (isAllNull) {
                Class componentType = o.getClass().getComponentType();
                if (componentType.isArray()) {
                	same = false;
                }
                else {
                	firstNonNullClass = componentType;
                }
            }
            else {
                // A non-null element whose class is exactly Object makes the array mixed.
                same = false;
            }
        }
        else {
            // isInstance accepts subclasses of the first class; for a Number[] holding an Integer
            // then a Long the Long fails, so the array is mixed and gets no javaclass.
            for (i = 0; i < len; i++) {
                if (((Object[])o)[i] != null) {
                    same = firstNonNullClass.isInstance(((Object[])o)[i]);
                    if (!same) {
                        break;
                    }
                }
            }
        }
        
        if (!same) {
            subtype  = objectTag.toString();
            depth    = "1";
        }
        else if (   (o instanceof Boolean[])
                 || (o instanceof Character[])
                 || (o instanceof Date[])
                 || (o instanceof Number[])
                 || (o instanceof Vector[])
                ) {
            subtype  = objectTag.toString();
            depth    = "1";
            try {
                javaclass = firstNonNullClass.getName();
            }
            catch (Exception cce) {
                javaclass = null;
            }
        }
        else if (isAllNull || firstNonNullClass == String.class
                 || StringCodable.class.isAssignableFrom(firstNonNullClass)) {
            subtype = valueTag.toString();
        }
        else {
            subtype = objectTag.toString();
        }
        
        // Every Object[] branch ends with depth 1, overriding nothing since the mixed branch
        // already set the same.
        depth   = "1";
    }       
    else if (o instanceof Number) {
       // The concrete class name becomes the type attribute that doNumberDecode loads
       // reflectively, e.g. type="java.lang.Integer" for an Integer.
       subtype = o.getClass().getName();
       value = true;
    }
    else if (o instanceof MBoolean) {
    	value = true;
    }
    else if (o instanceof Boolean) {
    	value = true;
    }
    else if (o instanceof Date) {
    	value = true;
    }
    else if (o instanceof Character) {
    	value = true;
    }
    else if (o instanceof GregorianCalendar) {
        value = true;
    }

    String tag = Strings.cat(
            type.toString(),
            attrEncode("name", name),
            attrEncode("type", subtype),
            attrEncode("depth", depth),
            attrEncode("id", oid),
            attrEncode("javaclass", javaclass)
    );
    // nest is raised before padding, so a top-level element opened at nest 0 is indented two
    // spaces and leaves nest at 1.
    return Strings.cat(
            (pretty ? pad(++nest) : ""),
            "<", tag, ">",
            (pretty && !value ? "\n" : ""));
}


private String closeTag(Name type) {
	return closeTag(type, pretty);
}


/**
 * Value elements pass pad false because their end tag follows the text on the start tag's line;
 * nest drops only after the padding is computed.
 */
private String closeTag(Name type, boolean pad) {
	
                                     
    String s = Strings.cat(
        (pad ? pad(nest) : ""),
        "</", type.toString(), ">",
        (pretty ? "\n" : "")
    );
    nest--;
    return s;
}


/**
 * Writes one value as an element, recursing into records, lists and arrays; the order of the
 * instanceof checks decides which tag an object that fits several kinds receives.
 */
private void doEncode(Writer stream, String name, Object data)
    throws IOException {
    
    // The name is escaped here once, since attrEncode inserts it unchanged.
    name = XMLCoderHelper.encodeString(name);

    // Runs before the null check; inHash ignores null, so null values are never given ids.
    if (inHash(stream, data, name)) {
        return;
    }

    // Null becomes an empty self-closing element; it bypasses openTag, so nest is left unchanged.
    if (data == null) {
        stream.write(Strings.cat(
            pad(nest + 1),
            "<", nullTag.toString(),
            (name != null) ? Strings.cat(" name=\"", name, "\"") : "",
            CLOSE_TAG,
            (pretty ? "\n" : "")
        ));
        return;
    }

    // These wrappers are reduced to their Values or string first, then fall through to the
    // ordinary type checks below.
    if (data instanceof ValuesCodable) {
        data = ((ValuesCodable)data).getValues();
    }
    else if (data instanceof StringCodable) {
        data = ((StringCodable)data).getValue();
    }

    // Table instances skip the IDataCodable and IDataPortable branches and are handled by a later
    // check instead.
    if ((data instanceof IDataCodable) && !(data instanceof Table)) {
        IData idat = ((IDataCodable)data).getIData();
        IDataCursor cursor = idat.getCursor();
        // The concrete class name goes into javaclass so doRecordDecode can instantiate it and
        // call setIData.
        stream.write(openTag(idatacodableTag, name, data, data.getClass().getName()));
        while (cursor.next()) {
            doEncode(stream, cursor.getKey(), cursor.getValue());
        }
        cursor.destroy();
        stream.write(closeTag(idatacodableTag));
        return;
    }
    else if (data instanceof IData) {
        stream.write(openTag(recordTag, name, data, data.getClass().getName()));
        IDataCursor cursor = ((IData)data).getCursor();
        while (cursor.next()) {
            doEncode(stream, cursor.getKey(), cursor.getValue());
        }
        cursor.destroy();
        stream.write(closeTag(recordTag));
        return;
    }
    else if ((data instanceof IDataPortable) && !(data instanceof Table)) {
        IData idat = ((IDataPortable)data).getAsData();
        IDataCursor cursor = idat.getCursor();
        stream.write(openTag(idataportableTag, name, data, data.getClass().getName()));
        while (cursor.next()) {
            doEncode(stream, cursor.getKey(), cursor.getValue());
        }
        cursor.destroy();
        stream.write(closeTag(idataportableTag));
        return;
    }
    else if (data instanceof Codable) {
        // Codable objects are written as records carrying javaclass; decoding instantiates that
        // class and feeds each child through setValue.
        stream.write(openTag(recordTag, name, data, data.getClass().getName()));
        String[] keys;

        keys = ((Codable)data).getValueKeys();
        for (int i = 0; i < keys.length; i++) {
            doEncode(stream, keys[i], ((Codable)data).getValue(keys[i]));
        }
        stream.write(closeTag(recordTag));
        return;
    }
    else if (data instanceof Vector) {
        // Vector elements are written without names and decode back into a Vector in the same
        // order.
        stream.write(openTag(listTag, name, data, null));
        for (int i = 0; i < ((Vector)data).size(); i++) {
            doEncode(stream, null, ((Vector)data).elementAt(i));
        }
        stream.write(closeTag(listTag));
        return;
    }
    else if (data instanceof Float) {
        stream.write(openTag(floatTag, name, data, null));
        stream.write(((Float)data).toString());
        stream.write(closeTag(floatTag, false));
    }
    else if (data instanceof Double) {
        stream.write(openTag(doubleTag, name, data, null));
        stream.write(((Double)data).toString());
        stream.write(closeTag(doubleTag, false));
    }
    else if (data instanceof Number) {
        stream.write(openTag(numberTag, name, data, null));
        stream.write(((Number)data).toString());
        stream.write(closeTag(numberTag, false));
    }
    else if (data instanceof MBoolean) {
        stream.write(openTag(booleanTag, name, data, null));
        stream.write(((MBoolean)data).toString());
        stream.write(closeTag(booleanTag, false));
    }
    else if (data instanceof String) {
        // Only <, > and & are escaped, which is enough for element text; quotes need no escaping
        // outside attributes.
        stream.write(openTag(valueTag, name, data, null));
        String dStr = ((String)data);
        int iLength = dStr.length();
        for (int i = 0; i < iLength; i++) {        	
            int ch = dStr.charAt(i);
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
                stream.write(ch);
            }
        }
        stream.write(closeTag(valueTag, false));
    }
    else if (data instanceof Boolean) {
        stream.write(openTag(jbooleanTag, name, data, null));
        stream.write(((Boolean)data).toString());
        stream.write(closeTag(jbooleanTag, false));
    }
    else if (data instanceof Date) {
        // Date.toString has no milliseconds, so a decoded Date keeps whole seconds only;
        // doDateDecode parses this same layout.
        stream.write(openTag(dateTag, name, data, null));
        stream.write(((Date)data).toString());
        stream.write(closeTag(dateTag, false));
    }
    else if (data instanceof Character) {
        stream.write(openTag(CharacterTag, name, data, null));
        Character character = (Character)data;
        int ch = character.charValue();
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
            stream.write(character.toString());
        }
        stream.write(closeTag(CharacterTag, false));
    }
    else if (data instanceof byte[]) {
        // byte[] is not an Object[], so it needs its own branch; the bytes are Base64 text that
        // doBytesDecode reverses.
        stream.write(openTag(byteTag, name, data, null));
        byte[] bytes = Base64.encode((byte[])data, false);
        String tmp = new String(bytes);
        stream.write(tmp);
        stream.write(closeTag(byteTag));
    }
    else if (data instanceof Object[]) {
        // Reached by every Object[], including String[] and IData[] already typed by openTag;
        // elements are written without names.
        stream.write(openTag(arrayTag, name, data, null));
        Object[] oArray = (Object[])data;
        int iLength = oArray.length;
        for (int i = 0; i < iLength; i++) {
        	doEncode(stream, null, oArray[i]);
        }
        stream.write(closeTag(arrayTag));
    }
    else {
        // log the type that has no encoding
    	String[] parms = {data.getClass().getName()};
        JournalLogger.log(7,
        	Debug2.FAC_CODER,
        	2,
            parms
        );
        
        if (!ignoreInvalid) {        
      		throw new InvalidDatatypeException(
      			CoderExceptionBundle.class,
				CoderExceptionBundle.IDATAXMLCODER_ENCODING, "", data.getClass().getName()
            );
        }
    }
}

/**
 * Returns the element's text and registers it under the element's id.
 */
private String doStringDecode(ElementNode e) throws IOException, WMDocumentException {
    return (String)putHash(e.getText(), e);
}


/**
 * Builds the number by calling a String constructor on the class in the type attribute; type
 * java.lang.Integer with text 42 yields an Integer of 42. asSubclass rejects non-Number classes,
 * and any failure is rethrown with the type and cause.
 */
private Number doNumberDecode(ElementNode e) throws IOException {

    String type = attribute(e, typeName);
    Number n;

    try {
        Class[] ctorParams = { Class.forName("java.lang.String") };
        Class clazz = loadClass(type).asSubclass(Number.class);
        Constructor constructor = clazz.getConstructor( ctorParams );
        Object[] args = { e.getText() };
        n = (Number)constructor.newInstance(args);
    }
    catch (Exception ex) {
        String[] subs = { type, ex.toString() };
        throw new InvalidDatatypeException(
        	CoderExceptionBundle.class,
			CoderExceptionBundle.IDATAXMLCODER_DECODING, "", subs
        );
    }
    return (Number)putHash(n, e);
}


/**
 * These spellings equal what Float.toString and Double.toString produce for the special values.
 */
public static final String NUMBER_NAN                = "NaN";
public static final String NUMBER_NEGATIVE_INFINITY  = "-Infinity";
public static final String NUMBER_POSITIVE_INFINITY  = "Infinity";


private Number doFloatDecode(ElementNode e) throws IOException {
    // The type attribute is read only to name it in the error message.
    String type = attribute(e, typeName);
    Number n;
    try {
    	String floatStr = e.getText();
    	if (floatStr.equals(NUMBER_NAN)) {
    		n = new Float(Float.NaN);
    	}
    	else if (floatStr.equals(NUMBER_NEGATIVE_INFINITY)) {
    		n = new Float(Float.NEGATIVE_INFINITY);
    	}
    	else if (floatStr.equals(NUMBER_POSITIVE_INFINITY)) {
        		n = new Float(Float.POSITIVE_INFINITY);
    	}
    	else {
    	    n = new Float(floatStr);
    	}
    }
    catch (Exception ex) {
        String[] subs = { type, ex.toString() };
        throw new InvalidDatatypeException(
			CoderExceptionBundle.class,
			CoderExceptionBundle.IDATAXMLCODER_DECODING, "", subs
        );
    }
    return (Number)putHash(n, e);
}


private Number doDoubleDecode(ElementNode e) throws IOException {

    String type = attribute(e, typeName);
    Number n;
    try {
    	String doubleStr = e.getText();
    	if (doubleStr.equals(NUMBER_NAN)) {
        		n = new Double(Double.NaN);
    	}
    	else if (doubleStr.equals(NUMBER_NEGATIVE_INFINITY)) {
    		n = new Double(Double.NEGATIVE_INFINITY);
    	}
    	else if (doubleStr.equals(NUMBER_POSITIVE_INFINITY)) {
    		n = new Double(Double.POSITIVE_INFINITY);
    	}
    	else {
        	n = new Double(doubleStr);
    	}
    }
    catch (Exception ex) {
        String[] subs = { type, ex.toString() };
        throw new InvalidDatatypeException(
        	CoderExceptionBundle.class,
			CoderExceptionBundle.IDATAXMLCODER_DECODING, "", subs
        );
    }
    return (Number)putHash(n, e);
}

/**
 * Keeps only the first character of the text; empty text throws and is rethrown as a decoding
 * error.
 */
public Character doCharacterDecode(ElementNode e) throws IOException {

    Character character = null;

    try {
        character = new Character(e.getText().charAt(0));
    }
    catch (Throwable t) {
        throw new InvalidDatatypeException(
        	CoderExceptionBundle.class,
			CoderExceptionBundle.IDATAXMLCODER_DECODING_1, "", t.toString()
        );
    }

    return (Character)putHash(character, e);
}


private MBoolean doBooleanDecode(ElementNode e) throws IOException {

    MBoolean b = null;

    try {
        b = new MBoolean(e.getText());
    }
    catch (Exception ex) {
        throw new InvalidDatatypeException(
			CoderExceptionBundle.class,
			CoderExceptionBundle.IDATAXMLCODER_DECODING_1, "", ex.toString()
        );
    }
    return (MBoolean)putHash(b, e);
}


/**
 * Boolean's String constructor yields true only for "true" in any case; any other text gives false
 * rather than an error.
 */
private Boolean doJBooleanDecode(ElementNode e) throws IOException {

    Boolean b = null;

    try {
        b = new Boolean(e.getText());
    }
    catch (Exception ex) {
        throw new InvalidDatatypeException(
			CoderExceptionBundle.class,
			CoderExceptionBundle.IDATAXMLCODER_DECODING_1, "", ex.toString()
        );
    }
    return (Boolean)putHash(b, e);
}


/**
 * The pattern matches Date.toString output in US locale, which is how doEncode writes dates.
 */
private Date doDateDecode(ElementNode e) throws IOException {

    Date d = null;

    try {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
        d = sdf.parse(e.getText());
    }
    catch (Exception ex) {
        throw new InvalidDatatypeException(
			CoderExceptionBundle.class,
			CoderExceptionBundle.IDATAXMLCODER_DECODING_1, "", ex.toString()
        );
    }
    return (Date)putHash(d, e);
}


/**
 * Handles idref and null placeholders, then reads type and depth; a missing type yields null and a
 * missing depth defaults to 1.
 */
private Object doArrayDecode(ElementNode e) throws IOException, WMDocumentException {

    if (name(e) == objectTag) {
        return getHash(e);
    }

    if (name(e) == nullTag) {
        return null;
    }

    String  typeStr   = attribute(e, typeName);
    String  depthStr  = attribute(e, depthName);

    if (typeStr == null) {
        return null;
    }
    
    // A non-numeric depth attribute throws NumberFormatException straight to the caller.
    int     depth     = (depthStr != null ? Integer.parseInt(depthStr) : 1);
    Name    type      = Name.create(typeStr);

    return doArrayDecode(e, type, depth);
}

    
/**
 * Chooses the Java array class from type and depth, decodes each selected child into it, and
 * registers the result under the element's id.
 */
private Object doArrayDecode(ElementNode e, Name type, int depth)
	throws IOException, WMDocumentException {
	
    Object[]     co;
    boolean      objectType = (type == objectTag);
    boolean		 allIDataValues = true;

    if (name(e) == objectTag) {
        return getHash(e);
    }

    // For nested arrays only inner array elements (and null or object placeholders) are taken; for
    // object arrays every named element is.
    ElementNode[]  c  = children(e, depth > 1 ? arrayTag : type);

    if (c == null) {
        return null;
    }

    // Depth 2 is written only for String[][], so it always builds an array of String rows.
    if (depth == 2) {
        co = new String[c.length][];
    }
    else if (type == valueTag) {
        co = new String[c.length];
    }
    else if (type == objectTag) {
        // A javaclass attribute gives a typed array such as Integer[]; if the class cannot be
        // loaded the result is a plain Object[].
        String javaclass = attribute(e, javaClassName);
        if (javaclass == null) {
            co = new Object[c.length];
        }
        else {
            try {
                co = (Object [])Array.newInstance
                     (loadClass(javaclass), c.length);
            } catch (Exception cce) {
                co = new Object[c.length];
            }
        }
    }
    else if (type == idatacodableTag) {
        co = new IDataCodable[c.length];
    }
    else if (type == idataportableTag) {
        co = new IDataPortable[c.length];
    }
    else {
        // Any other type, which here means record, yields an IData[].
        co = new IData[c.length];
    }

    for (int i = 0; i < c.length; i++) {
        ElementNode ne = c[i];
	    
        if (name(ne) == objectTag) {
            co[i] = getHash(ne);
        }
        else if (name(ne) == nullTag) {
            co[i] = null;
        }
        else {
	        // Each row of a depth-2 array is itself decoded as an array with depth 1, producing
	        // the String[] rows.
	        if (depth > 1) {
    	        co[i] = doArrayDecode(ne, type, depth - 1);
        	}
        	else {
            	if (objectType) {
                	// In object arrays each element's own tag chooses its decoder, so type is
                	// overwritten here; the saved objectType flag, not type, decides the return
                	// path below.
                	type = name(ne);
            	}
            	
            	if (type == valueTag) {
                	if (name(ne) != nullTag) {
                    	co[i] = doStringDecode(ne);
                	}
            	}
            	else if (type == idatacodableTag) {
                	String javaclass = attribute(ne, javaClassName);
               		co[i] = (IDataCodable)doRecordDecode(ne, true, javaclass);
            	}
            	else if (type == idataportableTag) {
                	String javaclass = attribute(ne, javaClassName);
                	co[i] = (IDataPortable)doRecordDecode(ne, true, javaclass);
            	}
            	else if (type == recordTag) {
                	String javaclass = attribute(ne, javaClassName);
                	co[i] = (IData)doRecordDecode(ne, true, javaclass);
                	// Records as soon as any record is not a Values, which decides below whether
                	// the array is retyped.
                	if (!(co[i] instanceof Values)) {
                	    allIDataValues = false;
                	}
            	}
            	else if (type == listTag) {
                	co[i] = (Vector)doRecordDecode(ne, false, null);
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
            	else if (type == jbooleanTag) {
                	co[i] = doJBooleanDecode(ne);
            	}
            	else if (type == booleanTag) {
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
                	// Unrecognized element tags inside an array become null entries rather than
                	// errors.
                	co[i] = null;
                }
        	}
    	}
    }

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
        		// When every record decoded as Values the array is copied into a Values[] of the
        		// same length; null entries copy across unchanged.
        		if (co instanceof IData[] && allIDataValues) {
        		    Values[] va = new Values[co.length];
                    System.arraycopy(co, 0, va, 0, co.length);
                    co = va;
        		}
    	    	return putHash((IData[])co, e);
    		} 
        }
    }
    return putHash(co, e);
}


/**
 * Base64 text is ASCII, so the default-charset getBytes does not alter it; the id entry is the one
 * doStringDecode records.
 */
private Object doBytesDecode(ElementNode ne) throws IOException, WMDocumentException {
    byte[] b = null;
    String tmp = doStringDecode(ne); 
    b = tmp.getBytes();
    b = Base64.decode(b);
    return b;
}


private Name name(ElementNode e) {
    return e.getLocalName();
}


/**
 * Collects the element children of e, then keeps those matching type plus null and object
 * placeholders; for objectTag every element with a local name is kept. Nonmatching elements are
 * silently left out.
 */
private ElementNode[] children(ElementNode e, Name type)
	throws WMDocumentException {
	
    List  elements = new List();
    List  selected = new List();
    
    Node node = e.getFirstChild();
    node = e.getFirstChild();
    while (node != null) {
        // 2 is the element node type
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            elements.addElement(node);
        }
        node=e.getNextSiblingOfChild(node);
    }
    
    for (int i = 0; i < elements.size(); i++) {
        ElementNode ne = (ElementNode)elements.elementAt(i);
        Name n = name(ne);
        
        if ((type == objectTag) && (n != null)) {
            selected.addElement(ne);
        }
        else if ((n == type) || (n == nullTag) || (n == objectTag)) {
            selected.addElement(ne);
        }
    }
    
    ElementNode[] ret = new ElementNode[selected.size()];
    selected.copyInto(ret);
    
    return ret;
}


/**
 * Returns null when the idref is absent or was never recorded, e.g. when useOIDs is off during
 * decode.
 */
private Object getHash(ElementNode e) {
    String oid = attribute(e, idrefName);
    return hash.get(oid);
}


/**
 * Records o under the element's id attribute only when useOIDs is on, and returns o so callers can
 * cast and return it in one step.
 */
private Object putHash(Object o, ElementNode e) {
    if (useOIDs && o != null) {
        String oid = attribute(e, idName);
        if (oid != null) {
            hash.put(oid, o);
        }
    }
    return o;
}


private String attribute(ElementNode e, Name attrName) {
    return e.getAttributeValue(null, attrName);
}


/**
 * Creates the container for a record or list, decodes each element child into it in document
 * order, and registers it under the element's id. withNames false yields a Vector; otherwise
 * asClass picks the IData, IDataCodable, Codable or IDataPortable class, defaulting to
 * IDataFactory.create.
 */
private Object doRecordDecode(ElementNode e, boolean withNames, String asClass)
	throws IOException {
	
    IData 			idata 	= null;
    Object      	ret 	= null;

    if (name(e) == objectTag) {
        return getHash(e);
    }

    if (name(e) == nullTag) {
        return null;
    }
 
    if (withNames) {
    	if (asClass == null) {
    		idata = IDataFactory.create();
    		ret = idata;
    	}
    	else {    	
        	try {
            	Class[] parmTypes = new Class[0];		
            	Object[] initArgs = new Object[0];
            
            	Class clazz = loadClass(asClass);
            	// IData classes are built through a public static no-argument create method;
            	// getMethod throws when it is missing, and the catch below rewraps that.
            	Class iData = Class.forName("com.wm.data.IData");
                	                
            	boolean isGeneric = iData.isAssignableFrom(clazz);
            
            	if (isGeneric) { 
            		Method meth = clazz.getMethod("create",  parmTypes);
            		if (meth == null) {
    					throw new InvalidDatatypeException(
    						CoderExceptionBundle.class,
    						CoderExceptionBundle.IDATAXMLCODER_RECORDDECODE, "", asClass
    		        	);
            		}
            		ret = (IData)meth.invoke(null, initArgs);
            	}
        		else if (IDataCodable.class.isAssignableFrom(clazz) || Codable.class.isAssignableFrom(clazz)
        		         || IDataPortable.class.isAssignableFrom(clazz)) {
            		ret = clazz.newInstance();
            	}
            
        	}

        	catch (Exception ex) {
	        	String[] subs = { asClass, ex.toString() };
            	throw new InvalidDatatypeException(
        			CoderExceptionBundle.class,
					CoderExceptionBundle.IDATAXMLCODER_DECODING, "", subs
        		);
        	}

	    	// IDataCodable is tested before IData, so a class that is both is filled through a
	    	// separate IData and setIData; a null ret fails all tests and throws.
	    	if (ret instanceof IDataCodable) {
	        	idata = IDataFactory.create();
	    	}
	    	else if (ret instanceof IData) {
	        	idata = (IData) ret;
	    	}
	    	else if (ret instanceof Codable) {
	        	idata = IDataFactory.create();
	    	} 
	    	else if (ret instanceof IDataPortable) {
	        	idata = IDataFactory.create();
	    	}
	    	else {
	            throw new InvalidDatatypeException(
					CoderExceptionBundle.class,
					CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", asClass
	            );
	    	}
    	}
    }
    else {
	    // Lists are unnamed, so children are appended in order and their name attributes are
	    // ignored.
	    ret = new Vector();
    }

    List  children = new List();
    try {
        // Only element nodes are kept, so whitespace between tags never becomes a value.
        Node node = e.getFirstChild();
        node = e.getFirstChild();
        while (node != null) {
            // 2 is the element node type
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                children.addElement(node);
            }
            node=e.getNextSiblingOfChild(node);
       }
        
        if (children != null) {
            IDataCursor cur = null;
            Object      v = null;

            for (int i = 0; i < children.size(); i++) {
                ElementNode ne = (ElementNode)children.elementAt(i);
                Name n = ne.getLocalName();

                if (n == null) {
                    continue;
                }

                // name and javaclass are read from every child; javaclass only matters for the
                // record kinds, name only for keyed containers.
                String nm = attribute(ne, nameName);
                String elemClass = attribute(ne, javaClassName);
                
                if (n == recordTag) {
                    v = doRecordDecode(ne, true, elemClass);
                }
                else if (n == idatacodableTag) {
                    v = doRecordDecode(ne, true, elemClass);
                }
                else if (n == idataportableTag) {
                    v = doRecordDecode(ne, true, elemClass);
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
                    v = doNumberDecode(ne);
                }
                else if (n == booleanTag) {
                    v = doBooleanDecode(ne);
                }
                else if (n == jbooleanTag) {
                    v = doJBooleanDecode(ne);
                }
                else if (n == dateTag) {
                    v = doDateDecode(ne);
                }
                else if (n == CharacterTag) {
                    v = doCharacterDecode(ne);
                }
                else if (n == objectTag) {
                    v = getHash(ne);
                }
                else if (n == byteTag) {
                    v = doBytesDecode(ne);
                }
                else if (n == nullTag) {
                    v = null;
                } 
                else {
                    throw new InvalidDatatypeException(
						CoderExceptionBundle.class,
						CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", n.toString());
                }

                // A fresh cursor is positioned at the end for each child and destroyed afterwards,
                // so entries keep document order; children without a name get the key "".
                if ((ret instanceof IData)
                    || (ret instanceof IDataCodable)
                    || (ret instanceof IDataPortable)
                    ) {
                    if (cur == null) {
                        cur = idata.getCursor();
                        cur.last();
                    }
                    if (nm != null) {
                        // Reverses the escaping doEncode applied with encodeString.
                        cur.insertAfter(XMLCoderHelper.decodeString(nm), v);
                    }else
                        cur.insertAfter("", v);
                }
                else if (ret instanceof Vector) {
                    ((Vector)ret).addElement(v);
                } else if (ret instanceof Codable) {
                    ((Codable)ret).setValue(nm, v);
                }
                if (cur != null) {
                    cur.destroy();
                    cur = null;
                }
            }
            
            // Codable kinds are populated only once all children are staged, so setIData or
            // setFromData sees the complete record.
            if (ret instanceof IDataCodable) {
                ((IDataCodable)ret).setIData(idata);
            }
            else if (ret instanceof IDataPortable) {
                ((IDataPortable)ret).setFromData(idata);
            }
        }
    }
    catch (WMDocumentException ex) {
	    String[] parms = {ex.toString()};
        JournalLogger.log(8,
        		Debug2.FAC_CODER,
        		2,
			    parms);
    }
    // Registration happens after the children are decoded, so an idref to this container resolves
    // only from elements that come after it.
    return putHash(ret, e);
}


/**
 * Writes a GregorianCalendar as one self-closing element carrying the UTC millisecond field and
 * the Date.toString text of its instant.
 */
private void doGregorianCalendarEncode(Writer stream, String name, Object data)
	throws IOException {
	
    String  src  = openTag(gCalendarTag, name, data, null);
    // Turns the start tag's closing > into a space so attributes can be appended before CLOSE_TAG;
    // a calendar counts as a value, so openTag added no newline.
    src = src.replace('>', ' ');
    
    GregorianCalendar date = (GregorianCalendar) data;
    
    GregorianCalendar calendar = new GregorianCalendar(UTC);
    calendar.setTime(date.getTime());
    
    String  year = String.valueOf(calendar.get(Calendar.YEAR));
    String  month = String.valueOf(calendar.get(Calendar.MONTH));
    String  day = String.valueOf(calendar.get(Calendar.DATE));
    String  hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
    String  minute = String.valueOf(calendar.get(Calendar.MINUTE));
    String  sec = String.valueOf(calendar.get(Calendar.SECOND));
    String  sMSec = String.valueOf(calendar.get(Calendar.MILLISECOND));
    String  time = date.getTime().toString();
          
    
    src=Strings.cat(src, attrEncode(MSEC.toString(), sMSec));
    src=Strings.cat(src, attrEncode("time", time));

    
    src=Strings.cat(src, CLOSE_TAG);
    stream.write(src);
    String newline = (pretty ? "\n" : "");
    // openTag raised nest but no closeTag follows, so the depth is lowered by hand.
    nest--;
    stream.write(newline);
}


/**
 * Rebuilds a calendar in GMT from the time attribute only, so the millSec attribute does not
 * contribute and precision is whole seconds. If parsing fails the stack trace is printed and the
 * calendar keeps its creation-time value.
 */
private GregorianCalendar doGregorianCalendarDecode(ElementNode e) {
 
    GregorianCalendar calendar = new GregorianCalendar(UTC);

    try {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
        Name time = Name.create("time");
        Date d = sdf.parse(e.getAttributeValue(null,time));
        calendar.setTime(d);
    } catch (Exception ex) {
        ex.printStackTrace();
    }

    return (GregorianCalendar) putHash(calendar, e);
}

    
    /**
     * Round-trips a byte[] through encode and decode and prints, for each position, whether the
     * decoded byte equals the original.
     */
    public static void main(String[] args) throws Exception {
		IDataXMLCoder c = new IDataXMLCoder();
		Values v = new Values();
		
		byte[] bytes = new byte[255];
		
		for (int i = 0 ; i < bytes.length; i++) {
			// Fills values -128 through 126: i = 0 gives -128 and i = 254 gives 126.
			bytes[i] = (byte)(-128 + i);
		}
		
		v.put("bytes", bytes);
		ByteOutputBuffer os = new ByteOutputBuffer();
		c.encode(os, v);
		InputStream is = new ByteArrayInputStream(os.toByteArray());
		IData id = c.decode(is);
		Values out = Values.use(id);
		byte[] bout = (byte [])out.get("bytes");
		boolean bad = false; 
		for (int i = 0; i < bytes.length; i++) {
			if (bout[i] != bytes[i]) {
				System.out.println("bytes["+i+"] bad:" + bytes[i] + " output:" + bout[i]);
				bad = true;
			} else {
				System.out.println("bytes["+i+"] good:" + bytes[i]);
				
			}
		}
		if (bad) {
			System.out.println("bad!");
		}
    }    

    /**
     * Given an Object of arbitrary depth (arrays), it returns a String naming the component type
     * and the dimensions of that Object, such as "javaType=java.lang.String [3][4][1]".
     */
    private String computeArrayType(Object[] array) {    
    	// Follows element 0 at each level, so it needs a non-null, non-empty element 0 wherever a
    	// further array level exists; for a String[3][4] it collects 3 then 4 and returns
    	// "javaType=java.lang.String [3][4]".
    	IntegerList iList = new IntegerList();
    	Class clazz = array.getClass();
    	
    	Object [] anArray = array;
    	while (true) {
    		iList.addInteger(anArray.length);
    		clazz = clazz.getComponentType();
    		if (clazz.isArray()) {
    			// Descends through element 0 while the component type is still an array, recording
    			// one length per level.
    			anArray = (Object [])anArray[0];
    		} else {
    			break;
    		}
    	}
    	
    	int [] dimensions = new int[iList.size()];
    	iList.copyInto(dimensions);
    	    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("javaType=").append(clazz.getName()).append(" [");
		// Each length is closed with ] and a [ opens the next one, so lengths 3 and 4 become
		// [3][4].
		for (int i = 0; i < dimensions.length; i++) {
		    sb.append(dimensions[i]).append(']');
		    if ((i+1) < dimensions.length) sb.append('[');
		}	
    	return sb.toString();
    }
}
