/*
 * Builds an object-typed field under the computed name, applies flat model and nillable, then
 * clears the context's current flat model before returning.
 */
package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.WmTag;

/**
 * Builds an object field, for content of any type.
 */
public class ObjectBuilder extends BuilderImpl
{
	public ObjectBuilder() {
	}

	public NSField build(WmTag tag, Context context) {
		tag.setSchemas(context.getSchemas());
		NSField nsf = createField(context.getNamespace(), tag, computeName(tag, context));
		nsf.setType(FIELD_OBJECT);
		applyFlatModel(nsf, context);
		applyNillable(tag, nsf);
		context.setCurrentFlatModel(null);
		return nsf;
	}
}
