/*
 * Extracts the day from a gDay string such as "---15+05:00" by fixed positions, plus a UTC flag or
 * the offset, and holds the regex alternatives it must match.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

public class VgDay extends CalendarValue
{
	public int getType()
	{
		
		
		return TYPE_GDAY;
	}
	
	
	Values toFieldValues(String CanonVal)throws NSException
	{
		if(CanonVal == null)
			return null;
			
		Values vGDay = new Values();
		
		String temp = null;
		
		int timeZoneZStart = CanonVal.indexOf('Z');
		int timeZoneStart = CanonVal.indexOf(':');
		
		// The pattern allows exactly three dashes and two day digits, so the day is always
		// characters 3 and 4.
		temp = CanonVal.substring(3, 5);
		{
			vGDay.put("dateDay", temp);
		}
		if(timeZoneZStart != -1)
		{
			vGDay.put("dateIsUTC", "true");	
		}
		else if(timeZoneStart != -1)
		{
			// For "---15+05:00" the offset is characters 5 to 10, "+05:00".
			temp = CanonVal.substring(5, 11);
			vGDay.put("dateTimeZone", temp);
		}
		return vGDay;
	}
	
	
	
	
	
	
	static final String[] strPatterns = {"---(([0][1-9])|([1-2][0-9])|(3[0-1]))(Z)?",
										 "---(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?",
										 "---(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)(12:00))?"};
											
											
	
	 PlugableRegex _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns);
	
    
	
	PlugableRegex getPattern()
	{
		return _pattern;
	}	
}
