/*
 * Implements a float schema datatype whose constraints are an enumeration, regex patterns and
 * inclusive or exclusive minimum and maximum bounds. setFacets parses the facet strings into
 * locals, checks them against one another and commits them only if no errors were collected;
 * otherwise it restores the previous found-flags and raises the collected errors. validate
 * collapses white space, parses the candidate as a float and tests it against the committed
 * facets, reporting errors through a ValidationWorkspace. The _found flags decide which bounds are
 * in force. getFacets, getValues, getView and getAsData write the facets and flags out, and
 * setValues and setFromData read them back, each layered on the base Datatype's own state.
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

/*
 * Float datatype
 *
 */
public class WmFloat extends Datatype implements Errors, ValuesCodable
{
    /**
     * constant strings
     */
    private static final String ERR001 = "DT-FLOAT001";
    private static final String MSG001 = "Value is not a float number";

    /**
     * The facets
     */
    float[] _enumeration;
    /**
     * Each bound is meaningful only while its matching _found flag is set, because setFacets
     * writes a bound field only when that facet was supplied and passed every check.
     */
    float _maxInclusive;
    float _maxExclusive;
    float _minInclusive;
    float _minExclusive;

    /**
     * Have the facets been set?
     */
    boolean _initialized = false;

    /**
     * Have these constraints been found yet?
     */
    boolean _foundMinI = false;
    /**
     * The four flags mark which bounds validate applies. After a successful setFacets at most one
     * of each min pair and each max pair is true, because the inclusive form is flagged first and
     * supplying both forms is an error.
     */
    boolean _foundMinE = false;
    boolean _foundMaxI = false;
    boolean _foundMaxE = false;

    /**
     * ns record facet metdata
     */
    private static NSRecord _nsRecord = null;

    /**
     * Default constructor
     */
    public WmFloat()
    {
        super();
    }

    /**
     * Gets the enumeration value
     *
     * @return Returns a float[]
     */
    public float[] getEnumeration()
    {
        return _enumeration;
    }

    /**
     * Gets the maxInclusive value
     *
     * @return Returns a float
     */
    public float getMaxInclusive()
    {
        return _maxInclusive;
    }

    /**
     * Gets the maxExclusive value
     *
     * @return Returns a float
     */
    public float getMaxExclusive()
    {
        return _maxExclusive;
    }

    /**
     * Gets the minInclusive value
     *
     * @return Returns a float
     */
    public float getMinInclusive()
    {
        return _minInclusive;
    }

    /**
     * Gets the minExclusive value
     *
     * @return Returns a float
     */
    public float getMinExclusive()
    {
        return _minExclusive;
    }

    /**
     * Sets the enumeration value
     *
     * @param enumeration The enumeration value to set
     */
    public void setEnumeration(float[] enumeration)
    {
        // The array is stored by reference, so later changes to the caller's array change what
        // validate accepts.
        _enumeration = enumeration;
    }

    /**
     * Sets the maxInclusive value
     *
     * @param maxInclusive The maxInclusive value to set
     */
    public void setMaxInclusive(float maxInclusive)
    {
        // The setters assign the value only and leave the _found flags alone, so a bound set here
        // is applied by validate only if its flag is already true.
        _maxInclusive = maxInclusive;
    }

    /**
     * Sets the maxExclusive value
     *
     * @param maxExclusive The maxExclusive value to set
     */
    public void setMaxExclusive(float maxExclusive)
    {
        _maxExclusive = maxExclusive;
    }

    /**
     * Sets the minInclusive value
     *
     * @param minInclusive The minInclusive value to set
     */
    public void setMinInclusive(float minInclusive)
    {
        _minInclusive = minInclusive;
    }

    /**
     * Sets the minExclusive value
     *
     * @param minExclusive The minExclusive value to set
     */
    public void setMinExclusive(float minExclusive)
    {
        _minExclusive = minExclusive;
    }

    /**
     * Get ns record facet metadata
     *
     * @return an nsrecord
     */
    public NSRecord getFacetsMetadata()
    {
        // The record is built on the first call and cached in a static field, so every instance
        // returns the same NSRecord describing the six facet names.
        if (_nsRecord == null)
        {
            String[] tf = {"true", "false"};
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

    /**
     * Get facets
     *
     * @return an IData
     */
    public IData getFacets()
    {
        // A bound is written only when setFacets or a restore has run and its flag is set;
        // otherwise its key maps to null. For example, after setFacets with only maxExclusive
        // "10", maxExclusive becomes "10.0" and the other three bounds are null.
        Object[][] o = {
            {"enumeration", convertToStringArray(_enumeration)},
            {"minInclusive", _initialized && _foundMinI ? Float.toString(_minInclusive) : null},
            {"minExclusive", _initialized && _foundMinE ? Float.toString(_minExclusive) : null},
            {"maxInclusive", _initialized && _foundMaxI ? Float.toString(_maxInclusive) : null},
            {"maxExclusive", _initialized && _foundMaxE ? Float.toString(_maxExclusive) : null}

        };
        // The base facets are fetched first, and this type's entries are merged into that same
        // IData, which is then returned.
        IData data = super.getFacets();
        IDataUtil.merge(IDataFactory.create(o), data);
        return data;
    }

    /**
     * Set facets
     *
     * @param facets IData that contains all the facets
     * @param locale The locale
     * @throws NSException An exception
     */
    public void setFacets(IData facets, Locale locale)
        throws NSException
    {
        // Parsed values go into these locals rather than the fields, so the object keeps its
        // previous facets unless the whole set passes.
        float maxInclusive = Float.MAX_VALUE;
        float maxExclusive = Float.MAX_VALUE;
        float minInclusive = Float.MIN_VALUE;
        float minExclusive = Float.MIN_VALUE;
        float enumerationItem = Float.MIN_VALUE;
        float[] enumeration = null;
        Pattern[] patterns = null;

        // Problems are collected instead of thrown one by one, so a single failed call reports
        // every error together through throwNSException.
        Vector errors = new Vector();

        // The base facets are applied before any of this class's state changes, so an exception
        // there leaves the flags as they were.
        super.setFacets(facets, locale);

        // The else branch below does not reset this, so it stays true even when this call ends in
        // an error.
        _initialized = true;

        // Each call starts with no bounds found; the earlier flags come back if this call fails.
        boolean oldFoundMinI = _foundMinI;
        boolean oldFoundMinE = _foundMinE;
        boolean oldFoundMaxI = _foundMaxI;
        boolean oldFoundMaxE = _foundMaxE;
        _foundMinI = _foundMinE = _foundMaxI = _foundMaxE = false;

        // One cursor serves all the lookups below; each IDataUtil call searches for its key by
        // name.
        IDataCursor cursor = facets.getCursor();

        // look for minInclusive|minExclusive|maxInclusive|maxExclusive facet
        String minI = IDataUtil.getString(cursor, "minInclusive");
        String minE = IDataUtil.getString(cursor, "minExclusive");
        String maxI = IDataUtil.getString(cursor, "maxInclusive");
        String maxE = IDataUtil.getString(cursor, "maxExclusive");

        // When both minimum forms are given, only minInclusive is parsed and flagged, and a
        // NOT_BOTH error is recorded, so the pair can never commit together.
        if (minI != null)
        {
            // The flag is set before parsing, so the range checks below still run even when the
            // string is bad; the parse error alone keeps anything from being committed.
            _foundMinI = true;

            try
            {
                minInclusive = Float.valueOf(minI).floatValue();
            }
            catch (NumberFormatException e)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_I,
                                                       ""));
            }

            // check to see if both minI and minE exists
            if (minE != null)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE,
                                                       ""));
            }
        }
        else
        {
            // minExclusive is examined only when minInclusive is absent, and its flag is likewise
            // set before the parse is attempted.
            try
            {
                if (minE != null)
                {
                    _foundMinE = true;
                    minExclusive = Float.valueOf(minE).floatValue();
                }
            }
            catch (NumberFormatException e)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_E,
                                                       ""));
            }
        }

        // Maximum bounds follow the same rule as the minimums: maxInclusive takes precedence and
        // supplying both forms is an error.
        if (maxI != null)
        {
            _foundMaxI = true;

            try
            {
                maxInclusive = Float.valueOf(maxI).floatValue();
            }
            catch (NumberFormatException e)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_I,
                                                       ""));
            }

            // check to see if both maxI and maxE exists
            if (maxE != null)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE,
                                                       ""));
            }
        }
        else
        {
            try
            {
                if (maxE != null)
                {
                    _foundMaxE = true;
                    maxExclusive = Float.valueOf(maxE).floatValue();
                }
            }
            catch (NumberFormatException e)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_E,
                                                       ""));
            }
        }

        // check the boundaries
        if (_foundMaxI)
        {
            // Each flagged max is compared with each flagged min. Only a strictly smaller max is
            // an error, so equal bounds such as maxInclusive 5 with minInclusive 5 pass this
            // check.
            if (_foundMinI)
            {
                if (maxInclusive < minInclusive)
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINI,
                                                           ""));
                }
            }

            if (_foundMinE)
            {
                if (maxInclusive < minExclusive)
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINE,
                                                           ""));
                }
            }
        }

        if (_foundMaxE)
        {
            if (_foundMinI)
            {
                if (maxExclusive < minInclusive)
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINI,
                                                           ""));
                }
            }

            if (_foundMinE)
            {
                if (maxExclusive < minExclusive)
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINE,
                                                           ""));
                }
            }
        }

        // The cast requires a String[] under "pattern"; a value of any other type throws
        // ClassCastException here.
        String[] strPatterns = (String[])IDataUtil.get(cursor, "pattern");

        if (strPatterns != null)
        {
            patterns = new Pattern[strPatterns.length];

            for (int i = 0; i < strPatterns.length; i++)
            {
                // Empty strings are skipped and leave a null at the same index, so patterns[i]
                // always lines up with strPatterns[i].
                if (strPatterns[i].length() > 0)
                {
                    try
                    {
                        // The compiler is a static shared through Datatype, so compilation is done
                        // while holding its lock.
                        synchronized (Datatype._compiler)
                        {
                            patterns[i] = Datatype._compiler.compile(strPatterns[i]);
                        }
                    }
                    catch (MalformedPatternException mpe)
                    {
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_REGEX,
                                                               "", strPatterns[i]));
                    }
                }
            }
        }

        // enumeration constraint
        String[] strEnum = (String[])IDataUtil.get(cursor, "enumeration");

        // check to see that the values are float and are within the range
        if (strEnum != null)
        {
            // The array has one slot per enumeration string, filled in input order.
            enumeration = new float[strEnum.length];

            for (int i = 0; i < strEnum.length; i++)
            {
                String strEnumItem = strEnum[i];

                try
                {
                    enumerationItem = Float.valueOf(strEnumItem).floatValue();
                }
                catch (NumberFormatException e)
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE,
                                                           "", strEnumItem));
                }

                // check see if it is within the range
                if (_foundMaxI)
                {
                    if (_foundMinI)
                    {
                        if ((enumerationItem < minInclusive) || (enumerationItem > maxInclusive))
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                                                   "", strEnumItem));
                        }
                    }
                    else if (_foundMinE)
                    {
                        if ((enumerationItem <= minExclusive) || (enumerationItem > maxInclusive))
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                                                   "", strEnumItem));
                        }
                    }
                }
                else if (_foundMaxE)
                {
                    if (_foundMinI)
                    {
                        if ((enumerationItem < minInclusive) || (enumerationItem >= maxExclusive))
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                                                   "", strEnumItem));
                        }
                    }
                    else if (_foundMinE)
                    {
                        if ((enumerationItem <= minExclusive) || (enumerationItem >= maxExclusive))
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                                                   "", strEnumItem));
                        }
                    }
                }

                // check to see if the enum value matches the pattern if the
                // patterns are not null
                if (!Datatype.checkEnumPattern(strEnumItem, patterns))
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN,
                                                           "", strEnumItem));
                }

                // Each item is stored even when errors were recorded; the array reaches
                // _enumeration only through the commit below.
                enumeration[i] = enumerationItem;
            }
        }

        // The commit runs only when every check passed. Only bounds flagged in this call overwrite
        // their fields, so an absent bound keeps its old field value while its flag stays false.
        if (errors.size() == 0)
        {
            // set the values for all the facets
            if (_foundMinI)
            {
                _minInclusive = minInclusive;
            }

            if (_foundMinE)
            {
                _minExclusive = minExclusive;
            }

            if (_foundMaxI)
            {
                _maxInclusive = maxInclusive;
            }

            if (_foundMaxE)
            {
                _maxExclusive = maxExclusive;
            }

            // These three are replaced on every successful call, so a facet set with no
            // enumeration or pattern clears any committed earlier to null.
            _enumeration = enumeration;
            _strPatterns = strPatterns;
            _patterns = patterns;
        }
        else
        {
            // Restoring the four flags undoes the reset made at the start, so a rejected facet set
            // leaves the earlier bounds in force.
            _foundMinI = oldFoundMinI;
            _foundMinE = oldFoundMinE;
            _foundMaxI = oldFoundMaxI;
            _foundMaxE = oldFoundMaxE;
            Datatype.throwNSException(errors, locale);
        }

        cursor.destroy();
    }

    /**
     * Validates the value against the facets.
     *
     * @param value   The value to validate.
     * @param context The validation context that is being used.
     * @return Return true if successful.
     */
    public boolean validate(String value, Object context)
    {
        // White space is collapsed first, so the base check, the float parse and the pattern match
        // all see the same normalized string.
        value = Datatype.handleWhiteSpace(value, WHITE_SPACE_COLLAPSE_INT);

        boolean valid = true;

        // If the base check fails, false is returned at once and none of the float checks below
        // run.
        valid = super.validate(value, context);

        if (valid == false)
        {
            return false;
        }

        // convert the ValidationContext to a ValidationWorkspace
        ValidationWorkspace workspace = (ValidationWorkspace) context;

        if (workspace == null)
        {
            // if the workspace is null, then we cannot
            // perform the validation
            return false;
        }

        float v;

        try
        {
            // Float.valueOf also accepts forms such as "1e3", "NaN", "Infinity" and a trailing "f"
            // or "d"; only text it cannot parse reaches the catch.
            v = Float.valueOf(value).floatValue();
        }
        catch (Exception e)
        {
            valid = false;
            workspace.addError("DT-Float004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE,
                                                            ""));

            return valid;
        }

        // An enumeration takes priority over everything else. A match returns true at once and
        // skips bounds and patterns; a non-match adds one error and returns false. Values are
        // compared as floats, so "2.50" matches an enumerated 2.5.
        if (_enumeration != null)
        {
            for (int i = 0; i < _enumeration.length; i++)
            {
                if (v == _enumeration[i])
                {
                    return valid;
                }
            }

            valid = false;
            workspace.addError("DT-Float001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE,
                                                            ""));

            return valid;
        }

        // Bounds are tested in the order minInclusive, minExclusive, maxInclusive, maxExclusive.
        // After each one, isCompleted lets the workspace stop further checking; otherwise each
        // violated bound adds its own error.
        if (_foundMinI)
        {
            // check the minInclusive value
            if (v < _minInclusive)
            {
                workspace.addError("DT-Float002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN,
                                                                ""));
                valid = false;
            }
        }

        if (workspace.isCompleted())
        {
            return valid;
        }

        // Both minimum checks report under DT-Float002, and both maximum checks below report under
        // DT-Float003.
        if (_foundMinE)
        {
            // check the minExclsuive vlaue
            if (v <= _minExclusive)
            {
                workspace.addError("DT-Float002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN,
                                                                ""));
                valid = false;
            }
        }

        if (workspace.isCompleted())
        {
            return valid;
        }

        if (_foundMaxI)
        {
            // check the maxInclusive value
            if (v > _maxInclusive)
            {
                workspace.addError("DT-Float003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX,
                                                                ""));
                valid = false;
            }
        }

        if (workspace.isCompleted())
        {
            return valid;
        }

        // With maxExclusive 10, the value 10 fails because 10 >= 10, while 9.5 passes.
        if (_foundMaxE)
        {
            // check the MaxExclusive vlaue
            if (v >= _maxExclusive)
            {
                workspace.addError("DT-Float003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX,
                                                                ""));
                valid = false;
            }
        }

        if (workspace.isCompleted())
        {
            return valid;
        }

        // validate patterns
        if (!checkPattern(value, workspace))
        {
            // checkPattern receives the collapsed string, not the parsed float, so "1.0" and "1"
            // can give different results under the same pattern.
            valid = false;
        }

        return valid;
    }

    // implementing ValuesCodable interface

    /**
     * Sets values
     *
     * @param val Values to set from
     */
    public void setValues(Values val)
    {
        // initializing the facet values
        String s = null;
        // The base state is restored first, then the enumeration, flags and bounds under the keys
        // that getValues writes.
        super.setValues(val);

        String[] sa = (String[])val.get("enumeration");

        if (sa != null)
        {
            // convertTofloatArray drops unparsable entries, so the restored array can be shorter
            // than the stored one.
            this._enumeration = convertTofloatArray(sa);
        }

        // getValues stores the flags as "true" or "false" strings, which are read back here as
        // booleans.
        _foundMinI = val.getBoolean("foundMinI");
        _foundMinE = val.getBoolean("foundMinE");
        _foundMaxI = val.getBoolean("foundMaxI");
        _foundMaxE = val.getBoolean("foundMaxE");
        _initialized = val.getBoolean("initialized");

        try
        {
            s = val.getString("minInclusive");

            // A missing key leaves the field unchanged, while an unparsable string resets it to
            // the same default that setFacets uses for an absent bound.
            if (s != null)
            {
                _minInclusive = Float.valueOf(s).floatValue();
            }
        }
        catch (NumberFormatException e)
        {
            _minInclusive = Float.MIN_VALUE;
        }

        try
        {
            s = val.getString("minExclusive");

            if (s != null)
            {
                _minExclusive = Float.valueOf(s).floatValue();
            }
        }
        catch (NumberFormatException e)
        {
            _minExclusive = Float.MIN_VALUE;
        }

        try
        {
            s = val.getString("maxInclusive");

            if (s != null)
            {
                _maxInclusive = Float.valueOf(s).floatValue();
            }
        }
        catch (NumberFormatException e)
        {
            _maxInclusive = Float.MAX_VALUE;
        }

        try
        {
            s = val.getString("maxExclusive");

            if (s != null)
            {
                _maxExclusive = Float.valueOf(s).floatValue();
            }
        }
        catch (NumberFormatException e)
        {
            _maxExclusive = Float.MAX_VALUE;
        }
    }

    /**
     * Get the values
     *
     * @return an Values
     */
    public Values getValues()
    {
        // Flags are always written, but bounds are written only when initialized and flagged, so
        // setValues leaves unflagged bound fields as they were.
        Object[][] o = {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI", new Boolean(_foundMinI).toString()},
            {"foundMinE", new Boolean(_foundMinE).toString()},
            {"foundMaxI", new Boolean(_foundMaxI).toString()},
            {"foundMaxE", new Boolean(_foundMaxE).toString()},
            {"initialized", new Boolean(_initialized).toString()},
            {"minInclusive", _initialized && _foundMinI ? Float.toString(_minInclusive) : null},
            {"minExclusive", _initialized && _foundMinE ? Float.toString(_minExclusive) : null},
            {"maxInclusive", _initialized && _foundMaxI ? Float.toString(_maxInclusive) : null},
            {"maxExclusive", _initialized && _foundMaxE ? Float.toString(_maxExclusive) : null},
        };
        // These entries are layered onto the base class's Values, and the combined result is
        // returned.
        return (super.getValues().copyFrom(new Values(o)));
    }

    /**
     * Set data from IData
     *
     * @param data IData
     */
    public void setFromData(IData data)
    {
        // initializing the facet values
        String s = null;
        // Mirrors setValues for IData. first("enumeration") positions the cursor on that key
        // before its value is read as a string array.
        super.setFromData(data);

        IDataCursor idc = data.getCursor();

        if (idc.first("enumeration"))
        {
            this._enumeration = convertTofloatArray(IDataUtil.getStringArray(idc));
        }

        // These are read under the same key names that getAsData writes.
        _foundMinI = IDataUtil.getBoolean(idc, "foundMinI");
        _foundMinE = IDataUtil.getBoolean(idc, "foundMinE");
        _foundMaxI = IDataUtil.getBoolean(idc, "foundMaxI");
        _foundMaxE = IDataUtil.getBoolean(idc, "foundMaxE");
        _initialized = IDataUtil.getBoolean(idc, "initialized");

        try
        {
            s = IDataUtil.getString(idc, "minInclusive");

            if (s != null)
            {
                _minInclusive = Float.valueOf(s).floatValue();
            }
        }
        catch (NumberFormatException e)
        {
            _minInclusive = Float.MIN_VALUE;
        }

        try
        {
            s = IDataUtil.getString(idc, "minExclusive");

            if (s != null)
            {
                _minExclusive = Float.valueOf(s).floatValue();
            }
        }
        catch (NumberFormatException e)
        {
            _minExclusive = Float.MIN_VALUE;
        }

        try
        {
            s = IDataUtil.getString(idc, "maxInclusive");

            if (s != null)
            {
                _maxInclusive = Float.valueOf(s).floatValue();
            }
        }
        catch (NumberFormatException e)
        {
            _maxInclusive = Float.MAX_VALUE;
        }

        try
        {
            s = IDataUtil.getString(idc, "maxExclusive");

            if (s != null)
            {
                _maxExclusive = Float.valueOf(s).floatValue();
            }
        }
        catch (NumberFormatException e)
        {
            _maxExclusive = Float.MAX_VALUE;
        }

        idc.destroy();
    }

    /**
     * Get data as IData
     *
     * @return an IData
     */
    public IData getAsData()
    {
        // Unlike getValues, all four bounds are written whatever the flags say. After setFromData,
        // the flags, not the presence of the keys, decide which bounds validate applies.
        IData data = super.getAsData();
        IDataCursor cursor = data.getCursor();
        cursor.insertAfter("enumeration", convertToStringArray(_enumeration));
        IDataUtil.put(cursor, "foundMinI", new Boolean(_foundMinI).toString());
        IDataUtil.put(cursor, "foundMinE", new Boolean(_foundMinE).toString());
        IDataUtil.put(cursor, "foundMaxI", new Boolean(_foundMaxI).toString());
        IDataUtil.put(cursor, "foundMaxE", new Boolean(_foundMaxE).toString());
        IDataUtil.put(cursor, "initialized", new Boolean(_initialized).toString());
        cursor.insertAfter("maxInclusive", Float.toString(_maxInclusive));
        cursor.insertAfter("maxExclusive", Float.toString(_maxExclusive));
        cursor.insertAfter("minInclusive", Float.toString(_minInclusive));
        cursor.insertAfter("minExclusive", Float.toString(_minExclusive));
        cursor.destroy();

        return data;
    }

    /**
     * Get data for display
     *
     * @return a Values
     */
    public Values getView()
    {
        // Builds the same entries as getValues, layered onto the base class's view.
        Object[][] o = {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI", new Boolean(_foundMinI).toString()},
            {"foundMinE", new Boolean(_foundMinE).toString()},
            {"foundMaxI", new Boolean(_foundMaxI).toString()},
            {"foundMaxE", new Boolean(_foundMaxE).toString()},
            {"initialized", new Boolean(_initialized).toString()},
            {"minInclusive", _initialized && _foundMinI ? Float.toString(_minInclusive) : null},
            {"minExclusive", _initialized && _foundMinE ? Float.toString(_minExclusive) : null},
            {"maxInclusive", _initialized && _foundMaxI ? Float.toString(_maxInclusive) : null},
            {"maxExclusive", _initialized && _foundMaxE ? Float.toString(_maxExclusive) : null},
        };
        return (super.getView().copyFrom(new Values(o)));
    }

    /**
     * Convert from float[] to String[]
     */
    String[] convertToStringArray(float[] floatArray)
    {
        // A null array maps to null. Otherwise each element becomes its Float.toString form, for
        // example 2.5f becomes "2.5" and 3f becomes "3.0".
        if (floatArray == null)
        {
            return null;
        }

        String[] stringArray = new String[floatArray.length];

        for (int index = 0; index < stringArray.length; index++)
        {
            stringArray[index] = Float.toString(floatArray[index]);
        }

        return stringArray;
    }

    /**
     * Convert from String[] to float[]
     */
    float[] convertTofloatArray(String[] stringArray)
    {
        if (stringArray == null)
        {
            return null;
        }

        // Parsed values are collected first, because the number of valid entries is known only
        // after the loop.
        Vector temp = new Vector();

        for (int index = 0; index < stringArray.length; index++)
        {
            try
            {
                // new Float(String) parses the way Float.valueOf does, so a bad entry throws
                // NumberFormatException and is skipped.
                temp.addElement(new Float(stringArray[index]));
            }
            catch (NumberFormatException e)
            {
                // values that are not floats are skipped
            }
        }

        float[] floatArray = new float[temp.size()];

        for (int index = 0; index < floatArray.length; index++)
        {
            floatArray[index] = ((Float) temp.elementAt(index)).floatValue();
        }

        return floatArray;
    }

    /**
     * Compares two strings as float values, so "1.0" equals "1". Float.equals compares bit
     * patterns, so NaN equals NaN while 0.0 and -0.0 are unequal. Any null argument returns false,
     * and an unparsable string throws NumberFormatException.
     */
    public boolean equals(String val1, String val2)
    {
        if (val1 != null && val2 != null)
        {
            Float d1 = Float.valueOf(val1);
            Float d2 = Float.valueOf(val2);
            return d1.equals(d2);
        }
        return false;
    }
}
