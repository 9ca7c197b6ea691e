package com.wm.lang.xml.token;

import com.wm.util.Name;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Per-document map from entity names to entities, plus static helpers that expand references in
 * text and escape text for XML output.
 */
public final class EntityTable {
	static final Name NAME_AMP	= Name.create("amp");
	static final Name NAME_LT	= Name.create("lt");
	static final Name NAME_GT	= Name.create("gt");
	static final Name NAME_QUOT	= Name.create("quot");
	static final Name NAME_APOS	= Name.create("apos");

	static final CharacterEntity CHAR_AMP	= new CharacterEntity(NAME_AMP, '&');
	static final CharacterEntity CHAR_LT	= new CharacterEntity(NAME_LT, '<');
	static final CharacterEntity CHAR_GT	= new CharacterEntity(NAME_GT, '>');
	static final CharacterEntity CHAR_QUOT	= new CharacterEntity(NAME_QUOT, '"');
	static final CharacterEntity CHAR_APOS	= new CharacterEntity(NAME_APOS, '\'');

	// Our static tables of common characters.
	static final int			CHAR_TABLE_SIZE = 256;
	/**
	 * charTable, charAsStringTable and htmlEntities stay null until initClass runs. toChar,
	 * toString and resolveHtmlRef each build them on first use.
	 */
	static Character[]			charTable;
	static String[]				charAsStringTable;
	static Hashtable			htmlEntities;

	boolean containsGEs;
	Hashtable entities;
	/**
	 * Shared table of the five predefined XML entities. It is built on the first construction with
	 * containsGEs set and never changed afterwards.
	 */
	static Hashtable xmlGEs;

	EntityTable(boolean containsGEs) {
		this.containsGEs = containsGEs;

		if (containsGEs) {
			if (xmlGEs == null) {
				xmlGEs = new Hashtable();

				xmlGEs.put(NAME_AMP, CHAR_AMP);
				xmlGEs.put(NAME_LT, CHAR_LT);
				xmlGEs.put(NAME_GT, CHAR_GT);
				xmlGEs.put(NAME_QUOT, CHAR_QUOT);
				xmlGEs.put(NAME_APOS, CHAR_APOS);
			}

			// Each table works on its own shallow copy, so entities added through addEntity never
			// reach the shared xmlGEs map or other tables.
			entities = (Hashtable)xmlGEs.clone();
		} else {
			entities = new Hashtable();
		}
	}

	boolean containsGEs() {
		return containsGEs;
	}

	/**
	 * The first declaration of a name wins and later ones are ignored. When the table was seeded
	 * with the predefined entities, those five cannot be redeclared.
	 */
	void addEntity(Entity entity) {
		if (entities.get(entity.getName()) == null) {
			entities.put(entity.getName(), entity);
		}
	}

	Entity getEntity(Name name) {
		return (Entity)entities.get(name);
	}

	/**
	 * Resolves the text between '&' and ';'. Character references are tried first, so "#65" yields
	 * "A" without a table lookup. A name that is neither returns null. An external entity's name
	 * throws TokenException from its getExpandedValue.
	 */
	String resolveRef(String ref) throws IOException, TokenException {
		int c = resolveCharRef(ref);
		if (c != -1) {
			// Let string cache take advantage of our character pool.
			return toString(c);
		}

		// An empty name, as in "&;", is not looked up and resolves to null.
		if (ref.length() > 0) {
			Entity entity = getEntity(Name.create(ref));
			if (entity != null) {
				return entity.getExpandedValue();
			}
		}

		return null;
	}

	/*
	 * Expand a string containing references to be a char data string.
	 *
	 * This is essentially used to get the value of char data.
	 */
	static String expandString(String s, EntityTable entityTable, boolean isXmlElseHtml) throws IOException, TokenException {
		// Without any '&' the same string instance is returned. Otherwise each '&' up to the next
		// ';' is treated as a reference. An '&' with no later ';' is copied verbatim with
		// everything after it. Example with no table in XML mode: "a&#65;b&x" becomes "aAb&x".
		int from = s.indexOf('&');
		if (from < 0) {
			return s;
		}

		StringBuffer sb = new StringBuffer();

		int len = s.length();

		int to;

		if (from > 0) {
			to = 0;
			while (to < from) {
				sb.append(s.charAt(to++));
			}
		}

		do {
			to = s.indexOf(';', from);
			if (to >= 0) {
				String ref = s.substring(from + 1, to);
				int c;
				// With a table, c only marks success: 0 means the value was appended, -1 means
				// unresolved.
				if (entityTable != null) {
					c = -1;
					String value = entityTable.resolveRef(ref);
					if (value != null) {
						sb.append(value);
						c = 0;
					}
				} else {
					// Use generic resolver.
					if (isXmlElseHtml) {
						// The generic XML resolver knows only numeric references, so named ones
						// such as "&lt;" are copied back unchanged.
						c = resolveCharRef(ref);
					} else {
						c = resolveHtmlRef(ref);
					}

					if (c != -1) {
						// appendCodePoint writes code points above 0xFFFF as a surrogate pair,
						// e.g. "#x1F600" adds two chars.
						sb.appendCodePoint(c);
					}
				}

				if (c == -1) {
					// Not resolved, just copy it as a heuristic.
					sb.append('&');
					sb.append(ref);
					sb.append(';');
				}

				// The search restarts at the ';' so that text between it and the next '&' is
				// copied below. When the next '&' follows the ';' directly, nothing is copied.
				from = s.indexOf('&', to);

				if (from > to) {
					// Copy intermediate characters.
					while (++to < from) {
						sb.append(s.charAt(to));
					}
				}
			}

		} while (to >= 0 && from >= 0);

		// The loop ended with no further '&', so copy what follows the last ';'. If it ended
		// because no ';' was found, from still points at the unmatched '&'.
		if (from < 0) {
			from = to + 1;
		}
		if (from >= 0) {
			// Copy trailing characters.
			while (from < len) {
				sb.append(s.charAt(from++));
			}
		}

		return sb.toString();
	}

	/**
	 * Prepares a string so that it can be written in the XML format.
	 * Characters with special definitions in the XML spec. will be
	 * replaced by an entity reference.
	 *
	 * @param value Value to prepare for writing in XML format.
	 * @param forAttribute Indicates whether string is for an attribute value.
	 *
	 * @return The expanded string value.
	 */
	public static String getXmlString(String value, boolean forAttribute) {
		// null in, null out.
		if (value == null) {
			return null;
		}

		StringBuffer sb = null;
		int l = value.length();
		int from = 0;

		// Batch the writing of characters NOT in to a reference.
		while (from < l) {
			int to = from;
			String ref = null;

			// Scan for a character to convert to a reference.
			while (to < l && ref == null) {
				// This works on UTF-16 units, so surrogate pairs pass through unchanged. The
				// apostrophe is never escaped, and '"' is escaped only in attribute values, so
				// attributes have to be written with double quotes.
				int c = value.charAt(to);
				if (c == '&') {
					ref = "&amp;";
				} else if (c == '<') {
					ref = "&lt;";
				} else if (c == '>') {
					ref = "&gt;";
				} else if (c == '"' && forAttribute) {
					ref = "&quot;";
				}

				if (ref == null) {
					to++;
				}
			}

			// The character at from itself needs a reference, with no plain text before it.
			if (to == from) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(ref);

			} else if (ref != null) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(value.substring(from, to));
				sb.append(ref);

			} else {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(value.substring(from, to));
			}

			// Skips the character just replaced. In the no-reference branch to equals l, so this
			// ends the loop. Example: "a<b" gives "a&lt;" then "b", i.e. "a&lt;b".
			from = to + 1;
		}

		// Only an empty value gets here, since every pass of the loop creates the buffer.
		if (sb == null) {
			return value;
		}

		return sb.toString();
	}

	static int resolveCharRef(String ref) {
		// Accepts "#ddd" (decimal) and "#xhhh" (hex). Anything else, including "#" alone, returns
		// -1. Only a lowercase 'x' selects hex, so "#X41" fails the decimal parse and stays
		// unresolved.
		if (ref.length() >= 2 && ref.charAt(0) == '#') {
			try {
				int c = -1;
				if (ref.charAt(1) == 'x') {
					// "#x" with no digits leaves c at -1, which the validity check rejects.
					if (ref.length() >= 3) {
						c = Integer.parseInt(ref.substring(2), 16);
					}
				} else {
					// Values beyond int range throw NumberFormatException and are reported as -1.
					c = Integer.parseInt(ref.substring(1));
				}
				// A number that is no code point, such as a negative one, stays unresolved.
				if (Character.isValidCodePoint(c)) {
					return c;
				}
			} catch (NumberFormatException x) {
			}
		}
		return -1;
	}

	static int resolveHtmlRef(String ref) {
		int c = resolveCharRef(ref);
		if (c != -1) {
			return c;
		}

		if (ref.length() > 0) {
			// Named lookup is case-sensitive: "Agrave" and "agrave" are different entries. Only
			// the five XML names, "sp" and the Latin-1 range 160-255 are known.
			if (htmlEntities == null) {
				initClass();
			}
			Character value	= (Character)htmlEntities.get(Name.create(ref));
			if (value != null) {
				return value.charValue();
			}
		}

		return -1;
	}

	/*
	 * Initialize necessary class attributes.
	 */
	static void initClass() {
		// Create array of characters. We reuse this pool when we have a need to create or return
		// these characters with a matching Character or String.
		charTable = new Character[CHAR_TABLE_SIZE];
		// Pooled Character and String objects for 0-255, so repeated Latin-1 characters share one
		// instance.
		charAsStringTable = new String[CHAR_TABLE_SIZE];
		for (int i = 0; i < CHAR_TABLE_SIZE; i++) {
			Character c = new Character((char)i);
			charTable[i] = c;
			charAsStringTable[i] = c.toString();
		}

		// Initialize html entities table.
		htmlEntities = new Hashtable();
		htmlEntities.put(Name.create("sp"), toChar(' '));

		// XML predefined Entities.
		htmlEntities.put(Name.create("apos"), toChar('\''));
		htmlEntities.put(Name.create("quot"), toChar('\"'));
		htmlEntities.put(Name.create("amp"), toChar('&'));
		htmlEntities.put(Name.create("lt"), toChar('<'));
		htmlEntities.put(Name.create("gt"), toChar('>'));

		// Html 4 entities.
		htmlEntities.put(Name.create("nbsp"), toChar(160));	// no-break space
		htmlEntities.put(Name.create("iexcl"), toChar(161));	// inverted exclamation mark
		htmlEntities.put(Name.create("cent"), toChar(162));	// cent sign
		htmlEntities.put(Name.create("pound"), toChar(163));	// pound sterling sign
		htmlEntities.put(Name.create("curren"), toChar(164));	// general currency sign
		htmlEntities.put(Name.create("yen"), toChar(165));	// yen sign
		htmlEntities.put(Name.create("brvbar"), toChar(166));	// broken (vertical) bar
		htmlEntities.put(Name.create("sect"), toChar(167));	// section sign
		htmlEntities.put(Name.create("uml"), toChar(168));	// umlaut (dieresis)
		htmlEntities.put(Name.create("copy"), toChar(169));	// copyright sign
		htmlEntities.put(Name.create("ordf"), toChar(170));	// ordinal indicator, feminine
		htmlEntities.put(Name.create("laquo"), toChar(171));	// angle quotation mark, left
		htmlEntities.put(Name.create("not"), toChar(172));	// not sign
		htmlEntities.put(Name.create("shy"), toChar(173));	// soft hyphen
		htmlEntities.put(Name.create("reg"), toChar(174));	// registered sign
		htmlEntities.put(Name.create("macr"), toChar(175));	// macron
		htmlEntities.put(Name.create("deg"), toChar(176));	// degree sign
		htmlEntities.put(Name.create("plusmn"), toChar(177));	// plus-or-minus sign
		htmlEntities.put(Name.create("sup2"), toChar(178));	// superscript two
		htmlEntities.put(Name.create("sup3"), toChar(179));	// superscript three
		htmlEntities.put(Name.create("acute"), toChar(180));	// acute accent
		htmlEntities.put(Name.create("micro"), toChar(181));	// micro sign
		htmlEntities.put(Name.create("para"), toChar(182));	// pilcrow (paragraph sign)
		htmlEntities.put(Name.create("middot"), toChar(183));	// middle dot
		htmlEntities.put(Name.create("cedil"), toChar(184));	// cedilla
		htmlEntities.put(Name.create("sup1"), toChar(185));	// superscript one
		htmlEntities.put(Name.create("ordm"), toChar(186));	// ordinal indicator, masculine
		htmlEntities.put(Name.create("raquo"), toChar(187));	// angle quotation mark, right
		htmlEntities.put(Name.create("frac14"), toChar(188));	// fraction one-quarter
		htmlEntities.put(Name.create("frac12"), toChar(189));	// fraction one-half
		htmlEntities.put(Name.create("frac34"), toChar(190));	// fraction three-quarters
		htmlEntities.put(Name.create("iquest"), toChar(191));	// inverted question mark
		htmlEntities.put(Name.create("Agrave"), toChar(192));	// capital A, grave accent
		htmlEntities.put(Name.create("Aacute"), toChar(193));	// capital A, acute accent
		htmlEntities.put(Name.create("Acirc"), toChar(194));	// capital A, circumflex accent
		htmlEntities.put(Name.create("Atilde"), toChar(195));	// capital A, tilde
		htmlEntities.put(Name.create("Auml"), toChar(196));	// capital A, dieresis or umlaut mark
		htmlEntities.put(Name.create("Aring"), toChar(197));	// capital A, ring
		htmlEntities.put(Name.create("AElig"), toChar(198));	// capital AE diphthong (ligature)
		htmlEntities.put(Name.create("Ccedil"), toChar(199));	// capital C, cedilla
		htmlEntities.put(Name.create("Egrave"), toChar(200));	// capital E, grave accent
		htmlEntities.put(Name.create("Eacute"), toChar(201));	// capital E, acute accent
		htmlEntities.put(Name.create("Ecirc"), toChar(202));	// capital E, circumflex accent
		htmlEntities.put(Name.create("Euml"), toChar(203));	// capital E, dieresis or umlaut mark
		htmlEntities.put(Name.create("Igrave"), toChar(204));	// capital I, grave accent
		htmlEntities.put(Name.create("Iacute"), toChar(205));	// capital I, acute accent
		htmlEntities.put(Name.create("Icirc"), toChar(206));	// capital I, circumflex accent
		htmlEntities.put(Name.create("Iuml"), toChar(207));	// capital I, dieresis or umlaut mark
		htmlEntities.put(Name.create("ETH"), toChar(208));	// capital Eth, Icelandic
		htmlEntities.put(Name.create("Ntilde"), toChar(209));	// capital N, tilde
		htmlEntities.put(Name.create("Ograve"), toChar(210));	// capital O, grave accent
		htmlEntities.put(Name.create("Oacute"), toChar(211));	// capital O, acute accent
		htmlEntities.put(Name.create("Ocirc"), toChar(212));	// capital O, circumflex accent
		htmlEntities.put(Name.create("Otilde"), toChar(213));	// capital O, tilde
		htmlEntities.put(Name.create("Ouml"), toChar(214));	// capital O, dieresis or umlaut mark
		htmlEntities.put(Name.create("times"), toChar(215));	// multiply sign
		htmlEntities.put(Name.create("Oslash"), toChar(216));	// capital O, slash
		htmlEntities.put(Name.create("Ugrave"), toChar(217));	// capital U, grave accent
		htmlEntities.put(Name.create("Uacute"), toChar(218));	// capital U, acute accent
		htmlEntities.put(Name.create("Ucirc"), toChar(219));	// capital U, circumflex accent
		htmlEntities.put(Name.create("Uuml"), toChar(220));	// capital U, dieresis or umlaut mark
		htmlEntities.put(Name.create("Yacute"), toChar(221));	// capital Y, acute accent
		htmlEntities.put(Name.create("THORN"), toChar(222));	// capital THORN, Icelandic
		htmlEntities.put(Name.create("szlig"), toChar(223));	// small sharp s, German (sz ligature)
		htmlEntities.put(Name.create("agrave"), toChar(224));	// small a, grave accent
		htmlEntities.put(Name.create("aacute"), toChar(225));	// small a, acute accent
		htmlEntities.put(Name.create("acirc"), toChar(226));	// small a, circumflex accent
		htmlEntities.put(Name.create("atilde"), toChar(227));	// small a, tilde
		htmlEntities.put(Name.create("auml"), toChar(228));	// small a, dieresis or umlaut mark
		htmlEntities.put(Name.create("aring"), toChar(229));	// small a, ring
		htmlEntities.put(Name.create("aelig"), toChar(230));	// small ae diphthong (ligature)
		htmlEntities.put(Name.create("ccedil"), toChar(231));	// small c, cedilla
		htmlEntities.put(Name.create("egrave"), toChar(232));	// small e, grave accent
		htmlEntities.put(Name.create("eacute"), toChar(233));	// small e, acute accent
		htmlEntities.put(Name.create("ecirc"), toChar(234));	// small e, circumflex accent
		htmlEntities.put(Name.create("euml"), toChar(235));	// small e, dieresis or umlaut mark
		htmlEntities.put(Name.create("igrave"), toChar(236));	// small i, grave accent
		htmlEntities.put(Name.create("iacute"), toChar(237));	// small i, acute accent
		htmlEntities.put(Name.create("icirc"), toChar(238));	// small i, circumflex accent
		htmlEntities.put(Name.create("iuml"), toChar(239));	// small i, dieresis or umlaut mark
		htmlEntities.put(Name.create("eth"), toChar(240));	// small eth, Icelandic
		htmlEntities.put(Name.create("ntilde"), toChar(241));	// small n, tilde
		htmlEntities.put(Name.create("ograve"), toChar(242));	// small o, grave accent
		htmlEntities.put(Name.create("oacute"), toChar(243));	// small o, acute accent
		htmlEntities.put(Name.create("ocirc"), toChar(244));	// small o, circumflex accent
		htmlEntities.put(Name.create("otilde"), toChar(245));	// small o, tilde
		htmlEntities.put(Name.create("ouml"), toChar(246));	// small o, dieresis or umlaut mark
		htmlEntities.put(Name.create("divide"), toChar(247));	// divide sign
		htmlEntities.put(Name.create("oslash"), toChar(248));	// small o, slash
		htmlEntities.put(Name.create("ugrave"), toChar(249));	// small u, grave accent
		htmlEntities.put(Name.create("uacute"), toChar(250));	// small u, acute accent
		htmlEntities.put(Name.create("ucirc"), toChar(251));	// small u, circumflex accent
		htmlEntities.put(Name.create("uuml"), toChar(252));	// small u, dieresis or umlaut mark
		htmlEntities.put(Name.create("yacute"), toChar(253));	// small y, acute accent
		htmlEntities.put(Name.create("thorn"), toChar(254));	// small thorn, Icelandic
		htmlEntities.put(Name.create("yuml"), toChar(255));	// small y, dieresis or umlaut mark
	}

	/**
	 * Precondition: c >= 0, since a negative value indexes the array out of bounds. Values from
	 * 256 up get a fresh Character on each call, cut to 16 bits by the cast.
	 */
	static Character toChar(int c) {
		if (charTable == null) {
			initClass();
		}
		if (c < CHAR_TABLE_SIZE) {
			return charTable[c];
		}

		return new Character((char)c);
	}

	static String toString(int c) {
		if (charAsStringTable == null) {
			initClass();
		}
		if (c < CHAR_TABLE_SIZE) {
			return charAsStringTable[c];
		}
		// Code points above 0xFFFF become a two-char surrogate string, e.g. 0x1F600.
		if (Character.isValidCodePoint(c)) {
			return new String(Character.toChars(c));
		}

		return new Character((char)c).toString();
	}

}
