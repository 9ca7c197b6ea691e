/*
 * Holds the shared state of element and attribute declarations: a local name, an optional
 * namespace, a content type, default and fixed values, a tag type and an owning schema. Setting
 * the default or fixed value recomputes whether the tag can augment instances and which value it
 * supplies. Setting the owner or the type keeps the content type's owner in step with the tag. The
 * same fields are written to and read from a Values form and an IData form under shared keys.
 * createTag reads the tag type from such data to build the matching subclass, and deepClone
 * round-trips through the IData form.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.util.Hashtable;

public abstract class WmTag
    implements
        IDataPortable,
        ValuesCodable,
        W3CKeys,
        Entry,
        Sortable,
        Showable,
        Destroyable {

    /*---------------------------*
     *   internal data members   *
     *---------------------------*
     */

    String _ncName;
    ContentType _type;
    String _default;
    String _fixed;
    /**
     * One of the TAGTYPE constants; stored data with a missing or unrecognized name becomes
     * TAGTYPE_UNKNOWN.
     */
    int _tagType;
    boolean _isExpanded;
    String _xmlns;  // only use if it was specific in the definition (not for referenced element!)
    Schema _owner;   // owner does not get persisted and the owner is optional!!
    /**
     * Extra schemas that subclasses search when resolving names; neither getValues nor getAsData
     * writes them.
     */
    Schema[] _schemas;
    /**
     * When set and no explicit namespace exists, getQName qualifies the name with the owner's
     * target namespace.
     */
    boolean _isInTopSymbolSpace;
    /**
     * Derived by computeAugmentation from the default and fixed values, never assigned on its own.
     */
    boolean _isAugmentable;
    /**
     * The value augmentation supplies: the default if present, otherwise the fixed value.
     */
    String _CII;

    WmTag(Schema owner, IData values) {
        // The owner is assigned before reading the data because setFromData hands it to
        // createContentType, which makes it the owner of the restored type.
        _owner = owner;
        setFromData(values);
    }

    WmTag() {
        _tagType = TAGTYPE_ELEMENT;
    }

    WmTag(String ncName) {
        _ncName = ncName;
        _tagType = TAGTYPE_ELEMENT;
    }

    protected WmTag(
        String ncName,
        int tagType,
        String defaultValue,
        String fixedValue,
        ContentType type) {
        _ncName = ncName;
        _tagType = tagType;
        // The setters give the type this tag's owner and compute augmentation; the owner is still
        // null at this point.
        this.setDefaultValue(defaultValue);
        this.setFixedValue(fixedValue);
        this.setType(type);
    }

    /*---------------------*
     *   static ID types   *
     *---------------------*
     */

    // simply hold on to the index / enumerations!!
    //

    public static final int TAGTYPE_ELEMENT = 1;
    public static final int TAGTYPE_ATTRIBUTE = 2;
    public static final int TAGTYPE_UNKNOWN = 3;

    /**
     * Maps tag type names to the constants for both serialized forms; lookups fall back to the
     * name unknown or to TAGTYPE_UNKNOWN.
     */
    static final IntEnum _tagTypeEnum = new IntEnum(0);

    static {
        _tagTypeEnum.addInt("element", TAGTYPE_ELEMENT);
        _tagTypeEnum.addInt("attribute", TAGTYPE_ATTRIBUTE);
        _tagTypeEnum.addInt("unknown", TAGTYPE_UNKNOWN);
    }

    public static final String KEY_TAGTYPE = "tagType";
    public static final String KEY_XMLNS = "xmlns"; /* regardless of target namespace, qualified */
    public static final String KEY_IS_EXPANDED = "isExpanded";

    /*------------------------*
     *   base functionality   *
     *------------------------*
     */

    public String getName() {
        return _ncName;
    }

    public QName getQName() {
        // An explicit namespace wins, then the owner's target namespace for top-level
        // declarations, else no namespace: name qty with no xmlns in a top-level tag of a schema
        // targeting ns1 gives ns1 qty.
        if (_xmlns != null)
            return QName.create(_xmlns, this.getName());
        else if (_isInTopSymbolSpace)
            return QName.create(_owner.getTargetNamespace(), this.getName());
        else
            return QName.create(null, this.getName());
    }

    public Schema getOwner() {
        return _owner;
    }

    public ContentType getType() {
        return _type;
    }

    public String getDefaultValue() {
        return _default;
    }

    public String getFixedValue() {
        return _fixed;
    }

    public int getTagType() {
        return _tagType;
    }

    public boolean isAugmentable() {
        return _isAugmentable;
    }

    public String getCII() {
        return _CII;
    }

    public Schema[] getSchemas() {
        return _schemas;
    }

    public void setName(String ncName) {
        _ncName = ncName;
    }

    public void setSchemas(Schema[] schemas) {
        _schemas = schemas;
    }

    public void setType(ContentType type) {
        // set owner
        if (type != null) {
            switch (type.getType()) {
                case ContentType.SIMPLE_TYPE :
                    ((SimpleType) type).setOwner(_owner);
                    break;
                case ContentType.COMPLEX_TYPE :
                    ((ComplexType) type).setOwner(_owner);
                    break;
                case ContentType.SCHEMA :
                    return; // don't set the UR type
                default :
                    return;
            }
        }
        // remove owner and destroy if necessary
        if (_type != null) {
            if (_type.getType() == ContentType.SIMPLE_TYPE)
                ((SimpleType) _type).setOwner(null);
            else
                ((ComplexType) _type).setOwner(null);
            if (_type instanceof Destroyable)
                ((Destroyable) _type).setDestroyed();
        }
        // finally, set the type
        _type = type;
    }

    public void setDefaultValue(String defaultValue) {
        _default = defaultValue;
        computeAugmentation();
    }

    public void setFixedValue(String fixedValue) {
        _fixed = fixedValue;
        computeAugmentation();
    }

    private void computeAugmentation() {
        // With neither value the tag is not augmentable and _CII keeps whatever it held; otherwise
        // the default takes precedence: default 5 with fixed 7 gives 5, fixed 7 alone gives 7.
        if (_default == null && _fixed == null) {
            _isAugmentable = false;
        } else {
            _isAugmentable = true;
            _CII = _default != null ? _default : _fixed;
        }
    }

    protected void setTagType(int tagType) {
        _tagType = tagType;
    }

    public void setOwner(Schema owner) {
        _owner = owner;
        // make sure that the type is also set to that owner....
        if (_type != null) {
            int contentType = _type.getType();
            if (contentType == ContentType.COMPLEX_TYPE) {
                ((ComplexType) _type).setOwner(_owner);
            } else if (contentType == ContentType.SIMPLE_TYPE) {
                ((SimpleType) _type).setOwner(_owner);
            }
        }
    }

    /*-----------------------*
     *   method for sorting  *
     *-----------------------*
     */

    public int compare(Sortable compareTo, boolean reverse, int column) {
        if (compareTo instanceof WmTag) {
            // Orders by name ignoring case, so Alpha sorts before beta; reverse and column are not
            // used and a non-tag compares as equal.
            return _ncName.toLowerCase().compareTo(((WmTag) compareTo).getName().toLowerCase());
        }
        return 0;
    }

    /*----------------------------------*
     *   methods to support ValuesCode  *
     *----------------------------------*
     */

    public Values getValues() {

        // The tag type is written as its name, falling back to unknown, and the expanded flag as
        // true or left out.
        Object[][] o =
            {
                { KEY_TAGTYPE, _tagTypeEnum.getString(_tagType, "unknown")},
                { KEY_XMLNS, _xmlns },
                { "name", _ncName },
                { "type", (_type != null ? _type.getValues() : null)},
                { "default", _default },
                { "fixed", _fixed },
                { KEY_IS_EXPANDED, (_isExpanded ? "true" : null)},
            };
        return new Values(o);
    }

    public void setValues(Values values) {
        _tagType =
            _tagTypeEnum.getInt(values.getString(KEY_TAGTYPE), TAGTYPE_UNKNOWN);
        _xmlns = values.getString(KEY_XMLNS);
        _ncName = values.getString("name");
        // The type is rebuilt with the current owner only when stored as Values; otherwise the
        // field is cleared without detaching or destroying the old type.
        Object in = values.get("type");
        if (in != null && in instanceof Values)
            setType(createContentType(_owner, (Values) in));
        else
            _type = null;
        // Default and fixed go through their setters so augmentation is recomputed from the
        // restored pair.
        setDefaultValue(values.getString("default"));
        _fixed = values.getString("fixed");
        this.setFixedValue(_fixed);
        _isExpanded = values.getBoolean(KEY_IS_EXPANDED);
    }

    /*-----------------------------------*
     *   methods to support IDataCodable *
     *-----------------------------------*
     */

    public IData getAsData() {

        // Mirrors getValues key for key, with the type still in its Values form.
        Object[][] o =
            {
                { KEY_TAGTYPE, _tagTypeEnum.getString(_tagType, "unknown")},
                { KEY_XMLNS, _xmlns },
                { "name", _ncName },
                { "type", (_type != null ? _type.getValues() : null)},
                { "default", _default },
                { "fixed", _fixed },
                { KEY_IS_EXPANDED, (_isExpanded ? "true" : null)},
            };
        return IDataFactory.create(o);
    }

    public void setFromData(IData values) {

        IDataCursor ic = values.getCursor();

        _tagType =
            _tagTypeEnum.getInt(
                IDataUtil.getString(ic, KEY_TAGTYPE),
                TAGTYPE_UNKNOWN);
        _xmlns = IDataUtil.getString(ic, KEY_XMLNS); // could be null
        _ncName = IDataUtil.getString(ic, "name");
        Object in = IDataUtil.get(ic, "type");
        // The type is restored from any stored IData; anything else leaves the tag without a type.
        if (in instanceof IData)
            setType(createContentType(_owner, (IData) in));
        else
            _type = null;
        setDefaultValue(IDataUtil.getString(ic, "default")); // could be null
        _fixed = IDataUtil.getString(ic, "fixed"); // could be null
        setFixedValue(_fixed);
        String isExpanded = IDataUtil.getString(ic, KEY_IS_EXPANDED);
        // Any casing of true sets the flag; absence or other text clears it.
        _isExpanded = isExpanded != null && isExpanded.equalsIgnoreCase("true");
        ic.destroy();

    }

    private static final ContentType createContentType(
        Schema owner,
        IData values) {

        IDataCursor ic = values.getCursor();
        // A missing contentType reads as -1 and, like any unknown kind, yields no type.
        int contentType =
            IDataUtil.getInt(ic, "contentType", -1);
        ic.destroy();

        switch (contentType) {
            case ContentType.SIMPLE_TYPE :
                // A simple type that fails to build yields null instead of an exception, so the
                // tag ends up untyped.
                try {
                    SimpleType sType = DatatypeFactory.create(values);
                    sType.setOwner(owner);
                    return sType;
                } catch (NSException ne) {
                    return null;
                }
            case ContentType.COMPLEX_TYPE :
                return WmComplexType.create(owner, values);
            default :
                return null;
        }

    }

    /*------------------------------------------*
     *   method to support Hastable insertion   *
     *------------------------------------------*
     */

    public void addTo(Hashtable ht) {
        String ncName = this.getName();
        // Tags are keyed by local name, so a later tag with the same name replaces an earlier one;
        // unnamed tags are skipped.
        if (ncName != null && ncName.length() > 0)
            ht.put(ncName, this);
    }

    /*----------------------------------------------------*
     *   method to support validation & instance builder  *
     *----------------------------------------------------*
     */

    public abstract void validate(
        ElementNode node,
        NodeWorkspace workspace,
        String baseLocationPath);
    public abstract void validate(
        Attribute attr,
        NodeWorkspace workspace,
        String baseLocationPath);

    public abstract void augment(ElementNode node, NodeWorkspace workspace);

    /*-------------------------------------------*
     *   method to support XMLElement creation   *
     *-------------------------------------------*
     */

    public static final WmTag createTag(Schema owner, IData values) {

        IDataCursor ic = values.getCursor();
        int tagType =
            _tagTypeEnum.getInt(
                IDataUtil.getString(ic, KEY_TAGTYPE),
                TAGTYPE_UNKNOWN);
        ic.destroy();

        // Unknown or missing tag types produce null, so callers get no tag back.
        switch (tagType) {
            case TAGTYPE_ELEMENT :
                return WmElement.create(owner, values);
            case TAGTYPE_ATTRIBUTE :
                return WmAttribute.create(owner, values);
            case TAGTYPE_UNKNOWN :
            default :
                return null;
        }
    }

    /*---------------------------*
     *   method to get toString  *
     *---------------------------*
     */

    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append(':');
        sb.append(" ncName = " + _ncName + ';');
        sb.append(
            " tagType = "
                + _tagTypeEnum.getString(_tagType, "unknown")
                + ';');
        // The type appears through its own toString, in brackets.
        sb.append(" type = " + '[' + _type + ']' + ';');
        sb.append(" default = " + _default + ';');
        sb.append(" fixed = " + _fixed + ';');

        return sb.toString();
    }

    public Values getView() {

        // The view leaves out tag type, namespace and the expanded flag.
        Object[][] o =
            {
                { "name", _ncName },
                { "type", (_type != null ? ((Showable) _type).getView() : null)},
                { "default", _default },
                { "fixed", _fixed },
            };
        Values retval = new Values(o);

        return retval;
    }

    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        // A tag equals only itself or a QName matching its getQName; two distinct tags with the
        // same name are not equal.
        if ((obj instanceof QName)) {
            return this.getQName().equals(obj);
        } else {
            return false;
        }
    }

    /*---------------------*
     *   Destroyable API   *
     *---------------------*
     */

    boolean _isDestroyed = false;

    public boolean isDestroyed() {
        // Element references check this to discard a cached target and resolve again.
        return _isDestroyed;
    }

    public void setDestroyed() {
        _isDestroyed = true;
    }

    public Object deepClone() {
        // Copies only what getAsData writes, plus the owner; schemas, the top symbol space flag
        // and the UR type flag are not carried over, and an unknown tag type clones to null.
        IData values = this.getAsData();
        return createTag(this.getOwner(), values);
    }

    /**
     * Set by setURTypeFlag and not cleared anywhere in this class.
     */
    boolean _urType;
    public void setURTypeFlag() {
        _urType = true;
    }
    public boolean isURType() {
        return _urType;
    }

    public boolean isProxy() {
        // WmElementRef overrides this to report true.
        return false;
    }

    public abstract NSField createRecord(Builder builder, Context context);
    public abstract Integer createID();

    public void setIsInTopSymbolSpace() {
        _isInTopSymbolSpace = true;
    }

    public void resetIsInTopSymbolSpace() {
        _isInTopSymbolSpace = false;
    }

    protected boolean isInTopSymbolSpace() {
        return _isInTopSymbolSpace;
    }

    public void setNamespaceURI(String xmlns) {
        _xmlns = xmlns;
    }

    public String getNamespaceURI() {
        return _xmlns;
    }

    public void setExpanded(boolean isExpanded) {
        _isExpanded = isExpanded;
    }
    public boolean isExpanded() {
        return _isExpanded;
    }

    public boolean useSoapArray() {
        // Plain tags never use SOAP arrays; WmElementRef asks its target through this method
        // before building a record.
        return false;
    }
}
