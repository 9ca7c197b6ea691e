/*
 * Defines a schema datatype whose values are parsed into GregorianCalendar instances by
 * convertToGClender and checked against facets: an enumeration, regex patterns, and inclusive or
 * exclusive minimum and maximum bounds. setFacets reads the facets from an IData, parses each
 * bound, cross-checks the bounds, patterns and enumeration items, and commits them to the fields
 * only if no error was collected. validate then checks one string against the committed facets and
 * records errors in a ValidationWorkspace. setValues and setFromData restore the same facets from
 * stored data without cross-checks. getValues, getAsData and getFacets write them back out on top
 * of the superclass's entries.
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
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

public class WmTimePeriod extends Datatype implements Errors, ValuesCodable {
	/**
	 * Stored and returned as given; no code here parses or checks the duration string.
	 */
	String _duration ;
	/**
	 * Reported as the period facet by getFacets, getValues and getAsData; setFacets accepts only
	 * this value or no value, and never assigns it.
	 */
	String _period = "P0Y" ;   // default value
    /**
     * Allowed literal values; when non-null, validate accepts a string only if it equals one of
     * them exactly.
     */
    String[] _enum;

	String _minInclusive;
	String _minExclusive;
	String _maxInclusive;
	String _maxExclusive;
    /**
     * Parsed twins of the bound strings above, filled by setFacets, setValues and setFromData. The
     * String setters leave them unchanged, and validate tests the string for null but compares
     * against the calendar, so setting a string alone does not change the enforced bound.
     */
    GregorianCalendar _lmaxInclusive;
	GregorianCalendar _lmaxExclusive;
	GregorianCalendar _lminInclusive;
	GregorianCalendar _lminExclusive;

    public WmTimePeriod() {
        super();
        _period = "P0Y";
    }

	public String getDuration()
	{
		return _duration;
	}

    public String[] getEnumeration() {
        return _enum;
    }

	public String getMaxInclusive()
	{
		return _maxInclusive;
	}

	public String getMaxExclusive()
	{
		return _maxExclusive;
	}

	public String getMinInclusive()
	{
		return _minInclusive;
	}

	public String getMinExclusive()
	{
		return _minExclusive;
	}

	public GregorianCalendar getlMaxInclusive()
	{
		return _lmaxInclusive;
	}

	public GregorianCalendar getlMaxExclusive()
	{
		return _lmaxExclusive;
	}

	public GregorianCalendar getlMinInclusive()
	{
		return _lminInclusive;
	}

	public GregorianCalendar getlMinExclusive()
	{
		return _lminExclusive;
	}

	/**
	 * Sets the duration value.
	 * @param duration<CODE>String</CODE>.
	 */
	public void setDuration(String duration)
	{
		_duration = duration;
	}

	public void setEnumeration(String[] sa)
    {
        _enum = sa;
    }


	/**
	 * Sets the maxInclusive value.
	 * @param maxInclusive<CODE>String</CODE>.
	 */
	public void setMaxInclusive(String maxInclusive)
	{
		_maxInclusive = maxInclusive;
	}

	/**
	 * Sets the maxExclusive value.
	 * @param maxExclusive<CODE>String</CODE>.
	 */
	public void setMaxExclusive(String maxExclusive)
	{
		_maxExclusive = maxExclusive;
	}

	/**
	 * Sets the minInclusive value.
	 * @param minInclusive<CODE>String</CODE>.
	 */
	public void setMinInclusive(String minInclusive)
	{
		_minInclusive = minInclusive;
	}

	/**
	 * Sets the minExclusive value.
	 * @param minExclusive<CODE>String</CODE>
	 */
	public void setMinExclusive(String minExclusive)
	{
		_minExclusive = minExclusive;
	}

	public void setlMaxInclusive(GregorianCalendar lmaxInclusive)
	{
		_lmaxInclusive = lmaxInclusive;
	}

	public void setlMaxExclusive(GregorianCalendar lmaxExclusive)
	{
		_lmaxExclusive = lmaxExclusive;
	}

	public void setlMinInclusive(GregorianCalendar lminInclusive)
	{
		_lminInclusive = lminInclusive;
	}

	public void setlMinExclusive(GregorianCalendar lminExclusive)
	{
		_lminExclusive = lminExclusive;
	}

	 /**
	  * Built once on the first call and then shared by all instances, since the facet layout does
	  * not depend on instance state.
	  */
	 private static NSRecord _nsRecord = null ;
	/**
	 * Returns the facet metadata of WmTimePeriod as an <CODE>NSRecord</CODE>. The facets are
	 * <br><b>duration</b>
	 * <br><b>period</b>       Fixed to "P0Y".
	 * <br><b>enumeration</b>  List of allowed values.
	 * <br><b>minInclusive</b>
	 * <br><b>minExclusive</b>
	 * <br><b>maxInclusive</b>
	 * <br><b>maxExclusive</b>
	 * <br><b>pattern</b>      List of regular expressions.
	 * @return an <CODE>NSRecord</CODE> describing the facets.
	 */
	 public NSRecord getFacetsMetadata() {
		 if (_nsRecord == null) {
			_nsRecord = new NSRecord(null);
			NSField nsf;
			nsf = new NSField(null, "duration", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "period", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "enumeration", 1, 1);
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

	 /**
	  * Adds this type's facets after the superclass's facets through a cursor, which is destroyed
	  * before the IData is returned.
	  */
	 public IData getFacets() {
	 	IData val = super.getFacets();
	 	IDataCursor ic = val.getCursor();
	 	ic.insertAfter("enumeration", _enum);
	 	ic.insertAfter("duration", _duration);
	 	ic.insertAfter("period", _period);
	 	ic.insertAfter("minInclusive", _minInclusive);
	 	ic.insertAfter("minExclusive", _minExclusive);
	 	ic.insertAfter("maxInclusive", _maxInclusive);
	 	ic.insertAfter("maxExclusive", _maxExclusive);
	 	ic.destroy();
 		return val;
 	}

	/**
	 * Parses and checks new facets, collecting most problems in errors so that they are reported
	 * together. An unparsable bound instead throws at once, carrying the parse error's text.
	 * Fields change only when every check passes, so a rejected call leaves this type's previous
	 * facets in place.
	 */
	public void setFacets(IData facets, Locale locale) throws NSException
	{
		GregorianCalendar maxInclusive = null;
		GregorianCalendar maxExclusive = null;
		GregorianCalendar minInclusive = null;
		GregorianCalendar minExclusive = null;

		Pattern[] patterns = null;

        boolean foundMinI = false;
        boolean foundMaxI = false;
        boolean foundMinE = false;
        boolean foundMaxE = false;


		// Holds both plain Strings, such as the period message, and LocalizedMessage entries.
		Vector errors = new Vector();
		GregorianCalendar value = null;


  	 	// The superclass's facets are handled first, before any of this type's checks run.
  	 	super.setFacets(facets, locale);
  	 	IDataCursor ic = facets.getCursor();


		String duration = IDataUtil.getString(ic, "duration");
		String period = IDataUtil.getString(ic, "period");

		// A missing period is allowed; any value other than the fixed P0Y is an error.
		if (period != null && !period.equals("P0Y") ) {
			errors.addElement("period value is fixed, you can't modify it ");
		}


		String minI = IDataUtil.getString(ic,"minInclusive" );
		String minE = IDataUtil.getString(ic,"minExclusive");
		String maxI = IDataUtil.getString(ic,"maxInclusive" );
		String maxE = IDataUtil.getString(ic,"maxExclusive" );

        // When minInclusive is present, minExclusive is neither parsed nor marked as found, so
        // supplying both only adds the NOT_BOTH error. The maximum pair below follows the same
        // rule.
        if (minI != null) {
            foundMinI = true;
			try {
				minInclusive = convertToGClender(minI);
			} catch (NSException e) {
				throw new NSException(DatatypeMessageBundle.class,
				DatatypeMessageBundle.INVALID_MIN_I_WITH_SUB,
				"", e.toString());
			}
			if (minE != null) {
        		errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE, ""));
        	}
        }
		else {
			try {
				if (minE != null) {
					foundMinE = true;
					minExclusive= convertToGClender(minE);
				}
			} catch (NSException e) {
				throw new NSException(DatatypeMessageBundle.class,
						DatatypeMessageBundle.INVALID_MIN_E_WITH_SUB,
						"", e.toString());
			}
		}

		if (maxI != null) {
            foundMaxI = true;
			try {
				maxInclusive = convertToGClender(maxI);
			} catch (NSException e) {
				throw new NSException(DatatypeMessageBundle.class,
				DatatypeMessageBundle.INVALID_MAX_I_WITH_SUB,
				"", e.toString());
			}
			if (maxE != null) {
        		errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE, ""));
        	}
        }
		else {
			try {
				if (maxE != null ) {
					foundMaxE = true;
					maxExclusive= convertToGClender(maxE);
				}
			} catch (NSException e) {
				throw new NSException(DatatypeMessageBundle.class,
						DatatypeMessageBundle.INVALID_MAX_E_WITH_SUB,
						"", e.toString());
			}
		}

		// Bound pairs are compared with before, so equal bounds pass: minInclusive and
		// maxInclusive both set to 2000-01-01 leave exactly that one value allowed.
		if (foundMaxI) {
				if (foundMinI) {
					if ((maxInclusive != null && minInclusive != null) && maxInclusive.before(minInclusive))
                    	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINI, ""));
                }
				if (foundMinE) {
					if ((maxInclusive != null && minExclusive != null) && maxInclusive.before(minExclusive))
                    	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINE, ""));
                }
		}

		if (foundMaxE) {
				if (foundMinI) {
					if ((maxExclusive != null && minInclusive != null) && maxExclusive.before(minInclusive))
						errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINI, ""));
                }
				if (foundMinE) {
					if ((maxExclusive != null && minExclusive != null) && maxExclusive.before(minExclusive))
						errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINE, ""));
                }
		}


  	    // The enumeration items are checked below against these new bounds and patterns, not
  	    // against the committed ones.
  	    String[] ss = (String[]) IDataUtil.get(ic,"enumeration");
	    String[] strPatterns = (String[])IDataUtil.get(ic,"pattern");
		if (strPatterns != null) {
			patterns = new Pattern[strPatterns.length];
			for (int i = 0; i < strPatterns.length; ++i) {
				// An empty pattern string is skipped, which leaves a null slot at that index in
				// patterns.
				if (strPatterns[i].length() > 0) {
					try {
						// The compile call runs while holding the lock on _compiler, so two calls
						// that lock it here cannot compile at the same time.
						synchronized (_compiler) {
							patterns[i] = _compiler.compile(strPatterns[i]);
						}
					} catch (MalformedPatternException mpe) {
						errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
							DatatypeMessageBundle.INVALID_REGEX,
							"", strPatterns[i]));
					}
				}
			}
		}


		if (ss != null) {
			for (int i = 0; i < ss.length; ++i) {
				String enumerationItem = ss[i];
				try {
					value = convertToGClender(enumerationItem);
				} catch (NSException e) {
					// an unparsable item has no value to range-check
					value = null;
 					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM, "", enumerationItem));
				}
                // Range checks run only when a maximum was given, pairing it with whichever
                // minimum was found. Inclusive sides use before and after, while exclusive sides
                // also reject equals. Example with minExclusive 2000-01 and maxInclusive 2010-01:
                // an item 2000-01 fails on equals, while 2010-01 passes because it is not after
                // the maximum.
                if (value != null && foundMaxI) {
                    if (foundMinI) {
                        if (value.before(minInclusive) || value.after(maxInclusive)) {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
                        }
                    }
                    else if (foundMinE) {
                        if (value.before(minExclusive) || value.equals(minExclusive) || value.after(maxInclusive)) {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
                        }
                    }
                }
                else if (value != null && foundMaxE) {
                    if (foundMinI) {
                        if (value.before(minInclusive) || value.after(maxExclusive) || value.equals(maxExclusive)) {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
                        }
                    }
                    else if (foundMinE) {
                        if (value.before(minExclusive) || value.equals(minExclusive) || value.after(maxExclusive) || value.equals(maxExclusive)) {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
                        }
                    }
                }

              	// Each item is checked against the new patterns even when it failed to parse.
              	if (!checkEnumPattern(enumerationItem, patterns)) {
             		errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, "", enumerationItem));
             	}
				ss[i] = enumerationItem;
			}
		}



 	 	ic.destroy();

    	// All new values, including both the string and calendar form of each bound, are committed
    	// together. Otherwise throwNSException reports every collected error in the given locale.
    	if (errors.size() ==0) {
			_duration = duration;
			_minInclusive = minI;
			_minExclusive = minE;
			_maxInclusive = maxI;
			_maxExclusive = maxE;
			_lmaxInclusive = maxInclusive;
			_lmaxExclusive = maxExclusive;
			_lminInclusive = minInclusive;
			_lminExclusive = minExclusive;
			_enum = ss;
			_strPatterns = strPatterns;
			_patterns = patterns;

      	}
      	else {
      		throwNSException(errors, locale);
      	}

 	}


	/**
	 * Validates the string form of a <CODE>WmTimePeriod</CODE> value. The method checks
	 * all the facets defined for the <CODE>WmTimePeriod</CODE> instance. If the value passes
	 * all the validations, it returns true or false otherwise.<b>Note</b>: The method
	 * replaces the white space first then it does the validation.
	 * @param s <CODE>String</CODE>. A string representation of a  <CODE>WmTimePeriod</CODE> value.
	 * @param o  <CODE>Object</CODE> Stores any validation errors detected.
	 * @return <CODE>boolean</CODE>.
	 */
	public boolean validate(String s, Object o)
	{
		// Whitespace is collapsed before any check, so enumeration matching and parsing both see
		// the normalized string.
		s = handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT);
    	boolean valid = true;
		valid = super.validate(s, o);
		if (valid == false) {
			return false;
		}

        // preliminary check: if pass these pre-checking, then do the next validation
        ValidationWorkspace workspace = (ValidationWorkspace) o;
        // Without a workspace there is nowhere to record errors, so the value is rejected
        // outright.
        if (workspace == null)
        return false;

        // With an enumeration, matching is by exact string, and a match returns true at once,
        // skipping parsing, bounds and patterns, since setFacets already checked each item against
        // those. A string that parses to the same date but is written differently does not match.
        if (_enum != null)
        {
            for (int i = 0; i < _enum.length; i++){
                String enum1 = _enum[i];
                if (s.equals(enum1))
                return valid;

            }
            valid = false;
            workspace.addError("DT-TimePeriod002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
            return valid;
        }
		GregorianCalendar value ;
		// Any exception from parsing counts as an invalid value and ends validation with that
		// single error.
		try {
			value = convertToGClender(s);
		} catch (Exception e) {
			valid = false;
			workspace.addError("DT-TimePeriod001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
            return valid;
		}

		// Each bound is tested only when its string is set, and it is tested against its calendar
		// twin. If that calendar is null, as setValues leaves it for an unparsable string,
		// Calendar.before and after return false and the bound raises no error.
		if (_minInclusive != null)
		{
			if(value.before(_lminInclusive))
			{
				workspace.addError("DT-TimePeriod003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
				valid = false;
			}
		}

		// Once the workspace reports itself completed, the remaining checks are skipped and the
		// result so far is returned; the same stop follows each bound check.
		if (workspace.isCompleted())
			return valid;


		if (_minExclusive != null)
		{
			// For an exclusive minimum, a value equal to the bound is rejected just like one
			// before it; both minimum checks report DT-TimePeriod003.
			if(value.before(_lminExclusive) || value.equals(_lminExclusive))
			{
				workspace.addError("DT-TimePeriod003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
				valid = false;
			}
		}

		if (workspace.isCompleted())
			return valid;

		if (_maxInclusive != null)
		{
			if(value.after(_lmaxInclusive))
			{
				workspace.addError("DT-TimePeriod004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
				valid = false;
			}
		}

		if (workspace.isCompleted())
			return valid;

		if (_maxExclusive != null)
		{
			// An exclusive maximum rejects equality too; both maximum checks share
			// DT-TimePeriod004.
			if(value.after(_lmaxExclusive) || value.equals(_lmaxExclusive))
			{
				workspace.addError("DT-TimePeriod004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
				valid = false;
			}
		}

		if (workspace.isCompleted())
			return valid;


    	// The pattern check runs last, and only when no earlier check marked the workspace
    	// completed.
    	if (checkPattern(s, workspace) == false) valid = false;

 		return valid;
	}

	/**
	 * Initiates this <CODE>WmTimePeriod</CODE> object from the specified
	 * <CODE>Values</CODE> object. The names used are
	 * <b>enumeration</b>, <b>duration</b>, <b>minInclusive</b>,
	 * <b>minExclusive</b>, <b>maxInclusive</b> and <b>maxExclusive</b>.
	 * The min and max values are also parsed into calendars; a value that
	 * can't be parsed leaves its calendar null.
	 * @param val <CODE>Values</CODE>.
	 */
	public void setValues(Values val)
	{
    	String s = null;


 		// Unlike setFacets, this does no cross-checks and never throws. Enumeration and duration
 		// are replaced only when present, while the four bound strings are always replaced and
 		// become null when absent.
 		super.setValues(val);

	    String[] sa = null;
	    sa = (String[]) val.get("enumeration");
	    if (sa != null)
	       	_enum = sa;
	    s = val.getString("duration");
	    if (s != null)
	    	_duration = s;
		_minInclusive = val.getString("minInclusive" );
		_minExclusive = val.getString("minExclusive" );
		_maxInclusive = val.getString("maxInclusive" );
		_maxExclusive = val.getString("maxExclusive" );


		if (_minInclusive != null) {
			try {
				_lminInclusive = convertToGClender(_minInclusive);
			} catch (Exception e) {
				_lminInclusive = null;
			}
		}
		if (_minExclusive != null) {
			try {
				_lminExclusive = convertToGClender(_minExclusive);
			} catch (Exception e) {
				_lminExclusive = null;
			}
		}
		if (_maxInclusive != null) {
			try {
				_lmaxInclusive = convertToGClender(_maxInclusive);
			} catch (Exception e) {
				_lmaxInclusive = null;
			}
		}
		if (_maxExclusive != null) {
			try {
				_lmaxExclusive = convertToGClender(_maxExclusive);
			} catch (Exception e) {
				_lmaxExclusive = null;
			}
		}
  	}


	/**
	 * Serializes the six entries that setValues reads, plus period, on top of the superclass's
	 * values. Calendars are not stored, because setValues and setFromData rebuild them from the
	 * strings.
	 */
	public Values getValues() {
		Object[][] o =  {
					{ "enumeration", _enum},
                    { "duration", _duration},
					{ "period", _period},
					{"minInclusive",_minInclusive},
					{"minExclusive",_minExclusive},
					{"maxInclusive", _maxInclusive},
					{"maxExclusive", _maxExclusive}};

        return super.getValues().copyFrom(new Values(o));
	}


	 /**
	  * IData counterpart of setValues, with the same replacement rules; the cursor is destroyed
	  * before the bounds are reparsed into calendars.
	  */
	 public void setFromData(IData val)
	 {
		String s = null;
 		super.setFromData(val);

     	String[] sa = null;
	 	IDataCursor ic = val.getCursor();
	    sa = (String[]) IDataUtil.get(ic,"enumeration");
	    if (sa != null)
	       	_enum = sa;
	    s = IDataUtil.getString(ic, "duration");
	    if (s != null)
	    	_duration = s;
		_minInclusive = IDataUtil.getString(ic, "minInclusive" );
		_minExclusive = IDataUtil.getString(ic, "minExclusive" );
		_maxInclusive = IDataUtil.getString(ic, "maxInclusive" );
		_maxExclusive = IDataUtil.getString(ic, "maxExclusive" );
		ic.destroy();

		if (_minInclusive != null) {
			try {
				_lminInclusive = convertToGClender(_minInclusive);
			} catch (Exception e) {
				_lminInclusive = null;
			}
		}
		if (_minExclusive != null) {
			try {
				_lminExclusive = convertToGClender(_minExclusive);
			} catch (Exception e) {
				_lminExclusive = null;
			}
		}
		if (_maxInclusive != null) {
			try {
				_lmaxInclusive = convertToGClender(_maxInclusive);
			} catch (Exception e) {
				_lmaxInclusive = null;
			}
		}
		if (_maxExclusive != null) {
			try {
				_lmaxExclusive = convertToGClender(_maxExclusive);
			} catch (Exception e) {
				_lmaxExclusive = null;
			}
		}
   	}

   	 /**
   	  * IData counterpart of getValues: the local entries are built into a fresh IData and merged
   	  * into the superclass's data, which is returned.
   	  */
   	 public IData getAsData() {
		Object[][] o =  {
					{ "enumeration", _enum},
                    { "duration", _duration},
					{ "period", _period},
					{"minInclusive",_minInclusive},
					{"minExclusive",_minExclusive},
					{"maxInclusive", _maxInclusive},
					{"maxExclusive", _maxExclusive}};

		IData val = super.getAsData();
		IDataUtil.merge(IDataFactory.create(o), val);
       	return val;
	}

	/**
	 * Two strings are equal when both parse and their calendars are equal under
	 * GregorianCalendar.equals. A null or unparsable string on either side gives false, even when
	 * the two strings are identical.
	 */
	public boolean equals(String s1, String s2)
	{
		if (s1 == null || s2 == null)
			return false;
		GregorianCalendar b1 ;
		GregorianCalendar b2 ;
		try {
			b1 = convertToGClender(s1);
		} catch (NSException e) {
			return false;
		}

		try {
			b2 = convertToGClender(s2);
		} catch (NSException e) {
			return false;
		}

		return b1.equals(b2);
	}

 	/**
 	 * Sample run that sets a duration, a minInclusive and a maxExclusive bound, then validates one
 	 * string against a dummyWorkSpace and prints the result. A facet error is only printed, and
 	 * validation still runs against whatever facets are in place.
 	 */
 	public static void main(String[] args) {
		WmTimePeriod wtp = new WmTimePeriod();
		Object[][] o =  {
						{"duration", "P0Y1M"},
						{"minInclusive", "1999-05-01"},
						{"minExclusive", null},
						{"maxInclusive", null},
						{"maxExclusive", "2022-03"}};
       	Values val = new Values(o);
		try {
			wtp.setFacets(val);

		} catch (NSException e) {
			e.printStackTrace();
		}
		dummyWorkSpace context = new dummyWorkSpace();
		boolean pass = wtp.validate("-2034-05-12", context);
		System.out.println(pass);


	}

}
