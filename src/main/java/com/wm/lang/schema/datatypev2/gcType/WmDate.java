/*
 * Date datatype: compares two strings by parsing each into a VDate. Facet keys and metadata come
 * from CalendarType.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.gc.VDate;

public class WmDate extends CalendarType
{
	int pType = TYPE_DATE;

	public boolean equals( String s1, String s2 )
	{
		try
		{
			// Either argument being null gives false, even when both are null.
			if( s1 == null || s2 == null )
				return false;
			VDate	b1, b2;
			b1 = new VDate();
			b1.setCanonicalValue( s1 );
			b2 = new VDate();
			b2.setCanonicalValue( s2 );
				
			return b1.equals( b2 );
		} catch( NSException e) {}

		return false;
	}

	public int getPrimitiveType()
	{
		return TYPE_DATE;
	}
}
