/*
 * Splits a canonical date such as "2002-10-10+05:00" into a Values map holding year, month, day,
 * and either a UTC flag or a six-character offset. It also holds the regex alternatives a date
 * must match.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

public class VDate extends CalendarValue
{
	
	public int getType()
	{
		
		
		return TYPE_DATE;
	}
	
	Values toFieldValues(String CanonVal)throws NSException
	{
		if(CanonVal == null)
			return null;
			
		Values vDate = new Values();
		
		// Searching from index 1 skips a leading minus, so for "-0044-03-15" yearEnd is 5 and the
		// year keeps its sign.
		int yearEnd = CanonVal.indexOf('-', 1);
		int timeZoneZStart = CanonVal.indexOf('Z');
		int timeZoneStart = CanonVal.indexOf(':');
		
		boolean negYear = false;
			
		if(CanonVal.startsWith("-"))
		{
			 negYear = true;
			
		}
		
			
		String yearstr = CanonVal.substring(0, yearEnd);
		// A year of zero, signed or not, is rejected with YEAR_ZERO_NOT_ALLOWED.
		if(Integer.parseInt(yearstr) == 0)
		{
			throw new NSException(DatatypeMessageBundle.class,
			DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED, "");	
		}	
		 
		vDate.put("dateyear", CanonVal.substring(0, yearEnd));
		
		// For a negative year the month and day are also stored with a leading minus, e.g. "-03"
		// and "-15".
		if(negYear == true)
		{
			vDate.put("dateMonth", "-" + CanonVal.substring(yearEnd + 1, yearEnd + 3));	
			vDate.put("dateDay", "-" + CanonVal.substring(yearEnd + 4, yearEnd + 6));	

		}
		else
		{
			vDate.put("dateMonth", CanonVal.substring(yearEnd + 1, yearEnd + 3));	
			vDate.put("dateDay", CanonVal.substring(yearEnd + 4, yearEnd + 6));
		}	
		
		if(timeZoneZStart != -1)
		{
			vDate.put("dateIsUTC", "true");	
		}
		else if(timeZoneStart != -1)
		{
			// An offset is always sign, two digits, colon, two digits, so in "2002-10-10+05:00"
			// the colon at 13 yields substring(10, 16) = "+05:00".
			vDate.put("dateTimeZone", CanonVal.substring(timeZoneStart - 3, timeZoneStart + 3));
		}
		return vDate;
	}
	
	/**
	 * Years need at least four digits after an optional minus; the endings allowed are an optional
	 * Z, an offset with hours 00 to 11, or exactly 12:00.
	 */
	static final String[] strPatterns = {"(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))(Z)?",
										"(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?",
										"(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)(12:00))?"};

	 PlugableRegex _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns);
	
    
	
	PlugableRegex getPattern()
	{
		return _pattern;
	}
	
	

}
