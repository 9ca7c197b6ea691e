/*
 * Models one field of a document type and converts it to and from a stored form. create reads the
 * stored type name and returns a record subclass for "record", a record-reference subclass for
 * "recref", and a plain NSField otherwise. The stored-values constructors reach readField because
 * NSNode's constructor calls the overridden setFromData. getValues and getAsData write the node
 * keys first and the field keys after them, leaving out null or zero properties, and readField
 * reads the same keys back. Type codes index FIELD_TYPES, and each writer turns an out-of-range
 * code into "unknown".
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.ContentTypeFactory;
import com.wm.lang.schema.TypeDef;
import com.wm.util.JavaWrapperType;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * A field of a document type: a name, a type (1 string, 2 record, 3 object, 4 record reference),
 * a dimension (0 scalar, 1 list, 2 table), flags, options, hints and a content type.
 */
public class NSField extends NSNode
{
    /**
     * These codes double as indexes into FIELD_TYPES, so a new code needs a matching name there.
     */
    public static final int FIELD_STRING = 1;
    public static final int FIELD_RECORD = 2;
    public static final int FIELD_OBJECT = 3;
    public static final int FIELD_RECORD_REF = 4;

    public static final String TYPE_KEY = "field";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    /** stored names of the field types, by type code */
    static final String[] FIELD_TYPES = {"unknown", "string", "record", "object", "recref"};

    public static final String KEY_NSF_NAME = "field_name";
    public static final String KEY_NSF_TYPE = "field_type";
    public static final String KEY_NSF_DIMENSIONS = "field_dim";
    public static final String KEY_NSF_OPTIONAL = "field_opt";
    public static final String KEY_NSF_NILLABLE = "nillable";
    public static final String KEY_NSF_OPTIONS = "field_options";
    public static final String KEY_NSF_HINTS = "field_hints";
    public static final String KEY_NSF_CONTENT_TYPE = "field_content_type";
    public static final String KEY_NSF_WRAPPER_TYPE = "wrapper_type";
    public static final String KEY_NSF_XMLNS = "field_xmlns";
    public static final String KEY_NSF_ENCODING_STYLE = "field_encoding_style";

    protected NSRecord parent;
    protected Object options;

    String name;
    int type;
    int dims;
    boolean optional;
    boolean nillable;
    /**
     * uiEditable is neither written nor read by the stored forms, so a field built from stored
     * values starts out editable.
     */
    boolean uiEditable = true;
    IData hints;
    ContentType contentType;
    int javaWrapperType;
    Name xmlNamespace;
    String encodingStyle;
    /**
     * Neither stored form writes schemaTypeName, and readField does not read it, so it is set only
     * through setSchemaTypeName.
     */
    QName schemaTypeName;

    public NSField(Namespace ns, String name, int type, int dims)
    {
        this(ns, NODE_UNKNOWN_TYPE, name, type, dims);
    }

    public NSField(Namespace ns, NSType ntype, String name, int type, int dims)
    {
        // No node name or package is given. Options, hints and content type start null, and the
        // flags start false.
        super(ns, null, null, ntype);
        this.name = name;
        this.type = type;
        this.dims = dims;
    }

    public NSField(Namespace ns, IData values)
    {
        // NSNode's constructor calls setFromData, which this class overrides to also run
        // readField. So the field properties are filled in before this constructor returns.
        super(ns, values);
    }

    NSField(Namespace ns, Values values)
    {
        // The values are passed as an IData, so this constructor takes the same setFromData path
        // as the IData constructor rather than setValues.
        super(ns, (IData)values);
    }

    /**
     * Creates the field that stored values describe: a record or record reference for types 2
     * and 4, a plain field otherwise; null for null values.
     */
    public static NSField create(Namespace ns, IData values)
    {
        if (values == null)
            return null;
        IDataCursor c = values.getCursor();
        // The stored type name is matched against FIELD_TYPES. For example, "record" gives 2 and
        // goes to NSRecord.createRecord, and "recref" gives 4. A missing or unknown name gives 0
        // and a plain field.
        int t = typeFromString(IDataUtil.getString(c, KEY_NSF_TYPE));
        c.destroy();
        switch (t) {
            case FIELD_RECORD:
                return NSRecord.createRecord(ns, values);
            case FIELD_RECORD_REF:
                return NSRecordRef.createRecordRef(ns, values);
            default:
                return new NSField(ns, values);
        }
    }

    public static NSField create(Namespace ns, Values values)
    {
        return create(ns, (IData)values);
    }

    public static boolean isRecordType(int type)
    {
        return type == FIELD_RECORD || type == FIELD_RECORD_REF;
    }

    static int typeFromString(String s)
    {
        // The search starts at index 1, so the stored name "unknown" and a null string both map to
        // 0.
        for (int i = 1; s != null && i < FIELD_TYPES.length; i++)
            if (FIELD_TYPES[i].equals(s))
                return i;
        return 0;
    }

    // ------------------------------------------------------------------ properties

    public String getName()              { return name; }
    public void setName(String name)     { this.name = name; }
    public int getType()                 { return type; }
    public void setType(int type)        { this.type = type; }
    public int getDimensions()           { return dims; }
    public void setDimensions(int dims)  { this.dims = dims; }
    public boolean isOptional()          { return optional; }
    public void setOptional(boolean b)   { optional = b; }
    public boolean isNillable()          { return nillable; }
    public void setNillable(boolean b)   { nillable = b; }
    public boolean isUIEditable()        { return uiEditable; }
    public void setUIEditable(boolean b) { uiEditable = b; }
    public IData getHints()              { return hints; }
    public void setHints(IData hints)    { this.hints = hints; }
    public String getEncodingStyle()     { return encodingStyle; }
    public void setEncodingStyle(String s) { encodingStyle = s; }
    public Name getXmlNamespace()        { return xmlNamespace; }
    public void setXmlNamespace(Name n)  { xmlNamespace = n; }
    public int getJavaWrapperType()      { return javaWrapperType; }
    public void setJavaWrapperType(int t) { javaWrapperType = t; }

    public String getJavaWrapperTypeString()
    {
        // javaWrapperType is used directly as an index, so it must lie within the array that
        // JavaWrapperType.getNames returns.
        return JavaWrapperType.getNames()[javaWrapperType];
    }

    public void setStringOptions(String[] opts)
    {
        options = opts;
    }

    public String[] getStringOptions()
    {
        // options holds whatever readField found under the options key, so this method returns
        // null unless that object is a String[].
        return (options instanceof String[]) ? (String[])options : null;
    }

    public IData[] getValueOptions()
    {
        // In this class, value options are always null.
        return null;
    }

    public ContentType getContentType()
    {
        return contentType;
    }

    public void setContentType(ContentType ct)
    {
        contentType = ct;
    }

    /**
     * The schema type of the field: the one set on it, else the name of its content type.
     */
    public QName getSchemaTypeName()
    {
        // An explicitly set name takes precedence. Only a TypeDef content type supplies a
        // fallback; any other content type gives null.
        if (schemaTypeName == null && contentType instanceof TypeDef)
            return ((TypeDef)contentType).getQName();
        return schemaTypeName;
    }

    public void setSchemaTypeName(QName qname)
    {
        schemaTypeName = qname;
    }

    /**
     * Checks a value of this field against its content type; the outcome goes to the
     * validation context.
     */
    public void validateContent(String value, Object validationContext)
    {
        // Without a content type nothing is checked and the validation context is left untouched.
        if (contentType != null)
            contentType.validate(value, validationContext);
    }

    // ------------------------------------------------------------------ structure

    public NSRecord getParentRecord()
    {
        return parent;
    }

    public void setParent(NSRecord parent)
    {
        this.parent = parent;
    }

    /**
     * The path of the field from its top record: the names of the enclosing fields joined by '/'.
     */
    public String getPath()
    {
        // A field without a parent record gives the empty string. Otherwise the parent's path gets
        // a slash and this name appended; for example, a parent path "/a" and the name "b" give
        // "/a/b".
        if (parent == null)
            return "";
        return parent.getPath() + "/" + name;
    }

    public Values getReportable()
    {
        return getValues();
    }

    /**
     * One line of a signature listing: direction, depth, type, dimensions and name.
     */
    public String getSigString(boolean in, int depth)
    {
        // For example, in=true, depth 1, type 1, one dimension and the name x give "in   string[]
        // x", with two spaces per depth level.
        StringBuffer sb = new StringBuffer(in ? "in " : "out ");
        for (int i = 0; i < depth; i++)
            sb.append("  ");
        // An out-of-range type code prints as "unknown" instead of throwing.
        sb.append(FIELD_TYPES[(type >= 0 && type < FIELD_TYPES.length) ? type : 0]);
        for (int i = 0; i < dims; i++)
            sb.append("[]");
        return sb.append(' ').append(name).toString();
    }

    // ------------------------------------------------------------------ copies

    public NSField fastClone()
    {
        // This is a shallow copy through NSNode.clone, so hints, options, content type and parent
        // are shared with the original.
        return (NSField)clone();
    }

    public Object deepClone()
    {
        // Starts from the shallow clone, then replaces the content type and hints with deep
        // copies. Options, xmlNamespace and parent stay shared.
        NSField f = (NSField)clone();
        if (contentType != null)
            f.contentType = (ContentType)contentType.deepClone();
        try {
            if (hints != null)
                f.hints = IDataUtil.deepClone(hints);
        } catch (java.io.IOException e) {
            // If deep-copying the hints fails with an IOException, this falls back to
            // IDataUtil.clone.
            f.hints = IDataUtil.clone(hints);
        }
        return f;
    }

    // ------------------------------------------------------------------ serialisation

    public Values getValues()
    {
        // The node keys come first from NSNode, then the field keys. optional and nillable are
        // stored as "true" or "false", and dims as a decimal string.
        Values v = super.getValues();
        v.put(KEY_NSF_NAME, name);
        v.put(KEY_NSF_TYPE, FIELD_TYPES[(type >= 0 && type < FIELD_TYPES.length) ? type : 0]);
        v.put(KEY_NSF_DIMENSIONS, Integer.toString(dims));
        v.put(KEY_NSF_OPTIONAL, optional ? "true" : "false");
        v.put(KEY_NSF_NILLABLE, nillable ? "true" : "false");
        // Null options, hints, content type, XML namespace and encoding style are left out, and so
        // is a zero wrapper type. readField turns each missing key back into null or 0.
        if (options != null)
            v.put(KEY_NSF_OPTIONS, options);
        if (hints != null)
            v.put(KEY_NSF_HINTS, hints);
        if (contentType != null)
            v.put(KEY_NSF_CONTENT_TYPE, contentType.getValues());
        if (javaWrapperType != 0)
            v.put(KEY_NSF_WRAPPER_TYPE, Integer.toString(javaWrapperType));
        if (xmlNamespace != null)
            v.put(KEY_NSF_XMLNS, xmlNamespace.toString());
        if (encodingStyle != null)
            v.put(KEY_NSF_ENCODING_STYLE, encodingStyle);
        return v;
    }

    public void setValues(Values values)
    {
        // Null values leave the field unchanged. Both the node part and the field part are
        // skipped.
        if (values == null)
            return;
        super.setValues(values);
        readField(values);
    }

    public IData getAsData()
    {
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        // Moves to the last node key, so that each field key is appended after the node keys, in
        // the same order as in getValues.
        c.last();
        c.insertAfter(KEY_NSF_NAME, name);
        c.insertAfter(KEY_NSF_TYPE, FIELD_TYPES[(type >= 0 && type < FIELD_TYPES.length) ? type : 0]);
        c.insertAfter(KEY_NSF_DIMENSIONS, Integer.toString(dims));
        c.insertAfter(KEY_NSF_OPTIONAL, optional ? "true" : "false");
        c.insertAfter(KEY_NSF_NILLABLE, nillable ? "true" : "false");
        if (options != null)
            c.insertAfter(KEY_NSF_OPTIONS, options);
        if (hints != null)
            c.insertAfter(KEY_NSF_HINTS, hints);
        if (contentType != null)
            c.insertAfter(KEY_NSF_CONTENT_TYPE, contentType.getAsData());
        if (javaWrapperType != 0)
            c.insertAfter(KEY_NSF_WRAPPER_TYPE, Integer.toString(javaWrapperType));
        if (xmlNamespace != null)
            c.insertAfter(KEY_NSF_XMLNS, xmlNamespace.toString());
        if (encodingStyle != null)
            c.insertAfter(KEY_NSF_ENCODING_STYLE, encodingStyle);
        c.destroy();
        return d;
    }

    public void setFromData(IData values)
    {
        if (values == null)
            return;
        super.setFromData(values);
        readField(values);
    }

    private void readField(IData values)
    {
        IDataCursor c = values.getCursor();
        // Every key is read back, so a key missing from values resets its property. name and
        // encoding style become null, type, dims and wrapper type become 0, and both flags become
        // false.
        name = IDataUtil.getString(c, KEY_NSF_NAME);
        type = typeFromString(IDataUtil.getString(c, KEY_NSF_TYPE));
        dims = IDataUtil.getInt(c, KEY_NSF_DIMENSIONS, 0);
        // Only the exact string "true" sets a flag; any other string, including "TRUE", or a
        // missing key gives false.
        optional = "true".equals(IDataUtil.getString(c, KEY_NSF_OPTIONAL));
        nillable = "true".equals(IDataUtil.getString(c, KEY_NSF_NILLABLE));
        options = IDataUtil.get(c, KEY_NSF_OPTIONS);
        hints = IDataUtil.getIData(c, KEY_NSF_HINTS);
        IData ct = IDataUtil.getIData(c, KEY_NSF_CONTENT_TYPE);
        // The content type is rebuilt against this node's namespace, which NSNode's constructor
        // has already assigned.
        contentType = (ct != null) ? ContentTypeFactory.create(ns, ct) : null;
        javaWrapperType = IDataUtil.getInt(c, KEY_NSF_WRAPPER_TYPE, 0);
        String x = IDataUtil.getString(c, KEY_NSF_XMLNS);
        xmlNamespace = (x != null) ? Name.create(x) : null;
        encodingStyle = IDataUtil.getString(c, KEY_NSF_ENCODING_STYLE);
        c.destroy();
    }

    public String toString()
    {
        // For example, a string list named x prints as "x:string[1]".
        return name + ":" + FIELD_TYPES[(type >= 0 && type < FIELD_TYPES.length) ? type : 0] + "[" + dims + "]";
    }
}
