/*
 * Implements a long-integer datatype whose values can be limited by an enumeration, by inclusive
 * or exclusive lower and upper bounds, and by regex patterns. setFacets parses facet strings into
 * local variables, gathers every problem it finds, and copies the results into the fields only
 * when there are none. validate then checks text against those fields and returns early once the
 * workspace reports completion. Each bound field is paired with a found flag, and the exporters
 * write a bound only when both _initialized and that flag are true. setValues and setFromData read
 * back the keys that getValues, getAsData and getView write.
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

import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

public class WmLong extends Datatype implements Errors, ValuesCodable {
    private static final String ERR001 = "DT-LONG001";
	private static final String MSG001 = "Value does not conform to datatype ";

    /**
     * Null means no enumeration constraint; when it is set, validate accepts exactly these values
     * and skips the range and pattern checks.
     */
    long[] _enumeration;
    /**
     * The four bounds are only meaningful while the matching _found flag is true; otherwise they
     * keep whatever value they last held.
     */
    long _maxInclusive;
    long _maxExclusive;
    long _minInclusive;
    long _minExclusive;

    /**
     * The exporters use this as a master switch: a bound is written only when it and the bound's
     * own flag are both true.
     */
    boolean _initialized = false;
    boolean _foundMinI = false;
    boolean _foundMinE = false;
    boolean _foundMaxI = false;
    boolean _foundMaxE = false;

    /**
     * Built once on the first call to getFacetsMetadata and then shared by every instance of the
     * class.
     */
    private static NSRecord _nsRecord = null;

    public long[] getEnumeration() {
        return _enumeration;
    }


    public long getMaxInclusive() {
        return _maxInclusive;
    }


    public long getMaxExclusive() {
        return _maxExclusive;
    }


    public long getMinInclusive() {
        return _minInclusive;
    }


    public long getMinExclusive() {
        return _minExclusive;
    }


    public void setEnumeration(long[] enumeration) {
        _enumeration = enumeration;
    }


    public void setMaxInclusive(long maxInclusive) {
        _maxInclusive = maxInclusive;
    }


    public void setMaxExclusive(long maxExclusive) {
        _maxExclusive = maxExclusive;
    }


    public void setMinInclusive(long minInclusive) {
        _minInclusive = minInclusive;
    }


    public void setMinExclusive(long minExclusive) {
        _minExclusive = minExclusive;
    }


    /**
     * Describes the six facets this type accepts. The record is built lazily, so every call after
     * the first returns the same object.
     */
    public NSRecord getFacetsMetadata() {
        if (_nsRecord == null) {
            _nsRecord = new NSRecord(null);

            NSField nsf = new NSField(null, "enumeration",
                    1, 1);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "minInclusive", 1,
                    0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "minExclusive", 1,
                    0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "maxInclusive", 1,
                    0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "maxExclusive", 1,
                    0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "pattern", 1,
                    1);
            _nsRecord.addField(nsf);

        }
        return _nsRecord;
    }


    public IData getFacets() {
        // A bound is written as its decimal string only when _initialized and its flag are set,
        // and as null otherwise. The enumeration becomes null when there is none.
        Object[][] entries = {
            {"enumeration", this.convertToStringArray(_enumeration)},
            {"minInclusive",
                    _initialized && _foundMinI ? Long.toString(_minInclusive)
                    : null},
            {"minExclusive",
                    _initialized && _foundMinE ? Long.toString(_minExclusive)
                    : null},
            {"maxInclusive",
                    _initialized && _foundMaxI ? Long.toString(_maxInclusive)
                    : null},
            {"maxExclusive",
                    _initialized && _foundMaxE ? Long.toString(_maxExclusive)
                    : null}
        };
        // The superclass facets come first, and these entries are merged into them, so the
        // long-specific keys are added to the result.
        IData val = super.getFacets();
        IDataUtil.merge(IDataFactory.create(entries), val);
        return val;
    }


    /**
     * All work is done on locals. For example, facets with minInclusive "5" and maxExclusive "3"
     * record MAXE_LESS_THAN_MINI, and the fields stay unchanged because an exception is thrown
     * instead.
     */
    public void setFacets(IData facets, Locale locale) throws com.wm.lang.ns.NSException {
    	// The start values are the widest possible range, so an absent bound never limits anything
    	// in the comparisons below.
    	long maxInclusive = Long.MAX_VALUE;
        long maxExclusive = Long.MAX_VALUE;
        long minInclusive = Long.MIN_VALUE;
        long minExclusive = Long.MIN_VALUE;
        long enumerationItem = Long.MIN_VALUE;
        long[] enumeration = null;
        Pattern[] patterns = null;
        boolean initialized = false;
        boolean foundMinI = false;
        boolean foundMinE = false;
        boolean foundMaxI = false;
        boolean foundMaxE = false;

        Vector errors = new Vector();
        // Superclass facets are applied before the long-specific ones are parsed.
        super.setFacets(facets, locale);

        IDataCursor ic = facets.getCursor();

        // An explicit initialized entry is only a starting point; finding any bound below sets it
        // to true anyway.
        if (ic.first("initialized")) {
            initialized = IDataUtil.getBoolean(ic);
        } else {
            initialized = false;
        }

        String minI = IDataUtil.getString(ic, "minInclusive");
        String minE = IDataUtil.getString(ic, "minExclusive");
        String maxI = IDataUtil.getString(ic, "maxInclusive");
        String maxE = IDataUtil.getString(ic, "maxExclusive");

        // An inclusive minimum takes precedence. If an exclusive minimum is also given, its string
        // is never parsed, and the pair is reported as an error.
        if (minI != null) {
            foundMinI = true;
            initialized = true;
            try {
                minInclusive = Long.valueOf(minI);
            } catch (NumberFormatException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_I, ""));
            }
            if (minE != null) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE, ""));
            }
        } else {
            // The exclusive minimum is read only when no inclusive one was supplied.
            try {
                if (minE != null) {
                    foundMinE = true;
                    initialized = true;
                    minExclusive = Long.valueOf(minE);
                }
            } catch (NumberFormatException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_E, ""));
            }
        }

        // The maximum is handled the same way as the minimum: maxInclusive takes precedence, and
        // having both is an error.
        if (maxI != null) {
            foundMaxI = true;
            initialized = true;
            try {
                maxInclusive = Long.valueOf(maxI);
            } catch (NumberFormatException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_I, ""));
            }
            if (maxE != null) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE, ""));
            }
        } else {
            try {
                if (maxE != null) {
                    foundMaxE = true;
                    initialized = true;
                    maxExclusive = Long.valueOf(maxE);
                }
            } catch (NumberFormatException e) {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_E, ""));
            }
        }

        // Only a strictly smaller maximum is reported. For example, maxExclusive 5 with
        // minInclusive 5 passes here even though no value fits that range.
        if (foundMaxI) {

            if (foundMinI && (maxInclusive < minInclusive)) {
            	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINI, ""));
            }

            if (foundMinE && (maxInclusive < minExclusive)) {
            	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINE, ""));
            }
        }

        if (foundMaxE) {

            if (foundMinI && (maxExclusive < minInclusive)) {
            	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINI, ""));
            }

            if (foundMinE && (maxExclusive < minExclusive)) {
            	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINE, ""));
            }
        }

        // Empty pattern strings are not compiled, so their slots in patterns stay null.
        String[] strPatterns = (String[]) IDataUtil.get(ic,"pattern");

        if (strPatterns != null) {
            patterns = new Pattern[strPatterns.length];
            for (int i = 0; i < strPatterns.length; i++) {
                if (strPatterns[i].length() > 0) {
                    try {
                        // The compiler is shared through the superclass, so each compilation holds
                        // its lock.
                        synchronized (_compiler) {
                            patterns[i] = _compiler.compile(strPatterns[i]);
                        }
                    } catch (MalformedPatternException mpe) {
                    	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_REGEX, "", strPatterns[i]));
                    }
                }
            }
        }

        // Each enumeration item is parsed, range-checked and pattern-checked before it is stored
        // at the same index.
        String[] strEnum = (String[]) IDataUtil.get(ic,"enumeration");

        if (strEnum != null) {
            enumeration = new long[strEnum.length];
            for (int i = 0; i < strEnum.length; i++) {
                String strEnumItem = strEnum[i];

                try {
                    enumerationItem = Long.valueOf(strEnumItem);
                } catch (NumberFormatException e) {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE, "", strEnumItem));
                }

                // An item is range-checked only when both a lower and an upper bound exist. For
                // example, with minExclusive 0 and maxInclusive 10, item 0 is rejected and item 10
                // is accepted. With a single bound, no range check is done.
                if (foundMaxI) {
                    if (foundMinI) {
                        if ((enumerationItem < minInclusive)
                                || (enumerationItem > maxInclusive))
                        	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", strEnumItem));

                    } else {
                        if ((foundMinE)
                                && ((enumerationItem <= minExclusive)
                                        || (enumerationItem > maxInclusive)))
                        	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", strEnumItem));
                    }
                } else if (foundMaxE) {
                    if (foundMinI) {
                        if ((enumerationItem < minInclusive)
                                || (enumerationItem >= maxExclusive))
                        	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", strEnumItem));
                    } else {
                        if ((foundMinE)
                                && ((enumerationItem <= minExclusive)
                                        || (enumerationItem >= maxExclusive)))
                        	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", strEnumItem));
                    }
                }

                // The item's original string is tested against the compiled patterns, not its
                // parsed value.
                if (!checkEnumPattern(strEnumItem, patterns)) {
                	errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, "", strEnumItem));
                }
                enumeration[i] = enumerationItem;
            }
        }
        ic.destroy();

        // Only the bounds that were found are copied, so a bound that is absent now keeps its old
        // value in the field, but its flag is cleared below.
        if (errors.size() == 0) {
            if (foundMinI)
                _minInclusive = minInclusive;
            if (foundMinE)
                _minExclusive = minExclusive;
            if (foundMaxI)
                _maxInclusive = maxInclusive;
            if (foundMaxE)
                _maxExclusive = maxExclusive;
            _enumeration = enumeration;
            _strPatterns = strPatterns;
            _patterns = patterns;

            _initialized = initialized;
            _foundMinI = foundMinI;
            _foundMinE = foundMinE;
            _foundMaxI = foundMaxI;
            _foundMaxE = foundMaxE;
        } else {
            // Every message collected above goes into one NSException, localized for the given
            // locale.
            throwNSException(errors,locale);
        }
    }


    /**
     * Returns false when the context is null, so a ValidationWorkspace is needed for any text to
     * pass.
     */
    public boolean validate(String text, Object context) {

    	 // Whitespace is collapsed before anything else, so a value with leading or trailing
    	 // spaces, such as " 42 ", can still parse.
    	 text = handleWhiteSpace(text, WHITE_SPACE_COLLAPSE_INT);

        boolean valid = true;
        valid = super.validate(text, context);
        if (!valid) {
			return false;
		}

        ValidationWorkspace workspace = (ValidationWorkspace) context;
        if (workspace == null) {
			return false;
		}

        long value;
        try {
            // Text that does not parse as a long, such as "4.5" or a value past Long.MAX_VALUE, is
            // rejected with DT-Long004.
            value = Long.valueOf(text);
        } catch (NumberFormatException e) {
            valid = false;
            workspace.addError("DT-Long004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
            return valid;
        }

        // A match in the enumeration returns at once, which skips the bound and pattern checks.
        if (_enumeration != null) {
            for (int i = 0; i < _enumeration.length; i++) {
                if (value == _enumeration[i]) {
					return valid;
				}
            }
            valid = false;
            workspace.addError("DT-Long001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
            return valid;
        }

        // Both minimum checks report DT-Long002. With an inclusive minimum of 10 the value 10
        // passes, but with an exclusive minimum of 10 it fails.
        if (_foundMinI && value<_minInclusive) {
            workspace.addError("DT-Long002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }

        // The workspace decides whether to keep collecting errors. Once isCompleted is true, the
        // remaining checks are skipped and the current result is returned.
        if (workspace.isCompleted()) {
			return valid;
		}

        if (_foundMinE && value <= _minExclusive) {
            workspace.addError("DT-Long002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }

        if (workspace.isCompleted()) {
			return valid;
		}

        // Both maximum checks report DT-Long003. With maxExclusive 100, the value 100 fails and 99
        // passes.
        if (_foundMaxI && value>_maxInclusive) {
            workspace.addError("DT-Long003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }

        if (workspace.isCompleted()) {
			return valid;
		}

        if (_foundMaxE && value >= _maxExclusive) {
            workspace.addError("DT-Long003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }

        if (workspace.isCompleted()) {
			return valid;
		}

        // Patterns are checked last, and only when no earlier check finished the validation.
        if (!checkPattern(text, workspace)) {
			valid = false;
		}

        return valid;
    }


    /**
     * Restores state from a Values map in the form written by getValues.
     */
    public void setValues(Values val) {
        _initialized = true;
        String text = null;

        super.setValues(val);

        String[] enumerationStrings = (String[])val.get("enumeration");
        if (enumerationStrings != null) {
        	_enumeration = convertTolongArray(enumerationStrings);
        }

        // Missing flag keys are read through getBoolean, so the result depends on that method's
        // default for absent keys.
        _foundMinI = val.getBoolean("foundMinI");
        _foundMinE = val.getBoolean("foundMinE");
        _foundMaxI = val.getBoolean("foundMaxI");
        _foundMaxE = val.getBoolean("foundMaxE");

        // This read replaces the true that was assigned at the start of the method.
        _initialized = val.getBoolean("initialized");

        // A missing bound leaves the field as it was. A bound that does not parse resets to the
        // extreme value, Long.MIN_VALUE for minimums and Long.MAX_VALUE for maximums.
        try {
            text = val.getString("minInclusive");
            if (text != null)
                _minInclusive = Long.valueOf(text);
        } catch (NumberFormatException e) {
            _minInclusive = Long.MIN_VALUE;
        }

        try {
            text = val.getString("minExclusive");
            if (text != null)
                _minExclusive = Long.valueOf(text);
        } catch (NumberFormatException e) {
            _minExclusive = Long.MIN_VALUE;
        }

        try {
            text = val.getString("maxInclusive");
            if (text != null)
                _maxInclusive = Long.valueOf(text);
        } catch (NumberFormatException e) {
            _maxInclusive = Long.MAX_VALUE;
        }

        try {
            text = val.getString("maxExclusive");
            if (text != null)
                _maxExclusive = Long.valueOf(text);
        } catch (NumberFormatException e) {
            _maxExclusive = Long.MAX_VALUE;
        }
    }


    /**
     * Flags are written as the strings "true" or "false", which setValues reads back through
     * getBoolean.
     */
    public com.wm.util.Values getValues() {
        Object[][] entries = {
            {"enumeration", this.convertToStringArray(_enumeration)},
            {"foundMinI", new Boolean(_foundMinI).toString()},
            {"foundMinE", new Boolean(_foundMinE).toString()},
            {"foundMaxI", new Boolean(_foundMaxI).toString()},
            {"foundMaxE", new Boolean(_foundMaxE).toString()},
            {"initialized", new Boolean(_initialized).toString()},
            {"minInclusive",
                    _initialized && _foundMinI ? Long.toString(_minInclusive)
                    : null},
            {"minExclusive",
                    _initialized && _foundMinE ? Long.toString(_minExclusive)
                    : null},
            {"maxInclusive",
                    _initialized && _foundMaxI ? Long.toString(_maxInclusive)
                    : null},
            {"maxExclusive",
                    _initialized && _foundMaxE ? Long.toString(_maxExclusive)
                    : null}
        };
        return super.getValues().copyFrom(new Values(entries));
    }

    /**
     * Reads the same keys as setValues, but from an IData cursor. Bounds are read only when their
     * key exists.
     */
    public void setFromData(IData data) {
        super.setFromData(data);
        IDataCursor idc=data.getCursor();

        if (idc.first("enumeration")) {
        	// Enumeration items that do not parse are dropped here rather than reported, because
        	// convertTolongArray skips them.
        	_enumeration = convertTolongArray(IDataUtil.getStringArray(idc));
        }

        _foundMinI = IDataUtil.getBoolean(idc, "foundMinI");
        _foundMinE = IDataUtil.getBoolean(idc, "foundMinE");
        _foundMaxI = IDataUtil.getBoolean(idc, "foundMaxI");
        _foundMaxE = IDataUtil.getBoolean(idc, "foundMaxE");

        _initialized = IDataUtil.getBoolean(idc, "initialized");

        // A bound that does not parse falls back to the widest limit instead of failing the load.
        try {
            if (idc.first("minInclusive"))
                _minInclusive = Long.valueOf(IDataUtil.getString(idc));
        } catch (NumberFormatException e) {
            _minInclusive = Long.MIN_VALUE;
        }

        try {
            if (idc.first("minExclusive"))
                _minExclusive = Long.valueOf(IDataUtil.getString(idc));
        } catch (NumberFormatException e) {
            _minExclusive = Long.MIN_VALUE;
        }

        try {
            if (idc.first("maxInclusive"))
                _maxInclusive = Long.valueOf(IDataUtil.getString(idc));
        } catch (NumberFormatException e) {
            _maxInclusive = Long.MAX_VALUE;
        }

        try {
            if (idc.first("maxExclusive"))
                _maxExclusive = Long.valueOf(IDataUtil.getString(idc));
        } catch (NumberFormatException e) {
            _maxExclusive = Long.MAX_VALUE;
        }
        // The cursor is released once every key has been read.
        idc.destroy();
    }

    /**
     * Writes the same entries as getValues, but merged into the superclass's IData.
     */
    public IData getAsData() {
        Object[][] entries = {
            {"enumeration", this.convertToStringArray(_enumeration)},
            {"foundMinI", new Boolean(_foundMinI).toString()},
            {"foundMinE", new Boolean(_foundMinE).toString()},
            {"foundMaxI", new Boolean(_foundMaxI).toString()},
            {"foundMaxE", new Boolean(_foundMaxE).toString()},
                {"initialized", new Boolean(_initialized).toString()},
                {"minInclusive",
                        _initialized && _foundMinI ? Long.toString(_minInclusive)
                        : null},
                {"minExclusive",
                        _initialized && _foundMinE ? Long.toString(_minExclusive)
                        : null},
                {"maxInclusive",
                        _initialized && _foundMaxI ? Long.toString(_maxInclusive)
                        : null},
                {"maxExclusive",
                        _initialized && _foundMaxE ? Long.toString(_maxExclusive)
                        : null}
        };
        IData data = super.getAsData();
        IDataUtil.merge(IDataFactory.create(entries), data);
        return data;
    }

    /**
     * Same entries again, layered onto the superclass's view, which shows these facets in string
     * form.
     */
    public Values getView() {
        Object[][] entries = {
            {"enumeration", this.convertToStringArray(_enumeration)},
            {"foundMinI", new Boolean(_foundMinI).toString()},
            {"foundMinE", new Boolean(_foundMinE).toString()},
            {"foundMaxI", new Boolean(_foundMaxI).toString()},
            {"foundMaxE", new Boolean(_foundMaxE).toString()},
                {"initialized", new Boolean(_initialized).toString()},
                {"minInclusive",
                        _initialized && _foundMinI ? Long.toString(_minInclusive)
                        : null},
                {"minExclusive",
                        _initialized && _foundMinE ? Long.toString(_minExclusive)
                        : null},
                {"maxInclusive",
                        _initialized && _foundMaxI ? Long.toString(_maxInclusive)
                        : null},
                {"maxExclusive",
                        _initialized && _foundMaxE ? Long.toString(_maxExclusive)
                        : null}
        };
        return super.getView().copyFrom(new Values(entries));
    }

    /**
     * Maps null to null, and otherwise converts each value with Long.toString in the same order.
     */
    String[] convertToStringArray(long[] longArray) {
        if (longArray == null) {
			return null;
		}
        String[] stringArray = new String[longArray.length];
        for (int index = 0; index < stringArray.length; index++) {
					stringArray[index] = Long.toString(longArray[index]);
				}
        return stringArray;
    }

    /**
     * Items that do not parse are skipped. For example, {"1", "x", "3"} becomes {1, 3}, so the
     * result can be shorter than the input.
     */
    long[] convertTolongArray(String[] stringArray) {
        if (stringArray == null) {
			return null;
		}
        Vector temp = new Vector();
        for (int index = 0; index < stringArray.length; index++) {
            try {
                temp.addElement(new Long(stringArray[index]));
            } catch (NumberFormatException nfe) {
            }
        }
        long[] longArray = new long[temp.size()];
        for (int index = 0; index < longArray.length; index++) {
					longArray[index] = ((Long) temp.elementAt(index)).longValue();
				}
        return longArray;
    }

	/**
	 * Compares two strings by their numeric value, so "007" and "7" are equal. A null argument
	 * gives false. Text that does not parse throws NumberFormatException from Long.valueOf.
	 */
	public boolean equals(String value1, String value2){
		if ((value1 == null)||(value2 == null)) {
			return false;
		}

		Long first = Long.valueOf(value1);
		Long second = Long.valueOf(value2);
		return first.equals(second);
	}

	/**
	 * Sets a single facet, maxInclusive -1015, and validates "-1025" against a dummy workspace.
	 * The range check passes because -1025 is less than -1015, and the printed result also depends
	 * on the superclass and pattern checks.
	 */
	public static void main(String[] args) {
		WmLong wl = new WmLong();
		boolean valid = true;
		Object[][] entries = {
			{"minInclusive", null},
			{"minExclusive", null},
			{"maxInclusive", Long.toString(-1015)},
			{"maxExclusive", null}
	};
		Values val = new Values(entries);
		try {
			// With no minimum, the facet parsing records no bound-order errors. Any NSException is
			// only printed.
			wl.setFacets(val);
		}catch (NSException e) {
			e.printStackTrace();
		}
		dummyWorkSpace context = new dummyWorkSpace();
		valid = wl.validate("-1025",context);
		System.out.println(valid);
	}

}
