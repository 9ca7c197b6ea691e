/*
 * Converts the compiled order schema into document types in the namespace and checks the fields
 * that are generated. It also checks that asking for a root element missing from the schema fails
 * with an error entry. describe renders a field as name:type/dimensions and adds ? when the field
 * is optional.
 */
package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.SchemaTestSupport;
import com.wm.lang.schema.sim.DNamespace;
import com.wm.util.QName;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConverterTest
{
	static String describe(NSField field) {
		return field.getName() + ":" + field.getType() + "/" + field.getDimensions() + (field.isOptional() ? "?" : "");
	}

	@Test
	void rootElementBecomesADocumentTypeWithItsFields() throws Exception {
		NSSchema schema = SchemaTestSupport.orderSchema();
		Values result = Converter.convert(DNamespace.current(), null, "test.conv", "order", null, "@",
				new NSSchema[] {schema}, QName.create((String) null, "order"), false, null, false);
		assertEquals("true", result.getString("isSuccessful"));

		NSRecord top = (NSRecord) DNamespace.current().getNode(NSName.create("test.conv:order"));
		// The converted node holds the order element as its first field, so the element's own
		// children sit one level down.
		NSRecord order = (NSRecord) top.getFields()[0];
		NSField[] fields = order.getFields();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.length; i++)
			sb.append(describe(fields[i])).append(' ');
		// The attribute comes first with the @ prefix, item is a list, and shipTo is a nested
		// record of type code 2 whose city and zip fields are checked next.
		assertEquals("@status:1/0? id:1/0 item:1/1? code:1/0? shipTo:2/0? ", sb.toString());
		assertNotNull(fields[1].getContentType(), "the field keeps its simple type");
		NSField[] address = ((NSRecord) fields[4]).getFields();
		assertEquals("city:1/0 zip:1/0", describe(address[0]) + " " + describe(address[1]));
	}

	@Test
	void unknownRootElementIsAnError() throws Exception {
		Values result = Converter.convert(DNamespace.current(), null, "test.conv", "none", null, "@",
				new NSSchema[] {SchemaTestSupport.orderSchema()}, QName.create((String) null, "none"), false, null, false);
		// No element named none exists, so isSuccessful is false and the first error carries
		// CONV-004.
		assertEquals("false", result.getString("isSuccessful"));
		IData error = ((IData[]) result.get("errors"))[0];
		assertEquals("CONV-004", Values.use(error).getString("errorCode"));
	}
}
