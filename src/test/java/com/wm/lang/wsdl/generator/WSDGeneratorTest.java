/*
 * Tests WSDL and XSD generation, using either the bundled calc.wsdl resource or records and
 * services built by hand. The round-trip tests compile the WSDL, generate source from the
 * resulting WSD, and feed that text back to WSDCompiler.compile under a "source" key in an IData.
 * They then compare sorted operation names through operationNames. The XSD tests build NSRecord
 * trees whose fields use constrained XML Schema string types and search the generated schema text.
 * Ping supplies a minimal NSService; each test either sets its signature or leaves it unset.
 */
package com.wm.lang.wsdl.generator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.compiler.WSDCompiler;
import com.wm.util.Name;
import com.wm.util.Values;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class WSDGeneratorTest {

    /**
     * Reads only the first folder's operations and sorts their names, so two WSDs compare equal
     * whatever order their operations are stored in; an empty folder yields an empty array.
     */
    static String[] operationNames(WSD wsd) {
        Operation[] ops = wsd.getFolders()[0].getOperations();
        String[] names = new String[ops.length];
        for (int i = 0; i < ops.length; i++)
            names[i] = ops[i].getName();
        Arrays.sort(names);
        return names;
    }

    @Test
    void generatedWsdlCompilesAgainToTheSameOperations() throws Exception {
        String url = WSDGeneratorTest.class.getResource("/com/wm/lang/wsdl/calc.wsdl").toString();
        // Compiling by URL returns an IData whose "wsdObj" entry holds the parsed WSD.
        WSD wsd = (WSD) IDataUtil.get(WSDCompiler.compile(null, url, Locale.ENGLISH).getCursor(), "wsdObj");

        // The generator reports success as the string "true" under "isSuccessful" and puts the
        // WSDL text under "source".
        IData generated = new WSDGenerator().generate(wsd);
        IDataCursor c = generated.getCursor();
        assertEquals("true", IDataUtil.getString(c, "isSuccessful"));
        String source = IDataUtil.getString(c, "source");
        assertTrue(source.contains("<wsdl:definitions"), source);

        // To recompile from text rather than a URL, the source must be wrapped in an IData under
        // the "source" key.
        IData packaged = IDataFactory.create();
        IDataUtil.put(packaged.getCursor(), "source", source);
        WSD again = (WSD) IDataUtil.get(WSDCompiler.compile(null, packaged, Locale.ENGLISH).getCursor(), "wsdObj");
        assertArrayEquals(operationNames(wsd), operationNames(again));
        assertEquals(2, again.getBindings()[0].getProtocol());
    }

    @Test
    void anEmptyParameterOrderStillClosesTheOperationTag() throws Exception {
        // Injects an empty paraOrder attribute into the add operation, so the generated operation
        // element must still be well formed for the second compile to succeed and keep the same
        // operation names.
        String text = new String(WSDGeneratorTest.class.getResourceAsStream("/com/wm/lang/wsdl/calc.wsdl").readAllBytes(), "UTF-8")
            .replaceFirst("<wsdl:operation name=\"add\">", "<wsdl:operation name=\"add\" paraOrder=\"\">");
        IData packaged = IDataFactory.create();
        IDataUtil.put(packaged.getCursor(), "source", text);
        WSD wsd = (WSD) IDataUtil.get(WSDCompiler.compile(null, packaged, Locale.ENGLISH).getCursor(), "wsdObj");

        String source = IDataUtil.getString(new WSDGenerator().generate(wsd).getCursor(), "source");
        // Reuses the same IData, overwriting its "source" with the generated text before
        // recompiling.
        IDataUtil.put(packaged.getCursor(), "source", source);
        WSD again = (WSD) IDataUtil.get(WSDCompiler.compile(null, packaged, Locale.ENGLISH).getCursor(), "wsdObj");
        assertArrayEquals(operationNames(wsd), operationNames(again));
    }

    @Test
    void aNullFaultEntryWritesNoLineInThePortType() throws Exception {
        String url = WSDGeneratorTest.class.getResource("/com/wm/lang/wsdl/calc.wsdl").toString();
        WSD wsd = (WSD) IDataUtil.get(WSDCompiler.compile(null, url, Locale.ENGLISH).getCursor(), "wsdObj");
        Folder folder = wsd.getFolders()[0];
        Operation add = folder.getOperations()[0];
        // Adds a divide operation that reuses add's input and output messages but has a fault
        // array holding a single null, which the generator has to pass over.
        folder.addOperation(Operation.create("divide", add.getInput(), add.getOutput(), new Signature[] { null }, null));

        String source = IDataUtil.getString(new WSDGenerator().generate(wsd).getCursor(), "source");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of occurrences; the expected three includes divide's output, and the null
        // fault adds nothing of its own.
        assertEquals(3, source.split("<wsdl:output message=", -1).length - 1, source);
    }

    @Test
    void enumerationValuesAreEscapedInTheGeneratedSchema() throws Exception {
        // Builds a document type shop.docs:Order whose brand field is an XML Schema string
        // restricted to two enumeration values containing markup characters.
        NSRecord rec = new NSRecord(null, "Order", 0);
        rec.setNSName(NSName.create("shop.docs:Order"));
        NSField brand = rec.addField("brand", 1, 0);
        SimpleType st = DatatypeFactory.create(Name.create("http://www.w3.org/2001/XMLSchema"), "string");
        st.setConstraints(new Constraint[] { Constraint.create("enumeration", new String[] { "A&B", "<x>" }, false) });
        brand.setContentType(st);

        String source = IDataUtil.getString(XSDGenerator.generateXSD(rec, false).getCursor(), "source");
        // Ampersand and less-than must be escaped inside the value attribute, while the second
        // check shows a greater-than is written as is.
        assertTrue(source.contains("<xsd:enumeration value=\"A&amp;B\"/>"), source);
        assertTrue(source.contains("<xsd:enumeration value=\"&lt;x>\"/>"), source);
    }

    @Test
    void aStringTypeSharedByTwoSameNamedFieldsIsDeclaredOnce() throws Exception {
        NSRecord rec = new NSRecord(null, "Order", 0);
        rec.setNSName(NSName.create("shop.docs:Order"));
        // Each pass adds a sub-record with its own, identically constrained string type on a field
        // named code, so the generator meets two equal types under the same field name.
        for (String party : new String[] { "billTo", "shipTo" }) {
            NSRecord sub = new NSRecord(null, party, 0);
            rec.addField(sub);
            SimpleType st = DatatypeFactory.create(Name.create("http://www.w3.org/2001/XMLSchema"), "string");
            st.setConstraints(new Constraint[] { Constraint.create("maxLength", new String[] { "5" }, false) });
            sub.addField("code", 1, 0).setContentType(st);
        }

        String source = IDataUtil.getString(XSDGenerator.generateXSD(rec, false).getCursor(), "source");
        // Counted the same way as above, exactly one simpleType declaration named code must
        // appear.
        assertEquals(1, source.split("<xsd:simpleType name=\"code\"", -1).length - 1, source);
    }

    /**
     * Minimal java service named shop.svc:ping whose invoke methods return their input unchanged;
     * no signature is set on it here.
     */
    static class Ping extends NSService {
        Ping() {
            super(null, null, NSName.create("shop.svc:ping"), NSServiceType.create("java", "unknown"));
        }

        public Values invoke(Values in) {
            return in;
        }

        public IData invoke(IData in) {
            return in;
        }
    }

    @Test
    void aServiceWithoutSignatureIsReportedAsNotFound() {
        // Without a signature, generateXSD must throw WSDException instead of returning a result.
        assertThrows(WSDException.class, () -> XSDGenerator.generateXSD(new Ping(), IDataFactory.create()));
    }

    @Test
    void aServiceWithoutInputStillGetsItsOutputSchema() throws Exception {
        NSService svc = new Ping();
        NSRecord out = new NSRecord(null);
        out.addField("pong", 1, 0);
        // The signature has a null input record and an output record with the single field pong.
        svc.setSignature(new NSSignature(null, out));

        // For a service, the schema sits in a nested IData under "xsd" whose "source" holds the
        // text, and the output type is named from the service's local name followed by Output.
        IData xsd = IDataUtil.getIData(XSDGenerator.generateXSD(svc, IDataFactory.create()).getCursor(), "xsd");
        String source = IDataUtil.getString(xsd.getCursor(), "source");
        assertTrue(source.contains("pingOutput"), source);
    }
}
