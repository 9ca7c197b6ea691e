/*
 * Round-trips IData documents through BrokerCoder against an NSRecord document type. documentType
 * builds an Order record with name, tags, count, item and _env fields, and on request attaches an
 * event description named Shop::Order. Each test encodes with encodeToBytes, decodes the bytes
 * with the same type and compares values, covering nulls, undeclared keys, a dateTime field, lists
 * of byte arrays and the envelope. A type without the event description must be refused with
 * BrokerCoderRuntimeException.
 */
package com.wm.broker.coder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.broker.encoding.StringValueCoder;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JavaWrapperType;
import com.wm.util.Name;
import com.wm.util.QName;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class BrokerCoderTest {

    static NSRecord documentType(boolean withEventType) {
        NSRecord rec = new NSRecord(null, "Order", 0);
        rec.addField("name", 1, 0);
        rec.addField("tags", 1, 1);
        NSField count = rec.addField("count", 3, 0);
        // count and price get Java wrapper types, so the first test expects Integer 3 and Double
        // 9.5 back rather than another form.
        count.setJavaWrapperType(JavaWrapperType.JAVA_TYPE_INTEGER);
        NSRecord item = (NSRecord) rec.addField("item", 2, 0);
        NSField price = item.addField("price", 3, 0);
        price.setJavaWrapperType(JavaWrapperType.JAVA_TYPE_DOUBLE);
        item.addField("sku", 1, 0);
        rec.addField("_env", 2, 0);
        if (!withEventType)
            return rec;
        // The event description goes into a copy of the record's IData form under
        // KEY_NSR_EVENT_DESCRIPTION. createRecord then builds a new record from it, so the
        // returned object is not rec.
        IData values = rec.getAsData();
        IDataUtil.put(values.getCursor(), NSRecord.KEY_NSR_EVENT_DESCRIPTION,
                      EventDescription.create(Name.create("Shop::Order"), 0, 0).getAsData());
        return NSRecord.createRecord(null, values);
    }

    @Test
    void encodesAgainstTheDocumentTypeAndDecodesBackEqual() throws Exception {
        IData item = IDataFactory.create();
        IDataCursor ic = item.getCursor();
        IDataUtil.put(ic, "price", Double.valueOf(9.5));
        IDataUtil.put(ic, "sku", "A-1\u00e9");
        IData data = IDataFactory.create();
        IDataCursor c = data.getCursor();
        IDataUtil.put(c, "name", "first order");
        IDataUtil.put(c, "tags", new String[] { "a", "bc", "def" });
        IDataUtil.put(c, "count", Integer.valueOf(3));
        IDataUtil.put(c, "item", item);

        NSRecord type = documentType(true);
        BrokerCoder coder = new BrokerCoder();
        byte[] bytes = coder.encodeToBytes(data, type);

        ByteBuffer wire = ByteBuffer.wrap(bytes);
        // Checks fixed positions in the encoded bytes: an int at offset 4, a short at offset 24
        // and an int eight bytes before the end. ByteBuffer reads all three big-endian by default.
        assertEquals(0x00F0E0D0, wire.getInt(4));
        assertEquals(4, wire.getShort(24));
        assertEquals(8, wire.getInt(bytes.length - 8));

        // Decoding uses the same type object as encoding. The nested item must come back as an
        // IData with the Double price and the non-ASCII sku intact.
        IData back = coder.decodeFromBytes(bytes, type);
        IDataCursor b = back.getCursor();
        assertEquals("first order", IDataUtil.get(b, "name"));
        assertArrayEquals(new String[] { "a", "bc", "def" }, (Object[]) IDataUtil.get(b, "tags"));
        assertEquals(Integer.valueOf(3), IDataUtil.get(b, "count"));
        IData itemBack = (IData) IDataUtil.get(b, "item");
        assertEquals(Double.valueOf(9.5), IDataUtil.get(itemBack.getCursor(), "price"));
        assertEquals("A-1\u00e9", IDataUtil.get(itemBack.getCursor(), "sku"));
    }

    @Test
    void nullsAndUndeclaredKeysTravelInTheWireTags() throws Exception {
        IData data = IDataFactory.create();
        IDataCursor c = data.getCursor();
        // insertAfter keeps the key with a null value. The decoded cursor must find the key and
        // read null, not find the key missing.
        c.insertAfter("name", null);
        IDataUtil.put(c, "tags", new String[] { "a", null });
        // extra is not declared in the type, yet it must survive the round trip.
        IDataUtil.put(c, "extra", "undeclared");

        NSRecord type = documentType(true);
        IData back = new BrokerCoder().decodeFromBytes(new BrokerCoder().encodeToBytes(data, type), type);

        IDataCursor b = back.getCursor();
        assertEquals(true, b.first("name"));
        assertEquals(null, b.getValue());
        assertArrayEquals(new String[] { "a", null }, (Object[]) IDataUtil.get(b, "tags"));
        assertEquals("undeclared", IDataUtil.get(b, "extra"));
    }

    @Test
    void aNameWithALiteralBackslashUDecodesBackEqual() {
        StringValueCoder names = new StringValueCoder(true);
        BytePool pool = new BytePool();
        names.encode(new BytePoolWriter(pool, 0), "c:\\users");

        assertEquals("c:\\users", names.decode(new BytePoolReader(pool, 0)));
    }

    @Test
    void aDateTimeFieldKeepsItsFractionOfASecond() throws Exception {
        NSRecord type = documentType(true);
        // The schema type dateTime in SCHEMA_10_NS is given to name. Its value 05.5Z then comes
        // back as 05.500Z, with three fraction digits.
        type.getFieldByName("name").setSchemaTypeName(QName.create(BrokerConstants.SCHEMA_10_NS, Name.create("dateTime")));
        IData data = IDataFactory.create();
        IDataUtil.put(data.getCursor(), "name", "2020-01-02T03:04:05.5Z");

        BrokerCoder coder = new BrokerCoder();
        IData back = coder.decodeFromBytes(coder.encodeToBytes(data, type), type);

        assertEquals("2020-01-02T03:04:05.500Z", IDataUtil.get(back.getCursor(), "name"));
    }

    @Test
    void aListOfByteArraysDecodesBackEqual() throws Exception {
        NSRecord type = documentType(true);
        // Type 3 with dimension 1 plus the byte[] wrapper type declares a list of byte arrays. The
        // value holds arrays of lengths 2 and 1.
        NSField blobs = type.addField("blobs", 3, 1);
        blobs.setJavaWrapperType(JavaWrapperType.JAVA_TYPE_byte_ARRAY);
        IData data = IDataFactory.create();
        IDataUtil.put(data.getCursor(), "blobs", new byte[][] { { 1, 2 }, { 3 } });

        BrokerCoder coder = new BrokerCoder();
        IData back = coder.decodeFromBytes(coder.encodeToBytes(data, type), type);

        assertArrayEquals(new byte[][] { { 1, 2 }, { 3 } }, (Object[]) IDataUtil.get(back.getCursor(), "blobs"));
    }

    @Test
    void aNullInTheEnvelopeIsWrittenAsItsDefault() throws Exception {
        IData env = IDataFactory.create();
        // _env holds a document whose note key is null. After the round trip note reads as the
        // empty string, while the top-level name is unchanged.
        env.getCursor().insertAfter("note", null);
        IData data = IDataFactory.create();
        IDataCursor c = data.getCursor();
        IDataUtil.put(c, "name", "x");
        c.insertAfter("_env", env);

        NSRecord type = documentType(true);
        BrokerCoder coder = new BrokerCoder();
        IData back = coder.decodeFromBytes(coder.encodeToBytes(data, type), type);

        IData envBack = (IData) IDataUtil.get(back.getCursor(), "_env");
        assertEquals("", IDataUtil.get(envBack.getCursor(), "note"));
        assertEquals("x", IDataUtil.get(back.getCursor(), "name"));
    }

    @Test
    void aDocumentTypeWithoutBrokerEventTypeIsRefused() {
        IData data = IDataFactory.create();
        IDataUtil.put(data.getCursor(), "name", "x");
        // documentType(false) returns the plain record without an event description, so encoding
        // must throw.
        assertThrows(BrokerCoderRuntimeException.class,
                     () -> new BrokerCoder().encodeToBytes(data, documentType(false)));
    }
}
