package com.wm.lang.wsdl.generator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.compiler.WSDCompiler;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class WSDGeneratorTest {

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
        WSD wsd = (WSD) IDataUtil.get(WSDCompiler.compile(null, url, Locale.ENGLISH).getCursor(), "wsdObj");

        IData generated = new WSDGenerator().generate(wsd);
        IDataCursor c = generated.getCursor();
        assertEquals("true", IDataUtil.getString(c, "isSuccessful"));
        String source = IDataUtil.getString(c, "source");
        assertTrue(source.contains("<wsdl:definitions"), source);

        IData packaged = IDataFactory.create();
        IDataUtil.put(packaged.getCursor(), "source", source);
        WSD again = (WSD) IDataUtil.get(WSDCompiler.compile(null, packaged, Locale.ENGLISH).getCursor(), "wsdObj");
        assertArrayEquals(operationNames(wsd), operationNames(again));
        assertEquals(2, again.getBindings()[0].getProtocol());
    }
}
