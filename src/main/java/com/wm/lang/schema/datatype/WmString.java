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
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

/**
 * This class represents WmString as a datatype in a namespace.
 * It provides methods for getting and setting properties of a WmString datatype.
 */
public class WmString extends Datatype implements ValuesCodable, Errors
{

    /** Invalid string found in enumeration */
    private final static String ERR001 = "DT-STR001",
        MSG001 = "No matching choice value";
    private final static String ERR002 = "DT-STR002",
        MSG002 = "Value is shorter than minimum length";
    private final static String ERR003 = "DT-STR003",
        MSG003 = "Value is longer than maximum length";
    private final static String ERR005 = "DT-STR005",
        MSG005 = "Length of value is not equal to specified length";


    /* ---------------------------- Data structures--------------------------- */

    /**
     * List of enum facet values.
     */
    String[] _enumeration;

    /**
     * Length facet value.
     */
    int _length = -1;

    /**
     * MinLength facet value.
     */
    int _minLength = -1;

    /**
     * MaxLength facet value.
     */
    int _maxLength = -1;

    /**
     * WhiteSpace facet value.
     */
    String _whiteSpace;


	private static NSRecord _nsRecord = null;

    /* ----------------------------- Public methods ----------------------------- */

    public WmString()
    {
        _length = -1;
    }

    /**
     * Returns the values for the enumeration facet.
     *
     * @return the values for the enumeration facet
     */
    public String[] getEnumeration()
    {
        return _enumeration;
    }


    /**
     * Sets the values for the enumeration facet.
     *
     * @param enumeration the values for the enumeration facet
     */
    public void setEnumeration(String[] enumeration)
    {
        _enumeration = enumeration;
    }


    /**
     * Returns the value for the minLength facet.
     *
     * @return the value for the minLength facet
     */
    public int getMinLength()
    {
        return _minLength;
    }


    /**
     * Sets the value for the minLength facet.
     *
     * @param minLength the value for the minLength facet
     */
    public void setMinLength(int minLength)
    {
        _minLength = minLength;
    }


    /**
     * Returns the value for the maxLength facet.
     *
     * @return the value for the maxLength facet
     */
    public int getMaxLength()
    {
        return _maxLength;
    }


    /**
     * Sets the value for the maxLength facet.
     *
     * @param maxLength the value for the maxLength facet
     */
    public void setMaxLength(int maxLength)
    {
        _maxLength = maxLength;
    }


    /**
     * Returns the whiteSpace facet
     *
     * @return the value for the whiteSpace facet
     */
    public String getWhiteSpace()
    {
        return _whiteSpace;
    }


    /**
     * Sets the whiteSpace facet
     *
     * @param wsType the whiteSpace type (either 'preserve', 'collapse',
     * or 'replace')
     */
    public void setWhiteSpace(String wsType)
    {
        _whiteSpace = wsType;
    }


    /**
     * Get the metadata for the facets
     * @return metadata for the set of facets
     */
    public NSRecord getFacetsMetadata()
    {
	 	if (_nsRecord == null)
        {
            String[] tf = new String[] { "true", "false" };

			// arguments after the name are the field type and dimension codes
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


    /**
     * Get the facets for this Datatype.
     * @return the IData object containing all the facets.  If there is a null
     * value for any of the facet value, the IData object will contain
     * an entry for it with null value.
     */
    public IData getFacets()
    {
        Object[][] o = new Object[][]
        {
            { "enumeration", _enumeration },
            { "length",      _length > -1 ?Integer.toString(_length) : null },
            { "minLength",   _minLength > -1 ?Integer.toString(_minLength) : null },
            { "maxLength",   _maxLength > -1 ?Integer.toString(_maxLength) : null },
            { "whiteSpace",   _whiteSpace }
        };
        IData val = super.getFacets();
        IDataUtil.merge(IDataFactory.create(o), val);
        return val;
    }


    /**
     * Set up the Datatype instance from an IData-like object.
     * @param facets data source
     * @param locale an instance of Locale class
     * @exception NSException if an illegal or inconsistent value is found
     */
    public void setFacets(IData facets, Locale locale)
    throws NSException
    {
        // -1 marks a facet as unset in every field of this class; parsing into locals and
        // assigning to the fields only when no error was found leaves the instance unchanged if
        // setFacets throws.
        int length = -1, maxLength = -1, minLength = -1;
        Pattern[] patterns = null;

        boolean foundLength = false, foundMaxLength=false, foundMinLength=false;

        Vector errors = new Vector();
        super.setFacets(facets, locale);

        // read and check the length facets
        IDataCursor ic = facets.getCursor();
        String data = IDataUtil.getString(ic, "length");
        try
        {
            if(data != null)
            {
                length = Integer.parseInt(data);
                // An explicit "-1" for length is taken as unset, without an error; only values
                // below -1 are reported as invalid.
                if (length > -1)
                    foundLength = true;
                else if (length < -1)
                {
                    errors.addElement(new LocalizedMessage(
                     DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_LENGTH, "" ));
                }
            }
        }
        catch(NumberFormatException e)
        {
            errors.addElement(new LocalizedMessage(
             DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_LENGTH, "" ));
        }

        data = IDataUtil.getString(ic, "minLength");
        try
        {
            if(data != null)
            {
                minLength = Integer.parseInt(data);
                // Unlike length and maxLength, an explicit "-1" for minLength is reported as
                // invalid, because the test here is below 0 rather than below -1.
                if (minLength > -1)
                    foundMinLength = true;
                else if (minLength < 0)
                {
                    errors.addElement(new LocalizedMessage(
                     DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_LENGTH, "" ));
                }
            }
        }
        catch(NumberFormatException e)
        {
            errors.addElement(new LocalizedMessage(
             DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_LENGTH, "" ));
        }

        data = IDataUtil.getString(ic, "maxLength");
        try
        {
            if(data != null)
            {
                maxLength = Integer.parseInt(data);
                if (maxLength > -1)
                    foundMaxLength = true;
                else if (maxLength < -1)
                {
                    errors.addElement(new LocalizedMessage(
                     DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_LENGTH, "" ));
                }
            }
        }
        catch(NumberFormatException e)
        {
            errors.addElement(new LocalizedMessage(
             DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_LENGTH, "" ));
        }

        // Check for inconsistencies
        if (foundLength && (foundMinLength || foundMaxLength))
        {
            errors.addElement(new LocalizedMessage(
             DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR, "" ));
        }

        // When minLength is unset it stays -1, so any maxLength of 0 or more passes this check;
        // minLength "4" with maxLength "3" fails it.
        if(foundMaxLength && (maxLength < minLength))
        {
            errors.addElement(new LocalizedMessage(
             DatatypeMessageBundle.class, DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN, "" ));
        }

        String whiteSpace = IDataUtil.getString(ic, "whiteSpace");
        if(whiteSpace == null)
        {
            // A missing whiteSpace facet is stored as "none", which validate does not recognise,
            // so no whitespace handling is applied.
            whiteSpace = "none";
        }

        String[] enumeration = (String[])IDataUtil.get(ic, "enumeration");
        String[] strPatterns = (String[])IDataUtil.get(ic, "pattern");

        // The cursor is released only after every facet has been read from it; all reads must stay
        // above this line.
        ic.destroy();

        // get the pattern arrays if there are any
        if(strPatterns != null)
        {
            patterns = new Pattern[strPatterns.length];
            for(int i = 0; i < strPatterns.length; i++)
            {
                // An empty pattern string leaves a null entry at its index, so the patterns array
                // always keeps the same length and order as strPatterns.
                if (strPatterns[i].length() > 0)
                {
                    try
                    {
                        // The compiler is shared through Datatype, so every compile is done while
                        // holding its lock.
                        synchronized(Datatype._compiler)
                        {
                            patterns[i] = Datatype._compiler.compile(strPatterns[i]);
                        }
                    }
                    catch (MalformedPatternException mpe)
                    {
                        // A malformed pattern is collected as an error and the remaining patterns
                        // are still compiled, so a single call reports every bad pattern.
                        errors.addElement(new LocalizedMessage(
                        DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_REGEX, "", strPatterns[i]));
                    }
                }
            }
        }

        // Check enumeration and pattern
        if(enumeration != null)
        {
            int len = enumeration.length;
            String s;
            int enumlength;
            for (int i=0; i<len; i++)
            {
                s = enumeration[i];
                enumlength = s.length();
                // With a fixed length set, each enumeration value must have exactly that length;
                // otherwise the minimum and maximum bounds are checked instead. An unset minLength
                // (-1) accepts any length.
                if(length > -1)
                {
                    if (enumlength != length)
                    {
                        errors.addElement(new LocalizedMessage(
                         DatatypeMessageBundle.class, DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH, "", s));
                    }
                }
                else
                {
                    if (enumlength < minLength)
                    {
                        errors.addElement(new LocalizedMessage(
                         DatatypeMessageBundle.class, DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH, "", s));
                    }

                    if ((maxLength > -1) && (enumlength > maxLength))
                    {
                        errors.addElement(new LocalizedMessage(
                         DatatypeMessageBundle.class, DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH, "", s));
                    }
                }

                // Each enumeration value is also tested against the patterns compiled above, and
                // the array may contain null entries for empty pattern strings.
                if (!Datatype.checkEnumPattern(s, patterns))
                {
                    errors.addElement(new LocalizedMessage(
                     DatatypeMessageBundle.class, DatatypeMessageBundle.ENUM_NOT_MATCH_PATTERN, "", s));
                }
            }
        }

        // Every facet, including the compiled patterns, is committed together, and only when no
        // check failed; if any check failed, all errors are reported in one exception.
        if (errors.size() == 0)
        {
            _length = length;
            _minLength = minLength;
            _maxLength = maxLength;
            _whiteSpace = whiteSpace;
            _enumeration = enumeration;
            _strPatterns = strPatterns;
            _patterns = patterns;
        }
        else
        {
            Datatype.throwNSException(errors, locale);
        }

    }

    /**
     * Validates a string against this Datatype.
     * @param s value to be validated
     * @param context workspace that collects error messages
     * @return true if the value successfully validates against this Datatype
     * or false if it does not or any of the facet conditions are not met; the
     * reasons for validation failure are stored in the workspace.
     */
    public boolean validate(String s, Object context)
    {
        // Maps the whiteSpace facet to the mode codes handed to Datatype.handleWhiteSpace: 1 for
        // preserve, 2 for replace, 3 for collapse. Unset or unknown values, including "none",
        // leave the string unchanged.
        int wsType = -1; // no whitespace processing
        if (_whiteSpace != null)
        {
            if (_whiteSpace.equals("replace"))
            {
                wsType = WHITE_SPACE_REPLACE_INT;
            }
            else if (_whiteSpace.equals("collapse"))
            {
                wsType = WHITE_SPACE_COLLAPSE_INT;
            }
            else if (_whiteSpace.equals("preserve"))
            {
                wsType = WHITE_SPACE_PRESERVE_INT;
            }
        }

        if (wsType != -1)
        {
            // Whitespace is normalised before any other check, so the enumeration, length and
            // pattern checks all see the processed string.
            s = Datatype.handleWhiteSpace(s, wsType);
        }

        boolean valid = true;
        valid = super.validate(s, context);
        if(!valid)
        {
            return false;
        }

        ValidationWorkspace workspace = (ValidationWorkspace)context;

        // Without a workspace there is nowhere to record errors, so the value counts as invalid.
        if (workspace == null)
        {
            return false;
        }

        // When an enumeration is set, an exact match is accepted at once, and the length and
        // pattern facets are not checked.
        if(_enumeration != null)
        {
            int i;
            for(i = 0; i < _enumeration.length; i++)
            {
                if(s.equals(_enumeration[i]))
                {
                    return valid;
                }
            }
            valid = false;
            workspace.addError(ERR001,
                               new LocalizedMessage(
                DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, "" ));
            return valid;
        }

        // A null value has length -1 here, so it fails any fixed length or minimum length, but it
        // passes a maximum length check.
        int length = -1;
        if (s != null)
            length = s.length();
        if (_length > -1)
        {
            if (_length != length)
            {
                valid = false;
                workspace.addError(ERR005,
                                   new LocalizedMessage(
                    DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_EQUAL_LENGTH, "" ));
            }
        }
        else
        {
            if ((_minLength > -1) && (length < _minLength))
            {
                valid = false;
                workspace.addError(ERR002,
                                   new LocalizedMessage(
                    DatatypeMessageBundle.class, DatatypeMessageBundle.SHORTER_THAN_LENGTH, "" ));
            }

            // The workspace may signal that no more errors are wanted; the remaining checks are
            // then skipped and the result so far is returned.
            if (workspace.isCompleted())
            {
                return valid;
            }

            if ((_maxLength > -1) && (length >_maxLength))
            {
                valid = false;
                workspace.addError(ERR003,
                                   new LocalizedMessage(
                    DatatypeMessageBundle.class, DatatypeMessageBundle.LONGER_THAN_LENGTH, "" ));
            }
        }
        if (workspace.isCompleted())
        {
            return valid;
        }

        // Pattern checking comes last and runs only when the workspace is still accepting errors.
        if(!checkPattern(s, workspace))
        {
            valid = false;
        }

        return valid;
    }


    /**
     * Populate the internal representation with supplied values.
     * @param val  data source
     */
    public void setValues(Values val)
    {
        // The presence of any of the keys enum, max_length, min_length or pattern triggers a
        // rewrite of the input into the current key names before it is read.
        if (val.get("enum") != null || val.get("max_length") != null ||
            val.get("min_length") != null || val.get("pattern") != null)
        {
            WmString.migrate(val);
        }
        super.setValues(val);
        _enumeration = (String[])val.get("enumeration");

        _length = val.getInt("length", -1);
        _minLength = val.getInt("minLength", -1);
        _maxLength = val.getInt("maxLength", -1);
        _whiteSpace = val.getString("whiteSpace");
    }


    /**
     * Rewrites the input in place: "enum" is copied to "enumeration", "max_length" to "maxLength"
     * and "min_length" to "minLength". Existing values under the new keys are overwritten only
     * when the old key is present. A single non-empty pattern string is wrapped into a
     * one-element array.
     */
    private static final void migrate(IData val)
    {
        IDataCursor icv = val.getCursor();
        Object unknown = IDataUtil.get(icv, "pattern");
        String s, oldDataArray[];
        if (unknown instanceof String)
        {
            s = (String)unknown;
            if (s.length() > 0)
            {
                // The pattern is wrapped so that it can match anywhere in the value; for example
                // "abc" becomes ".*abc.*". A pattern that already starts with ".*" is left as it
                // is.
                if (!s.startsWith(".*"))
                {
                    s = ".*"+s+".*";
                }
                oldDataArray = new String[1];
                oldDataArray[0] = s;
                IDataUtil.put(icv, "pattern", oldDataArray);
            }
        }
        oldDataArray = (String[])IDataUtil.get(icv, "enum");
        if (oldDataArray != null)
            IDataUtil.put(icv, "enumeration", oldDataArray);
        String oldData = IDataUtil.getString(icv, "max_length");
        if (oldData != null)
            IDataUtil.put(icv, "maxLength", oldData);
        oldData = IDataUtil.getString(icv, "min_length");
        if (oldData != null)
            IDataUtil.put(icv, "minLength", oldData);
        icv.destroy();
    }


    /**
     * Retrieve a Values object from this object. Retrieved object will contain
     * any facet information that has been set.
     * @return the Values object.
     */
    public Values getValues()
    {
        Object[][] o = new Object[][]
        {
            { "enumeration", _enumeration },
            { "length",      _length > -1 ? Integer.toString(_length) : null },
            { "minLength",   _minLength > -1 ?Integer.toString(_minLength) : null },
            { "maxLength",   _maxLength > -1 ?Integer.toString(_maxLength) : null },
            { "whiteSpace",   _whiteSpace }
        };
        // Unset length facets (-1) are written as null, the same as in getFacets and getAsData.
        return super.getValues().copyFrom(new Values(o));
    }

    /**
     * Set up the Datatype instance from an IData-like object.
     * @param val data source
     */
    public void setFromData(IData val)
    {
        IDataCursor ic = val.getCursor();
        // The cursor is shared with the reads below, so migrate writes through its own cursor and
        // this one then reads the rewritten keys.
        if(ic.first("enum") || ic.first("max_length") ||
           ic.first("min_length") || ic.first("pattern"))
        {
            WmString.migrate(val);
        }
        super.setFromData(val);
        _enumeration = (String[])IDataUtil.get(ic, "enumeration");

        _length = IDataUtil.getInt(ic, "length", -1);
        _minLength = IDataUtil.getInt(ic, "minLength", -1);
        _maxLength = IDataUtil.getInt(ic, "maxLength", -1);
        _whiteSpace = IDataUtil.getString(ic, "whiteSpace");
        ic.destroy();
    }

    /**
     * Return an IData-like object containing a representation of this
     * object's state. This is the complement of {@link #setFromData setFromData}.
     * @return an IData object representing the datatype.
     */
    public IData getAsData()
    {
        Object[][] o = new Object[][]
        {
            { "enumeration", _enumeration },
            { "length",      _length > -1 ?Integer.toString(_length) : null },
            { "minLength",   _minLength > -1 ?Integer.toString(_minLength) : null },
            { "maxLength",   _maxLength > -1 ?Integer.toString(_maxLength) : null },
            { "whiteSpace",   _whiteSpace }
        };
        IData val = super.getAsData();
        IDataUtil.merge(IDataFactory.create(o), val);
        return val;
    }

    /**
     * Returns a view of the instance.
     * All length facets are included as strings, also when unset (-1).
     * @return the instance as a Values object.
     */
    public Values getView()
    {
        // Unlike getValues, unset length facets appear here as the string "-1" rather than null.
        Object[][] o = new Object[][]
        {
            { "enumeration", _enumeration },
            { "length",      Integer.toString(_length) },
            { "minLength",   Integer.toString(_minLength) },
            { "maxLength",   Integer.toString(_maxLength) },
            { "whiteSpace",   _whiteSpace }
        };
        return super.getView().copyFrom(new Values(o));
    }


    /**
     * Determines if two values are equal.
     * Any missing values are not equal to each other, and any missing value is
     * not equal to any non-missing value.
     *
     * @param s the first value to compare.
     * @param t the second value to compare.
     * @return true if the values are equal, false otherwise.
     */
    public boolean equals(String s, String t)
    {
        // Two null values do not count as equal here, unlike String.equals.
        if (s != null && t != null)
        {
            return s.equals(t);
        }
        else
        {
            // at least one value is missing
            return false;
        }
    }


    // Routine for testing.
    public static void main(String[] args)
    {
        SimpleType st = null;
        try
        {
            st = Datatype.create("string");
        }
        catch(com.wm.lang.ns.NSException e)
        {
            e.printStackTrace();
        }
        IData facet = st.getFacets();
        System.out.println("first toString " + facet.toString());
        IDataCursor ic = facet.getCursor();
        IDataUtil.put(ic, "whiteSpace", "collapse");
        IDataUtil.put(ic, "length", "5");
        ic.destroy();
        System.out.println(facet.toString());

        try
        {
            st.setFacets(facet);
        }
        catch(com.wm.lang.ns.NSException e)
        {
            e.printStackTrace();
        }

        Values value = st.getValues();
        System.out.println("value toString " + value.toString());
        System.out.println("aftervalue toString " + value.toString());
        dummyWorkSpace dummy = new dummyWorkSpace();
        // Tab, carriage return and line feed characters mixed into the text exercise the collapse
        // whitespace handling before the length check of 5.
        char[] ca = { (char)9, (char)9, (char)97, (char)13, (char)98, (char)10, (char)99 };
        String s = new String(ca);
        st.validate(s, dummy);
    }


}
