/*
 * Implements the shared behaviour of simple datatypes in the second datatype version: each
 * instance holds optional facet objects, an optional base type it restricts, a name, an owner
 * schema and a set of ancestor names. setConstraints checks a whole facet set against the facets
 * of the base and commits it only if no error was collected, while deriveFrom folds a type's own
 * facets into its base to make a fresh restriction. validate runs the base first, then normalizes
 * whitespace and checks pattern, canonical parsing, enumeration and the length, digit and range
 * facets, reporting each failure to a ValidationWorkspace. The factories and the Values/IData
 * round trip rely on two parallel tables of type names and implementing class names, indexed by
 * _typeIndex.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Keys;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FFractionDigits;
import com.wm.lang.schema.datatypev2.facet.FLength;
import com.wm.lang.schema.datatypev2.facet.FMaxExclusive;
import com.wm.lang.schema.datatypev2.facet.FMaxInclusive;
import com.wm.lang.schema.datatypev2.facet.FMaxLength;
import com.wm.lang.schema.datatypev2.facet.FMinExclusive;
import com.wm.lang.schema.datatypev2.facet.FMinInclusive;
import com.wm.lang.schema.datatypev2.facet.FMinLength;
import com.wm.lang.schema.datatypev2.facet.FPattern;
import com.wm.lang.schema.datatypev2.facet.FTotalDigits;
import com.wm.lang.schema.datatypev2.facet.FWhiteSpace;
import com.wm.lang.schema.datatypev2.facet.Facet;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public abstract class Datatype
  implements SimpleType, Errors, W3CKeys, Keys, Datatype2Keys, Entry, Destroyable, ValuesCodable, Sortable, XSNonTerminal
{
  private static NSRecord _nsRecord = null;
  private int _type;
  /**
   * Facet slots for this type alone; null means the facet is not set at this level. setConstraints
   * replaces every slot together in one step, and the setValues/setFromData readers fill only the
   * slots whose keys are present.
   */
  FLength _length = null;
  FMinLength _minLength = null;
  FMaxLength _maxLength = null;
  FTotalDigits _totalDigits = null;
  FFractionDigits _fractionDigits = null;
  FWhiteSpace _whiteSpace = null;
  FMinInclusive _minI = null;
  FMinExclusive _minE = null;
  FMaxInclusive _maxI = null;
  FMaxExclusive _maxE = null;
  /**
   * One enumeration facet per allowed value. Arrays rebuilt from serialized data can hold null
   * entries, and validate skips those entries when it looks for a match.
   */
  FEnumeration[] _enum = null;
  FPattern _pattern = null;
  String _name;
  QName _baseName;
  /**
   * The type this one restricts. setConstraints checks new facets against its facets, validate
   * runs it before this type's own checks, and getBaseConstraints and getFixedFacets create it on
   * demand as a deep clone of this type when it is absent.
   */
  Datatype _base;
  /**
   * Written out under the key "dataTypeVersion" by getValues and getAsData.
   */
  String _version = "dtVersion2";
  boolean _isExpanded;
  /**
   * Position i in this table and position i in _classNames describe the same type, so both tables
   * must keep the same length and order. create(String) searches this table by name,
   * createDatatype searches _classNames by class name, and deepClone maps a class name back to a
   * name here.
   */
  private static String[] _typeNames = { "string", "boolean", "decimal", "float", "double", "duration", "dateTime", "time", "date", "gYearMonth", "gMonth", "gYear", "gMonthDay", "gDay", "hexBinary", "base64Binary", "QName", "NOTATION", "anyURI", "urSimpleType", "anySimpleType", "list", "union" };
  /**
   * Several names share an implementing class: "urSimpleType" and "anySimpleType" reuse WmString.
   * A reverse lookup by class therefore stops at the first match, "string" at index 0, so such a
   * type comes back from createDatatype or deepClone as index 0.
   */
  private static String[] _classNames = { "com.wm.lang.schema.datatypev2.WmString", "com.wm.lang.schema.datatypev2.WmBoolean", "com.wm.lang.schema.datatypev2.WmDecimal", "com.wm.lang.schema.datatypev2.WmFloat", "com.wm.lang.schema.datatypev2.WmDouble", "com.wm.lang.schema.datatypev2.gcType.WmDuration", "com.wm.lang.schema.datatypev2.gcType.WmDateTime", "com.wm.lang.schema.datatypev2.gcType.WmTime", "com.wm.lang.schema.datatypev2.gcType.WmDate", "com.wm.lang.schema.datatypev2.gcType.WmgYearMonth", "com.wm.lang.schema.datatypev2.gcType.WmgMonth", "com.wm.lang.schema.datatypev2.gcType.WmgYear", "com.wm.lang.schema.datatypev2.gcType.WmgMonthDay", "com.wm.lang.schema.datatypev2.gcType.WmgDay", "com.wm.lang.schema.datatypev2.WmHexBinary", "com.wm.lang.schema.datatypev2.WmBase64Binary", "com.wm.lang.schema.datatypev2.WmQName", "com.wm.lang.schema.datatypev2.WmNotation", "com.wm.lang.schema.datatypev2.WmAnyUri", "com.wm.lang.schema.datatypev2.WmString", "com.wm.lang.schema.datatypev2.WmString", "com.wm.lang.schema.datatypev2.WmList", "com.wm.lang.schema.datatypev2.WmUnion" };

  /**
   * Index into both parallel tables, set by create(String) and createDatatype. getSourceName and
   * the "ct_class" entry of getValues read it, so if it is never set it stays 0 and the type
   * reports itself as "string".
   */
  private int _typeIndex;
  /**
   * Local name of the type. getName falls back to the source name when this is null or empty, and
   * getQName returns null when it is null.
   */
  String _ncName;
  /**
   * Holds one of the DATATYPE_* codes. create(IData) dispatches on it, and getValues writes
   * "ct_class" only for DATATYPE_INSTANCE.
   */
  int _internalType;
  Schema _owner;
  /**
   * These codes are stored in serialized form by the names registered in internalTypeEnum in the
   * static initializer: "instance", "reference", "list", "union" and "unknown".
   */
  static final int DATATYPE_INSTANCE = 1;
  static final int DATATYPE_REFERENCE = 2;
  static final int DATATYPE_LIST = 3;
  static final int DATATYPE_UNION = 4;
  static final int DATATYPE_UNKNOWN = 10;
  /**
   * Two-way map between the internal-type names and the DATATYPE_* codes. The static initializer
   * at the end of the class fills it, and lookups pass DATATYPE_UNKNOWN or "unknown" as the
   * default for anything not registered.
   */
  static final IntEnum internalTypeEnum = new IntEnum(0);
  public static final String KEY_DT_CLASS = "ct_class";
  public static final String KEY_DT_INTERNALTYPE = "internalType";
  public static final String KEY_DT_CONTENTTYPE = "contentType";
  public static final String KEY_DT_IS_EXPANDED = "isExpanded";
  boolean _isDestroyed = false;
  static final String VALUE_DT_CONTENTTYPE = "simple";

  /**
   * Set of QNames of the types this one is derived from. isValidlyDerivedFrom answers false when
   * it is null, and a base created on demand by getBaseConstraints or getFixedFacets has it
   * cleared.
   */
  HashSet _typeHeirarchy;
  boolean _isAbstract;
  public static final String KEY_DT_PARENT_ANCESTORS_HEIRARCHY = "parent-ancestors";
  /**
   * An explicitly set namespace; the flag below records whether one is present, and getNamespace
   * falls back to the owner schema's namespace when it is not.
   */
  Namespace _ns;
  boolean _namespaceIsAvailable;
  /**
   * Indexed by the code from getPrimitiveType, and its order differs from _typeNames, so an index
   * into one table must not be used to read the other. The static initializer fills it.
   */
  private static String[] primitiveTypeNames;

  /**
   * Always returns the same constant that _version starts with.
   */
  public String getVersion()
  {
    return "dtVersion2";
  }

  /**
   * No facet map is stored at this level, so both setFacets overloads accept input and do nothing
   * with it.
   */
  public void setFacets(IData facets) throws NSException {
  }

  public void setFacets(IData facets, Locale locale) throws NSException {
  }

  /**
   * No facet map is stored at this level, so this returns null; getFixedFacets returns whatever
   * the base's getFacets returns.
   */
  public IData getFacets() {
    return null;
  }

  /**
   * Turns the facets set on this type into Constraint objects in a fixed order: enumeration,
   * pattern, length, minLength, maxLength, totalDigits, fractionDigits, minInclusive,
   * minExclusive, maxInclusive, maxExclusive, whiteSpace. The enumeration and pattern constraints
   * are never marked fixed, and the others copy their facet's fixed flag. A single-value facet
   * whose value is null is left out. The result is an empty array, not null, when nothing is set,
   * and edges and deriveFrom depend on that.
   */
  public Constraint[] getConstraints() {
    Vector holder = new Vector();
    Constraint constraint = null;
    String[] values = null;
    QName[] qnames = null;
    CanonicalValue value = null;
    boolean hasQNames = false;
    if (this._enum != null) {
      values = new String[this._enum.length];
      qnames = new QName[this._enum.length];
      // Keeps values and qnames aligned by position. A null canonical value becomes a null string,
      // and a value that is not QName or NOTATION leaves its qnames slot null.
      for (int k = 0; k < this._enum.length; k++) {
        value = this._enum[k].getValue();
        if (value != null) {
          values[k] = value.toString();
          if ((value != null) && ((value.getType() == TYPE_QNAME) || (value.getType() == TYPE_NOTATION)))
          {
            qnames[k] = value.getQName();
            hasQNames = true;
          }
        }
        else {
          values[k] = null;
        }
      }
      // The QName form is used only if at least one value carried a QName. For example, three
      // values with one QName produce a constraint with a three-slot qnames array that holds one
      // non-null entry.
      if (hasQNames)
        constraint = Constraint.create(FACET_ENUMERATION, values, false, qnames);
      else {
        constraint = Constraint.create(FACET_ENUMERATION, values, false);
      }
      holder.addElement(constraint);
    }
    if (this._pattern != null) {
      // Every pattern string of the single pattern facet goes into one constraint, which is how
      // deriveFrom later finds and merges them.
      values = this._pattern.getStringPatterns();
      constraint = Constraint.create(FACET_PATTERN, values, false);
      holder.addElement(constraint);
    }
    if (this._length != null) {
      values = new String[1];
      value = this._length.getValue();
      if (value != null) {
        values[0] = value.toString();
        constraint = Constraint.create(FACET_LENGTH, values, this._length.isFixed());
        holder.addElement(constraint);
      }
    }
    if (this._minLength != null) {
      values = new String[1];
      value = this._minLength.getValue();
      if (value != null) {
        values[0] = value.toString();
        constraint = Constraint.create(FACET_MIN_LENGTH, values, this._minLength.isFixed());
        holder.addElement(constraint);
      }
    }
    if (this._maxLength != null) {
      values = new String[1];
      value = this._maxLength.getValue();
      if (value != null) {
        values[0] = value.toString();
        constraint = Constraint.create(FACET_MAX_LENGTH, values, this._maxLength.isFixed());
        holder.addElement(constraint);
      }
    }
    if (this._totalDigits != null) {
      values = new String[1];
      value = this._totalDigits.getValue();
      if (value != null) {
        values[0] = value.toString();
        constraint = Constraint.create(FACET_TOTAL_DIGITS, values, this._totalDigits.isFixed());
        holder.addElement(constraint);
      }
    }
    if (this._fractionDigits != null) {
      values = new String[1];
      value = this._fractionDigits.getValue();
      if (value != null) {
        values[0] = value.toString();
        constraint = Constraint.create(FACET_FRACTION_DIGITS, values, this._fractionDigits.isFixed());
        holder.addElement(constraint);
      }
    }
    if (this._minI != null) {
      values = new String[1];
      value = this._minI.getValue();
      if (value != null) {
        values[0] = value.toString();
        constraint = Constraint.create(FACET_MIN_INCLUSIVE, values, this._minI.isFixed());
        holder.addElement(constraint);
      }
    }
    if (this._minE != null) {
      values = new String[1];
      value = this._minE.getValue();
      if (value != null) {
        values[0] = value.toString();
        constraint = Constraint.create(FACET_MIN_EXCLUSIVE, values, this._minE.isFixed());
        holder.addElement(constraint);
      }
    }
    if (this._maxI != null) {
      values = new String[1];
      value = this._maxI.getValue();
      if (value != null) {
        values[0] = value.toString();
        constraint = Constraint.create(FACET_MAX_INCLUSIVE, values, this._maxI.isFixed());
        holder.addElement(constraint);
      }
    }
    if (this._maxE != null) {
      values = new String[1];
      value = this._maxE.getValue();
      if (value != null) {
        values[0] = value.toString();
        constraint = Constraint.create(FACET_MAX_EXCLUSIVE, values, this._maxE.isFixed());
        holder.addElement(constraint);
      }
    }
    if (this._whiteSpace != null) {
      values = new String[1];
      // The value read back here is the numeric whitespace code that setConstraints stored, not
      // the keyword that was passed in.
      value = this._whiteSpace.getValue();
      if (value != null) {
        values[0] = value.toString();
        constraint = Constraint.create(FACET_WHITE_SPACE, values, this._whiteSpace.isFixed());
        holder.addElement(constraint);
      }
    }
    Constraint[] constraintArray = new Constraint[holder.size()];
    for (int i = 0; i < constraintArray.length; i++) {
      constraintArray[i] = ((Constraint)holder.elementAt(i));
    }
    return constraintArray;
  }

  public void setConstraints(Constraint[] constraints)
    throws NSException
  {
    // Error messages are localized in the JVM default locale.
    setConstraints(constraints, Locale.getDefault());
  }

  /**
   * Checks a complete set of constraints and, only if no error was collected, replaces all twelve
   * facet slots at once. A facet missing from the array therefore ends up null, and an empty array
   * clears every facet, while a null array returns with nothing changed. Most problems are
   * gathered in a list and reported together as one NSException through throwNSException. A facet
   * type the subclass forbids throws at once instead. Order matters: single facets are parsed
   * first, cross-facet and base-range checks come next, and enumeration values are checked last
   * against the candidate facets.
   */
  public void setConstraints(Constraint[] constraints, Locale locale)
    throws NSException
  {
    if (constraints == null) {
      return;
    }
    // Candidates are built in these locals. The fields stay untouched until the final commit, so a
    // failing call leaves the type exactly as it was.
    FLength length = null;
    FMinLength minLength = null;
    FMaxLength maxLength = null;
    FTotalDigits totalDigits = null;
    FFractionDigits fractionDigits = null;
    FWhiteSpace whiteSpace = null;

    FMinInclusive minI = null;
    FMinExclusive minE = null;
    FMaxInclusive maxI = null;
    FMaxExclusive maxE = null;

    FEnumeration[] enumerations = null;
    FPattern pattern = null;

    // The v* values are parsed only when a base exists (see the range cases), so the range
    // consistency checks further down run only for derived types. The base* values hold the base's
    // own bounds.
    CanonicalValue vMinI = null;
    CanonicalValue vMinE = null;
    CanonicalValue vMaxI = null;
    CanonicalValue vMaxE = null;
    CanonicalValue baseMinI = null;
    CanonicalValue baseMinE = null;
    CanonicalValue baseMaxI = null;
    CanonicalValue baseMaxE = null;

    // Decimal copies of the numeric facet values, kept for cross checks such as maxLength against
    // minLength and totalDigits against fractionDigits.
    VDecimal td = null;
    VDecimal fd = null;
    VDecimal len = null;
    VDecimal minLen = null;
    VDecimal maxLen = null;

    // Set as soon as a facet type is seen, even if its value then fails, so the co-existence
    // errors after the loop still fire.
    boolean foundMinI = false;
    boolean foundMinE = false;
    boolean foundMaxI = false;
    boolean foundMaxE = false;
    boolean foundLen = false;
    boolean foundMinLen = false;
    boolean foundMaxLen = false;

    Vector errors = new Vector();
    // Passed to every Facet.setFacetValue call so that each value is parsed according to this
    // type's primitive kind.
    int primitiveType = getPrimitiveType();

    String[] enumValues = null;
    QName[] enumQNames = null;
    ElementNode enumNode = null;

    // Facet types the subclass rejects. Any match throws immediately with
    // SHOULD_NOT_HAVE_THIS_FACET, before any error is gathered, and on null the check is skipped.
    int[] invalidKeys = getNumInValidKeys();

    if (invalidKeys != null)
      for (int j = 0; j < invalidKeys.length; j++) {
        for (int k = 0; k < constraints.length; k++) {
          int facetType = constraints[k].getFacetType();
          if (facetType == invalidKeys[j]) {
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.SHOULD_NOT_HAVE_THIS_FACET, "");
          }
        }
      }

    for (int j = 0; j < constraints.length; j++) {
      int facetType = constraints[j].getFacetType();
      String[] values = constraints[j].getValue();
      ElementNode node = constraints[j].getElementNode();
      QName[] qnames = constraints[j].getQNameArray();
      boolean fixed = constraints[j].getFixed();

      // A constraint with no values is ignored entirely: it sets no found flag and no facet.
      if (values == null) {
        continue;
      }
      switch (facetType) {
      case FACET_LENGTH:
        foundLen = true;
        // The non-negative-integer test records an error but does not stop processing. Parsing
        // follows, and any exception there is turned into INVALID_LENGTH.
        try {
          if (!DTUtil.isNonNegInteger(values[0])) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_LENGTH, ""));
          }

          len = new VDecimal();
          len.setCanonicalValue(values[0]);
          // With no base there is nothing to compare against, so the break leaves the switch right
          // after the facet is built.
          if (this._base == null) {
            length = (FLength)Facet.create("length");
            length.setFacetValue(values[0], primitiveType);
            length.setFixed(fixed);
            break;
          }
          // Restating length when the base already has one is an error, whatever its value.
          if (this._base._length != null) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LENGTH_BASE_EXISTS, ""));
          }

          // The new length must lie inside the base's minLength and maxLength. With a base of
          // minLength 2 and maxLength 5, a length of 7 exceeds 5, so LENGTH_OUT_OF_BOUNDARY is
          // added and no facet is built.
          if (checkLengthBoundary(this._base, len)) {
            length = (FLength)Facet.create("length");
            length.setFacetValue(values[0], primitiveType);
            length.setFixed(fixed);
          }
          else {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LENGTH_OUT_OF_BOUNDARY, ""));
          }
        } catch (Exception e)
        {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_LENGTH, ""));
        }
        break;
      case FACET_MIN_LENGTH:
        foundMinLen = true;
        try {
          if (!DTUtil.isNonNegInteger(values[0])) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_LENGTH, ""));
          }

          minLen = new VDecimal();
          minLen.setCanonicalValue(values[0]);
          if (this._base == null) {
            minLength = (FMinLength)Facet.create("minLength");
            minLength.setFacetValue(values[0], primitiveType);
            minLength.setFixed(fixed);
            break;
          }
          // minLength is not allowed beneath a base that already has length.
          if (this._base._length != null) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LEN_BASE_MIN_CANNOT_CO_EXIST, ""));
          }

          // A fixed base minLength can only be repeated with the same value. For example, base
          // fixed at 3 and a new value of 4 adds MIN_LENGTH_BASE_IS_FIXED.
          if ((this._base._minLength != null) && (this._base._minLength.isFixed()) && (!minLen.equals(this._base._minLength.getValue())))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MIN_LENGTH_BASE_IS_FIXED, ""));
          }

          if (checkLengthBoundary(this._base, minLen)) {
            minLength = (FMinLength)Facet.create("minLength");
            minLength.setFacetValue(values[0], primitiveType);
            minLength.setFixed(fixed);
          }
          else {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MIN_LENGTH_OUT_OF_BOUNDARY, ""));
          }
        } catch (Exception e)
        {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_LENGTH, ""));
        }
        break;
      case FACET_MAX_LENGTH:
        foundMaxLen = true;
        try {
          if (!DTUtil.isNonNegInteger(values[0])) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_LENGTH, ""));
          }

          maxLen = new VDecimal();
          maxLen.setCanonicalValue(values[0]);
          if (this._base == null) {
            maxLength = (FMaxLength)Facet.create("maxLength");
            maxLength.setFacetValue(values[0], primitiveType);
            maxLength.setFixed(fixed);
            break;
          }
          // maxLength follows the same rules as minLength: it is not allowed under a base length,
          // a fixed base value must be repeated exactly, and the value must lie within the base's
          // length bounds.
          if (this._base._length != null) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LEN_BASE_MAX_CANNOT_CO_EXIST, ""));
          }

          if ((this._base._maxLength != null) && (this._base._maxLength.isFixed()) && (!maxLen.equals(this._base._maxLength.getValue())))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAX_LENGTH_BASE_IS_FIXED, ""));
          }

          if (checkLengthBoundary(this._base, maxLen)) {
            maxLength = (FMaxLength)Facet.create("maxLength");
            maxLength.setFacetValue(values[0], primitiveType);
            maxLength.setFixed(fixed);
          }
          else {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAX_LENGTH_OUT_OF_BOUNDARY, ""));
          }
        } catch (Exception e)
        {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_LENGTH, ""));
        }
        break;
      case FACET_PATTERN:
        try {
          // All strings of the constraint become one pattern facet. Nothing is compared with the
          // base's pattern here, since deriveFrom is where patterns are combined.
          pattern = (FPattern)Facet.create("pattern");
          pattern.setFacetValue(values, primitiveType);
        } catch (NSException e) {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
        }
        break;
      case FACET_ENUMERATION:
        // enumerations are checked once all other facets are known
        enumValues = values;
        enumNode = node;
        enumQNames = qnames;
        break;
      case FACET_MIN_INCLUSIVE:
        foundMinI = true;
        try {
          // With no base, the bound is parsed only by the facet itself. With a base, it is also
          // parsed with the base's primitive type so that it can be compared with the base's
          // bounds later.
          if (this._base == null) {
            minI = (FMinInclusive)Facet.create("minInclusive");
            minI.setFacetValue(values[0], primitiveType, node);
            minI.setFixed(fixed);
          } else {
            vMinI = CanonicalValue.createCanonicalValue(this._base.getPrimitiveType(), values[0], node);

            // A fixed base minInclusive allows only the same value. For example, base 10 fixed and
            // a new 12 adds MINI_BASE_IS_FIXED and builds no facet. A base bound that is not fixed
            // is simply replaced.
            if (this._base._minI != null) {
              if ((this._base._minI.isFixed()) && (!vMinI.equals(this._base._minI.getValue())))
              {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINI_BASE_IS_FIXED, ""));
              }
              else
              {
                minI = (FMinInclusive)Facet.create("minInclusive");
                minI.setFacetValue(values[0], primitiveType, node);
                minI.setFixed(fixed);
              }
            }
            else
            {
              minI = (FMinInclusive)Facet.create("minInclusive");
              minI.setFacetValue(values[0], primitiveType, node);
              minI.setFixed(fixed);
            }
          }
        }
        catch (NSException e) {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
        }
        break;
      case FACET_MIN_EXCLUSIVE:
        foundMinE = true;
        try {
          if (this._base == null) {
            minE = (FMinExclusive)Facet.create("minExclusive");
            minE.setFacetValue(values[0], primitiveType, node);
            minE.setFixed(fixed);
          } else {
            // Same scheme for minExclusive: parsed with the base's primitive type and checked
            // against a fixed base minExclusive.
            vMinE = CanonicalValue.createCanonicalValue(this._base.getPrimitiveType(), values[0], node);

            if (this._base._minE != null) {
              if ((this._base._minE.isFixed()) && (!vMinE.equals(this._base._minE.getValue())))
              {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINE_BASE_IS_FIXED, ""));
              }
              else
              {
                minE = (FMinExclusive)Facet.create("minExclusive");
                minE.setFacetValue(values[0], primitiveType, node);
                minE.setFixed(fixed);
              }
            }
            else
            {
              minE = (FMinExclusive)Facet.create("minExclusive");
              minE.setFacetValue(values[0], primitiveType, node);
              minE.setFixed(fixed);
            }
          }
        }
        catch (NSException e) {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
        }
        break;
      case FACET_MAX_INCLUSIVE:
        foundMaxI = true;
        try {
          if (this._base == null) {
            maxI = (FMaxInclusive)Facet.create("maxInclusive");
            maxI.setFacetValue(values[0], primitiveType, node);
            maxI.setFixed(fixed);
          } else {
            // Same scheme for maxInclusive, with the value parsed with the base's primitive type
            // and no element node.
            vMaxI = CanonicalValue.createCanonicalValue(this._base.getPrimitiveType(), values[0]);

            if (this._base._maxI != null) {
              if ((this._base._maxI.isFixed()) && (!vMaxI.equals(this._base._maxI.getValue())))
              {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_BASE_IS_FIXED, ""));
              }
              else
              {
                maxI = (FMaxInclusive)Facet.create("maxInclusive");
                maxI.setFacetValue(values[0], primitiveType, node);
                maxI.setFixed(fixed);
              }
            }
            else
            {
              maxI = (FMaxInclusive)Facet.create("maxInclusive");
              maxI.setFacetValue(values[0], primitiveType, node);
              maxI.setFixed(fixed);
            }
          }
        }
        catch (NSException e) {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
        }
        break;
      case FACET_MAX_EXCLUSIVE:
        foundMaxE = true;
        try {
          if (this._base == null) {
            maxE = (FMaxExclusive)Facet.create("maxExclusive");
            maxE.setFacetValue(values[0], primitiveType, node);
            maxE.setFixed(fixed);
          } else {
            // Same scheme for maxExclusive, with a fixed base maxExclusive allowing only an equal
            // value.
            vMaxE = CanonicalValue.createCanonicalValue(this._base.getPrimitiveType(), values[0]);

            if (this._base._maxE != null) {
              if ((this._base._maxE.isFixed()) && (!vMaxE.equals(this._base._maxE.getValue())))
              {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_BASE_IS_FIXED, ""));
              }
              else
              {
                maxE = (FMaxExclusive)Facet.create("maxExclusive");
                maxE.setFacetValue(values[0], primitiveType, node);
                maxE.setFixed(fixed);
              }
            }
            else
            {
              maxE = (FMaxExclusive)Facet.create("maxExclusive");
              maxE.setFacetValue(values[0], primitiveType, node);
              maxE.setFixed(fixed);
            }
          }
        }
        catch (NSException e) {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
        }
        break;
      case FACET_TOTAL_DIGITS:
        try {
          // totalDigits must be a positive integer, so 0 is rejected here although length facets
          // accept it.
          if (!DTUtil.isPosInteger(values[0])) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_TOTAL_DIGIT, ""));
          }

          td = new VDecimal();
          td.setCanonicalValue(values[0]);
          if (this._base == null) {
            totalDigits = (FTotalDigits)Facet.create("totalDigits");
            totalDigits.setFacetValue(values[0], primitiveType);
            totalDigits.setFixed(fixed);
          } else if (this._base._totalDigits != null) {
            // A fixed base totalDigits allows only the same value. Otherwise the new value may not
            // exceed the base's: base 5 and new 6 adds TOTAL_DIGIT_OUT_OF_BOUNDARY. The break
            // inside try exits the switch, so no facet is built.
            if ((this._base._totalDigits.isFixed()) && (!td.equals(this._base._totalDigits.getValue())))
            {
              errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.TOTAL_DIGIT_BASE_IS_FIXED, ""));
              break;
            }
            VDecimal baseTd = (VDecimal)this._base._totalDigits.getValue();
            if ((baseTd != null) && (td.greaterThan(baseTd))) {
              errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.TOTAL_DIGIT_OUT_OF_BOUNDARY, ""));
              break;
            }
            totalDigits = (FTotalDigits)Facet.create("totalDigits");
            totalDigits.setFacetValue(values[0], primitiveType);
            totalDigits.setFixed(fixed);
          } else {
            totalDigits = (FTotalDigits)Facet.create("totalDigits");
            totalDigits.setFacetValue(values[0], primitiveType);
            totalDigits.setFixed(fixed);
          }
        }
        catch (Exception e) {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_TOTAL_DIGIT, ""));
        }
        break;
      case FACET_FRACTION_DIGITS:
        try {
          // fractionDigits accepts 0 and above, and otherwise follows the totalDigits rules
          // against the base: repeat a fixed value, and never exceed the base's.
          if (!DTUtil.isNonNegInteger(values[0])) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FRACTION_DIGIT, ""));
          }

          fd = new VDecimal();
          fd.setCanonicalValue(values[0]);
          if (this._base == null) {
            fractionDigits = (FFractionDigits)Facet.create("fractionDigits");
            fractionDigits.setFacetValue(values[0], primitiveType);
            fractionDigits.setFixed(fixed);
          } else if (this._base._fractionDigits != null) {
            if ((this._base._fractionDigits.isFixed()) && (!fd.equals(this._base._fractionDigits.getValue())))
            {
              errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.FRACTION_DIGIT_BASE_IS_FIXED, ""));
              break;
            }
            VDecimal baseFd = (VDecimal)this._base._fractionDigits.getValue();
            if ((baseFd != null) && (fd.greaterThan(baseFd))) {
              errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.FRACTION_DIGIT_OUT_OF_BOUNDARY, ""));
              break;
            }
            fractionDigits = (FFractionDigits)Facet.create("fractionDigits");
            fractionDigits.setFacetValue(values[0], primitiveType);
            fractionDigits.setFixed(fixed);
          } else {
            fractionDigits = (FFractionDigits)Facet.create("fractionDigits");
            fractionDigits.setFacetValue(values[0], primitiveType);
            fractionDigits.setFixed(fixed);
          }
        }
        catch (Exception e) {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FRACTION_DIGIT, ""));
        }
        break;
      case FACET_WHITE_SPACE:
        try {
          // whiteSpace is stored as a decimal code. The three keywords map to the WS_* constants,
          // and any other string is passed through and must parse as a decimal, or the catch adds
          // INVALID_VALUE.
          VDecimal ws = new VDecimal();
          String wsValue = null;
          // whiteSpace keywords are stored as their numeric codes
          if (values[0].equals("collapse"))
            wsValue = Integer.toString(WS_COLLAPSE);
          else if (values[0].equals("replace"))
            wsValue = Integer.toString(WS_REPLACE);
          else if (values[0].equals("preserve"))
            wsValue = Integer.toString(WS_PRESERVE);
          else {
            wsValue = values[0];
          }
          ws.setCanonicalValue(wsValue);
          if (this._base == null) {
            whiteSpace = (FWhiteSpace)Facet.create("whiteSpace");
            whiteSpace.setFacetValue(wsValue, primitiveType);
            whiteSpace.setFixed(fixed);
          } else if (this._base._whiteSpace != null) {
            VDecimal baseWs = (VDecimal)this._base._whiteSpace.getValue();
            if ((this._base._whiteSpace.isFixed()) && (!ws.equals(baseWs)))
            {
              errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.WHITE_SPACE_BASE_IS_FIXED, ""));
              break;
            }
            // A derived type may not use a code greater than its base's, comparing the numeric
            // values the WS_* constants carry.
            if ((baseWs != null) && (ws.greaterThan(baseWs))) {
              errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.WHITE_SPACE_OUT_OF_BOUNDARY, ""));
              break;
            }
            whiteSpace = (FWhiteSpace)Facet.create("whiteSpace");
            whiteSpace.setFacetValue(wsValue, primitiveType);
            whiteSpace.setFixed(fixed);
          } else {
            whiteSpace = (FWhiteSpace)Facet.create("whiteSpace");
            whiteSpace.setFacetValue(wsValue, primitiveType);
            whiteSpace.setFixed(fixed);
          }
        }
        catch (Exception e) {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
        }
        break;
      default:
        // An unrecognized facet type is collected as an error rather than thrown.
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FACET_TYPE, ""));
      }
    }

    // length cannot be combined with minLength or maxLength in the same set, even when the values
    // agree.
    if ((foundLen) && ((foundMinLen) || (foundMaxLen))) {
      errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LEN_CANNOT_CO_EXIST, ""));
    }

    if ((foundMinI) && (foundMinE)) {
      String[] facetNames = { "minInclusive", "minExclusive" };
      errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.CANNOT_CO_EXIST, "", facetNames));
    }

    if ((foundMaxI) && (foundMaxE)) {
      String[] facetNames = { "maxInclusive", "maxExclusive" };
      errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.CANNOT_CO_EXIST, "", facetNames));
    }

    // Equal bounds are allowed. For example, minLength 5 with maxLength 3 adds
    // MAXLENGTH_LESS_THAN_MIN, while 5 and 5 passes.
    if ((minLen != null) && (maxLen != null) && (maxLen.lessThan(minLen)))
    {
      errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN, ""));
    }

    // For example, totalDigits 2 with fractionDigits 3 is rejected, since the fraction cannot have
    // more digits than the whole number.
    if ((td != null) && (fd != null) && (td.lessThan(fd))) {
      errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.TOTAL_D_LESS_THAN_FRACTION_D, ""));
    }

    // Collects the base's current bounds so that each new bound can be tested against all four of
    // them below.
    if (this._base != null) {
      if (this._base._minI != null) {
        baseMinI = this._base._minI.getValue();
      }
      if (this._base._minE != null) {
        baseMinE = this._base._minE.getValue();
      }
      if (this._base._maxI != null) {
        baseMaxI = this._base._maxI.getValue();
      }
      if (this._base._maxE != null) {
        baseMaxE = this._base._maxE.getValue();
      }
    }

    // The new upper bounds may not lie below the new minInclusive. A new maxInclusive equal to it
    // is accepted, so a one-value range stays valid.
    if (vMinI != null) {
      if ((vMaxI != null) && (vMaxI.lessThan(vMinI))) {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINI, ""));
      }

      if ((vMaxE != null) && (vMaxE.lessThan(vMinI))) {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINI, ""));
      }

      // An inclusive bound must not reach an exclusive base bound. For example, with a base
      // minInclusive of 0 and maxExclusive of 100, a new minInclusive of 100 makes aboveMaxE true
      // and is rejected, while 99 passes. A value equal to an inclusive base bound is accepted.
      boolean belowMinI = (baseMinI != null) && (vMinI.lessThan(baseMinI));
      boolean aboveMaxI = (baseMaxI != null) && (vMinI.greaterThan(baseMaxI));
      boolean belowMinE = (baseMinE != null) && (vMinI.lessThanOrEqualTo(baseMinE));
      boolean aboveMaxE = (baseMaxE != null) && (vMinI.greaterThanOrEqualTo(baseMaxE));
      if (belowMinI || aboveMaxI || belowMinE || aboveMaxE)
      {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY, ""));
      }

      // The bound itself must satisfy the new totalDigits and fractionDigits. The null lexical
      // argument shows that the digit facets here are checked on the canonical value alone.
      if (((totalDigits != null) && (!totalDigits.validate(null, vMinI))) || ((fractionDigits != null) && (!fractionDigits.validate(null, vMinI))))
      {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_I, ""));
      }
    }

    if (vMinE != null) {
      if ((vMaxI != null) && (vMaxI.lessThan(vMinE))) {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINE, ""));
      }

      if ((vMaxE != null) && (vMaxE.lessThan(vMinE))) {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINE, ""));
      }

      boolean belowMinI = (baseMinI != null) && (vMinE.lessThan(baseMinI));
      boolean aboveMaxI = (baseMaxI != null) && (vMinE.greaterThan(baseMaxI));
      // An exclusive minimum may equal the base's exclusive minimum, since strict less-than is
      // used there, but it may not equal or pass the base's exclusive maximum.
      boolean belowMinE = (baseMinE != null) && (vMinE.lessThan(baseMinE));
      boolean aboveMaxE = (baseMaxE != null) && (vMinE.greaterThanOrEqualTo(baseMaxE));
      if (belowMinI || aboveMaxI || belowMinE || aboveMaxE)
      {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY, ""));
      }

      if (((totalDigits != null) && (!totalDigits.validate(null, vMinE))) || ((fractionDigits != null) && (!fractionDigits.validate(null, vMinE))))
      {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_E, ""));
      }
    }

    // maxInclusive uses the same four tests as minInclusive: strict against inclusive base bounds,
    // and non-strict against exclusive ones.
    if (vMaxI != null) {
      boolean belowMinI = (baseMinI != null) && (vMaxI.lessThan(baseMinI));
      boolean aboveMaxI = (baseMaxI != null) && (vMaxI.greaterThan(baseMaxI));
      boolean belowMinE = (baseMinE != null) && (vMaxI.lessThanOrEqualTo(baseMinE));
      boolean aboveMaxE = (baseMaxE != null) && (vMaxI.greaterThanOrEqualTo(baseMaxE));
      if (belowMinI || aboveMaxI || belowMinE || aboveMaxE)
      {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY, ""));
      }

      if (((totalDigits != null) && (!totalDigits.validate(null, vMaxI))) || ((fractionDigits != null) && (!fractionDigits.validate(null, vMaxI))))
      {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_I, ""));
      }
    }

    if (vMaxE != null) {
      // An exclusive maximum equal to the base minInclusive would leave no valid value, so
      // less-than-or-equal is used. Equality with the base maxExclusive is accepted.
      boolean belowMinI = (baseMinI != null) && (vMaxE.lessThanOrEqualTo(baseMinI));
      boolean aboveMaxI = (baseMaxI != null) && (vMaxE.greaterThan(baseMaxI));
      boolean belowMinE = (baseMinE != null) && (vMaxE.lessThanOrEqualTo(baseMinE));
      boolean aboveMaxE = (baseMaxE != null) && (vMaxE.greaterThan(baseMaxE));
      if (belowMinI || aboveMaxI || belowMinE || aboveMaxE)
      {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY, ""));
      }

      if (((totalDigits != null) && (!totalDigits.validate(null, vMaxE))) || ((fractionDigits != null) && (!fractionDigits.validate(null, vMaxE))))
      {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_E, ""));
      }
    }

    // Enumeration values are checked last because each must satisfy the candidate facets built
    // above, not the stored fields. The first failing value adds one error and breaks out of the
    // loop, so later values go unchecked, and the slots after it in enumerations stay null. The
    // commit below is skipped anyway because an error exists.
    if (enumValues != null) {
      try {
        CanonicalValue enumValue = null;
        enumerations = new FEnumeration[enumValues.length];
        String valueString = null;
        QName valueQName = null;
        for (int j = 0; j < enumValues.length; j++) {
          valueString = enumValues[j];
          valueQName = enumQNames != null ? enumQNames[j] : null;

          // Parsed with this type's primitive type, using the element node and the value's own
          // QName when one was given. A null result means the text could not be parsed.
          enumValue = CanonicalValue.createCanonicalValue(primitiveType, valueString, enumNode, valueQName);

          if (enumValue == null) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM, "", enumValues[j]));
            break;
          }
          if ((length != null) && (!length.validate(enumValues[j], enumValue)))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH, "", enumValues[j]));
            break;
          }
          if ((minLength != null) && (!minLength.validate(enumValues[j], enumValue)))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH, "", enumValues[j]));
            break;
          }
          if ((maxLength != null) && (!maxLength.validate(enumValues[j], enumValue)))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH, "", enumValues[j]));
            break;
          }
          if ((totalDigits != null) && (!totalDigits.validate(enumValues[j], enumValue)))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.ENUM_INVALID_TOTAL_DIGIT, "", enumValues[j]));
            break;
          }
          if ((fractionDigits != null) && (!fractionDigits.validate(enumValues[j], enumValue)))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.ENUM_INVALID_FRACTION_DIGIT, "", enumValues[j]));
            break;
          }
          if ((minI != null) && (!minI.validate(enumValues[j], enumValue)))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumValues[j]));
            break;
          }
          if ((minE != null) && (!minE.validate(enumValues[j], enumValue)))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumValues[j]));
            break;
          }
          if ((maxI != null) && (!maxI.validate(enumValues[j], enumValue)))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumValues[j]));
            break;
          }
          if ((maxE != null) && (!maxE.validate(enumValues[j], enumValue)))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumValues[j]));
            break;
          }
          if ((pattern != null) && (!pattern.validate(enumValues[j], enumValue)))
          {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, "", enumValues[j]));
            break;
          }
          // Both branches build the same facet. With a base, the value is also parsed with the
          // base's primitive type, and an NSException from that parse reaches the outer catch.
          if (this._base == null)
          {
            FEnumeration enumeration = (FEnumeration)Facet.create("enumeration");
            enumeration.setFacetValue(enumValues[j], primitiveType, enumNode, valueQName);
            enumerations[j] = enumeration;
          }
          else {
            // the value must also be valid for the base's primitive type
            CanonicalValue.createCanonicalValue(this._base.getPrimitiveType(), enumValues[j], enumNode, valueQName);

            FEnumeration enumeration = (FEnumeration)Facet.create("enumeration");
            enumeration.setFacetValue(enumValues[j], primitiveType, enumNode, valueQName);
            enumerations[j] = enumeration;
          }
        }
      }
      catch (NSException e) {
        // Any NSException while building enumerations stops the whole enumeration pass with a
        // single INVALID_VALUE.
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
      }
    }

    // All-or-nothing commit: either every slot takes its candidate, including nulls for facets not
    // supplied, or nothing changes and all gathered messages are thrown together.
    if (errors.size() == 0) {
      this._length = length;
      this._minLength = minLength;
      this._maxLength = maxLength;
      this._totalDigits = totalDigits;
      this._fractionDigits = fractionDigits;
      this._whiteSpace = whiteSpace;
      this._minI = minI;
      this._minE = minE;
      this._maxI = maxI;
      this._maxE = maxE;
      this._enum = enumerations;
      this._pattern = pattern;
    } else {
      throwNSException(errors, locale);
    }
  }

  /**
   * If there is no base, reading the fixed facets first creates one as a deep clone of this type
   * with its ancestor set cleared, so this getter changes _base as a side effect.
   */
  public IData getFixedFacets() {
    if (this._base == null) {
      this._base = ((Datatype)deepClone());
      this._base._typeHeirarchy = null;
    }
    return this._base.getFacets();
  }

  /**
   * Without a base there is nowhere to store fixed facets, and the input is ignored.
   */
  public void setFixedFacets(IData facets) throws NSException {
    if (this._base != null)
      this._base.setFacets(facets);
  }

  /**
   * Creates the base on demand in the same way as getFixedFacets. On a type without a base, it
   * therefore returns a copy of this type's own constraints.
   */
  public Constraint[] getBaseConstraints()
  {
    if (this._base == null) {
      this._base = ((Datatype)deepClone());
      this._base._typeHeirarchy = null;
    }
    return this._base.getConstraints();
  }

  /**
   * Delegates to the base's full setConstraints, so the same checks run against the base's own
   * base, and nothing happens when there is no base.
   */
  public void setBaseConstraints(Constraint[] constraints) throws NSException
  {
    if (this._base != null)
      this._base.setConstraints(constraints);
  }

  /**
   * Builds a restriction from a clone of the given type. The clone's own facets are merged over
   * its base's facets into the new base constraints, and then the clone's own facets are cleared.
   * The result is a type with no facets of its own whose base carries the combined set.
   * setBaseConstraints may throw if the merged set fails validation.
   */
  public static final SimpleType deriveFrom(SimpleType datatype)
    throws NSException
  {
    Datatype derived = (Datatype)datatype.deepClone();

    Constraint[] baseFacets = derived.getBaseConstraints();

    Constraint[] facets = derived.getConstraints();

    Constraint childPattern = null;
    Constraint finalPattern = null;

    boolean foundLen = false;
    boolean foundMinLen = false;
    boolean foundMaxLen = false;
    boolean foundMinI = false;
    boolean foundMinE = false;
    boolean foundMaxI = false;
    boolean foundMaxE = false;
    boolean foundTD = false;
    boolean foundFD = false;
    boolean foundEnum = false;
    boolean foundPattern = false;
    boolean foundBasePattern = false;
    boolean foundWS = false;

    Vector holder = new Vector();
    if (facets == null) {
      return derived;
    }

    // The child's patterns are set aside for merging. Every other child facet is kept first and
    // flagged, so that base facets it overrides can be dropped below.
    for (int i = 0; i < facets.length; i++) {
      if (facets[i] != null) {
        int facetType = facets[i].getFacetType();
        if (facetType == FACET_PATTERN) {
          foundPattern = true;
          childPattern = facets[i];
        }
        else {
          holder.addElement(facets[i]);
          switch (facetType) {
          case FACET_LENGTH:
            foundLen = true;
            break;
          case FACET_MIN_LENGTH:
            foundMinLen = true;
            break;
          case FACET_MAX_LENGTH:
            foundMaxLen = true;
            break;
          case FACET_ENUMERATION:
            foundEnum = true;
            break;
          case FACET_MIN_INCLUSIVE:
            foundMinI = true;
            break;
          case FACET_MIN_EXCLUSIVE:
            foundMinE = true;
            break;
          case FACET_MAX_INCLUSIVE:
            foundMaxI = true;
            break;
          case FACET_MAX_EXCLUSIVE:
            foundMaxE = true;
            break;
          case FACET_TOTAL_DIGITS:
            foundTD = true;
            break;
          case FACET_FRACTION_DIGITS:
            foundFD = true;
            break;
          case FACET_WHITE_SPACE:
            foundWS = true;
            break;
          default:
            break;
          }
        }
      }
    }

    if (baseFacets != null) {
      for (int i = 0; i < baseFacets.length; i++) {
        if (baseFacets[i] != null) {
          int facetType = baseFacets[i].getFacetType();
          // Patterns accumulate rather than replace. If the child has 1 pattern string and the
          // base has 2, the merged constraint holds 3, with the child's first. Without child
          // patterns, the base pattern constraint is kept as it is.
          if (facetType == FACET_PATTERN) {
            foundBasePattern = true;
            String[] childValue = childPattern != null ? childPattern.getValue() : null;
            String[] baseValue = baseFacets[i].getValue();
            if ((foundPattern) && (childValue != null))
            {
              if (baseValue == null) {
                finalPattern = childPattern;
              } else {
                // child patterns first, then the base's
                String[] patterns = new String[childValue.length + baseValue.length];
                System.arraycopy(childValue, 0, patterns, 0, childValue.length);
                System.arraycopy(baseValue, 0, patterns, childValue.length, baseValue.length);
                finalPattern = Constraint.create(FACET_PATTERN, patterns, false);
              }
            }
            else
            {
              finalPattern = baseFacets[i];
            }
            holder.addElement(finalPattern);
          } else {
            // a base facet is kept only when the derived type does not override it
            switch (facetType) {
            // The base length survives only if the child sets none of length, minLength or
            // maxLength, and a child length likewise drops both base length bounds.
            case FACET_LENGTH:
              if ((!foundLen) && (!foundMinLen) && (!foundMaxLen))
                holder.addElement(baseFacets[i]);
              break;
            case FACET_MIN_LENGTH:
              if ((!foundMinLen) && (!foundLen))
                holder.addElement(baseFacets[i]);
              break;
            case FACET_MAX_LENGTH:
              if ((!foundLen) && (!foundMaxLen))
                holder.addElement(baseFacets[i]);
              break;
            case FACET_ENUMERATION:
              if (!foundEnum)
                holder.addElement(baseFacets[i]);
              break;
            case FACET_MIN_INCLUSIVE:
              // A child lower bound of either kind replaces both kinds of base lower bound, and
              // the upper bounds work the same way, so the merged set never holds an inclusive and
              // an exclusive bound on the same side.
              if ((!foundMinI) && (!foundMinE))
                holder.addElement(baseFacets[i]);
              break;
            case FACET_MIN_EXCLUSIVE:
              if ((!foundMinE) && (!foundMinI))
                holder.addElement(baseFacets[i]);
              break;
            case FACET_MAX_INCLUSIVE:
              if ((!foundMaxI) && (!foundMaxE))
                holder.addElement(baseFacets[i]);
              break;
            case FACET_MAX_EXCLUSIVE:
              if ((!foundMaxE) && (!foundMaxI))
                holder.addElement(baseFacets[i]);
              break;
            case FACET_TOTAL_DIGITS:
              if (!foundTD)
                holder.addElement(baseFacets[i]);
              break;
            case FACET_FRACTION_DIGITS:
              if (!foundFD)
                holder.addElement(baseFacets[i]);
              break;
            case FACET_WHITE_SPACE:
              if (!foundWS)
                holder.addElement(baseFacets[i]);
              break;
            default:
              break;
            }
          }
        }
      }
      // A child pattern with no base pattern to merge into is added at the end unchanged.
      if ((foundPattern) && (!foundBasePattern)) {
        holder.addElement(childPattern);
      }
    }

    Constraint[] derivedFacets = new Constraint[holder.size()];

    Constraint[] emptyFacets = new Constraint[0];

    for (int i = 0; i < holder.size(); i++) {
      derivedFacets[i] = ((Constraint)holder.elementAt(i));
    }

    // derived._base exists at this point because getBaseConstraints created it if needed, so the
    // merged set is validated and stored there.
    derived.setBaseConstraints(derivedFacets);

    // An empty array passes the null test in setConstraints and clears every facet slot of the
    // derived type itself.
    derived.setConstraints(emptyFacets);

    return derived;
  }

  public abstract int[] getNumValidKeys();

  /**
   * Facet types this datatype refuses, checked at the start of setConstraints. A null return means
   * none are refused.
   */
  public abstract int[] getNumInValidKeys();

  public abstract NSRecord getFacetsMetadata();

  /**
   * Reads the name table by _typeIndex, so a type from create("anySimpleType") reports
   * "anySimpleType" until a round trip through its class name turns it into "string".
   */
  public String getSourceName()
  {
    return _typeNames[this._typeIndex];
  }

  public String getTypeName() {
    return null;
  }

  /**
   * Prefers the local name and falls back to the source name, so the result is empty only if the
   * looked-up table entry itself is empty.
   */
  public String getName() {
    if ((this._ncName != null) && (this._ncName.length() > 0))
      return this._ncName;
    return getSourceName();
  }

  public int getType() {
    return SIMPLE_TYPE;
  }

  public Datatype getBase() {
    return this._base;
  }

  public boolean isProxy() {
    return false;
  }

  public Schema getOwner() {
    return this._owner;
  }

  public void setName(String ncName) {
    this._ncName = ncName;
  }

  public void setOwner(Schema owner) {
    this._owner = owner;
  }

  /**
   * Returns false at once without a workspace. For QName and NOTATION in a workspace of type 1, no
   * checks run and the result is true. Otherwise the base must accept the raw data first.
   * Whitespace is then normalized and the pattern tested, and failures there only lower the
   * result. A value that cannot be parsed ends with DT-001. If enumerations exist they alone
   * decide the rest. Otherwise the length, digit and range facets run in turn, each adding its
   * DT-0xx error.
   */
  public boolean validate(String data, Object context) {
    ValidationWorkspace workspace = (ValidationWorkspace)context;

    if (workspace == null) {
      return false;
    }

    int primitiveType = getPrimitiveType();
    boolean valid = true;

    // QName and NOTATION values are not checked in this workspace type
    if (((primitiveType == TYPE_QNAME) || (primitiveType == TYPE_NOTATION)) && (workspace.getWorkspaceType() == 1))
      valid = true;
    else {
      // The base receives the original, un-normalized text and does its own normalization, and a
      // base failure ends validation here without this type's checks.
      if ((this._base != null) && (!this._base.validate(data, context))) {
        return false;
      }
      String value = data;

      // A value of -1 means no whitespace rule was found on this type or on its direct base.
      int ws = -1;

      VDecimal wsDecimal = null;
      // This type's own whiteSpace facet wins. The base's facet is used only when this type has
      // none, and a bad facet value is reported as DT-013 while the text is left as is.
      if (this._whiteSpace != null) {
        try
        {
          wsDecimal = (VDecimal)this._whiteSpace.getValue();

          if (wsDecimal != null) {
            ws = wsDecimal.getIntValue();
          }
        }
        catch (Exception e)
        {
          workspace.addError("DT-013", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_WHITE_SPACE_VALUE, ""));
        }

      }
      else if ((this._base != null) && (this._base._whiteSpace != null)) {
        try
        {
          wsDecimal = (VDecimal)this._base._whiteSpace.getValue();

          if (wsDecimal != null)
            ws = wsDecimal.getIntValue();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      // everything but strings collapses whitespace by default
      if ((ws == -1) && (primitiveType != TYPE_STRING)) {
        ws = WS_COLLAPSE;
      }

      if (ws != -1) {
        // Every later check, the pattern included, sees the normalized text. For a non-string type
        // with no facet, "  12 " is collapsed before parsing.
        value = DTUtil.handleWhiteSpace(value, ws);
      }

      // A pattern mismatch makes the value invalid, but validation continues with the other facets.
      if ((this._pattern != null) && (!this._pattern.validate(value, null))) {
        workspace.addError("DT-012", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, ""));
        valid = false;
      }

      CanonicalValue canonicalValue = null;
      ElementNode node = null;

      // In a workspace of type 2, QName and NOTATION conversion gets the workspace's current
      // element node, and in all other cases null is passed.
      if (((primitiveType == TYPE_QNAME) || (primitiveType == TYPE_NOTATION)) && (workspace.getWorkspaceType() == 2))
        node = ((NodeWorkspace)workspace).getCurrentNode();
      try
      {
        canonicalValue = CanonicalValue.createCanonicalValue(primitiveType, value, node);
      } catch (Exception e) {
        workspace.addError("DT-001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
        return false;
      }
      if (canonicalValue == null) {
        workspace.addError("DT-001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
        return false;
      }
      // When enumerations exist, the first match returns the current flag, so a pattern failure
      // still yields false. No match gives DT-002. In both cases the length, digit and range
      // facets are never checked.
      if (this._enum != null) {
        for (int k = 0; k < this._enum.length; k++) {
          FEnumeration enumeration = this._enum[k];
          if (enumeration != null && enumeration.validate(value, canonicalValue))
          {
            return valid;
          }
        }
        workspace.addError("DT-002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
        return false;
      }
      if (this._length != null) {
        if (!this._length.validate(value, canonicalValue)) {
          valid = false;
          workspace.addError("DT-003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_EQUAL_LENGTH, ""));
        }
      }

      // Each facet step stops early once the workspace reports it has finished; a failed step
      // makes the result false.
      if (workspace.isCompleted()) {
        return valid;
      }
      if (this._minLength != null) {
        if (!this._minLength.validate(value, canonicalValue)) {
          valid = false;
          workspace.addError("DT-004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.SHORTER_THAN_LENGTH, ""));
        }
      }

      if (workspace.isCompleted()) {
        return valid;
      }
      if (this._maxLength != null) {
        if (!this._maxLength.validate(value, canonicalValue)) {
          valid = false;
          workspace.addError("DT-005", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LONGER_THAN_LENGTH, ""));
        }
      }

      if (workspace.isCompleted()) {
        return valid;
      }
      if (this._totalDigits != null) {
        if (!this._totalDigits.validate(value, canonicalValue)) {
          valid = false;
          workspace.addError("DT-006", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.EXCEEDS_TOTAL_DIGIT, ""));
        }
      }

      if (workspace.isCompleted()) {
        return valid;
      }
      if (this._fractionDigits != null) {
        if (!this._fractionDigits.validate(value, canonicalValue)) {
          valid = false;
          workspace.addError("DT-007", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.EXCEEDS_FRACTION_DIGIT, ""));
        }
      }

      if (workspace.isCompleted()) {
        return valid;
      }
      if (this._minI != null) {
        if (!this._minI.validate(value, canonicalValue)) {
          valid = false;
          workspace.addError("DT-008", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN_I, ""));
        }
      }

      if (workspace.isCompleted()) {
        return valid;
      }
      if (this._minE != null) {
        if (!this._minE.validate(value, canonicalValue)) {
          valid = false;
          workspace.addError("DT-009", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN_E, ""));
        }
      }

      if (workspace.isCompleted()) {
        return valid;
      }
      if (this._maxI != null) {
        if (!this._maxI.validate(value, canonicalValue)) {
          valid = false;
          workspace.addError("DT-010", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX_I, ""));
        }
      }

      if (workspace.isCompleted()) {
        return valid;
      }
      if (this._maxE != null) {
        if (!this._maxE.validate(value, canonicalValue)) {
          valid = false;
          workspace.addError("DT-011", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX_E, ""));
        }
      }
    }

    return valid;
  }

  /**
   * Looks the name up in the name table and instantiates the matching class by reflection, which
   * needs an accessible no-argument constructor. An unknown name throws "Unknown content type".
   * For example, "list" is found at index 21, so a WmList is built with DATATYPE_LIST. Every name
   * other than list and union yields DATATYPE_INSTANCE.
   */
  public static Datatype create(String type)
    throws NSException
  {
    Datatype datatype = null;
    int size = _typeNames.length;
    int index = 0;
    // The empty-bodied loop stops at the first match. If nothing matches it ends with index equal
    // to size, which the next test reports.
    for (index = 0; (index < size) &&
      (!type.equals(_typeNames[index])); index++);
    if (index == size) {
      throw new NSException("Unknown content type: " + type);
    }
    try {
      Class clazz = Class.forName(_classNames[index]);
      datatype = (Datatype)clazz.newInstance();
    } catch (ClassNotFoundException e) {
      throw new NSException(e.toString());
    } catch (SecurityException e) {
      throw new NSException(e.toString());
    } catch (IllegalAccessException e) {
      throw new NSException(e.toString());
    } catch (InstantiationException e) {
      throw new NSException(e.toString());
    }
    datatype._typeIndex = index;
    if (type.equalsIgnoreCase("list"))
      datatype._internalType = DATATYPE_LIST;
    else if (type.equalsIgnoreCase("union"))
      datatype._internalType = DATATYPE_UNION;
    else {
      datatype._internalType = DATATYPE_INSTANCE;
    }
    return datatype;
  }

  public static Datatype createDatatype(Values values)
    throws NSException
  {
    // The Values is handed to the IData overload through a cast.
    return createDatatype((IData)values);
  }
  /**
   * Rebuilds an instance type from its serialized form. The "ct_class" entry chooses the class and
   * must appear in the class table, or NSException is thrown. A missing entry returns null rather
   * than throwing. The index of the first class match becomes _typeIndex, and setFromData then
   * restores the facets and other fields.
   */
  public static Datatype createDatatype(IData data) throws NSException {
    Datatype datatype = null;

    IDataCursor cursor = data.getCursor();
    String className = IDataUtil.getString(cursor, "ct_class");

    if (className == null) {
      return null;
    }

    int size = _classNames.length;

    int index;
    for (index = 0; (index < size) &&
      (!className.equals(_classNames[index])); index++);
    if (index == size) {
      throw new NSException("Unknown content type class: " + className);
    }

    try
    {
      Class clazz = Class.forName(className);
      datatype = (Datatype)clazz.newInstance();
    } catch (ClassNotFoundException e) {
      throw new NSException(e.toString());
    } catch (SecurityException e) {
      throw new NSException(e.toString());
    } catch (IllegalAccessException e) {
      throw new NSException(e.toString());
    } catch (InstantiationException e) {
      throw new NSException(e.toString());
    }

    datatype._typeIndex = index;
    datatype.setFromData(data);

    cursor.destroy();
    return datatype;
  }

  public static final Datatype create(Values values)
    throws NSException
  {
    // The Values is handed to the IData overload through a cast.
    return create((IData)values);
  }

  /**
   * Dispatches on the serialized "internalType" name. List and union types are built directly,
   * references become DatatypeRef, and instances go through the class-table lookup. A missing or
   * unregistered name maps to DATATYPE_UNKNOWN and returns null.
   */
  public static final Datatype create(IData values) throws NSException {
    IDataCursor cursor = values.getCursor();
    int internalType = internalTypeEnum.getInt(IDataUtil.getString(cursor, "internalType"), DATATYPE_UNKNOWN);

    // The cursor is destroyed before dispatching, and each branch reads the data through its own
    // cursor.
    cursor.destroy();
    switch (internalType) {
    case DATATYPE_LIST:
      WmList list = new WmList();
      list.setFromData(values);
      return list;
    case DATATYPE_UNION:
      WmUnion union = new WmUnion();
      union.setFromData(values);
      return union;
    case DATATYPE_REFERENCE:
      return new DatatypeRef(values);
    case DATATYPE_INSTANCE:
      return createDatatype(values);
    }
    return null;
  }

  /**
   * Restores fields from a Values map written by getValues. Facet slots are set only for keys that
   * are present, so absent keys leave existing facets in place. The name, internal type, base,
   * ancestors and the two flags are always overwritten. deepClone relies on this to copy a type.
   */
  public void setValues(Values values)
  {
    Values temp = null;
    temp = (Values)values.get("length");
    if (temp != null) {
      this._length = new FLength();
      this._length.setValues(temp);
    }

    temp = (Values)values.get("minLength");
    if (temp != null) {
      this._minLength = new FMinLength();
      this._minLength.setValues(temp);
    }

    temp = (Values)values.get("maxLength");
    if (temp != null) {
      this._maxLength = new FMaxLength();
      this._maxLength.setValues(temp);
    }

    temp = (Values)values.get("totalDigits");
    if (temp != null) {
      this._totalDigits = new FTotalDigits();
      this._totalDigits.setValues(temp);
    }

    temp = (Values)values.get("fractionDigits");
    if (temp != null) {
      this._fractionDigits = new FFractionDigits();
      this._fractionDigits.setValues(temp);
    }

    temp = (Values)values.get("whiteSpace");
    if (temp != null) {
      this._whiteSpace = new FWhiteSpace();
      this._whiteSpace.setValues(temp);
    }

    temp = (Values)values.get("minInclusive");
    if (temp != null) {
      this._minI = new FMinInclusive();
      this._minI.setValues(temp);
    }

    temp = (Values)values.get("minExclusive");
    if (temp != null) {
      this._minE = new FMinExclusive();
      this._minE.setValues(temp);
    }

    temp = (Values)values.get("maxInclusive");
    if (temp != null) {
      this._maxI = new FMaxInclusive();
      this._maxI.setValues(temp);
    }

    temp = (Values)values.get("maxExclusive");
    if (temp != null) {
      this._maxE = new FMaxExclusive();
      this._maxE.setValues(temp);
    }

    temp = (Values)values.get("pattern");
    if (temp != null) {
      this._pattern = new FPattern();
      this._pattern.setValues(temp);
    }

    // Keeps the array length and position of each entry. A null entry stays null in _enum.
    Values[] enumValues = (Values[])values.get("enumeration");

    if (enumValues != null) {
      this._enum = new FEnumeration[enumValues.length];
      for (int i = 0; i < enumValues.length; i++) {
        FEnumeration enumeration = new FEnumeration();

        if (enumValues[i] != null) {
          enumeration.setValues(enumValues[i]);
          this._enum[i] = enumeration;
        } else {
          this._enum[i] = null;
        }
      }
    }

    this._ncName = values.getString("name");

    this._internalType = internalTypeEnum.getInt(values.getString("internalType"), DATATYPE_UNKNOWN);

    // The base is rebuilt recursively through create(Values). If that throws, the exception is
    // dropped and _base keeps its previous value.
    Object baseValues = values.get("baseType");
    if ((baseValues != null) && ((baseValues instanceof Values))) {
      try {
        this._base = create((Values)baseValues);
      }
      catch (NSException e) {
      }
    }
    else {
      this._base = null;
    }

    // Each ancestor entry is a Values holding a QName. They are added to an existing set rather
    // than replacing it, and a missing key clears the set.
    Object[] ancestors = (Object[])values.get("parent-ancestors");

    if (ancestors != null)
    {
      if (this._typeHeirarchy == null) {
        this._typeHeirarchy = new HashSet();
      }

      for (int j = 0; j < ancestors.length; j++) {
        this._typeHeirarchy.add(QName.create((Values)ancestors[j]));
      }
    }
    else {
      this._typeHeirarchy = null;
    }

    this._isAbstract = values.getBoolean("abstract");

    this._isExpanded = values.getBoolean("isExpanded");
  }

  /**
   * Serializes every field to a fixed set of keys, with null for absent facets and false flags.
   * The base is written recursively under "baseType". "ct_class" is written only for instance
   * types, because list, union and reference types are rebuilt by their internal type alone. The
   * internal type is written as its registered name.
   */
  public Values getValues()
  {
    Object[][] entries = { { "enumeration", facetsToValueArray(this._enum) }, { "pattern", this._pattern != null ? this._pattern.getValues() : null }, { "minInclusive", this._minI != null ? this._minI.getValues() : null }, { "minExclusive", this._minE != null ? this._minE.getValues() : null }, { "maxInclusive", this._maxI != null ? this._maxI.getValues() : null }, { "maxExclusive", this._maxE != null ? this._maxE.getValues() : null }, { "totalDigits", this._totalDigits != null ? this._totalDigits.getValues() : null }, { "fractionDigits", this._fractionDigits != null ? this._fractionDigits.getValues() : null }, { "length", this._length != null ? this._length.getValues() : null }, { "minLength", this._minLength != null ? this._minLength.getValues() : null }, { "maxLength", this._maxLength != null ? this._maxLength.getValues() : null }, { "whiteSpace", this._whiteSpace != null ? this._whiteSpace.getValues() : null }, { "contentType", Integer.toString(SIMPLE_TYPE) }, { "internalType", internalTypeEnum.getString(this._internalType, "unknown") }, { "ct_class", this._internalType == DATATYPE_INSTANCE ? _classNames[this._typeIndex] : null }, { "name", this._ncName }, { "parent-ancestors", toArray(this._typeHeirarchy) }, { "abstract", this._isAbstract ? "true" : null }, { "baseType", this._base != null ? this._base.getValues() : null }, { "dataTypeVersion", this._version }, { "isExpanded", this._isExpanded ? "true" : null } };

    return new Values(entries);
  }

  /**
   * IData counterpart of setValues, reading the same keys through one cursor that is destroyed at
   * the end. "abstract" defaults to false when absent, and "isExpanded" is true only for the text
   * "true" in any letter case.
   */
  public void setFromData(IData data)
  {
    IDataCursor cursor = null;
    IData temp = null;

    cursor = data.getCursor();

    temp = (IData)IDataUtil.get(cursor, "length");
    if (temp != null) {
      this._length = new FLength();
      this._length.setFromData(temp);
    }

    temp = (IData)IDataUtil.get(cursor, "minLength");
    if (temp != null) {
      this._minLength = new FMinLength();
      this._minLength.setFromData(temp);
    }

    temp = (IData)IDataUtil.get(cursor, "maxLength");
    if (temp != null) {
      this._maxLength = new FMaxLength();
      this._maxLength.setFromData(temp);
    }

    temp = (IData)IDataUtil.get(cursor, "totalDigits");
    if (temp != null) {
      this._totalDigits = new FTotalDigits();
      this._totalDigits.setFromData(temp);
    }

    temp = (IData)IDataUtil.get(cursor, "fractionDigits");
    if (temp != null) {
      this._fractionDigits = new FFractionDigits();
      this._fractionDigits.setFromData(temp);
    }

    temp = (IData)IDataUtil.get(cursor, "whiteSpace");
    if (temp != null) {
      this._whiteSpace = new FWhiteSpace();
      this._whiteSpace.setFromData(temp);
    }

    temp = (IData)IDataUtil.get(cursor, "minInclusive");
    if (temp != null) {
      this._minI = new FMinInclusive();
      this._minI.setFromData(temp);
    }

    temp = (IData)IDataUtil.get(cursor, "minExclusive");
    if (temp != null) {
      this._minE = new FMinExclusive();
      this._minE.setFromData(temp);
    }

    temp = (IData)IDataUtil.get(cursor, "maxInclusive");
    if (temp != null) {
      this._maxI = new FMaxInclusive();
      this._maxI.setFromData(temp);
    }

    temp = (IData)IDataUtil.get(cursor, "maxExclusive");
    if (temp != null) {
      this._maxE = new FMaxExclusive();
      this._maxE.setFromData(temp);
    }

    temp = (IData)IDataUtil.get(cursor, "pattern");
    if (temp != null) {
      this._pattern = new FPattern();
      this._pattern.setFromData(temp);
    }

    IData[] enumData = (IData[])IDataUtil.get(cursor, "enumeration");

    if (enumData != null) {
      this._enum = new FEnumeration[enumData.length];
      for (int i = 0; i < enumData.length; i++) {
        FEnumeration enumeration = new FEnumeration();

        if (enumData[i] != null) {
          enumeration.setFromData(enumData[i]);

          this._enum[i] = enumeration;
        } else {
          this._enum[i] = null;
        }
      }
    }

    this._ncName = IDataUtil.getString(cursor, "name");

    this._internalType = internalTypeEnum.getInt(IDataUtil.getString(cursor, "internalType"), DATATYPE_UNKNOWN);

    Object baseData = IDataUtil.get(cursor, "baseType");
    if ((baseData != null) && ((baseData instanceof IData))) {
      try {
        this._base = create((IData)baseData);
      }
      catch (NSException e) {
      }
    }
    else {
      this._base = null;
    }
    Object[] ancestors = (Object[])IDataUtil.get(cursor, "parent-ancestors");

    if (ancestors != null)
    {
      if (this._typeHeirarchy == null) {
        this._typeHeirarchy = new HashSet();
      }

      for (int j = 0; j < ancestors.length; j++) {
        this._typeHeirarchy.add(QName.create((IData)ancestors[j]));
      }
    }
    else
    {
      this._typeHeirarchy = null;
    }

    this._isAbstract = false;
    // first moves the cursor onto the key, and getBoolean then reads the value at the cursor's
    // current position.
    if (cursor.first("abstract")) {
      this._isAbstract = IDataUtil.getBoolean(cursor);
    }

    String isExpanded = IDataUtil.getString(cursor, "isExpanded");
    this._isExpanded = ((isExpanded != null) && (isExpanded.equalsIgnoreCase("true")));

    cursor.destroy();
  }

  public IData getAsData()
  {
    // Builds the same key set as getValues. The pattern entry is produced by the facet's
    // getAsData.
    Object[][] entries = { { "enumeration", facetsToValueArray(this._enum) }, { "pattern", this._pattern != null ? this._pattern.getAsData() : null }, { "minInclusive", this._minI != null ? this._minI.getValues() : null }, { "minExclusive", this._minE != null ? this._minE.getValues() : null }, { "maxInclusive", this._maxI != null ? this._maxI.getValues() : null }, { "maxExclusive", this._maxE != null ? this._maxE.getValues() : null }, { "totalDigits", this._totalDigits != null ? this._totalDigits.getValues() : null }, { "fractionDigits", this._fractionDigits != null ? this._fractionDigits.getValues() : null }, { "length", this._length != null ? this._length.getValues() : null }, { "minLength", this._minLength != null ? this._minLength.getValues() : null }, { "maxLength", this._maxLength != null ? this._maxLength.getValues() : null }, { "whiteSpace", this._whiteSpace != null ? this._whiteSpace.getValues() : null }, { "contentType", Integer.toString(SIMPLE_TYPE) }, { "internalType", internalTypeEnum.getString(this._internalType, "unknown") }, { "ct_class", this._internalType == DATATYPE_INSTANCE ? _classNames[this._typeIndex] : null }, { "name", this._ncName }, { "parent-ancestors", toArray(this._typeHeirarchy) }, { "abstract", this._isAbstract ? "true" : null }, { "baseType", this._base != null ? this._base.getValues() : null }, { "dataTypeVersion", this._version }, { "isExpanded", this._isExpanded ? "true" : null } };

    return new Values(entries);
  }

  /**
   * Registers this type under its name. An empty name skips registration, and an existing entry
   * under the same name is replaced.
   */
  public void addTo(Hashtable table) {
    if ((getName() != null) && (getName().length() > 0))
      table.put(getName(), this);
  }

  public boolean isDestroyed()
  {
    return this._isDestroyed;
  }

  public void setDestroyed() {
    this._isDestroyed = true;
  }

  public void setTypeHeirarchy(HashSet typeHeirarchy) {
    this._typeHeirarchy = typeHeirarchy;
  }

  public void setAbstract(boolean isAbstract) {
    this._isAbstract = isAbstract;
  }

  public HashSet getTypeHeirarchy() {
    return this._typeHeirarchy;
  }

  public boolean isAbstract() {
    return this._isAbstract;
  }

  /**
   * Membership test on the recorded ancestor set, so a type is not reported as derived from itself
   * unless its own name was recorded.
   */
  public boolean isValidlyDerivedFrom(QName name) {
    if (this._typeHeirarchy == null) {
      return false;
    }

    return this._typeHeirarchy.contains(name);
  }

  /**
   * The node and path arguments are ignored, and validation depends only on the data and the
   * workspace.
   */
  public boolean validate(String data, Object node, Object context, String baseLocationPath)
  {
    return validate(data, context);
  }

  /**
   * Copies by round trip: the state is serialized with getValues, a fresh instance is made by
   * create from the type name mapped from this class, and setValues restores it. The reverse
   * mapping takes the first name whose class matches, so any WmString clone is created as
   * "string". If create throws, the exception is swallowed and null is returned.
   */
  public Object deepClone() {
    Values values = getValues();
    Datatype clone = null;
    String type = null;

    String className = getClass().getName();
    int size = _classNames.length;

    for (int index = 0; index < size; index++) {
      if (className.equals(_classNames[index])) {
        type = _typeNames[index];
        break;
      }
    }

    try
    {
      clone = create(type);
      clone.setValues(values);
    } catch (NSException e) {
    }
    return clone;
  }

  /**
   * Serializes each element through ValuesCodable in enumeration order, and returns null for a
   * null vector.
   */
  private static final Values[] vectorToArray(Vector vector) {
    if (vector == null) {
      return null;
    }
    Values[] valueArray = new Values[vector.size()];
    Enumeration elements = vector.elements();
    int i = 0;
    while (elements.hasMoreElements()) {
      valueArray[(i++)] = ((ValuesCodable)elements
        .nextElement()).getValues();
    }
    return valueArray;
  }

  /**
   * Returns null for a null array, so a type without enumerations writes a null "enumeration"
   * entry.
   */
  static final Values[] facetsToValueArray(Facet[] facets)
  {
    if (facets == null) {
      return null;
    }
    Values[] valueArray = new Values[facets.length];
    for (int i = 0; i < facets.length; i++) {
      valueArray[i] = facets[i].getValues();
    }
    return valueArray;
  }

  /**
   * Serializes each element of the set (the ancestor QNames here) in the set iterator's order. A
   * null set gives null, and setValues then reads that as no ancestors.
   */
  private static final Values[] toArray(HashSet set) {
    if (set == null) {
      return null;
    }

    Values[] valueArray = new Values[set.size()];
    Iterator iterator = set.iterator();

    int i = 0;
    while (iterator.hasNext()) {
      valueArray[(i++)] = ((ValuesCodable)iterator.next()).getValues();
    }
    return valueArray;
  }

  /**
   * The flag tracks whether a namespace was given. Passing null restores the fallback to the owner
   * schema.
   */
  public void setNamespace(Namespace ns)
  {
    this._ns = ns;
    if (this._ns != null)
      this._namespaceIsAvailable = true;
    else
      this._namespaceIsAvailable = false;
  }

  protected boolean isNamespaceAvailable()
  {
    return this._namespaceIsAvailable;
  }

  /**
   * Without an explicit namespace this reads the owner schema's namespace, so the owner must have
   * been set in that case.
   */
  protected Namespace getNamespace()
  {
    if (isNamespaceAvailable())
    {
      return this._ns;
    }
    return this._owner.getNamespace();
  }

  public static Datatype create(Namespace ns, String type)
    throws NSException
  {
    // The plain create either returns an instance or throws, and the null test only guards the
    // namespace assignment.
    Datatype datatype = create(type);
    if (datatype != null) {
      datatype.setNamespace(ns);
    }
    return datatype;
  }

  public static final Datatype create(Namespace ns, IData values)
    throws NSException
  {
    Datatype datatype = create(values);
    if (datatype != null) {
      datatype.setNamespace(ns);
    }
    return datatype;
  }

  /**
   * Builds a reference to a named type rather than an instance and binds it to the given
   * namespace.
   */
  public static final Datatype create(Namespace ns, QName targetName)
  {
    Datatype datatype = new DatatypeRef(targetName);
    datatype.setNamespace(ns);
    return datatype;
  }

  /**
   * Orders by name ignoring case, and only against TypeDef objects. Other objects compare equal
   * (0), and the reverse and column arguments are not used.
   */
  public int compare(Sortable compareTo, boolean reverse, int column)
  {
    if ((compareTo instanceof TypeDef)) {
      return getName().toLowerCase()
        .compareTo(((TypeDef)compareTo).getName().toLowerCase());
    }
    return 0;
  }

  public abstract boolean equals(String value1, String value2);

  /**
   * Joins each message, localized in the given locale, followed by a newline. Two errors give
   * "first\nsecond\n". The method always throws, even for an empty list.
   */
  public static void throwNSException(Vector errors, Locale locale) throws NSException
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < errors.size(); i++) {
      buffer.append(((LocalizedMessage)errors.elementAt(i)).getLocalizedMessage(locale));
      buffer.append('\n');
    }
    throw new NSException(buffer.toString());
  }

  /**
   * Tests a length value against the base's minLength and maxLength, both inclusive. With base
   * bounds 2 and 5, the values 2 and 5 pass while 1 and 6 fail. A null base passes everything. An
   * exception while reading a base bound is ignored, leaving that bound unchecked.
   */
  boolean checkLengthBoundary(Datatype baseType, VDecimal lenValue) {
    if (baseType == null) {
      return true;
    }
    if (lenValue == null) {
      return false;
    }
    boolean withinBoundary = true;
    VDecimal minLen = null;
    VDecimal maxLen = null;

    try
    {
      if (baseType._minLength != null) {
        minLen = (VDecimal)baseType._minLength.getValue();
      }

      if (baseType._maxLength != null) {
        maxLen = (VDecimal)baseType._maxLength.getValue();
      }
    }
    catch (Exception e)
    {
    }

    if ((minLen != null) && (lenValue.lessThan(minLen)))
      withinBoundary = false;
    if ((maxLen != null) && (lenValue.greaterThan(maxLen)))
      withinBoundary = false;
    return withinBoundary;
  }

  private boolean checkBoundary() {
    return false;
  }

  public boolean targetExists() {
    return true;
  }

  /**
   * Qualifies the local name with the owner's target namespace, or with a null namespace when
   * there is no owner.
   */
  public QName getQName()
  {
    if (this._ncName == null) {
      return null;
    }
    if (getOwner() == null) {
      return QName.create(null, this._ncName);
    }
    return QName.create(getOwner().getTargetNamespace(), this._ncName);
  }

  public abstract int getPrimitiveType();

  /**
   * Returns null for -1 or any code past the end of primitiveTypeNames. Otherwise the code indexes
   * that table, not _typeNames.
   */
  public String getPrimitiveName()
  {
    int type = getPrimitiveType();
    if ((type == -1) || (type >= primitiveTypeNames.length)) {
      return null;
    }

    return primitiveTypeNames[type];
  }

  public boolean isUnionType() {
    return false;
  }

  public boolean isListType() {
    return false;
  }

  /**
   * Places the primitive name in the XML Schema namespace, and gives null when there is no
   * primitive name.
   */
  public QName getPrimitiveQName()
  {
    String name = getPrimitiveName();
    QName qName = null;
    if (name != null) {
      qName = QName.create("http://www.w3.org/2001/XMLSchema", name);
    }
    return qName;
  }

  /**
   * Wraps the single primitive QName in a one-element array, and returns null rather than an empty
   * array when none exists.
   */
  public QName[] getPrimitiveQNames()
  {
    QName qName = getPrimitiveQName();
    if (qName == null) {
      return null;
    }
    QName[] qNames = new QName[1];
    qNames[0] = qName;
    return qNames;
  }

  public static void main(String[] args) {
    SimpleType simpleType = null;
    try {
      simpleType = create("integer");
    }
    catch (Exception e)
    {
    }
    SimpleType clone = (SimpleType)simpleType.deepClone();
    System.out.println(simpleType);
    System.out.println("------");
    System.out.println(clone);
  }

  /**
   * Only stored and serialized under "isExpanded". Nothing in this class reads it to change
   * behaviour.
   */
  public void setExpanded(boolean isExpanded)
  {
    this._isExpanded = isExpanded;
  }

  public boolean isExpanded() {
    return this._isExpanded;
  }

  public NSName getTargetOwnerName()
  {
    return null;
  }

  public void setTargetOwnerName(NSName name)
  {
  }

  /**
   * Graph edges for traversal: the base type first, if there is one, then each constraint in
   * getConstraints order. Constraints are rebuilt on every call, so the returned nodes are new
   * objects each time.
   */
  public XSNode[] edges() {
    ArrayList edgeList = new ArrayList();
    Datatype baseType = getBase();
    if (baseType != null) {
      edgeList.add(baseType);
    }
    Constraint[] constraints = getConstraints();
    for (int i = 0; i < constraints.length; i++) {
      edgeList.add(constraints[i]);
    }
    XSNode[] edges = new XSNode[edgeList.size()];
    edgeList.toArray(edges);
    return edges;
  }

  public boolean isTerminal()
  {
    return false;
  }

  /**
   * Runs once at class load, before any factory or serializer can use internalTypeEnum. It
   * registers the names under which the DATATYPE_* codes are written and read.
   */
  static
  {
    internalTypeEnum.addInt("instance", DATATYPE_INSTANCE);
    internalTypeEnum.addInt("reference", DATATYPE_REFERENCE);
    internalTypeEnum.addInt("list", DATATYPE_LIST);
    internalTypeEnum.addInt("union", DATATYPE_UNION);
    internalTypeEnum.addInt("unknown", DATATYPE_UNKNOWN);

    // Indexed by primitive type code, and its order differs from _typeNames (for example, "float"
    // comes before "decimal" here).
    primitiveTypeNames = new String[] { "string", "boolean", "float", "double", "decimal", "duration", "dateTime", "time", "date", "gYearMonth", "gYear", "gMonthDay", "gDay", "gMonth", "hexBinary", "base64Binary", "anyURI", "QName", "NOTATION" };
  }
}
