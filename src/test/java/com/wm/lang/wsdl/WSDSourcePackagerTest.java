/*
 * Packages a WSDL from test resources together with the schemas and WSDL files it pulls in, as
 * nested IData keyed by url, source, type-xsd, import-xsd and import-wsd, and checks how they
 * nest. The cases are a schema imported from the types section, a WSDL import that follows a
 * schema import, and two WSDLs that import each other.
 */
package com.wm.lang.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class WSDSourcePackagerTest {

    /**
     * The resource URL string is used both to build the package and to compare the url it stores.
     */
    static String url(String name) {
        return WSDSourcePackagerTest.class.getResource(name).toString();
    }

    @Test
    void packagesWsdlWithItsTypesAndImportedSchema() throws Exception {
        IData wsd = WSDSourcePackager.build(url("calc.wsdl"));

        IDataCursor c = wsd.getCursor();
        assertEquals(url("calc.wsdl"), IDataUtil.getString(c, "url"));
        assertTrue(IDataUtil.getString(c, "source").contains("CalcPortType"));
        IData types = IDataUtil.getIData(c, "type-xsd");
        IDataCursor tc = types.getCursor();
        assertTrue(IDataUtil.getString(tc, "source").contains("result"));
        IData imported = IDataUtil.getIData(tc, "import-xsd");
        // The schema that the types section imports is nested under import-xsd inside type-xsd,
        // not at the top level.
        assertTrue(IDataUtil.getString(imported.getCursor(), "source").contains("small"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WSDSourcePackager.writeToStream(out, wsd);
        // writeToStream serializes the whole tree, so the nested key name appears in the UTF-8
        // text.
        assertTrue(out.toString("UTF-8").contains("import-xsd="));
    }

    @Test
    void wsdlImportAfterASchemaImportIsCheckedAgainstTheImportersNamespace() throws Exception {
        // the schema in <types> (urn:num) must not replace urn:calc for the later wsdl:import
        IData wsd = WSDSourcePackager.build(url("importer.wsdl"));

        IData imported = IDataUtil.getIData(wsd.getCursor(), "import-wsd");
        // import-wsd is present only if the wsdl:import was accepted, and its source names
        // CalcService.
        assertNotNull(imported);
        assertTrue(IDataUtil.getString(imported.getCursor(), "source").contains("CalcService"));
    }

    @Test
    void wsdlsOfOtherNamespacesImportingEachOtherArePackagedOnce() throws Exception {
        IData wsd = WSDSourcePackager.build(url("ping.wsdl"));

        IData pong = IDataUtil.getIData(wsd.getCursor(), "import-wsd");
        assertTrue(IDataUtil.getString(pong.getCursor(), "source").contains("Pong"));
        IData ping = IDataUtil.getIData(pong.getCursor(), "import-wsd");
        assertTrue(IDataUtil.getString(ping.getCursor(), "source").contains("Ping"));
        // ping imports pong and pong imports ping; the inner copy of ping has no import-wsd of its
        // own, so the cycle is packaged once and stops there.
        assertNull(IDataUtil.getIData(ping.getCursor(), "import-wsd"));
    }
}
