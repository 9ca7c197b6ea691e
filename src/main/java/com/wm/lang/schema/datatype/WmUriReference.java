/*
 * Validates URI-reference text against length, minLength, maxLength and enumeration facets,
 * layered on the base Datatype's facets and patterns. setFacets parses and cross-checks the
 * incoming facet strings, collecting every problem before it either commits all of this class's
 * values or throws one NSException. validate collapses whitespace, defers to the superclass, then
 * checks enumeration, length bounds and patterns, reporting failures to a ValidationWorkspace. The
 * remaining methods copy the facets to and from Values and IData forms. A value of -1 means a
 * length facet is unset, except that the Values and IData loaders default minLength to 0.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

public class WmUriReference extends Datatype
  implements Errors, ValuesCodable {

  /**
   * Exact-length facet; the constructor sets it to -1, meaning unset.
   */
  int    _length;
  int    _minLength = -1;
  int    _maxLength = -1;
  /**
   * When non-null, validate accepts only exact matches and skips the length and pattern checks.
   */
  String _enum[];


  /**
   * Static, so it is built once and shared by every instance.
   */
  private static NSRecord _nsRecord = null;

  public WmUriReference() {
    _length = -1;
  }


 public int getLength() { return _length; }
 public int getMinLength() { return _minLength; }
 public int getMaxLength() { return _maxLength; }
 public String[] getEnumeration() { return _enum; }


  public void setLength(int length) { _length = length; }
  public void setMinLength(int minLength) { _minLength = minLength; }
  public void setMaxLength(int maxLength) { _maxLength = maxLength; }
  public void setEnumeration(String enumeration[]) { _enum = enumeration; }

/*---------------------------------------------------------------------------
 | Facet operations
 +--------------------------------------------------------------------------*/





  public NSRecord getFacetsMetadata() {
    // Built lazily on the first call; later calls return the same record.
    if (_nsRecord == null) {
      String[] tf = {"true", "false"};
 
      _nsRecord = new NSRecord(null);

      NSField nsf = new NSField(null, "enumeration", 1, 1);
      _nsRecord.addField(nsf);


      nsf = new NSField(null, "length", 1, 0);
      _nsRecord.addField(nsf);


      nsf = new NSField(null, "minLength", 1, 0);
      _nsRecord.addField(nsf);


      nsf = new NSField(null, "maxLength", 1, 0);
      _nsRecord.addField(nsf);


      nsf = new NSField(null, "pattern", 1, 1);
      _nsRecord.addField(nsf);
    }
    return _nsRecord;
  }



  public IData getFacets() {
    // Unset (negative) lengths are given as null here rather than as "-1".
    Object[][] pairs = {
         { "enumeration", _enum },
         { "length", _length > -1 ? Integer.toString(_length) : null },
         { "minLength", _minLength > -1 ? Integer.toString(_minLength) : null },
         { "maxLength", _maxLength > -1 ? Integer.toString(_maxLength) : null }
         
      };

    IData val = super.getFacets();
    // Adds this class's entries to the facets returned by the superclass.
    IDataUtil.merge(IDataFactory.create(pairs), val);
    return val;
  }


  public void setFacets(IData facets, Locale locale)
    throws NSException {
    // Parsed values stay in locals and reach the fields only if no error is found, so a rejected
    // call leaves this class's fields unchanged.
    int length = -1;
    int maxLength = -1;
    int minLength = -1;
    Pattern patterns[] = null;

    boolean foundLength = false;
    boolean foundMaxLength = false;
    boolean foundMinLength = false;
    Vector errors = new Vector();


    // The superclass handles its own facets first and may throw before any of these checks run.
    super.setFacets(facets, locale);

    IDataCursor ic = facets.getCursor();

    String data = IDataUtil.getString(ic, "length");
    try {
       if (data != null) {
          length= Integer.parseInt(data);
          // Exactly -1 is accepted and means unset; for example "-1" leaves foundLength false with
          // no error, while "-2" adds INVALID_LENGTH.
          if (length > -1)
             foundLength = true;
          else if (length < -1)
             errors.addElement(
                   new LocalizedMessage(DatatypeMessageBundle.class,
                         DatatypeMessageBundle.INVALID_LENGTH,
                         ""));
       }
    } catch (NumberFormatException e) {
         errors.addElement(
            new LocalizedMessage(DatatypeMessageBundle.class,
                  DatatypeMessageBundle.INVALID_LENGTH,
                  ""));
    }


    data = IDataUtil.getString(ic, "minLength");
    try {
       if (data != null) {
          minLength= Integer.parseInt(data);
          // Unlike length and maxLength, any negative minLength, including -1, is reported as
          // invalid.
          if (minLength > -1)
             foundMinLength = true;
          else if (minLength < 0)
             errors.addElement(
                   new LocalizedMessage(DatatypeMessageBundle.class,
                         DatatypeMessageBundle.INVALID_MIN_LENGTH,
                         ""));
       }
    } catch (NumberFormatException e) {
         errors.addElement(
            new LocalizedMessage(DatatypeMessageBundle.class,
                  DatatypeMessageBundle.INVALID_MIN_LENGTH,
                  ""));
    }
    

    data = IDataUtil.getString(ic, "maxLength");
    try {
       if (data != null) {
          maxLength= Integer.parseInt(data);
          if (maxLength > -1)
             foundMaxLength = true;
          else if (maxLength < -1)
             errors.addElement(
                   new LocalizedMessage(DatatypeMessageBundle.class,
                         DatatypeMessageBundle.INVALID_MAX_LENGTH,
                         ""));
       }
    } catch (NumberFormatException e) {
       errors.addElement(
        new LocalizedMessage(DatatypeMessageBundle.class,
           DatatypeMessageBundle.INVALID_MAX_LENGTH,
           ""));

    }
        
    // A fixed length cannot be combined with a minimum or maximum length.
    if (foundLength && (foundMinLength || foundMaxLength))
       errors.addElement(
            new LocalizedMessage(DatatypeMessageBundle.class,
                  DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR,
                  ""));

    // Checked only when maxLength was given; for example minLength 5 with maxLength 3 is an error,
    // while maxLength 0 with no minLength passes because minLength stays -1.
    if   (foundMaxLength && maxLength < minLength)
       errors.addElement(
                   new LocalizedMessage(DatatypeMessageBundle.class,
                                DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN,
                                ""));


    String enumeration[] = (String[])IDataUtil.get(ic, "enumeration");

    String strPatterns[] = (String[])IDataUtil.get(ic, "pattern");

    if (strPatterns != null) {
      patterns = new Pattern[strPatterns.length];
      for (int i = 0; i < strPatterns.length; i++) {
        // Empty pattern strings are not compiled and leave a null entry in patterns.
        if (strPatterns[i].length() > 0) {
          try {
            // Compilation is serialized on the inherited _compiler object.
            synchronized (_compiler) {
              patterns[i] =
                _compiler.compile(strPatterns[i]);
            }
          } catch (MalformedPatternException mpe) {
            errors.addElement(
               new LocalizedMessage(DatatypeMessageBundle.class,
                   DatatypeMessageBundle.INVALID_REGEX,
                   "",
                   strPatterns[i]));
          }
        }
      }
    }

    if (enumeration != null) {
       int len = enumeration.length;

       for (int i=0; i < len; i++) {
          String s = enumeration[i];

          int enumlength = s.length();

          // With a fixed length, each enumeration value must have exactly that many characters;
          // otherwise the min and max bounds apply.
          if (length > -1) {

            if (enumlength != length) 
              errors.addElement(
               new LocalizedMessage(DatatypeMessageBundle.class,
                     DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH,
                     "",
                     s));
          }
          else
          {

            // When minLength is unset it is -1, so no string can fail this check.
            if (enumlength < minLength)
              errors.addElement(
               new LocalizedMessage(DatatypeMessageBundle.class,
                    DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH,
                    "",
                    s));
            

            if ((maxLength > -1) && (enumlength > maxLength))
              errors.addElement(
               new LocalizedMessage(DatatypeMessageBundle.class,
                    DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH,
                    "",
                     s));
            
             
          }

          // Each enumeration value must also satisfy the compiled patterns.
          if (!checkEnumPattern(s, patterns))
              errors.addElement(
               new LocalizedMessage(DatatypeMessageBundle.class,
                    DatatypeMessageBundle.ENUM_NOT_MATCH_PATTERN,
                    "",
                    s));
       }
    }
    

    ic.destroy();
    // All facets are committed together, or none of them are and every collected error is thrown
    // at once.
    if (errors.size() == 0) {
      _length = length;
      _minLength = minLength;
      _maxLength = maxLength;
      _enum = enumeration;
    
      // Pattern sources and compiled patterns are stored in the inherited fields used by
      // checkPattern.
      _strPatterns = strPatterns;
      _patterns = patterns;
    }
    else
      throwNSException(errors, locale);
  }

  public boolean validate(String s, Object context) {
    // Whitespace is collapsed before any check, so every length below counts the collapsed text.
    s = handleWhiteSpace (s, WHITE_SPACE_COLLAPSE_INT);
    boolean valid = true;
    valid = super.validate(s, context);

    if (!valid)
      return false;

    ValidationWorkspace workspace = (ValidationWorkspace)context;

    // A null context fails validation even after the superclass accepted the value.
    if (workspace == null)
      return false;

    // A match ends validation successfully; no match reports DT-Uri001 and returns at once.
    if (_enum != null) {
      for (int i = 0; i < _enum.length; i++) {
        if (s.equals(_enum[i]))
          return valid;
      }
      valid = false;
      workspace.addError("DT-Uri001",
             new LocalizedMessage(DatatypeMessageBundle.class,
                      DatatypeMessageBundle.NO_MATCH_CHOICE,
                      ""));
      return valid;
    }

    // A null string gets length -1, so it fails any fixed length and any positive minLength.
    int length = -1;

    if (s != null)
      length = s.length();

    if (_length > -1) {
      if (_length != length) {
        valid = false;
        workspace.addError("DT-Uri004",
               new LocalizedMessage(DatatypeMessageBundle.class,
                        DatatypeMessageBundle.NOT_EQUAL_LENGTH,
                        ""));
      }
    }
    else {
      if ((_minLength > -1) && (length < _minLength)) {
        valid = false;
        workspace.addError("DT-Uri002",
               new LocalizedMessage(DatatypeMessageBundle.class,
                                DatatypeMessageBundle.SHORTER_THAN_LENGTH,
                                ""));
      }

      // Returns early when the workspace reports it is completed, skipping the remaining checks.
      if (workspace.isCompleted())
        return valid;

      if ((_maxLength > -1) && (length > _maxLength)) {
        valid = false;
        workspace.addError("DT-Uri003",
               new LocalizedMessage(DatatypeMessageBundle.class,
                                DatatypeMessageBundle.LONGER_THAN_LENGTH,
                                ""));  
      }
    }

    if (workspace.isCompleted())
      return valid;

    // Pattern matching runs last and reports through the workspace itself.
    if (!checkPattern(s, workspace))
      valid = false;

    return valid;
  }



  public void setValues(Values val) {
    super.setValues(val);
    _enum = (String[])val.get("enumeration");

    _length = val.getInt("length", -1);
    // A missing minLength defaults to 0 here, not to the -1 the field starts with.
    _minLength = val.getInt("minLength", 0); 
    _maxLength = val.getInt("maxLength", -1);
  }


  /**
   * All four entries are written as strings, so unset lengths appear as "-1".
   */
  public Values getValues() {
    Object[][] pairs = {
         { "enumeration", _enum },
         { "length", Integer.toString(_length) },
         { "minLength", Integer.toString(_minLength) },
         { "maxLength", Integer.toString(_maxLength) }
      };

    return super.getValues().copyFrom(new Values(pairs));
  }

  /**
   * Same defaults as setValues: -1 for length and maxLength, 0 for minLength.
   */
  public void setFromData(IData val) {
    super.setFromData(val);
    IDataCursor ic = val.getCursor();
    _enum = (String[])IDataUtil.get(ic, "enumeration");
    _length = IDataUtil.getInt(ic, "length", -1);
    _minLength = IDataUtil.getInt(ic, "minLength", 0);
    _maxLength = IDataUtil.getInt(ic, "maxLength", -1);
    ic.destroy();
  }

  /**
   * Unlike getFacets, unset lengths are written as "-1" rather than null.
   */
  public IData getAsData() {
    Object[][] pairs = {
         { "enumeration", _enum },
         { "length", Integer.toString(_length) },
         { "minLength", Integer.toString(_minLength) },
         { "maxLength", Integer.toString(_maxLength) }
      };

    IData val = super.getAsData();
    IDataUtil.merge(IDataFactory.create(pairs), val);
    return val;
  }

  /**
   * Carries the same four entries as getValues, added to the superclass view.
   */
  public Values getView() {
    Object[][] pairs = {
         { "enumeration", _enum },
         { "length", Integer.toString(_length) },
         { "minLength", Integer.toString(_minLength) },
         { "maxLength", Integer.toString(_maxLength) }
      };

    return super.getView().copyFrom(new Values(pairs));
  }


 /**
  * Either argument being null gives false, so two nulls are not equal.
  */
 public boolean equals(String str1, String str2) {
    if (str1 == null || str2 == null)
       return false;
    
    return str1.equals(str2);
 }

}
