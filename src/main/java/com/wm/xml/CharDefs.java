package com.wm.xml;

import com.wm.util.Name;

import java.util.Hashtable;

/**
 * Class that maintains a table of character entities.
 *
 * @exclude
 */
public final class CharDefs {
    /** Hashtable containing additional entity mappings. */
    Hashtable lookup = new Hashtable(50);

    /**
     * These indexes match the built-in entries up to NBSP only; APOS is 7, but "apos" sits at 9 in
     * entities, where 7 holds "middot".
     */
    public static final int COPY  = 0;
    public static final int REG   = 1;
    public static final int AMP   = 2;
    public static final int GT    = 3;
    public static final int LT    = 4;
    public static final int QUOT  = 5;
    public static final int NBSP  = 6;
    public static final int APOS  = 7;

    /** Array of entity names. */
    private static String entities[] = {
        "copy", // 0
        "reg",  // 1
        "amp",  // 2
        "gt",   // 3
        "lt",   // 4
        "quot", // 5
        "nbsp", // 6
        "middot",// 7
        "sp",   // 8
        "apos"  // 9
    };

    /** Array of all entity decimal values. */
    private static int entValues[] = {
        0xA9, // copy
        0xAE, // reg
        0x26, // amp
        0x3E, // gt
        0x3C, // lt
        0x22, // quot
        0xA0, // nbsp
        0xB7, // middot
        0x20, // sp
        0x27  // apos
    };

    /**
     * Add a character definition (entity) to the lookup table.
     * @param name The name of the entity.
     * @param val The value for the entity.
     */
    public void add(Name name, String val) {
    	if(name == null || val == null)
    		return;
        lookup.put(name, val);
    }

    /** Look up an entity in the table.
      * @param name The name of the entity.
      * @return The value for the entity, or the result of {@link #translate(String)} if it is not in the table.
      */
    public String lookup(String name) {
        // Entries added through add take precedence over the built-in names, so a custom
        // definition can override "amp" or "lt".
        String s = (String)lookup.get(Name.create(name));
        if(s != null)
            return(s);
        return(translate(name));
    }

    /** Look up the decimal value for an entity.
      * @param ent The entity name (or number).
      * @return A Unicode value, or -1 if not found.
      */
    public static int iso8859val(String ent) {
        int i;
        // A null entity throws NullPointerException here; an empty one returns -1.
        int len = ent.length();
        if(len < 1)
            return(-1);
        // "#65" parses as decimal and gives 65, "#x41" parses as hex and also gives 65; "#" or
        // "#x" alone give -1.
        if(ent.charAt(0) == '#') {
            try {
                if(len < 2)
                    return(-1);
                switch(ent.charAt(1)) {
                case 'x':
                    if(len < 3)
                        return(-1);
                    // The result is not range-checked, so a negative or very large number comes
                    // back as given, and translate then casts it to char.
                    i = Integer.parseInt(ent.substring(2), 16);
                    break;
                default:
                    i = Integer.parseInt(ent.substring(1));
                }
                return(i);
            } catch(NumberFormatException e) {
                return(-1);
            }
        } else {
            // Names are matched case-sensitively against the built-in list by a linear scan.
            for(i = 0; i < entities.length; ++i)
                if(ent.equals(entities[i]))
                    break;
            if(i == entities.length)
                return(-1);
            return(entValues[i]);
        }
    }

    /** Return the Unicode value for the given entity.
      * @param ent The entity string to translate. In C or HTML, the
      * entity is typically prefixed by a "&amp;" and terminated by a
      * ";".  The prefix and terminator characters are not part of the
      * entity and are not accepted as valid components of the entity.
	  * @return The translated Unicode value, or the given string if it is not a known entity.
      */    
    public static String translate(String ent) {
        int val = iso8859val(ent);
        // Any result above 0xFFFF is truncated by the char cast, so only BMP values translate
        // faithfully.
        if(val != -1)
            return(new Character((char)val).toString());
        return(ent);
    }

    /**
     * Translate a string replacing the &amp;xxx; components with the proper Unicode characters.
     * @param s The string to translate.
     * @return A translated string. All occurances of &amp;xxx; in the original are replaced by
     * the corresponding UniCode character.
     */
    public static String translateString(String s) {
    	// The & scan runs left to right, and output from one replacement is never rescanned, so
    	// "&amp;lt;" gives "&lt;", not "<".
    	if (s == null) return null;
        
        StringBuffer buf = new StringBuffer();
        
        // Convert any encoded values
        int curNdx = 0;
        int tokenNdx;
        while((tokenNdx = s.indexOf('&', curNdx)) >= 0) {
        	// found '&', find ';'
        	int endTokenNdx = s.indexOf(';', tokenNdx);
        	// Entities are replaced only when the ';' comes at most 7 characters after '&', so at
        	// most 6 name characters; longer runs are copied as text.
        	if (endTokenNdx > 0 && (endTokenNdx - tokenNdx) <= 7) {
        		buf.append(s.substring(curNdx, tokenNdx));
        		String ent = s.substring(tokenNdx + 1, endTokenNdx);
        		// Unknown entities are kept as written
        		buf.append(iso8859val(ent) != -1 ? translate(ent) : s.substring(tokenNdx, endTokenNdx + 1));
        		curNdx = endTokenNdx+1;
        	} else {
        		// The '&' with no usable ';' is copied and scanning resumes just after it, so a
        		// later '&' can still start an entity.
        		buf.append(s.substring(curNdx, tokenNdx + 1));
        		curNdx = tokenNdx+1;
        	}
        }
        buf.append(s.substring(curNdx, s.length()));
        return buf.toString();
    }

	/**
	 * Translate a string for output to an XML attribute value. The characters '&amp;', '&lt;', '\'' and '"'
	 * are replaced by their entity references. For example the less than sign (i.e.,'<') would be translated
	 * to '&amp;lt;'.
	 * @param s The String that needs to be converted
	 * @return The string with the XML character entities in place, or the original string if nothing
	 * was replaced.
	*/
	public static String getXmlAttribute(String s) {
		if (s == null) {
			return null;
		}
		// The buffer is created only once a segment is processed, so it stays null only for an
		// empty input, which returns s itself.
		StringBuffer sbuf = null;
		int length = s.length();
		int from;
		int to;

		// Each pass copies a run of plain characters and, if one was found, one escape; 'to' then
		// points at the escaped character, so from = to + 1 skips it.
		for (from = 0; from < length; from = to + 1) {
			String translation = null;
			// Find Non-data characters
			for (to = from; to < length && translation == null; ) {
				char ch = s.charAt(to);
				switch (ch) {
				case '&':
					translation = "&amp;";
					break;

				case '<':
					translation = "&lt;";
					break;

				case '\'':
					translation = "&apos;";
					break;

				case '\"':
					translation = "&quot;";
					break;

				default:
					++to;
				}
			}

			// to == from means the run starts with a special character, so only its escape is
			// appended.
			if (to == from) {
				// Do replacement
				if (sbuf == null) {
					sbuf = new StringBuffer();
				}
				sbuf.append(translation);
			} else if (translation != null) {
				// Append data, ended by non-data char, then do the replacement
				if (sbuf == null) {
					sbuf = new StringBuffer();
				}
				sbuf.append(s.substring(from, to));
				sbuf.append(translation);
			} else {
				// Reached end of data
				if (sbuf == null) {
					sbuf = new StringBuffer();
				}
				sbuf.append(s.substring(from, to));
			}
		}

		// If nothing is replaced, return the original
		if (sbuf == null) {
			return s;
		}
		return sbuf.toString();
	}

	/**
	 * Translate a string for output to XML content. The characters '&amp;' and '&lt;' are replaced by their
	 * entity references. For example the less than sign (i.e.,'<') would be translated to '&amp;lt;'.
	 * @param s The String that needs to be converted
	 * @return The string with the XML character entities in place, or the original string if nothing
	 * was replaced.
	*/
	public static String getXmlContent(String s) {
		// Unlike getXmlAttribute, quotes are left as they are because this output is element
		// content, not a quoted attribute value.
		if (s == null) {
			return null;
		}
		StringBuffer sbuf = null;
		int length = s.length();
		int from;
		int to;

		for (from = 0; from < length; from = to + 1) {
			String translation = null;
			// Find Non-data characters
			for (to = from; to < length && translation == null; ) {
				char ch = s.charAt(to);
				switch (ch) {
				case '&':
					translation = "&amp;";
					break;

				case '<':
					translation = "&lt;";
					break;

				default:
					++to;
				}
			}

			if (to == from) {
				// Do replacement
				if (sbuf == null) {
					sbuf = new StringBuffer();
				}
				sbuf.append(translation);
			} else if (translation != null) {
				// Append data, ended by non-data char, then do the replacement
				if (sbuf == null) {
					sbuf = new StringBuffer();
				}
				sbuf.append(s.substring(from, to));
				sbuf.append(translation);
			} else {
				// Reached end of data
				if (sbuf == null) {
					sbuf = new StringBuffer();
				}
				sbuf.append(s.substring(from, to));
			}
		}

		// If nothing is replaced, return the original
		if (sbuf == null) {
			return s;
		}
		return sbuf.toString();
	}


}
