/*
 * Implements a schema datatype for double values, with enumeration, inclusive and exclusive bound
 * facets, and regex pattern facets kept by the superclass. setFacets parses facet strings from an
 * IData, cross-checks them, and commits them to the fields only when no error was collected.
 * validate then uses the committed facets: it collapses whitespace, runs the superclass check,
 * parses the value, and tests enumeration, bounds and pattern in that order, recording errors in a
 * ValidationWorkspace. Several serializer pairs (setValues/getValues, setFromData/getAsData,
 * getView, getFacets) move the facets as strings. The _found flags decide which bound fields mean
 * anything.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Locale;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

public class WmDouble extends Datatype implements Errors, ValuesCodable {

    /**
     * Error code that validate records when a parsed value matches none of the enumeration
     * entries.
     */
    private final static String ERR001 = "DT-Double001";
    private final static String MSG001 = "Value is not a Double number";

    // Declared init variables (facets)
    double[] _enumeration;
    /**
     * Bound values. Each one is read by validate and the serializers only while its matching
     * _found flag is true, so a stale value left behind after its facet is removed is ignored.
     */
    double _maxInclusive;
    double _maxExclusive;
    double _minInclusive;
    double _minExclusive;

    /**
     * Set true by setFacets and carried through serialization; the serializers write a bound
     * string only when this flag and the bound's own _found flag are both true.
     */
    boolean _initialized = false;
    /**
     * Record which bound facets were supplied. setFacets rejects a facet set that gives both the
     * inclusive and the exclusive form on the same side, so at most one flag per side is true
     * after a successful call.
     */
    boolean _foundMinI = false,_foundMinE = false;
    boolean _foundMaxI = false,_foundMaxE = false;

    /**
     * Returns the stored array itself, so changes a caller makes to it change what validate
     * accepts.
     */
    public double[] getEnumeration() {
        return _enumeration;
    }

    public double getMaxInclusive() {
        return _maxInclusive;
    }

    public double getMaxExclusive() {
        return _maxExclusive;
    }

    public double getMinInclusive() {
        return _minInclusive;
    }
    public double getMinExclusive() {
        return _minExclusive;
    }

    /**
     * The setters assign the field directly and leave the _found flags alone, so a bound set here
     * is only enforced if its flag is already true.
     */
    public void setEnumeration(double[] enumeration) {
        _enumeration = enumeration;
    }
    public void setMaxInclusive(double maxInclusive) {
        _maxInclusive = maxInclusive;
    }

    public void setMaxExclusive(double maxExclusive) {
        _maxExclusive = maxExclusive;
    }

    public void setMinInclusive(double minInclusive) {
        _minInclusive = minInclusive;
    }

    public void setMinExclusive(double minExclusive) {
        _minExclusive = minExclusive;
    }

    /**
     * Facet metadata record shared by all instances; getFacetsMetadata builds it on its first call
     * and returns the same object afterwards.
     */
    private static com.wm.lang.ns.NSRecord _nsRecord = null;
    /**
     * Builds one field for each of the six facets this type accepts (enumeration, the four bounds
     * and pattern), in that order.
     */
    public NSRecord getFacetsMetadata() {
        if (_nsRecord == null) {
            String[] tf = { "true", "false"};
            _nsRecord = new NSRecord(null);

            com.wm.lang.ns.NSField nsf = new com.wm.lang.ns.NSField(null,"enumeration",1,1);
            _nsRecord.addField(nsf);

            nsf = new com.wm.lang.ns.NSField(null,"minInclusive",1,0);
            _nsRecord.addField(nsf);

            nsf = new com.wm.lang.ns.NSField(null,"minExclusive",1,0);
            _nsRecord.addField(nsf);

            nsf = new com.wm.lang.ns.NSField(null,"maxInclusive",1,0);
            _nsRecord.addField(nsf);

            nsf = new com.wm.lang.ns.NSField(null,"maxExclusive",1,0);
            _nsRecord.addField(nsf);

            nsf = new com.wm.lang.ns.NSField(null,"pattern",1,1);
            _nsRecord.addField(nsf);

        }
        return _nsRecord;
    }

    /**
     * Each bound is written only when the instance was initialized and that bound was found;
     * otherwise its entry is null. The entries are merged into the IData returned by the
     * superclass, so the superclass's facets appear in the result as well.
     */
    public com.wm.data.IData getFacets() {
        Object[][] entries = {
            {"enumeration",          convertToStringArray(_enumeration)},
            {"minInclusive",         _initialized && _foundMinI ? Double.toString(_minInclusive) : null },
            {"minExclusive",         _initialized && _foundMinE ? Double.toString(_minExclusive) : null },
            {"maxInclusive",         _initialized && _foundMaxI ? Double.toString(_maxInclusive) : null },
            {"maxExclusive",         _initialized && _foundMaxE ? Double.toString(_maxExclusive) : null }
        };

        com.wm.data.IData data = super.getFacets();
        com.wm.data.IDataUtil.merge(com.wm.data.IDataFactory.create(entries),data);
        return data;
    }

    /**
     * Parses each bound and enumeration entry into locals and collects every problem in errors
     * instead of stopping at the first one. The fields change only if the whole set is valid;
     * otherwise the previous flags are restored and all errors are thrown together in one
     * NSException.
     */
    public void setFacets(com.wm.data.IData facets, Locale locale) throws com.wm.lang.ns.NSException {
        // Defaults for absent bounds; the comparisons below use a bound only when its _found flag
        // is true, so a default is never compared on its own account.
        double maxInclusive = Double.MAX_VALUE ;
        double maxExclusive = Double.MAX_VALUE ;
        double minInclusive = Double.MIN_VALUE ;
        double minExclusive = Double.MIN_VALUE ;
        double enumerationItem = Double.MIN_VALUE;
        double[] enumeration = null;
        Pattern[] patterns = null;

        java.util.Vector errors = new java.util.Vector();

        // The superclass handles its own facets first; if it throws, nothing in this class has
        // changed yet.
        super.setFacets(facets, locale);

        com.wm.data.IDataCursor ic = facets.getCursor();
        String minI = com.wm.data.IDataUtil.getString(ic,"minInclusive");
        String minE = com.wm.data.IDataUtil.getString(ic,"minExclusive");
        String maxI = com.wm.data.IDataUtil.getString(ic,"maxInclusive");
        String maxE = com.wm.data.IDataUtil.getString(ic,"maxExclusive");

        // The previous flags are saved for the error path and then cleared. The range checks below
        // read the _found fields directly, so they must describe only the new facet set. For
        // example, an old maxInclusive with a new set that omits it leaves _foundMaxI false.
        boolean initialized = _initialized;
        boolean foundMinI = _foundMinI, foundMinE = _foundMinE;
        boolean foundMaxI = _foundMaxI, foundMaxE = _foundMaxE;
        _initialized = true;
        _foundMinI = _foundMinE = _foundMaxI = _foundMaxE = false;

        // minInclusive takes precedence: when both lower bounds are given, the conflict is
        // recorded and minExclusive is not parsed at all.
        if (minI != null) {
            _foundMinI = true;
            try {
                minInclusive = Double.valueOf(minI).doubleValue();
            } catch (NumberFormatException e) {
                errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_MIN_I,""));
            }
            if (minE != null) {
                errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE,""));
            }
        } else {
            try {
                // The flag is set before parsing, so an unparseable minExclusive still counts as
                // present; its parse error then blocks the commit.
                if (minE != null) {
                    _foundMinE = true;
                    minExclusive = Double.valueOf(minE).doubleValue();
                }
            } catch (NumberFormatException e) {
                errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_MIN_E,""));
            }
        }

        // The upper bound follows the same rules as the lower one: maxInclusive wins, and giving
        // both records NOT_BOTH_MAXI_AND_MAXE.
        if (maxI != null) {
            _foundMaxI = true;
            try {
                maxInclusive = Double.valueOf(maxI).doubleValue();
            } catch (NumberFormatException e) {
                errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_MAX_I,""));
            }

            if (maxE != null) {
                errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE,""));
            }
        } else {
            try {
                if (maxE != null) {
                    _foundMaxE = true;
                    maxExclusive = Double.valueOf(maxE).doubleValue();
                }
            } catch (NumberFormatException e) {
                errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_MAX_E,""));
            }
        }

        // Bounds are cross-checked with strict less-than, so equal bounds pass. For example,
        // minInclusive 5 with maxInclusive 3 records MAXI_LESS_THAN_MINI, while minInclusive 5
        // with maxInclusive 5 is accepted.
        if (_foundMaxI) {
            // maxInclusive should be greater than or equal to minInclusive, minExclusive
            if (_foundMinI) {
                if (maxInclusive < minInclusive) {
                    errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.MAXI_LESS_THAN_MINI,""));
                }
            }
            if (_foundMinE) {
                if (maxInclusive < minExclusive) {
                    errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.MAXI_LESS_THAN_MINE,""));
                }
            }
        }

        // Same check against an exclusive maximum: minInclusive 2 with maxExclusive 1 records
        // MAXE_LESS_THAN_MINI, while a maxExclusive equal to the minimum passes this test.
        if (_foundMaxE) {
            // maxExclusive should be greater than minInclusive, minExclusive
            if (_foundMinI) {
                if (maxExclusive < minInclusive) {
                    errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.MAXE_LESS_THAN_MINI,""));
                }
            }

            if (_foundMinE) {
                if (maxExclusive < minExclusive) {
                    errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.MAXE_LESS_THAN_MINE,""));
                }
            }
        }

        // The pattern array has the same length as the strings; an empty string leaves a null
        // slot. Compilation holds a lock on the shared _compiler, and each malformed pattern adds
        // an error that carries its text.
        String[] strPatterns = (String[])com.wm.data.IDataUtil.get(ic,"pattern");
        if (strPatterns != null) {
            patterns = new Pattern[strPatterns.length];
            for (int i = 0; i < strPatterns.length; i++) {
                if (strPatterns[i].length() > 0) {
                    try {
                        synchronized (_compiler) {
                            patterns[i] = _compiler.compile(strPatterns[i]);
                        }
                    } catch (MalformedPatternException mpe) {
                        errors.addElement(new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_REGEX,"",strPatterns[i]));
                    }
                }
            }
        }

        // The enumeration strings are read while the cursor is still valid; the cursor is
        // destroyed right after and not used again.
        String[] strEnum = (String[])com.wm.data.IDataUtil.get(ic,"enumeration");

        ic.destroy();
        if (strEnum != null) {
            enumeration = new double[strEnum.length];
            // Each entry is parsed, range-checked, and then matched against the new patterns. The
            // range check runs only when both a lower and an upper bound were given, choosing < or
            // <= per bound kind. For example, with minInclusive 1 and maxExclusive 10, the entry
            // "10" is out of range because 10 >= 10.
            for (int i = 0; i < strEnum.length; i++) {
                String strEnumItem = strEnum[i];
                try {
                    enumerationItem = Double.valueOf(strEnumItem).doubleValue();
                } catch (NumberFormatException e) {
                    errors.addElement( new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE,"",strEnumItem));
                }

                if (_foundMaxI) {
                    if (_foundMinI) {
                        if (enumerationItem < minInclusive || enumerationItem > maxInclusive) {
                            errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,"",strEnumItem));
                        }
                    } else {
                        if (_foundMinE) {
                            if (enumerationItem <= minExclusive || enumerationItem > maxInclusive) {
                                errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,"",strEnumItem));
                            }
                        }
                    }
                } else {
                    if (_foundMaxE) {
                        if (_foundMinI) {
                            if (enumerationItem < minInclusive || enumerationItem >= maxExclusive) {
                                errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,"",strEnumItem));
                            }
                        } else {
                            if (_foundMinE) {
                                if (enumerationItem <= minExclusive || enumerationItem >= maxExclusive) {
                                    errors.addElement (new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,"",strEnumItem));
                                }
                            }
                        }
                    }
                }

                // checkEnumPattern tests the entry's original string, not the parsed double,
                // against the patterns compiled above, which may be null when no pattern facet was
                // given.
                if (!checkEnumPattern(strEnumItem,patterns)) {
                    errors.addElement(new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN,"",strEnumItem));
                }
                enumeration[i] = enumerationItem;
            }
        }

        // Commit: only bounds that were found are copied into the fields, and the enumeration and
        // pattern fields are replaced as a group, so validate never sees a half-applied facet set.
        if (errors.size() == 0) {

            if (_foundMinI)
                _minInclusive = minInclusive;
            if (_foundMinE)
                _minExclusive = minExclusive;
            if (_foundMaxI)
                _maxInclusive = maxInclusive;
            if (_foundMaxE)
                _maxExclusive = maxExclusive;
            _enumeration = enumeration;
            _strPatterns = strPatterns;
            _patterns    = patterns;

        } else {
            // Restores the flags saved before parsing so the instance keeps enforcing its previous
            // facets, then reports every collected error, localized, through throwNSException.
            _initialized = initialized;
            _foundMinI = foundMinI;
            _foundMinE = foundMinE;
            _foundMaxI = foundMaxI;
            _foundMaxE = foundMaxE;
            throwNSException(errors, locale);
        }

    }

    /**
     * The context must be a ValidationWorkspace. A null context makes the method return false
     * without recording any error.
     */
    public boolean validate(String s,Object context) {

        // Whitespace is collapsed before both the superclass check and the parse, so " 3.5 " is
        // treated as "3.5".
        s = handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT);

        boolean valid = true;

        valid = super.validate(s,context);

        if (valid == false) {
            return false;
        }

        ValidationWorkspace workspace = (ValidationWorkspace)context;

        if (workspace == null) {
            return false;
        }

        double value;

        try {
            // Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity". Anything it
            // rejects is recorded as DT-Double004 and ends validation at once.
            value = Double.valueOf(s).doubleValue();
        } catch (NumberFormatException e) {
            valid = false;
            workspace.addError("DT-Double004",new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.INVALID_VALUE,""));
            return valid;
        }

        // An enumeration, when present, overrides the other facets: a match returns true at once,
        // skipping bounds and patterns, and a miss returns false. Matching compares numbers, so
        // "2.50" matches an entry 2.5, while a NaN value never matches because == is false for
        // NaN.
        if (_enumeration != null) {
            for (int i = 0; i < _enumeration.length; i++) {
                if (value == _enumeration[i]) {
                    return valid;
                }
            }
            valid = false;
            workspace.addError(ERR001,new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.NO_MATCH_CHOICE,""));
            return valid;
        }

        // Both lower-bound checks record DT-Double002 and both upper-bound checks record
        // DT-Double003. After each check, if the workspace reports it is completed, the verdict
        // reached so far is returned and the remaining checks are skipped.
        if (_foundMinI) {
            if (value < _minInclusive) {
                workspace.addError("DT-Double002",new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.LESS_THAN_MIN,""));
                valid = false;
            }
        }

        if (workspace.isCompleted()) {
            return valid;
        }

        if (_foundMinE) {
            if (value <= _minExclusive) {
                workspace.addError("DT-Double002",new com.wm.util.LocalizedMessage(com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.LESS_THAN_MIN,""));
                valid = false;
            }
        }

        if (workspace.isCompleted()) {
            return valid;
        }

        if (_foundMaxI) {
            if (value > _maxInclusive) {
                workspace.addError("DT-Double003",new com.wm.util.LocalizedMessage (com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.GREATER_THAN_MAX,""));
                valid = false;
            }
        }

        if (workspace.isCompleted()) {
            return valid;
        }

        if (_foundMaxE) {
            if (value >= _maxExclusive) {
                workspace.addError("DT-Double003",new com.wm.util.LocalizedMessage (com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.class,com.wm.lang.schema.datatype.resources.DatatypeMessageBundle.GREATER_THAN_MAX,""));
                valid = false;
            }

        }

        if (workspace.isCompleted()) {
            return valid;
        }

        // The pattern check runs last, on the collapsed string, and receives the workspace.
        if (!checkPattern(s,workspace)) {
            valid = false;
        }

        return valid;

    }

    /**
     * Restores state from Values. The enumeration and each bound are replaced only when their key
     * is present, and a bound string that fails to parse is silently skipped, so the field keeps
     * its earlier value.
     */
    public void setValues(Values val) {
        String s = null;
        super.setValues(val);
        String[] s_enum = (String[])val.get("enumeration");
        if ( s_enum != null) {
            _enumeration = convertTodoubleArray(s_enum);
        }
        // The flags are read independently of the bound strings, so a restored flag is true even
        // when its bound string was absent or failed to parse.
        _foundMinI = val.getBoolean("foundMinI");
        _foundMinE = val.getBoolean("foundMinE");
        _foundMaxI = val.getBoolean("foundMaxI");
        _foundMaxE = val.getBoolean("foundMaxE");
        _initialized = val.getBoolean("initialized");
        try {
            s = val.getString("minInclusive");
            if ( s != null) {
                _minInclusive = Double.valueOf(s).doubleValue();
            }
        } catch (NumberFormatException e){}
        try {
            s = val.getString("minExclusive");
            if (s != null) {
                _minExclusive = Double.valueOf(s).doubleValue();
            }
        } catch (NumberFormatException e){}
        try {
            s = val.getString("maxInclusive");
            if (s != null) {
                _maxInclusive = Double.valueOf(s).doubleValue();
            }
        } catch (NumberFormatException e){}
        try {
            s = val.getString("maxExclusive");
            if (s != null) {
                _maxExclusive = Double.valueOf(s).doubleValue();
            }
        } catch (NumberFormatException e){}
    }

    /**
     * The flags are written as "true"/"false" strings and the bounds use the same
     * found-and-initialized rule as getFacets, so setValues can restore both. These entries are
     * copied over the superclass Values.
     */
    public Values getValues() {
        Object[][] entries = {
            {"enumeration",          convertToStringArray(_enumeration)},
            {"foundMinI",            new Boolean(_foundMinI).toString()},
            {"foundMinE",            new Boolean(_foundMinE).toString()},
            {"foundMaxI",            new Boolean(_foundMaxI).toString()},
            {"foundMaxE",            new Boolean(_foundMaxE).toString()},
            {"initialized",          new Boolean(_initialized).toString()},
            {"minInclusive",         _initialized  && _foundMinI ? Double.toString(_minInclusive) : null },
            {"minExclusive",         _initialized  && _foundMinE ? Double.toString(_minExclusive)  : null },
            {"maxInclusive",         _initialized  && _foundMaxI ? Double.toString(_maxInclusive)  : null },
            {"maxExclusive",         _initialized  && _foundMaxE ? Double.toString(_maxExclusive)  : null }
        };
        return super.getValues().copyFrom(new com.wm.util.Values(entries));
    }

    /**
     * Unlike setValues, this method resets every field: a missing enumeration becomes null, and a
     * missing or unparseable bound falls back to Double.MIN_VALUE for minimums and
     * Double.MAX_VALUE for maximums.
     */
    public void setFromData(IData data) {
        String[] s_enum = null;
        super.setFromData(data);
        IDataCursor idhc = data.getCursor();
        if (idhc.first("enumeration")) {
            s_enum = (String[])idhc.getValue();
        }
        // convertTodoubleArray drops entries that do not parse, so the restored enumeration can be
        // shorter than the stored one.
        _enumeration = convertTodoubleArray(s_enum);
        _foundMinI = IDataUtil.getBoolean(idhc,"foundMinI");
        _foundMinE= IDataUtil.getBoolean(idhc,"foundMinE");
        _foundMaxI= IDataUtil.getBoolean(idhc,"foundMaxI");
        _foundMaxE= IDataUtil.getBoolean(idhc,"foundMaxE");
        _initialized = IDataUtil.getBoolean(idhc,"initialized");
        try {
            // first(key) moves the cursor onto the entry, and getString(idhc) reads the value at
            // the cursor's current position, so the two calls must stay in this order.
            if (idhc.first("minInclusive")) {
                _minInclusive = Double.valueOf(IDataUtil.getString(idhc)).doubleValue();
            } else {
                _minInclusive = Double.MIN_VALUE;
            }
        }catch (NumberFormatException e) {
            _minInclusive = Double.MIN_VALUE;
        }
        try {
            if (idhc.first("minExclusive")) {
                _minExclusive = Double.valueOf(IDataUtil.getString(idhc)).doubleValue();
            } else {
                _minExclusive = Double.MIN_VALUE;
            }
        }catch (NumberFormatException e){
            _minExclusive = Double.MIN_VALUE;
        }
        try {
            if (idhc.first("maxInclusive")) {
                _maxInclusive = Double.valueOf(IDataUtil.getString(idhc)).doubleValue();
            } else {
                _maxInclusive = Double.MAX_VALUE;
            }
        }catch (NumberFormatException e) {
            _maxInclusive = Double.MAX_VALUE;
        }
        try {
            if (idhc.first("maxExclusive")) {
                _maxExclusive =  Double.valueOf(IDataUtil.getString(idhc)).doubleValue();
            } else {
                _maxExclusive = Double.MAX_VALUE;
            }
        }catch (NumberFormatException e) {
            _maxExclusive = Double.MAX_VALUE;
        }
        idhc.destroy();
    }

    /**
     * Writes the same entries as getValues, merged into the superclass's IData, which is what
     * setFromData reads back.
     */
    public IData getAsData() {
        Object[][] entries = {
            {"enumeration",          convertToStringArray(_enumeration)},
            {"foundMinI",            new Boolean(_foundMinI).toString()},
            {"foundMinE",            new Boolean(_foundMinE).toString()},
            {"foundMaxI",            new Boolean(_foundMaxI).toString()},
            {"foundMaxE",            new Boolean(_foundMaxE).toString()},
            {"initialized",          new Boolean(_initialized).toString()},
            {"minInclusive",         _initialized  && _foundMinI ? Double.toString(_minInclusive) : null },
            {"minExclusive",         _initialized  && _foundMinE ? Double.toString(_minExclusive)  : null },
            {"maxInclusive",         _initialized  && _foundMaxI ? Double.toString(_maxInclusive)  : null },
            {"maxExclusive",         _initialized  && _foundMaxE ? Double.toString(_maxExclusive)  : null }
        };
        IData data = super.getAsData();
        IDataUtil.merge(IDataFactory.create(entries),data);
        return data;
    }

    /**
     * A third copy of the same entries, layered over the superclass view.
     */
    public com.wm.util.Values getView() {
        Object[][] entries = {
            {"enumeration",          convertToStringArray(_enumeration)},
            {"foundMinI",            new Boolean(_foundMinI).toString()},
            {"foundMinE",            new Boolean(_foundMinE).toString()},
            {"foundMaxI",            new Boolean(_foundMaxI).toString()},
            {"foundMaxE",            new Boolean(_foundMaxE).toString()},
            {"initialized",          new Boolean(_initialized).toString()},
            {"minInclusive",         _initialized  && _foundMinI ? Double.toString(_minInclusive) : null },
            {"minExclusive",         _initialized  && _foundMinE ? Double.toString(_minExclusive)  : null },
            {"maxInclusive",         _initialized  && _foundMaxI ? Double.toString(_maxInclusive)  : null },
            {"maxExclusive",         _initialized  && _foundMaxE ? Double.toString(_maxExclusive)  : null }
        };

        return super.getView().copyFrom(new com.wm.util.Values(entries));
    }

    //Converting double[] to String[], for getFacets() and the other serializing methods.
    String[] convertToStringArray(double[] doubleArray) {
        // Null maps to null, so an absent enumeration stays absent through every serializer.
        if (doubleArray == null) {
            return null;
        };
        String[] stringArray = new String[doubleArray.length];
        for (int index = 0; index < stringArray.length; index++) {
            // Double.toString output parses back to the same double; for example, 1e10 becomes
            // "1.0E10".
            stringArray[index] = Double.toString(doubleArray[index]);
        }
        return stringArray;
    }

    //Converting String[] to double[], skipping entries that are not valid numbers.
    double[] convertTodoubleArray(String[] stringArray) {
        if (stringArray == null) {
            return null ;
        };
        // Unparseable entries are skipped, so the result can be shorter than the input:
        // {"1","x","3"} gives {1.0, 3.0}.
        java.util.Vector temp = new java.util.Vector();
        for (int index = 0; index < stringArray.length; index++) {
            try {
                temp.addElement( new Double(stringArray[index]));
            } catch (NumberFormatException e) {}
        }
        double[] doubleArray = new double[temp.size()];
        for (int index = 0; index < doubleArray.length; index++) {
            doubleArray[index] = ((Double) temp.elementAt(index)).doubleValue();
        }
        return doubleArray;
    }

    /** compare string to see if they are equal
     * @param	string1: string to be checked
     * @param	string2: string to be checked
     * @return	true if they represent equal double value
     */
    public boolean equals(String string1, String string2) {
        // Compares the numbers, not the text: "1" and "1.0" are equal. Double.equals treats NaN as
        // equal to NaN and 0.0 as unequal to -0.0. A null on either side returns false, and an
        // unparseable string throws NumberFormatException.
        if (string1 != null && string2 != null) {
            Double obj1 = Double.valueOf(string1);
            Double obj2 = Double.valueOf(string2);
            return obj1.equals(obj2);
        }
        return false;
    }

}
