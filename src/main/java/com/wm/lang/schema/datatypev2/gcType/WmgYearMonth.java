/*
 * gYearMonth datatype: two strings are compared by parsing each into a VgYearMonth, with facet
 * handling inherited from CalendarType.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.gc.VgYearMonth;

public class WmgYearMonth extends CalendarType
{
	int pType = TYPE_GYEARMONTH;

	public boolean equals( String s1, String s2 )
	{
		try
		{
			// Either argument null gives false; otherwise the parsed values' own equals decides.
			if( s1 == null || s2 == null )
				return false;
			VgYearMonth b1, b2;
			b1 = new VgYearMonth();
			b1.setCanonicalValue( s1 );
			b2 = new VgYearMonth();
			b2.setCanonicalValue( s2 );
			return b1.equals( b2 );
		} catch( NSException e) {}
		
		return false;
	}

	public int getPrimitiveType()
	{
		return TYPE_GYEARMONTH;
	}
}
