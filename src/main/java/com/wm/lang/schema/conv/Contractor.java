package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.WmTag;

/**
 * The default builder: it hands each declaration to the builder that its profile calls for.
 * Attributes and simple-typed elements become fields, references shared records, elements of
 * anyType objects, elements with wildcards open records, elements with simple or mixed content
 * records with a *body field, and other complex-typed elements records.
 */
public class Contractor implements Builder
{
	final Builder _fieldBuilder = new FieldBuilder();
	final Builder _objectBuilder = new ObjectBuilder();
	final Builder _recordBuilder = new RecordBuilder();
	final Builder _openRecordBuilder = new OpenRecordBuilder();
	final Builder _starBodyBuilder = new StarBodyRecordBuilder();
	final Builder _recordRefBuilder = new RecordRefBuilder();

	Contractor() {
	}

	public static Builder create() {
		return new Contractor();
	}

	public NSField build(WmTag tag, Context context) {
		return choose(tag).build(tag, context);
	}

	/**
	 * Order matters: an attribute, or a declaration without a complex type, is always a field
	 * whatever its other flags. A reference wins over anyType, and a wildcard wins over simple or
	 * mixed content.
	 */
	Builder choose(WmTag tag) {
		Integer id = tag.createID();
		if (Profiler.has(id, Profiler.ATTRIBUTE) || !Profiler.has(id, Profiler.HAS_COMPLEX_TYPE))
			return _fieldBuilder;
		if (Profiler.has(id, Profiler.REFERENCE))
			return _recordRefBuilder;
		ContentType type = tag.getType();
		// anyType is recognized by the type's name, not by a profile flag.
		if (type instanceof ComplexType && Util.isAnyTypeName(((ComplexType) type).getQName()))
			return _objectBuilder;
		if (Profiler.has(id, Profiler.ANY_MODEL))
			return _openRecordBuilder;
		if (Profiler.has(id, Profiler.HAS_SIMPLE_TYPE) || Profiler.has(id, Profiler.MIXED_MODEL))
			return _starBodyBuilder;
		return _recordBuilder;
	}
}
