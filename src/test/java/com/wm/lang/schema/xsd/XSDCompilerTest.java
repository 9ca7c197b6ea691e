/*
 * Tests XSDCompiler and XSDSourceBuilder against the simulator namespace returned by
 * DNamespace.current(), which all tests share, so each compile uses its own schema NSName and
 * target namespace. Most tests write a small schema into a JUnit temp directory, turn its URI into
 * XSDSource objects with XSDSourceBuilder.build, pass them to XSDCompiler.compile and read the
 * returned Values: isSuccessful, errors and schemaArray. Instance documents are checked through
 * the validate helper, which runs a Validator over a compiled schema.
 * SchemaTestSupport.orderSchema compiles and registers a schema in the shared namespace, and some
 * tests call it before compiling their own.
 */
package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SchemaTestSupport;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.sim.DNamespace;
import com.wm.lang.xml.Document;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import static org.junit.jupiter.api.Assertions.*;

class XSDCompilerTest
{
	@Test
	void schemaWithIncludeAndExtensionIsCompiledAndRegistered() throws Exception {
		NSSchema schema = SchemaTestSupport.orderSchema();
		// assertSame shows the compiled schema is the node the namespace holds under its name, not
		// a copy.
		assertSame(schema, DNamespace.current().getNode(schema.getNSName()));
		assertNotNull(schema.getElement("order"));
		assertNotNull(schema.getComplexType("Address"), "type of the included file");
		ComplexType us = schema.getComplexType("USAddress");
		// city has no namespace in its QName and is not declared on USAddress itself; it comes
		// from the base type through extension.
		assertNotNull(us.getElement(com.wm.util.QName.create((String) null, "city")), "inherited by extension");
		assertNotNull(schema.getSimpleType("Code"));
		// Resolving the 2001 schema URI gives NSNames whose first entry is the built-in datatypes
		// node.
		NSName[] builtIns = SchemaRegistry.resolve("http://www.w3.org/2001/XMLSchema");
		assertEquals("pub.schema.w3c:datatypes", builtIns[0].toString());
	}

	@Test
	void schemaWithAnErrorGivesItsErrorList(@TempDir Path dir) throws Exception {
		Path xsd = dir.resolve("broken.xsd");
		// The element refers to the undefined type Missing, so the compile must fail with XSDC-003
		// first.
		Files.writeString(xsd, "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:broken'>"
				+ "<xsd:element name='a' type='Missing'/></xsd:schema>");
		// Every compile here passes the namespace, null, the schema's NSName, the built sources,
		// three flags and null in the same pattern.
		Values result = XSDCompiler.compile(DNamespace.current(), null, NSName.create("test.broken:schema"),
				(XSDSource[]) XSDSourceBuilder.build(xsd.toUri().toString()), false, false, true, null);
		assertFalse(result.getBoolean("isSuccessful"));
		assertEquals("XSDC-003", result.getValuesArray("errors")[0].getString("errorCode"));
		// No NSName resolves for the failed schema's target namespace.
		assertNull(SchemaRegistry.resolve("urn:broken"));
	}

	@Test
	void schemaTheNamespaceRefusesToRegisterFailsTheCompile(@TempDir Path dir) throws Exception {
		Path xsd = dir.resolve("refused.xsd");
		Files.writeString(xsd, "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:refused'>"
				+ "<xsd:element name='a'/></xsd:schema>");
		// registerSchema throws NSException("name taken"); the compile must report failure with an
		// error whose identifier is the schema's NSName and whose message is the exception's
		// message.
		Values result = XSDCompiler.compile(new RegistrationRefusingNamespace(), null, NSName.create("test.refused:schema"),
				(XSDSource[]) XSDSourceBuilder.build(xsd.toUri().toString()), false, false, true, null);
		assertFalse(result.getBoolean("isSuccessful"));
		Values error = result.getValuesArray("errors")[0];
		assertEquals("test.refused:schema", error.getString("identifier"));
		assertEquals("name taken", error.getString("errorMessage"));
	}

	/** The simulator's namespace, except that it refuses every schema registration. */
	static class RegistrationRefusingNamespace extends Namespace
	{
		/**
		 * Node lookups and stores go to the simulator namespace so the compile can read and write
		 * nodes; the remaining methods return null or false, or do nothing.
		 */
		public NSNode getNode(NSName name) { return DNamespace.current().getNode(name); }
		public boolean nodeExists(NSName name) { return DNamespace.current().nodeExists(name); }
		public void putNode(NSNode node) { DNamespace.current().putNode(node); }
		public void putNode(NSNode node, boolean unlock) { DNamespace.current().putNode(node, unlock); }
		public void deleteNode(NSNode node) {}
		public IData makeNode(NSNode node) { return null; }
		public boolean registerRecord(NSRecord record) { return false; }
		public boolean registerSchema(NSSchema schema) throws NSException { throw new NSException("name taken"); }
		public NSInterface getRootNode() { return null; }
		public NSService createService(NSPackage pkg, NSName name, NSServiceType type) { return null; }
		public NSInterface createInterface(NSPackage pkg, NSName name) { return null; }
		public NSPackage[] getAllPackages() { return null; }
		public NSPackage getPackage(String name) { return null; }
		public NSPackage createPackage(String name) { return null; }
	}

	@Test
	void restrictionsOfDerivedBuiltInsKeepTheirBaseAndFacets(@TempDir Path dir) throws Exception {
		SchemaTestSupport.orderSchema();
		Path xsd = dir.resolve("range.xsd");
		Files.writeString(xsd, SchemaTestSupport.RANGE_XSD);
		Values result = XSDCompiler.compile(DNamespace.current(), null, NSName.create("test.range:schema"),
				(XSDSource[]) XSDSourceBuilder.build(xsd.toUri().toString()), false, false, true, null);
		NSSchema schema = ((NSSchema[]) result.get("schemaArray"))[0];
		// Valid values 5 and 150 give isValid "true"; 11 and 250 each give DT-010, one error per
		// element, in a then b order.
		assertEquals("true", validate("<r><a>5</a><b>150</b></r>", schema).getString(Validator.IS_VALID));
		Values[] errors = validate("<r><a>11</a><b>250</b></r>", schema).getValuesArray(Validator.ERRORS);
		assertEquals("/r/a DT-010", errors[0].getString("pathName") + " " + errors[0].getString("errorCode"));
		assertEquals("/r/b DT-010", errors[1].getString("pathName") + " " + errors[1].getString("errorCode"));
	}

	@Test
	void listRestrictionsKeepRestatedLengthsAndCheckTheirItems(@TempDir Path dir) throws Exception {
		SchemaTestSupport.orderSchema();
		Path xsd = dir.resolve("lists.xsd");
		// Ints is a list of int; Three fixes length 3 and StillThree restates the same length; Two
		// requires minLength 2 and Three2 raises it to 3.
		Files.writeString(xsd, "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
				+ "<xsd:simpleType name='Ints'><xsd:list itemType='xsd:int'/></xsd:simpleType>"
				+ "<xsd:simpleType name='Three'><xsd:restriction base='Ints'><xsd:length value='3'/></xsd:restriction></xsd:simpleType>"
				+ "<xsd:simpleType name='StillThree'><xsd:restriction base='Three'><xsd:length value='3'/></xsd:restriction></xsd:simpleType>"
				+ "<xsd:simpleType name='Two'><xsd:restriction base='Ints'><xsd:minLength value='2'/></xsd:restriction></xsd:simpleType>"
				+ "<xsd:simpleType name='Three2'><xsd:restriction base='Two'><xsd:minLength value='3'/></xsd:restriction></xsd:simpleType>"
				+ "<xsd:element name='r'><xsd:complexType><xsd:sequence><xsd:element name='a' type='StillThree'/>"
				+ "<xsd:element name='b' type='Three2'/><xsd:element name='c' type='Ints'/></xsd:sequence></xsd:complexType></xsd:element></xsd:schema>");
		Values result = XSDCompiler.compile(DNamespace.current(), null, NSName.create("test.lists:schema"),
				(XSDSource[]) XSDSourceBuilder.build(xsd.toUri().toString()), false, false, true, null);
		NSSchema schema = ((NSSchema[]) result.get("schemaArray"))[0];
		assertEquals("true", validate("<r><a>1 2 3</a><b>1 2 3</b><c>1 2</c></r>", schema).getString(Validator.IS_VALID));
		// a has two items against length 3 (DT-List005), b has two against minLength 3
		// (DT-List002), and c's item "x" is not an int (DT-List006); exactly these three errors
		// are expected.
		Values[] errors = validate("<r><a>1 2</a><b>1 2</b><c>1 x</c></r>", schema).getValuesArray(Validator.ERRORS);
		assertEquals(3, errors.length);
		assertEquals("/r/a DT-List005", errors[0].getString("pathName") + " " + errors[0].getString("errorCode"));
		assertEquals("/r/b DT-List002", errors[1].getString("pathName") + " " + errors[1].getString("errorCode"));
		assertEquals("/r/c DT-List006", errors[2].getString("pathName") + " " + errors[2].getString("errorCode"));
	}

	@Test
	void untypedMemberOfAnAnyTypeSubstitutionGroupCompiles(@TempDir Path dir) throws Exception {
		Path xsd = dir.resolve("subst.xsd");
		// member has no type of its own and joins head's substitution group, whose type is
		// anyType.
		Files.writeString(xsd, "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
				+ "<xsd:element name='head' type='xsd:anyType'/><xsd:element name='member' substitutionGroup='head'/></xsd:schema>");
		Values result = XSDCompiler.compile(DNamespace.current(), null, NSName.create("test.subst:schema"),
				(XSDSource[]) XSDSourceBuilder.build(xsd.toUri().toString()), false, false, true, null);
		// A clean compile leaves no errors entry at all, not an empty array.
		assertNull(result.get("errors"));
		assertTrue(result.getBoolean("isSuccessful"));
	}

	@Test
	void extendingANotWildcardByOneNamingItsNamespaceGivesTheAnyWildcard(@TempDir Path dir) throws Exception {
		Path xsd = dir.resolve("wildcards.xsd");
		// Base allows attributes from ##other, and Derived extends it with a wildcard naming the
		// target namespace urn:w; the test expects the resulting first attribute wildcard to have
		// the Q_ANY qualifier.
		Files.writeString(xsd, "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:w='urn:w' targetNamespace='urn:w'>"
				+ "<xsd:complexType name='Base'><xsd:anyAttribute namespace='##other'/></xsd:complexType>"
				+ "<xsd:complexType name='Derived'><xsd:complexContent><xsd:extension base='w:Base'>"
				+ "<xsd:anyAttribute namespace='urn:w'/></xsd:extension></xsd:complexContent></xsd:complexType></xsd:schema>");
		Values result = XSDCompiler.compile(DNamespace.current(), null, NSName.create("test.wildcards:schema"),
				(XSDSource[]) XSDSourceBuilder.build(xsd.toUri().toString()), false, false, true, null);
		Enumeration attributes = ((NSSchema[]) result.get("schemaArray"))[0].getComplexType("Derived").attributes();
		assertEquals(Any.Q_ANY, ((AnyAttribute) attributes.nextElement()).getModel().getQualifier());
	}

	/**
	 * Parses the XML and validates its first element against the schema, using the shared
	 * simulator namespace and the ALL_ERRORS limit so each bad element shows up in the errors
	 * array.
	 */
	static Values validate(String xml, NSSchema schema) throws Exception {
		Validator validator = Validator.create(new Document(xml, null, null, false, true).getFirstElement(), schema);
		validator.setNamespace(DNamespace.current());
		validator.setMaximumErrors(Validator.ALL_ERRORS);
		return Values.use(validator.validate());
	}

	@Test
	void sourceBuilderPrintsTheGivenAndIncludedSources() throws Exception {
		// System.out is swapped for a buffer while main runs and restored in finally, so a failing
		// main cannot leave later tests writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			XSDSourceBuilder.main(new String[] {SchemaTestSupport.file("po.xsd").toURI().toString()});
		}
		finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		// The printout must mark the given file and its included file, which declares Address.
		assertTrue(printed.contains("GIVEN") && printed.contains("po.xsd"), printed);
		assertTrue(printed.contains("INCLUDE") && printed.contains("name=\"Address\""), printed);
	}

	@Test
	void importOfTheWsdlNamespaceGetsAWellFormedBuiltInSchema(@TempDir Path dir) throws Exception {
		Path xsd = dir.resolve("uses-wsdl.xsd");
		// The import names the WSDL namespace without a schemaLocation, yet build returns two
		// sources: the given file and a built-in schema for that namespace.
		Files.writeString(xsd, "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
				+ "<xsd:import namespace='http://schemas.xmlsoap.org/wsdl/'/></xsd:schema>");
		XSDSource[] sources = (XSDSource[]) XSDSourceBuilder.build(xsd.toUri().toString());
		// The second source's text is parsed with the JDK DocumentBuilder, which throws on XML
		// that is not well formed.
		assertEquals(2, sources.length);
		// well-formed for any XML parser, not only for the lenient one of this product
		javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new java.io.StringReader(sources[1].getSource())));
	}
}
