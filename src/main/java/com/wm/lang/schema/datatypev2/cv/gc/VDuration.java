/*
 * Parses a duration such as "-P1Y2M3DT10H30M12.3S" into per-unit Values entries and orders
 * durations by adding them to four fixed UTC dateTimes. Each comparison parses the argument's
 * string form and adds both it and this._value to every reference instant via
 * CalendarValue.addDurationToDateTime. It then needs CalendarValue.compareTo to give the wanted
 * result at all four instants. Because the start months differ in length, some pairs stay
 * unordered. P1M and P30D both reach 1996-10-01 from 1996-09-01, but from 1996-02-01 they reach
 * March 1 and March 2. So equals, lessThan and greaterThan all return false, while
 * lessThanOrEqualTo returns true.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

public class VDuration extends CalendarValue
{
	
	public int getType()
	{
		return TYPE_DURATION;
	}
	
	Values toFieldValues(String CanonVal)throws NSException
	{
		if(CanonVal == null)
			return null;
		int posP = CanonVal.indexOf('P');
		int posY = CanonVal.indexOf('Y');
		int posD = CanonVal.indexOf('D');
		int posH = CanonVal.indexOf('H');
		int posS = CanonVal.indexOf('S');
		int timePart = CanonVal.indexOf('T');
		int posM = -1;
		int posMin = -1;
		int posM1 = -1;
		String temp = null;
			
	    // A string ending in 'T' or 'P' has a designator with no components, such as "P" or
	    // "P1DT", and is rejected with NOT_MATCH_PATTERN_MSG.
	    if(CanonVal.endsWith("T") || CanonVal.endsWith("P"))
		{
			 throw new NSException(DatatypeMessageBundle.class,
							DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, "");	
		}
		//determine the position of 'M'
		if(timePart == -1)
				posM = CanonVal.indexOf('M');
		else 
		{
				// 'M' means months before the T and minutes after it; in "P1Y2M3DT10H30M" posMin
				// is 13 and posM1 is 4.
				posMin = CanonVal.indexOf('M', timePart);
				posM1 = CanonVal.indexOf('M');
				// In "PT5M" the only M follows the T, so posM stays -1 and no month is recorded.
				if(posM1 < timePart)
				  posM = posM1;
		}
		
		Values vDuration = new Values();
		boolean isNeg = false;
		// The leading minus applies to the whole duration, so every component below is stored with
		// its own "-" prefix; "-P1Y" gives dateyear "-1".
		if(CanonVal.startsWith("-"))
		{
			 isNeg = true;
		}	
		//put dateyear
		if(posY!=-1)
		{
			temp = CanonVal.substring(posP + 1, posY);
			if(isNeg == true)
			{
				temp = "-" + temp;	
			}
			vDuration.put("dateyear", temp);
		}	
		//put dateMonth
		if(posM!=-1)
		{
			if(posY!=-1)
			{
				// Each unit's text starts just after the nearest preceding designator that is
				// present, falling back to P; the time units chain the same way from T.
				temp = CanonVal.substring(posY +1, posM);
				if(isNeg == true)
				{
					temp = "-" + temp;	
				}
				vDuration.put("dateMonth", temp);
			}
			else
			{
				temp = CanonVal.substring(posP + 1, posM);
				if(isNeg == true)
				{
					temp = "-" + temp;	
				}
				vDuration.put("dateMonth", temp);	
			}	
		}	
		//put dateDay
		if(posD!=-1)
		{
			if(posM!=-1)
			{
				// In "P1Y2M3D" posM is 4 and posD is 6, so the day text is substring(5, 6) = "3".
				temp = CanonVal.substring(posM + 1, posD);
				if(isNeg == true)
				{
					temp = "-" + temp;	
				}
				vDuration.put("dateDay", temp);
			}
			else if(posY!=-1)
			{
				temp = CanonVal.substring(posY + 1, posD);
				if(isNeg == true)
				{
					temp = "-" + temp;	
				}  
				vDuration.put("dateDay", temp);
			}
			else
			{
				temp = CanonVal.substring(posP + 1, posD);
				if(isNeg == true)
				{
					temp = "-" + temp;	
				}  
				vDuration.put("dateDay", temp);
			}	
		}	
		//put dateHour
		if(posH!=-1)
		{
			 temp = CanonVal.substring(timePart + 1, posH);
			 if(isNeg == true)
			{
				temp = "-" + temp;	
			}  
			vDuration.put("dateHour", temp);
		}	
		//put dateMinute
		if(posMin!= -1)
		{
			if(posH !=-1)
			{
				 temp = CanonVal.substring(posH + 1, posMin);
				 if(isNeg == true)
				{
					temp = "-" + temp;	
				}  
				vDuration.put("dateMinute",temp);
			}
			else
			{
				temp = CanonVal.substring(timePart + 1, posMin);
				if(isNeg == true)
				{
					temp = "-" + temp;	
				}  
				vDuration.put("dateMinute", temp);
			}	
		}	
		//put dateSecond
		if(posS!=-1)
		{
			if(posMin!=-1)
			{
				 // In "P1Y2M3DT10H30M12.3S" posMin is 13 and posS is 18, so the seconds text is
				 // "12.3".
				 temp = CanonVal.substring(posMin + 1, posS);
				 if(isNeg == true)
				{
					temp = "-" + temp;	
				}  
				vDuration.put("dateSecond", temp);
			}
			else if(posH!=-1)
			{
				 temp = CanonVal.substring(posH + 1, posS);
				 if(isNeg == true)
				{
					temp = "-" + temp;	
				}  
				vDuration.put("dateSecond", temp);
			}
			else
			{
				 temp = CanonVal.substring(timePart + 1, posS);
				  if(isNeg == true)
				{
					temp = "-" + temp;	
				}  
				vDuration.put("dateSecond", temp);
			}	
		}	
		return vDuration;
	}
	
	/**
	 * Every unit is optional, so "P" and "PT" match this pattern; the ending check in
	 * toFieldValues rejects them.
	 */
	static final String[] strPatterns = {"(-)?P([0-9]*Y)?([0-9]*M)?([0-9]*D)?(T([0-9]*H)?([0-9]*M)?([0-9]*([0-9]\\.[0-9][0-9]*)?S)?)?"};

	 PlugableRegex _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns);
	
    
	
	PlugableRegex getPattern()
	{
		return _pattern;
	}
	

	/**
	 * The four instants are UTC midnight on 1996-09-01, 1996-02-01, 1903-03-01 and 1903-07-01; a
	 * parse failure is only printed, leaving null entries.
	 */
	Values[] getStandardDateTime()
	{
	  Values[] values = new Values[4];
	  VDateTime dateTime = new VDateTime();
	  try{
		values[0] = dateTime.toFieldValues("1996-09-01T00:00:00Z");
		values[1] = dateTime.toFieldValues("1996-02-01T00:00:00Z");
		values[2] = dateTime.toFieldValues("1903-03-01T00:00:00Z");
		values[3] = dateTime.toFieldValues("1903-07-01T00:00:00Z");
	  } catch(NSException ex){
		ex.printStackTrace();
	  }
	  return values;
	}
	
		public boolean equals(CanonicalValue cValue){
			// A null argument, a null this._value or a null string form yields false rather than
			// an exception.
			if(cValue == null || this._value == null || cValue.toString() == null)
				return false;
			try{
			  Values addedValue;
			  Values added_Value;
			  
			  Values duration = toFieldValues(cValue.toString());
			  Values[] dateValues = getStandardDateTime();
			  
			  for(int i = 0; i < dateValues.length; i++){
				addedValue = CalendarValue.addDurationToDateTime(dateValues[i], duration);
				added_Value = CalendarValue.addDurationToDateTime(dateValues[i], this._value);
				if(CalendarValue.compareTo(added_Value, addedValue) != 0)
				  return false;
			  }
			  return true;
			}catch(NSException ex){
			  // A parse or arithmetic failure is printed to standard output and the result is
			  // false.
			  System.out.println("exception in vDuraion: " + ex.toString());
			}
			return false;
  		}
 		
		public boolean greaterThan(CanonicalValue cValue){
			if(cValue == null || this._value == null || cValue.toString() == null)
				return false;
			try{
			  Values addedValue;
			  Values added_Value;
			  
			  Values duration = toFieldValues(cValue.toString());
			  Values[] dateValues = getStandardDateTime();
			  
			  for(int i = 0; i < dateValues.length; i++){
				addedValue = CalendarValue.addDurationToDateTime(dateValues[i], duration);
				added_Value = CalendarValue.addDurationToDateTime(dateValues[i], this._value);
				// compareTo(this sum, argument sum) must be 1 at all four instants; this method
				// alone catches any Exception, so unchecked errors also give false.
				if(CalendarValue.compareTo(added_Value, addedValue) != 1)
				  return false;
			  }
			  return true;
			}catch(Exception ex){
				return false;
			}
			
		}
		
		public boolean lessThan(CanonicalValue cValue){
			if(cValue == null|| this._value == null || cValue.toString() == null)
				return false;
			try{
			  Values addedValue;
			  Values added_Value;			  
			  Values duration = toFieldValues(cValue.toString());
			  Values[] dateValues = getStandardDateTime();			  
			  for(int i = 0; i < dateValues.length; i++){
				addedValue = CalendarValue.addDurationToDateTime(dateValues[i], duration);
				added_Value = CalendarValue.addDurationToDateTime(dateValues[i], this._value);
				if(CalendarValue.compareTo(added_Value, addedValue) != -1)
				  return false;
			  }
			  return true;
			}catch(NSException ex){
				return false;
			}
			
		}
		
		public boolean greaterThanOrEqualTo(CanonicalValue cValue){
			if(cValue == null|| this._value == null || cValue.toString() == null)
				return false;
			try{
			  Values addedValue;
			  Values added_Value;
			  
			  Values duration = toFieldValues(cValue.toString());
			  Values[] dateValues = getStandardDateTime();
			  
			  int compareResult = -2;
			  for(int i = 0; i < dateValues.length; i++){
				addedValue = CalendarValue.addDurationToDateTime(dateValues[i], duration);
				added_Value = CalendarValue.addDurationToDateTime(dateValues[i], this._value);
				compareResult = CalendarValue.compareTo(added_Value, addedValue);
				// Either 1 or 0 is accepted at each instant, so being equal at one instant and
				// greater at another still counts.
				if(compareResult != 1 && compareResult != 0)
				  return false;
			  }
			  return true;
			}catch(NSException ex){
				return false;
			}
		}
		
		public boolean lessThanOrEqualTo(CanonicalValue cValue){
			if(cValue == null|| this._value == null || cValue.toString() == null)
				return false;
			try{
			Values addedValue;
			Values added_Value;
			  
			  Values duration = toFieldValues(cValue.toString());
			  Values[] dateValues = getStandardDateTime();
			  
			  int compareResult = -2;
			  for(int i = 0; i < dateValues.length; i++){
				addedValue = CalendarValue.addDurationToDateTime(dateValues[i], duration);
				added_Value = CalendarValue.addDurationToDateTime(dateValues[i], this._value);
				compareResult = CalendarValue.compareTo(added_Value, addedValue);
				if(compareResult != -1 && compareResult != 0)
				  return false;
			  }
			  return true;
			}catch(NSException ex){
				return false;
			}
  		}
}
