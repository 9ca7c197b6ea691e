/*
 * Breaks a canonical dateTime such as "2002-10-10T12:00:00-05:00" into year, month, day, hour,
 * minute and second, plus a UTC flag or an offset. The fields use the same Values keys as the
 * other calendar types, and the class holds the regex alternatives the string must match.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

public class VDateTime extends CalendarValue
{
	public int getType()
	{
		return TYPE_DATETIME;
	}
	
	Values toFieldValues(String CanonVal)throws NSException
	{
		if(CanonVal == null)
			return null;
			
		Values vals = new Values();
		int yearEnd = CanonVal.indexOf('-', 1);
		int timeSeprater = CanonVal.indexOf('T');
		int timeZoneZStart = CanonVal.indexOf('Z');
		// hour, minute and second hold the positions of the first, second and third colon, not
		// field values; a third colon exists only when an offset is present.
		int hour = CanonVal.indexOf(':');
		int minute = CanonVal.indexOf(':', hour + 1);
		int second = CanonVal.indexOf(':', minute + 1);
		
		boolean negYear = false;
		
		if(CanonVal.startsWith("-"))
		{
			 negYear = true;
			
		}
			
		String yearstr = CanonVal.substring(0, yearEnd);
		if(Integer.parseInt(yearstr) == 0)
		{
			throw new NSException(DatatypeMessageBundle.class,
			DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED, "");	
		}
		
		vals.put("dateyear",  CanonVal.substring(0, yearEnd));
		
		if(negYear == true)
		{
			vals.put("dateMonth", "-" + CanonVal.substring(yearEnd + 1, yearEnd + 3));	
			// The day runs up to the 'T' rather than a fixed two characters.
			vals.put("dateDay", "-" + CanonVal.substring(yearEnd + 4, timeSeprater)); 
		}
		else
		{
			vals.put("dateMonth", CanonVal.substring(yearEnd + 1, yearEnd + 3));	
			vals.put("dateDay", CanonVal.substring(yearEnd + 4, timeSeprater)); 
		}
		
		vals.put("dateHour", CanonVal.substring(timeSeprater + 1, hour));
		vals.put("dateMinute", CanonVal.substring(hour + 1, minute));
		
		// Z is tested anywhere in the string before the offset branch, so a Z-terminated value
		// never reaches the colon-based split.
		if(timeZoneZStart != -1)
		{
			vals.put("dateIsUTC", "true");	 
			vals.put("dateSecond", CanonVal.substring(minute + 1, timeZoneZStart));
		}
		else if(second != -1)
		{
			// For "...T12:00:00-05:00" the third colon is at 22, so seconds are substring(17, 19)
			// = "00" and the offset substring(19, 25) = "-05:00"; fractional seconds stay in the
			// seconds text.
			vals.put("dateSecond", CanonVal.substring(minute + 1, second -3));
			vals.put("dateTimeZone", CanonVal.substring(second - 3, second + 3));
		}	
		else
		{
			// With neither Z nor offset, everything after the second colon is seconds, e.g.
			// "00.5".
			vals.put("dateSecond", CanonVal.substring(minute + 1));
		}	
		return vals;
	}
	
	
	static final String[] strPatterns = {"(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))-(([0-2][0-9])|(3[0-1]))T(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]*)?)|(60))(Z)?",
										"(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))-(([0-2][0-9])|(3[0-1]))T(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]*)?)|(60))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))",
										"(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))-(([0-2][0-9])|(3[0-1]))T(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]*)?)|(60))((\\+|-)12:00)?"};
											
											
	
	 PlugableRegex _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns);
	
    
	
	PlugableRegex getPattern()
	{
		return _pattern;
	}
	

}
