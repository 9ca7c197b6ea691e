package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.WmTag;

/**
 * Builds a record for an element of complex type; the tag adds the record's fields.
 */
public class RecordBuilder extends BuilderImpl
{
	public RecordBuilder() {
	}

	public NSField build(WmTag tag, Context context) {
		tag.setSchemas(context.getSchemas());
		NSRecord record = new NSRecord(context.getNamespace(), computeName(tag, context), 0);
		Util.setXmlNamespace(record, namespaceOf(tag));
		applyFlatModel(record, context);
		applyNillable(tag, record);
		// Runs last, so subclasses see the record with its name, XML namespace, flat model and
		// nillable setting already applied.
		customize(tag, record, context);
		return record;
	}

	/** Called on each new record; subclasses name, publish or extend it. */
	protected void customize(WmTag tag, NSRecord record, Context context) {
	}
}
