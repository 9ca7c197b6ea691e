/*
 * Date-time datatype: two strings are equal only when both parse as VDateTime values that compare
 * equal.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.gc.VDateTime;

public class WmDateTime extends CalendarType
{
	int pType = TYPE_DATETIME;

	public boolean equals( String s1, String s2 )
	{
		try
		{
			if( s1 == null || s2 == null )
				return false;
			VDateTime	b1, b2;
			b1 = new VDateTime();
			b1.setCanonicalValue( s1 );
			b2 = new VDateTime();
			b2.setCanonicalValue( s2 );
			return b1.equals( b2 );
		} catch( NSException e) {}
		
		// Reached when parsing either string throws NSException, so malformed input compares
		// unequal.
		return false;
	}

	public int getPrimitiveType()
	{
		return TYPE_DATETIME;
	}
}
