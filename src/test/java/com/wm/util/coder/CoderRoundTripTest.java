/*
 * Round-trips IData and Values documents through the package's coders (the text codec,
 * IDataBinCoder, IDataXMLCoder, XMLCoder, RPCBinCoder and RPCBinCoder2) and checks each result
 * against its source with IDataUtil.equals or by reading single entries. Other tests cover the
 * stream layers below the coders: a compressed section, block framing, and
 * ZInputStream/ZOutputStream, which must leave the underlying stream just past the compressed
 * data. A group of tests changes class names inside encoded bytes through renamed and rpc2Renamed.
 * They then check the static flag in Maker and the counter in Made to prove that decoding builds
 * no object of a class the format does not call for. Those statics outlive a single test, so
 * Maker.asked is reset first and Made.made is read before the decode and compared after it.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.BasicData;
import com.wm.data.BasicIDataCodable;
import com.wm.data.IData;
import com.wm.data.IDataDeserializable;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.codec.TextDataCodec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import org.junit.jupiter.api.Test;

class CoderRoundTripTest
{
    /**
     * Builds a new document on each call with a string holding XML-special characters, an Integer,
     * a Double, a String array and a nested IData with a Long, so every coder meets escaping,
     * several number classes, an array and nesting.
     */
    private static IData sample()
    {
        IData kid = IDataFactory.create(new Object[][] {{"k", "v"}, {"n", Long.valueOf(7)}});
        return IDataFactory.create(new Object[][] {
            {"s", "text <&>"}, {"i", Integer.valueOf(42)}, {"d", Double.valueOf(2.5)},
            {"arr", new String[] {"x", "y"}}, {"kid", kid}});
    }

    @Test
    void nestedDocumentComesBackEqualFromEachCoder() throws Exception
    {
        IData d = sample();
        assertTrue(IDataUtil.equals(d, TextDataCodec.decode(TextDataCodec.encode(d))));
        // Adds an IData array holding a full sample and an empty document, so the text codec must
        // handle arrays of documents and documents with zero entries.
        IDataUtil.put(d.getCursor(), "kids", new IData[] {sample(), IDataFactory.create()});
        assertTrue(IDataUtil.equals(d, TextDataCodec.decode(TextDataCodec.encode(d))));
        // Puts an entry after the document array, so reading must resume correctly once the nested
        // array ends.
        IDataUtil.put(d.getCursor(), "last", "z");
        assertTrue(IDataUtil.equals(d, TextDataCodec.decode(TextDataCodec.encode(d))));
        assertTrue(IDataUtil.equals(d, new IDataBinCoder().decodeFromBytes(new IDataBinCoder().encodeToBytes(d))));
        assertTrue(IDataUtil.equals(d, new IDataXMLCoder().decodeFromBytes(new IDataXMLCoder().encodeToBytes(d))));

        // XMLCoder is checked only at a nested path through "kid" and at "i", which must come back
        // as an Integer rather than as text.
        Values v = Values.use(d);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        new XMLCoder().encode(xml, v);
        Values vx = new XMLCoder().decode(new ByteArrayInputStream(xml.toByteArray()));
        assertEquals("v", vx.getNode("kid/k"));
        assertEquals(Integer.valueOf(42), vx.get("i"));

        ByteArrayOutputStream rpc = new ByteArrayOutputStream();
        new RPCBinCoder2().encode(rpc, v);
        Values vr = new RPCBinCoder2().decode(new ByteArrayInputStream(rpc.toByteArray()));
        // RPCBinCoder2 must return the whole document, so the result is compared as an IData
        // against the source.
        assertTrue(IDataUtil.equals(d, vr.getIData()));
    }

    @Test
    void compressedSectionEndsWhereTheStreamGoesOn() throws Exception
    {
        RPCBinCoder2 coder = new RPCBinCoder2();
        // 100000 bytes that repeat the alphabet compress well, so the bound of 10000 bytes on the
        // output holds only if the data was really compressed.
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) ('a' + i % 26);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        OutputStream z = coder.startCompression(bo);
        z.write(data);
        z.flush();
        // The 0x55 byte written after endCompression marks where the compressed section stops.
        assertTrue(coder.endCompression(z));
        bo.write(0x55);
        assertTrue(bo.size() < 10000);

        InputStream in = new ByteArrayInputStream(bo.toByteArray());
        assertEquals(2, in.skip(2)); // the coder's compression header
        // The same coder wraps the plain stream for reading; after readAllBytes and endCompression
        // the next byte must be the 0x55 marker, so inflating consumed nothing past its section.
        InputStream zin = coder.startCompression(in);
        assertArrayEquals(data, zin.readAllBytes());
        assertTrue(coder.endCompression(zin));
        assertEquals(0x55, in.read());
    }

    @Test
    void anArrayOfAnUnknownClassDecodesAsObjects() throws Exception
    {
        // The array's class name cannot be loaded, so the decode must fall back to an Object array
        // of length 1 holding the quoted "x" instead of failing.
        IData d = TextDataCodec.decode("a=[1] no.such.Kind\r\n\t[0]=\"x\"\r\n");
        assertArrayEquals(new Object[] {"x"}, (Object[]) IDataUtil.get(d.getCursor(), "a"));
    }

    @Test
    void aTextLineThatDoesNotParseFailsTheDecode() throws Exception
    {
        // The middle line carries a value that does not parse, so the whole decode must throw
        // DataException rather than drop that line and keep "a" and "b".
        assertThrows(com.wm.data.DataException.class, () -> TextDataCodec.decode("a=\"1\"\r\nn=#iabc\r\nb=\"2\"\r\n"));
    }

    @Test
    void iDataBinCoderEndsAReadOfBytesCutShort() throws Exception
    {
        // Removing 50 bytes from a document that holds a 100-byte array leaves that array short,
        // so decodeFromBytes must throw EOFException rather than return a partial document.
        byte[] b = new IDataBinCoder().encodeToBytes(IDataFactory.create(new Object[][] {{"b", new byte[100]}}));
        byte[] cut = java.util.Arrays.copyOf(b, b.length - 50);
        assertThrows(EOFException.class, () -> new IDataBinCoder().decodeFromBytes(cut));
    }

    @Test
    void blocksSurviveAnEmptyFlushAndTruncationEndsTheRead() throws Exception
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // With a block size of 2, the first write fills one block, the flush that follows has
        // nothing pending, and the third byte goes out only on finish; reading must still yield
        // exactly 1, 2, 3.
        BlockOutputStream out = new BlockOutputStream(bo, 2);
        out.write(new byte[] {1, 2});
        out.flush();
        out.write(3);
        out.finish();
        assertArrayEquals(new byte[] {1, 2, 3}, new BlockInputStream(new ByteArrayInputStream(bo.toByteArray())).readAllBytes());
        // Only the constructor sits inside the assertion, so BlockInputStream reads its first
        // block while it is being built and must reject these truncated bytes at once.
        assertThrows(EOFException.class, () -> new BlockInputStream(new ByteArrayInputStream(new byte[] {0, 5, 1})));
    }

    /**
     * A BasicData that a decoder can build through its static create and then fill through
     * deserialize with a flat key/value array.
     */
    public static class Deser extends BasicData implements IDataDeserializable
    {
        public static IData create() { return new Deser(); }

        public void deserialize(Object[] kv)
        {
            // kv is read as alternating keys and values, stopping at the first null key, so it
            // must carry a null key after its last pair.
            for (int i = 0; kv[i] != null; i += 2)
                IDataUtil.put(getCursor(), (String) kv[i], kv[i + 1]);
        }
    }

    @Test
    void nestedDeserializableDocumentKeepsItsOuterEntries() throws Exception
    {
        // Both documents are Deser, and the inner one sits under "a" ahead of "b", so the decoder
        // must finish the inner document and then go on filling the outer one.
        IData inner = Deser.create(), outer = Deser.create();
        IDataUtil.put(inner.getCursor(), "x", "1");
        IDataUtil.put(outer.getCursor(), "a", inner);
        IDataUtil.put(outer.getCursor(), "b", "2");
        IData r = new IDataBinCoder().decodeFromBytes(new IDataBinCoder().encodeToBytes(outer));
        assertTrue(IDataUtil.equals(outer, r), r.toString());
    }

    @Test
    void rpcBinCoder2ReadsDeserializableDocumentsAndWhatFollowsThem() throws Exception
    {
        // Here "b" comes before the nested "a", and "z" follows the document in the Values, so
        // RPCBinCoder2 must read past a deserializable document and continue with the later
        // entries.
        IData inner = Deser.create(), outer = Deser.create();
        IDataUtil.put(inner.getCursor(), "x", "1");
        IDataUtil.put(outer.getCursor(), "b", "2");
        IDataUtil.put(outer.getCursor(), "a", inner);
        Values v = new Values();
        v.put("d", outer);
        v.put("z", "end");
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        new RPCBinCoder2().encode(bo, v);
        Values r = new RPCBinCoder2().decode(new ByteArrayInputStream(bo.toByteArray()));
        assertTrue(IDataUtil.equals(v, r), r.toString());
    }

    @Test
    void anEmptyTableOfRemoteReferencesComesBackEmpty() throws Exception
    {
        Values v = new Values();
        // A table of zero rows; both RPCBinCoder2 and IDataBinCoder must return an array of length
        // zero.
        v.put("t", new RemoteReferenceCodable[0][0]);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        new RPCBinCoder2().encode(bo, v);
        assertEquals(0, ((Object[]) new RPCBinCoder2().decode(new ByteArrayInputStream(bo.toByteArray())).get("t")).length);
        IData r = new IDataBinCoder().decodeFromBytes(new IDataBinCoder().encodeToBytes(v));
        assertEquals(0, ((Object[]) IDataUtil.get(r.getCursor(), "t")).length);
    }

    /**
     * Maker has the same static create as Deser, but it records in asked that it was called; the
     * rename tests put its name in place of Deser's and expect asked to stay false.
     */
    public static class Maker
    {
        static boolean asked;
        public static IData create() { asked = true; return new BasicData(); }
    }

    // names class "to" where the encoded bytes b name class "from"
    private static byte[] renamed(byte[] b, String from, String to) throws Exception
    {
        // ISO-8859-1 maps each byte to one char and back, so every byte outside the replaced name
        // survives unchanged.
        String s = new String(b, "ISO-8859-1");
        // The regex puts a NUL before each character, so "$Deser" is searched as
        // "\0$\0D\0e\0s\0e\0r", a name stored as two bytes per character with a zero first byte.
        // The pairs used here ("$Deser"/"$Maker", "$Code"/"$Made",
        // "java.lang.Double"/"java.lang.String") have equal lengths, so no length field goes out
        // of step.
        return s.replace(from.replaceAll("(?s)(.)", "\0$1"), to.replaceAll("(?s)(.)", "\0$1")).getBytes("ISO-8859-1");
    }

    /**
     * Encodes with one RPCBinCoder2, changes a class name in the bytes, and decodes with a fresh
     * coder.
     */
    private static Values rpc2Renamed(Values v, String from, String to) throws Exception
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        new RPCBinCoder2().encode(bo, v);
        return new RPCBinCoder2().decode(new ByteArrayInputStream(renamed(bo.toByteArray(), from, to)));
    }

    @Test
    void rpcBinCoder2AsksNoClassButAnIDataToCreateADocument() throws Exception
    {
        Maker.asked = false;
        IData d = Deser.create();
        IDataUtil.put(d.getCursor(), "x", "1");
        Values v = new Values();
        v.put("d", d);
        // After the rename, the decoder must not call Maker.create, and the entry must still come
        // back as an IData holding "x".
        Values r = rpc2Renamed(v, "$Deser", "$Maker");
        assertFalse(Maker.asked);
        assertEquals("1", IDataUtil.get(((IData) r.get("d")).getCursor(), "x"));
    }

    @Test
    void rpcBinCoder2MakesNoValueOfAClassItDoesNotWriteAsAString() throws Exception
    {
        Values v = new Values();
        v.put("f", Double.valueOf(2.5));
        // Renaming "Double" to itself leaves the bytes as they were and serves as a control that
        // must decode to 2.5. Naming java.lang.String instead must yield null rather than a String
        // built from the Double's encoding.
        assertEquals(Double.valueOf(2.5), rpc2Renamed(v, "Double", "Double").get("f"));
        assertNull(rpc2Renamed(v, "java.lang.Double", "java.lang.String").get("f"));
    }

    public static class Code extends BasicIDataCodable {}

    /**
     * Counts every construction through either constructor in the static made.
     */
    public static class Made
    {
        static int made;
        public Made() { made++; }
        public Made(String s) { made++; }
    }

    @Test
    void rpcBinCoder2MakesNoObjectOfAClassThatIsNoIDataCodable() throws Exception
    {
        Values v = new Values();
        v.put("c", new Code());
        int made = Made.made;
        // Once the Code entry names Made, the decode must build no Made and return a plain
        // BasicIDataCodable instead.
        Values r = rpc2Renamed(v, "$Code", "$Made");
        assertEquals(made, Made.made);
        assertEquals(BasicIDataCodable.class, r.get("c").getClass());
    }

    @Test
    void iDataBinCoderMakesNoObjectOfAClassOtherThanTheOneItNeeds() throws Exception
    {
        Maker.asked = false;
        IData d = Deser.create();
        IDataUtil.put(d.getCursor(), "x", "1");
        IData v = IDataFactory.create(new Object[][] {{"d", d}, {"f", Double.valueOf(2.5)}});
        // IDataBinCoder faces the same two checks: Maker.create must not be called, and a Double
        // relabelled as String must leave "f" null.
        IData r = new IDataBinCoder().decodeFromBytes(renamed(new IDataBinCoder().encodeToBytes(v), "$Deser", "$Maker"));
        assertFalse(Maker.asked);
        assertEquals("1", IDataUtil.get(((IData) IDataUtil.get(r.getCursor(), "d")).getCursor(), "x"));
        r = new IDataBinCoder().decodeFromBytes(renamed(new IDataBinCoder().encodeToBytes(v), "java.lang.Double", "java.lang.String"));
        assertNull(IDataUtil.get(r.getCursor(), "f"));
    }

    @Test
    void plainObjectArraysOfNumbersAndBytesComeBackFromTheXmlCoders() throws Exception
    {
        // n is a plain Object array of Integers, not an Integer array, and b mixes a String with a
        // byte array; both XMLCoder and IDataXMLCoder must keep the element classes.
        Object[] n = {Integer.valueOf(1), Integer.valueOf(2)};
        IData d = IDataFactory.create(new Object[][] {{"n", n}, {"b", new Object[] {"x", new byte[] {7}}}});
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        new XMLCoder().encode(xml, Values.use(d));
        for (IData r : new IData[] {new XMLCoder().decode(new ByteArrayInputStream(xml.toByteArray())).getIData(),
                new IDataXMLCoder().decodeFromBytes(new IDataXMLCoder().encodeToBytes(d))})
        {
            assertArrayEquals(n, (Object[]) IDataUtil.get(r.getCursor(), "n"));
            assertArrayEquals(new byte[] {7}, (byte[]) ((Object[]) IDataUtil.get(r.getCursor(), "b"))[1]);
        }
    }

    @Test
    void anXmlRecordNamingAClassThatIsNoDocumentMakesNone() throws Exception
    {
        // Hand-written XML names Made as a record's javaclass; the decode must throw
        // InvalidDatatypeException before it constructs a Made.
        byte[] xml = ("<IDataXMLCoder><record><record name=\"r\" javaclass=\"" + Made.class.getName()
            + "\"></record></record></IDataXMLCoder>").getBytes();
        int made = Made.made;
        assertThrows(InvalidDatatypeException.class, () -> new IDataXMLCoder().decodeFromBytes(xml));
        assertEquals(made, Made.made);
    }

    @Test
    void anXmlNumberNamingAClassThatIsNoNumberMakesNone() throws Exception
    {
        // The same check for a number element whose type names Made.
        byte[] xml = ("<IDataXMLCoder><record><number name=\"n\" type=\"" + Made.class.getName()
            + "\">1</number></record></IDataXMLCoder>").getBytes();
        int made = Made.made;
        assertThrows(InvalidDatatypeException.class, () -> new IDataXMLCoder().decodeFromBytes(xml));
        assertEquals(made, Made.made);
    }

    @Test
    void aQuoteInANameIsWrittenAsTheStandardEntity() throws Exception
    {
        IData d = IDataFactory.create(new Object[][] {{"a\"b", "x"}});
        byte[] xml = new IDataXMLCoder().encodeToBytes(d);
        // Parsing the output with the platform DocumentBuilder shows that the XML stays well
        // formed with a quote in the key.
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        assertTrue(IDataUtil.equals(d, new IDataXMLCoder().decodeFromBytes(xml)));
        // decodeString accepts both the standard &quot; entity and the longer &quote; form.
        assertEquals("a\"b\"c", XMLCoderHelper.decodeString("a&quot;b&quote;c"));
    }

    @Test
    void rpcBinCoderReadsNonAsciiTextAndNullRowsFromASlowStream() throws Exception
    {
        Values v = new Values();
        v.put("s", "caf\u00e9 \u20ac");
        v.put("t", new String[][] {{"a"}, null});
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        new RPCBinCoder().encode(bo, v);
        // available() always returns 0 here, so the decoder has to keep reading until it has every
        // byte rather than size its reads from available().
        Values r = new RPCBinCoder().decode(new FilterInputStream(new ByteArrayInputStream(bo.toByteArray()))
        {
            public int available() { return 0; }
        });
        // The expected text is the string passed through the platform default charset and back,
        // which is what the decoder must return; the null row must stay null.
        assertEquals(new String("caf\u00e9 \u20ac".getBytes()), r.get("s"));
        assertArrayEquals(new String[][] {{"a"}, null}, (String[][]) r.get("t"));
    }

    @Test
    void rpcBinCoderReadsADateWrittenInAZoneOfAnyName() throws Exception
    {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Switches the default zone to a named region, and the finally block restores the saved
        // zone for other tests.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Paris"));
        try
        {
            Values v = new Values();
            v.put("t", new java.util.Date(1600000000000L));
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            new RPCBinCoder().encode(bo, v);
            assertEquals(v.get("t"), new RPCBinCoder().decode(new ByteArrayInputStream(bo.toByteArray())).get("t"));
        }
        finally
        {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    void endOnAPlainStreamLeavesItAfterTheCompressedData() throws Exception
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ZOutputStream z = new ZOutputStream(bo);
        z.write(new byte[5000]);
        z.end();
        bo.write(0x55);
        InputStream in = new ByteArrayInputStream(bo.toByteArray());
        ZInputStream zin = new ZInputStream(in);
        // Only 10 of the 5000 bytes are read, yet end must still move the plain stream past the
        // rest of the compressed data, so the next read returns 0x55.
        assertEquals(10, zin.read(new byte[10]));
        zin.end();
        assertEquals(0x55, in.read());
    }
}
