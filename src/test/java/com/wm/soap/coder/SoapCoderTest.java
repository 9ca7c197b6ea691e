/*
 * Round-trips an IData through the SOAP 1.1 section 5 coder and checks the XML it produces. The
 * main test covers strings with markup characters, ints, doubles, dates with milliseconds, string
 * arrays, a nested IData shared under two keys, and a null value. The decoded result must match
 * each value, keep the sharing as one instance and keep the null key. Further tests cover an empty
 * two-dimensional array and the array dimensions that ArrayTypeParser reports for an int table.
 */
package com.wm.soap.coder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Date;

import org.junit.jupiter.api.Test;

class SoapCoderTest {

    @Test
    void encodesSection5EnvelopeAndDecodesItBackEqual() throws Exception {
        IData address = IDataFactory.create();
        IDataCursor ac = address.getCursor();
        IDataUtil.put(ac, "city", "Ulm");
        IDataUtil.put(ac, "zip", Integer.valueOf(89073));

        IData data = IDataFactory.create();
        IDataCursor c = data.getCursor();
        // The &, < and > must be escaped in the XML and restored on decoding.
        IDataUtil.put(c, "name", "A & B <C>");
        IDataUtil.put(c, "count", Integer.valueOf(42));
        IDataUtil.put(c, "price", Double.valueOf(1.5));
        // The value has a 123 ms fraction, so the date must survive encoding to the millisecond.
        IDataUtil.put(c, "when", new Date(1000000000123L));
        IDataUtil.put(c, "tags", new String[] { "x", "y" });
        IDataUtil.put(c, "home", address);
        // The same IData under two keys is expected to be encoded once with an href reference and
        // to decode back as one shared instance.
        IDataUtil.put(c, "work", address);
        // A key with a null value must survive the round trip as a present key.
        c.insertAfter("nothing", null);

        ISoapCoder coder = SoapCoderFactory.create(SoapCoderFactory.VERSION_1_1);
        byte[] bytes = coder.encodeToBytes(data);
        String xml = new String(bytes, "UTF-8");
        assertTrue(xml.contains("SOAP-ENV:Envelope"), xml);
        assertTrue(xml.contains("xsi:type=\"xsd:int\""), xml);
        assertTrue(xml.contains("SOAP-ENC:Array"), xml);
        assertTrue(xml.contains("href=\"#"), xml);
        assertTrue(xml.contains("A &amp; B &lt;C&gt;"), xml);

        IData back = coder.decodeFromBytes(bytes);
        IDataCursor b = back.getCursor();
        assertEquals("A & B <C>", IDataUtil.get(b, "name"));
        assertEquals(Integer.valueOf(42), IDataUtil.get(b, "count"));
        assertEquals(Double.valueOf(1.5), IDataUtil.get(b, "price"));
        assertEquals(new Date(1000000000123L), IDataUtil.get(b, "when"));
        assertArrayEquals(new String[] { "x", "y" }, (Object[]) IDataUtil.get(b, "tags"));
        IData home = (IData) IDataUtil.get(b, "home");
        assertEquals("Ulm", IDataUtil.get(home.getCursor(), "city"));
        assertEquals(Integer.valueOf(89073), IDataUtil.get(home.getCursor(), "zip"));
        assertSame(home, IDataUtil.get(b, "work"));
        assertTrue(b.first("nothing"));
        assertNull(b.getValue());
    }

    @Test
    void anEmptyTableEncodesAndDecodesBackEmpty() throws Exception {
        IData data = IDataFactory.create();
        // A table with zero rows has no row to take a column count from, yet it must still decode
        // as an empty array.
        IDataUtil.put(data.getCursor(), "grid", new String[0][]);

        ISoapCoder coder = SoapCoderFactory.create(SoapCoderFactory.VERSION_1_1);
        IData back = coder.decodeFromBytes(coder.encodeToBytes(data));

        assertEquals(0, ((Object[]) IDataUtil.get(back.getCursor(), "grid")).length);
    }

    @Test
    void arrayTypeOfATableOfIntsGivesBothDimensions() {
        // The encoding registry for the SOAP 1.1 encoding namespace supplies the type information
        // for the parser.
        EncodingRegistry er = EncodingStyles.current().getEncodingRegistry(SoapConstants.SOAP_ENCODING_11_NS);
        // A 2 by 3 table must report both dimensions, rows first, not just the outer length.
        assertArrayEquals(new int[] { 2, 3 }, ArrayTypeParser.parse(new int[][] { { 1, 2, 3 }, { 4, 5, 6 } }, er).getDimensions());
    }
}
