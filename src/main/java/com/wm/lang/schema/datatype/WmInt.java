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
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

/**
 * A 32-bit signed integer datatype.
 *
 * <P>The following equality is possible for this datatype:
 *
 * <P>WmInt.equals(String value1, String value2);
 *
 * <P>This equality will return true if the Integer object created from value1 is
 * equal to the Integer object created from value2.
 */
public class WmInt extends Datatype implements Errors, ValuesCodable
{
	private static final String ERR001 = "DT-INT001";
	private static final String MSG001 = "Value does not conform to datatype ";


    int[] _enumeration;
    int _maxInclusive;
    int _maxExclusive;
    int _minInclusive;
    int _minExclusive;
    boolean _initialized = false;
    boolean _foundMinI = false;
    boolean _foundMinE = false;
    boolean _foundMaxI = false;
    boolean _foundMaxE = false;
    private static NSRecord _nsRecord = null;

    /**
     * Get the values of the enumeration facet.
     * Enumeration values are treated as a logical list when validating.  If a value
     * does not match one of the enumeration values, then the String is not valid.
     * Enumerations are restricted to the value space and the range set by the
     * maxInclusive, maxExclusive, minInclusive, and minExclusive facets.
     *
     * @return an array of facet values for enumeration facets.
     */
    public int [] getEnumeration()
    {
        return _enumeration;
    }

    /**
     *  Get the maxInclusive for this datatype.
     *  This is the inclusive maximum of the value range set by a datatype constraint.
     */
    public int getMaxInclusive()
    {
        return _maxInclusive;
    }

    /**
     *  Get the maxExclusive for this datatype.
     *  This is the exclusive maximum of the value range set by a datatype constraint.
     */

    public int getMaxExclusive()
    {
        return _maxExclusive;
    }

    /**
     *  Get the minInclusive for this datatype.
     *  This is the inclusive minimum of the value range set by a datatype constraint.
     */
    public int getMinInclusive()
    {
        return _minInclusive;
    }

    /**
     *  Get the minExclusive for this datatype.
     *  This is the exclusive minimum of the value range set by a datatype constraint.
     */
    public int getMinExclusive()
    {
        return _minExclusive;
    }

    /**
     * Set an enumeration of values.
     * Enumeration values are treated as a logical list when validating.  If a value
     * does not match one of the enumeration values, then the String is not valid.
     *
     * @param enumeration an array of legal enumerated values.
     *
     */
    public void setEnumeration(int[] enumeration)
    {
        this._enumeration = enumeration;
    }

    /**
     *  Set the maxInclusive for this Datatype.
     *  This datatype constraint sets the maximum value, inclusive of the
     *  value set by this constraint.
     */
    public void setMaxInclusive(int maxInclusive)
    {
        this._maxInclusive = maxInclusive;
    }

    /**
     *  Set the maxExclusive for this Datatype.
     *  This datatype constraint sets the maximum value, exclusive of the
     *  value set by this constraint.
     */
    public void setMaxExclusive(int maxExclusive)
    {
        this._maxExclusive = maxExclusive;
    }

    /**
     *  Set the minInclusive for this Datatype.
     *  This datatype constraint sets the minimum value, inclusive of the
     *  value set by this constraint.
     */
    public void setMinInclusive(int minInclusive)
    {
        this._minInclusive = minInclusive;
    }

    /**
     *  Set the minExclusive for this Datatype.
     *  This datatype constraint sets the minimum value, exclusive of the
     *  value set by this constraint.
     */
    public void setMinExclusive(int minExclusive)
    {
        this._minExclusive = minExclusive;
    }

    /**
     *  Get an ns-record representation of the metadata for this datatype.
     *
     * @return an ns-record representation of the metadata for this datatype.
     */
    public NSRecord getFacetsMetadata()
    {
        // Built lazily into a static shared by all instances; two threads may each build one, and
        // the last assignment wins.
        if (_nsRecord == null)
        {
            NSField nsf;
            _nsRecord = new NSRecord(null);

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
     *  Get the applicable facets for this datatype.
     *  Facets returned are those of the superclass plus enumeration, maxInclusive,
     *  maxExclusive, minInclusive and minExclusive.
     *
     * @return the applicable facets for this datatype.
     */
    public IData getFacets()
    {
        // A bound is reported only once facets were set and that bound was found; otherwise the
        // key maps to null.
        Object[][] o = {
            {"enumeration", convertToStringArray(_enumeration)},
            {"minInclusive", (_initialized && _foundMinI)? Integer.toString(_minInclusive) : null},
            {"minExclusive", (_initialized && _foundMinE)? Integer.toString(_minExclusive) : null},
            {"maxInclusive", (_initialized && _foundMaxI)? Integer.toString(_maxInclusive) : null},
            {"maxExclusive", (_initialized && _foundMaxE)? Integer.toString(_maxExclusive) : null}
        };

        // Entries here are merged into the superclass facets, so these keys override any of the
        // same name.
        IData data = super.getFacets();
        IDataUtil.merge(IDataFactory.create(o), data);
        return data;
    }

    /**
     *  Set the facets for this datatype.
     *  IData may contain the facets maxInclusive, maxExclusive, minInclusive,
     *  minExclusive, pattern and enumeration, besides those handled by the superclass.
     *
     * @param facets IData containing facets to apply to this datatype.
     * @param locale Locale used for the messages of a thrown exception.
     * @throws NSException if the facets cannot be correctly applied.
     */
    public void setFacets(IData facets, Locale locale) throws NSException
    {
        int maxInclusive = Integer.MAX_VALUE;
        int maxExclusive = Integer.MAX_VALUE;
        int minInclusive = Integer.MIN_VALUE;
        int minExclusive = Integer.MIN_VALUE;
        boolean foundMinI = false;
        boolean foundMinE = false;
        boolean foundMaxI = false;
        boolean foundMaxE = false;
        // Stays at Integer.MIN_VALUE until an enumeration item parses; when an item fails to
        // parse, the previous item's value (or MIN_VALUE for the first) is range-checked and
        // stored in its slot, but the recorded error keeps the whole enumeration from being
        // applied.
        int enumerationItem = Integer.MIN_VALUE;
        int[] enumeration = null;
        Pattern[] patterns = null;
        Vector errors = new Vector();
        // The superclass facets are applied first and are not rolled back if this method later
        // throws, so a failure here can leave superclass facets changed while the int bounds stay
        // as they were.
        super.setFacets(facets, locale);
        IDataCursor ic = facets.getCursor();
        String minI = IDataUtil.getString(ic, "minInclusive");
        String minE = IDataUtil.getString(ic, "minExclusive");
        String maxI = IDataUtil.getString(ic, "maxInclusive");
        String maxE = IDataUtil.getString(ic, "maxExclusive");
        // Set even when validation of the new facets fails, so getFacets and getValues report the
        // stored bounds from then on.
        _initialized = true;

        // minInclusive wins over minExclusive: when both are given, only the inclusive value is
        // parsed and the pair is reported as an error.
        if (minI != null)
        {
            foundMinI = true;
            try
            {
                minInclusive = Integer.valueOf(minI).intValue();
            }
            catch (NumberFormatException e)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_I, ""));
            }
            // Both lower bounds at once are rejected; minExclusive is never parsed in this case.
            if (minE != null)
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE, ""));
        }
        else
        {
            try
            {
                if (minE != null)
                {
                    foundMinE = true;
                    minExclusive = Integer.valueOf(minE).intValue();
                }
            }
            catch (NumberFormatException e)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_E, ""));
            }
        }

        // Same rule as the lower bound: maxInclusive takes precedence and maxExclusive alongside
        // it is an error.
        if (maxI != null)
        {
            foundMaxI = true;
            try
            {
                maxInclusive = Integer.valueOf(maxI).intValue();
            }
            catch (NumberFormatException e)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_I, ""));
            }
            if (maxE != null)
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE, ""));
        }
        else
        {
            try
            {
                if (maxE != null)
                {
                    foundMaxE = true;
                    maxExclusive = Integer.valueOf(maxE).intValue();
                }
            }
            catch (NumberFormatException e)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_E, ""));
            }
        }

        // Only the relative order of the bounds is checked; an empty range such as minExclusive 5
        // with maxExclusive 6 passes here because only a strict less-than is tested.
        if (foundMaxI)
        {
            if ((foundMinI) && (maxInclusive < minInclusive))
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINI, ""));
            if ((foundMinE) && (maxInclusive < minExclusive))
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINE, ""));
        }
        if (foundMaxE)
        {
            if ((foundMinI) && (maxExclusive < minInclusive))
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINI, ""));
            if ((foundMinE) && (maxExclusive < minExclusive))
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINE, ""));
        }

        // Empty pattern strings leave a null slot in the compiled array, keeping indexes aligned
        // with strPatterns.
        String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
        //Compile the pattern list
        if (strPatterns != null)
        {
            patterns = new Pattern[strPatterns.length];
            for (int i = 0; i < strPatterns.length; i++)
            {
                if (strPatterns[i].length() > 0)
                {
                    try
                    {
                        // The shared compiler is guarded because it is used from every datatype
                        // instance.
                        synchronized (_compiler)
                        {
                            patterns[i] = _compiler.compile(strPatterns[i]);
                        }
                    }
                    catch (MalformedPatternException mpe)
                    {
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_REGEX, "", strPatterns[i]));
                    }
                }
            }
        }

        // Each item must parse as an int, lie inside the new bounds and match the new patterns;
        // every failure is collected rather than stopping at the first.
        String[] strEnum = (String[]) IDataUtil.get(ic, "enumeration");
        if (strEnum != null)
        {
            String strEnumItem;
            enumeration = new int[strEnum.length];
            for (int i = 0; i < strEnum.length; i++)
            {
                strEnumItem = strEnum[i];
                try
                {
                    enumerationItem = Integer.valueOf(strEnumItem).intValue();
                }
                catch (NumberFormatException e)
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE, "", strEnumItem));
                }
                // Range is only checked when both a lower and an upper bound are present; with one
                // bound alone the item is not range-checked.
                if (foundMaxI)
                {
                    if (foundMinI)
                    {
                        if (enumerationItem < minInclusive || enumerationItem > maxInclusive)
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", strEnumItem));
                    }
                    else if (foundMinE)
                    {
                        if (enumerationItem <= minExclusive || enumerationItem > maxInclusive)
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", strEnumItem));
                    }
                }
                else if (foundMaxE)
                {
                    if (foundMinI)
                    {
                        if (enumerationItem < minInclusive || enumerationItem >= maxExclusive)
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", strEnumItem));
                    }
                    else if (foundMinE)
                    {
                        if (enumerationItem <= minExclusive || enumerationItem >= maxExclusive)
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", strEnumItem));
                    }
                }
                // Patterns are matched against the item's original text, not its parsed value, so
                // "007" and "7" may differ here.
                if (!Datatype.checkEnumPattern(strEnumItem, patterns))
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, "", strEnumItem));

                enumeration[i] = enumerationItem;
            }
        }

        ic.destroy();

        // All facets are committed together and only when every check passed; otherwise the
        // collected messages are thrown and the int bounds, enumeration and patterns keep their
        // previous values.
        if (errors.size() == 0)
        {
            // A bound that was not supplied keeps its old value; only the found flag is cleared,
            // and the flag alone decides whether the bound is enforced.
            if (foundMinI)
                _minInclusive = minInclusive;
            _foundMinI = foundMinI;

            if (foundMinE)
                _minExclusive = minExclusive;
            _foundMinE = foundMinE;

            if (foundMaxI)
                _maxInclusive = maxInclusive;
            _foundMaxI = foundMaxI;

            if (foundMaxE)
                _maxExclusive = maxExclusive;
            _foundMaxE = foundMaxE;

            _enumeration = enumeration;
            _strPatterns = strPatterns;
            _patterns = patterns;
        }
        else
            Datatype.throwNSException(errors, locale);
    }

    /**
     * Validate a string against this datatype and the valid range of data for this datatype.
     *
     * @param s the string to validate
     * @param context the ValidationWorkspace collecting validation errors.
     *
     * @return true if the string is valid.
     */
    public boolean validate(String s, Object context)
    {
        // Collapses whitespace before any check, so the parsed value, the enumeration match and
        // the pattern check all see the normalized string.
        s = Datatype.handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT);
        boolean valid = true;

        // The superclass checks run first, and a failure there stops validation before the value
        // is parsed.
        valid = super.validate(s, context);
        if (!valid)
            return false;

		ValidationWorkspace workspace = (ValidationWorkspace) context;
		// Without a workspace no error can be recorded, so the value is simply rejected.
		if (workspace == null)
		{
            return false;
        }

        int value;

        try
        {
            // Values outside the 32-bit range, such as "2147483648", fail to parse and are
            // reported as invalid rather than out of range.
            value = Integer.valueOf(s).intValue();
        }
        catch (NumberFormatException e)
        {
			workspace.addError("DT-Int004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
            valid = false;
            return valid;
        }

        // When an enumeration is set it replaces every later check: a listed value is accepted
        // without bounds or pattern checks, and any other value fails.
        if (_enumeration != null)
        {
            for (int i = 0; i < _enumeration.length; i++)
            {
                if (value == _enumeration[i])
                    return valid;
            }
            workspace.addError("DT-Int001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
            valid = false;
            return valid;
        }

        // Bounds are checked in a fixed order: min inclusive, min exclusive, max inclusive, max
        // exclusive, then patterns.
        if (_foundMinI)
        {
            if (value < _minInclusive)
            {
                workspace.addError("DT-Int002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
                valid = false;
            }
        }

        // Once the workspace reports completion, the remaining checks are skipped and the current
        // result is returned.
        if (workspace.isCompleted())
            return valid;

        if (_foundMinE)
        {
            if (value <= _minExclusive)
            {
                workspace.addError("DT-Int002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
                valid = false;
            }
        }

        if (workspace.isCompleted())
            return valid;

        if (_foundMaxI)
        {
            if (value > _maxInclusive)
            {
                workspace.addError("DT-Int003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
                valid = false;
            }
        }

        if (workspace.isCompleted())
            return valid;

        if (_foundMaxE)
        {
            if (value >= _maxExclusive)
            {
                workspace.addError("DT-Int003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
                valid = false;
            }
        }

        if (workspace.isCompleted())
            return valid;

        // Patterns see the whitespace-normalized string, not the parsed number.
        if (!checkPattern(s, workspace))
            valid = false;

        return valid;
    }

    /**
     * Set the value of the datatype from the provided Values object.
     * <br>The Values object should look like this instance's getValues() method
     * result.  The item keys should match the fields for this datatype, or
     * the fields of a parent class.
     *
     * @param val A Values object containing the values for this datatype.
     */
    public void setValues(Values val)
    {
        String s = null;
        super.setValues(val);
        String[] stringArray;
        // A missing enumeration key leaves the current enumeration in place instead of clearing
        // it.
        stringArray = (String[]) val.get("enumeration");
        if (stringArray != null)
            _enumeration = convertTointArray(stringArray);
        _foundMinI = val.getBoolean("foundMinI");
        _foundMinE = val.getBoolean("foundMinE");
        _foundMaxI = val.getBoolean("foundMaxI");
        _foundMaxE = val.getBoolean("foundMaxE");
        // The found flags and initialized are restored before the bounds, but they are
        // independent: a flag can be true while its bound string is absent, in which case the old
        // field value stays.
        _initialized = val.getBoolean("initialized");
        try
        {
            s = val.getString("minInclusive");
            if (s != null)
                _minInclusive = Integer.valueOf(s).intValue();
        }
        catch (NumberFormatException e)
        {
            // An unparsable stored bound falls back to the widest int limit, so that bound no
            // longer excludes any value.
            _minInclusive = Integer.MIN_VALUE;
        }
        try
        {
            s = val.getString("minExclusive");
            if (s != null)
                _minExclusive = Integer.valueOf(s).intValue();
        }
        catch (NumberFormatException e)
        {
            _minExclusive = Integer.MIN_VALUE;
        }
        try
        {
            s = val.getString("maxInclusive");
            if (s != null)
                _maxInclusive = Integer.valueOf(s).intValue();
        }
        catch (NumberFormatException e)
        {
            _maxInclusive = Integer.MAX_VALUE;
        }
        try
        {
            s = val.getString("maxExclusive");
            if (s != null)
                _maxExclusive = Integer.valueOf(s).intValue();
        }
        catch (NumberFormatException e)
        {
            _maxExclusive = Integer.MAX_VALUE;
        }
    }

    /**
     * Get a Values object representing the contents of this instance.
     */
    public Values getValues()
    {
        // Flags are written as "true"/"false" strings and bounds as decimal strings, matching what
        // setValues reads back.
        Object[][] o = {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI", new Boolean(_foundMinI).toString()},
            {"foundMinE", new Boolean(_foundMinE).toString()},
            {"foundMaxI", new Boolean(_foundMaxI).toString()},
            {"foundMaxE", new Boolean(_foundMaxE).toString()},
            {"initialized", new Boolean(_initialized).toString()},
            {"minInclusive", (_initialized && _foundMinI)? Integer.toString(_minInclusive) : null},
            {"minExclusive", (_initialized && _foundMinE)? Integer.toString(_minExclusive) : null},
            {"maxInclusive", (_initialized && _foundMaxI)? Integer.toString(_maxInclusive) : null},
            {"maxExclusive", (_initialized && _foundMaxE)? Integer.toString(_maxExclusive) : null}
        };
        // Entries here take precedence over superclass values with the same key.
        return super.getValues().copyFrom(new Values(o));
    }

    /**
     *  Set the value of a datatype from a das-format document.
     *  This method expects IData to be in das format.
     *  If a field exists, information is extracted from it and applied to
     *  this datatype.
     *
     * @param data IData representing a das-format document.
     */
    public void setFromData(IData data)
    {
        super.setFromData(data);
        IDataCursor idc = data.getCursor();
        // The enumeration is replaced only when the key is present; invalid entries are dropped by
        // convertTointArray.
        if (idc.first("enumeration"))
            _enumeration = convertTointArray(IDataUtil.getStringArray(idc));
        _foundMinI = IDataUtil.getBoolean(idc, "foundMinI");
        _foundMinE = IDataUtil.getBoolean(idc, "foundMinE");
        _foundMaxI = IDataUtil.getBoolean(idc, "foundMaxI");
        _foundMaxE = IDataUtil.getBoolean(idc, "foundMaxE");
        _initialized = IDataUtil.getBoolean(idc, "initialized");
        try
        {
            // Same fallback rule as setValues: a bound that cannot be parsed becomes the matching
            // int limit.
            if (idc.first("minInclusive"))
                _minInclusive = Integer.valueOf(IDataUtil.getString(idc)).intValue();
        }
        catch (NumberFormatException e)
        {
            _minInclusive = Integer.MIN_VALUE;
        }

        try
        {
            if (idc.first("minExclusive"))
                _minExclusive = Integer.valueOf(IDataUtil.getString(idc)).intValue();
        }
        catch (NumberFormatException e)
        {
            _minExclusive = Integer.MIN_VALUE;
        }

        try
        {
            if (idc.first("maxInclusive"))
                _maxInclusive = Integer.valueOf(IDataUtil.getString(idc)).intValue();
        }
        catch (NumberFormatException e)
        {
            _maxInclusive = Integer.MAX_VALUE;
        }

        try
        {
            if (idc.first("maxExclusive"))
                _maxExclusive = Integer.valueOf(IDataUtil.getString(idc)).intValue();
        }
        catch (NumberFormatException e)
        {
            _maxExclusive = Integer.MAX_VALUE;
        }
        idc.destroy();
    }

    /**
     *  Return the IData representation of this datatype object.
     *  This method creates an IData structure in das format for this object.
     *
     * @return IData representation of this object.
     */
    public IData getAsData()
    {
        // Same layout as getValues so that setFromData can read it back.
        Object[][] o = {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI", new Boolean(_foundMinI).toString()},
            {"foundMinE", new Boolean(_foundMinE).toString()},
            {"foundMaxI", new Boolean(_foundMaxI).toString()},
            {"foundMaxE", new Boolean(_foundMaxE).toString()},
            {"initialized", new Boolean(_initialized).toString()},
            {"minInclusive", (_initialized && _foundMinI)? Integer.toString(_minInclusive) : null},
            {"minExclusive", (_initialized && _foundMinE)? Integer.toString(_minExclusive) : null},
            {"maxInclusive", (_initialized && _foundMaxI)? Integer.toString(_maxInclusive) : null},
            {"maxExclusive", (_initialized && _foundMaxE)? Integer.toString(_maxExclusive) : null}
        };
        IData data = super.getAsData();
        IDataUtil.merge(IDataFactory.create(o), data);
        return data;
    }

    public Values getView()
    {
        // Same keys as getValues, overlaid on the superclass view.
        Object[][] o = {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI", new Boolean(_foundMinI).toString()},
            {"foundMinE", new Boolean(_foundMinE).toString()},
            {"foundMaxI", new Boolean(_foundMaxI).toString()},
            {"foundMaxE", new Boolean(_foundMaxE).toString()},
            {"initialized", new Boolean(_initialized).toString()},
            {"minInclusive", (_initialized && _foundMinI)? Integer.toString(_minInclusive) : null},
            {"minExclusive", (_initialized && _foundMinE)? Integer.toString(_minExclusive) : null},
            {"maxInclusive", (_initialized && _foundMaxI)? Integer.toString(_maxInclusive) : null},
            {"maxExclusive", (_initialized && _foundMaxE)? Integer.toString(_maxExclusive) : null}
            };
        return super.getView().copyFrom(new Values(o));
    }

    /**
     * Returns null for a null array so that absent enumerations stay absent once serialized.
     */
    String[] convertToStringArray(int [] intArray)
    {
        if (intArray == null)
            return null;
        String[] stringArray = new String[intArray.length];
        for (int index = 0; index < stringArray.length; index++)
        {
            stringArray[index] = Integer.toString(intArray[index]);
        }
        return stringArray;
    }

    /**
     * Entries that do not parse as int are skipped, so the result can be shorter than the input;
     * for example {"1","x","3"} gives {1,3}.
     */
    int [] convertTointArray(String[] stringArray)
    {
        if (stringArray == null)
            return null;
        Vector temp = new Vector();

        for (int index = 0; index < stringArray.length; index++)
        {
            try
            {
                temp.addElement(new Integer(stringArray[index]));
            }
            catch (NumberFormatException e)
            {
                //don't add anything to the list
            }
        }

        int[] intArray = new int[temp.size()];
        for (int index = 0; index < intArray.length; index++)
        {
            intArray[index] = ((Integer)temp.elementAt(index)).intValue();
        }
        return intArray;
    }

    /**
     * This method checks equality between the Integer values represented by the two Strings.
     *
     * @return true if the two Strings represent the same Integer value.
     */
    public boolean equals(String s1, String s2)
    {
        // A null on either side is never equal, even when both are null.
        if (s1 == null || s2 == null)
            return false;

        // Throws NumberFormatException when either string is not an int; leading whitespace is not
        // trimmed here.
        Integer d1 = Integer.valueOf(s1);
        Integer d2 = Integer.valueOf(s2);

        return d1.equals(d2);
    }

    /**
  	 * Creates and initializes a new empty WmInt instance.
  	 */
  	public WmInt()
  	{
  		super();
  	}

	/**
     * Test method.
     *
     * @param args command line args.
     */
    public static void main(String[] args)
    {
        // Exercises a WmLong rather than this class, setting the full int range and then deriving
        // a type with maxExclusive 97.
        SimpleType st = new WmLong();
        IData facets = IDataFactory.create();
        IDataCursor icf = facets.getCursor();
        icf.insertAfter("minInclusive", "-2147483648");
        icf.insertAfter("maxInclusive", "2147483647");
        icf.destroy();
        try
        {
            IData in = st.getFacets();
            System.out.println(in);
            IDataUtil.copy(in, facets);
            st.setFacets(in);

            st = Datatype.deriveFrom((Datatype) st);

            in = st.getFacets();
            System.out.println(st.getFacets());
            IDataCursor ic = in.getCursor();
            ic.insertAfter("maxExclusive", "97");
            ic.destroy();
            st.setFacets(in);
            System.out.println(st.getFacets());
        }
        catch (Exception ex)
        {
            System.out.println(ex);
        }
    }
}
