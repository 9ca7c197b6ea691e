/*
 * Splits a canonical time such as "13:20:00-05:00" into hour, minute and second, plus a UTC flag
 * or an offset. The class holds the regex alternatives a time must match, and its main compares
 * two parsed times.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

public class VTime extends CalendarValue
{
	public int getType()
	{
		return TYPE_TIME;
		
	}
	
	Values toFieldValues(String CanonVal)
	{
		if(CanonVal == null)
			return null;
			
		Values vTime = new Values();
		
		int timeZoneZStart = CanonVal.indexOf('Z');
		// These are colon positions; the third colon exists only in an offset. Unlike the date
		// types, this parse has no sign or year check and throws no NSException.
		int hour = CanonVal.indexOf(':');
		int minute = CanonVal.indexOf(':', hour + 1);
		int second = CanonVal.indexOf(':', minute + 1);
		
		vTime.put("dateHour", CanonVal.substring(0, hour));
		vTime.put("dateMinute", CanonVal.substring(hour + 1, minute));
		
		if(timeZoneZStart != -1)
		{
			vTime.put("dateIsUTC", "true");	
			vTime.put("dateSecond", CanonVal.substring(minute + 1, timeZoneZStart));
		}
		else if(second != -1)
		{
			// For "13:20:00-05:00" the third colon is at 11, giving seconds substring(6, 8) = "00"
			// and offset substring(8, 14) = "-05:00".
			vTime.put("dateSecond", CanonVal.substring(minute + 1, second -3));
			vTime.put("dateTimeZone", CanonVal.substring(second - 3, second + 3));
		}	
		else
		{
			vTime.put("dateSecond", CanonVal.substring(minute + 1));
		}	
		return vTime;
	}
	
	
	
	
	
	
	
	
	static final String[] strPatterns = {"(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]*)?)|(60))(Z)?",
										 "(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]*)?)|(60))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))",
										 "(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]*)?)|(60))((\\+|-)12:00)?"};
											
											
	
	 PlugableRegex _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns);
	
    
	
	PlugableRegex getPattern()
	{
		return _pattern;
	}
	public 	static void main(String[] args)
	{
		String s = "22:23:22";
		String i = "22:23:21";
		
		VTime vym = new VTime();
		try{
			Values vi = vym.toFieldValues(i);
			Values vs = vym.toFieldValues(s);
			// The message prints only when compareTo returns 1 for 22:23:22 against 22:23:21; any
			// other result prints nothing.
			int c = CalendarValue.compareTo(vs, vi);
			if(c == 1)
				System.out.println("greaterThan is correct");
				
		}catch(Exception ex)
		{
			ex.printStackTrace();	
		}
	}
}
