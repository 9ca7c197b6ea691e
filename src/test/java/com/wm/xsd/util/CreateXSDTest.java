/*
 * Generates XSD from an NSRecord document type through both CreateXSD and XSDGenerator, then
 * compiles each source with XSDCompiler. One test also validates XML against the compiled schema.
 * documentType builds the Order record that every generation test uses, with an id, tags and a
 * nested item holding sku and @currency. A service with no signature must make CreateXSD throw
 * WSDException.
 */
package com.wm.xsd.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.schema.SchemaTestSupport;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.sim.DNamespace;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.generator.XSDGenerator;
import com.wm.lang.xml.Document;
import com.wm.util.Values;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class CreateXSDTest {

    static NSRecord documentType() {
        NSRecord rec = new NSRecord(null, "Order", 0);
        rec.setNSName(NSName.create("shop.docs:Order"));
        rec.addField("id", 1, 0);
        rec.addField("tags", 1, 1);
        NSRecord item = (NSRecord) rec.addField("item", 2, 1);
        item.addField("sku", 1, 0);
        item.addField("@currency", 1, 0);
        return rec;
    }

    static void assertCompiles(IData xsd) throws Exception {
        // no namespace holds the schema for schemas, so the sources are not validated against it
        System.setProperty("watt.core.schema.validateIncomingXSD", "false");
        // The whole result map serves as the failure message, so a rejected schema shows the
        // compiler's errors.
        Values result = XSDCompiler.compile(null, null, null, new IData[] { xsd }, true, false, Locale.ENGLISH);
        assertEquals("true", String.valueOf(result.get("isSuccessful")), String.valueOf(result));
    }

    @Test
    void mappedAndWrittenSchemaIsAcceptedByTheXsdCompiler() throws Exception {
        IData pipeline = IDataFactory.create();
        // generateXSD writes isSuccessful and an xsd document with a source string into the
        // pipeline it is given.
        CreateXSD.generateXSD(documentType(), pipeline);

        IDataCursor c = pipeline.getCursor();
        assertEquals("true", IDataUtil.getString(c, "isSuccessful"));
        IData xsd = IDataUtil.getIData(c, "xsd");
        String source = IDataUtil.getString(xsd.getCursor(), "source");
        assertTrue(source.contains("<xsd:complexType name=\"Order\">"), source);
        assertTrue(source.contains("maxOccurs=\"unbounded\""), source);
        assertCompiles(xsd);
    }

    @Test
    void aServiceWithoutSignatureIsReportedAsNotFound() {
        // An anonymous service whose invoke methods return their input and which has no signature
        // set.
        NSService svc = new NSService(null, null, NSName.create("shop.svc:ping"), NSServiceType.create("java", "unknown")) {
            public Values invoke(Values in) { return in; }
            public IData invoke(IData in) { return in; }
        };
        assertThrows(WSDException.class, () -> CreateXSD.generateXSD(svc, IDataFactory.create()));
    }

    @Test
    void openDocumentTypeTakesNoneOrSeveralExtraElements() throws Exception {
        IData pipeline = IDataFactory.create();
        CreateXSD.generateXSD(documentType(), pipeline);
        SchemaTestSupport.orderSchema(); // the built-in types
        // Compiles the generated source into DNamespace.current() under shop.open:schema and uses
        // the first schema in schemaArray.
        Values result = XSDCompiler.compile(DNamespace.current(), null, NSName.create("shop.open:schema"),
                new IData[] { IDataUtil.getIData(pipeline.getCursor(), "xsd") }, false, false, true, Locale.ENGLISH);
        NSSchema schema = ((NSSchema[]) result.get("schemaArray"))[0];
        // An item holding only sku and one with two unlisted elements after sku must both be
        // valid, so the generated item type admits zero or more extra elements.
        for (String extra : new String[] { "", "<a/><b>x</b>" }) {
            Validator validator = Validator.create(
                    new Document("<item><sku>1</sku>" + extra + "</item>", null, null, false, true).getFirstElement(), schema);
            validator.setNamespace(DNamespace.current());
            assertEquals("true", Values.use(validator.validate()).getString(Validator.IS_VALID), extra);
        }
    }

    @Test
    void stringBuiltSchemaIsAcceptedByTheXsdCompiler() throws Exception {
        // Calls XSDGenerator directly; it returns a pipeline that holds the xsd document.
        IData pipeline = XSDGenerator.generateXSD(documentType(), IDataFactory.create());

        IDataCursor c = pipeline.getCursor();
        IData xsd = IDataUtil.getIData(c, "xsd");
        String source = IDataUtil.getString(xsd.getCursor(), "source");
        assertTrue(source.contains("Order"), source);
        assertCompiles(xsd);
    }
}
