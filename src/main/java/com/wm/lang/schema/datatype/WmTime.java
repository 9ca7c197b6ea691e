/*
 * Implements a time-of-day datatype whose values look like hh:mm:ss with an optional ±hh:mm
 * offset, and checks strings against enumeration, range and pattern facets. Every ordering test
 * goes through convertTimeToSeconds, which turns a time into a second count shifted by its offset,
 * so each bound is kept both as the given string and as a double. setFacets checks a whole facet
 * set and commits it only when no error was found, while setValues and setFromData load stored
 * facets and swallow conversion failures. validate then applies the committed facets to one input
 * string, recording errors in the ValidationWorkspace passed as its context. Duration and period
 * are fixed at P0Y and PT24H and are reported, never changed.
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

/**
 * Time
 *
 * DT-Time001
 * DT-Time002
 * DT-Time003
 * DT-Time004
 */
public class WmTime extends Datatype implements Errors, ValuesCodable {

    /**
     * Allowed literal values; validate compares the input against them as exact strings after
     * whitespace collapsing, not as converted seconds.
     */
    String[] _enum;
    String _duration = "P0Y";    // Time has no Duration
    String _period = "PT24H";    // Time has no Period
    /**
     * Bounds as the caller wrote them; a null string means the bound is unset, and validate tests
     * these strings, not the doubles below, to decide whether a bound applies.
     */
    String _minInclusive;
    String _minExclusive;
    String _maxInclusive;
    String _maxExclusive;

    // Save the values  converted to seconds 
   double _lmaxInclusive;
   /**
    * Filled by setFacets, setValues and setFromData; when a bound string is null the matching
    * double is either left as before or set to a Double.MIN_VALUE or MAX_VALUE placeholder, and
    * validate ignores it.
    */
   double _lmaxExclusive;
   double _lminInclusive;
   double _lminExclusive;

    public WmTime() {
        super();
        _duration = "P0Y";    // Time has no Duration
        _period = "PT24H";    // Time has no Period
    }


    public String[] getEnumeration() {
        return _enum;
    }
    public String getMaxInclusive() {
        return _maxInclusive;
    }
    public String getMaxExclusive() {
        return _maxExclusive;
    }
    public String getMinInclusive() {
        return _minInclusive;
    }
    public String getMinExclusive() {
        return _minExclusive;
    }
    public  double getlMaxInclusive() {
        return _lmaxInclusive;
    }
    public  double getlMaxExclusive() {
        return _lmaxExclusive;
    }
    public  double getlMinInclusive() {
        return _lminInclusive;
    }
    public  double getlMinExclusive() {
        return _lminExclusive;
    }
    public void setEnumeration(String[] sa) {
        _enum = sa;
    }
    public void setMaxInclusive(String maxInclusive) {
        _maxInclusive = maxInclusive;
    }
    public void setMaxExclusive(String maxExclusive) {
        _maxExclusive = maxExclusive;
    }
    public void setMinInclusive(String minInclusive) {
        _minInclusive = minInclusive;
    }
    public void setMinExclusive(String minExclusive) {
        _minExclusive = minExclusive;
    }
    /**
     * These setters write only the cached seconds; validate still uses a value only when the
     * matching string bound is non-null.
     */
    public  void setlMaxInclusive(double val) {
        _lmaxInclusive = val;
    }
    public  void setlMaxExclusive(double val) {
        _lmaxExclusive = val;
    }
    public  void setlMinInclusive(double val) {
        _lminInclusive = val;
    }
    public  void setlMinExclusive(double val) {
        _lminExclusive = val;
    }

    /**
     * Static, so one record describing the facet fields is shared by every WmTime instance.
     */
    private static NSRecord _nsRecord = null;

    public NSRecord getFacetsMetadata() {

			// Built on the first call and reused afterwards; enumeration and pattern are added
			// with a final argument of 1, the other facets with 0.
			if (_nsRecord == null) {

				_nsRecord = new NSRecord(null);
				NSField nsf = new NSField(null,"enumeration", 1, 1);
				_nsRecord.addField(nsf);

				nsf = new NSField(null,"duration", 1, 0);
				_nsRecord.addField(nsf);
				nsf = new NSField(null,"period", 1, 0);
				_nsRecord.addField(nsf);
				nsf = new NSField(null,"minInclusive", 1, 0);
				_nsRecord.addField(nsf);
				nsf = new NSField(null,"minExclusive", 1, 0);
				_nsRecord.addField(nsf);
				nsf = new NSField(null,"maxInclusive", 1, 0);
				_nsRecord.addField(nsf);
				nsf = new NSField(null,"maxExclusive", 1, 0);
				_nsRecord.addField(nsf);
				nsf = new NSField(null,"pattern", 1, 1);
				_nsRecord.addField(nsf);
			}
        return _nsRecord;
    }

	public IData getFacets() {

        // Duration and period are always reported with their fixed values, so a round trip through
        // setFacets passes the duration and period checks.
        Object[][] o = {{"enumeration", _enum},
						{"duration", _duration },
						{"period", _period },
						{"minInclusive", _minInclusive },
						{"minExclusive", _minExclusive },
						{"maxInclusive", _maxInclusive },
						{"maxExclusive", _maxExclusive } };

		// The superclass facets come first and this type's entries are merged into that same map
		// before it is returned.
		IData val = super.getFacets();
		IDataUtil.merge(IDataFactory.create(o), val);
		return val;
					   
    }

	public void setFacets(IData facets, Locale locale) throws NSException {

		// Placeholders used only when a bound is absent; Double.MIN_VALUE is the smallest positive
		// double, not a negative number.
		double maxInclusive = Double.MAX_VALUE;
		double maxExclusive = Double.MAX_VALUE;
		double minInclusive = Double.MIN_VALUE ;
		double minExclusive = Double.MIN_VALUE ;
		double value = Double.MIN_VALUE ;

        Pattern[] patterns = null;
		boolean foundMinI = false;
		boolean foundMaxI = false;
		boolean foundMinE = false;
		boolean foundMaxE = false;

		// Every problem is collected here instead of thrown at once, so one call reports all bad
		// facets together.
		Vector errors = new Vector();

		// Superclass facets are handled before any time-specific check runs.
		super.setFacets(facets, locale);

        IDataCursor ic = facets.getCursor();

		// we don't want to modify duration or period
		String duration = IDataUtil.getString(ic, "duration");
		// Absent duration or period is accepted; only a value other than the fixed one is an
		// error.
		if (duration != null) {
			if (!duration.equals("P0Y")) {
				errors.addElement("duration value is fixed, you can't modify it ");
			}
		}

		// we don't want to modify duration or period
		String period = IDataUtil.getString(ic, "period");
		if (period != null) {
			if (!period.equals("PT24H")) {
				errors.addElement("period value is fixed, you can't modify it ");
			}
		}


		String minI = IDataUtil.getString(ic, "minInclusive");
		String minE = IDataUtil.getString(ic, "minExclusive");
		String maxI = IDataUtil.getString(ic, "maxInclusive");
		String maxE = IDataUtil.getString(ic, "maxExclusive");

		// In order to check the range values and also the enumerations
		// by converting them to seconds
			if (minI != null) {
				// Set even if conversion then fails; the recorded error stops the commit, so the
				// placeholder bound is never stored.
				foundMinI = true;
				try {
			  	minInclusive = convertTimeToSeconds(minI);
				} 
				catch (NSException e) {
					errors.addElement(e);
				}
				if (minE != null) {
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE,  ""));
				}
			} 
		else {
			try {
			   if (minE != null) {
				foundMinE = true;
				minExclusive = convertTimeToSeconds(minE);
			   }
			  } 
			catch (NSException e) {
				errors.addElement(e);
			}
		}

			// Same precedence as the lower bound: maxInclusive is converted and maxExclusive is
			// only flagged when both are given.
			if (maxI != null) {
				foundMaxI = true;
				try {
			  	maxInclusive = convertTimeToSeconds(maxI);
			   } 
			catch (NSException e) {
				errors.addElement(e);
			   }
			if (maxE != null) {
				errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE, ""));
				}
			} 
		else {
			try {
			   if (maxE != null) {
				foundMaxE = true;
				maxExclusive = convertTimeToSeconds(maxE);
			   }
			 } 
			catch (NSException e) {
				errors.addElement(e);
			}
		}

			// Cross-checks run only for bounds that were found; equal inclusive bounds pass, for
			// example min 10:00:00 and max 10:00:00 both give 36000.
			if (foundMaxI) {
			if (foundMinI) {
				if (maxInclusive < minInclusive) {
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.MAXI_LESS_THAN_MINI, ""));
				}
			}
			// An exclusive lower bound must be strictly below the upper one, so maxInclusive equal
			// to minExclusive is rejected.
			if (foundMinE) {
				if (maxInclusive <= minExclusive) {
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.MAXI_LESS_THAN_MINE, ""));
				}
			}
		}

			if (foundMaxE) {
			if (foundMinI) {
				if (maxExclusive < minInclusive) {
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.MAXE_LESS_THAN_MINI, ""));
				}
			}
			if (foundMinE) {
				if (maxExclusive <= minExclusive) {
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.MAXE_LESS_THAN_MINE, ""));
				}
			}
		}

        String[] ss = (String[])IDataUtil.get(ic, "enumeration");
        String[] strPatterns = (String[])IDataUtil.get(ic, "pattern");

		// Empty pattern strings leave a null slot in the compiled array; a malformed one is
		// reported with its text.
		if (strPatterns != null) {
			patterns = new Pattern[strPatterns.length];
			for (int i = 0; i < strPatterns.length; i++) {
				if (strPatterns[i].length() > 0) {
					try {
						// The compiler object is shared, so compilation is serialized on it.
						synchronized(_compiler) {
							patterns[i] = _compiler.compile(strPatterns[i]);
						}
					} 
					catch (MalformedPatternException mpe) {
						errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_REGEX, "", strPatterns[i]));
					}
				}
			}
		}

        if (ss != null) {

            for (int i = 0; i < ss.length; i++) 
            {
                String enumerationItem = ss[i];
				try 
				{
					// An item that fails to convert is reported once and skips the range checks.
					value = convertTimeToSeconds(enumerationItem);
				}
				catch (NSException e) 
					{
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_ENUM, "", enumerationItem));
					continue;
					}
				// Enumeration items are range-checked only when both a lower and an upper bound
				// exist; with only one side set no range error arises here. Example: min 10:00:00
				// (36000) and max 12:00:00 (43200) reject 13:00:00 (46800).
				if (foundMaxI) {
					if (foundMinI) {
						if ((value < minInclusive) || (value > maxInclusive)) {
						errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
						}
					} 
					else {
						if (foundMinE) {
							if ((value <= minExclusive) || (value > maxInclusive)) {
						errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
							}
						}
					}
				} 
				else {
					if (foundMaxE) {
						if (foundMinI) {
							if ((value < minInclusive) || (value >= maxExclusive)) {
								errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
							}
						} 
						else {
							if (foundMinE) {
								if ((value <= minExclusive) || (value >= maxExclusive)) {
							errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
								}
							}
						}
					}
				}
                // The pattern check runs for every item that converted, even one already reported
                // out of range.
                boolean m = checkEnumPattern(enumerationItem,patterns);
                if (!m) {
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, "", enumerationItem));
				}
                ss[i] = enumerationItem;
            }
        }

        // The cursor is released before any field is written or the exception is thrown.
        ic.destroy();

        // All fields are assigned together only when no error was collected, so a failed call
        // leaves the previous facets in force.
        if (errors.size() == 0) {
			// Set them all at the same time...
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
			// Turns the collected messages, localized for the given locale, into a thrown
			// NSException.
			Datatype.throwNSException(errors, locale);
		}
	}


    public boolean validate(String s, Object context) {

        // Whitespace is collapsed first, so the enumeration, conversion and pattern checks below
        // all see the collapsed string.
        s =  Datatype.handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT); 

		boolean valid = true;

        valid = super.validate(s, context);

        if (valid == false) {
            return false;
        }

		ValidationWorkspace workspace = (ValidationWorkspace)context;

		// A missing workspace fails validation because there is nowhere to record errors.
		if (workspace == null) return false;

        // With an enumeration present, range and pattern facets are never checked: a match returns
        // true at once and a miss records DT-Time001. Matching is textual, so 10:00:00+00:00 does
        // not match an item 10:00:00.
        if (_enum != null) {

            for (int i = 0; i < _enum.length; i++) {
                if (s.equals(_enum[i])) return valid;
            }
            valid = false;
            workspace.addError("DT-Time001", new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.NO_MATCH_CHOICE, ""));

			return valid;
        }

		double value ;

		// Any exception from conversion, not only NSException, is reported as DT-Time004.
		try {
			value = convertTimeToSeconds(s);
		} 
		catch (Exception e) {
            valid = false;
            workspace.addError("DT-Time004", new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_VALUE, ""));
			return valid;
		}

		if (_minInclusive != null) {
			if (value < _lminInclusive) {
                workspace.addError("DT-Time002", new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.LESS_THAN_MIN, ""));
                valid = false;
			}
		}

        // Once the workspace reports completion, later checks are skipped and the result so far is
        // returned.
        if (workspace.isCompleted()) return valid;

		if (_minExclusive != null) {
			if (value <= _lminExclusive) {
                workspace.addError("DT-Time002", new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.LESS_THAN_MIN, ""));
                valid = false;
			}
		}

        if (workspace.isCompleted()) return valid;

		if (_maxInclusive != null) {
			if (value > _lmaxInclusive) {
                workspace.addError("DT-Time003", new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.GREATER_THAN_MAX, ""));
                valid = false;
			}
		}

        if (workspace.isCompleted()) return valid;

		if (_maxExclusive != null) {
			if (value >= _lmaxExclusive) {
                workspace.addError("DT-Time003", new LocalizedMessage(DatatypeMessageBundle.class,  DatatypeMessageBundle.GREATER_THAN_MAX, ""));
                valid = false;
			}
		}

        if (workspace.isCompleted()) return valid;

        // The pattern check runs last and only if the workspace is not yet completed.
        if (!checkPattern(s, workspace)) {
            valid = false;
		}

        return valid;
    }

	public void setValues(Values val) {
		String s = null;

		super.setValues(val);

		String[] sa = null;

		// An absent enumeration keeps the current one, while the four bound strings below are
		// always overwritten, with null when absent.
		sa = (String[])val.get("enumeration");

        if (sa != null) {
            _enum = sa;
        }


		_minInclusive = val.getString("minInclusive");
		_minExclusive = val.getString("minExclusive");
		_maxInclusive = val.getString("maxInclusive");
		_maxExclusive = val.getString("maxExclusive");

		// populated the seconds 
		if (_minInclusive != null) {
			try {
			_lminInclusive = convertTimeToSeconds(_minInclusive);
			} catch (Exception e) {
			_lminInclusive = Double.MIN_VALUE;
			}
		}
		if (_minExclusive != null) {
			try {
			_lminExclusive = convertTimeToSeconds(_minExclusive);
			} catch (Exception e) {
			_lminExclusive = Double.MIN_VALUE;
			}
		}

		if (_maxInclusive != null) {
			try {
			_lmaxInclusive = convertTimeToSeconds(_maxInclusive);
			} catch (Exception e) {
			_lmaxInclusive = Double.MAX_VALUE;
			}
		}
		if (_maxExclusive != null) {
			try {
			_lmaxExclusive = convertTimeToSeconds(_maxExclusive);
			} catch (Exception e) {
			_lmaxExclusive = Double.MAX_VALUE;
			}
		}
	}

    /**
     * Superclass values are copied into first and these entries layered on top; duration and
     * period are written out but setValues does not read them back.
     */
    public Values getValues() {
		Object[][] o = {{"enumeration", _enum},
						{"duration", _duration },
						{"period", _period },
						{"minInclusive", _minInclusive },
						{"minExclusive", _minExclusive },
						{"maxInclusive", _maxInclusive },
						{"maxExclusive", _maxExclusive } };

        return super.getValues().copyFrom(new Values(o));
    }

	/**
	 * Mirrors setValues for an IData source: enumeration kept when absent, bound strings replaced,
	 * seconds recomputed for non-null bounds.
	 */
	public void setFromData(IData val) {
		String s = null;

		super.setFromData(val);

		String[] sa = null;

		IDataCursor ic = val.getCursor();
        
		sa = (String[])IDataUtil.get(ic, "enumeration");

        if (sa != null) {
            _enum = sa;
        }

		_minInclusive = IDataUtil.getString(ic, "minInclusive");
		_minExclusive = IDataUtil.getString(ic, "minExclusive");
		_maxInclusive = IDataUtil.getString(ic, "maxInclusive");
		_maxExclusive = IDataUtil.getString(ic, "maxExclusive");

		// The cursor is released once all keys are read; the conversions below use only the
		// fields.
		ic.destroy();

		// populate the seconds 
		if (_minInclusive != null) {
			try {
			_lminInclusive = convertTimeToSeconds(_minInclusive);
			} catch (Exception e) {
			_lminInclusive = Double.MIN_VALUE;
			}
		}
		if (_minExclusive != null) {
			try {
			_lminExclusive = convertTimeToSeconds(_minExclusive);
			} catch (Exception e) {
			_lminExclusive = Double.MIN_VALUE;
			}
		}
		if (_maxInclusive != null) {
			try {
			_lmaxInclusive = convertTimeToSeconds(_maxInclusive);
			} catch (Exception e) {
			_lmaxInclusive = Double.MAX_VALUE;
			}
		}
		if (_maxExclusive != null) {
			try {
			_lmaxExclusive = convertTimeToSeconds(_maxExclusive);
			} catch (Exception e) {
			_lmaxExclusive = Double.MAX_VALUE;
			}
		}
	}

    public IData getAsData() {
		Object[][] o = {{"enumeration", _enum},
						{"duration", _duration },
						{"period", _period },
						{"minInclusive", _minInclusive },
						{"minExclusive", _minExclusive },
						{"maxInclusive", _maxInclusive },
						{"maxExclusive", _maxExclusive } };

        IData val = super.getAsData();
        IDataUtil.merge(IDataFactory.create(o), val);
		return val;
    }

	// convert   TIME values to seconds for comparison

   static final double convertTimeToSeconds (String s) throws NSException {

		// Expected layout is hh:mm:ss with an optional sign and hh:mm offset, the colons at
		// indexes 2 and 5.
		String originS = s;
		int hour = -1;
		int min = -1;
		double seconds = -1.0;

		int addhour = -1;
		int addmin = -1;

		boolean negative = false;

		// first check the time string does not contain any invalid character
		// digits 0 to 9, - sign, + sign and ':'
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Allows only digits, '-', '+' and ':'; any other character, a '.' or 'Z' for
			// instance, is rejected, so fractional seconds are refused.
			if (!((c < '0' || c > '9') && c != '-' && c != '+' && c != ':')) { 
				continue; // valid char
			} else {
			throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_CHAR, "");
			}
			
		}

		int firstCol = s.indexOf(':');
		int secondCol = -1; // initialize to a non valid value
		// Fixed positions: 9:00:00 fails because its first colon is at index 1.
		if (firstCol != 2) {
			throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_FORMAT, "");
		
		} else {
			secondCol = s.indexOf(':', firstCol+1);
			if (secondCol != firstCol+3) {
		throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_FORMAT, "");
			}
		}


		// parse the hour
		try {
		    hour = Integer.parseInt(s.substring(0, firstCol));
		} catch (NumberFormatException e) {
	 	   throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_VALUE, "");
		}
		// Hour may be 0 through 24 and minutes 0 through 60; each two-digit field is parsed
		// separately.
		if (hour < 0 || hour > 24) {
	 	   throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_FORMAT, "");
		}


		// parse the minutes
		try {
	       min = Integer.parseInt(s.substring(firstCol+1, secondCol));
		} catch (NumberFormatException e) {
	 	   throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_VALUE, "");
		}
		if (min < 0 || min > 60) {
	 	   throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_FORMAT, "");
		}
	
		// parse the seconds

		try {
			// Only the two characters after the second colon are read as seconds, accepted from
			// 0.0 to 60.0.
			Double second = new Double (s.substring(secondCol+1, secondCol+3) );

			seconds = second.doubleValue();

	    if ((seconds < 0.0) || (seconds > 60.0)) {
		    throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_FORMAT, "");
        }

		} catch (NumberFormatException e) {
	 	   throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_VALUE, "");
	}

	// convert the time to seconds
	seconds = hour * 3600 + min * 60 + seconds;

	// a '-' offset is added to the value, a '+' offset is subtracted from it, giving UTC

	int indexMinus = s.indexOf('-');
	// Offsets are applied without wrapping, so the result can leave the 0 to 86400 range:
	// 23:00:00-05:00 gives 82800 plus 18000, or 100800. If both signs appear, both adjustments are
	// made.
	int indexPlus = s.indexOf('+');
	if (indexMinus != -1) {
		try {
		    // Example 13:20:00-05:00: base 13*3600 + 20*60 + 0 = 48000, offset hour 05 and offset
		    // minutes 00 from index 12 on, giving 48000 + 18000 = 66000.
		    addhour = Integer.parseInt(s.substring(indexMinus + 1, indexMinus + 3));
		} catch (NumberFormatException e) {
            throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_VALUE, "");
		}
		try {
		    addmin = Integer.parseInt(s.substring(indexMinus + 4));
		    seconds = seconds + (addhour * 3600 + addmin * 60);
		} catch (NumberFormatException e) {
	 	   throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_VALUE, "");
		}
	}

	if (indexPlus != -1) {
		try {
		    addhour = Integer.parseInt(s.substring(indexPlus + 1, indexPlus + 3));
		} catch (NumberFormatException e) {
	 	   throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_VALUE, "");
		}
		try {
		    // The offset minutes run from after the offset colon to the end of the string; with a
		    // '+' sign the shift is subtracted, so 11:00:00+01:00 gives 39600 - 3600 = 36000.
		    addmin = Integer.parseInt(s.substring(indexPlus + 4));
		    seconds = seconds - (addhour * 3600 + addmin * 60);
		} catch (NumberFormatException e) {
	 	   throw new NSException(DatatypeMessageBundle.class,  DatatypeMessageBundle.INVALID_VALUE, "");
		}
	}

	return seconds;
   }

   /**
    * Determine equality of two time values
    * @param s1 The first time value to compare
    * @param s2 The second time value to compare
    * @return true if the values are equal, false otherwise
    */
    public boolean equals(String s1, String s2) {
		// Equality compares converted seconds, so different offsets naming the same instant are
		// equal: "11:00:00+01:00" and "10:00:00" both give 36000. A null argument or an
		// unparseable string yields false.
		double b1;
		double b2;

        if ((s1 == null) || (s2 == null)) {
            return false;
        }

		try {
			b1 = convertTimeToSeconds(s1);
			b2 = convertTimeToSeconds(s2);

			// Exact comparison is sound here because every part is a whole number, so both sums
			// are integral doubles.
			if ( b1 == b2 ) {
				return true;
			}
			else {
				return false;
			}
		} catch (NSException e) {
			return false;
		}

    }

    /**
     * Sets a lower bound of 13:20:00-05:00 (66000 seconds) and an upper bound of 20:12:25 (72745
     * seconds); since 72745 is not below 66000 the range cross-check finds no error.
     */
    public static void main(String[] args) {
        WmTime wt = new WmTime();

		Object[][] o = {{"minInclusive", "13:20:00-05:00" },
						{"minExclusive", null },
						{"maxInclusive", "20:12:25" },
						{"maxExclusive", null } };

        Values val = new Values(o);

		try {
			// Errors from the facet check are printed as a stack trace rather than rethrown.
			wt.setFacets(val);
		} catch (NSException e) {
			e.printStackTrace();
		}
    }
}
