/*
 * Compiles DTDs into schemas in the namespace, once from an inline string and once from a file
 * URL. It checks the resulting element model, and the warning given for an element that is used
 * but never declared.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.sim.DNamespace;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class DTDCompilerTest
{
	/**
	 * note holds to and then an optional body, so its content model is a sequence; the trailing
	 * <note/> gives the DTD a document.
	 */
	static final String DTD = "<!DOCTYPE note [<!ELEMENT note (to, body?)><!ELEMENT to (#PCDATA)>"
			+ "<!ELEMENT body (#PCDATA)><!ATTLIST note id CDATA #REQUIRED>]><note/>";

	@Test
	void dtdStringBecomesARegisteredSchema() throws Exception {
		Values result = DTDCompiler.compile(DNamespace.current(), null, NSName.create("test.dtd:note"), null, DTD);
		assertEquals("true", result.getString("isSuccessful"));
		NSSchema schema = (NSSchema) DNamespace.current().getNode(NSName.create("test.dtd:note"));
		WmElement note = schema.getElement("note");
		assertEquals(Model.MODEL_SEQUENCE, ((com.wm.lang.schema.ComplexType) note.getType()).getContentModelType());
		assertNotNull(schema.getElement("body"));
	}

	@Test
	void undefinedElementIsReportedAsAMissingDefinition(@TempDir Path dir) throws Exception {
		Path dtd = dir.resolve("memo.xml");
		// memo requires from, but from has no ELEMENT declaration, so a warning names it.
		Files.writeString(dtd, "<!DOCTYPE memo [<!ELEMENT memo (from)>]><memo/>");
		Values result = DTDCompiler.compileUsingURL(DNamespace.current(), null, NSName.create("test.dtd:memo"), null,
				dtd.toUri().toString());
		Values warning = result.getValuesArray("warnings")[0];
		assertEquals("from DTDC-004", warning.getString("identifier") + " " + warning.getString("warningCode"));
		assertTrue(warning.getString("warningMessage").contains("Declaration not found"));
	}
}
