/*
 * Time datatype: two strings are compared by parsing each into a VTime, with facet handling
 * inherited from CalendarType.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.gc.VTime;

public class WmTime extends CalendarType
{
	int pType = TYPE_TIME;

	public boolean equals( String s1, String s2 )
	{
		try
		{
			if( s1 == null || s2 == null )
				return false;
			VTime	b1, b2;
			b1 = new VTime();
			b1.setCanonicalValue( s1 );
			b2 = new VTime();
			b2.setCanonicalValue( s2 );
			return b1.equals( b2 );
		} catch( NSException e) {}
		
		// Reached when either string fails to parse, so invalid input is treated as unequal.
		return false;
	}

	public int getPrimitiveType()
	{
		return TYPE_TIME;
	}
}
