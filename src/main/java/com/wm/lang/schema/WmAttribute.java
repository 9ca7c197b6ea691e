/*
 * Models a schema attribute declaration: whether it is required, its internal kind (instance,
 * reference or wildcard), and flags for explicit usage and WSDL array typing. Its state moves
 * through three forms, each adding the "required" and "internalType" keys to what the superclass
 * produces: Values (getValues/setValues), IData (getAsData/setFromData) and a display view. The
 * static create(Schema, IData) reads the internalType key first and uses it to pick the subclass
 * to build. During validation, validate(Attribute, ...) checks a parsed attribute value against
 * the fixed value or hands it to the simple type, and augment writes the attribute's CII onto an
 * element node.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * The <code>WmAttribute</code> class represents a tag with name.
 * Tag name is a string.
 *
 */
public class WmAttribute extends WmTag implements ValuesCodable, Showable {

    private static final boolean debug = false;

    /**
     * Defaults to false; it is stored as the string "true" or "false" and read back
     * case-insensitively.
     */
    boolean             _required;

    /**
     * Holds one of the ATTRIBUTE_* codes. The name-based constructors set ATTRIBUTE_INSTANCE, and
     * reading from data turns a missing or unlisted string into ATTRIBUTE_UNKNOWN.
     */
    int                 _internalType;

    // set when the usage of this attribute was given explicitly
    boolean             _usageSpecified;

    /**
     * Only set and read through setUseWsdlArrayType and useWsdlArrayType; getValues and getAsData
     * here do not write it.
     */
    boolean			  _wsdlArrayType;


    /**
     * These codes are the values stored in _internalType and the cases that create(Schema, IData)
     * switches on.
     */
    static final int            ATTRIBUTE_INSTANCE = 1;
    static final int            ATTRIBUTE_REFERENCE= 2;
    static final int            ATTRIBUTE_ANY      = 3;
    static final int            ATTRIBUTE_UNKNOWN  = 10;

    /**
     * Two-way map between the strings written to data and the ATTRIBUTE_* codes, filled in the
     * static block below. Lookups fall back to "unknown" or ATTRIBUTE_UNKNOWN when no entry
     * matches.
     */
    static final IntEnum        _internalTypeEnum = new IntEnum(0);


    public static final String   KEY_ATTR_REQUIRED       = "required";
    public static final String   KEY_ATTR_INTERNALTYPE   = "internalType";

    static {
        _internalTypeEnum.addInt("instance", ATTRIBUTE_INSTANCE);
        _internalTypeEnum.addInt("reference", ATTRIBUTE_REFERENCE);
        _internalTypeEnum.addInt("any", ATTRIBUTE_ANY);
        _internalTypeEnum.addInt("unknown", ATTRIBUTE_UNKNOWN);
    }

    public WmAttribute(Schema owner, IData values) {
        super(owner, values);
    }

	public WmAttribute ()
	{
		super ();
		setTagType( TAGTYPE_ATTRIBUTE );
        _internalType = ATTRIBUTE_INSTANCE;
	}

	public WmAttribute (String ncName)
	{
		super (ncName);
		setTagType( TAGTYPE_ATTRIBUTE );
        _internalType = ATTRIBUTE_INSTANCE;
	}

    /**
     * The required flag is kept here; the default value, fixed value and type are passed up to
     * WmTag.
     */
    public WmAttribute (String ncName, boolean required, String defaultValue, String fixedValue, ContentType type)
    {
        super (ncName, TAGTYPE_ATTRIBUTE, defaultValue, fixedValue, type);
        _required = required;
        _internalType = ATTRIBUTE_INSTANCE;
    }

    /**
     * Lets subclasses set their own kind code; WmAttributeRef passes ATTRIBUTE_REFERENCE through
     * it.
     */
    protected WmAttribute(String ncName, int internalType)
    {
        this(ncName);
        _internalType = internalType;
    }

    public boolean isRequired()
    {
        return _required;
    }

    public void setRequired(boolean required)
    {
        _required = required;
    }

    /**
     * @see com.wm.util.coder.ValuesCodable
     */
    public Values getValues()
    {
        Values values = super.getValues();
        Values value = new Values(
            new Object[][]{
                                {KEY_ATTR_REQUIRED, _required ? "true" : "false"},
                                {KEY_ATTR_INTERNALTYPE, _internalTypeEnum.getString(_internalType,"unknown")}
                          });
        // Merges the two attribute keys into the inherited Values and returns the merged result.
        return values.copyFrom(value);
    }

    public void setValues(Values values)
    {
        super.setValues(values);
        String req = values.getString(KEY_ATTR_REQUIRED);
        // Anything other than a case-insensitive "true" gives false, including a missing key:
        // "TRUE" gives true, while "yes" or null give false.
        _required = req != null && req.equalsIgnoreCase("true");
        // An unlisted string maps to ATTRIBUTE_UNKNOWN, so "bogus" becomes 10 and later serializes
        // as "unknown".
        _internalType = _internalTypeEnum.getInt(values.getString(KEY_ATTR_INTERNALTYPE),ATTRIBUTE_UNKNOWN);
    }

    public IData getAsData()
    {
        IData values = super.getAsData();
		IDataCursor ic = values.getCursor();
        // Adds both keys to the inherited IData through a new cursor, with internalType placed
        // after required. The cursor is destroyed once both are written.
        ic.insertAfter(KEY_ATTR_REQUIRED, _required ? "true" : "false");
        ic.insertAfter(KEY_ATTR_INTERNALTYPE,_internalTypeEnum.getString(_internalType,"unknown"));
        ic.destroy();
        return values;
    }

    public void setFromData(IData values)
    {
        super.setFromData(values);
		IDataCursor ic = values.getCursor();
        String req = IDataUtil.getString(ic, KEY_ATTR_REQUIRED);
        _required = req != null && req.equalsIgnoreCase("true");
        _internalType = _internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_ATTR_INTERNALTYPE),ATTRIBUTE_UNKNOWN);
        ic.destroy();
    }

    /**
     * Does nothing for whole element nodes; attribute values are checked by the Attribute overload
     * below.
     */
    public void validate(ElementNode node, NodeWorkspace workspace, String baseLocationPath)
    {
    }

    public void validate(Attribute attr, NodeWorkspace workspace, String baseLocationPath)
    {
        // Once the workspace is marked completed, no further checks run.
        if( workspace.completed ) {
            return;
        }

        String fixed = getFixedValue();
        // The cast relies on setType refusing complex types, so any type stored here is simple.
        SimpleType type = (SimpleType) getType();
        // if content model is fixed, the node value must be equal to the fixed
        if( fixed != null ) {
            if( !attr.getValue().equals(fixed) ) {
                workspace.addError(
                    baseLocationPath,
                    "@" + getName(),
                    "NV-008",
                    new LocalizedMessage(
                        ValidationMessageBundle.class,
                        ValidationMessageBundle.MESSAGE_INVALID_CII,
                        null));
            }
        }
        else if( !workspace.ignoreContent && type != null ) {
            // The location is set before delegating, so any error the type reports points at
            // baseLocationPath plus "@name".
            workspace.baseLocationPath = baseLocationPath;
            workspace.relativeLocationPath = "@" + getName();
            type.validate(attr.getValue(), workspace);
        }
    }

    public void augment(ElementNode node, NodeWorkspace workspace)
    {
        QName name = getQName();
        // Writes the attribute's namespace, local name and CII onto the node. Any exception from
        // the assignment is caught and ignored, so augment does not throw from this call.
        try {
            node.assignAttribute(Name.create(name.getNamespace()),
                                 Name.create(name.getNCName()),
                                 getCII());
        }
        catch( Exception e ) {
        }
    }

    public int getInternalType()
    {
        return _internalType;
    }

    public void setUseWsdlArrayType( boolean at ) {
	_wsdlArrayType = at;
    }

    public boolean useWsdlArrayType() {
	return _wsdlArrayType;
    }

    /**
     * Only non-complex types reach super.setType; a complex type leaves the current type
     * unchanged.
     */
    public void setType(ContentType type) {
        // reference types are not set
        if( type.getType() == ContentType.COMPLEX_TYPE ) {
            return;
        }
        super.setType(type);
    }

    /**
     * Reads internalType before constructing anything. For example, "reference" builds a
     * WmAttributeRef and "any" builds an AnyAttribute. A missing key or "unknown" falls to the
     * default case and returns null, so callers must handle null.
     */
    public static final WmAttribute create(Schema owner, IData values)
    {
        IDataCursor ic = values.getCursor();
        int internalType = _internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_ATTR_INTERNALTYPE), ATTRIBUTE_UNKNOWN);
        ic.destroy();
        WmAttribute attr = null;
        switch( internalType ) {
            case ATTRIBUTE_INSTANCE:
                attr = new WmAttribute(owner, values);
                break;
            case ATTRIBUTE_REFERENCE:
                attr = new WmAttributeRef(owner, values);
                break;
            case ATTRIBUTE_ANY:
                attr = new AnyAttribute(owner, values);
                break;
            default:
                break;
        }
        return attr;
    }

    /**
     * @param	ncName
     *			attribute name
     */
    public static final WmAttribute create(String ncName)
    {
        return new WmAttribute(ncName);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" " + KEY_ATTR_REQUIRED + " = " + _required);
        // The internal type is printed as its enum string, e.g. " internalType = instance;".
        sb.append(" " + KEY_ATTR_INTERNALTYPE + " = " + _internalTypeEnum.getString(_internalType,"unknown") + ';');
        return sb.toString();
    }

    /**
     * @see Showable
     */
    public Values getView()
    {
        // Unlike getValues, the view shows only the required flag and not the internal type.
        Values values = super.getView();
        Values value = new Values(
            new Object[][]{
                                {KEY_ATTR_REQUIRED, _required ? "true" : "false"},
                          });
        return values.copyFrom(value);
    }

    /**
     * One-way flag with no matching clear method.
     */
    public void setUsageSpecified()
    {
        _usageSpecified = true;
    }

    public boolean isUsageSpecified()
    {
        return _usageSpecified;
    }

    public NSField createRecord(Builder builder, Context context)
    {
        // The context's schemas are stored before building, so that getSchemas-based lookups, such
        // as reference resolution in WmAttributeRef, can search them.
        setSchemas(context.getSchemas());
        return builder.build(this, context);
    }

    /**
     * The profile always carries the attribute flag and adds the simple-type flag only when a type
     * is set. The resulting ID therefore tells typed attributes from untyped ones.
     */
    public Integer createID()
    {
        Profiler profiler = Profiler.create();
        profiler.setAttributeFlag();
        if( getType() != null ) {
            profiler.setHasSimpleType();
        }
        return profiler.createID();
    }

    boolean isWildCard() {
        return false;
    }

    /**
     * The wildcard-matching flag is ignored; comparison uses plain equals.
     */
    boolean equals(Object lhs, boolean turnOnWildCardMatching) {
        return super.equals(lhs);
    }
}
