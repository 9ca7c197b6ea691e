/*
 * Validates duration strings against facets: an enumeration, an inclusive or exclusive minimum and
 * maximum, and regex patterns. Each duration is turned into a count of seconds with
 * Datatype.convertToSeconds, and the checks compare those numbers. setFacets checks a new facet
 * set as a whole and collects every problem, then either commits all fields together or throws.
 * validate reads those fields to test one value and records each failure in a ValidationWorkspace.
 * Each bound is held twice: as its original string, which marks it as set and is what gets written
 * out, and as seconds, which is what comparisons use.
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

/**
 * Holds the facet state for duration values. The found flags and string fields decide which bounds
 * are in force, and the double fields hold their seconds. The save and restore pairs write and
 * read the same key names.
 */
public class WmTimeDuration extends Datatype implements Errors, ValuesCodable
{
    private static final long secOfyear = 60 * 60 * 24 * 365;

    private static final long secOfMon = 60 * 60 * 24 * 30;

    private static final long secOfDay = 60 * 60 * 24;

    private static final long secOfHour = 60 * 60;

    /**
     * Allowed duration strings. validate matches them by exact string after collapsing whitespace,
     * not by seconds. Null means no enumeration facet is set.
     */
    String[] _enum;

    /**
     * Bounds in seconds as returned by convertToSeconds. Each one counts only while its string
     * field or found flag is set, because a bound that is absent leaves the old number in place.
     */
    double _minInclusive;

    double _minExclusive;

    double _maxInclusive;

    double _maxExclusive;

    /**
     * Original bound strings. validate treats a non-null string as a bound that is in force, and
     * setValues and setFromData set it to null when the stored string no longer converts.
     */
    String _sminInclusive;

    String _sminExclusive;

    String _smaxInclusive;

    String _smaxExclusive;

    /**
     * Becomes true once setFacets has run. While it is false, every method that writes facets out
     * emits null for all four bounds, whatever strings are held.
     */
    boolean _initialized = false;

    /**
     * Mark which bounds the last successful setFacets accepted. They gate which strings are
     * written out, and setFacets never sets both flags of a min pair or of a max pair.
     */
    boolean _foundMinI = false;

    boolean _foundMinE = false;

    boolean _foundMaxI = false;

    boolean _foundMaxE = false;

    /**
     * Shared by all instances and built on the first call to getFacetsMetadata.
     */
    private static NSRecord _nsRecord = null;
    /**
     * Returns the stored array itself, so a caller that changes it changes the enumeration used by
     * validate.
     */
    public String[] getEnumeration()
    {
        return _enum;
    }

    public double getMaxInclusive()
    {
        return _maxInclusive;
    }

    public double getMaxExclusive()
    {
        return _maxExclusive;
    }
    
    public double getMinInclusive()
   {
        return _minInclusive;
    }

    public double getMinExclusive()
    {
        return _minExclusive;
    }

    /**
     * Keeps the caller's array as is, with no copy.
     */
    public void setEnumeration(String[] sa)
    {
        _enum = sa;
    }

    /**
     * These setters change only the seconds value. validate applies the new number only while the
     * matching string field is non-null, and the write-out methods still emit the old string.
     */
    public void setMaxInclusive(double maxInclusive)
    {
        _maxInclusive = maxInclusive;
    }

    public void setMaxExclusive(double maxExclusive)
    {
        _maxExclusive = maxExclusive;
    }
    
    public void setMinInclusive(double minInclusive)
    {
        _minInclusive = minInclusive;
    }

    public void setMinExclusive(double minExclusive)
    {
        _minExclusive = minExclusive;
    }

    /**
     * Returns an NSRecord that contains metadata about the type-specific
     * facets for the WmTimeDuration data type.
     * @return The NSRecord for WmTimeDuration facets.
     */
    public NSRecord getFacetsMetadata()
    {
        // Built lazily. The six fields mirror the keys setFacets reads: enumeration and pattern
        // get a last argument of 1, and the four bounds get 0.
        if (_nsRecord == null)
        {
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

    /**
     * Returns an IData that contains the assembled facets: the facets of the
     * super class merged with the enumeration and range facets of this type.
     * @return The facets for this Datatype as an IData.
     */
    public IData getFacets()
    {
        // Bounds are written as their original strings. Each is null unless setFacets has run and
        // that bound was accepted, so a bare number with no flag is never shown.
        Object[][] o = {
                { "enumeration", _enum },
                { "minInclusive", (!_initialized || !_foundMinI) ? null : _sminInclusive },
                { "minExclusive", (!_initialized || !_foundMinE) ? null : _sminExclusive },
                { "maxInclusive", (!_initialized || !_foundMaxI) ? null : _smaxInclusive },
                { "maxExclusive", (!_initialized || !_foundMaxE) ? null : _smaxExclusive }
        };
        IData val = super.getFacets();
        // Merges this type's entries into the super class IData, and that IData is what gets
        // returned.
        IDataUtil.merge(IDataFactory.create(o), val);
        return val;
    }
    
    /**
     * Checks the whole facet set before any field changes. Every parse, pairing, ordering, regex
     * and enumeration problem is appended to errors. Only when the list stays empty are the
     * bounds, enumeration, patterns and flags assigned together; otherwise throwNSException
     * reports all of them in the given locale.
     */
    public void setFacets(IData facets, Locale locale) throws NSException
    {
        // Starting values for bounds that are not given. They never reach the fields, because each
        // field is assigned only when its found flag is true.
        double maxInclusive = Double.MAX_VALUE;
        double maxExclusive = Double.MAX_VALUE;
        double minInclusive = Double.MIN_VALUE;
        double minExclusive = Double.MIN_VALUE;
        Pattern[] patterns = null;

        boolean foundMinI = false;
        boolean foundMaxI = false;
        boolean foundMinE = false;
        boolean foundMaxE = false;
        Vector errors = new Vector();
        double value = Double.MIN_VALUE;

        // The super class facets are applied first, and _initialized becomes true even if this
        // method throws later.
        super.setFacets(facets, locale);

        // set initialized flag
        _initialized = true;

        IDataCursor ic = facets.getCursor();
        String minI = IDataUtil.getString(ic, "minInclusive");
        String minE = IDataUtil.getString(ic, "minExclusive");
        String maxI = IDataUtil.getString(ic, "maxInclusive");
        String maxE = IDataUtil.getString(ic, "maxExclusive");
        // The inclusive minimum takes priority. When both minimums are given, minE is not parsed
        // and a NOT_BOTH error is added instead.
        if (minI != null)
        {
            foundMinI = true;
            try
            {
                minInclusive = Datatype.convertToSeconds(minI);
            }
            catch (NSException e)
            {
                errors.addElement(e.toString());
            }

            if (minE != null)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE, ""));
            }
        }
        else
        {
            try
            {
                if (minE != null)
                {
                    foundMinE = true;
                    minExclusive = Datatype.convertToSeconds(minE);
                }
            }
            catch (NSException e)
            {
                errors.addElement(e.toString());
            }
        }
        // The maximum pair follows the same rule as the minimum pair: the inclusive one is parsed,
        // and giving both adds an error.
        if (maxI != null)
        {
            foundMaxI = true;
            try
            {
                maxInclusive = Datatype.convertToSeconds(maxI);
            }
            catch (NSException e)
            {
                errors.addElement(e.toString());
            }
            if (maxE != null)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE, ""));
            }
        }
        else
        {
            try
            {
                if (maxE != null)
                {
                    foundMaxE = true;
                    maxExclusive = Datatype.convertToSeconds(maxE);
                }
            }
            catch (NSException e)
            {
                errors.addElement(e.toString());
            }
        }
        // Ordering checks compare seconds and run only for bounds that were found. Only a strictly
        // smaller maximum is an error, so a maxInclusive equal to minInclusive passes and allows
        // exactly one value.
        if (foundMaxI)
        {
            if (foundMinI)
            {
                if (maxInclusive < minInclusive)
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINI, ""));
                }
            }
            if (foundMinE)
            {
                if (maxInclusive < minExclusive)
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXI_LESS_THAN_MINE, ""));
                }
            }
        }

        if (foundMaxE)
        {
            if (foundMinI)
            {
                if (maxExclusive < minInclusive)
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINI, ""));
                }
            }
            if (foundMinE)
            {
                if (maxExclusive < minExclusive)
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAXE_LESS_THAN_MINE, ""));
                }
            }
        }
        // The enumeration and pattern arrays are read from the same cursor before it is destroyed
        // further down.
        String[] ss = (String[]) IDataUtil.get(ic, "enumeration");
        // get patterns
        String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
        if (strPatterns != null)
        {
            // The patterns array has one slot per string, so index i of patterns pairs with index
            // i of strPatterns.
            patterns = new Pattern[strPatterns.length];
            for (int i = 0; i < strPatterns.length; i++)
            {
                // An empty pattern string is skipped and leaves a null slot. The shared compiler
                // is locked while compiling, and a malformed pattern adds an INVALID_REGEX error
                // that names it.
                if (strPatterns[i].length() > 0)
                {
                    try
                    {
                        synchronized (Datatype._compiler)
                        {
                            patterns[i] = Datatype._compiler.compile(strPatterns[i]);
                        }
                    }
                    catch (MalformedPatternException mpe)
                    {
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_REGEX, "", strPatterns[i]));
                    }
                }
            } // for
        }

        // Each enumeration item must convert to seconds, fall inside the declared range and match
        // the patterns compiled above. A failure at any step adds its own error naming the item.
        if (ss != null)
        {
            String enumerationItem;
            for (int i = 0; i < ss.length; i++)
            {
                enumerationItem = ss[i];
                try
                {
                    value = Datatype.convertToSeconds(enumerationItem);
                }
                catch (NSException e)
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM, "", enumerationItem));
                }

                // The range is checked only when a maximum and a minimum are both present.
                // Inclusive bounds reject with < and >, exclusive ones with <= and >=. For
                // example, with minExclusive at 0 seconds and maxInclusive at 60 seconds, an item
                // at 0 is out of range and an item at 60 is in.
                if (foundMaxI)
                {
                    if (foundMinI)
                    {
                        if (value < minInclusive || value > maxInclusive)
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
                        }
                    }
                    else if (foundMinE)
                    {
                        if (value <= minExclusive || value > maxInclusive)
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
                        }
                    }
                }
                else if (foundMaxE)
                {
                    if (foundMinI)
                    {
                        if (value < minInclusive || value >= maxExclusive)
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
                        }
                    }
                    else if (foundMinE)
                    {
                        if (value <= minExclusive || value >= maxExclusive)
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", enumerationItem));
                        }
                    }
                }

                // now check the pattern
                if (!checkEnumPattern(enumerationItem, patterns))
                {
                    // checkEnumPattern receives the compiled array, which is null when no pattern
                    // facet was given.
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, "", enumerationItem));
                }

                ss[i] = enumerationItem;
            }
        }

        // facets cursor no longer needed
        ic.destroy();
        // Commit step. Each number is copied only when its flag is set, while each string is
        // either set or cleared, so a bound left out of the new facets reads as absent in
        // validate.
        if (errors.size() == 0)
        {
            if (foundMinI)
            {
                _minInclusive = minInclusive;
            }
            _sminInclusive = foundMinI ? minI : null;
            if (foundMinE)
            {
                _minExclusive = minExclusive;
            }
            _sminExclusive = foundMinE ? minE : null;
            if (foundMaxI)
            {
                _maxInclusive = maxInclusive;
            }
            _smaxInclusive = foundMaxI ? maxI : null;
            if (foundMaxE)
            {
                _maxExclusive = maxExclusive;
            }
            _smaxExclusive = foundMaxE ? maxE : null;
            _enum = ss;

            // _strPatterns and _patterns are inherited fields, replaced here together with this
            // class's own fields.
            _strPatterns = strPatterns;
            _patterns = patterns;

            // set flags
            _foundMinI = foundMinI;
            _foundMinE = foundMinE;
            _foundMaxI = foundMaxI;
            _foundMaxE = foundMaxE;
        }
        else
        {
            // Reports every collected message together. No field other than _initialized and those
            // set by the super class has changed.
            Datatype.throwNSException(errors, locale);
        }
    }

    /**
     * Validates that the string passed into the method is of this particular
     * data type and that it conforms to any facets. If the string fails validation,
     * the failure cause is recorded in the passed-in <code>ValidationWorkspace</code>.
     * @param s The string representation of the value to validate. This string is not
     * intended to be an exact character representation of the value as it is recorded
     * in the IData document.
     * @param context The <code>ValidationWorkspace</code> the string value is validated
     * against. If it is null, the value is reported as invalid.
     * @return false if the string does not qualify for this data type;
     * true if it does.
     */
    public boolean validate(String s, Object context)
    {
        // Whitespace is collapsed first, so the super class check, the enumeration match and the
        // pattern check all see the collapsed string.
        s = Datatype.handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT);
        boolean valid = true;
        // A failure in the super class check ends validation at once, with no duration-specific
        // errors added.
        valid = super.validate(s, context);
        if (valid == false) return false; // cancel validation

        ValidationWorkspace workspace = (ValidationWorkspace) context;
        // A null context returns false without recording any error.
        if (workspace == null) return false;

        double value;
        try
        {
            // If the value does not convert, DT-TimeDuration004 is recorded and the method returns
            // at once, because range checks need a number.
            value = Datatype.convertToSeconds(s);
        }
        catch (NSException e)
        {
            valid = false;
            workspace.addError("DT-TimeDuration004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
            // not a valid ISO duration, so no range checks are possible
            return valid;
        }

        // With an enumeration, the value must equal an entry character for character. For example,
        // PT60S does not match an entry PT1M even if both convert to the same seconds. A match
        // returns true without the range and pattern checks; a miss records DT-TimeDuration001 and
        // returns false.
        if (_enum != null)
        {
            for (int i = 0; i < _enum.length; i++)
            {
                if (s.equals(_enum[i])) return valid;
            }
            //if you get here then the object is not in the enumeration list
            valid = false;
            workspace.addError("DT-TimeDuration001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));

            // no further testing.
            return valid;
        }

        // Range checks use the string fields to tell whether a bound is set and the seconds fields
        // to compare. Both minimum failures share code DT-TimeDuration002, and both maximum
        // failures share DT-TimeDuration003.
        if (_sminInclusive != null && (value < _minInclusive))
        {
            workspace.addError("DT-TimeDuration002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }

        // After each check the workspace may report that it is completed, which stops the
        // remaining checks; otherwise every failure is collected in turn.
        if (workspace.isCompleted()) return valid;
        if (_sminExclusive != null && (value <= _minExclusive))
        {
            workspace.addError("DT-TimeDuration002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }

        if (workspace.isCompleted()) return valid;
        if (_smaxInclusive != null && (value > _maxInclusive))
        {
            workspace.addError("DT-TimeDuration003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }

        if (workspace.isCompleted()) return valid;
        if (_smaxExclusive != null && (value >= _maxExclusive))
        {
            workspace.addError("DT-TimeDuration003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }

        if (workspace.isCompleted()) return valid;
        // The pattern check runs last and records its own errors through the workspace.
        if (!checkPattern(s, workspace)) valid = false;

        return valid;
    }

    /**
     * Restores state saved by getValues. The found and initialized flags are read from their
     * string forms, and each bound string is stored and converted to seconds. A string that fails
     * to convert is cleared so validate ignores it. An absent enumeration keeps the current one.
     */
    public void setValues(Values val)
    {
        String s = null;

        super.setValues(val);

        String[] sa = null;
        // enumeration list

        sa = (String[]) val.get("enumeration");

        if (sa != null)
        {
            _enum = sa;
        }

        _foundMinI = val.getBoolean("foundMinI");
        _foundMinE = val.getBoolean("foundMinE");
        _foundMaxI = val.getBoolean("foundMaxI");
        _foundMaxE = val.getBoolean("foundMaxE");
        _initialized = val.getBoolean("initialized");

        // minInclusive
        try
        {
            s = val.getString("minInclusive");
            _sminInclusive = s;
            // The number is converted only for a present string, so an absent bound keeps its old
            // seconds value behind a null string.
            if (s != null)
                _minInclusive = Datatype.convertToSeconds(s);
        }
        catch (NSException e)
        {
            _sminInclusive = null;
        }
        // minExclusive
        try
        {
            s = val.getString("minExclusive");
            _sminExclusive = s;
            if (s != null)
                _minExclusive = Datatype.convertToSeconds(s);
        }
        catch (NSException e)
        {
            _sminExclusive = null;
        }

        //maxInclusive
        try
        {
            s = val.getString("maxInclusive");
            _smaxInclusive = s;
            if (s != null)
                _maxInclusive = Datatype.convertToSeconds(s);
        }
        catch (NSException e)
        {
            _smaxInclusive = null;
        }

        //maxExclusive
        try
        {
            s = val.getString("maxExclusive");
            _smaxExclusive = s;
            if (s != null)
                _maxExclusive = Datatype.convertToSeconds(s);
        }
        catch (NSException e)
        {
            _smaxExclusive = null;
        }
    }

    /**
     * Writes the keys that setValues reads. Booleans are written as "true" or "false", and bounds
     * only when the instance is initialized and the bound is flagged. The entries are layered onto
     * the super class Values with copyFrom.
     */
    public Values getValues()
    {
        Object[][] o = {
                { "enumeration", _enum },
                { "foundMinI", new Boolean(_foundMinI).toString() },
                { "foundMinE", new Boolean(_foundMinE).toString() },
                { "foundMaxI", new Boolean(_foundMaxI).toString() },
                { "foundMaxE", new Boolean(_foundMaxE).toString() },
                { "initialized", new Boolean(_initialized).toString() },
                { "minInclusive", (!_initialized || !_foundMinI) ? null : _sminInclusive },
                { "minExclusive", (!_initialized || !_foundMinE) ? null : _sminExclusive },
                { "maxInclusive", (!_initialized || !_foundMaxI) ? null : _smaxInclusive },
                { "maxExclusive", (!_initialized || !_foundMaxE) ? null : _smaxExclusive }
        };
        return super.getValues().copyFrom(new Values(o));
    }

    /**
     * Does the same restore as setValues but reads from an IData cursor. The enumeration is
     * replaced only when its key exists, and the cursor is destroyed at the end.
     */
    public void setFromData(IData data)
    {
        String s = null;

        super.setFromData(data);

        IDataCursor idc = data.getCursor();

        // enumeration list

        if (idc.first("enumeration"))
        {
            _enum = IDataUtil.getStringArray(idc);
        }

        // Flags and bounds are read in the same order getAsData writes them. A missing key yields
        // whatever IDataUtil returns for absence.
        _foundMinI = IDataUtil.getBoolean(idc, "foundMinI");
        _foundMinE = IDataUtil.getBoolean(idc, "foundMinE");
        _foundMaxI = IDataUtil.getBoolean(idc, "foundMaxI");
        _foundMaxE = IDataUtil.getBoolean(idc, "foundMaxE");
        _initialized = IDataUtil.getBoolean(idc, "initialized");

        // minInclusive
        try
        {
            s = IDataUtil.getString(idc, "minInclusive");
            _sminInclusive = s;
            if (s != null)
                _minInclusive = Datatype.convertToSeconds(s);
        }
        catch (NSException e)
        {
            _sminInclusive = null;
        }
        // minExclusive
        try
        {
            s = IDataUtil.getString(idc, "minExclusive");
            _sminExclusive = s;
            if (s != null)
                _minExclusive = Datatype.convertToSeconds(s);
        }
        catch (NSException e)
        {
            _sminExclusive = null;
        }
        //maxInclusive
        try
        {
            s = IDataUtil.getString(idc, "maxInclusive");
            _smaxInclusive = s;
            if (s != null)
                _maxInclusive = Datatype.convertToSeconds(s);
        }
        catch (NSException e)
        {
            _smaxInclusive = null;
        }
        //maxExclusive
        try
        {
            s = IDataUtil.getString(idc, "maxExclusive");
            _smaxExclusive = s;
            if (s != null)
                _maxExclusive = Datatype.convertToSeconds(s);
        }
        catch (NSException e)
        {
            _smaxExclusive = null;
        }
        idc.destroy();
    }

    /**
     * IData form of getValues, merged into the super class IData so that setFromData can read it
     * back.
     */
    public IData getAsData()
    {
        Object[][] o = {
                { "enumeration", _enum },
                { "foundMinI", new Boolean(_foundMinI).toString() },
                { "foundMinE", new Boolean(_foundMinE).toString() },
                { "foundMaxI", new Boolean(_foundMaxI).toString() },
                { "foundMaxE", new Boolean(_foundMaxE).toString() },
                { "initialized", new Boolean(_initialized).toString() },
                { "minInclusive", (!_initialized || !_foundMinI) ? null : _sminInclusive },
                { "minExclusive", (!_initialized || !_foundMinE) ? null : _sminExclusive },
                { "maxInclusive", (!_initialized || !_foundMaxI) ? null : _smaxInclusive },
                { "maxExclusive", (!_initialized || !_foundMaxE) ? null : _smaxExclusive }
        };
        IData data = super.getAsData();
        IDataUtil.merge(IDataFactory.create(o), data);
        return data;
    }

    /**
     * Same entries as getValues, layered onto the super class view.
     */
    public Values getView()
    {
        Object[][] o = {
                { "enumeration", _enum },
                { "foundMinI", new Boolean(_foundMinI).toString() },
                { "foundMinE", new Boolean(_foundMinE).toString() },
                { "foundMaxI", new Boolean(_foundMaxI).toString() },
                { "foundMaxE", new Boolean(_foundMaxE).toString() },
                { "initialized", new Boolean(_initialized).toString() },
                { "minInclusive", (!_initialized || !_foundMinI) ? null : _sminInclusive },
                { "minExclusive", (!_initialized || !_foundMinE) ? null : _sminExclusive },
                { "maxInclusive", (!_initialized || !_foundMaxI) ? null : _smaxInclusive },
                { "maxExclusive", (!_initialized || !_foundMaxE) ? null : _smaxExclusive }
        };
        return super.getView().copyFrom(new Values(o));
    }
    /**
	 * This is a convenient helper function for the class itself
	 * to convert ISO time array into time array whose TimeUnit is in second.
	 * Entries that cannot be converted are left as 0.
	 * <p>
	 * 
	 * @param   isoArray an array of ISO time strings.
	 * @return  an array of doubles whose unit is second.
	 */
    static final double[] convertToSecondsArray(String[] isoArray)
    {
        // Null input gives null, and an empty array gives an empty result. An entry that fails to
        // convert stays 0.0, so it cannot be told apart from a duration that converts to zero.
        double[] seca = null;

        if (isoArray == null) return null;

        seca = new double[isoArray.length];
        for (int index = 0; index < isoArray.length; index++)
        {
            try
            {
            seca[index] = Datatype.convertToSeconds(isoArray[index]);
            }
            catch (NSException e)
            {
            }            
        }

        return seca;

    }
    /**
     * Given two strings, determine if they have the same value.
     * This can be used when sorting or comparing for equality.
     * 
     * @return  true if it is equal.
     */

    public boolean equals(String s1, String s2)
    {
        // Compares by seconds, so two spellings that convert to the same number are equal. A null
        // on either side, including both null, or a string that fails to convert gives false.
        if (s1 != null && s2 != null)
        {
            try
            {
                double b1 = Datatype.convertToSeconds(s1);
                double b2 = Datatype.convertToSeconds(s2);
                if (b1 == b2) return true;
                return false;

            }
            catch (NSException e)
            {
                return false;
            }
        }
        return false;
    }

    public static void main(String[] args)
    {
        // Sets maxInclusive to P1Y through setFacets, then validates P2Y against a dummyWorkSpace
        // and discards the result. The duration and period entries are not among the keys this
        // class's setFacets reads.
        WmTimeDuration wr = new WmTimeDuration();

        Object[][] o = {
                { "duration", "P0Y1M" },
                { "period", "P0Y2M" },
                { "minInclusive", null },
                { "minExclusive", null },
                { "maxInclusive", "P1Y" },
                { "maxExclusive", null }
        };
        Values val = new Values(o);

        try
        {
            wr.setFacets(val);

            dummyWorkSpace context = new dummyWorkSpace();
            // Any failure lands in the workspace, not in a return value used here. Only an
            // NSException from setFacets reaches the catch below.
            wr.validate("P2Y", context);
        }
        catch (NSException e)
        {
            e.printStackTrace();
        }
    }
}
