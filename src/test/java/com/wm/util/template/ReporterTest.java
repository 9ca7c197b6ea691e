/*
 * Tests the template Reporter: render writes a template into a temp directory, builds a Reporter
 * over the given IData with UTF-8 and Locale.US, sets the current namespace and decodes the report
 * bytes as UTF-8. The tests cover the value, loop, scope, switch, include, rename, comment, sysvar
 * and invoke tags, how a changed template replaces its cache entry, and localized error text.
 */
package com.wm.util.template;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.schema.sim.DNamespace;
import com.wm.util.LocalizedRuntimeException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReporterTest
{
    @TempDir File dir;

    String render(String template, IData data) throws Exception
    {
        // Each call overwrites t.tmpl, so every render sees only its own template.
        Files.writeString(new File(dir, "t.tmpl").toPath(), template);
        Reporter r = new Reporter("t.tmpl", dir, "UTF-8", data, Locale.US);
        r.setNamespace(DNamespace.current());
        return new String(r.report(), StandardCharsets.UTF_8);
    }

    static IData data(Object[][] rows)
    {
        // Each row is a key and its value.
        return IDataFactory.create(rows);
    }

    @Test
    void rendersValuesLoopsScopesSwitchIncludeRenameAndSysvar() throws Exception
    {
        Files.writeString(new File(dir, "part.tmpl").toPath(), "[part %value name%]");
        IData in = data(new Object[][] {
            { "name", "Ann" },
            { "items", new String[] { "x", "y", "z" } },
            { "people", new IData[] { data(new Object[][] { { "first", "Bo" } }), data(new Object[][] { { "first", "Cy" } }) } },
            { "addr", data(new Object[][] { { "city", "Oslo" } }) },
            { "kind", "b" },
        });
        // Read back by the sysvar property(...) tag below.
        System.setProperty("reporter.test.prop", "P");
        String out = render(
            "Hello %value name%!\n"
            + "%loop items%%value items%%loopsep ', '%%endloop%\n"
            + "%loop people%<%value first%>%loopsep ;%%endloop%\n"
            + "%scope addr%City: %value city%%endscope%\n"
            + "%switch kind%%case 'a'%A%case 'b'%B%case%other%endswitch%\n"
            + "%include part.tmpl%\n"
            + "%rename name alias -copy%%value alias%/%value name%\n"
            + "%comment%hidden %value name%%endcomment%\n"
            + "%sysvar property(reporter.test.prop)%%nl%end 100% done", in);
        // As the expected text shows, a newline directly after a tag is dropped while one after
        // plain text is kept, the comment block renders nothing, %nl% gives line.separator, and a
        // lone % in 100% stays literal.
        assertEquals("Hello Ann!\n"
            + "x, y, z"
            + "<Bo>;<Cy>"
            + "City: Oslo"
            + "B"
            + "[part Ann]"
            + "Ann/Ann"
            + "P" + System.getProperty("line.separator") + "end 100% done", out);
    }

    @Test
    void emptyCaseValueIsACaseNotADefault() throws Exception
    {
        // case '' matches an empty value; only the bare case is the default.
        String t = "Prio: %switch p%%case ''%NONE%case%OTHER%endswitch%";
        assertEquals("Prio: NONE", render(t, data(new Object[][] { { "p", "" } })));
        assertEquals("Prio: OTHER", render(t, data(new Object[][] { { "p", "lo" } })));
    }

    @Test
    void structLoopWalksKeys() throws Exception
    {
        IData in = data(new Object[][] { { "rec", data(new Object[][] { { "a", "1" }, { "b", "2" } }) } });
        // loop -struct walks rec's keys: $key is the key and a bare value tag is that key's value,
        // joined by the loop separator.
        assertEquals("a=1,b=2",
            render("%scope rec%%loop -struct%%value $key%=%value%%loopsep ,%%endloop%%endscope%", in));
    }

    @Test
    void includeUsesTheNamedValues() throws Exception
    {
        Files.writeString(new File(dir, "inc.tmpl").toPath(), "%value city%");
        IData in = data(new Object[][] { { "addr", data(new Object[][] { { "city", "Rome" } }) } });
        // The second include argument makes addr the data the included template reads, so city
        // resolves to Rome.
        assertEquals("Rome", render("%include inc.tmpl addr%", in));
    }

    @Test
    void includeVarOpensTheTemplateTheVariableNames() throws Exception
    {
        Files.writeString(new File(dir, "inc.tmpl").toPath(), "IN");
        // -var takes the template name from the variable t.
        assertEquals("IN", render("%include -var t%", data(new Object[][] { { "t", "inc.tmpl" } })));
    }

    @Test
    void quotedScopeParamKeepsItsSpaces() throws Exception
    {
        // The quoted param value keeps its double space.
        assertEquals("a  b", render("%scope param(x='a  b')%%value x%%endscope%", data(new Object[0][])));
    }

    @Test
    void changedTemplateReplacesItsCacheEntry() throws Exception
    {
        // Starts with a fresh cache and sets it back to null afterward.
        Reporter.cache = IDataFactory.create();
        try {
            File f = new File(dir, "c.tmpl");
            for (int i = 1; i <= 3; i++) {
                Files.writeString(f.toPath(), "v" + i);
                // Each version gets its own modification time, 100000000 ms apart, so every write
                // counts as a change.
                f.setLastModified(i * 100000000L);
                new Reporter("c.tmpl", dir, "UTF-8");
            }
            // Three versions of c.tmpl leave one cache entry, so a changed file replaces its entry
            // instead of adding one.
            assertEquals(1, com.wm.data.IDataUtil.size(Reporter.cache.getCursor()));
        } finally {
            Reporter.cache = null;
        }
    }

    @Test
    void templateErrorsUseTheBundleText() throws Exception
    {
        // Invoking a missing service takes the onerror branch, whose errorMessage carries the
        // bundle text.
        String out = render("%invoke no.such:service%ok%onerror%failed: %value errorMessage%%endinvoke%", data(new Object[0][]));
        assertTrue(out.matches("failed: .*Service no.such:service not found or is not a service"), out);

        Files.writeString(new File(dir, "u.tmpl").toPath(), "x");
        LocalizedRuntimeException e = assertThrows(LocalizedRuntimeException.class,
            () -> new Reporter("u.tmpl", "no-such-charset", dir, Locale.US));
        assertTrue(e.getMessage().contains("Template I/O error: java.io.UnsupportedEncodingException"), e.getMessage());
    }

    @Test
    void scopeParserMainPrintsTheParsedScope() throws Exception
    {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        java.io.PrintStream saved = System.out;
        // Captures System.out for the parser's print and restores it in finally even if main
        // throws.
        System.setOut(new java.io.PrintStream(buf, true));
        try {
            ScopeParser.main(new String[] { "param(x[]='a','b c')" });
        } finally {
            System.setOut(saved);
        }
        // The array param parses into x with values a and b c, each followed by a semicolon.
        assertEquals("ScopeParser { name='x', value[]={a;b c;}, stack=[] }", buf.toString().trim());
    }
}
