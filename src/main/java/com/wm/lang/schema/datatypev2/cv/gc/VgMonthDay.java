/*
 * Extracts month and day from a gMonthDay string such as "--10-23-01:00" by fixed positions, plus
 * a UTC flag or an offset. The class holds the regex alternatives the string must match, and its
 * main compares two parsed values.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

public class VgMonthDay extends CalendarValue
{
	public int getType()
	{
		return TYPE_GMONTHDAY;
	}
	
	Values toFieldValues(String CanonVal)throws NSException
	{
		if(CanonVal == null)
			return null;
			
		Values vGMonthDay = new Values();
		
        String temp = null;
		
		int timeZoneZStart = CanonVal.indexOf('Z');
		int timeZoneStart = CanonVal.indexOf(':');
		
		// For "--10-23-01:00" the month is characters 2 to 3 ("10") and the day is characters 5 to
		// 6 ("23"), skipping the dash at 4.
		temp = CanonVal.substring(2, 4);
		{
			vGMonthDay.put("dateMonth", temp);
		}
		temp = CanonVal.substring(5, 7);
		{
			vGMonthDay.put("dateDay", temp);
		}
		// Z is tested first, and the colon test runs only without it; in "--10-23-01:00" the colon
		// at 10 selects the offset "-01:00" at characters 7 to 12.
		if(timeZoneZStart != -1)
		{
			vGMonthDay.put("dateIsUTC", "true");	
		}
		else if(timeZoneStart != -1)
		{
			temp = CanonVal.substring(7, 13);
			vGMonthDay.put("dateTimeZone", temp);
		}
		return vGMonthDay;
	}
	
	
	
	
	
	
	
	
	static final String[] strPatterns = {"--((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))(Z)?",
										 "--((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?",
										 "--((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)(12:00))?"};
											
											
	
	 PlugableRegex _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns);
	
    
	
	PlugableRegex getPattern()
	{
		return _pattern;
	}
	
	public static void main(String[] args){
		String me = "--10-23Z";	
		String instance = "--10-23-01:00";
		VgMonthDay monthDay = new VgMonthDay();
		
		Values vMe = null;
		Values vInstance = null;
		
		try{
			vInstance = monthDay.toFieldValues(instance);
			vMe = monthDay.toFieldValues(me);
			
			// Compares "--10-23Z" against the same day at -01:00 and prints only when compareTo
			// returns 1.
			int c = CalendarValue.compareTo(vMe, vInstance);
			if(c == 1)
			 System.out.println("greaterThan is correct");
		}catch(Exception ex){
			ex.printStackTrace();	
		}
	}
}
