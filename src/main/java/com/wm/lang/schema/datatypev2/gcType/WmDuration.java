/*
 * Duration datatype: like the other calendar types, it compares strings by parsing them, here into
 * VDuration values. It declares its own facet key arrays and metadata record, overriding
 * CalendarType's getters instead of inheriting them.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.cv.gc.VDuration;

public class WmDuration extends CalendarType
{
	int pType = TYPE_DURATION;

	/**
	 * Same keys as CalendarType's list, but a separate array. getNumValidKeys returns it directly,
	 * so every caller shares this one instance.
	 */
	private static int[] _nFacetKeys =
	{ FACET_MIN_INCLUSIVE, FACET_MIN_EXCLUSIVE, FACET_MAX_INCLUSIVE, FACET_MAX_EXCLUSIVE, FACET_WHITE_SPACE };

	private static int[] _invalidFacetKeys =
	{ FACET_LENGTH, FACET_MIN_LENGTH, FACET_MAX_LENGTH, FACET_TOTAL_DIGITS, FACET_FRACTION_DIGITS };	
	
	/**
	 * Separate from CalendarType's cached record, so duration metadata is built and cached on its
	 * own first getFacetsMetadata call.
	 */
	private static NSRecord _nsRecord = null;
	
	public int[] getNumValidKeys()
	{
		return _nFacetKeys;
	}
	
	public int[] getNumInValidKeys()
	{
		return _invalidFacetKeys;
	}
	
	public NSRecord getFacetsMetadata()
	{
		if( _nsRecord == null )
		{
			String[]	tf = { "true", "false" };
			NSField		nsf;
		
			_nsRecord = new NSRecord( null );
		
			nsf = new NSField( null, "enumeration", 1, 1 );
			_nsRecord.addField( nsf );
			
			nsf = new NSField( null, "minInclusive", 1, 0 );
			_nsRecord.addField( nsf );
			
			nsf = new NSField( null, "minExclusive", 1, 0 );
			_nsRecord.addField( nsf );
			
			nsf = new NSField( null, "maxInclusive", 1, 0 );
			_nsRecord.addField( nsf );
			
			nsf = new NSField( null, "maxExclusive", 1, 0 );
			_nsRecord.addField( nsf );

			nsf = new NSField( null, "pattern", 1, 1 );
			_nsRecord.addField( nsf );
		}
		return _nsRecord;
	}

	public boolean equals( String s1, String s2 )
	{
		try
		{
			// Either argument null gives false. A string that fails to parse throws NSException,
			// which is caught below and also gives false.
			if( s1 == null || s2 == null )
				return false;
			VDuration	b1, b2;
			b1 = new VDuration();
			b1.setCanonicalValue( s1 );
			b2 = new VDuration();
			b2.setCanonicalValue( s2 );
			return b1.equals( b2 );
		} catch( NSException e) {}
		
		return false;
	}

	public int getPrimitiveType()
	{
		return TYPE_DURATION;
	}
}
