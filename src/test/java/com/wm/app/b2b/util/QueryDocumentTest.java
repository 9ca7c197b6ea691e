/*
 * Runs the query utilities on one small parsed XML document placed in a pipeline under the key
 * node. QueryDocument binds fields with XQL and WQL queries, and GenerateQueryStrings turns a node
 * position back into a WQL path. CreateRegions binds a region given either as Values or as plain
 * IData, and GetDocAsTable lists the nodes as rows.
 */
package com.wm.app.b2b.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.widl.ORNReference;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

class QueryDocumentTest
{
    static Document doc() throws Exception
    {
        return new Document("<a><b x='1'>one</b><b x='2'>two</b><c>three</c></a>", null, null, false, true);
    }

    /**
     * Puts the given document or node in a new pipeline under the key node.
     */
    static IData pipe(Object node)
    {
        IData p = IDataFactory.create();
        p.getCursor().insertAfter("node", node);
        return p;
    }

    /**
     * Builds one field spec from its result name, result type, query language and query text.
     */
    static Values field(String name, String type, String queryType, String query)
    {
        return new Values(new Object[][] {{"name", name}, {"resultType", type}, {"queryType", queryType}, {"query", query}});
    }

    @Test
    void fieldsAreBoundWithXqlAndWqlQueries() throws Exception
    {
        // XQL counts from 0, so /a/b[1]/@x picks the second b, whose x is 2; the WQL query reads
        // the text of the first c.
        QueryDocument qd = QueryDocument.create(new Values(new Object[][] {{"fields", new Values[] {
            field("bs", "String[]", "XQL", "/a/b/text()"),
            field("c", "String", "WQL", "doc.a[0].c[0].text"),
            field("x2", "String", "XQL", "/a/b[1]/@x")}}}));
        IData p = pipe(doc());
        qd.bindFieldsFromPipe(p);
        IDataCursor c = p.getCursor();
        assertArrayEquals(new String[] {"one", "two"}, IDataUtil.getStringArray(c, "bs"));
        assertEquals("three", IDataUtil.getString(c, "c"));
        assertEquals("2", IDataUtil.getString(c, "x2"));
        // A pipeline with nothing under the key node makes binding throw ClientException.
        assertThrows(ClientException.class, () -> qd.bindFieldsFromPipe(IDataFactory.create()));
    }

    @Test
    void aQueryIsGeneratedPerNode() throws Exception
    {
        Document d = doc();
        // Resolves the second b by WQL; its position, as a string, is the identity given to the
        // generator, and with textQuery false the generated query is the element path
        // doc.a[0].b[1], the same one that went in.
        Node b = new ORNReference("doc.a[0].b[1]").getNode(d);
        GenerateQueryStrings gq = GenerateQueryStrings.create(new Values(new Object[][] {
            {"queryType", "WQL"}, {"identities", new String[] {String.valueOf(b.getPosition())}}, {"textQuery", "false"}}));
        assertArrayEquals(new String[] {"doc.a[0].b[1]"}, gq.getQueryStrings(pipe(d)));
    }

    @Test
    void regionsAreBound() throws Exception
    {
        CreateRegions cr = CreateRegions.create(new Values(new Object[][] {{"regions", new Values[] {
            new Values(new Object[][] {{"regionName", "r"}, {"startQuery", "doc.a[0].b[0]"}, {"startQueryType", "WQL"},
                {"endQuery", "doc.a[0].b[1]"}, {"endQueryType", "WQL"}, {"startInclude", "true"}, {"endInclude", "true"}})}}}));
        IData p = pipe(doc());
        // The region runs from the first b to the second, both ends included, and is bound under
        // its name r as a Node.
        cr.bindRegionsFromPipe(p);
        assertTrue(IDataUtil.get(p.getCursor(), "r") instanceof Node);
    }

    @Test
    void regionsGivenAsPlainIDataAreBound() throws Exception
    {
        IData region = IDataFactory.create(new Object[][] {{"regionName", "r"}, {"startQuery", "doc.a[0].b[0]"}, {"startQueryType", "WQL"},
            {"endQuery", "doc.a[0].b[1]"}, {"endQueryType", "WQL"}, {"startInclude", "true"}, {"endInclude", "true"}});
        // This is the same region as above, but the regions array holds IData made by IDataFactory
        // instead of Values.
        CreateRegions cr = CreateRegions.create(new Values(new Object[][] {{"regions", new IData[] {region}}}));
        IData p = pipe(doc());
        cr.bindRegionsFromPipe(p);
        assertTrue(IDataUtil.get(p.getCursor(), "r") instanceof Node);
    }

    @Test
    void aDocumentIsShownAsATable() throws Exception
    {
        Values v = new GetDocAsTable(doc()).getValues();
        Object[] rows = (Object[])v.get("nodes");
        // There are seven rows in all; column 1 of row 1 holds the node type, which is an element
        // node here.
        assertEquals(7, rows.length);
        String[] row = (String[])rows[1];
        assertEquals(GetDocAsTable.ELEMENTNODE, row[1]);
    }
}
