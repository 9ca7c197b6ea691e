/*
 * Extracts the month from a gMonth string such as "--05-03:00" by fixed positions, plus a UTC flag
 * or the offset, and holds the regex alternatives it must match.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

public class VgMonth extends CalendarValue
{
	
	public int getType()
	{
		return TYPE_GMONTH;
	}
	
	Values toFieldValues(String CanonVal)throws NSException
	{
		if(CanonVal == null)
			return null;
			
		Values vGMonth = new Values();
		
        String temp = null;
		
		int timeZoneZStart = CanonVal.indexOf('Z');
		int timeZoneStart = CanonVal.indexOf(':');
		
		// After the two leading dashes the month is always characters 2 and 3, e.g. "05".
		temp = CanonVal.substring(2, 4);
		{
			vGMonth.put("dateMonth", temp);
		}
		if(timeZoneZStart != -1)
		{
			vGMonth.put("dateIsUTC", "true");	
		}
		else if(timeZoneStart != -1)
		{
			// The offset follows the month directly; "--05-03:00" gives "-03:00".
			temp = CanonVal.substring(4, 10);
			vGMonth.put("dateTimeZone", temp);
		}
		return vGMonth;
	}
	
	
	
	
	
	
	
	
	
	
	static final String[] strPatterns = {"--((0[1-9])|(1[0-2]))(Z)?",
										 "--((0[1-9])|(1[0-2]))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?",
										 "--((0[1-9])|(1[0-2]))((\\+|-)(12:00))?"};
											
											
	
	 PlugableRegex _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns);
	
    
	
	PlugableRegex getPattern()
	{
		return _pattern;
	}
}
