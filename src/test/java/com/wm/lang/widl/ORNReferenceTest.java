/*
 * Exercises object reference names: dotted paths such as doc.a[0].b[1].text that pick nodes,
 * attributes or text out of a parsed XML Document. doc parses a small fixed document with two b
 * elements, which differ in attribute x, and one c. The tests parse references through
 * ORNObjectRef and ORNReference and read values with them. They also generate a reference back
 * from a node position to check that it finds the same node.
 */
package com.wm.lang.widl;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ORNReferenceTest
{
    static Document doc() throws Exception
    {
        return new Document("<a><b x='1'>one</b><b x='2'>two</b><c>three</c></a>", null, null, false, true);
    }

    @Test
    void mainPrintsAParsedReference() throws Exception
    {
        // System.out is swapped so that what main prints can be captured, and the finally block
        // restores it even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            ORNObjectRef.main(new String[] {"doc.a[0].b[1]", "text"});
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        assertTrue(s.startsWith("<<ORNObjectRef: type=1"));
        assertTrue(s.contains("{b},1,[1, null]"));
        // An unclosed bracket is rejected with WattReferenceException.
        assertThrows(WattReferenceException.class, () -> ORNObjectRef.create("doc.a[0", ORNObjectRef.OBJECT, true));
    }

    @Test
    void aCachedReferenceIsCollectedByItsOwnType() throws Exception
    {
        ORNObjectRef.create("doc.a[0].b[1]", ORNObjectRef.OBJECT, true);
        // The same string was first cached as OBJECT; collect on the PROPERTY reference is
        // expected to report one.
        assertEquals(1, ORNObjectRef.create("doc.a[0].b[1]", ORNObjectRef.PROPERTY, true).collect());
    }

    @Test
    void referencesFindNodesAndValues() throws Exception
    {
        Document d = doc();
        assertEquals("two", new ORNReference("doc.a[0].b[1].text").getString(d));
        // An empty index b[] selects every b in document order, giving one, then two.
        assertArrayEquals(new String[] {"one", "two"}, new ORNReference("doc.a[0].b[].text").getStringArray(d));
        assertArrayEquals(new String[] {"1", "2"}, new ORNReference("doc.a[0].b[].x").getStringArray(d));
        // Round brackets filter by attribute, so x='2' picks the second b.
        assertEquals("two", new ORNReference("doc.a[0].b(x='2').text").getString(d));
        // There is no d element, so the lookup gives null instead of throwing.
        assertNull(new ORNReference("doc.a[0].d[0]").getNode(d));
    }

    @Test
    void oneReferenceServesNodeAndPropertyLookups() throws Exception
    {
        Document d = doc();
        ORNReference r = new ORNReference("doc.a[0].b[1].x");
        // x names an attribute, so getNode finds no node while getString returns the attribute's
        // value.
        assertNull(r.getNode(d));
        assertEquals("2", r.getString(d));
        assertEquals("2", r.getStringWithIdentities(d));
        // getIdentities is read after the lookups and equals the position of the b that holds x.
        assertEquals(String.valueOf(new ORNReference("doc.a[0].b[1]").getNode(d).getPosition()), r.getIdentities());
    }

    @Test
    void aGeneratedReferenceFindsTheNodeAgain() throws Exception
    {
        Document d = doc();
        Node b = new ORNReference("doc.a[0].b[1]").getNode(d);
        // Generating a query from b's position gives the same text used to find b, and parsing
        // that text finds the identical node.
        String ref = new GenerateORNQueryString(d, b.getPosition(), null, false).getQuery();
        assertEquals("doc.a[0].b[1]", ref);
        assertSame(b, new ORNReference(ref).getNode(d));
        // A query generated in WQL form also parses as an ORN reference and reaches the same text.
        assertEquals("two", new ORNReference(
            TreeExpression.generateQueryString("WQL", d, b.getPosition(), null, true, null)).getString(d));
        // Position 9999 lies beyond every node of this small document, so no query is generated.
        assertNull(new GenerateORNQueryString(d, 9999, null, false).getQuery());
    }
}
