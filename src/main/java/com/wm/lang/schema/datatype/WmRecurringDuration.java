/*
 * Defines a schema datatype for recurring-duration values. Its facets are a duration, a period, an
 * enumeration, patterns and four optional bounds, and each bound is kept both as its source string
 * and as a GregorianCalendar parsed by the inherited convertToGClender. setFacets parses and
 * cross-checks a facet set and commits it only when it finds no error; setValues and setFromData
 * load facets without those checks. getFacets, getValues and getAsData export the string forms on
 * top of the superclass's entries. validate then checks one value against the stored enumeration,
 * calendar bounds and patterns, and records each failure in a ValidationWorkspace.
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

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

public class WmRecurringDuration extends Datatype
    implements Errors, ValuesCodable
{
    String _duration;
    String _period;
    /**
     * When non-null, validate accepts only values whose collapsed text equals one of these
     * strings, and it then skips the range and pattern checks entirely.
     */
    String[] _enum;
    /**
     * Bound strings as supplied; validate tests each string for null to decide whether a bound
     * applies, then compares the value against the matching calendar field below.
     */
    String _minInclusive;
    String _minExclusive;
    String _maxInclusive;
    String _maxExclusive;

    /**
     * Parsed forms of the four bound strings. setFacets sets each one together with its string,
     * while setValues and setFromData set a calendar to null when its string fails to parse.
     */
    GregorianCalendar _lmaxInclusive;
    GregorianCalendar _lmaxExclusive;
    GregorianCalendar _lminInclusive;
    GregorianCalendar _lminExclusive;

    /**
     * Static, so one record is shared by all instances; it is built on the first getFacetsMetadata
     * call and reused afterwards.
     */
    private static NSRecord _nsRecord = null;

    public WmRecurringDuration()
    {
    }

    public String getDuration()
    {
        return _duration;
    }

    public String getPeriod()
    {
        return _period;
    }

    public String[] getEnumeration()
    {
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

    public void setDuration(String duration)
    {
        _duration = duration;

    }

    public void setPeriod(String period)
    {
        _period = period;

    }

    public void setEnumeration(String[] sa)
    {
        _enum = sa;
    }

    public void setMaxInclusive(String maxInclusive)
    {
        _maxInclusive = maxInclusive;
    }

    public void setMaxExclusive(String maxExclusive)
    {
        _maxExclusive = maxExclusive;
    }

    public void setMinInclusive(String minInclusive)
    {
        _minInclusive = minInclusive;
    }

    public void setMinExclusive(String minExclusive)
    {
        _minExclusive = minExclusive;
    }

    /**
     * These setters do not touch the string counterparts, and validate only reads a calendar when
     * its string is non-null, so both forms must be set for a bound to take effect.
     */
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
     * Describes the facets this type accepts. The enumeration and pattern fields, which setFacets
     * reads as String arrays, get a final constructor argument of 1, and the scalar facets get 0.
     */
    public NSRecord getFacetsMetadata()
    {
        if (_nsRecord == null)
        {
            _nsRecord = new NSRecord(null);

            NSField nsf = new NSField(null, "duration", 1, 0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "period", 1, 0);
            _nsRecord.addField(nsf);
            nsf =
                    new NSField(null, "enumeration", 1, 1);
            _nsRecord.addField(nsf);

            nsf =
                    new NSField(null, "minInclusive", 1, 0);

            _nsRecord.addField(nsf);
            nsf =
                    new NSField(null, "minExclusive", 1, 0);
            _nsRecord.addField(nsf);
            nsf =
                    new NSField(null, "maxInclusive", 1, 0);
            _nsRecord.addField(nsf);
            nsf =
                    new NSField(null, "maxExclusive", 1, 0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "pattern", 1, 1);
            _nsRecord.addField(nsf);
        }

        return _nsRecord;

    }

    public IData getFacets()
    {
        // Null entries are included as they stand, so a facet that was never set still appears
        // under its key.
        Object[][] o = { { "enumeration", _enum }, { "duration", _duration },
                         { "period", _period }, { "minInclusive", _minInclusive },
                         { "minExclusive", _minExclusive },
                         { "maxInclusive", _maxInclusive },
                         { "maxExclusive", _maxExclusive } };

        IData val = super.getFacets();

        // Copies this class's seven entries into the IData built by the superclass, so pattern and
        // any inherited facets come from super.getFacets.
        IDataUtil.merge(IDataFactory.create(o), val);

        return val;
    }

    /**
     * Reads, parses and cross-checks a complete facet set. A bound or enumeration item that cannot
     * be parsed throws at once; every other problem is collected and thrown together at the end.
     * This class's fields change only when nothing was collected.
     */
    public void setFacets(IData facets, Locale locale)
            throws NSException
    {
        GregorianCalendar
                maxInclusive = null, maxExclusive = null, minInclusive =
                null, minExclusive = null;

        Pattern[] patterns = null;

        boolean foundMinI = false, foundMaxI = false, foundMinE = false, foundMaxE = false;

        // Collects LocalizedMessage entries so that several facet conflicts are reported in one
        // exception instead of stopping at the first.
        Vector errors = new Vector();

        GregorianCalendar value = null;
        // The superclass handles its own facets first, before any of this type's facets are read.
        super.setFacets(facets, locale);

        // process duration, period setup

        IDataCursor ic = facets.getCursor();

        String duration, period;

        duration = IDataUtil.getString(ic, "duration");
        period = IDataUtil.getString(ic, "period");

        // process minInclusive, minExclusive, maxExclusive, maxInclusive

        String minI = IDataUtil.getString(ic, "minInclusive");
        String minE = IDataUtil.getString(ic, "minExclusive");
        String maxI = IDataUtil.getString(ic, "maxInclusive");
        String maxE = IDataUtil.getString(ic, "maxExclusive");

        if (minI != null)
        {
            foundMinI = true;
            try
            {
                // A parse failure is wrapped with the bound's own message key and thrown
                // immediately instead of being added to errors.
                minInclusive = convertToGClender(minI);
            }
            catch (NSException e)
            {
                throw new NSException(DatatypeMessageBundle.class,
                                      DatatypeMessageBundle.INVALID_MIN_I_WITH_SUB,
                                      "", e.toString());
            }

            // Supplying both lower bounds is an error; in that case minE is never parsed and
            // foundMinE stays false.
            if (minE != null)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                       DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE,
                                                       ""));
            }
        }
        else
        {
            try
            {
                // The exclusive lower bound is only looked at when no inclusive one was given, so
                // at most one of foundMinI and foundMinE is true.
                if (minE != null)
                {
                    foundMinE = true;
                    minExclusive = convertToGClender(minE);
                }
            }
            catch (NSException e)
            {
                throw new NSException(DatatypeMessageBundle.class,
                                      DatatypeMessageBundle.INVALID_MIN_E_WITH_SUB,
                                      "", e.toString());
            }
        }

        if (maxI != null)
        {
            foundMaxI = true;
            try
            {
                maxInclusive = convertToGClender(maxI);
            }
            catch (NSException e)
            {
                throw new NSException(DatatypeMessageBundle.class,
                                      DatatypeMessageBundle.INVALID_MAX_I_WITH_SUB,
                                      "", e.toString());
            }
            if (maxE != null)
            {
                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                       DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE,
                                                       ""));
            }
        }
        else
        {
            try
            {
                if (maxE != null)
                {
                    foundMaxE = true;
                    maxExclusive = convertToGClender(maxE);
                }
            }
            catch (NSException e)
            {
                throw new NSException(DatatypeMessageBundle.class,
                                      DatatypeMessageBundle.INVALID_MAX_E_WITH_SUB,
                                      "", e.toString());
            }
        }

        // Ordering checks use the strict Calendar.before, so a maximum equal to the minimum is
        // accepted. For example, if minExclusive and maxInclusive parse to the same instant, no
        // error is raised here, although every enumeration item at that instant is still rejected
        // by the check further down.
        if (foundMaxI)
        {
            if (foundMinI && (maxInclusive != null) && (minInclusive != null))
            {
                if (maxInclusive.before(minInclusive))
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                           DatatypeMessageBundle.MAXI_LESS_THAN_MINI,
                                                           ""));
                }
            }
            if (foundMinE && (maxInclusive != null) && (minExclusive != null))
            {
                if (maxInclusive.before(minExclusive))
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                           DatatypeMessageBundle.MAXI_LESS_THAN_MINE,
                                                           ""));
                }
            }
        }
        if (foundMaxE)
        {
            if (foundMinI && (maxExclusive != null) && (minInclusive != null))
            {
                if (maxExclusive.before((minInclusive)))
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                           DatatypeMessageBundle.MAXE_LESS_THAN_MINI,
                                                           ""));
                }
            }
            if (foundMinE && (maxExclusive != null) && (minExclusive != null))
            {
                if (maxExclusive.before((minExclusive)))
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                           DatatypeMessageBundle.MAXE_LESS_THAN_MINE,
                                                           ""));
                }
            }
        }

        // process pattern

        String[] strPatterns = (String[])IDataUtil.get(ic, "pattern");
        // The compiled array keeps the same indexes as strPatterns; an empty pattern string leaves
        // a null slot.
        if (strPatterns != null)
        {
            patterns = new Pattern[strPatterns.length];

            for (int i = 0; i < strPatterns.length; i++)
            {
                if (strPatterns[i].length() > 0)
                {
                    try
                    {
                        // Compile calls are serialized on the shared _compiler object inherited
                        // from Datatype.
                        synchronized (_compiler)
                        {
                            patterns[i] = _compiler.compile(strPatterns[i]);
                        }
                    }
                    catch (MalformedPatternException mpe)
                    {
                        // A malformed expression is collected with its source text and does not
                        // stop the remaining patterns from compiling.
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                               DatatypeMessageBundle.INVALID_REGEX,
                                                               "", strPatterns[i]));
                    }
                }
            }
        }

        // process enumerations

        String[] ss = (String[]) IDataUtil.get(ic,"enumeration");

        if (ss != null)
        {
           for (int i = 0; i < ss.length; i++)
            {
                String enumerationItem = ss[i];

                try
                {
                    // Each enumeration item must itself parse as a calendar; the first item that
                    // does not parse aborts the whole call.
                    value = convertToGClender(enumerationItem);
                }
                catch (NSException e)
                {
                    throw new NSException(DatatypeMessageBundle.class,
                                          DatatypeMessageBundle.DURATION_INVALID_ENUM,
                                          "", e.toString());
                }

                // An item is range-checked only when both an upper and a lower bound were found;
                // with a single bound this block compares nothing. The calendars used here are
                // non-null, because a failed parse would already have thrown.
                if (foundMaxI)
                {

                    if (foundMinI)
                    {

                        // Inclusive on both ends: an item equal to minInclusive or maxInclusive
                        // passes, and only one strictly outside them is rejected.
                        if ((value.before(minInclusive)) ||
                            value.after(maxInclusive))
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                   DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                                                   "",
                                                                   enumerationItem));
                        }
                    }

                    else if (foundMinE)
                    {
                        // The before-or-equals test makes the lower end exclusive, so an item at
                        // exactly minExclusive is rejected even though the maxInclusive end still
                        // admits its own boundary.
                        if ((value.before(minExclusive)) ||
                            (value.equals(minExclusive)) ||
                            value.after(maxInclusive))
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                   DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                                                   "",
                                                                   enumerationItem));
                        }
                    }
                }

                else if (foundMaxE)

                {
                    if (foundMinI)
                    {
                        // Half-open range: an item equal to minInclusive passes, but one equal to
                        // maxExclusive is rejected through the equals test.
                        if ((value.before(minInclusive)) ||
                            value.after(maxExclusive) || value.equals(maxExclusive))
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                   DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                                                   "",
                                                                   enumerationItem));
                        }
                    }
                    else if (foundMinE)
                    {
                        if ((value.before(minExclusive)) ||
                            (value.equals(minExclusive)) || value.after(maxExclusive) ||
                            (value.equals(maxExclusive)))
                        {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                   DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                                                   "",
                                                                   enumerationItem));
                        }
                    }
                }

                // Each item must also match the patterns compiled above. The patterns array is
                // null when no pattern facet was supplied.
                if (!checkEnumPattern(enumerationItem, patterns))
                {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                           DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN,
                                                           "", enumerationItem));
                }
                ss[i] = enumerationItem;
            }
        }

        // The cursor is released only after every facet has been read from it.
        ic.destroy();

        // All of this type's fields are assigned together, so a failing call leaves the previously
        // committed facets in place.
        if (errors.size() == 0)
        {
            _duration = duration;
            _period = period;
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
        else
        {
            // Turns the collected messages into an NSException for the given locale.
            throwNSException(errors, locale);

        }

    }

    /**
     * Whitespace is collapsed before any check, so the enumeration comparison and the patterns see
     * the normalized text. A value that fails the superclass check, or arrives without a
     * ValidationWorkspace, returns false with nothing added here.
     */
    public boolean validate(String value, Object o)
    {
        value = handleWhiteSpace(value, WHITE_SPACE_COLLAPSE_INT);
        boolean valid = true;

        valid = super.validate(value, o);

        if (!valid)
        {
            return false;
        }

        ValidationWorkspace workspace = (ValidationWorkspace) o;

        if (workspace == null)
        {
            return false;
        }

        // validateEnumeration

        if (_enum != null)
        {

            // Enumeration matching compares strings exactly rather than parsed calendars, so two
            // spellings of the same instant are not treated as equal.
            for (int i = 0; i < _enum.length; i++)
            {
                if (value.equals(_enum[i]))
                {
                    return valid;
                }
            }
            valid = false;
            workspace.addError("DT-RecurringDuration001",
                               new LocalizedMessage(DatatypeMessageBundle.class,
                                                    DatatypeMessageBundle.
                                                    NO_MATCH_CHOICE, ""));
            return valid;
        }

        GregorianCalendar gv = null;

        try
        {
            // Parsing happens only when there is no enumeration; a value that cannot be parsed
            // records DT-RecurringDuration004 and skips the range and pattern checks.
            gv = Datatype.convertToGClender(value);
        }
        catch (Exception e)
        {
            valid = false;
            workspace.addError("DT-RecurringDuration004",
                               new LocalizedMessage(DatatypeMessageBundle.class,
                                                    DatatypeMessageBundle.INVALID_VALUE,
                                                    ""));
            return valid;
        }

        // validateRange

        if (_minInclusive != null)
        {
            // Calendar.before and after return false for a null argument, so a bound whose
            // calendar was left null by setValues or setFromData rejects nothing here.
            if (gv.before(_lminInclusive))
            {
                workspace.addError("DT-RecurringDuration002",
                                   new LocalizedMessage(DatatypeMessageBundle.class,
                                                        DatatypeMessageBundle.LESS_THAN_MIN,
                                                        ""));
                valid = false;
            }
        }

        // After each bound check the workspace can end validation early; the result so far is
        // returned without running the later checks.
        if (workspace.isCompleted())
        {
            return valid;
        }

        if (_minExclusive != null)
        {
            // Exclusive lower bound: a value at exactly that instant fails, using the same error
            // code as the inclusive minimum.
            if (gv.before(_lminExclusive) || gv.equals(_lminExclusive))
            {
                workspace.addError("DT-RecurringDuration002",
                                   new LocalizedMessage(DatatypeMessageBundle.class,
                                                        DatatypeMessageBundle.LESS_THAN_MIN,
                                                        ""));
                valid = false;
            }
        }

        if (workspace.isCompleted())
        {
            return valid;
        }

        if (_maxInclusive != null)
        {
            if (gv.after(_lmaxInclusive))
            {
                workspace.addError("DT-RecurringDuration003",
                                   new LocalizedMessage(DatatypeMessageBundle.class,
                                                        DatatypeMessageBundle.GREATER_THAN_MAX,
                                                        ""));
                valid = false;
            }
        }

        if (workspace.isCompleted())
        {
            return valid;
        }

        if (_maxExclusive != null)
        {
            // Exclusive upper bound: a value equal to _lmaxExclusive fails just as one after it
            // does.
            if (gv.after(_lmaxExclusive) || gv.equals(_lmaxExclusive))
            {
                workspace.addError("DT-RecurringDuration003",
                                   new LocalizedMessage(DatatypeMessageBundle.class,
                                                        DatatypeMessageBundle.GREATER_THAN_MAX,
                                                        ""));
                valid = false;
            }
        }

        if (workspace.isCompleted())
        {
            return valid;
        }

        // Pattern matching runs last and only when the workspace did not end validation at any
        // earlier step.
        if (!checkPattern(value, workspace))
        {
            valid = false;
        }

        return valid;

    }

/*********************************************************************
   * Set the Values contained in the given Values into
 * the WmDatatype object.
 *
 */
public void setValues(Values val) {
   // Loads facets from a Values object without cross-checking them; parse failures are swallowed.
   String s=null;
   super.setValues(val);

 String[] sa=null;

sa=(String[])val.get("enumeration");

   // Enumeration, duration and period keep their current values when the key is absent, but the
   // four bound strings below are always replaced, so an absent key clears that bound.
   if (sa != null)
      _enum = sa;
   s=val.getString("duration");
    if (s != null)
      _duration = s;
   s=val.getString("period");
    if (s != null)
      _period = s;
      _minInclusive = val.getString("minInclusive");
      _minExclusive= val.getString("minExclusive");
     _maxInclusive= val.getString("maxInclusive");
     _maxExclusive= val.getString("maxExclusive");


  // Each bound that is present is parsed again. For example, if minInclusive does not parse,
  // _lminInclusive becomes null while the string is kept.
  if (_minInclusive != null)
    try {_lminInclusive =convertToGClender(_minInclusive);}
     catch (Exception e) {_lminInclusive= null;}

  if (_minExclusive != null)
    try {_lminExclusive =convertToGClender(_minExclusive);}
    catch (Exception e) {_lminExclusive= null;}

 if (_maxInclusive != null)
   try {_lmaxInclusive =convertToGClender(_maxInclusive);}
   catch (Exception e) {_lmaxInclusive= null;}

   if (_maxExclusive != null)
     try {_lmaxExclusive =convertToGClender(_maxExclusive);}
     catch (Exception e) {_lmaxExclusive= null;}

}

  /**
   * Returns the value of this datatype as a Values.
   */
public Values getValues() {

  Object[][] o = { { "enumeration", _enum }, { "duration", _duration },
                   { "period", _period }, { "minInclusive", _minInclusive },
                   { "minExclusive", _minExclusive },
                   { "maxInclusive", _maxInclusive },
                   { "maxExclusive", _maxExclusive } };

    // Values from this class are copied over the superclass's Values, so entries with the same
    // keys take this class's value.
    return super.getValues().copyFrom(new Values(o));
}

  /**
   * Sets the values of the Datatype from IData
   */
public void setFromData(IData val) {
   // Same loading rules as setValues, but reading through an IDataCursor.
   String s=null;
   super.setFromData(val);

  String[] sa=null;
  IDataCursor ic=val.getCursor();

  sa=(String[])IDataUtil.get(ic,"enumeration");

   if (sa != null) {
      _enum = sa;
   }

  s=IDataUtil.getString(ic,"duration");
    if (s != null)
      _duration = s;
   s=IDataUtil.getString(ic,"period");
    if (s != null)
      _period = s;

   // Like setValues, absent bound keys yield null here and clear the stored string.
   _minInclusive = IDataUtil.getString(ic,"minInclusive");
   _minExclusive= IDataUtil.getString(ic,"minExclusive");
   _maxInclusive= IDataUtil.getString(ic,"maxInclusive");
   _maxExclusive= IDataUtil.getString(ic,"maxExclusive");


   if (_minInclusive != null)
     try {_lminInclusive = convertToGClender(_minInclusive);}
        catch (Exception e) {_lminInclusive= null;}

   if (_minExclusive != null)
     try {_lminExclusive = convertToGClender(_minExclusive);}
       catch (Exception e) {_lminExclusive= null;}

  if (_maxInclusive != null)
    try {_lmaxInclusive = convertToGClender(_maxInclusive);}
     catch (Exception e) {_lmaxInclusive= null;}

  if (_maxExclusive != null)
    try {_lmaxExclusive = convertToGClender(_maxExclusive);}
    catch (Exception e) {_lmaxExclusive= null;}

}
  /**
   * Returns the value of this datatype as a IData.
   */
public IData getAsData() {

  Object[][] o = { { "enumeration", _enum }, { "duration", _duration },
                   { "period", _period }, { "minInclusive", _minInclusive },
                   { "minExclusive", _minExclusive },
                   { "maxInclusive", _maxInclusive },
                   { "maxExclusive", _maxExclusive } };

   IData val=super.getAsData();

   IData valnative=IDataFactory.create(o);

   // Merges this class's seven entries into the superclass's IData, the same layout getFacets
   // produces.
   IDataUtil.merge(valnative,val);

   return val;
}

  /**
   * Compares two values by their parsed calendars rather than their text. A null argument or a
   * string that fails to parse gives false.
   */
  public boolean equals(String s1, String s2)
  {
    GregorianCalendar b1,b2;
    if ((s1 == null)  || (s2 == null)) return false;

     try
     {
      b1=Datatype.convertToGClender(s1);
      b2=Datatype.convertToGClender(s2);

      // Calendar.equals requires the same time value and the same calendar settings, such as time
      // zone, not only the same instant.
      return b1.equals(b2);
     }
     catch(NSException e){
}
    return false;
}
/**
 * Builds a facet set with a duration, a period, a minInclusive and a maxExclusive, and passes it
 * to the single-argument setFacets inherited from Datatype.
 */
public static void main(String[] args) {

WmRecurringDuration wr=new WmRecurringDuration();

Object[][] o = { { "duration", "P0Y1M" }, { "period", "P0Y2M" }, { "minInclusive", "02:23:22-03:22"} ,
                 { "maxExclusive", "08:12:25Z" }};

Values val=new Values(o);

// Any NSException from the facet checks is printed instead of propagated.
try {wr.setFacets(val);} catch(NSException e) {e.printStackTrace();}
}

}
