/*
 * Test helpers for the schema tests. They locate resources beside this class, compile XSD files
 * through XSDSourceBuilder and XSDCompiler into DNamespace.current(), and parse XML test
 * documents. orderSchema compiles the built-in types' schema before po.xsd and reuses either
 * schema when its node is already in the namespace.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.sim.DNamespace;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDSource;
import com.wm.lang.schema.xsd.XSDSourceBuilder;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Values;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Compiles the test schemas into the simulator's in-memory namespace. The built-in types come
 * from datatypes.xsd, compiled once under the XML Schema namespace.
 */
public class SchemaTestSupport
{
	/** Simple types restricting xsd:int and xsd:integer, which only the built-in types' schema defines. */
	public static final String RANGE_XSD = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
			+ "<xsd:element name='r'><xsd:complexType><xsd:sequence><xsd:element name='a' type='Small'/>"
			+ "<xsd:element name='b' type='Big'/></xsd:sequence></xsd:complexType></xsd:element>"
			+ "<xsd:simpleType name='Small'><xsd:restriction base='xsd:int'>"
			+ "<xsd:minInclusive value='1'/><xsd:maxInclusive value='10'/></xsd:restriction></xsd:simpleType>"
			+ "<xsd:simpleType name='Big'><xsd:restriction base='xsd:integer'>"
			+ "<xsd:minInclusive value='100'/><xsd:maxInclusive value='200'/></xsd:restriction></xsd:simpleType></xsd:schema>";

	public static File file(String name) throws Exception {
		// The resource must exist beside this class, since getResource returns null otherwise;
		// toURI turns its URL into a file path.
		return new File(SchemaTestSupport.class.getResource(name).toURI());
	}

	public static Values compile(String xsd, String nsName) throws Exception {
		IData[] sources = XSDSourceBuilder.build(file(xsd).toURI().toString());
		XSDSource[] xsdArray = new XSDSource[sources.length];
		// System.arraycopy checks each element, so every entry the builder returns must be an
		// XSDSource.
		System.arraycopy(sources, 0, xsdArray, 0, sources.length);
		return XSDCompiler.compile(DNamespace.current(), null, NSName.create(nsName), xsdArray, false, false, true, null);
	}

	/** The order schema (po.xsd with addr.xsd), with the built-in types it uses. */
	public static synchronized NSSchema orderSchema() throws Exception {
		// The built-in types are compiled first because po.xsd uses them; synchronized keeps
		// parallel callers from compiling either schema twice.
		if (DNamespace.current().getNode(NSName.create("pub.schema.w3c:datatypes")) == null)
			compile("datatypes.xsd", "pub.schema.w3c:datatypes");
		NSSchema schema = (NSSchema) DNamespace.current().getNode(NSName.create("test.po:schema"));
		if (schema == null)
			schema = ((NSSchema[]) compile("po.xsd", "test.po:schema").get("schemaArray"))[0];
		return schema;
	}

	public static ElementNode parse(String name) throws Exception {
		try (InputStream in = new FileInputStream(file(name))) {
			// The document's first element is returned as the root; try-with-resources closes the
			// stream once parsing returns.
			return (ElementNode) new Document(in, null, null, true, true).getFirstElement();
		}
	}
}
