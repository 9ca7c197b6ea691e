/*
 * Base for the calendar-valued datatypes in this package. It supplies the facet keys a subclass
 * accepts and rejects, plus a facet metadata record that is built lazily. Each subclass supplies
 * its own string comparison and primitive type.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.Datatype;

public abstract class CalendarType extends Datatype
{
	private static int[] _nFacetKeys =
	{ FACET_MIN_INCLUSIVE, FACET_MIN_EXCLUSIVE, FACET_MAX_INCLUSIVE, FACET_MAX_EXCLUSIVE, FACET_WHITE_SPACE };

	private static int[] _invalidFacetKeys =
	{ FACET_LENGTH, FACET_MIN_LENGTH, FACET_MAX_LENGTH, FACET_TOTAL_DIGITS, FACET_FRACTION_DIGITS };	
	
	/**
	 * Stays null until the first getFacetsMetadata call, then is reused. Because it is private and
	 * static, one record serves every subclass that does not override that method.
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
		// Only the first call builds the record: enumeration, the four bounds and pattern, added
		// in that order.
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
}
