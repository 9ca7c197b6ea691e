/*
 * Defines the XML Schema-style "integer" datatype: it holds optional enumeration, inclusive and
 * exclusive bounds, and patterns as facets, and checks string values against them. setFacets
 * parses and cross-checks facet strings, collecting every problem before it changes any state, and
 * commits the results only when no error was found. validate collapses whitespace, defers to the
 * base check, then tests enumeration membership, or else range and pattern, recording failures in
 * the ValidationWorkspace. setValues and setFromData rename the legacy keys enum, maximum and
 * minimum through migrate before reading. getFacets, getValues, getAsData and getView write the
 * same five keys back out as strings.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.math.BigInteger;
import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

public class WmInteger extends Datatype implements Errors, ValuesCodable {
  private static final String ERR001 = "DT-INTEGER001";
  
  private static final String MSG001 = "No matching choice value";
  
  private static final String ERR002 = "DT-INTEGER002";
  
  private static final String MSG002 = "Value does not conform to datatype ";
  
  private static final String ERR003 = "DT-INTEGER003";
  
  private static final String MSG003 = "Value is less than minimum";
  
  private static final String ERR004 = "DT-INTEGER004";
  
  private static final String MSG004 = "Value is greater than maximum";
  
  /**
   * Allowed values. When non-null, validate accepts only these and skips the range and pattern
   * checks.
   */
  BigInteger[] _enum;
  
  /**
   * A null bound means that side is unbounded. setFacets fills at most one inclusive or exclusive
   * bound per side, but the setters and loaders can set both.
   */
  BigInteger _maxInclusive;
  
  BigInteger _maxExclusive;
  
  BigInteger _minInclusive;
  
  BigInteger _minExclusive;
  
  /**
   * setFacets sets these as soon as a bound string is present, before it is parsed and before the
   * error check.
   */
  boolean _foundMinI = false, _foundMinE = false, _foundMaxI = false, _foundMaxE = false;
  
  /**
   * Static, so the facet description is built once on first use and shared by every instance.
   */
  private static NSRecord _nsRecord = null;
  
  public BigInteger[] getEnumeration() {
    return this._enum;
  }
  
  public BigInteger getMaxInclusive() {
    return this._maxInclusive;
  }
  
  public BigInteger getMaxExclusive() {
    return this._maxExclusive;
  }
  
  public BigInteger getMinInclusive() {
    return this._minInclusive;
  }
  
  public BigInteger getMinExclusive() {
    return this._minExclusive;
  }
  
  public void setEnumeration(BigInteger[] sa) {
    this._enum = sa;
  }
  
  public void setMaxInclusive(BigInteger maxInclusive) {
    this._maxInclusive = maxInclusive;
  }
  
  public void setMaxExclusive(BigInteger maxExclusive) {
    this._maxExclusive = maxExclusive;
  }
  
  public void setMinInclusive(BigInteger minInclusive) {
    this._minInclusive = minInclusive;
  }
  
  public void setMinExclusive(BigInteger minExclusive) {
    this._minExclusive = minExclusive;
  }
  
  /**
   * Describes the facets this type accepts, including pattern, which the base class stores.
   */
  public NSRecord getFacetsMetadata() {
    if (_nsRecord == null) {
      String[] tf = { "true", "false" };
      _nsRecord = new NSRecord(null);
      NSField nsf = new NSField(null, "enumeration", 1, 1);
      _nsRecord.addField(nsf);
      nsf = new NSField(null, "minInclusive", 1, 0);
      _nsRecord.addField(nsf);
      nsf = new NSField(null, "minExclusive", 1, 0);
      _nsRecord.addField(nsf);
      nsf = new NSField(null, "maxInclusive", 1, 0);
      _nsRecord.addField(nsf);
      nsf = new NSField(null, "maxExclusive", 1, 0);
      _nsRecord.addField(nsf);
      nsf = new NSField(null, "pattern", 1, 1);
      _nsRecord.addField(nsf);
    } 
    return _nsRecord;
  }
  
  public IData getFacets() {
    // Unset bounds are written as null entries, so every key is present in the result.
    Object[][] o = { { "enumeration", convertToStringArray(this._enum) }, { "minInclusive", (this._minInclusive != null) ? this._minInclusive.toString() : null }, { "minExclusive", (this._minExclusive != null) ? this._minExclusive.toString() : null }, { "maxInclusive", (this._maxInclusive != null) ? this._maxInclusive.toString() : null }, { "maxExclusive", (this._maxExclusive != null) ? this._maxExclusive.toString() : null } };
    IData val = super.getFacets();
    // The five integer facets are merged into the record from the base class, which carries the
    // shared facets, and that record is returned.
    IDataUtil.merge(IDataFactory.create(o), val);
    return val;
  }
  
  /**
   * Problems are gathered in errors rather than thrown one by one, so a caller sees them all in
   * one NSException. The instance fields change only at the end, and only if nothing went wrong,
   * so a failed call keeps the previous facets.
   */
  public void setFacets(IData facets, Locale locale) throws NSException {
    int i = 0;
    long max = 0L, min = 0L;
    BigInteger minInclusive = null, minExclusive = null, maxInclusive = null, maxExclusive = null;
    String minI = null, minE = null, maxI = null, maxE = null;
    Pattern[] patterns = null;
    Vector errors = new Vector();
    // The base class handles its own facets first, and its exception stops this method before
    // anything here runs.
    super.setFacets(facets, locale);
    IDataCursor ic = facets.getCursor();
    minI = IDataUtil.getString(ic, "minInclusive");
    minE = IDataUtil.getString(ic, "minExclusive");
    maxI = IDataUtil.getString(ic, "maxInclusive");
    maxE = IDataUtil.getString(ic, "maxExclusive");
    // An inclusive lower bound takes priority: minExclusive is not parsed at all, and supplying
    // both adds NOT_BOTH_MINI_AND_MINE. For example, minInclusive "1" with minExclusive "0" yields
    // that error.
    if (minI != null) {
      this._foundMinI = true;
      try {
        minInclusive = new BigInteger(minI);
      } catch (NumberFormatException e) {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_I, ""));
      } 
      if (minE != null)
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE, "")); 
    } else {
      try {
        if (minE != null) {
          this._foundMinE = true;
          minExclusive = new BigInteger(minE);
        } 
      } catch (NumberFormatException e) {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_E, ""));
      } 
    } 
    // Same rule as the lower side: maxInclusive wins, and supplying maxExclusive as well is
    // reported.
    if (maxI != null) {
      this._foundMaxI = true;
      try {
        maxInclusive = new BigInteger(maxI);
      } catch (NumberFormatException e) {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_I, ""));
      } 
      if (maxE != null)
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE, "")); 
    } else {
      try {
        if (maxE != null) {
          this._foundMaxE = true;
          maxExclusive = new BigInteger(maxE);
        } 
      } catch (NumberFormatException e) {
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_E, ""));
      } 
    } 
    // Only bounds that parsed take part in these checks, and equal values are accepted.
    // minInclusive 5 with maxInclusive 5 allows exactly 5, while maxInclusive 3 with minInclusive
    // 5 gives MAXI_LESS_THAN_MINI.
    if (maxInclusive != null) {
      if (minInclusive != null && maxInclusive.compareTo(minInclusive) < 0)
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINI, "")); 
      if (minExclusive != null && maxInclusive.compareTo(minExclusive) < 0)
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINE, "")); 
    } 
    if (maxExclusive != null) {
      if (minInclusive != null && maxExclusive.compareTo(minInclusive) < 0)
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINI, "")); 
      if (minExclusive != null && maxExclusive.compareTo(minExclusive) < 0)
        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINE, "")); 
    } 
    String[] strPatterns = (String[])IDataUtil.get(ic, "pattern");
    if (strPatterns != null) {
      // An empty pattern string leaves a null slot at its index instead of a compiled pattern.
      patterns = new Pattern[strPatterns.length];
      for (int k = 0; k < strPatterns.length; k++) {
        if (strPatterns[k].length() > 0)
          try {
            // The compiler object is shared, so compilation is serialised on it.
            synchronized (_compiler) {
              patterns[k] = _compiler.compile(strPatterns[k]);
            } 
          } catch (MalformedPatternException mpe) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_REGEX, "", strPatterns[k]));
          }  
      } 
    } 
    String[] ss = (String[])IDataUtil.get(ic, "enumeration");
    // The cursor is released here because no further keys are read.
    ic.destroy();
    if (ss != null) {
      int len = ss.length;
      // Each enumeration entry must parse as an integer and obey the new bounds and patterns. For
      // example, with minExclusive 0, "0" fails the <= 0 test, and with maxExclusive 10, "10"
      // fails the >= 0 test.
      for (i = 0; i < len; i++) {
        String s = ss[i];
        try {
          BigInteger bd = new BigInteger(s);
          if ((minInclusive != null && bd.compareTo(minInclusive) < 0) || ((minExclusive != null && bd.compareTo(minExclusive) <= 0) ? true : false) || ((maxInclusive != null && bd.compareTo(maxInclusive) > 0) ? true : false) || ((maxExclusive != null && bd.compareTo(maxExclusive) >= 0) ? true : false) || !Datatype.checkEnumPattern(s, patterns))
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM, "", s)); 
        } catch (NumberFormatException e) {
          errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM, "", s));
        } 
      } 
    } 
    if (errors.size() == 0) {
      // Every entry in ss parsed in the loop above, because any failure would have added an error.
      this._enum = convertToBiArray(ss);
      this._minInclusive = minInclusive;
      this._maxInclusive = maxInclusive;
      this._minExclusive = minExclusive;
      this._maxExclusive = maxExclusive;
      this._strPatterns = strPatterns;
      this._patterns = patterns;
    } else {
      Datatype.throwNSException(errors, locale);
    } 
  }
  
  /**
   * Returns true only if the collapsed string passes the base check and this type's facets. Every
   * rejection here except a null workspace records an error in it.
   */
  public boolean validate(String s, Object context) {
    boolean ret = true;
    // Whitespace is collapsed before any comparison, so the checks below see the trimmed form.
    s = Datatype.handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT);
    boolean valid = true;
    valid = super.validate(s, context);
    if (!valid)
      return false; 
    ValidationWorkspace workspace = (ValidationWorkspace)context;
    // A null context yields false without any error being recorded.
    if (workspace == null)
      return false; 
    if (this._enum != null) {
      int len = this._enum.length;
      int i;
      for (i = 0; i < len; i++) {
        // Matching compares strings against the canonical BigInteger form, so "05" does not match
        // an enumeration entry of 5, while "5" does.
        if (s.equals(this._enum[i].toString()))
          return ret; 
      } 
      if (i == len) {
        workspace.addError("DT-INTEGER001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
        ret = false;
      } 
      return ret;
    } 
    BigInteger bi;
    try {
      bi = new BigInteger(s);
    } catch (NumberFormatException e) {
      workspace.addError("DT-INTEGER002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
      ret = false;
      return ret;
    } 
    // The else-if chain stops at the first failing facet, so at most one range or pattern error is
    // recorded per call. For example, with minInclusive 1, the value "0" adds DT-INTEGER003 and
    // nothing else is checked.
    if (this._minInclusive != null && bi.compareTo(this._minInclusive) < 0) {
      workspace.addError("DT-INTEGER003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
      ret = false;
    } else if (this._minExclusive != null && bi.compareTo(this._minExclusive) <= 0) {
      workspace.addError("DT-INTEGER003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
      ret = false;
    } else if (this._maxInclusive != null && bi.compareTo(this._maxInclusive) > 0) {
      workspace.addError("DT-INTEGER004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
      ret = false;
    } else if (this._maxExclusive != null && bi.compareTo(this._maxExclusive) >= 0) {
      workspace.addError("DT-INTEGER004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
      ret = false;
    } else if (!checkPattern(s, workspace)) {
      ret = false;
    } 
    return ret;
  }
  
  /**
   * Loads stored facets. Legacy keys are renamed first so that both the base class and the lookups
   * below see the current names.
   */
  public void setValues(Values val) {
    String s = null;
    if (val.get("enum") != null || val.get("maximum") != null || val.get("minimum") != null)
      migrate(val); 
    super.setValues(val);
    String[] sa = (String[])val.get("enumeration");
    // Entries that do not parse become null slots here, as convertToBiArray does not report them.
    if (sa != null)
      this._enum = convertToBiArray(sa); 
    s = val.getString("minInclusive");
    // Each bound is replaced only when its key is present. A malformed string throws
    // NumberFormatException from the BigInteger constructor.
    if (s != null)
      this._minInclusive = new BigInteger(s); 
    s = val.getString("minExclusive");
    if (s != null)
      this._minExclusive = new BigInteger(s); 
    s = val.getString("maxInclusive");
    if (s != null)
      this._maxInclusive = new BigInteger(s); 
    s = val.getString("maxExclusive");
    if (s != null)
      this._maxExclusive = new BigInteger(s); 
  }
  
  /**
   * The integer facets, as strings, are copied over the base class's values, with null for unset
   * bounds.
   */
  public Values getValues() {
    Object[][] o = { { "enumeration", convertToStringArray(this._enum) }, { "minInclusive", (this._minInclusive != null) ? this._minInclusive.toString() : null }, { "minExclusive", (this._minExclusive != null) ? this._minExclusive.toString() : null }, { "maxInclusive", (this._maxInclusive != null) ? this._maxInclusive.toString() : null }, { "maxExclusive", (this._maxExclusive != null) ? this._maxExclusive.toString() : null } };
    return super.getValues().copyFrom(new Values(o));
  }
  
  /**
   * Unlike setValues, a key that is present with a null value clears the matching bound here
   * rather than leaving it unchanged.
   */
  public void setFromData(IData data) {
    IDataCursor idc = data.getCursor();
    if (IDataUtil.get(idc, "enum") != null || IDataUtil.get(idc, "maximum") != null || IDataUtil.get(idc, "minimum") != null)
      migrate(data); 
    super.setFromData(data);
    // first(key) moves the cursor onto that key, so the following getString reads the value found
    // there.
    if (idc.first("enumeration"))
      this._enum = convertToBiArray(IDataUtil.getStringArray(idc)); 
    if (idc.first("minInclusive"))
      this._minInclusive = (IDataUtil.getString(idc) != null) ? new BigInteger(IDataUtil.getString(idc)) : null; 
    if (idc.first("minExclusive"))
      this._minExclusive = (IDataUtil.getString(idc) != null) ? new BigInteger(IDataUtil.getString(idc)) : null; 
    if (idc.first("maxInclusive"))
      this._maxInclusive = (IDataUtil.getString(idc) != null) ? new BigInteger(IDataUtil.getString(idc)) : null; 
    if (idc.first("maxExclusive"))
      this._maxExclusive = (IDataUtil.getString(idc) != null) ? new BigInteger(IDataUtil.getString(idc)) : null; 
    idc.destroy();
  }
  
  /**
   * Uses the same five-key layout as getFacets, merged into the base class's data.
   */
  public IData getAsData() {
    Object[][] o = { { "enumeration", convertToStringArray(this._enum) }, { "minInclusive", (this._minInclusive != null) ? this._minInclusive.toString() : null }, { "minExclusive", (this._minExclusive != null) ? this._minExclusive.toString() : null }, { "maxInclusive", (this._maxInclusive != null) ? this._maxInclusive.toString() : null }, { "maxExclusive", (this._maxExclusive != null) ? this._maxExclusive.toString() : null } };
    IData data = super.getAsData();
    IDataUtil.merge(IDataFactory.create(o), data);
    return data;
  }
  
  /**
   * Uses the same key layout as getValues, applied over the base class's view.
   */
  public Values getView() {
    Object[][] o = { { "enumeration", convertToStringArray(this._enum) }, { "minInclusive", (this._minInclusive != null) ? this._minInclusive.toString() : null }, { "minExclusive", (this._minExclusive != null) ? this._minExclusive.toString() : null }, { "maxInclusive", (this._maxInclusive != null) ? this._maxInclusive.toString() : null }, { "maxExclusive", (this._maxExclusive != null) ? this._maxExclusive.toString() : null } };
    return super.getView().copyFrom(new Values(o));
  }
  
  /**
   * Null input gives null output, so an unset enumeration stays unset when written out.
   */
  private String[] convertToStringArray(BigInteger[] biArray) {
    if (biArray == null)
      return null; 
    String[] stringArray = new String[biArray.length];
    for (int index = 0; index < stringArray.length; index++)
      stringArray[index] = biArray[index].toString(); 
    return stringArray;
  }
  
  /**
   * The result always has the same length as the input, so positions stay aligned with the source
   * strings.
   */
  private BigInteger[] convertToBiArray(String[] stringArray) {
    if (stringArray == null)
      return null; 
    BigInteger[] biArray = new BigInteger[stringArray.length];
    for (int index = 0; index < stringArray.length; index++) {
      try {
        biArray[index] = new BigInteger(stringArray[index]);
      } catch (NumberFormatException numberFormatException) {
        // unparsable entries are left null
      }
    } 
    return biArray;
  }
  
  /**
   * Copies the old key values onto the new names: enum to enumeration, maximum to maxInclusive,
   * and minimum to minInclusive. For example, maximum "100" becomes maxInclusive "100". The old
   * keys are not removed.
   */
  private static final void migrate(IData val) {
    IDataCursor idc = val.getCursor();
    String[] oldDataArray = (String[])IDataUtil.get(idc, "enum");
    IDataUtil.put(idc, "enumeration", oldDataArray);
    String oldData = IDataUtil.getString(idc, "maximum");
    IDataUtil.put(idc, "maxInclusive", oldData);
    oldData = IDataUtil.getString(idc, "minimum");
    IDataUtil.put(idc, "minInclusive", oldData);
    idc.destroy();
  }
  
  /**
   * Compares numerically, so "007" equals "7". A null on either side gives false, and a string
   * that is not an integer throws NumberFormatException.
   */
  public boolean equals(String s1, String s2) {
    if (s1 != null && s2 != null) {
      BigInteger b1 = new BigInteger(s1);
      BigInteger b2 = new BigInteger(s2);
      if (b1.compareTo(b2) == 0)
        return true; 
      return false;
    } 
    return false;
  }
  
  /**
   * Creates an integer type, adds maxInclusive "0" to its facets, and validates "25". If the base
   * check passes, 25 is greater than 0, so the maxInclusive branch rejects it and false is
   * printed.
   */
  public static void main(String[] args) {
    SimpleType st = null;
    try {
      st = Datatype.create("integer");
    } catch (NSException e) {
      e.printStackTrace();
    } 
    IData facet = st.getFacets();
    System.out.println("first toString " + facet.toString());
    IDataCursor icf = facet.getCursor();
    // The bound is added through the facet record, so setFacets applies it with the usual parsing
    // and cross-checks.
    icf.insertAfter("maxInclusive", "0");
    icf.destroy();
    System.out.println(facet.toString());
    try {
      st.setFacets(facet);
    } catch (NSException e) {
      e.printStackTrace();
    } 
    dummyWorkSpace context = new dummyWorkSpace();
    boolean valid = true;
    valid = st.validate("25", context);
    System.out.println(valid);
  }
}
