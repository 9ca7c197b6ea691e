package com.wm.g11n.util;

import com.wm.g11n.text.CollatorFactory;
import com.wm.g11n.text.wmCollator;
import com.wm.g11n.ui.DEBUG;

import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Represents a global context; often called a locale.
 * A context holds language and regional settings, like this: German, Austria (de_AT).
 * It may also hold a script (ISO 15924), a variant, a currency (ISO 4217),
 * a calendar ID, a time zone ID, a collator ID and an encoding.
 *
 * Language codes are ISO 639 codes and region codes are ISO 3166 codes (countries).
 *
 * Our implementation adds the following abstract identifiers:
 * $user, $null, and $default.
 * $user matches user default.
 * $default matches server default.
 * $null matches nothing (language neutral).
 *
 * <p><b> Pattern </b>
 * toString() returns a URN, for example
 * <pre>
 * urn:icontext:webMethods:lang=ca:region=ES:script=Latn:currency=Eur:timezone=Africa/Ceuta
 * </pre>
 */

public class iContext implements Cloneable
{
    /**
     * Every field is null when unset and never holds "", because each setter clears on null or
     * empty input; the getters map null to "".
     */
    private String m_sLanguage;
    private String m_sRegion;
    private String m_sScript;
	private String m_sVariant;
    private String m_sCurrency;
	private String m_sEncoding;
    private String m_sTimeZone;
    private String m_sCalendar;
	private String m_sCollatorID;

    /**
     * User default locale.
     */
    public static final String KEY_USER_DEFAULT = "$user";
    /**
     * Server default language; the java VM the code is running in.
     */
    public static final String KEY_DEFAULT = "$default";
    /**
     * null locale - non linguistic. Basically the root of the RFC tree.
     */
    public static final String KEY_NEUTRAL_DEFAULT = "$null";

    /**
     * Returned as abstract key when the context is concrete (not abstract).
     */
    public static final String KEY_CONCRETE = "$concrete";

    private static final String SUBFIELD_SEPARATOR = "_";
    private static final String FIELD_SEPARATOR = ":";

    /**
     * Constructs a neutral iContext.
     */
    public iContext() { this(KEY_NEUTRAL_DEFAULT ); }  // Default is the Neutral Locale

    /**
     * Constructs an iContext from a Java Locale.
     * @param p_Loc Locale
     * @see JavaLocale#fromIContext
     */
    public iContext(Locale p_Loc) {
        copy(JavaLocale.toIContext(p_Loc));
    }
    
    /**
     * Clones an iContext from another one
     * @param p_ic iContext
     */
    public iContext(iContext p_ic) {
        copy(p_ic);
    }

    /**
     * Clears every field. The String constructor calls this first so that the abstract-key
     * branches leave only the language set.
     */
    private void reset () {
        m_sLanguage = null;
        m_sRegion = null;
        this.m_sScript = null;
        m_sCurrency = null;
        m_sVariant = null;
        m_sEncoding = null;
        m_sTimeZone = null;
        m_sCalendar = null;
        m_sCollatorID = null;
    }

    /**
     * Copies fields one by one from another context. A null source yields the neutral context,
     * with every field null except the language, which becomes $null.
     */
    private void copy (iContext p_ic) {
        if (p_ic == null) {       
            reset();
            m_sLanguage = KEY_NEUTRAL_DEFAULT; 
            return;
        }      
        m_sLanguage = p_ic.m_sLanguage;
        m_sRegion = p_ic.m_sRegion;
        m_sScript = p_ic.m_sScript;
        m_sCurrency = p_ic.m_sCurrency;
        m_sVariant = p_ic.m_sVariant;
        m_sEncoding = p_ic.m_sEncoding;
        m_sTimeZone = p_ic.m_sTimeZone;
        m_sCalendar = p_ic.m_sCalendar;
        m_sCollatorID = p_ic.m_sCollatorID;
    }


    /**
     * Constructs iContext from a generic string encoding.
     * The string can be one of the following:
     * <ul>
     * <li>An abstract key ($user, $null, $default)
     * <li>A URN starting with "urn:icontext"
     * <li>A Microsoft Windows CultureInfo name
     * <li>POSIX (contains both "_" and ".")
     * <li>Rfc3066 (or JDK Java Locale string) otherwise
     * </ul>
     * @param p_sString a locale string, in multiple formats
     * @see wmPosix#toIContext
     * @see wmCultureInfo#toIContext
     */
    public iContext(String p_sString) {
        // The abstract keys are compared case-sensitively here, before any parsing, so "$user"
        // becomes an abstract context while "$USER" falls through to the format checks below.
        reset();

        // A null string is handled as "" and reaches the RFC 3066 branch at the end; "" is kept
        // from the CultureInfo test, whose list holds "" and maps it back to new iContext("").
        if (p_sString == null) {
            p_sString = "";
        }

        if (p_sString.equals(KEY_USER_DEFAULT)) {
            m_sLanguage = KEY_USER_DEFAULT;
            return;
        }

        if (p_sString.equals(KEY_NEUTRAL_DEFAULT)) {
            m_sLanguage = KEY_NEUTRAL_DEFAULT;
            return;
        }

        if (p_sString.equals(KEY_DEFAULT)) {
            m_sLanguage = KEY_DEFAULT;
            return;
        }

        // The URN test has to run before the CultureInfo and POSIX checks, because a URN such as
        // ":encoding=utf-8" can contain both "_" and ".".
        if (p_sString.toLowerCase().startsWith("urn:icontext")) {
            // urn format
            copy(parseURN(p_sString));
        } else if (p_sString.length() > 0 && wmCultureInfo.isMicrosoftSupported(p_sString)) {
            copy(wmCultureInfo.toIContext(p_sString));
            DEBUG.println("iContext: constructor: CultureInfo", 10);
        } else if (p_sString.indexOf("_") != -1 && p_sString.indexOf(".") != -1) {
            copy(wmPosix.toIContext(p_sString));
            DEBUG.println("iContext: constructor: POSIX", 10);
        } else {
            copy(rfc3066.toIContext(p_sString));
            DEBUG.println("iContext: constructor: Rfc3066", 10);
        }
    }



    // ------------------------
    // static constructors
    // ------------------------

    /**
     * Returns default locale, based on Java.Util.Locale.
     * @see java.util.Locale#getDefault
     */
    public static iContext getDefault( ) { return new iContext(Locale.getDefault()); }

    /**
     * Returns the Language Neutral iContext.
     */
    public static iContext getNeutral( ) { return new iContext(); }

    /**
     * Sets the country of *this* iContext.
     * @param p_sRegion A "region" - an ISO3166 country.
     */
    public void setRegion(String p_sRegion)
        throws IllegalArgumentException
    {
        if (p_sRegion == null || p_sRegion.equals("")) {
            m_sRegion = null;
            return;
        }

		// Characters are checked before normalizing, so a value containing "/" or "." is rejected
		// with the raw value as the exception message.
		if (!validate(p_sRegion, false)) {
			throw new IllegalArgumentException(p_sRegion);
		}

        // Use the normalized ISO 3166 code when one is known.
        if ( (iso3166.normalize(p_sRegion) != null) &&
            iso3166.normalize(p_sRegion).length() > 0) {
            m_sRegion = iso3166.normalize(p_sRegion);
        } else {
            m_sRegion = p_sRegion;
        }
    }


    /**
     * Returns region (country) as set in iContext.
     * @return region or ""
     */
    public String getRegion() {
        return( (m_sRegion != null) ? m_sRegion : "");
    }

    /**
    * Returns ISO 3166 Two-Character code.
    * Example: "CH" for Switzerland.
    * @return ISO 3166 code (e.g., US, CH, or GB).
    * @see #getISOCountry3
    * @see #getRegion
    */
    public String getISOCountry() { return( iso3166.getCode( getRegion() )); }


    /**
    * Returns ISO 3166 Three-Character code.
    * Example: "CHE" for Switzerland.
    * @return ISO 3166 code (e.g., USA, CHE, or GBR).
    * @see #getISOCountry
    * @see #getRegion
    */
    public String getISOCountry3() { return( iso3166.getCode3( getRegion() )); }



    /**
     * Sets language of *this* iContext.
     * @param p_sLanguage A "language" - an abstract keyword or ISO639 language.
     */
    public void setLanguage(String p_sLanguage)
        throws IllegalArgumentException
    {
        if ( p_sLanguage == null || p_sLanguage.length() == 0) {
            m_sLanguage = null;
            return;
        }

        // Abstract keys bypass validate() because "$" is not an accepted character. The match here
        // ignores case, while isAbstract() does not.
        if (isAbstractKey(p_sLanguage)) {
            m_sLanguage = p_sLanguage;
            return;
        } else if (!validate(p_sLanguage, false)) {
            if (!isAbstractKey(p_sLanguage)) {
                throw new IllegalArgumentException(p_sLanguage);
            }
            else {
                m_sLanguage = p_sLanguage;
                return;
            }
        }

        // Use the normalized ISO 639 code when one is known.
        if (iso639.normalize(p_sLanguage) != null) {
            m_sLanguage = iso639.normalize(p_sLanguage);
        } else {
            m_sLanguage = p_sLanguage;
        }
    }



    /**
     * Returns the language.
     * Abstract locales ($default, $user, or $null) have no language and return "".
     * @return language or ""
     */
    public String getLanguage() { 
        // For abstract contexts the key sits in m_sLanguage, but callers get "" here. Use
        // getAbstractKey() to read the key.
        if ( this.isAbstract() ) return( ""); // no language defined/assigned
        return (m_sLanguage != null ? m_sLanguage : "");
    }

    /**
     * If iContext is an abstract or language neutral locale, the descriptive key string will
     * be returned. KEY_CONCRETE is returned otherwise.
     * @return abstract key string
    */
    public String getAbstractKey()
    {
        // Only reached for $user, $default and $null stored exactly; any other language yields
        // KEY_CONCRETE.
        if (isAbstract()) return m_sLanguage;
        return KEY_CONCRETE; // not an abstract key
    }

    /**
     * Returns ISO 639 Two-Character code.
     * Abstract contexts return an empty string.
     */
    public String getISOLanguage() {
        if (isAbstract()) return "";
        return( iso639.getCode( getLanguage() )); // lookup
    }

    /**
     * Returns ISO 639 Three-Character code.
     * Abstract contexts return an empty string.
     */
    public String getISOLanguage3() {
        if (isAbstract()) return "";
        return( iso639.getCode3( getLanguage() )); // lookup
    }

    /**
     * @return true if language is set (an actual language like English) and not abstract
     */
    public boolean isLanguageSet() {
        if ( m_sLanguage == null ) return (false);
        if ( m_sLanguage.equals("")) return (false);
        // Abstract contexts keep their key in the language field, so they have to be excluded
        // explicitly here.
        if (isAbstract()) return (false);

        return(true);
    }

    /**
     * Sets Script in this iContext
     * @param p_sScript
     */
    public void setScript(String p_sScript) throws IllegalArgumentException
    {       
        if (p_sScript == null || p_sScript.length() == 0 )
        {
            this.m_sScript = null;
            return;
        }
        
        if (!validate(p_sScript, false)) {
            throw new IllegalArgumentException(p_sScript);
        }
        
         // Only scripts that iso15924 recognises are normalized. Any other value that passes
         // validate() is stored as given.
         if (iso15924.isValid(p_sScript)) {
            m_sScript = iso15924.normalize(p_sScript);
        } 
        else
        {
            this.m_sScript = p_sScript;
        }
    }
    
    
    /**
     * Return the locale script as set, like Latn (Latin alphabet).
     * @return script or ""
     * @see #getISOScript
     */
    public String getScript()
    {
        return (this.m_sScript != null) ? this.m_sScript : "";
    }

    
    /**
     * Return TRUE if script is set.  If not, it returns FALSE.
     * @return true if script is set
     * @see #getScript
     * @see #getISOScript
     */
    public boolean isScriptSet()
    {
        if ( this.m_sScript == null ) return false; 
        if ( this.m_sScript.equals("")) return false;
        return true;
    }
    
    /**
     * @return An ISO-15924 script code, or "" if the script is not a valid one
     * @see #getScript
     */
    public String getISOScript()
    {
        // A script that passed validate() but is not a known ISO 15924 code is still returned by
        // getScript(); this method gives "" for it.
        if (iso15924.isValid(this.getScript())) {
            return this.getScript();
        }
        
        return "";
    }
    
    /**
     * Sets variant in this iContext
     * @param p_sVariant
     */
    public void setVariant(String p_sVariant)
        throws IllegalArgumentException
    {

		if ( p_sVariant == null || p_sVariant.length() == 0 ) {
			m_sVariant = null;
			return;
		}
		if (!validate(p_sVariant, false)) {
			throw new IllegalArgumentException(p_sVariant);
		}
		m_sVariant = p_sVariant;
    }

	/**
	 * Appends one more variant subtag using "_". For example, variant "EURO" plus "phone" gives
	 * "EURO_phone". With no variant set, this acts as setVariant, and null or "" clears the field.
	 */
	public void addVariant(String p_sVariant)
	    throws IllegalArgumentException {

		if (!isVariantSet()) {
			setVariant(p_sVariant);
		} else {
			// First make sure it isn't there already
			StringTokenizer stk = new StringTokenizer(m_sVariant,SUBFIELD_SEPARATOR);
			while ( stk.hasMoreTokens() ) {
				if (p_sVariant.equalsIgnoreCase(stk.nextToken())) {
					return; // already there
				}
			}
			if (!validate(p_sVariant, false)) {
				throw new IllegalArgumentException(p_sVariant);
			}
			// Only single subtags are checked for duplicates. A value such as "a_b" is appended
			// whole.
			m_sVariant = m_sVariant + SUBFIELD_SEPARATOR + p_sVariant;
		}
	}


	/**
	 * Gets variants; multiple variants are separated by "_".
	 * @return variant or "", never null
	 */
	public String getVariant() { return (m_sVariant != null ? m_sVariant : "" ); }

    public boolean isVariantSet() {
        if ( m_sVariant == null ) return (false);
        if ( m_sVariant.equals("")) return (false);
        return (true);
    }


	/**
	 * Sets the encoding.
	 */
	public void setEncoding(String p_sEncoding)
	    throws IllegalArgumentException
    {
		if ( p_sEncoding == null || p_sEncoding.length() == 0 ) {
			m_sEncoding = null;
			return;
		}

		if (!validate( p_sEncoding, false )) {
			throw new IllegalArgumentException(p_sEncoding);
		}

 		m_sEncoding = p_sEncoding;
	}

	public String getEncoding() {
		return( (m_sEncoding != null ? m_sEncoding : ""));
	}

    public void setCurrency(String p_sCurrency)
        throws IllegalArgumentException {
        if ( p_sCurrency == null || p_sCurrency.length() == 0 ) {
            m_sCurrency = null;
            return;
        }
        if (!validate(p_sCurrency, false)) {
            throw new IllegalArgumentException(p_sCurrency);
        }
        m_sCurrency = p_sCurrency;
    }


    public boolean isCurrencySet() {
        if ( m_sCurrency == null ) return (false);
        if ( m_sCurrency.equals("")) return (false);

        return (true);
    }

    public boolean isEncodingSet() {
        if ( m_sEncoding == null ) return (false);
        if ( m_sEncoding.equals("")) return (false);

        return (true);
    }

    public boolean isCollatorIDSet() {
        if ( m_sCollatorID == null ) return (false);
        if ( m_sCollatorID.equals("")) return (false);

        return (true);
    }

    /**
	 * Gets ISO 4217 - Currency Code
	 * @return ISO 4217 Code (3 char) or empty string
	 */
	public String getISOCurrency() {
		if (!this.isCurrencySet()) return ("");

		// The stored currency is returned here uppercased through getCurrency(false), and only
		// when iso4217 knows it; there is no guess from the region.
		if (iso4217.exists ( this.getCurrency( false )) ) {
			return (this.getCurrency( false ));
		}
		else {
			return ("");
		}
	}

	/**
	 * Returns true if the currency in the context is one of the Euro currencies
	 * @return true if the currency in the context is one of the Euro currencies and false if not.
	 */
	public boolean isCurrencyEuro() {

        // If the currency string is not set then we do not have a Euro
        if(m_sCurrency == null || m_sCurrency.length() == 0) {
            return false;
        }

		return iso4217.isCurrencyEuro(m_sCurrency);
	}

	/**
	 * Returns currency.
	 * This is typically 3-letter ISO currency.
	 * If no currency has been set, a currency is derived from the region.
	 * @return ISO currency code
	 * @see #getCurrency ( boolean )
	 */
	public String getCurrency()
	{
        return getCurrency(true);
	}

    /**
	 * Returns currency
	 * This is typically 3-letter ISO currency.
	 * @param p_bAllowGuessing true | false, in which the return value will be
	 * based on the country if there is no currency set and true is passed in.
	 * If false and no currency is set it will return an empty string ("")
	 * If a currency is set, it is returned in upper case.
	 *
     * @return ISO currency code
	 */
	public String getCurrency(boolean p_bAllowGuessing)
	{
		// Only when no currency is stored and guessing is allowed is the currency taken from the
		// region. With no region, the lookup gets "".
		if ( !isCurrencySet() && p_bAllowGuessing ) {
            return ( iso4217.getCountryCurrency( this.getRegion() ) );
		}

		// Stored currencies are uppercased on the way out, so "Eur" from a URN is returned as
		// "EUR".
		return ( (m_sCurrency != null) ? m_sCurrency.toUpperCase() : "");
	}



	/**
	* Converts to a Java Locale.
	* @param p_bBestMatch passed on to JavaLocale.fromIContext
	* @return Java Locale
	*/
	public Locale getJavaLocale(boolean p_bBestMatch) { return JavaLocale.fromIContext(this, p_bBestMatch);	}

	/**
	 * Returns RFC3066 encoding.
	 * Example: "fr-CH" for French in Switzerland.
	 * @return RFC3066 encoding
	 * @see #getPosix
	 * @see #getCultureInfo
	 * @see iso639
	 * @see iso3166
	 */
	public String getRfc3066() { return( rfc3066.fromIContext(this) ); }

	/**
	 * Returns x-cultureInfo encoding, based off Microsoft Windows CultureInfo name.
	 * @return CultureInfo encoding
	 * @see #getPosix
	 * @see #getRfc3066
	 */
	public String getCultureInfo() { return( wmCultureInfo.fromIContext(this) ); }

	/**
	 * Returns POSIX encoding.
	 * @return POSIX encoding
	 * @see #getCultureInfo
	 * @see #getRfc3066
	 */
	public String getPosix() { return (wmPosix.fromIContext(this)); }

    /**
	 * Overloaded version of getPosix(); the encoding argument is not used.
	 * Returns POSIX encoding.
	 * @return POSIX encoding
	 * @see #getCultureInfo
	 * @see #getRfc3066
	 */
	public String getPosix( String encoding ) {
        return (wmPosix.fromIContext(this));
    }


	/**
     * Parses URN.
     * @param urn a URN starting with "urn:icontext"
     */
    private iContext parseURN(String urn)
    {
		// Returns the neutral context for null and null for a string without the scheme. The
		// String constructor checks the prefix before calling this, so that null is not reached
		// from there.
		if ( urn == null )
			return new iContext();

  		String urn2 = urn.toLowerCase();

		if (!urn2.startsWith("urn:icontext")) return null;

		// The result always begins with the "t" of "icontext". Its first token has no "=" and is
		// not a known key, so it is ignored, just like the "webMethods" token.
		urn = urn.substring(11); // remove schema as we do not need it

        // Fields are separated by ":"; each field is key=value
        iContext ic = new iContext();
        // Neutral construction sets the language to $null, so this clears it. A URN with no lang
        // field therefore ends with a null language and is not abstract.
        ic.reset();

        String key;
        // Declared outside the loop, so a token without "=" keeps the value from the previous
        // field.
        String val = "";
        StringTokenizer st = new StringTokenizer(urn, FIELD_SEPARATOR);
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();

            int loc = tok.indexOf('=');
            if (loc < 0) {
                key = tok;
                // A bare abstract key such as "$null" ends parsing at once, and any later fields
                // are ignored. This reads back the output of toString() for abstract contexts.
                if (this.isAbstractKey(key)) {
                    // abstract key
                    ic.m_sLanguage = key;
                    return ic;
                }
            }
            else {
                key = tok.substring(0, loc);

                // "key=" with nothing after it yields "", which clears that field through the
                // setter.
                if (tok.length() > loc + 1) {
                    val = tok.substring(loc + 1);
                }
                else {
                    val = "";
                }
            }

            // Keys are matched ignoring case, and unknown keys are skipped. Each setter may throw
            // IllegalArgumentException, which escapes the String constructor.
            if (key.equalsIgnoreCase("lang")) {
                ic.setLanguage(val);
            }
            else if (key.equalsIgnoreCase("region")) {
                ic.setRegion(val);
            }
			else if (key.equalsIgnoreCase("variant")) {
                ic.setVariant(val);
            }
			
            else if (key.equalsIgnoreCase("script")) {
                ic.setScript(val);
            }
            
            else if (key.equalsIgnoreCase("collation")) {
                ic.setCollatorID(val);
            }
            
            else if (key.equalsIgnoreCase("calendar")) {
                ic.setCalendarID(val);
            }
             
            else if (key.equalsIgnoreCase("encoding")) {
                ic.setEncoding(val);
            }

            else if (key.equalsIgnoreCase("timezone")) {
                ic.setTimeZone(val);
            }
            
            else if (key.equalsIgnoreCase("currency")) {
                ic.setCurrency(val);
            }
  
        }

		return( ic );
	}


    /**
     * Returns the Uniform Resource Name (URN) encoding of this iContext.
     *
     * @return the URN string
     */
    public String toString() {

        // The field order here is fixed. Currency goes through getCurrency(), so it is written in
        // upper case.
        StringBuffer urn = new StringBuffer();
        urn.append("urn:icontext:");
        
        // if the locale  is abstract, just return the key and exit
        if ( isAbstract() ) {
            urn.append(this.getAbstractKey());
            return(urn.toString());
        }
        
        urn.append("webMethods");
        if (isLanguageSet()) urn.append(":lang=").append(this.getLanguage());
        if (isRegionSet()) urn.append(":region=").append(this.getRegion());

        if (isVariantSet()) urn.append(":variant=").append(getVariant());
        if (isScriptSet()) urn.append(":script=").append(getScript());
        if (isCurrencySet()) urn.append(":currency=").append(this.getCurrency());

        // These four use a null check instead of the isXxxSet() helpers. Since the setters never
        // store "", the result is the same.
        if (m_sCalendar != null) urn.append(":calendar=").append(this.getCalendarID());

        if (m_sCollatorID != null) urn.append(":collation=").append(this.getCollatorID());
        if (m_sEncoding != null) urn.append(":encoding=").append(this.getEncoding());
        if (m_sTimeZone != null) urn.append(":timezone=").append(this.getTimeZoneID());

        return urn.toString();
    }
    
    /**
     * Returns the Collation ID.
     * @return the Collation ID or ""
     */
    public String getCollatorID()
    {
       if ( !isCollatorIDSet() ) { 
            return "";
        }
        return this.m_sCollatorID; 
    }
    
    /**
     * Sets a Collator ID; invalid IDs are ignored.
     * @param coll
     */
    public void setCollatorID( String coll )
    {
          if (coll == null || coll.equals("")) {
        	    this.m_sCollatorID = null;
        	    return; 
          } 
          
          // An ID that CollatorFactory rejects is ignored without an error, and the previous
          // collator ID stays in place.
          if ( CollatorFactory.isValid( coll )) {   
            this.m_sCollatorID = coll;
          } 
    }
    
    /**
     * Return a Collator instance
     * @return a wmCollator 
     */
    public wmCollator getCollatorInstance() {
        // Returns null when no collator ID is set instead of falling back to a default collator.
        if ( m_sCollatorID == null ) return null;
        return CollatorFactory.getInstance( m_sCollatorID );
    }

	/**
	 * Validates that the component only is composed of a-z, 0-9, "_" and "-"
	 */
	private boolean validate( String p_value, boolean p_slashok) {

		// Null and "" count as valid; the setters clear the field for those before calling this.
		if ( p_value == null ) return (true);
		if ( p_value.length() == 0 ) return (true);

		// Lowercasing first lets uppercase ASCII letters through. Accepted characters are a-z,
		// 0-9, "_" and "-". With p_slashok false, anything else fails.
		String val = p_value.toLowerCase(Locale.ENGLISH);

		for ( int i = 0; i < val.length(); i++ ) {
			if ( (val.charAt(i) != SUBFIELD_SEPARATOR.charAt(0)) &&
                (val.charAt(i) != '-') &&
                 (val.charAt(i) < 'a' || val.charAt(i) > 'z') &&
				(val.charAt(i) < '0' || val.charAt(i) > '9') &&
                (val.charAt(i) != '-') &&  // accept "-"        ex. english-US
				( !p_slashok || val.charAt(i) >= '/' ))
			{
				return (false); // not valid
			}
		}

		return (true);


	}

    private boolean validate(String p_value) {
    	return (validate(p_value, false));
    }

    public boolean isTimeZoneSet() {
        if ( this.m_sTimeZone == null ) return (false);
        if ( this.m_sTimeZone.equals("")) return (false);
        return (true);
    }
    
    /**
     * Returns the parent of this iContext: the variant, region and script are
     * dropped in that order. An iContext with only a language has the neutral
     * iContext as parent.
     * @return the parent, or null if climbing isn't possible
     */
    public iContext parent()
    {
       // Starts from the neutral context, so every field other than the ones copied below is
       // dropped, and a context with only a language gets $null as its parent.
       iContext ic = new iContext();

       // Each step drops the most specific part. For example, variant "x" with "de", Latn and AT
       // gives de/Latn/AT, then de/Latn, then de, then the neutral context.
       if ( m_sVariant != null ) {
        ic.m_sLanguage = m_sLanguage;
        ic.m_sRegion   = m_sRegion;
		ic.m_sScript   = m_sScript;

        return ic;
       }

       if ( m_sRegion != null ) {
        ic.m_sLanguage = m_sLanguage;
		ic.m_sScript   = m_sScript;

		return ic;
       }
	   if ( m_sScript != null ) {
	   	ic.m_sLanguage = m_sLanguage;
	   	
	   	return ic;
	   }

       // Abstract contexts also hold a non-null language, so $null, $user and $default all return
       // the neutral context here, not null. Null is returned only when every one of these four
       // fields is null.
       if ( m_sLanguage != null ) {
      	return ic;
       }

       return null; // climbing isn't possible
    }

    /**
     * Sets Time Zone in a context; invalid time zones are ignored.
     * @param p_sTimeZone
     */
    public void setTimeZone(String p_sTimeZone)
        throws IllegalArgumentException
    {
        // A non-empty ID that wmTimeZoneID rejects is ignored without an error, and the old value
        // stays. Null or "" clears the zone and is stored as null. IDs such as "Africa/Ceuta"
        // contain "/", so validate() is not used here.
        if (p_sTimeZone != null && p_sTimeZone.length() != 0 && !wmTimeZoneID.isValid( p_sTimeZone ) ) {
            return;
        }
        
        this.m_sTimeZone = (p_sTimeZone != null && p_sTimeZone.length() != 0) ? p_sTimeZone : null;
    }
    
    /**
     * Return the Calendar Time Zone ID like "GMT+9" in a context
     * @return The time zone ID, or the default ID if none is set
     */
    public String getTimeZoneID()
    {
        if (isTimeZoneSet()) {
            return this.m_sTimeZone;
        }
        
        // With no zone set, this returns wmTimeZoneID's default ID, so toString() only writes a
        // time zone that was stored.
        return wmTimeZoneID.getDefault();
    }
    
    /**
     * Gets a java.util.TimeZone.
     */
    public TimeZone getTimeZone()
    {
        // Passes the raw field, which may be null, unlike getTimeZoneID().
        return wmTimeZoneID.getJavaTimeZone( m_sTimeZone );
    }
    
    /**
     * Set the calendar ID (like gregorian).
     * @param p_sCalendarID
     */
    public void setCalendarID(String p_sCalendarID)
    {
      
        if ( p_sCalendarID == null || p_sCalendarID.length() == 0 ) {
                    m_sCalendar = null;
                    return;
                }

        if (!validate( p_sCalendarID, false )) {
                    throw new IllegalArgumentException(p_sCalendarID);
                } 
        
        this.m_sCalendar = p_sCalendarID;
    }
    
    /**
     * Return the calendar ID (like gregorian).
     */
    public String getCalendarID()
    {
        return (this.m_sCalendar != null ? this.m_sCalendar : "");
    }

    /**
     * @return a Calendar (e.g., greg, julian, islamic)
     */
    public Calendar getCalendar()
    {
        if ( this.m_sCalendar != null ) {
            return CalendarFactory.getInstance( getCalendarID() );
        }
        else {
            return CalendarFactory.getInstance ( CalendarFactory.getDefaultCalendarID() );
        }
    }
    
    /**
     * @return a Calendar (e.g., greg, julian, islamic, thai)
     */
    public com.ibm.icu.util.Calendar getICUCalendar()
    {
        // Any exception from CalendarFactory falls back to ICU's default Calendar, so this method
        // does not throw.
        try {
            if ( this.m_sCalendar != null ) {
                return CalendarFactory.getICUInstance( this.m_sCalendar );
            }
            else {
                return CalendarFactory.getICUInstance( CalendarFactory.getDefaultCalendarID() );
            }
        } catch (Exception ix) {
            // fallback
            return com.ibm.icu.util.Calendar.getInstance();
        } 
    }

    /**
     * Country is not set.
     * Example: "fr" (French) has no country defined.
     * <br>The default iContext will return TRUE
     */
    public boolean isCountryNeutral() {
        if ( m_sRegion == null ) return (true);
        if ( m_sRegion.equals("")) return (true);
        return (false);
    }

    /**
     * Returns true if the iContext has a country set.
     * @return TRUE if the country component of the locale is set (i.e, US, CH)
     */
    public boolean isRegionSet() {
        if ( m_sRegion == null ) return (false);
        if ( m_sRegion.equals("")) return (false);
        return (true);
    }


    /**
     * Checks for equality against another iContext.
     * @param p_IContext
     */
    public boolean equals(iContext p_IContext)
    {
        // Two abstract contexts are equal only when their keys match exactly, whatever their other
        // fields hold. An abstract context never equals a concrete one.
        if ( isAbstract() ) {
            if ( getAbstractKey().equals( p_IContext.getAbstractKey() )) {
                return (true);
            }
            else {
                return (false);
            }
        }

        if( p_IContext.isAbstract() ) return (false);

        // Every field is compared ignoring case, and null equals only null. The encoding is
        // included, unlike in matches().
        if ( (m_sLanguage != null && !m_sLanguage.equalsIgnoreCase(p_IContext.m_sLanguage)) ||
                 (m_sLanguage == null && p_IContext.m_sLanguage != null))
           return (false);

        if ( (m_sRegion != null && !m_sRegion.equalsIgnoreCase(p_IContext.m_sRegion)) ||
                (m_sRegion == null && p_IContext.m_sRegion != null))
           return (false);

        if ( (m_sScript != null && !m_sScript.equalsIgnoreCase(p_IContext.m_sScript)) ||
                (m_sScript == null && p_IContext.m_sScript != null) )
            return (false);
        
        if ( (m_sVariant != null && !m_sVariant.equalsIgnoreCase(p_IContext.m_sVariant )) ||
                (m_sVariant == null && p_IContext.m_sVariant != null) )
          return (false);
          
        if ( (m_sCurrency != null && !m_sCurrency.equalsIgnoreCase(p_IContext.m_sCurrency )) ||
                (m_sCurrency == null && p_IContext.m_sCurrency != null) )
             return (false);
          
        if ( (m_sCalendar != null && !m_sCalendar.equalsIgnoreCase(p_IContext.m_sCalendar )) ||
                (m_sCalendar == null && p_IContext.m_sCalendar != null) )
            return (false);
             
        if ( (m_sTimeZone != null && !m_sTimeZone.equalsIgnoreCase(p_IContext.m_sTimeZone )) ||
                (m_sTimeZone == null && p_IContext.m_sTimeZone != null) )
            return (false);
            
        if ( (m_sCollatorID != null && !m_sCollatorID.equalsIgnoreCase(p_IContext.m_sCollatorID )) ||
                (m_sCollatorID == null && p_IContext.m_sCollatorID != null) )
            return (false);  
        
        // Finally encoding
        if ( (m_sEncoding != null && !m_sEncoding.equalsIgnoreCase(p_IContext.m_sEncoding )) ||
           		(m_sEncoding == null && p_IContext.m_sEncoding != null) )
            return (false);

        return(true);
    }

    /**
     * Checks for equality against another iContext String.
     * @param p_sLocale
     */
    public boolean equals(String p_sLocale)
    {
        // The string is parsed the same way as in the constructor, so it may throw
        // IllegalArgumentException for invalid components.
        return (equals(new iContext(p_sLocale)));
    }

    /**
     * Returns true if the given context matches this context.
     * Language, region, script and variant of this context must match if set.
     * @param p_IContext The iContext to test
     */
    public boolean matches( iContext p_IContext ) {

        // Abstract contexts keep their key as the language, so $null here matches only a context
        // whose language is also $null.
        if ( m_sLanguage != null && !m_sLanguage.equalsIgnoreCase(p_IContext.m_sLanguage) )
        {
            return (false);
        }

        if ( (m_sRegion != null && !m_sRegion.equalsIgnoreCase(p_IContext.m_sRegion)))
        {
            return (false);
        }

        // check for null script
        if ( m_sScript != null && !m_sScript.equalsIgnoreCase(p_IContext.m_sScript))
        {
        	return (false);
        }
        
        if ( m_sVariant != null && !m_sVariant.equalsIgnoreCase(p_IContext.m_sVariant ))
        {
            return (false);
        }

        return (true);
    }

    /**
     * Indicates whether the iContext transformed from the String matches the specifed locale.
     * @param p_sLocale A locale as a string "en", "en-US", etc (or NULL).
     */
    public boolean matches( String p_sLocale ) {
        return( matches( new iContext( p_sLocale )) );
    }

    /**
     * Language neutral ($null).
     */
    public boolean isNeutral() {
        if ( !isAbstract() ) return (false); // abstract locales have only language defined
        return( getAbstractKey().equals(KEY_NEUTRAL_DEFAULT) );
    }

    /**
     * User default ($user).
     */
    public boolean isUserDefault() {
        if ( !isAbstract() ) return (false); // abstract locales have only language defined
        return( getAbstractKey().equals(KEY_USER_DEFAULT) );
    }

    /**
     * Server default ($default).
     */
    public boolean isServerDefault() {
        if ( !isAbstract() ) return (false); // abstract locales have only language defined
        return( getAbstractKey().equals(KEY_DEFAULT) );
    }

    /**
     * Internal helper method to decide if the string is an "abstract" key.
     * @param value String value to check
     * @return true or false
     */
    protected boolean isAbstractKey(String value) {
        // Matches the key while ignoring case, unlike isAbstract(), which needs an exact match.
        if (value.equalsIgnoreCase(KEY_DEFAULT) ||
                value.equalsIgnoreCase(KEY_USER_DEFAULT) ||
                value.equalsIgnoreCase(KEY_NEUTRAL_DEFAULT) )
            return ( true );
        else
            return (false);
    }

    /**
     * Checks if an iContext is Abstract. This means the iContext has no real contents but it does have a KEY_
     */
    public boolean isAbstract()
    {
        // A context counts as abstract only when its language field holds one of the three keys
        // exactly.
        if ( m_sLanguage == null ) {
            return (false);
        }
    
        // Checking to see if it is abstract
        if ( m_sLanguage.equals(iContext.KEY_DEFAULT) || m_sLanguage.equals(iContext.KEY_NEUTRAL_DEFAULT) || m_sLanguage.equals(iContext.KEY_USER_DEFAULT) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks if a locale is at the top of the RFC tree
     * @return true if at the top (root) or false. abstract contexts are always false.
     */
    public boolean isRoot() 
    {
        // can't be an abstract locale since its not actually real
        if ( this.isAbstract() ) {
            return false;
        }
        
		// A concrete context with no language is the root, whatever its other fields hold.
		// Otherwise this depends on rfc3066 producing "".
		if (m_sLanguage == null) return (true);

		if ( getRfc3066().equals("") ) return(true);

        return false; 
    }

    public Object clone()
    {
        try
        {
            // Shallow copy. All fields are immutable Strings, so the clone and the original share
            // no mutable state.
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            Error er = new InternalError("But we are cloneable!");
            er.fillInStackTrace();
            throw er;
        }
    }

    /**
    * Internal Test case.
    */
    protected static void testConversion(iContext p_ic) {
        System.out.println("==============");
        System.out.println( "iContext : " + p_ic.toString() );
        System.out.println( "---to Java Locale (strict): " + p_ic.getJavaLocale(true).toString() );
        System.out.println( "---to Java Locale (lose): " + p_ic.getJavaLocale(false).toString() );
        System.out.println( "---to Rfc3066: " + p_ic.getRfc3066() );
        System.out.println( "---to Culture Info: " + p_ic.getCultureInfo() );
        System.out.println( "---to Posix: " + p_ic.getPosix() );
        System.out.println( "---to ULocale (toString): " + p_ic.toString() );
        System.out.println( "---getCollatorID: " + p_ic.getCollatorID() );
    }



	public static void main (String[] argv) {
		if (argv.length > 0) {
			int c = 0;
			while (c < argv.length) {
				iContext ic = new iContext(argv[c++]);
				testConversion(ic);
                System.out.println( "ISO Country=" + ic.getISOCountry() ) ;
                System.out.println( "ISO 3-Country=" + ic.getISOCountry3() ) ;
			}

			// The neutral context is printed only when arguments were given. The URN demo below
			// always runs.
			testConversion( new iContext());
			System.out.println("done.");  
		}
        
        String urn = "urn:icontext:webMethods:lang=ca:region=ES:script=Latn:currency=Eur:timezone=Africa/Ceuta";
        iContext ic = new iContext(urn);
        // The URN stores "Eur", and every call here prints "EUR": the currency is set, so guessing
        // is never used, and iso4217 decides only the last line.
        System.out.println("currency = " + ic.getCurrency());
        System.out.println("currency = " + ic.getCurrency(false));
        System.out.println("currency = " + ic.getCurrency( true) );
        System.out.println("currency = " + ic.getISOCurrency());
        
        // Exits the VM explicitly after the demo.
        System.exit(0);      
	}


}
