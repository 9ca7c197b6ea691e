/*
 * Parses a gYear lexical value (a year of at least four digits, an optional sign, and an optional
 * Z or ±hh:mm offset) into a Values map holding dateyear plus either dateIsUTC or dateTimeZone. A
 * leading minus is stripped before Z or the colon is located, and it is put back on the stored
 * year. A year that parses to zero raises YEAR_ZERO_NOT_ALLOWED.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

public class VgYear extends CalendarValue {

	public int getType() {
		return TYPE_GYEAR;
	}

	/**
	 * The three expressions split the accepted offsets: Z or none, hours 00 to 11 with any
	 * minutes, and exactly 12:00.
	 */
	static final String[] strPatterns = {	"(-)?[0-9]*\\d{4}(Z)?",
											"(-)?[0-9]*\\d{4}((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?",
											"(-)?[0-9]*\\d{4}((\\+|-)(12:00))?"
	};

	PlugableRegex _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns);
	Values toFieldValues(String strValue) throws NSException {
		if (strValue == null) {
			return null;
		}
		Values retV = new Values();

		int indexZ = strValue.indexOf('Z');
		int indexColon = strValue.indexOf(':');

		String temp = null;
		String year = null;
		boolean neg = false;
		if (strValue.startsWith("-")) {
			neg = true;
			temp = strValue.substring(1);
			// positions relative to the value without its sign
			indexZ = temp.indexOf('Z');
			indexColon = temp.indexOf(':');
		} else {
			temp = strValue;
		}

		if (indexZ != -1) {
			retV.put("dateIsUTC", "true");
			// Everything before Z is the year, so "-2004Z" gives temp "2004Z" and stores "-2004".
			year = temp.substring(0, indexZ);
			if (Integer.parseInt(year) == 0 ) {
				throw new NSException( DatatypeMessageBundle.class, DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED, "");
			} else if (neg) {
				retV.put("dateyear", "-"+year);
			} else {
				retV.put("dateyear", year);
			}
		} else if (indexColon != -1) {
			// The offset sign sits three characters before the colon, so the year ends there. For
			// example, "-2004+05:00" gives temp "2004+05:00" with the colon at 7, stores year
			// "-2004" and zone "+05:00".
			year = temp.substring(0, indexColon -3);
			if (Integer.parseInt(year) == 0 ) {
				throw new NSException( DatatypeMessageBundle.class, DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED, "");
			} else if (neg) {
				retV.put("dateyear", "-"+year);
			} else {
				retV.put("dateyear", year);
			}
			retV.put("dateTimeZone", temp.substring(indexColon -3, indexColon +3));
		} else {
			// With no Z or offset, the whole string is parsed and stored with its sign, so "-0044"
			// is kept as "-0044".
			if (Integer.parseInt(strValue) == 0 ) {
				throw new NSException( DatatypeMessageBundle.class, DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED, "");
			} else {
				retV.put("dateyear", strValue);
			}
		}

		return retV;

	}
	PlugableRegex getPattern() {
		return _pattern;
	}
}
