/*
 * Validates the order test documents and pipeline IData against the order schema, and against a
 * document type converted from that schema. Each test reads back isValid and the error list.
 * validate creates a Validator, points it at the namespace where orderSchema compiled its schemas,
 * and asks for every error. defaultOptionsStopAtTheFirstError shows that the default options
 * report only one error.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSName;
import com.wm.lang.schema.conv.Converter;
import com.wm.lang.schema.sim.DNamespace;
import com.wm.util.QName;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ValidatorTest
{
	static Values validate(Object document, Object schema) throws Exception {
		Validator validator = Validator.create(document, schema);
		validator.setNamespace(DNamespace.current());
		validator.setMaximumErrors(Validator.ALL_ERRORS);
		return Values.use(validator.validate());
	}

	@Test
	void documentThatFitsIsValid() throws Exception {
		Values result = validate(SchemaTestSupport.parse("order.xml"), SchemaTestSupport.orderSchema());
		assertEquals("true", result.getString(Validator.IS_VALID));
		// A valid result carries no errors entry at all, not an empty array.
		assertNull(result.get(Validator.ERRORS));
	}

	@Test
	void brokenModelAndTypesGiveTheirPathsAndCodes() throws Exception {
		Values result = validate(SchemaTestSupport.parse("bad.xml"), SchemaTestSupport.orderSchema());
		assertEquals("false", result.getString(Validator.IS_VALID));
		Values[] errors = result.getValuesArray(Validator.ERRORS);
		// Errors are checked by position: the id error first, then code, then shipTo, each as
		// element path plus code.
		assertEquals("/order/id DT-001", errors[0].getString("pathName") + " " + errors[0].getString("errorCode"));
		assertEquals("/order/code DT-012", errors[1].getString("pathName") + " " + errors[1].getString("errorCode"));
		assertEquals("/order/shipTo NV-009", errors[2].getString("pathName") + " " + errors[2].getString("errorCode"));
	}

	@Test
	void defaultOptionsStopAtTheFirstError() throws Exception {
		Validator validator = Validator.create(SchemaTestSupport.parse("bad.xml"), SchemaTestSupport.orderSchema(),
				Validator.getDefaultOptions());
		validator.setNamespace(DNamespace.current());
		assertEquals(1, Values.use(validator.validate()).getValuesArray(Validator.ERRORS).length);
	}

	@Test
	void pipelineIsValidatedAgainstADocumentType() throws Exception {
		NSSchema schema = SchemaTestSupport.orderSchema();
		// Converts the order element into the document type test.vv:order; the "@" argument
		// matches the prefix of the @status field used below.
		Converter.convert(DNamespace.current(), null, "test.vv", "order", null, "@", new NSSchema[] {schema},
				QName.create((String) null, "order"), false, null, false);
		NSRecord record = (NSRecord) DNamespace.current().getNode(NSName.create("test.vv:order"));

		IData good = IDataFactory.create(new Object[][] {{"order", IDataFactory.create(new Object[][] {
			{"@status", "new"}, {"id", "12"}, {"item", new String[] {"pen"}}})}});
		assertEquals("true", validate(good, record).getString(Validator.IS_VALID));

		// This pipeline omits @status, gives id as "x", and gives item as a single String where
		// the good pipeline used a String array.
		IData bad = IDataFactory.create(new Object[][] {{"order", IDataFactory.create(new Object[][] {
			{"id", "x"}, {"item", "pen"}})}});
		Values[] errors = validate(bad, record).getValuesArray(Validator.ERRORS);
		assertEquals("/order/id DT-001", errors[0].getString("pathName") + " " + errors[0].getString("errorCode"));
		assertEquals("/order/item VV-003", errors[1].getString("pathName") + " " + errors[1].getString("errorCode"));
	}
}
