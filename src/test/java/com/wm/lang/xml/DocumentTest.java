/*
 * Exercises the XML and HTML parser, mostly through Document.main. Each test writes its input into
 * a JUnit temporary directory and compares what main prints. run swaps System.out for a UTF-8
 * buffer around the call and folds CRLF to LF, so expected strings use bare newlines. XML inputs
 * are run with -x and HTML inputs with -h. Other tests build Document or DTD objects directly to
 * check ID lookup, namespaces, content models, link lists, URL loading and a SAX-based token
 * source.
 */
package com.wm.lang.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.lang.widl.ORNReference;
import com.wm.util.Name;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentTest {

    /**
     * Fresh for each test; file() writes content there and returns the path string that main and
     * the constructors take.
     */
    @TempDir
    Path dir;

    String file(String name, byte[] content) throws Exception {
        Path p = dir.resolve(name);
        Files.write(p, content);
        return p.toString();
    }

    String file(String name, String content) throws Exception {
        // Strings are stored as UTF-8; tests of other encodings use the byte[] overload instead.
        return file(name, content.getBytes(StandardCharsets.UTF_8));
    }

    static String run(String... args) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The autoflushing PrintStream encodes in UTF-8 to match the decoding below, so non-ASCII
        // output compares correctly.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            Document.main(args);
        } finally {
            // Restoring in finally keeps later tests printing to the real stdout even when main
            // throws.
            System.setOut(saved);
        }
        return out.toString("UTF-8").replace("\r\n", "\n");
    }

    /**
     * Shared body containing a comment, a namespace declaration, an attribute with surplus spaces,
     * a character reference, a reference to entity pub, CDATA and a processing instruction;
     * callers must either declare pub or remove it.
     */
    static final String BODY =
        "<!-- c -->\n"
        + "<cat xmlns:x=\"urn:x\">"
        + "<book id=\"b1\" tags=\"  a   b \"><t>Caf&#233; &pub;</t><p>12</p></book>"
        + "<book id='b2'><t><![CDATA[<raw> & text]]></t><x:n a=\"1\"/></book>"
        + "<?proc some data?></cat>";

    @Test
    void parsesXmlWithDtdAndRegeneratesIt() throws Exception {
        String f = file("a.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE cat [\n"
            + "<!ELEMENT cat (book+)>\n<!ELEMENT book (t, p?)>\n"
            + "<!ATTLIST book id ID #REQUIRED tags NMTOKENS #IMPLIED>\n"
            + "<!ENTITY pub \"ACME &amp; Sons\">\n]>\n" + BODY);

        // The regenerated text drops the DOCTYPE and collapses the NMTOKENS value to single
        // spaces. It also expands &#233; and &pub;, re-escapes the ampersand that pub yields,
        // switches single quotes to double, and keeps CDATA and the processing instruction
        // verbatim.
        assertEquals("<?xml version=\"1.0\"?>\n\n<!-- c -->\n<cat xmlns:x=\"urn:x\">"
            + "<book id=\"b1\" tags=\"a b\"><t>Café ACME &amp; Sons</t><p>12</p></book>"
            + "<book id=\"b2\"><t><![CDATA[<raw> & text]]></t><x:n a=\"1\"/></book>"
            + "<?proc some data?></cat>\n", run(f, "-x", "-d"));

        // With -qf the output carries the DTD declarations, each element model followed by a space
        // before the closing bracket.
        String dtd = run(f, "-x", "-qf");
        assertTrue(dtd.contains("<!ELEMENT book (t, p?) >"), dtd);
        assertTrue(dtd.contains("id ID #REQUIRED"), dtd);

        Document doc = new Document(new FileInputStream(f), f, null, false);
        // b2 can be found by getNodeById because the DTD declares id with type ID.
        assertEquals("b2", doc.getNodeById("b2").getAttributeValue(null, Name.create("id")));
        assertEquals(Name.create("urn:x"), doc.getNamespaces().get("x"));
    }

    @Test
    void anEmptyDtdWithoutRootNameCannotBeWrappedInADoctype() {
        // With no root name there is nothing to put after DOCTYPE, so asking for the wrapped form
        // throws.
        assertThrows(WMDocumentException.class, () -> new DTD(null).getString(true));
    }

    @Test
    void emptyAndAnyElementsHaveNoFlattenedModel() throws Exception {
        DTD dtd = new Document("<?xml version=\"1.0\"?><!DOCTYPE r [<!ELEMENT r (e, a)>"
            + "<!ELEMENT e EMPTY><!ELEMENT a ANY>]><r><e/><a/></r>", null, null, false, true).getDTD();
        // EMPTY and ANY declare no content particles, so both elements have a null flattened
        // model.
        assertNull(dtd.getElementDef(null, Name.create("e")).getFlattenedModel());
        assertNull(dtd.getElementDef(null, Name.create("a")).getFlattenedModel());
    }

    @Test
    void expandsEntitiesWithMarkupAcrossBlocks() throws Exception {
        StringBuilder in = new StringBuilder("<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY e \"<b>&lt;&amp;</b>\">]><r>");
        StringBuilder expected = new StringBuilder("<?xml version=\"1.0\"?><r>");
        // 2000 repetitions make the input long enough for entity expansions, character references
        // and CDATA sections to straddle block boundaries in the input.
        for (int i = 0; i < 2000; i++) {
            in.append("<i n='").append(i).append("'>&e;&#65;<![CDATA[<c>]]></i>");
            // The entity's replacement text is parsed as markup, so &e; becomes a real b element
            // whose escaped text stays escaped, and &#65; becomes A.
            expected.append("<i n=\"").append(i).append("\"><b>&lt;&amp;</b>A<![CDATA[<c>]]></i>");
        }
        String f = file("big.xml", in.append("</r>").toString());
        assertEquals(expected.append("</r>\n").toString(), run(f, "-x", "-d"));
    }

    @Test
    void referencesAboveTheBasicPlaneKeepTheirCharacter() throws Exception {
        String f = file("e.xml", "<?xml version=\"1.0\"?><!DOCTYPE a [<!ENTITY e \"x&#128512;y\">]>"
            + "<a t=\"&#x1F600;\">&#128512;&e;</a>");
        // Code point 128512, hex 1F600, lies above U+FFFF and must come out as the surrogate pair
        // D83D DE00 in the attribute, the content and the entity replacement text alike.
        assertEquals("<?xml version=\"1.0\"?><a t=\"\uD83D\uDE00\">\uD83D\uDE00x\uD83D\uDE00y</a>\n",
            run(f, "-x", "-d"));
    }

    @Test
    void malformedXmlReportsItsPlace() throws Exception {
        String f = file("bad.xml", "<?xml version=\"1.0\"?>\n<a>\n <b>x</c>\n</a>\n");
        WMDocumentException e = assertThrows(WMDocumentException.class, () -> run(f, "-x", "-d"));
        assertTrue(e.toString().contains("line 3, column 9: expecting </b>, got </c>"), e.toString());

        String g = file("open.xml", "<a><b/>");
        e = assertThrows(WMDocumentException.class, () -> run(g, "-x", "-d"));
        // When input ends, an element still open is reported by name.
        assertTrue(e.toString().contains("<a> has no end tag"), e.toString());
    }

    @Test
    void parsesHtmlWithImpliedEndTags() throws Exception {
        String f = file("h.html", "<html><head><script>if (a < b) x = \"</p>\";</script></head>"
            + "<body bgcolor=white><p>one &amp; <p>two<br>three<ul><li>x<li>y</ul>"
            + "<div><b>bold</div>after</body></html>");
        // HTML names are upper-cased, unquoted attribute values gain quotes, and script content
        // stays raw. End tags are implied: a new P closes the open one, LI closes LI, BR gets an
        // explicit end, and DIV's end tag closes the B inside it.
        assertEquals("<HTML><HEAD><SCRIPT>if (a < b) x = \"</p>\";</SCRIPT></HEAD>"
            + "<BODY BGCOLOR=\"white\"><P>one &amp; </P><P>two<BR></BR>three</P>"
            + "<UL><LI>x</LI><LI>y</LI></UL><DIV><B>bold</B></DIV>after</BODY></HTML>\n",
            run(f, "-h", "-d"));
        // a fragment's hidden top-level paragraph is not written
        assertEquals("<B>x</B> lead<P>a</P><P>b</P>\n", run(file("p.html", "<b>x</b> lead<p>a<p>b"), "-h", "-d"));
    }

    @Test
    void anchorsOfAnUnclosedHtmlPageAreLinked() throws Exception {
        Document page = new Document("<a href='#top'>go</a><p>open", null, null, false, false);
        // The unclosed paragraph must not prevent the anchor from being collected into the link
        // list that doc.link[0].text reads.
        assertEquals("go", new ORNReference("doc.link[0].text").getString(page));
    }

    @Test
    void readsTheDocumentEncoding() throws Exception {
        // Each file's declared encoding, or the HTML meta charset, decides how its bytes are
        // decoded, while run always reads the printed result as UTF-8.
        String latin = file("l.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>caf\u00e9</a>"
            .getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(run(latin, "-x", "-d").contains("<a>café</a>"));

        String utf16 = file("u.xml", "<?xml version=\"1.0\" encoding=\"UTF-16\"?><a>\u4e2d</a>"
            .getBytes(StandardCharsets.UTF_16));
        assertTrue(run(utf16, "-x", "-d").contains("<a>\u4e2d</a>"));

        String meta = file("m.html", "<html><head><meta charset=\"utf-8\"></head><body>caf\u00e9</body></html>"
            .getBytes(StandardCharsets.UTF_8));
        assertTrue(run(meta, "-h", "-d").contains("café"));

        String plain = file("p.txt", "<a>caf\u00e9</a>".getBytes(StandardCharsets.ISO_8859_1));
        // This file has no encoding declaration, so -e supplies ISO-8859-1 for decoding it.
        assertEquals("<a>café</a>\n", run(plain, "-x", "-d", "-eISO-8859-1"));
    }

    @Test
    void iteratesOverNodesMatchingCriteria() throws Exception {
        // pub is removed because this input has no DTD to declare it.
        String f = file("a.xml", "<?xml version=\"1.0\"?>" + BODY.replace("&pub;", ""));
        // The pattern file binds prefix y to urn:x, so y:n matches x:n by namespace URI rather
        // than by prefix; matches print one per line in document order.
        String patterns = file("pat.txt", "namespace y urn:x\ncriterion t\ncriterion y:n\n");
        assertEquals("<t>Café </t>\n<t><![CDATA[<raw> & text]]></t>\n<x:n a=\"1\"/>\n",
            run(f, "-x", "-d", "-iw:" + patterns));
    }

    @Test
    void loadsByUrlAndThroughSax() throws Exception {
        // The prolog has spaces around = and single quotes, and the file is read by URL through
        // XmlUtil.
        file("u.xml", "<?xml version = '1.0' encoding = 'ISO-8859-1'?><a k=\"v\">caf\u00e9<b/></a>"
            .getBytes(StandardCharsets.ISO_8859_1));
        Document doc = XmlUtil.urlToDocument(dir.resolve("u.xml").toUri().toString());
        assertEquals("café", doc.getFirstElement().getText());

        String plain = file("s.xml", "<r a=\"1\"><x:b xmlns:x=\"urn:x\">t&amp;t</x:b><?p d?></r>");
        String wm = run(plain, "-d");
        try {
            // -pSunSAX installs a SAX-based token source factory that persists beyond this call,
            // so its output must equal the native parser's, and the factory is reset to null
            // afterwards so other tests are unaffected.
            assertEquals(wm, run(plain, "-d", "-pSunSAX"));
        } finally {
            Document.setXmlTokenSourceFactory(null);
        }
    }
}
