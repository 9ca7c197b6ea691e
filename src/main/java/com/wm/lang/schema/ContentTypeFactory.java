/*
 * Builds a content type object from an IData record by reading its integer contentType and
 * dispatching to the simple-type, complex-type or schema factory. A record whose contentType is
 * missing or unknown is first rewritten in place as a simple-type datatype instance, so the
 * caller's IData is modified.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSContentType;
import com.wm.lang.ns.NSDatatype;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;

public class ContentTypeFactory
{
	static final String CONTENT_TYPE					= "contentType";

	public static final ContentType create(Namespace ns, IData values)
	{
		// Must run before contentType is read, because it may rewrite that field.
		handleMigration(values);

		IDataCursor ic = values.getCursor();
		int contentType = IDataUtil.getInt(ic, CONTENT_TYPE, -1);
		switch(contentType)
		{
			case ContentType.SIMPLE_TYPE:
				NSType nodeType = NSType.create(IDataUtil.getString(ic, "node_type"));
				try
				{
					// node_type chooses between NSDatatype and the version-dispatching
					// DatatypeFactory; an NSException from either yields null.
					if(nodeType.equals(NSContentType.TYPE) || nodeType.equals(NSDatatype.TYPE))
						return NSDatatype.create(ns, values);
					else
						return DatatypeFactory.create(ns, values);
				}
				catch(NSException nse)
				{
					return null;
				}

			// Complex types are built without the namespace argument.
			case ContentType.COMPLEX_TYPE:	return WmComplexType.create(null, values);
			case ContentType.SCHEMA:	return NSSchema.create(ns, values);
			default:	return null;
		}
	}

	static final void handleMigration(IData values)
	{
		IDataCursor ic = values.getCursor();
		int contentType = IDataUtil.getInt(ic, CONTENT_TYPE, -1);
		if(contentType == ContentType.SIMPLE_TYPE || contentType == ContentType.COMPLEX_TYPE || contentType == ContentType.SCHEMA)
		{
			// returns as present
		}
		else	// no known content type; treat as a datatype instance
		{
			IDataUtil.put(ic, CONTENT_TYPE, Integer.toString(ContentType.SIMPLE_TYPE));
			// Records the rewritten entry as a datatype instance.
			IDataUtil.put(ic, "internalType", "instance");
			ic.destroy();
		}
	}
}
