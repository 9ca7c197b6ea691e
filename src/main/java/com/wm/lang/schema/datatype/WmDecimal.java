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

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

/**
 * webMethods Schema2 datatype representing the Schema 2 decimal.
 * This class also represents a user-defined datatype based on the built-in
 * decimal datatype.
 */
public class WmDecimal extends Datatype implements Errors, ValuesCodable
{

    /**
     * minimum inclusive facet default value
     */
    private final static String DFLT_MIN = "-99999999999999.9999";
    /**
     * maximum inclusive facet default value
     */
    private final static String DFLT_MAX = "99999999999999.9999";
    /**
     * scale facet default value
     */
    private final static int DFLT_SCALE = -1;
    /**
     * precision facet default value
     */
    private final static int DFLT_PRECISION = -1;

    /**
     * array of enumeration facet values
     */
    BigDecimal[] _enum;
    /**
     * precision facet value - the maximum digits that can be represented by
     * this datatype
     */
    int _precision;
    /**
     * scale facet value - the maximum digits that can be represented after the
     * decimal point
     */
    int _scale;
    /**
     * maximum inclusive facet value
     */
    BigDecimal _maxInclusive;
    /**
     * maximum exclusive facet value
     */
    BigDecimal _maxExclusive;
/**
 * minimum inclusive facet value
 */
    BigDecimal _minInclusive;
    /**
     * minimum exclusive facet value
     */
    BigDecimal _minExclusive;

    /**
     * flag - Indicates whether minInclusive facet was found in the set of facet
     * value pairs
     */
    boolean _foundMinI = false;
    /**
     * flag - Indicates whether minExclusive facet was found in the set of facet
     * value pairs
     */
    boolean _foundMinE = false;
    /**
     * flag - Indicates whether maxInclusive facet was found in the set of facet
     * value pairs
     */
    boolean _foundMaxI = false;
    /**
     * flag - Indicates whether maxExclusive facet was found in the set of facet
     * value pairs
     */
    boolean _foundMaxE = false;

    /** 
     * namespace record describing the facets of this datatype
     */
    private static NSRecord _nsRecord = null;

    /**
    * Default constructor - Creates a <tt>WmDecimal</tt> object
    */
    public WmDecimal()
    {
        super();
        _precision = DFLT_PRECISION;
        _scale = DFLT_SCALE;
    }

    /**
     * This method returns the enumeration facet values
     * @return the enumeration facet values
     */
    public BigDecimal[] getEnumeration()
    {
        return _enum;
    }

    /**
     * This method returns the precision facet values of the schema component
     * @return the precision facet value for the schema component
     */
    public int getPrecision()
    {
        return _precision;
    }

    /**
     * This method returns the scale facet values of the schema component
     * @return the scale facet value for the schema component
     */
    public int getScale()
    {
        return _scale;
    }

    /**
     * This method returns the maximum inclusive facet values of the schema component
     * @return the maximum inclusive facet value for the schema component
     */
    public BigDecimal getMaxInclusive()
    {
        return _maxInclusive;
    }

    /**
     * This method returns the maximum exclusive facet values of the schema component
     * @return the maximum exclusive facet value for the schema component
     */
    public BigDecimal getMaxExclusive()
    {
        return _maxExclusive;
    }

    /**
     * This method returns the minimum inclusive facet values of the schema component
     * @return the minimum inclusive facet value for the schema component
     */
    public BigDecimal getMinInclusive()
    {
        return _minInclusive;
    }

    /**
     * This method returns the minimum exclusive facet values of the schema component
     * @return the minimum exclusive facet value for the schema component
     */
    public BigDecimal getMinExclusive()
    {
        return _minExclusive;
    }

    /**
     * This method sets the enumeration facet values
     * @param sa is an enumeration facet being set
     */
    public void setEnumeration(BigDecimal[] sa)
    {
        _enum = sa;
    }

    /**
     * This method sets the precision facet values
     * @param precision is a precision facet value
     */
    public void setPrecision(int precision)
    {
        _precision = precision;
    }

    /**
     * This method sets the scale facet values
     * @param scale is a scale facet value
     */
    public void setScale(int scale)
    {
        _scale = scale;
    }

    /**
     * This method sets the maximum inclusive facet values
     * @param maxInclusive is a maximum inclusive facet value
     */
    public void setMaxInclusive(BigDecimal maxInclusive)
    {
        _maxInclusive = maxInclusive;
    }

    /**
     * This method sets the maximum exclusive facet values
     * @param maxExclusive is a maximum exclusive facet value
     */
    public void setMaxExclusive(BigDecimal maxExclusive)
    {
        _maxExclusive = maxExclusive;
    }

    /**
     * This method sets the minimum inclusive facet values
     * @param minInclusive is a minimum inclusive facet value
     */
    public void setMinInclusive(BigDecimal minInclusive)
    {
        _minInclusive = minInclusive;
    }

    /**
     * This method sets the minimum exclusive facet values
     * @param minExclusive is a minimum exclusive facet value
     */
    public void setMinExclusive(BigDecimal minExclusive)
    {
        _minExclusive = minExclusive;
    }

    /** 
    * Returns the namespace record that describes the form for the datatype.
    * @return the datatype's namespace record
    */
    public NSRecord getFacetsMetadata() 
    {
        // The metadata record is built lazily and shared by all instances. Two threads that both
        // see null may each build and assign a record.
        if (_nsRecord == null)
        {
            _nsRecord = new NSRecord(null);
            // Only enumeration and pattern are created with the final argument set to 1, unlike
            // the single-valued bound and digit facets.
            NSField nsf = new NSField(null,
                                      "enumeration",
                                      1,
                                      1);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,
                              "minInclusive",
                              1,
                              0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,
                              "minExclusive",
                              1,
                              0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,
                              "maxInclusive",
                              1,
                              0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,
                              "maxExclusive",
                              1,
                              0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,
                              "precision",
                              1,
                              0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,
                              "scale",
                              1,
                              0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,
                              "pattern",
                              1,
                              1);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    } 

    /**
    * This method returns a set of facet value pairs corresponding to the definition
    * of the user-defined datatype represented by this class
    * @return an instance of IData containing the facet value pairs corresponding 
    * to the user-defined datatype represented by this class
    */
    public IData getFacets()
    {
        IData val = super.getFacets();
        IDataCursor ic = val.getCursor();
	
        // Enumeration is always inserted, even when _enum is null, while the other facets are
        // added only when they are set.
        ic.insertAfter("enumeration", convertToStringArray(_enum));
 
        if (_minInclusive != null) {
          ic.insertAfter("minInclusive", _minInclusive.toString());
        }
        if (_minExclusive != null) {
          ic.insertAfter("minExclusive", _minExclusive.toString());
        }
        if (_maxInclusive != null) {
          ic.insertAfter("maxInclusive", _maxInclusive.toString());
        }
        if (_maxExclusive != null) {
          ic.insertAfter("maxExclusive", _maxExclusive.toString());
        }
        // The value -1 marks an absent precision or scale, so only zero and above are written out.
        if (_precision > -1) {
          ic.insertAfter("precision", Integer.toString(_precision));
        }
        if (_scale > -1) {
          ic.insertAfter("scale", Integer.toString(_scale));
        }
        ic.destroy();
        return val;
    }

    /**
     * This method sets the user-defined datatype represeted by this class from a given
     * set of facet value pairs represented in a schema document.
     * @param facets is an instance of <tt>IData</tt> containing the facet value pairs for the
     * user-defined datatype.
     * @param locale is a locale to fetch locale specific error messages.
     * @throws com.wm.lang.ns.NSException
     */
    public void setFacets(IData facets,
                          Locale locale) throws NSException
    {
        int i;
        BigDecimal minInclusive = null;
        BigDecimal minExclusive = null;
        BigDecimal maxInclusive = null;
        BigDecimal maxExclusive = null;
        int len = -1;
        int precision = DFLT_PRECISION;
        int scale = DFLT_SCALE;
	 
        String minI = null;
        String minE = null;
        String maxI = null;
        String maxE = null;
        String s = null;
        BigDecimal[] decimals = null;
        Vector errors = new Vector();
        Pattern patterns[] = null;
	
        // The superclass reads its own facets first. If it throws, no facet of this class is read
        // or changed.
        super.setFacets(facets, locale);
        IDataCursor ic = facets.getCursor();
        // A missing precision or scale comes back as -1, which means "facet absent" throughout
        // this class. Zero is a real value: a scale of 0 allows no fraction digits.
        precision = IDataUtil.getInt(ic,"precision", DFLT_PRECISION);
        scale = IDataUtil.getInt(ic,"scale", DFLT_SCALE);
        minI = IDataUtil.getString(ic,"minInclusive");
        minE = IDataUtil.getString(ic,"minExclusive");
        maxI = IDataUtil.getString(ic,"maxInclusive");
        maxE = IDataUtil.getString(ic,"maxExclusive");
 
        // Either of minInclusive and minExclusive can be present. 
        // Both cannot be present.
 
        if (minI != null) {
          // The found flags are set before parsing and are never cleared, even if parsing fails or
          // errors make the whole call throw. They are not reset on later calls either.
          _foundMinI = true;
          try {
            minInclusive = new BigDecimal(minI);
          }
          catch (NumberFormatException e) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                    DatatypeMessageBundle.INVALID_MIN_I, "" ));
          }
          // Both being present is reported in addition to any parse error; minExclusive is then
          // neither parsed nor flagged.
          if (minE != null) { // both cannot be present
            errors.addElement(new LocalizedMessage(
                                                   DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE, "" ));
          }
        }
        else {
          try {
            // The found flag is set before the constructor runs, so a malformed minExclusive still
            // leaves _foundMinE true.
            if (minE != null) {
              _foundMinE = true;
              minExclusive = new BigDecimal(minE);
            }
          }
          catch (NumberFormatException e) {
            errors.addElement(new LocalizedMessage(
                                                   DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.INVALID_MIN_E, "" ));
          }
        }
 
        // Either of maxInclusive and maxExclusive can be present. 
        // Both cannot be present.
 
        if (maxI != null) {
          _foundMaxI = true;
          try { 
            maxInclusive = new BigDecimal(maxI);
          }
          catch (NumberFormatException e) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                    DatatypeMessageBundle.INVALID_MAX_I, "" ));
          }
          if (maxE != null) {  // both cannot be present.
            errors.addElement(new LocalizedMessage(
                                                   DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE, "" ));
          }
        }
        else {
          try {
            if (maxE != null) {
              _foundMaxE = true;
              maxExclusive = new BigDecimal(maxE);
            }
          }
          catch (NumberFormatException e) {
            errors.addElement(new LocalizedMessage(
                                                   DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.INVALID_MAX_E, "" ));
          }
        }
 
        // Check that the upper bounds are not less than the lower bounds.
 
        if (maxInclusive != null) {
          if (minInclusive != null) {
            // Equal bounds are accepted even when one is exclusive. For example, minExclusive 5
            // with maxExclusive 5 passes, although no value can satisfy both.
            if (maxInclusive.compareTo(minInclusive) < 0) {   
                                            // maxInclusive is less than minInclusive" facet violation
              errors.addElement(new LocalizedMessage(
                                                     DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.MAXI_LESS_THAN_MINI, "" ));
            }
          }		   
          if (minExclusive != null) {
            if (maxInclusive.compareTo(minExclusive) < 0) {
                  // maxInclusive is less than minExclusive" facet violation
              errors.addElement(new LocalizedMessage(
                                                     DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.MAXI_LESS_THAN_MINE, "" ));
            }
          }
        }		   
        if (maxExclusive != null) {
          if (minInclusive != null) {
            if (maxExclusive.compareTo(minInclusive) < 0) {
                // maxExclusive is less than minInclusive" facet violation
              errors.addElement(new LocalizedMessage(
                                                     DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.MAXE_LESS_THAN_MINI, "" ));
            }
          }		   
          if (minExclusive != null) {
            if (maxExclusive.compareTo(minExclusive) < 0) {
                // maxExclusive is less than minExclusive" facet violation
              errors.addElement(new LocalizedMessage(
                                                     DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.MAXE_LESS_THAN_MINE, "" ));
            }
          }
        }		   
 
        // If scale is present, then all of the parameters (if present) needs
        // to be checked if the numbers abide by the scale constraints imposed
        // by the specification.
 
        if (scale > -1) {
          if (minInclusive != null) {
            if (minInclusive.scale() > scale) {
              // minInclusive has a fraction digit length greater than 
              // the value of the scale facet" facet violation
              errors.addElement(new LocalizedMessage(
                                                     DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.EXCEEDS_SCALE_MIN_I, "" ));
            }
          }		   
          if (minExclusive != null) {
            if (minExclusive.scale() > scale) {
              // minExclusive has a fraction digit length greater than 
              // the value of the scale facet" facet violation
              errors.addElement(new LocalizedMessage(
                                                     DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.EXCEEDS_SCALE_MIN_E, "" ));
            }
          }
          if (maxInclusive != null) {
            if (maxInclusive.scale() > scale) {
              // maxInclusive has a fraction digit length greater than 
              // the value of the scale facet" facet violation
              errors.addElement(new LocalizedMessage(
                                                     DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.EXCEEDS_SCALE_MAX_I, "" ));
            }
          }		   
          if (maxExclusive != null) {
            if (maxExclusive.scale() > scale) {
              // maxExclusive has a fraction digit length greater than 
              // the value of the scale facet" facet violation
              errors.addElement(new LocalizedMessage(
                                                     DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.EXCEEDS_SCALE_MAX_E, "" ));
            }
          }
 
          // Check that all the parameters can be represented with the given scale.
 
          try {
            if (minInclusive != null) {
              // BigDecimal is immutable, so these setScale calls leave the bounds unchanged; they
              // serve only as a probe that throws ArithmeticException when rounding would be
              // needed to reach the given scale.
              minInclusive.setScale(scale);
            }
            if (minExclusive != null) {
              minExclusive.setScale(scale);
            }
            if (maxInclusive != null) {
              maxInclusive.setScale(scale);
            }
            if (maxExclusive != null) {
              maxExclusive.setScale(scale);
            }
          }
          catch (ArithmeticException e) {
            errors.addElement(new LocalizedMessage(
                                                   DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.INVALID_SCALE, "" ));
          }
          catch (IllegalArgumentException e) {
            errors.addElement(new LocalizedMessage(
                                                   DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.INVALID_SCALE, "" ));
          }
        }
 
        // If precision is present, then none of the parameters (if present)
        // may have more significant digits than the precision allows.
 
        if (precision > -1) {
          if (maxInclusive != null) {
            if (getDigitCount(maxInclusive) > precision) {
              // maxInclusive has a digit count greater than 
              // the value of the precision facet" facet violation
              errors.addElement(new LocalizedMessage(
                                                      DatatypeMessageBundle.class,
                                                      DatatypeMessageBundle.EXCEEDS_PRECISION_MAX_I, ""));
            }
          }
          if (minInclusive != null) {
            if (getDigitCount(minInclusive) > precision) {
              // minInclusive has a digit count greater than 
              // the value of the precision facet" facet violation
              errors.addElement(new LocalizedMessage(
                                                      DatatypeMessageBundle.class,
                                                      DatatypeMessageBundle.EXCEEDS_PRECISION_MIN_I, "" ));
            }
          }		   
          if (maxExclusive != null) {
            if (getDigitCount(maxExclusive) > precision) {
              // maxExclusive has a digit count greater than 
              // the value of the precision facet" facet violation
              errors.addElement(new LocalizedMessage(
                                                      DatatypeMessageBundle.class,
                                                      DatatypeMessageBundle.EXCEEDS_PRECISION_MAX_E, "" ));
            }
          }											
          if (minExclusive != null) {
            if (getDigitCount(minExclusive) > precision) {
              // minExclusive has a digit count greater than 
              // the value of the precision facet" facet violation
              errors.addElement(new LocalizedMessage(
                                                      DatatypeMessageBundle.class,
                                                      DatatypeMessageBundle.EXCEEDS_PRECISION_MIN_E, "" ));
            }
          }
        }
        String[] patt = (String[])IDataUtil.get(ic,"pattern");
        if(patt != null)
          {
            patterns = new Pattern[patt.length];
            for(int pcount = 0; pcount < patt.length; pcount++)
              {
                // An empty pattern string leaves a null entry in the array; it is not compiled and
                // is not reported as an error.
                if(patt[pcount].length() > 0)
                  {
                    try
                      {
                        // The shared compiler is used from a synchronized block because compiling
                        // with it is not treated as safe for concurrent callers.
                        synchronized(_compiler)
                          {
                            patterns[pcount] = _compiler.compile(patt[pcount]);
                          }
                      }  // try
                    catch(MalformedPatternException mpe)
                      {
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                               DatatypeMessageBundle.INVALID_REGEX, "",patt[pcount]));
                      }  // catch
                  }  // end if(patt[pcount].length() > 0)
              }  // end for
          }  // end if(patt != null)
			
        // Every choice in the enumeration list must satisfy the 
        // constraints imposed by the specification. 
	
        String[] ss = (String[])IDataUtil.get(ic,"enumeration");
        if (ss != null) {
	  len = ss.length;
          // Each failing enumeration value adds its own message, so all bad entries are reported
          // together rather than stopping at the first.
          for (i = 0; i < len; i++) {
            s = ss[i];
            try { 
              BigDecimal bd = new BigDecimal(s);  
              // Enumeration values are checked only against bounds that parsed successfully; a
              // rejected bound is null here and does not constrain the list.
              if ((minInclusive != null && bd.compareTo(minInclusive) < 0) ||
                   (minExclusive != null && bd.compareTo(minExclusive) <= 0) ||
                   (maxInclusive != null && bd.compareTo(maxInclusive) > 0) ||
                   (maxExclusive != null && bd.compareTo(maxExclusive) >= 0) ||
                   (scale > -1 && bd.scale() > scale) ||
                   (precision > -1 && getDigitCount(bd) > precision) ||
                   !Datatype.checkEnumPattern(s,patterns) )

                {
                  errors.addElement(new LocalizedMessage(
                                                         DatatypeMessageBundle.class,
                                                         DatatypeMessageBundle.INVALID_ENUM, "", s ));
                }
            }
            catch (NumberFormatException e) {
              errors.addElement(new LocalizedMessage(
                                                     DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.INVALID_ENUM, "", s ));
            }
          } // for (i = 0; i < len; i++)
        }   // if (ss != null)
	
        ic.destroy();
	
        // if there is no errors then a corresponding user-defined datatype 
        // can be created. Otherwise, appropriate errors must be thrown.
	
        if (errors.size() == 0) {
          // If no enumeration was given, this stores null, which clears any earlier enumeration.
          _enum = convertToBdArray(ss);
          _minInclusive = minInclusive;
          _maxInclusive = maxInclusive;
          _minExclusive = minExclusive;
          _maxExclusive = maxExclusive;
          _precision = precision;
          _scale = scale;
          _strPatterns = patt;
          _patterns = patterns;
        }
        else {
          Datatype.throwNSException(errors, locale);
        }
    }

    /**
     * This method is responsible for valdating a given value against the enumeration
     * and range constraints of this datatype.
     * @param s is a string representation of the value to be verified.
     * @param context the validation workspace that collects the errors.
     * @return true if the given value is valid according to this datatype.
     */
    public boolean validate(String s,Object context)
    {
        boolean ret = true;
      
        // Whitespace is collapsed before parsing so that surrounding blanks do not make the
        // BigDecimal constructor fail.
        s = Datatype.handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT);
      
        boolean valid = true;

        // The superclass check runs twice with the same arguments; any errors it records in the
        // workspace may be recorded twice.
        valid = super.validate(s, context);
        if(!valid)
            return valid;

        ret = super.validate(s,context);
        if (!ret)
          {
            return ret;
          }
        ValidationWorkspace workspace = (ValidationWorkspace) context;
	// With no ValidationWorkspace there is nowhere to report errors, so the value is rejected
	// without a message.
	if (workspace == null) {
	    return false;
	}
        // When an enumeration is present, the range, precision, scale and pattern checks below are
        // skipped. setFacets already checked every enumeration value against those facets, so a
        // match implies they hold.
        if (_enum != null)
          {
            int len = 0,i=0;
            len = _enum.length;
            for (i=0; i < len; i++)
              {
                // Matching compares the whitespace-collapsed input string with the stored
                // BigDecimal's toString, so the text must be equal, not just the numeric value;
                // with an enumeration of 1.0, the input 1.00 does not match.
                if (s.equals(_enum[i].toString()))
                  {
                    return ret;
                  }
              }	
            // The loop returns on any match, so reaching here always means i == len and the else
            // branch cannot be taken.
            if (i == len)                     
              {
                workspace.addError("DT-Decimal001", new LocalizedMessage(
                                                              DatatypeMessageBundle.class,
                                                              DatatypeMessageBundle.NO_MATCH_CHOICE, "" ));
                return ret = false;
              }
            else
              {
                return ret;
              }
          }
        else
          {
            BigDecimal bd;
            // Any parse failure, including a NumberFormatException from malformed text, is
            // reported as an invalid value and not thrown to the caller.
            try
              {
                bd = new BigDecimal(s);
              }
            catch (Exception e)
              {
                workspace.addError("DT-Decimal002", new LocalizedMessage(
                                                              DatatypeMessageBundle.class,
                                                              DatatypeMessageBundle.INVALID_VALUE, "" ));
                return ret = false;
              }
            // Only the first violated constraint is reported.
            if (_minInclusive != null && bd.compareTo(_minInclusive) < 0)
              {
                workspace.addError("DT-Decimal003", new LocalizedMessage(
                                                              DatatypeMessageBundle.class,
                                                              DatatypeMessageBundle.LESS_THAN_MIN, "" ));
                ret = false;
              }
            else if (_minExclusive != null && bd.compareTo(_minExclusive) <= 0)
              {
                workspace.addError("DT-Decimal003", new LocalizedMessage(
                                                              DatatypeMessageBundle.class,
                                                              DatatypeMessageBundle.LESS_THAN_MIN, "" ));
                ret = false;
              }
            else if (_maxInclusive != null && bd.compareTo(_maxInclusive) > 0)
              {
                workspace.addError("DT-Decimal004", new LocalizedMessage(
                                                              DatatypeMessageBundle.class,
                                                              DatatypeMessageBundle.GREATER_THAN_MAX, "" ));
                ret = false;
              }
            else if (_maxExclusive != null && bd.compareTo(_maxExclusive) >= 0)
              {
                workspace.addError("DT-Decimal004", new LocalizedMessage(
                                                              DatatypeMessageBundle.class,
                                                              DatatypeMessageBundle.GREATER_THAN_MAX, "" ));
                ret = false;
              }
            else if (_precision > -1 && getDigitCount(bd) > _precision)
              {
                // This error is keyed by a plain text message, unlike the DT-Decimal codes used by
                // the other branches.
                workspace.addError("Value exceeds precision ", new LocalizedMessage(
                                                          DatatypeMessageBundle.class,
                                                          DatatypeMessageBundle.VALUE_EXCEED_PRECISION, "" ));
                ret = false;
              }
            else if (_scale > -1 && bd.scale() > _scale)
              {
                workspace.addError("DT-Decimal006", new LocalizedMessage(
                                                              DatatypeMessageBundle.class,
                                                              DatatypeMessageBundle.VALUE_EXCEED_SCALE, "" ));
                ret = false;
              }
            else
              {
                // The pattern is checked only after every numeric facet has passed, so a value
                // that breaks both a bound and a pattern reports only the bound error.
                if (!checkPattern(s,workspace))
                  {
                    // "Value does not match the specified pattern."
                    ret = false; 	
                  }
              }
          } // else
        return ret;
    }

    /** 
     * This method sets the properties of the schema component represented by
     * this class based on the values given as name-value pairs
     * @param val is an instance of Values representing the properties of a schema component
     */
    public void setValues(Values val)
    {
        String s = null; 
      
        // Older data using enum, maximum or minimum is first copied into the current keys. migrate
        // writes into the same Values that was passed in, so the caller's object is changed.
        if (val.get("enum") != null || val.get("maximum") != null || val.get("minimum") != null)
            migrate(val);
        super.setValues(val);
        String[] sa = (String[])val.get("enumeration");
        if (sa != null)
            _enum = convertToBdArray(sa);
        // Unlike setFacets, values here are parsed without checking facet consistency. A malformed
        // number throws NumberFormatException to the caller.
        s = val.getString("minInclusive");
        // A key that is absent leaves the field unchanged, while precision and scale below always
        // fall back to -1.
        if (s != null)
            _minInclusive = new BigDecimal(s);
        s = val.getString("minExclusive");
        if (s != null)
            _minExclusive = new BigDecimal(s);
        s = val.getString("maxInclusive");
        if (s != null)
            _maxInclusive = new BigDecimal(s);
        s = val.getString("maxExclusive");
        if (s != null)
            _maxExclusive = new BigDecimal(s);
        // A missing precision or scale resets the field to -1, unlike the bound fields above.
        _precision = val.getInt("precision", DFLT_PRECISION);
        _scale = val.getInt("scale", DFLT_SCALE);
    }

    /** 
     * This method returns a name-value pair representation of the schema component
     * represented by this class
     * @return name-value pair representation of the schema component represented by this class
     */
    public Values getValues()
    {
        // Absent facets are written as null entries, so the keys are present but empty.
        Object[][] o = { 
            { "enumeration", convertToStringArray(_enum) }, 
            { "minInclusive", _minInclusive != null ? _minInclusive.toString() : null }, 
            { "minExclusive", _minExclusive != null ? _minExclusive.toString() : null }, 
            { "maxInclusive", _maxInclusive != null ? _maxInclusive.toString() : null }, 
            { "maxExclusive", _maxExclusive != null ? _maxExclusive.toString() : null }, 
            { "precision", _precision > -1 ? Integer.toString(_precision) : null }, 
            { "scale", _scale > -1 ? Integer.toString(_scale) : null },
        };
        return super.getValues().copyFrom(new Values(o));
    }

    /** 
     * This method sets the properties of the schema component represented by
     * this class based on the values given as an instance of <tt>IData</tt>
     * @param data is an instance of IData representing the properties of a schema component
     */
    public void setFromData(IData data)
    {
        IDataCursor idc = data.getCursor();
	
        // Mapping old keys happens before the superclass reads the data, and it writes into the
        // caller's IData.
        if (IDataUtil.get(idc, "enum") != null || IDataUtil.get(idc, "maximum") != null || IDataUtil.get(idc, "minimum") != null)
            migrate(data);
        super.setFromData(data);
	
        // Keys are looked up with first, so for each facet only the first entry with that name is
        // used.
        if (idc.first("enumeration"))
            _enum = convertToBdArray(IDataUtil.getStringArray(idc));
        if (idc.first("minInclusive"))
            _minInclusive = (IDataUtil.getString(idc) != null) ? new BigDecimal(IDataUtil.getString(idc)) : null;
        if (idc.first("minExclusive"))
            _minExclusive = (IDataUtil.getString(idc) != null) ? new BigDecimal(IDataUtil.getString(idc)) : null;
        if (idc.first("maxInclusive"))
            _maxInclusive = (IDataUtil.getString(idc) != null) ? new BigDecimal(IDataUtil.getString(idc)) : null;
        if (idc.first("maxExclusive"))
            _maxExclusive = (IDataUtil.getString(idc) != null) ? new BigDecimal(IDataUtil.getString(idc)) : null;
        _precision = IDataUtil.getInt(idc, "precision", DFLT_PRECISION);
        _scale = IDataUtil.getInt(idc, "scale", DFLT_SCALE);

        idc.destroy();	
    }

    /** 
     * This method returns the properties of the schema component represented by
     * this class as an instance of <tt>IData</tt>
     * @return a representation of the schema components as an instance of IData
     */
    public IData getAsData() {
        Object[][] o = { 
            { "enumeration", convertToStringArray(_enum) }, 
            { "minInclusive", _minInclusive != null ? _minInclusive.toString() : null }, 
            { "minExclusive", _minExclusive != null ? _minExclusive.toString() : null }, 
            { "maxInclusive", _maxInclusive != null ? _maxInclusive.toString() : null }, 
            { "maxExclusive", _maxExclusive != null ? _maxExclusive.toString() : null }, 
            { "precision", _precision > -1 ? Integer.toString(_precision) : null }, 
            { "scale", _scale > -1 ? Integer.toString(_scale) : null },
        };
        IData data = super.getAsData();
        // The facet entries are merged into the data produced by the superclass.
        IDataUtil.merge(IDataFactory.create(o), data);
        return data;
    }

    /**
     * This method is needed for client browsers to display attributes of a
     * schema component through browsers like Schema Browser.
     * @return an instance of {@link com.wm.util.Values} containing the view of the schema 
     * component represented by this class
     */
    public Values getView()
    {
        Object[][] o = { 
            { "enumeration", convertToStringArray(_enum) }, 
            { "minInclusive", _minInclusive != null ? _minInclusive.toString() : null }, 
            { "minExclusive", _minExclusive != null ? _minExclusive.toString() : null }, 
            { "maxInclusive", _maxInclusive != null ? _maxInclusive.toString() : null }, 
            { "maxExclusive", _maxExclusive != null ? _maxExclusive.toString() : null }, 
            { "precision", _precision > -1 ? Integer.toString(_precision) : null }, 
            { "scale", _scale > -1 ? Integer.toString(_scale) : null },
        };
        return super.getView().copyFrom(new Values(o));
    }
    /**
     * This method is used for migration.
     * @param val an instance of Values object.
     */
    private final static void migrate(Values val)
    {
        String oldData;
        String[] oldDataArray;
	
        oldDataArray = val.getStringArray("enum");
        // maximum becomes maxInclusive and minimum becomes minInclusive, so old bounds are treated
        // as inclusive. A missing old key writes null under the new key.
        val.put("enumeration",oldDataArray);
        oldData = val.getString("maximum");
        val.put("maxInclusive", oldData);
        oldData = val.getString("minimum");
        val.put("minInclusive", oldData);
    }

    /**
     * This method is used for migration.
     * @param val an instance of IData object representing a datatype.
     */
    private final static void migrate(IData val)
    {
        String oldData;
        String[] oldDataArray;
        IDataCursor idc = val.getCursor();
	
        // A missing old key puts null under the new key, which the caller then sees as present.
        oldDataArray = (String[])IDataUtil.get(idc, "enum");
        IDataUtil.put(idc,"enumeration",oldDataArray);
        oldData = IDataUtil.getString(idc, "maximum");
        IDataUtil.put(idc,"maxInclusive", oldData);
        oldData = IDataUtil.getString(idc, "minimum");
        IDataUtil.put(idc,"minInclusive", oldData);
        idc.destroy();
    }

    /**
     * This method returns the digit count including the scale digits
     * @param bd a BigDecimal number whose digit count is to be found
     * @return the digit count including the scale digits
     */
    private int getDigitCount(BigDecimal bd)
    {
        // The count works on the toString form, so a sign or exponent letter is skipped and only
        // digit characters count. Leading zeros are counted, so 0.50 gives 3 digits minus 1
        // trailing zero, which is 2.
        String s = bd.toString();
        boolean afterPoint = false;
        int digits = 0;
        int iz = 0;
        int size = s.length();
        for (int i = 0; i < size; i++) {
           char c = s.charAt(i);
           if (Character.isDigit(c)) {
              digits++;
              // Only zeros after the point are treated as trailing; zeros in the integer part
              // always count, so 1200 gives 4 digits while 12.00 gives 2.
              if (afterPoint) {
                 // deal with trailing zeros
                 if (c == '0')
                    iz++;
                 else
                    iz = 0;  // reset trailing zero count when hit a significant digit
              }
           }
           else if (c == '.') {
              afterPoint = true;   
           }
        }
        // Worked example: "123.4500" has 7 digits and 2 trailing zeros after the point, so this
        // returns 5.
        return (digits - iz);
    }

    /**
     * This method converts a BigDecimal array to a String array
     * @param bdArray is a BigDecimal array to be converted
     * @return a String array converted from a BigDecimal array
     */
    private String[] convertToStringArray(BigDecimal[] bdArray)
    {
        if (bdArray == null) {
           return null;
        }
        String[] stringArray = new String[bdArray.length];
        for(int index=0;index<stringArray.length;index++)                                               
        	stringArray[index] = bdArray[index].toString();
        return stringArray;
    }
    /**
     * This method converts a String array to a BigDecimal array
     * @param stringArray is a String array to be converted
     * @return a BigDecimal array converted from a String array
     */
    private BigDecimal[] convertToBdArray(String[] stringArray)
    {
        if (stringArray == null) {
           return null;
        }
        BigDecimal[] bdArray = new BigDecimal[stringArray.length];
        for(int index=0;index < stringArray.length;index++)
          {
           try
             {
              bdArray[index] = new BigDecimal(stringArray[index]);
             }
           catch (NumberFormatException e) {
                // an unparsable entry is left as null
           }
        }
        return bdArray;
    }

    public boolean equals(String s1, String s2)
    {
      BigDecimal b1, b2;
      if ((s1 == null) || (s2 == null))
        {
          return false;
        }
      // Values are compared numerically, so "1.0" equals "1.00". A malformed string throws
      // NumberFormatException instead of returning false.
      b1 = new BigDecimal(s1);
      b2 = new BigDecimal(s2);
      if ((b1.compareTo(b2)) == 0)
        {
          return true;
        }
      return false;
    }
}
