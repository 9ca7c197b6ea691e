package com.wm.app.b2b.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;
import org.junit.jupiter.api.Test;

class ClassInfoTest
{
    @Test
    void textIsIndentedAndUnindented()
    {
        String nl = System.getProperty("line.separator");
        String plain = "a" + nl + "  b" + nl;
        String indented = Text.indent(plain);
        assertTrue(indented.startsWith("\t\ta"));
        assertEquals(Text.unindent(plain), Text.unindent(indented));
        assertTrue(Text.unindent("\t\tx" + nl + "\t\t\ty" + nl).startsWith("x" + nl + "\ty"));
    }

    @Test
    void descriptorsRoundTripThroughValues()
    {
        MethodInfo m = new MethodInfo("run", "return \u00e9;", new String[] {"java.util.*"});
        m.setStateless(true);
        m.setServiceSubtype("default");
        ClassInfo c = new ClassInfo("Svc", "a.b", new String[] {"java.io.*"}, "Base", new String[] {"I"},
                                    "int shared;", new MethodInfo[] {m});
        Values v = c.getValues();
        assertEquals("int shared;", c.getShared());
        ClassInfo back = new ClassInfo(v);
        assertEquals("Svc", back.getName());
        assertEquals("a.b", back.getPkgName());
        assertEquals("Base", back.getExtend());
        assertArrayEquals(new String[] {"java.io.*"}, back.getImports());
        assertEquals("int shared;", back.getShared());
        MethodInfo mb = new MethodInfo(m.getValues());
        assertEquals("run", mb.getName());
        assertArrayEquals(new String[] {"java.util.*"}, mb.getImports());
        assertTrue(mb.isStateless());
        assertEquals("default", mb.getServiceSubtype());
        assertEquals("return \\u00e9;", mb.getSource());
    }

    @Test
    void writingAMethodLeavesItsSourceAsItWas()
    {
        MethodInfo m = new MethodInfo("run", "return \u00e9;", null);
        m.getValues();
        assertEquals("return \u00e9;", m.getSource());
        m.setDecodeUnicode(true);
        m.setSource("s = \"\\u005cu0041\";");
        m.getValues();
        assertEquals("s = \"\\u0041\";", new MethodInfo(m.getValues()).getSource());
    }
}
