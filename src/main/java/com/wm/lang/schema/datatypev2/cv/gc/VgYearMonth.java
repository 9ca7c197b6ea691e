/*
 * Splits a gYearMonth value such as "2004-05Z" or "2004-05+02:00" into dateyear, dateMonth, and
 * either dateIsUTC or dateTimeZone, rejecting year zero.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

public class VgYearMonth extends CalendarValue {

	public int getType() {
		return TYPE_GYEARMONTH;
	}

	/**
	 * These use the same offset split as for years, with a month from 01 to 12 after the year.
	 */
	static final String[] strPatterns = {	"(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))(Z)?",
											"(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?",
											"(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))((\\+|-)(12:00))?"
	};

	PlugableRegex _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns);

	Values toFieldValues(String strValue) throws NSException {
		if (strValue == null) {
			return null;
		}
		Values retV = new Values();
		
		// Searching from index 1 skips a leading minus, so the first hyphen found is the
		// year–month separator even when a negative offset follows. "2004-05-03:00" gives 4.
		int indexDe = strValue.indexOf('-',1);
		int indexZ = strValue.indexOf('Z');
		int indexColon = strValue.indexOf(':');

		boolean neg = false;
		if (strValue.startsWith("-")) {
			neg = true;
		} 

		// The year keeps any leading sign; parseInt accepts it, and only a zero year is refused.
		String year = strValue.substring(0, indexDe);
		if (Integer.parseInt(year) == 0 ) { 
			throw new NSException( DatatypeMessageBundle.class, DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED, "");
		}
		retV.put("dateyear", strValue.substring(0, indexDe));
		if (neg) {
			retV.put("dateMonth", "-"+strValue.substring(indexDe +1, indexDe +3));
		} else {
			retV.put("dateMonth", strValue.substring(indexDe +1, indexDe +3));
		}

		if (indexZ != -1) {
			retV.put("dateIsUTC", "true");
		} else if (indexColon != -1) {
			// This takes the six characters from the offset sign through the minutes. In
			// "2004-05-03:00" the colon is at 10, giving "-03:00".
			retV.put("dateTimeZone", strValue.substring(indexColon -3, indexColon +3));
		}

		return retV;

	}

	PlugableRegex getPattern() {
		return _pattern;
	}

}
