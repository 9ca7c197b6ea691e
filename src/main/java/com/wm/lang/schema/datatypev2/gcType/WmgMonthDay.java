/*
 * gMonthDay datatype: two strings are compared by parsing each into a VgMonthDay, with facet
 * handling inherited from CalendarType.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.gc.VgMonthDay;

public class WmgMonthDay extends CalendarType
{
	int pType = TYPE_GMONTHDAY;

	public boolean equals( String s1, String s2 )
	{
		try
		{
			// Null for either argument returns false before any parsing is done.
			if( s1 == null || s2 == null )
				return false;
			VgMonthDay	b1, b2;
			b1 = new VgMonthDay();
			b1.setCanonicalValue( s1 );
			b2 = new VgMonthDay();
			b2.setCanonicalValue( s2 );
			return b1.equals( b2 );
		} catch( NSException e) {}
		
		return false;
	}

	public int getPrimitiveType()
	{
		return TYPE_GMONTHDAY;
	}
}
