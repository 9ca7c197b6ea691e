/*
 * Exercises XqlQuery over XML documents, HTML documents and IData trees, both through its
 * command-line main and through its evaluation methods. doc builds documents from strings, and run
 * drives main while capturing standard output. In the XML fixture the DTD makes id an ID
 * attribute, so id() lookups work, and one book holds a namespaced element for the namespace and
 * element() cases. The last test covers TreeExpression creation and variable substitution, and
 * checks that a generated query string leads back to the same node or value.
 */
package com.wm.lang.xql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XqlQueryTest {

    /**
     * Fixture: b1 has lang fr and p 12, b2 has p 7 and an x:n child, and b3 has only a t element.
     */
    static final String XML = "<?xml version=\"1.0\"?>\n<!DOCTYPE cat [<!ATTLIST book id ID #IMPLIED>]>\n"
        + "<cat xmlns:x=\"urn:x\"><book id=\"b1\" lang=\"fr\"><t>Alpha</t><p>12</p></book>"
        + "<book id=\"b2\"><t>beta</t><p>7</p><x:n/></book><book id=\"b3\"><t>Gamma</t></book></cat>";

    /**
     * JUnit supplies a fresh directory for each test, and file writes into it.
     */
    @TempDir
    Path dir;

    /**
     * Writes UTF-8 text and returns the path as a string, so that it can be passed as a
     * command-line argument.
     */
    String file(String name, String content) throws Exception {
        Path p = dir.resolve(name);
        Files.write(p, content.getBytes(StandardCharsets.UTF_8));
        return p.toString();
    }

    /**
     * Redirects System.out into a buffer while main runs and restores it in finally, even when
     * main throws. CRLF is folded to LF so that the assertions match on any platform.
     */
    static String run(String... args) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            XqlQuery.main(args);
        } finally {
            System.setOut(saved);
        }
        return out.toString("UTF-8").replace("\r\n", "\n");
    }

    static Document doc(String text) throws Exception {
        return new Document(text, "test.xml", null, false);
    }

    @Test
    void mainParsesAndRunsQueries() throws Exception {
        // Query file: a blank line, then a namespaces block that binds prefix y to urn:x. The
        // document uses prefix x for that URI, so count(cat//y:n) returning 1 shows that matching
        // goes by namespace URI.
        String queries = file("q.txt", "cat/book[p > 10]/@id\n\n"
            + "<namespaces>\ny\nurn:x\n</namespaces>\n"
            + "count(cat//y:n)\ncat/book[t $ieq$ 'BETA']/@id\n");
        // The -p option prints each source query with its parsed form, in which the operator is
        // upper-cased and the single quotes become double quotes.
        assertTrue(run("-p", file("p.txt", "cat/book[t $ieq$ 'BETA']/@id\n")).contains("Source: cat/book[t $ieq$ 'BETA']/@id\n Parse: cat/book[t $IEQ$ \"BETA\"]/@id\n"));

        // With -e each query runs against the file. p > 10 keeps only b1 (12), because b2 has 7
        // and b3 has no p.
        String out = run("-e", file("c.xml", XML), queries);
        assertTrue(out.contains("<xql:query>cat/book[p > 10]/@id</xql:query>\n  <xql:result>\n    <xql:str>b1</xql:str>\n  </xql:result>"), out);
        assertTrue(out.contains("<xql:query>count(cat//y:n)</xql:query>\n  <xql:result>\n    <xql:str>1</xql:str>"), out);
        assertTrue(out.contains("<xql:query>cat/book[t $ieq$ 'BETA']/@id</xql:query>\n  <xql:result>\n    <xql:str>b2</xql:str>"), out);

        // With -i, count(node) yields 1.
        out = run("-i", file("c.xml", XML), file("i.txt", "count(node)\n"));
        assertTrue(out.contains("<xql:query>count(node)</xql:query>\n  <xql:result>\n    <xql:str>1</xql:str>"), out);
    }

    @Test
    void evaluatesPathsFiltersSubscriptsAndFunctions() throws Exception {
        Document d = doc(XML);
        // The regex '^[A-Z]' keeps titles that start with a capital letter: Alpha and Gamma, but
        // not beta.
        assertArrayEquals(new String[] {"Alpha", "Gamma"},
            new XqlQuery("cat/book[t!regex('^[A-Z]')]/t!text()", null).getStringArray(d));
        // Subscripts count from zero, so 1 to 5 selects the second and third books; an end past
        // the last book is tolerated.
        assertArrayEquals(new String[] {"b2", "b3"},
            new XqlQuery("cat/book[1 to 5]/@id", null).getStringArray(d));
        // -1 picks the last book (b3) and 0 picks the first (b1); the union comes back as b1, b3,
        // not in the order the query is written.
        assertArrayEquals(new String[] {"b1", "b3"},
            new XqlQuery("cat/book[-1]/@id | cat/book[0]/@id", null).getStringArray(d));
        assertArrayEquals(new String[] {"b3"},
            new XqlQuery("cat/book[not(p)]/@id", null).getStringArray(d));
        assertEquals("beta", new XqlQuery("id('b2')/t", null).getString(d));
        // element('x:n') matches the namespaced child of b2, and attribute('id') then reads b2's
        // id.
        assertEquals("b2", new XqlQuery("cat/book[element('x:n')]/attribute('id')", null).getString(d));
        // The float converts to a plain integer string, with no exponent and no fraction.
        assertEquals("10000000", new XqlQuery("integer(10000000.0)", null).getString(d));
        // The first s under u is empty, while the nested s holds t with z, so .//s/t matches at
        // any depth and r's text is z.
        assertEquals("z", new XqlQuery("r[.//s/t]", null).getString(doc("<?xml version=\"1.0\"?><r><u><s/><v><s><t>z</t></s></v></u></r>")));
        assertArrayEquals(new String[] {"b1", "b2"},
            new XqlQuery("cat/book[.//p]/@id", null).getStringArray(d));
        // Counting from zero, *[1] needs a second child element: b1 and b2 have p, while b3 has
        // only t.
        assertArrayEquals(new String[] {"b1", "b2"},
            new XqlQuery("cat/book[*[1]]/@id", null).getStringArray(d));
        // The Java literal gives the query text '\'fr', a string with an escaped quote. b1's fr
        // differs from it, and b2 and b3 have no lang, so only b1 passes.
        assertArrayEquals(new String[] {"b1"},
            new XqlQuery("cat/book[@lang != '\\'fr']/@id", null).getStringArray(d));
        // An index past the end yields null rather than an exception, for both nodes and attribute
        // strings.
        assertNull(new XqlQuery("cat/book[7]", null).getNode(d));
        assertNull(new XqlQuery("cat/book[7]/@id", null).getStringWithIdentities(d));
        // A predicate without its closing bracket fails when the query is built, before any
        // evaluation.
        assertThrows(WattExpressionException.class, () -> new XqlQuery("cat/book[@id='b1'", null));
    }

    @Test
    void idFindsNodesFromAnElementTree() throws Exception {
        // id() also resolves when the context is an element rather than the document.
        Node cat = doc(XML).getFirstElement();
        assertEquals("Gamma", new XqlQuery("id('b3')/t", null).getString(cat));
    }

    @Test
    void elementFunctionKeepsItsNameAfterHtml() throws Exception {
        // The same compiled query runs first on HTML and then on XML, so its element name must
        // still match after the HTML evaluation.
        XqlQuery q = new XqlQuery("element('b')", null);
        Document html = new Document("<html><body><b>h</b></body></html>", "t.html", null, false, false);
        assertEquals("h", q.getString(html.getFirstElement().getFirstChild()));
        assertEquals("x", q.getString(doc("<?xml version=\"1.0\"?><a><b>x</b></a>").getFirstElement()));
    }

    @Test
    void htmlTextKeepsTheEndOfLinedElements() throws Exception {
        // The second pre holds the text a and then an empty b element, so its text is just a. Line
        // breaks inside pre and script must survive.
        Document html = new Document("<html><body><pre>line1\nline2 end</pre><pre>a<b></b></pre>"
            + "<script>var a;\nvar b;</script></body></html>", "t.html", null, false, false);
        assertArrayEquals(new String[] {"line1\nline2 end", "a"}, new XqlQuery("//pre!text()", null).getStringArray(html));
        assertEquals("var a;\nvar b;", new XqlQuery("//script!text()", null).getString(html));
    }

    @Test
    void idataTextSeparatesLeaves() throws Exception {
        // Leaves x, a blank string and " y ": the text joins them as x y, so the blank leaf adds
        // nothing and the spaces around y are trimmed.
        IData inner = IDataFactory.create();
        IDataCursor c = inner.getCursor();
        c.insertAfter("a", "x");
        c.insertAfter("b", "   ");
        c.insertAfter("c", " y ");
        c.destroy();
        IData top = IDataFactory.create();
        c = top.getCursor();
        c.insertAfter("inner", inner);
        c.destroy();
        assertEquals("x y", new XqlQuery("inner!text()", null).getString(top));

        IData outer = IDataFactory.create();
        c = outer.getCursor();
        // The array holds the same inner document and a null entry; the text is again x y, so the
        // null adds nothing.
        c.insertAfter("list", new IData[] {inner, null});
        c.destroy();
        c = top.getCursor();
        c.insertAfter("outer", outer);
        c.destroy();
        assertEquals("x y", new XqlQuery("outer!text()", null).getString(top));
    }

    @Test
    void treeExpressionsAndGeneratedQueries() throws Exception {
        Values vars = new Values();
        vars.put("v", "val");
        // A CONSTANT expression replaces %v% with the value from Values. With an empty Values,
        // getSubstitution returns the very same object.
        TreeExpression constant = TreeExpression.create("CONSTANT", "a %v% b", (Values) null);
        assertEquals("a val b", constant.getSubstitution(vars).getExpression());
        assertSame(constant, constant.getSubstitution(new Values()));
        assertEquals("VARNAME", TreeExpression.create("VARNAME", "v", (Values) null).getType());

        Document d = doc(XML);
        // An XQL expression is created as an XqlQuery, which is why the cast works.
        TreeExpression xql = TreeExpression.create("XQL", "cat/book/t", (Values) null);
        Node beta = ((XqlQuery) xql).getNodeArray(d)[1];
        // Builds a query from beta's position; running that query must return the identical node
        // object.
        String path = TreeExpression.generateQueryString("XQL", d, beta.getPosition(), null, false, null);
        assertSame(beta, new XqlQuery(path, null).getNode(d));

        String x1 = "x1";
        IData el = IDataFactory.create();
        IDataCursor c = el.getCursor();
        c.insertAfter("c", x1);
        c.destroy();
        IData top = IDataFactory.create();
        c = top.getCursor();
        c.insertAfter("a", new IData[] {IDataFactory.create(), el});
        c.destroy();
        // In an IData tree the target is found by the identity of the value x1, stored under c in
        // the second element of array a, and the generated path must read it back.
        path = TreeExpression.generateQueryString("XQL", top, (Object) x1, null, false, null);
        assertEquals(x1, new XqlQuery(path, null).getString(top));
    }
}
