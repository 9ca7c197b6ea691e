/*
 * Models XML Schema simple types. Each instance names one built-in type through an index shared by
 * parallel name and class tables, may point to a base datatype it restricts, and carries regex
 * pattern facets compiled with a shared Perl5 compiler. Instances are built from a type name,
 * rebuilt from IData or Values maps written by getAsData and getValues, or cloned through that
 * same Values round trip. Deriving a type clones it, moves its own facets onto a base copy and
 * checks them against the base, collecting localized errors into one NSException. Static helpers
 * turn ISO durations into seconds and lexical dates and times into calendars, and apply the
 * whiteSpace replace and collapse rules.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Keys;
import com.wm.lang.schema.PatternMatcherPool;
import com.wm.lang.schema.PooledPatternMatcher;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;

/**
 * Datatype defines the simple type definition of the
 * W3C XML Schema specification.
 */

public abstract class Datatype implements SimpleType, Errors, W3CKeys,
        Keys, DatatypeKeys, Entry, Destroyable, Showable,
        ValuesCodable, Sortable, IDataPortable, XSNonTerminal {

    /**
     * Human readable form of type names.
     */
    private static String[] _typeNames = {
            "string",
            "integer",
            "decimal",
            "float",
            "double",
            "timeDuration",
            "recurringDuration",
            "binary",
            "boolean",
            "long",
            "int",
            "time",
            "timePeriod",
            "uriReference",
            "real (deprecated)",
            "ID",
            "IDREF",
            "ENTITY",
            "NOTATION",
            "QName",
            "urSimpleType",
            "anySimpleType",
            "list",
            "union",
            "real"};

    /**
     * Human readable form of standard type names excluding special derived types,
     * but including the real datatype.
     */
    private static String[] _cosmeticTypeNames = {
            "string",
            "integer",
            "decimal",
            "float",
            "double",
            "timeDuration",
            "recurringDuration",
            "binary",
            "boolean",
            "long",
            "int",
            "time",
            "timePeriod",
            "uriReference",
            "real (deprecated)"};

    /**
     * Concrete class names.
     */
    private static String[] _classNames = {
            "com.wm.lang.schema.datatype.WmString",
            "com.wm.lang.schema.datatype.WmInteger",
            "com.wm.lang.schema.datatype.WmDecimal",
            "com.wm.lang.schema.datatype.WmFloat",
            "com.wm.lang.schema.datatype.WmDouble",
            "com.wm.lang.schema.datatype.WmTimeDuration",
            "com.wm.lang.schema.datatype.WmRecurringDuration",
            "com.wm.lang.schema.datatype.WmBinary",
            "com.wm.lang.schema.datatype.WmBoolean",
            "com.wm.lang.schema.datatype.WmLong",
            "com.wm.lang.schema.datatype.WmInt",
            "com.wm.lang.schema.datatype.WmTime",
            "com.wm.lang.schema.datatype.WmTimePeriod",
            "com.wm.lang.schema.datatype.WmUriReference",
            "com.wm.lang.schema.datatype.WmReal",
            "com.wm.lang.schema.datatype.WmString",
            "com.wm.lang.schema.datatype.WmString",
            "com.wm.lang.schema.datatype.WmString",
            "com.wm.lang.schema.datatype.WmString",
            "com.wm.lang.schema.datatype.WmString",
            "com.wm.lang.schema.datatype.WmString",
            "com.wm.lang.schema.datatype.WmString",
            "com.wm.lang.schema.datatype.WmList",
            "com.wm.lang.schema.datatype.WmUnion",
            "com.wm.lang.schema.datatype.WmReal"};

    /**
     * Row into both _typeNames and _classNames. create(String) sets it to the row of the requested
     * name. createDatatype sets it to the first row that holds the stored class, so a WmString
     * rebuilt from data reports "string" even if it was first made as "ID".
     */
    private int _typeIndex;
    /**
     * Name set through setName; getName prefers it when it is non-empty and otherwise falls back
     * to the built-in type name.
     */
    String _ncName;
    /**
     * The internal type: instance, reference, list or union
     */
    int _internalType;
    /** from interface: SimpleType */
    Schema _owner;
    /** from interface: SimpleType */
    Datatype _base;
    /** enum expansion*/
    boolean _isExpanded;

    /**
     * Codes for _internalType. internalTypeEnum maps each code to the lowercase name written under
     * the internalType key, and create(IData) dispatches on that name to choose which class to
     * build.
     */
    static final int DATATYPE_INSTANCE = 1;
    static final int DATATYPE_REFERENCE = 2;
    static final int DATATYPE_LIST = 3;
    static final int DATATYPE_UNION = 4;
    static final int DATATYPE_UNKNOWN = 10;

    static final IntEnum internalTypeEnum = new IntEnum(0);

    /**
     * Keys of the maps written by getAsData and getValues and read back by create and setFromData;
     * ct_class is written only for instance types.
     */
    public static final String KEY_DT_CLASS = "ct_class";
    public static final String KEY_DT_INTERNALTYPE = "internalType";
    public static final String KEY_DT_CONTENTTYPE = "contentType";
    public static final String KEY_DT_IS_EXPANDED = "isExpanded";

    /**
     * whiteSpace modes taken by handleWhiteSpace: 2 applies replace, 3 applies collapse, and 1 or
     * any other value leaves the text as it is.
     */
    static final int WHITE_SPACE_PRESERVE_INT = 1;
    static final int WHITE_SPACE_REPLACE_INT = 2;
    static final int WHITE_SPACE_COLLAPSE_INT = 3;

    static {
        // Registered once at class load, so every later create, getAsData or setFromData call can
        // translate an internal type code to or from its name.
        internalTypeEnum.addInt("instance", DATATYPE_INSTANCE);
        internalTypeEnum.addInt("reference", DATATYPE_REFERENCE);
        internalTypeEnum.addInt("list", DATATYPE_LIST);
        internalTypeEnum.addInt("union", DATATYPE_UNION);
        internalTypeEnum.addInt("unknown", DATATYPE_UNKNOWN);
    }

    /**
     * from interface: SimpleType
     */
    public String getVersion() {
        return "dtVersion1";
    }

    public String[] getFacetKeys() {
        // The keys are the field names of the subclass's facet metadata record, in field order;
        // edges() walks them to list one facet node per key.
        NSRecord record = getFacetsMetadata();
        NSField[] fields = record.getFields();
        String[] facetKeys = new String[fields.length];
        for (int i = 0; i < facetKeys.length; i++) {
            facetKeys[i] = fields[i].getName();
        }
        return facetKeys;
    }


    /**
     * from interface: com.wm.lang.schema.SimpleType
     */
    public IData getFacets() {
        // At this level the only facet is pattern. The map holds the current pattern source array,
        // or null when no pattern is set.
        Object[][] o = {{"pattern", _strPatterns}};
        return IDataFactory.create(o);
    }

    /**
     * from interface: com.wm.lang.schema.SimpleType
     *
     * @param facets    IData of facets
     */
    public void setFacets(IData facets) throws NSException {
        // Any boundary error messages are localized with the JVM default locale.
        setFacets(facets, Locale.getDefault());
    }

    public void setFacets(IData facets, Locale locale) throws NSException {
        // Facets are checked only when a base exists, because checkBoundaries compares them with
        // the base's facets; with no base the call does nothing at this level.
        if (_base != null)
            checkBoundaries(facets, locale);
    }

    /**
     * from interface: com.wm.lang.schema.SimpleType
     * Returns the basic constraints of this <code>SimpleType</code>.
     *
     * @return Facet directly associatated with this SimpleType
     */
    public Constraint[] getConstraints() {
        // No constraint objects are kept at this level; both setConstraints overloads below ignore
        // their arguments.
        return null;
    }

    /**
     * from interface: com.wm.lang.schema.SimpleType
     * Sets the basic constraints for this <code>SimpleType</code>.
     *
     * @param defs direct constraint facets for this SimpleType
     */
    public void setConstraints(Constraint[] defs) {
    }

    public void setConstraints(Constraint[] defs, Locale locale) {

    }
    /**
     * from interface: com.wm.lang.schema.SimpleType
     * Returns the constraints with fixed or locked status internally held relative to the base type.
     *
     * @return The previously fixed set of constraints
     */
    public IData getFixedFacets() {
        // The base is created lazily. The first call clones this datatype and keeps the clone as
        // the base, so the fixed facets start out equal to the current ones.
        if (null == _base) {
            _base = (Datatype) deepClone();   /*Create my base here.*/
            _base._typeHeirarchy = null;            /* Need to clear parent-ancestors */
        }
        // The result is whatever the base's getFacets builds; changes to it reach the base only
        // when passed back through setFixedFacets, as deriveFrom does.
        return _base.getFacets();
    }

    /**
     * from interface: com.wm.lang.schema.SimpleType
     * Sets the fixed or locked internal constraints.
     *
     * @param facets Previously fetched fixed facets.
     */
    public void setFixedFacets(IData facets) throws NSException {
        // Without a base there is nowhere to keep fixed facets, so the call is ignored;
        // getFixedFacets must run first to create the base.
        if (null != _base)
            _base.setFacets(facets);
    }

    /**
     * Compares a proposed facet map with the base's facets and throws one NSException that lists
     * every violation found. Numeric facets are compared only when both maps carry the key.
     * Proposed range bounds and enumeration values must pass the base's validate. Duration and
     * period are compared after conversion to seconds.
     */
    void checkBoundaries(IData facets, Locale locale)
            throws NSException {
        IData baseFacets = _base.getFacets();
        // A base that reports no facets imposes no bounds, so nothing is checked.
        if (baseFacets == null)
            return;
        // All proposed values are read first, then the cursor is released and replaced by one over
        // the base facets; the checks below read the base through that second cursor.
        IDataCursor ic = facets.getCursor();
        int data = -1; //-1 as default value
        int bdata = -1; //-1 as default value
        Vector errors = new Vector();
        // validate needs a context argument; a dummyWorkSpace is passed, and its contents are
        // never read afterwards.
        dummyWorkSpace context = new dummyWorkSpace();
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so each
        // seconds value starts just above zero until a conversion replaces it.
        double iniValue = Double.MIN_VALUE;
        double durSec = iniValue;//initialize durSec
        double peoSec = iniValue; //initialize peoSec
        double tempSec = iniValue; //initialize tempSec
        String precision = IDataUtil.getString(ic, "precision");
        String scale = IDataUtil.getString(ic, "scale");
        String minI = IDataUtil.getString(ic, "minInclusive");
        String minE = IDataUtil.getString(ic, "minExclusive");
        String maxI = IDataUtil.getString(ic, "maxInclusive");
        String maxE = IDataUtil.getString(ic, "maxExclusive");
        String length = IDataUtil.getString(ic, "length");
        String minLength = IDataUtil.getString(ic, "minLength");
        String maxLength = IDataUtil.getString(ic, "maxLength");
        String encoding = IDataUtil.getString(ic, "encoding");
        String duration = IDataUtil.getString(ic, "duration");
        String period = IDataUtil.getString(ic, "period");
        IDataUtil.getString(ic, "whiteSpace");
        String[] ss = (String[]) IDataUtil.get(ic, "enumeration");
        String temp = null; //the value from the base type (this._base)
        ic.destroy();
        ic = baseFacets.getCursor();
        temp = IDataUtil.getString(ic, "precision");
        // Example: base precision "10" with proposed "12" gives data 12 > bdata 10 and adds
        // PRECISION_OUT_OF_BOUNDARY. A negative base value turns off the upper bound for precision
        // and scale.
        if (temp != null && precision != null) {
            try {
                data = Integer.parseInt(precision);
            } catch (NumberFormatException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_PRECISION, ""));
            }
            bdata = Integer.parseInt(IDataUtil.getString(ic, "precision"));
            if (bdata > -1 && data > bdata) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.PRECISION_OUT_OF_BOUNDARY, ""));
            }
        }
        temp = IDataUtil.getString(ic, "scale");
        if (temp != null && scale != null) {
            try {
                data = Integer.parseInt(scale);
            } catch (NumberFormatException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_SCALE, ""));
            }
            bdata = Integer.parseInt(IDataUtil.getString(ic, "scale"));
            if (bdata > -1 && data > bdata) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.SCALE_OUT_OF_BOUNDARY, ""));
            }
        }
        // length and maxLength may only shrink and minLength may only grow: a base minLength of 2
        // with a proposed 1 fails because 1 < 2. Unlike precision, these checks have no
        // negative-base exemption.
        temp = IDataUtil.getString(ic, "length");
        if (temp != null && length != null) {
            try {
                data = Integer.parseInt(length);
            } catch (NumberFormatException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_LENGTH, ""));
            }
            bdata = Integer.parseInt(IDataUtil.getString(ic, "length"));
            if (data > bdata) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LENGTH_OUT_OF_BOUNDARY, ""));
            }
        }
        temp = IDataUtil.getString(ic, "minLength");
        if (temp != null && minLength != null) {
            try {
                data = Integer.parseInt(minLength);
            } catch (NumberFormatException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_LENGTH, ""));
            }
            bdata = Integer.parseInt(IDataUtil.getString(ic, "minLength"));
            if (data < bdata) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MIN_LENGTH_OUT_OF_BOUNDARY, ""));
            }
        }
        temp = IDataUtil.getString(ic, "maxLength");
        if (temp != null && maxLength != null) {
            try {
                data = Integer.parseInt(maxLength);
            } catch (NumberFormatException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_LENGTH, ""));
            }
            bdata = Integer.parseInt(IDataUtil.getString(ic, "maxLength"));
            if (data > bdata) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAX_LENGTH_OUT_OF_BOUNDARY, ""));
            }
        }
        // An encoding fixed by the base cannot be changed; any different string fails, and the
        // comparison is case-sensitive.
        temp = IDataUtil.getString(ic, "encoding");
        if (temp != null && encoding != null && !temp.equals(encoding))
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.ENCODING_OUT_OF_BOUNDARY, ""));
        // When the base has minInclusive, each proposed range bound that is present must be a
        // value the base accepts, so a derived range stays inside the base's value space. The
        // three blocks after this one apply the same test when the base has minExclusive,
        // maxInclusive or maxExclusive.
        temp = IDataUtil.getString(ic, "minInclusive");
        if (temp != null) {
            if (maxI != null)
                if (!_base.validate(maxI, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY, ""));
            if (minI != null)
                if (!_base.validate(minI, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY, ""));
            if (maxE != null)
                if (!_base.validate(maxE, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY, ""));
            if (minE != null)
                if (!_base.validate(minE, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY, ""));
        }
        temp = IDataUtil.getString(ic, "minExclusive");
        if (temp != null) {
            if (maxI != null)
                if (!_base.validate(maxI, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY, ""));
            if (minI != null)
                if (!_base.validate(minI, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY, ""));
            if (maxE != null)
                if (!_base.validate(maxE, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY, ""));
            if (minE != null)
                if (!_base.validate(minE, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY, ""));
        }
        temp = IDataUtil.getString(ic, "maxInclusive");
        if (temp != null) {
            if (maxI != null)
                if (!_base.validate(maxI, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY, ""));
            if (minI != null)
                if (!_base.validate(minI, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY, ""));
            if (maxE != null)
                if (!_base.validate(maxE, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY, ""));
            if (minE != null)
                if (!_base.validate(minE, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY, ""));
        }
        temp = IDataUtil.getString(ic, "maxExclusive");
        if (temp != null) {
            if (maxI != null)
                if (!_base.validate(maxI, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY, ""));
            if (minI != null)
                if (!_base.validate(minI, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY, ""));
            if (maxE != null)
                if (!_base.validate(maxE, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY, ""));
            if (minE != null)
                if (!_base.validate(minE, context))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY, ""));
        }
        // Durations are compared in seconds: a base "P1D" is 86400 seconds, so a proposed "P2D"
        // (172800) exceeds it. A conversion failure adds INVALID_DURATION and leaves that side at
        // its starting value.
        temp = IDataUtil.getString(ic, "duration");
        if (temp != null && duration != null) {
            try {
                durSec = convertToSeconds(duration);
            } catch (NSException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_DURATION, ""));
            }
            try {
                tempSec = convertToSeconds(temp);
            } catch (NSException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_DURATION, ""));
            }
            if (durSec > tempSec) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.DURATION_OUT_OF_BOUNDARY, ""));
            }
        }
        temp = IDataUtil.getString(ic, "period");
        if (temp != null && period != null) {
            try {
                peoSec = convertToSeconds(period);
            } catch (NSException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_PERIOD, ""));
            }
            try {
                tempSec = convertToSeconds(temp);
            } catch (NSException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_PERIOD, ""));
            }
            if (peoSec > tempSec) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.PERIOD_OUT_OF_BOUNDARY, ""));
            }
        }
        // Each proposed enumeration value must validate against the base. The loop stops at the
        // first failure, so at most one enumeration error is reported.
        temp = IDataUtil.getString(ic, "enumeration");
        if (temp != null && ss != null) {
            for (int i = 0; i < ss.length; i++) {
                if (!_base.validate(ss[i], context)) {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.ENUM_OUT_OF_BOUNDARY, ""));
                    break;
                }
            }
        }
        // The messages are localized in the caller's locale and joined one per line, the same
        // format throwNSException produces.
        if (errors.size() > 0) {
            StringBuffer sb = new StringBuffer();
            int size = errors.size();
            for (int i = 0; i < size; i++) {
                sb.append(((LocalizedMessage) errors.elementAt(i)).
                        getLocalizedMessage(locale));
                sb.append('\n');
            }
            throw new NSException(sb.toString());
        }
    }

    /**
     * Builds a restriction of datatype. The clone's own facets are pushed down onto its base copy,
     * so the result starts with those facets fixed and few facets of its own. Some facets cannot
     * sit together in one base, so a facet set on the derived side first deletes its conflicting
     * partner from the base.
     */
    public static final SimpleType deriveFrom(SimpleType datatype)
            throws NSException {
        Datatype customizedObject = (Datatype) datatype.deepClone();
        IData baseFacets = customizedObject.getFixedFacets();
        IData facets = customizedObject.getFacets();
        String[][] complicatedKeys =
                {{"length", "minLength"}, {"length", "maxLength"},
                 {"minLength", "length"}, {"maxLength", "length"},
                 {"minExclusive", "minInclusive"}, {"maxExclusive", "maxInclusive"},
                 {"minInclusive", "minExclusive"}, {"maxInclusive", "maxExclusive"}};
        // Both cursors stay open until the end, because the maps they edit are the ones handed
        // back through setFixedFacets and setFacets.
        IDataCursor icf = facets.getCursor();
        IDataCursor icb = baseFacets.getCursor();

        //handle the keys which cannot appear together in the common parent
        for (int i = 0; i < complicatedKeys.length; i++) {
            // Example: a derived length of "5" deletes the base's minLength and maxLength, so
            // after the copy step the base carries length 5 alone.
            if (icf.first(complicatedKeys[i][0]) && (icf.getValue() != null)) {
                if (icb.first(complicatedKeys[i][1]))
                    icb.delete();
            }
        }
        String[] simpleKeys = {
                //pattern is dealed with specially
                "precision", "scale", "minInclusive", "minExclusive", "maxInclusive", "maxExclusive",
                "length", "minLength", "maxLength", "encoding",
                "duration", "period"
        };
        String value = null;
        String wsValue = null;
        //to handle all the simpleKeys
        for (int i = 0; i < simpleKeys.length; i++) {
            // Each simple facet that is set overwrites the base's value and is cleared on the
            // derived side, so after the loop the derived map holds none of these keys with a
            // value.
            value = IDataUtil.getString(icf, simpleKeys[i]);
            if (value != null) {
                IDataUtil.put(icb, simpleKeys[i], value);
                IDataUtil.put(icf, simpleKeys[i], null);
            }
        }
        //whiteSpace handling
        value = IDataUtil.getString(icf, "whiteSpace");
        wsValue = IDataUtil.getString(icb, "whiteSpace");
        // "none" counts as unset. Whichever side has a real whiteSpace value copies it to the side
        // holding "none"; when both hold real values, neither side changes.
        if (value != null && wsValue != null && value.equals("none") && !wsValue.equals("none")) {
            IDataUtil.put(icf, "whiteSpace", wsValue);
        }
        if (value != null && wsValue != null && !value.equals("none") && wsValue.equals("none")) {
            IDataUtil.put(icb, "whiteSpace", value);
        }
        //pattern handling
        String[] pattern = (String[]) IDataUtil.get(icf, "pattern");
        // Patterns accumulate, base patterns first: base [a] with derived [b, c] leaves [a, b, c]
        // in the base and clears the derived pattern.
        if (pattern != null) {
            String[] basePattern = (String[]) IDataUtil.get(icb, "pattern");
            if (basePattern == null) {
                IDataUtil.put(icb, "pattern", pattern);
            } else {
                int plen = pattern.length, blen = basePattern.length;
                String[] combinePattern = new String[plen + blen];
                System.arraycopy(basePattern, 0, combinePattern, 0, blen);
                System.arraycopy(pattern, 0, combinePattern, blen, plen);
                IDataUtil.put(icb, "pattern", combinePattern);
            }
            IDataUtil.put(icf, "pattern", null);
        }
        //enumeration handling
        String[] ss = (String[]) IDataUtil.get(icf, "enumeration");
        // The derived enumeration replaces the base list instead of merging with it, and is then
        // cleared on the derived side.
        if (ss != null) {
            IDataUtil.put(icb, "enumeration", ss);
            IDataUtil.put(icf, "enumeration", null);
        }
        // The order matters: setFacets checks boundaries against _base, so the base must already
        // hold the moved facets before the derived map is applied.
        customizedObject.setFixedFacets(baseFacets);
        customizedObject.setFacets(facets);
        // The cursors are released only after both maps have been written back into the clone.
        icb.destroy();
        icf.destroy();
        return customizedObject;
    }

    /**
     * Each concrete type describes its facets as fields of a record; getFacetKeys and edges read
     * the field names from it.
     */
    public abstract NSRecord getFacetsMetadata();

    /**
     * Returns a list of all user level datatype names.
     *
     * @note types such as urSimpleType, etc. are not returned.
     */
    public static String[] getAllTypeNames() {
        // Returns the shared static array itself, not a copy; it holds the first fifteen entries
        // of _typeNames.
        return _cosmeticTypeNames;
    }

    /**
     * Returns the name of the type.
     */
    public String getTypeName() {
        // Returns the same value as getSourceName; both read the row fixed by _typeIndex.
        return _typeNames[_typeIndex];
    }

    /**
     * Returns the type name this datatype was created with.
     *
     * @return type name given at creation time.
     */
    public String getSourceName() {
        return _typeNames[_typeIndex];
    }

    /**
     * Implements getName() for the Schema Server namespace.
     */
    public String getName() {
        // An empty name counts as absent, so the built-in type name is used instead.
        if (_ncName != null && _ncName.length() > 0) {
            return _ncName;
        }
        return getSourceName();
    }

    /*
    * This method returns the primitive (built in) types such as
    * string, decimal, etc. that are extended by this datatype
    * directly or indirectly.
    */
    public QName[] getPrimitiveQNames() {
        return null;
    }

    /*
     * This method returns the primitive (built in) types such as
     * string, decimal, etc. that are extended by this datatype
     * directly or indirectly.
     */
    public int getPrimitiveType() {
        return -1;
    }

    public int getType() {
        return SIMPLE_TYPE;
    }

    /**
     * Returns the base used in this declaration.
     */
    public Datatype getBase() {
        return _base;
    }

    /**
     * Always returns false.
     */
    public boolean isProxy() {
        return false;
    }

    /**
     * Returns owner as set by setOwner
     */
    public Schema getOwner() {
        return _owner;
    }

    /**
     * Sets this instances's name.
     *
     * @param ncName Name to be applied.
     */
    public void setName(String ncName) {
        _ncName = ncName;
    }

    /**
     * Sets owner/parent namespace.
     *
     * @param owner This instances owner.
     */
    public void setOwner(Schema owner) {
        _owner = owner;
    }

    /**
     * Passes validate request onto the specified base.
     */
    public boolean validate(String data, Object context) {
        // Validation is passed up the base chain. A datatype with no base accepts any string at
        // this level.
        if (_base != null) {
            return _base.validate(data, context);
        }
        return true;
    }

    /**
     * Creates a new instance of the built-in datatype with the given type name.
     */
    public static Datatype create(String type) throws NSException {
        // Linear, case-sensitive scan for the first equal name. "Integer" is unknown, and "real"
        // matches row 24 rather than "real (deprecated)" at row 14.
        Datatype ret = null;
        int size = _typeNames.length;
        int index = 0;
        for (; index < size; index++) {
            if (type.equals(_typeNames[index]))
                break;
        }
        if (index == size)
            throw new NSException("Unknown content type: " + type);
        try {
            // The class is loaded by name and built through its no-argument constructor; each
            // reflection failure is rethrown as an NSException carrying the original exception's
            // text.
            Class clazz = Class.forName(_classNames[index]);
            ret = (Datatype) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            throw new NSException(e.toString());
        } catch (SecurityException e) {
            throw new NSException(e.toString());
        } catch (IllegalAccessException e) {
            throw new NSException(e.toString());
        } catch (InstantiationException e) {
            throw new NSException(e.toString());
        }
        ret._typeIndex = index;
        // list and union keep their own internal kinds, so getAsData writes them without ct_class;
        // every other name, including ID or QName, is a plain instance.
        if (type.equalsIgnoreCase("list"))
            ret._internalType = DATATYPE_LIST;
        else if (type.equalsIgnoreCase("union"))
            ret._internalType = DATATYPE_UNION;
        else
            ret._internalType = DATATYPE_INSTANCE;
        return ret;
    }

    /**
     * Returns instance of datatype created from the supplied data set.
     * If data is missing or contains illegal values a NSException is thrown.
     *
     * @see createDatatype(IData)
     */
    public static Datatype createDatatype(Values val) throws NSException {
        return createDatatype((IData) val);
    }

    /**
     * Returns instance of datatype created from the supplied data set.
     * If data is missing or contains illegal values a NSException is thrown.
     */
    public static Datatype createDatatype(IData val) throws NSException {
        // Only ct_class chooses the class, and its absence returns null instead of throwing. The
        // class name must be one of the table entries, so a map written by getAsData round-trips,
        // and any other name raises "Unknown content type class".
        Datatype ret = null;
        IDataCursor ic = val.getCursor();
        String clazzName = IDataUtil.getString(ic, KEY_DT_CLASS);
        ic.destroy();
        if (clazzName == null) {
            return null;
        }
        int size = _classNames.length;
        int index = 0;
        for (; index < size; index++) {
            if (clazzName.equals(_classNames[index]))
                break;
        }
        if (index == size)
            throw new NSException("Unknown content type class: " + clazzName);

        try {
            Class clazz = Class.forName(clazzName);
            ret = (Datatype) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            throw new NSException(e.toString());
        } catch (SecurityException e) {
            throw new NSException(e.toString());
        } catch (IllegalAccessException e) {
            throw new NSException(e.toString());
        } catch (InstantiationException e) {
            throw new NSException(e.toString());
        }
        // The index is the first row holding this class; setFromData then restores the name, base,
        // patterns and flags from the same map.
        ret._typeIndex = index;
        ret.setFromData(val);
        return ret;
    }

    /**
     * Returns a Datatype instance created from the Values.
     */
    public static final Datatype create(Values values) throws NSException {
        return create((IData) values);
    }

    /**
     * Returns a Datatype instance created from the IData.
     */
    public static final Datatype create(IData values) throws NSException {
        // The internalType name chooses the builder. instance goes through ct_class, while
        // reference, list and union go to their own constructors. A missing name, or one that
        // matches none of the four cases, returns null.
        IDataCursor ic = values.getCursor();
        int internalType = internalTypeEnum
                .getInt(IDataUtil.getString(ic, KEY_DT_INTERNALTYPE),
                        DATATYPE_UNKNOWN);
        ic.destroy();
        switch (internalType) {
            case DATATYPE_INSTANCE:
                return createDatatype(values);
            case DATATYPE_REFERENCE:
                return new DatatypeRef(values);
            case DATATYPE_LIST:
                return new WmList(values);
            case DATATYPE_UNION:
                return new WmUnion(values);
        }
        return null;
    }

    /**
     * Returns this datatype as IData.
     * Keys: contentType, internalType, ct_class, name, pattern,
     * parent-ancestors, abstract, baseType, isExpanded.
     */
    public IData getAsData() {
        // Serializes recursively, with the base written as a nested map under baseType. ct_class
        // is null for non-instance kinds, so create(IData) has to dispatch on internalType first.
        // Flags are written as "true" or null, never "false".
        Object[][] o = {
                {KEY_DT_CONTENTTYPE, Integer.toString(SIMPLE_TYPE)},
                {KEY_DT_INTERNALTYPE, internalTypeEnum
                        .getString(_internalType, "unknown")},
                {KEY_DT_CLASS, (_internalType == DATATYPE_INSTANCE) ?
                        _classNames[_typeIndex] : null},
                {"name", _ncName},
                {"pattern", _strPatterns},
                {KEY_DT_PARENT_ANCESTORS_HEIRARCHY, toArray(_typeHeirarchy)},
                {"abstract", _isAbstract ? "true" : null},
                {"baseType", _base != null ? _base.getAsData() : null},
                {KEY_DT_IS_EXPANDED, _isExpanded ? "true" : null}
        };
        return IDataFactory.create(o);
    }

    /**
     * Restores this datatype from the IData produced by getAsData().
     */
    public void setFromData(IData data) {
        // Reads back the keys getAsData writes. ct_class is not read here, because the caller has
        // already chosen the class.
        _ncName = ValuesEmulator.getString(data, "name");
        _internalType = internalTypeEnum
                .getInt(ValuesEmulator.getString(data, KEY_DT_INTERNALTYPE),
                        DATATYPE_UNKNOWN);
        IDataCursor ic = data.getCursor();
        Object values = IDataUtil.get(ic, "baseType");
        // A nested base map is rebuilt through create. If that throws, the exception is dropped
        // and _base keeps whatever it held before.
        if (values != null && values instanceof IData) {
            try {
                _base = create((IData) values);
            } catch (NSException e) {
            }
        } else {
            _base = null;
        }
        // Each non-empty pattern is compiled under the shared compiler lock. Empty strings and
        // malformed expressions leave a null slot, which checkPattern skips.
        _strPatterns = ValuesEmulator.getStringArray(data, "pattern");
        if (_strPatterns != null) {
            _patterns = new Pattern[_strPatterns.length];
            for (int i = 0; i < _strPatterns.length; i++) {
                if (_strPatterns[i].length() > 0) {
                    try {
                        synchronized (_compiler) {
                            _patterns[i] = _compiler.compile(_strPatterns[i]);
                        }
                    } catch (MalformedPatternException mpe) {
                        _patterns[i] = null;
                    }
                }
            }
        }
        Object[] in = (Object[]) IDataUtil.get(ic,
                KEY_DT_PARENT_ANCESTORS_HEIRARCHY);
        // An existing hierarchy set is added to rather than replaced, so ancestors already present
        // are kept alongside the restored ones.
        if (in != null) {
            if (_typeHeirarchy == null)
                _typeHeirarchy = new HashSet();
            for (int i = 0; i < in.length; i++) {
                _typeHeirarchy.add(QName.create((IData) in[i]));
            }
        } else {
            _typeHeirarchy = null;
        }
        String isAbstract = IDataUtil.getString(ic, "abstract");
        // An absent value, or any value other than a case-insensitive "true", reads as false.
        _isAbstract = (isAbstract != null && isAbstract.equalsIgnoreCase("true"));
        String isExpanded = IDataUtil.getString(ic, KEY_DT_IS_EXPANDED);
        _isExpanded = (isExpanded != null && isExpanded.equalsIgnoreCase("true"));
        ic.destroy();
    }

    /**
     * Implements the com.wm.util.coder.ValuesCodable.getValues() method.
     * Keys: contentType, internalType, ct_class, name, pattern,
     * parent-ancestors, abstract, baseType, isExpanded.
     */
    public Values getValues() {
        // Values form of getAsData with the same keys; the base is nested as Values, so setValues
        // and deepClone can rebuild it.
        Object[][] o = {
                {KEY_DT_CONTENTTYPE, Integer.toString(SIMPLE_TYPE)},
                {KEY_DT_INTERNALTYPE, internalTypeEnum
                        .getString(_internalType, "unknown")},
                {KEY_DT_CLASS, (_internalType == DATATYPE_INSTANCE) ?
                        _classNames[_typeIndex] : null},
                {"name", _ncName},
                {"pattern", _strPatterns},
                {KEY_DT_PARENT_ANCESTORS_HEIRARCHY, toArray(_typeHeirarchy)},
                {"abstract", _isAbstract ? "true" : null},
                {"baseType", _base != null ? _base.getValues() : null},
                {KEY_DT_IS_EXPANDED, _isExpanded ? "true" : null}
        };
        return new Values(o);
    }

    /**
     * Implements the com.wm.util.coder.ValuesCodable.setValues() method.
     */
    public void setValues(Values val) {
        // Mirrors setFromData for the Values form; the two flags come from Values.getBoolean
        // instead of a string test.
        _ncName = val.getString("name");
        _internalType = internalTypeEnum
                .getInt(val.getString(KEY_DT_INTERNALTYPE), DATATYPE_UNKNOWN);
        Object values = val.get("baseType");
        // Only a nested Values object is taken as a base; any other value clears _base.
        if (values != null && values instanceof Values) {
            try {
                _base = create((Values) values);
            } catch (NSException e) {
            }
        } else {
            _base = null;
        }
        _strPatterns = val.getStringArray("pattern");
        if (_strPatterns != null) {
            _patterns = new Pattern[_strPatterns.length];
            for (int i = 0; i < _strPatterns.length; i++) {
                if (_strPatterns[i].length() > 0) {
                    try {
                        synchronized (_compiler) {
                            _patterns[i] = _compiler.compile(_strPatterns[i]);
                        }
                    } catch (MalformedPatternException mpe) {
                        _patterns[i] = null;
                    }
                }
            }
        }
        Object[] in = (Object[]) val.get(KEY_DT_PARENT_ANCESTORS_HEIRARCHY);
        if (in != null) {
            if (_typeHeirarchy == null)
                _typeHeirarchy = new HashSet();
            for (int i = 0; i < in.length; i++) {
                _typeHeirarchy.add(QName.create((Values) in[i]));
            }
        } else {
            _typeHeirarchy = null;
        }
        _isAbstract = val.getBoolean("abstract");
        _isExpanded = val.getBoolean(KEY_DT_IS_EXPANDED);
    }

    /* from interface: com.wm.util.Entry */
    public void addTo(Hashtable ht) {
        // Registers under getName, which falls back to the type name, so an unnamed datatype is
        // keyed by a name such as "integer". Putting a second entry with the same name replaces
        // the first in the table.
        if ((getName() != null) && (getName().length() > 0)) {
            ht.put(getName(), this);
        }
    }

    /**
     * Set by setDestroyed and only reported back by isDestroyed; nothing in this class clears it
     * again.
     */
    boolean _isDestroyed = false;

    public boolean isDestroyed() {
        return _isDestroyed;
    }

    public void setDestroyed() {
        _isDestroyed = true;
    }

    /**
     * Compact map for display: the content type "simple", the class, the name and the patterns,
     * without the base or the hierarchy.
     */
    static final String VALUE_DT_CONTENTTYPE = "simple";
    public Values getView() {
        Object[][] o = {
                {KEY_DT_CONTENTTYPE, VALUE_DT_CONTENTTYPE},
                {KEY_DT_CLASS, _classNames[_typeIndex]},
                {"name", _ncName},
                {"pattern", _strPatterns},};
        return new Values(o);
    }

    /**
     * Returns an array of Strings containing the data from the
     * pattern facets.  May contain a null value if no pattern
     * facets have been set for this instance.
     */
    public String[] getPatterns() {
        // Returns the field itself, so changing the array changes what later serialization writes,
        // while the compiled _patterns stay as they were.
        return _strPatterns;
    }

    /** pattern compiler for regular expression */
    protected static PatternCompiler _compiler = new Perl5Compiler();
    /**
     * _strPatterns holds the source text and _patterns the compiled form at the same index; a null
     * compiled slot means the text was empty or did not compile. The single static _compiler is
     * shared by all instances and threads, so every compile in this class synchronizes on it.
     */
    protected String[] _strPatterns;
    protected Pattern[] _patterns;

    /**
     * Uses the same compile rules as setFromData: null input returns null, and empty or malformed
     * entries leave null slots in an array of the same length.
     */
    protected static final Pattern[] createPatterns(String[] strPatterns) {
        Pattern[] patterns = null;
        if (strPatterns != null) {
            patterns = new Pattern[strPatterns.length];
            for (int i = 0; i < strPatterns.length; i++) {
                if (strPatterns[i].length() > 0) {
                    try {
                        synchronized (_compiler) {
                            patterns[i] = _compiler.compile(strPatterns[i]);
                        }
                    } catch (MalformedPatternException mpe) {
                        patterns[i] = null;
                    }
                }
            }
            return patterns;
        } else {
            return patterns;
        }
    }

    /**
     * Error code recorded in the validation workspace when no pattern matches.
     */
    private static final String ERR001 = "DT-004";

    /**
     * Pattern facets are alternatives: the value passes if any compiled pattern matches the whole
     * string, as ORO's matches requires. A null array means no pattern facet and passes, an empty
     * array passes, and an array of only null slots fails. Example: patterns [\d+, [a-z]+] accept
     * "42" and "abc" but reject "a1".
     */
    protected boolean checkPattern(String s, ValidationWorkspace ws) {
        if (_patterns != null) {
            boolean valid = (_patterns.length == 0);
            // A matcher is borrowed from the pool for the loop and handed back before any error is
            // recorded.
            PooledPatternMatcher ppm = (PooledPatternMatcher) PatternMatcherPool
                    .current().allocate();
            PatternMatcher matcher = ppm.getPatternMatcher();
            for (int i = 0; i < _patterns.length; i++) {
                if (_patterns[i] != null) {
                    if (matcher.matches(s, _patterns[i])) {
                        valid = true;
                        break;
                    }
                }
            }
            ppm.poolReturn();
            if (!valid) {
                ws.addError(ERR001, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, ""));
            }
            return valid;
        }
        return true;
    }

    /**
     * Static method used for checking enumerations with the specified pattern.
     */
    protected static boolean checkEnumPattern(String s, Pattern[] patterns) {
        // Uses the same match rule as checkPattern but records no error, so callers such as
        // convertToSeconds decide how to report a miss.
        if (patterns != null) {
            boolean valid = (patterns.length == 0);
            PooledPatternMatcher ppm = (PooledPatternMatcher) PatternMatcherPool
                    .current().allocate();
            PatternMatcher matcher = ppm.getPatternMatcher();
            for (int i = 0; i < patterns.length; i++) {
                if (patterns[i] != null) {
                    if (matcher.matches(s, patterns[i])) {
                        valid = true;
                        break;
                    }
                }
            }
            ppm.poolReturn();
            return valid;
        }
        return true;
    }

    /**
     * Checks s against the patterns; the returned table holds "valid"
     * and, on a match, the index of the matching pattern as "patternNumber".
     */
    protected static Hashtable checkDurationPattern(String s, Pattern[] patterns) {
        // With null patterns the table says "true" and holds no patternNumber. Otherwise it starts
        // as "false" and the first matching index wins, so the order of the array sets priority.
        Hashtable hash = new Hashtable();
        if (patterns != null) {
            boolean valid = (patterns.length == 0);
            hash.put("valid", "false");
            PooledPatternMatcher ppm = (PooledPatternMatcher) PatternMatcherPool
                    .current().allocate();
            PatternMatcher matcher = ppm.getPatternMatcher();
            for (int i = 0; i < patterns.length; i++) {
                if (patterns[i] != null) {
                    if (matcher.matches(s, patterns[i])) {
                        valid = true;
                        hash.put("valid", "true");
                        hash.put("patternNumber", Integer.toString(i));
                        break;
                    }
                }
            }
            ppm.poolReturn();
            return hash;
        }
        hash.put("valid", "true");
        return hash;
    }

    /** type heirarchy */
    HashSet _typeHeirarchy;
    /** abstract or not */
    boolean _isAbstract;
    /**
     * Key under which the ancestor QNames are serialized as an array of Values.
     */
    public static final String KEY_DT_PARENT_ANCESTORS_HEIRARCHY = "parent-ancestors";

    /**
     * Stores the given set itself; a later setFromData or setValues may add entries to that same
     * set.
     */
    public void setTypeHeirarchy(HashSet typeHeirarchy) {
        _typeHeirarchy = typeHeirarchy;
    }

    public void setAbstract(boolean isAbstract) {
        _isAbstract = isAbstract;
    }

    public HashSet getTypeHeirarchy() {
        return _typeHeirarchy;
    }

    public boolean isAbstract() {
        return _isAbstract;
    }

    /**
     * True only when an ancestor set has been set or restored and holds name; the lookup depends
     * on QName equality.
     */
    public boolean isValidlyDerivedFrom(QName name) {
        if (_typeHeirarchy == null)
            return false;
        return _typeHeirarchy.contains(name);
    }

    /**
     * The node and the base location path are not used at this level; only the string and the
     * context are passed on.
     */
    public boolean validate(String data, Object node, Object context, String baseLocationPath) {
        return validate(data, context);
    }

    /**
     * @return clone object
     */
    public Object deepClone() {
        // Clones by serializing to Values and rebuilding. The runtime class is looked up in
        // _classNames to find a type name for create, and setValues then restores the state. The
        // first row for the class wins, so every WmString clone is made through "string". If
        // create throws NSException, the result is null.
        Values values = this.getValues();
        Datatype clone = null;
        String type = null;
        String className = getClass().getName();
        int size = _classNames.length;
        int index = 0;
        for (; index < size; index++) {
            if (className.equals(_classNames[index])) {
                type = _typeNames[index];
                break;
            }
        }
        try {
            clone = Datatype.create(type);
            clone.setValues(values);
        } catch (NSException e) {
        }
        return clone;
    }

    /**
     * convert iso format to seconds.
     *
     * @param isoFormat duration in iso format.
     * @return double seconds.
     */
    protected static double convertToSeconds(String isoFormat)
            throws NSException {
        double sec = 0;
        int indexY = -1;
        int indexM = -1;
        int indexD = -1;
        int indexT = -1;
        int indexH = -1;
        int indexMin = -1;
        int indexS = -1;
        boolean negative = false;
        // The units are fixed: a year counts 365 days and a month 30, so "P1M" is 2592000 seconds
        // whatever the month.
        long secOfyear = 60 * 60 * 24 * 365;
        long secOfMon = 60 * 60 * 24 * 30;
        long secOfDay = 60 * 60 * 24;
        long secOfHour = 60 * 60;
        // The regex only screens the overall shape. Ordering and empty-number cases are caught by
        // the index checks below, each of which throws its own message.
        String strPattern =
                "(-)?P([0-9]*Y)?([0-9]*M)?([0-9]*D)?(T([0-9]*H)?([0-9]*M)?([0-9]*([0-9].[0-9][0-9]*)?S)?)?";
        Pattern[] patterns = new Pattern[1];
        try {
            synchronized (_compiler) {
                patterns[0] = _compiler.compile(strPattern);
            }
        } catch (MalformedPatternException mpe) {
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_REGEX, "", strPattern);
        }
        if (!checkEnumPattern(isoFormat, patterns)) {
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_MATCH_PATTERN, "", isoFormat);
        } else {
            // A leading '-' is stripped and remembered; the total is negated at the end.
            if (isoFormat.startsWith("-")) {
                negative = true;
                isoFormat = isoFormat.substring(1);
            }
            if (!isoFormat.startsWith("P")) {
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG005, "");
            }
            isoFormat = isoFormat.substring(1);
            if (isoFormat.length() == 0) {
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FORMAT, "");
            }
            // Indexes are taken in the text after "P". indexM first finds the first 'M', which may
            // be the minutes marker; once T is known, an 'M' after T is moved to indexMin.
            indexY = isoFormat.indexOf("Y");
            indexM = isoFormat.indexOf("M");
            if (indexY != -1 && indexM != -1 && indexM < indexY) {
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG006, "");
            }
            indexD = isoFormat.indexOf("D");
            if ((indexT = isoFormat.indexOf("T")) != -1) {
                if (isoFormat.endsWith("T")) {
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG033, "");
                }
                indexH = isoFormat.indexOf("H");
                if (indexH != -1 && indexH < indexT) {
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG012, "");
                }
                // Example "T5M": indexT is 0 and indexM is 2 > 0, so that 'M' becomes the minutes
                // marker and the month index is cleared.
                if (indexM > indexT) {
                    indexMin = indexM;
                    indexM = -1;
                } else {
                    indexMin = isoFormat.indexOf("M", indexT);
                }
                if (indexH != -1 && indexMin != -1 && indexMin < indexH) {
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG013, "");
                }
                indexS = isoFormat.indexOf("S");
                if (indexS != -1) {
                    if (indexS < indexT) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG014, "");
                    }
                    if (indexH != -1 && indexS < indexH) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG015, "");
                    }
                    if (indexMin != -1 && indexS < indexMin) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG016, "");
                    }
                }
            } else {
                // Without T, neither H nor S may appear, and only one M, the month, is allowed.
                if ((indexH = isoFormat.indexOf("H")) != -1) {
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG017, "");
                }
                if ((indexS = isoFormat.indexOf("S")) != -1) {
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG018, "");
                }
                if ((indexMin = isoFormat.indexOf("M", indexM + 1)) != -1) {
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG019, "");
                }
            }
            double temp;
            // Each unit is parsed from the text between the previous marker and its own, and a
            // marker directly after the previous one means an empty number and throws. Worked
            // example "P1Y2M3DT4H5M6S": 31536000 + 5184000 + 259200 + 14400 + 300 + 6 = 36993906
            // seconds.
            if (indexY != -1) {
                if (indexY == 0) {
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG020, "");
                }
                try {
                    temp = Long.parseLong(isoFormat.substring(0, indexY));
                    sec += temp * secOfyear;
                } catch (NumberFormatException e) {
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG021, "");
                }
            }
            if (indexM != -1) {
                if (indexY != -1) {
                    if (indexM == indexY + 1) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG022, "");
                    }
                    try {
                        temp = Long
                                .parseLong(isoFormat.substring(indexY + 1,
                                        indexM));
                        sec += temp * secOfMon;
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG023, "");
                    }
                } else {
                    if (indexM == 0) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG022, "");
                    }
                    try {
                        temp = Long.parseLong(isoFormat.substring(0, indexM));
                        sec += temp * secOfMon;
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG023, "");
                    }
                }
            }
            // The day count starts after whichever date marker comes last: after M if present,
            // else after Y, else at the start of the text.
            if (indexD != -1) {
                if (indexY != -1 && indexM != -1) {
                    if (indexD == indexM + 1) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG024, "");
                    }
                    try {
                        temp = Long.parseLong(isoFormat.substring(indexM + 1,
                                indexD));
                        sec += temp * secOfDay;
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG025, "");
                    }
                }
                if (indexY != -1 && indexM == -1) {
                    if (indexD == indexY + 1) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG024, "");
                    }
                    try {
                        temp = Long.parseLong(isoFormat.substring(indexY + 1,
                                indexD));
                        sec += temp * secOfDay;
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG025, "");
                    }
                }
                if (indexY == -1 && indexM != -1) {
                    if (indexD == indexM + 1) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG024, "");
                    }
                    if (indexT == -1 || indexM < indexT) {
                        try {
                            temp = Long.parseLong(isoFormat.substring(
                                    indexM + 1, indexD));
                            sec += temp * secOfDay;
                        } catch (NumberFormatException e) {
                            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG025, "");
                        }
                    }
                }
                if (indexY == -1 && indexM == -1) {
                    if (indexD == 0) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG026, "");
                    }
                    try {
                        temp = Long.parseLong(isoFormat.substring(0, indexD));
                        sec += temp * secOfDay;
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG025, "");
                    }
                }
            }
            // Hours are read from the text just after T.
            if (indexH != -1) {
                if (indexH == indexT + 1) {
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG027, "");
                }
                try {
                    temp = Long.parseLong(isoFormat.substring(indexT + 1,
                            indexH));
                    sec += temp * secOfHour;
                } catch (NumberFormatException e) {
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG028, "");
                }
            }
            if (indexMin != -1) {
                if (indexH != -1) {
                    if (indexMin == indexH + 1) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG029, "");
                    }
                    try {
                        temp = Long.parseLong(isoFormat.substring(indexH + 1,
                                indexMin));
                        sec += temp * 60;
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG030, "");
                    }
                } else {
                    if (indexH == indexT + 1) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG027, "");
                    }
                    try {
                        // Without hours, minutes are read from just after T: "T5M" gives "5",
                        // which is 300 seconds.
                        temp = Long.parseLong(isoFormat.substring(indexT + 1,
                                indexMin));
                        sec += temp * 60;
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG030, "");
                    }
                }
            }
            // Seconds may be fractional and are parsed as a double. They start after the minutes
            // marker, else after H, else after T, so "PT1.5S" adds 1.5.
            if (indexS != -1) {
                if (indexMin != -1) {
                    if (indexS == indexMin + 1) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG031, "");
                    }
                    try {
                        temp = Double.valueOf(isoFormat.substring(
                                indexMin + 1, indexS)).doubleValue();
                        sec += temp;
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG032, "");
                    }
                }
                if (indexMin == -1 && indexH != -1) {
                    if (indexS == indexH + 1) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG031, "");
                    }
                    try {
                        temp = Double.valueOf(
                                isoFormat.substring(indexH + 1, indexS))
                                .doubleValue();
                        sec += temp;
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG032, "");
                    }
                }
                if (indexH == -1 && indexMin == -1) {
                    if (indexS == indexT + 1) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG031, "");
                    }
                    try {
                        temp = Double.valueOf(
                                isoFormat.substring(indexT + 1, indexS))
                                .doubleValue();
                        sec += temp;
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG032, "");
                    }
                }
            }
            if (negative) {
                sec *= -1;
            }
            return sec;
        }
    }

    protected static final GregorianCalendar convertToGClender(String s)
            throws NSException {
        // Parses a lexical date, time or partial date into a calendar. The text is tested against
        // six forms, and the first match chooses the branch. Forms 0 and 4 hold a year with
        // optional month, day and time, forms 1 and 5 a time alone, form 2 "--MM-DD" and form 3
        // "---DD"; forms 4 and 5 end in Z. Fields that are not present stay -1 when passed to the
        // calendar constructor.
        String originS = s;
        int year = -1;
        int month = -1;
        int day = -1;
        int hour = -1;
        int min = -1;
        int sec = -1;
        int addhour = -1;
        int addmin = -1;
        boolean negative = false;
        int patternNumber = -1;
        // The positions of T, Z and the first colon are taken from the text as given, before any
        // leading '-' is removed.
        int indexT = s.indexOf('T');
        int indexZ = s.indexOf('Z');
        int firstCol = s.indexOf(':');
        int secondCol = -1;
        int thirdCol = -1;
        String[] strPatterns = new String[6];
        strPatterns[0] =
                "(-)?\\d{2}(\\d{2})?(-\\d{2})?(-\\d{2})?(T\\d{2}(:\\d{2})?(:\\d{2})?((\\+|-)\\d{2}:\\d{2})?)?";
        strPatterns[1] = "\\d{2}(:\\d{2})?(:\\d{2})?((\\+|-)\\d{2}:\\d{2})?";
        strPatterns[2] = "--\\d{2}-\\d{2}";
        strPatterns[3] = "---\\d{2}";
        strPatterns[4] =
                "(-)?\\d{2}(\\d{2})?(-\\d{2})?(-\\d{2})?(T\\d{2}(:\\d{2})?(:\\d{2})?)Z";
        strPatterns[5] = "\\d{2}(:\\d{2})?(:\\d{2})?Z";
        Pattern[] patterns = new Pattern[strPatterns.length];
        for (int i = 0; i < strPatterns.length; i++) {
            if (strPatterns[i].length() > 0) {
                try {
                    synchronized (_compiler) {
                        patterns[i] = _compiler.compile(strPatterns[i]);
                    }
                } catch (MalformedPatternException mpe) {
                    throw new NSException("Invalid Regular Expression: "
                            + strPatterns[i]);
                }
            }
        }
        // The first pattern in array order that matches decides which form is parsed.
        Hashtable hash = checkDurationPattern(s, patterns);
        if (hash.get("valid").equals("false")) {
            throw new NSException("Does not match pattern " + s);
        } else {
            String numberString = (String) hash.get("patternNumber");
            patternNumber = Integer.parseInt(numberString);
            if (patternNumber == 0 || patternNumber == 4) {
                if (s.startsWith("-")) {
                    negative = true;
                    s = s.substring(1);
                }
                // Example "2001-05-10": firstMinus 4 gives year 2001, and secondMinus 7 gives
                // month 5 and day 10, each read as two digits after its dash.
                int firstMinus = s.indexOf('-');
                int secondMinus = -1;
                if (firstMinus == -1) {
                    if (s.length() == 2) {
                        // A two-digit year is scaled by 100, so "20" becomes year 2000; a
                        // four-digit year is taken as it is.
                        year = Integer.parseInt(s) * 100;
                    } else if (s.length() == 4) {
                        year = Integer.parseInt(s);
                    }
                    if (negative)
                        year = -1 * year;
                } else {
                    secondMinus = s.indexOf('-', firstMinus + 1);
                    year = Integer.parseInt(s.substring(0, firstMinus));
                    if (negative)
                        year = -1 * year;
                    if (secondMinus == -1) {
                        month = Integer.parseInt(s.substring(firstMinus + 1,
                                firstMinus + 3));
                    } else {
                        month = Integer.parseInt(s.substring(firstMinus + 1,
                                firstMinus + 3));
                        day = Integer.parseInt(s.substring(secondMinus + 1,
                                secondMinus + 3));
                    }
                }
                if (indexT != -1) {
                    hour = Integer.parseInt(s.substring(indexT + 1, indexT + 3));
                    // The range checks allow 0 to 24 for hours and 0 to 60 for minutes; seconds
                    // are read without a range check.
                    if (hour < 0 || hour > 24) {
                        throw new NSException("The format is invalid ");
                    }
                    if (firstCol != -1) {
                        min = Integer.parseInt(s.substring(firstCol + 1,
                                firstCol + 3));
                        if (min < 0 || min > 60) {
                            throw new NSException("The format is invalid ");
                        }
                        secondCol = s.indexOf(':', firstCol + 1);
                        if (secondCol != -1) {
                            sec = Integer.parseInt(s.substring(
                                    secondCol + 1, secondCol + 3));
                        }
                    }
                    // With no Z, the offset sign is a '+' or a '-' found after T. When exactly one
                    // of them appears, it marks the start of an "hh:mm" offset.
                    if (indexZ == -1) {
                        int plus = s.indexOf('+');
                        int minus = s.indexOf('-', indexT);
                        int sign = -1;
                        if (plus == -1 && minus != -1)
                            sign = minus;
                        if (plus != -1 && minus == -1)
                            sign = plus;
                        if (sign != -1) {
                            thirdCol = s.indexOf(':', sign);
                            String temp = s.substring(sign + 1, thirdCol);
                            addhour = Integer.parseInt(temp);
                            if (addhour < 0 || addhour > 24) {
                                throw new NSException("The format is invalid ");
                            }
                            try {
                                addmin = Integer.parseInt(s
                                        .substring(thirdCol + 1));
                            } catch (NumberFormatException e) {
                                throw new NSException("Value cannot be converted to seconds ");
                            }
                            if (addmin < 0 || addmin > 60) {
                                throw new NSException("The format is invalid ");
                            }
                            // A '-' offset makes both parts negative; the offset is taken away
                            // below, so "-05:30" adds 5 hours and 30 minutes.
                            if (minus != -1) {
                                addhour = addhour * -1;
                                addmin = addmin * -1;
                            }
                        }
                    }
                }
                GregorianCalendar gcalender = new GregorianCalendar(year, month,
                        day, hour, min, sec);
                // The offset is applied only when both of its parts were parsed; until then
                // addhour and addmin stay at -1.
                if (addhour != -1 && addmin != -1) {
                    gcalender.add(Calendar.HOUR, -addhour);
                    gcalender.add(Calendar.MINUTE, -addmin);
                }
                return gcalender;
            } else if (patternNumber == 1 || patternNumber == 5) {
                // Example "10:30:00+02:00": the hour is 10, the minutes after the first colon are
                // 30 and the seconds 0; the '+' at index 8 gives offset hours "02" and offset
                // minutes "00".
                hour = Integer.parseInt(s.substring(0, 2));
                if (hour < 0 || hour > 24) {
                    throw new NSException("The format is invalid ");
                }
                if (firstCol != -1) {
                    min = Integer.parseInt(s.substring(firstCol + 1, firstCol + 3));
                    if (min < 0 || min > 60) {
                        throw new NSException("The format is invalid ");
                    }
                    secondCol = s.indexOf(':', firstCol + 1);
                    if (secondCol != -1) {
                        sec = Integer.parseInt(s.substring(secondCol + 1,
                                secondCol + 3));
                    }
                }
                // Here any '-' counts as an offset sign, since a time alone has no date dashes.
                if (indexZ == -1) {
                    int plus = s.indexOf('+');
                    int minus = s.indexOf('-');
                    int sign = -1;
                    if (plus == -1 && minus != -1)
                        sign = minus;
                    if (plus != -1 && minus == -1)
                        sign = plus;
                    if (sign != -1) {
                        thirdCol = s.indexOf(':', sign);
                        String temp = s.substring(sign + 1, thirdCol);
                        addhour = Integer.parseInt(temp);
                        if (addhour < 0 || addhour > 24) {
                            throw new NSException("The format is invalid ");
                        }
                        try {
                            addmin = Integer.parseInt(s
                                    .substring(thirdCol + 1));
                        } catch (NumberFormatException e) {
                            throw new NSException("Value cannot be converted to seconds ");
                        }
                        if (addmin < 0 || addmin > 60) {
                            throw new NSException("The format is invalid ");
                        }
                        if (minus != -1) {
                            addhour = addhour * -1;
                            addmin = addmin * -1;
                        }
                    }
                }
                GregorianCalendar gcalender = new GregorianCalendar(year, month,
                        day, hour, min, sec);
                // As in the date branch, the offset is subtracted, so "+02:00" moves the calendar
                // back two hours from the local fields.
                if (addhour != -1 && addmin != -1) {
                    gcalender.add(Calendar.HOUR, -addhour);
                    gcalender.add(Calendar.MINUTE, -addmin);
                }
                return gcalender;
            } else if (patternNumber == 2) {
                // Form "--MM-DD": the month is at characters 2 and 3, and the day is everything
                // after index 5, so "--12-25" gives 12 and 25.
                month = Integer.parseInt(s.substring(2, 4));
                day = Integer.parseInt(s.substring(5));
                GregorianCalendar gcalender2 = new GregorianCalendar(-1, month,
                        day, -1, -1, -1);
                return gcalender2;
            } else if (patternNumber == 3) {
                // Day-only form "---DD": everything after the third dash is read; "---05" gives
                // substring(3) = "05".
                day = Integer.parseInt(s.substring(3));
                GregorianCalendar gcalender3 = new GregorianCalendar(-1, -1,
                        day, -1, -1, -1);
                return gcalender3;
            } else {
                return null;
            }
        }
    }

    /**
     * Turns a QName set into its Values forms for serialization, in the set's iteration order; a
     * null set stays null, so the key is written as null.
     */
    private static final Values[] toArray(HashSet set) {
        if (set == null)
            return null;
        Values[] valArray = new Values[set.size()];
        Iterator i = set.iterator();
        for (int x = 0; i.hasNext(); x++) {
            valArray[x] = ((ValuesCodable) i.next()).getValues();
        }
        return valArray;
    }

    /**
     * _ns is a namespace set directly on this datatype; the flag records whether one was set, so
     * getNamespace knows when to ask the owner instead.
     */
    Namespace _ns;
    boolean _namespaceIsAvailable;

    public void setNamespace(Namespace ns) {
        _ns = ns;
        if (_ns != null) {
            _namespaceIsAvailable = true;
        } else {
            _namespaceIsAvailable = false;
        }
    }

    protected boolean isNamespaceAvailable() {
        return _namespaceIsAvailable;
    }

    /**
     * Falls back to the owning schema's namespace when none was set, so a datatype with neither
     * needs an owner before this is called.
     */
    protected Namespace getNamespace() {
        if (isNamespaceAvailable()) {
            return _ns;
        } else {
            return _owner.getNamespace();
        }
    }

    /**
     * Builds the datatype from a type name and then attaches the namespace; create(String) throws
     * for an unknown name rather than returning null.
     */
    public static Datatype create(Namespace ns, String type)
            throws NSException {
        Datatype dt = Datatype.create(type);
        if (dt != null) {
            dt.setNamespace(ns);
        }
        return dt;
    }

    /**
     * create(IData) can return null for a missing internal type or class; in that case null is
     * returned and no namespace is set.
     */
    public static final Datatype create(Namespace ns, IData values)
            throws NSException {
        Datatype dt = Datatype.create(values);
        if (dt != null) {
            dt.setNamespace(ns);
        }
        return dt;
    }

    /**
     * Always builds a reference rather than an instance, and attaches ns to it.
     */
    public static final Datatype create(Namespace ns, QName targetName) {
        Datatype dt = new DatatypeRef(targetName);
        dt.setNamespace(ns);
        return dt;
    }

    /* from interface: com.wm.util.sort.Sortable */
    public int compare(Sortable compareTo, boolean reverse, int column) {
        // Orders by case-insensitive name, and only against TypeDef values. reverse and column are
        // not used, and anything else compares as equal.
        if (compareTo instanceof TypeDef) {
            return this.getName().toLowerCase().compareTo(((TypeDef) compareTo).getName().toLowerCase());
        }
        return 0;
    }

    /**
     * Each subclass decides how a value with whitespace collapsed compares with an enumeration
     * entry.
     */
    public abstract boolean equals(String collapsedValue, String enumValue);

    /**
     * Replaces '\t', '\n', '\r' with a space.
     *
     * @param s string to be processed
     * @return string with all '\t', '\n', '\r' replaced with space ' '
     */
    public static String replace(String s) {
        // Null passes through as null.
        if (s == null) {
            return null;
        }
        int length = s.length();
        char[] ca = new char[length];
        s.getChars(0, length, ca, 0);
        // create an initial buffer
        char ch = 0;
        boolean valueChanged = false;
        // Each tab, line feed and carriage return becomes one space, so the length never changes;
        // when none is found, the same String instance is returned.
        for (int i = 0; i < ca.length; i++) {
            ch = ca[i];
            switch (ch) {
                case 0x09:
                case 0x0a:
                case 0x0d:
                    ca[i] = 0x20;
                    valueChanged = true;
                    break;
            }
        }
        // create a string from the buffer, if it changed
        if (valueChanged) {
            return new String(ca);
        }
        // return the current value, if no elements changed
        return s;
    }

    /**
     * Applies replace(String), then removes any preceding or trailing spaces
     * and replaces any sequence of one or more spaces with a single space.
     *
     * @param s string to be processed
     * @return string processed
     */
    public static String collapse(String s) {
        // collapse builds on replace, so tabs and line breaks count as spaces. Example "  a\t\tb
        // ": replace gives "  a  b ", the runs shrink to " a b ", and trim gives "a b".
        String cs = replace(s);
        int length = cs.length();
        StringBuffer sb = new StringBuffer(length);
        char ch = 0;
        char prevCh = 0;
        boolean prevWasSpace = false;
        boolean valueChanged = false;
        for (int i = 0; i < length; i++) {
            prevCh = ch;
            ch = cs.charAt(i);
            switch (ch) {
                case 0x20:
                    if (!prevWasSpace) {
                        prevWasSpace = true;
                        sb.append(ch);
                        // valueChanged is set on the first space of any run, so any text
                        // containing a space is rebuilt and trimmed, while text without spaces
                        // returns the replaced string as it is.
                        valueChanged = true;
                    }
                    break;
                default:
                    prevWasSpace = false;
                    sb.append(ch);
                    break;
            }
        }
        if (valueChanged) {
            return sb.toString().trim();
        } else {
            return cs;
        }
    }

    /**
     * handle whiteSpace based on wsType
     */
    public static String handleWhiteSpace(String s, int wsType) {
        // Null input returns null before the mode is looked at.
        if (s == null) {
            return null;
        }
        String hs = null;
        if (wsType == WHITE_SPACE_REPLACE_INT) {
            hs = replace(s);
        } else if (wsType == WHITE_SPACE_COLLAPSE_INT) {
            hs = collapse(s);
        } else {
            hs = s;
        }
        return hs;
    }

    /**
     * throw a NSException if errors occur
     *
     * @param errors the Vector contains all encountered errors
     * @param locale the user Locale
     */
    public static void throwNSException(Vector errors, Locale locale)
            throws NSException {
        // Always throws, even for an empty vector, in which case the message is empty; each
        // message is localized in the given locale and ends with a newline.
        StringBuffer sb = new StringBuffer();
        int size = errors.size();
        for (int i = 0; i < size; i++) {
            sb.append(((LocalizedMessage) errors.elementAt(i)).
                    getLocalizedMessage(locale));
            sb.append('\n');
        }
        throw new NSException(sb.toString());
    }

    /**
     * At this level the target always exists and the datatype is neither a union nor a list; these
     * three answers are constants here.
     */
    public boolean targetExists() {
        return true;
    }

    public boolean isUnionType() {
        return false;
    }

    public boolean isListType() {
        return false;
    }

    /**
     * Demo entry point: makes an integer datatype, deep-clones it and prints both.
     */
    public static void main(String[] args) {
        SimpleType st = null;
        try {
            st = Datatype.create("integer");
        } catch (Exception ex) {
        }
        SimpleType stclone = (SimpleType) st.deepClone();
        System.out.println(st);
        System.out.println("------");
        System.out.println(stclone);
    }

    /**
     * returns the QName
     *
     * @return QName qname
     */
    public QName getQName() {
        // A QName needs both a local name and an owner; its namespace URI is the owner's target
        // namespace.
        if (_ncName == null || getOwner() == null) {
            return null;
        }
        return QName.create(getOwner().getTargetNamespace(), _ncName);
    }

    /**
     * Set isExpanded
     */
    public void setExpanded(boolean isExpanded) {
        _isExpanded = isExpanded;
    }

    /**
     * Get isExpanded
     */
    public boolean isExpanded() {
        return _isExpanded;
    }

    /**
     * No owner name is kept at this level; the setter below ignores its argument.
     */
    public NSName getTargetOwnerName() {
        return null;
    }

    public void setTargetOwnerName(NSName name) {

    }

    ///////////////////////////////////////////////////////////////////////////////
    // XSNonTerminal
    ///////////////////////////////////////////////////////////////////////////////

    public XSNode[] edges() {
        // Graph edges: the base comes first when present, then one LegacyFacet per metadata facet
        // key, with its value taken from getFacets, which may be null for keys that map does not
        // hold.
        List c = new ArrayList();
        IData facets = getFacets();
        String[] keys = getFacetKeys();
        Datatype baseType = getBase();
        if (baseType !=null) {
            c.add(baseType);
        }
        IDataCursor fc = facets.getCursor();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            Object value = IDataUtil.get(fc, keys[i]);
            c.add(new LegacyFacet(key, value));            
        }
        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);
        return edges;
    }

    /**
     * Reported as non-terminal even when edges() returns an empty array.
     */
    public boolean isTerminal() {
        return false;
    }
}
