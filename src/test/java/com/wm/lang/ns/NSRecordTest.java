/*
 * Checks the namespace node model using in-memory fixtures. It covers how names split into folder
 * and node parts, and how the document type built by docType survives round trips through Values,
 * IData, XML and binary coders. It also checks that a record can be inferred from a sample IData,
 * and that fields and pipeline values are found and created by path strings. The builders docType
 * and indexed return new objects on each call, so a test may change what it gets.
 * theInMemoryNamespaceHoldsNodes deletes the node it adds before it ends.
 */
package com.wm.lang.ns;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.IDataWmPathProcessor;
import com.wm.lang.schema.sim.DNamespace;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.XMLCoder;
import org.junit.jupiter.api.Test;

class NSRecordTest
{
    @Test
    void namesSplitIntoFolderAndNode()
    {
        NSName n = NSName.create("a.b.c:node");
        assertEquals("a.b.c:node", n.getFullName());
        assertEquals("node", n.getNodeName());
        assertEquals("a.b.c", n.getInterfaceName().toString());
        // A folder name's interface name is the same folder instance, and its node part is the
        // last dotted segment, c.
        assertSame(n.getInterfaceName(), n.getInterfaceName().getInterfaceName());
        assertEquals("c", n.getInterfaceName().getNodeName());
        // Names are interned: building the same full name from folder and node parts yields the
        // instance created above, which is what lets later tests compare names with assertSame.
        assertSame(n, NSName.create("a.b.c", "node"));
        // A null full name gives null rather than a name or an exception.
        assertNull(NSName.create(null));
    }

    /**
     * Builds a new document type named order with four fields: an optional id of type code 1, a
     * one-dimensional record lines holding a nillable sku and a qty of type code 3, a
     * two-dimensional notes, and a reference to test.ns:customer. addField takes name, type code
     * and dimensions, as the later checks on getType and getDimensions confirm.
     */
    static NSRecord docType()
    {
        NSRecord rec = new NSRecord(DNamespace.current(), "order", 0);
        rec.setNSName(NSName.create("test.ns:order"));
        NSField id = rec.addField("id", 1, 0);
        id.setOptional(true);
        // Type code 2 makes addField return a nested NSRecord, hence the cast; fields added to it
        // go under lines, not under the top record.
        NSRecord lines = (NSRecord)rec.addField("lines", 2, 1);
        lines.addField("sku", 1, 0).setNillable(true);
        lines.addField("qty", 3, 0);
        rec.addField("notes", 1, 2);
        // The reference field stores only the target name; no customer node is created anywhere in
        // this test.
        rec.addField(new NSRecordRef(DNamespace.current(), "customer", NSName.create("test.ns:customer"), 0));
        return rec;
    }

    @Test
    void aDocumentTypeIsWrittenBackEqual() throws Exception
    {
        NSRecord rec = docType();
        // The Values form is the reference: rebuilding from it, and from the IData form below,
        // must both give back equal Values.
        Values v = rec.getValues();
        NSRecord fromValues = NSRecord.createRecord(DNamespace.current(), v);
        assertEquals(v, fromValues.getValues());
        NSRecord fromData = NSRecord.createRecord(DNamespace.current(), rec.getAsData());
        assertEquals(v, fromData.getValues());

        assertEquals("test.ns:order", fromData.getNSName().getFullName());
        NSField[] f = fromData.getFields();
        assertEquals(4, f.length);
        assertTrue(f[0].isOptional());
        assertTrue(f[1] instanceof NSRecord);
        assertEquals(1, f[1].getDimensions());
        assertTrue(((NSRecord)f[1]).getField(0).isNillable());
        assertEquals(3, ((NSRecord)f[1]).getField(1).getType());
        assertEquals(2, f[2].getDimensions());
        assertTrue(f[3] instanceof NSRecordRef);
        assertEquals("test.ns:customer", ((NSRecordRef)f[3]).getTargetName().getFullName());
        // A rebuilt nested record points back at the record that now holds it, not at rec.
        assertSame(fromData, f[1].getParentRecord());

        // through the coders the record reference keeps its target
        NSRecord fromXml = NSRecord.createRecord(DNamespace.current(), new XMLCoder().decodeFromBytes(new XMLCoder().encodeToBytes(v)));
        IDataBinCoder bin = new IDataBinCoder();
        NSRecord fromBin = NSRecord.createRecord(DNamespace.current(), bin.decodeFromBytes(bin.encodeToBytes(v)));
        // Field 3 is cast in both decoded copies, so the check also proves it is still a reference
        // after coding.
        for (NSRecord r : new NSRecord[] {fromXml, fromBin})
            assertEquals(NSName.create("test.ns:customer"), ((NSRecordRef)r.getFields()[3]).getTargetName());
    }

    @Test
    void aRecordIsMadeFromASample()
    {
        IData line = IDataFactory.create();
        line.getCursor().insertAfter("sku", "X1");
        IData doc = IDataFactory.create();
        IDataCursor c = doc.getCursor();
        c.insertAfter("id", "7");
        c.insertAfter("tags", new String[] {"a"});
        c.insertAfter("lines", new IData[] {line});
        // A Date is expected to become type code 3 below, the same code qty was given in docType.
        c.insertAfter("when", new java.util.Date());
        c.destroy();
        // The four inserted keys become four fields. A String array gives one dimension, and an
        // IData array gives a one-dimensional nested record whose fields come from the line
        // sample.
        NSRecord rec = (NSRecord)NSRecordUtil.createFromSample(doc, "doc");
        assertEquals(4, rec.getFieldCount());
        assertEquals(1, rec.getFieldByName("tags").getDimensions());
        assertEquals(3, rec.getFieldByName("when").getType());
        NSRecord lines = (NSRecord)rec.getFieldByName("lines");
        assertEquals(1, lines.getDimensions());
        assertEquals("sku", lines.getField(0).getName());
    }

    @Test
    void aFieldIsFoundAndSetByPath()
    {
        NSRecord rec = docType();
        // Each path segment reads name;type;dims with the codes used in docType: lines was added
        // with type 2 and one dimension, sku with type 1 and none.
        assertEquals("sku", rec.findFromPath("/lines;2;1/sku;1;0").getName());
        assertNull(rec.findFromPath("/lines;2;1/nosuch;1;0"));
        // create adds the missing price field under lines and returns it; findFromPath then
        // returns that same instance, and lines grows from two fields to three.
        NSField made = NSRecordWmPathProcessor.create(rec, "/lines;2;1/price;1;0");
        assertSame(made, rec.findFromPath("/lines;2;1/price;1;0"));
        assertEquals(3, ((NSRecord)rec.getFieldByName("lines")).getFieldCount());
    }

    @Test
    void aSearchByPathStopsAtTheTopRecord()
    {
        NSRecord rec = docType();
        // The path starts with the top record's own name, order; a path starting with any other
        // name, such as top, finds nothing, and so does an empty path.
        assertEquals("sku", rec.findAll("order/lines/sku", true, true, false)[0].getName());
        assertNull(rec.findAll("top/order/id", true, true, false));
        assertNull(rec.findAll("", true, false, false));
    }

    @Test
    void pathsAreParsed()
    {
        // Round brackets hold a position and square brackets an array index; a segment without
        // round brackets reports position -1.
        WmPathItem[] items = WmPathInfo.parsePath("/A;0;0/B(1);0;0/C(2)[1];0;0");
        assertEquals(3, items.length);
        assertEquals("A", items[0].getName());
        assertEquals(-1, items[0].getPosition());
        assertEquals(1, items[1].getPosition());
        assertEquals(2, items[2].getPosition());
        assertEquals(1, items[2].getArrayIndex());
    }

    @Test
    void valuesAreGotAndPutAtPaths()
    {
        IData inner = IDataFactory.create();
        inner.getCursor().insertAfter("v", "old");
        IData pipe = IDataFactory.create();
        IDataCursor c = pipe.getCursor();
        // list holds an empty IData and then inner, so index [1] reaches inner.
        c.insertAfter("list", new IData[] {IDataFactory.create(), inner});
        c.insertAfter("strs", new String[] {"a", "b"});
        c.destroy();
        assertEquals("old", IDataWmPathProcessor.getNode(pipe, "/list[1];2;1/v;1;0"));
        assertEquals("b", IDataWmPathProcessor.getNode(pipe, "/strs[1];1;1"));
        // putNode replaces the existing value here, and for the second path it builds the missing
        // doc and sub records on the way down.
        IDataWmPathProcessor.putNode(pipe, "new", "/list[1];2;1/v;1;0");
        IDataWmPathProcessor.putNode(pipe, "deep", "/doc;2;0/sub;2;0/s;1;0");
        assertEquals("new", IDataWmPathProcessor.getNode(pipe, "/list[1];2;1/v;1;0"));
        assertEquals("deep", IDataWmPathProcessor.getNode(pipe, "/doc;2;0/sub;2;0/s;1;0"));
    }

    /**
     * Builds a new pipeline with an index variable i holding "1", a String array strs and a
     * two-by-two String table t.
     */
    static IData indexed()
    {
        IData pipe = IDataFactory.create();
        IDataCursor c = pipe.getCursor();
        c.insertAfter("i", "1");
        c.insertAfter("strs", new String[] {"a", "b"});
        c.insertAfter("t", new String[][] {{"x", "y"}, {"z", "w"}});
        c.destroy();
        return pipe;
    }

    @Test
    void aMissingIndexVariableFindsNothing()
    {
        IData pipe = indexed();
        // %i% is replaced by the value of i, so [%i%] means [1] and selects b.
        assertEquals("b", IDataWmPathProcessor.getNode(pipe, "/strs[%i%];1;1"));
        // j is absent from the pipeline, so lookups give null for both the one- and
        // two-dimensional paths, and putNode leaves strs as it was.
        assertNull(IDataWmPathProcessor.getNode(pipe, "/strs[%j%];1;1"));
        assertNull(IDataWmPathProcessor.getNode(pipe, "/t[1][%j%];1;2"));
        IDataWmPathProcessor.putNode(pipe, "new", "/strs[%j%];1;1");
        assertArrayEquals(new String[] {"a", "b"}, IDataUtil.getStringArray(pipe.getCursor(), "strs"));
    }

    @Test
    void aSchemaReferenceFollowsANewTargetName() throws Exception
    {
        DNamespace ns = DNamespace.current();
        for (String n : new String[] {"a", "b"}) {
            // Two schemas with different target namespaces are stored so that the reference can be
            // moved from one to the other.
            NSSchema schema = NSSchema.create(ns, null, NSName.create("test.ns:schema_" + n));
            schema.setTargetNamespace("urn:test:" + n);
            ns.putNode(schema);
        }
        NSSchemaRef ref = new NSSchemaRef(ns, "ref", NSName.create("test.ns:schema_a"));
        assertEquals("urn:test:a", ref.getTargetNamespace());
        Values v = ref.getValues();
        // Changing only the stored target name through setValues is enough for the reference to
        // answer with schema_b's target namespace.
        v.put(NSSchemaRef.KEY_NSS_TARGETNAME, "test.ns:schema_b");
        ref.setValues(v);
        assertEquals("urn:test:b", ref.getTargetNamespace());
    }

    @Test
    void aVariableIndexKeepsTheNumericIndexBesideIt()
    {
        IData pipe = indexed();
        pipe.getCursor().insertAfter("a%b", new String[] {"p", "q"});
        // %i% gives 1 and the literal [1] follows it, so the path reaches t[1][1], which is w.
        assertEquals("w", IDataWmPathProcessor.getNode(pipe, "/t[%i%][1];1;2"));
        // The % inside the name a%b stays part of the name and is not read as a variable.
        assertEquals("q", IDataWmPathProcessor.getNode(pipe, "/a%b[1];1;1"));
    }

    @Test
    void aPositionAloneFindsTheEntryThere()
    {
        IData pipe = indexed();
        // (0) with no name selects the first entry, i, whose value is "1".
        assertEquals("1", IDataWmPathProcessor.getNode(pipe, "/(0);1;0"));
    }

    @Test
    void theInMemoryNamespaceHoldsNodes() throws Exception
    {
        DNamespace ns = DNamespace.current();
        NSRecord rec = docType();
        rec.setNSName(NSName.create("test.ns:held"));
        ns.makeNode(rec);
        assertTrue(ns.nodeExists(NSName.create("test.ns:held")));
        assertSame(rec, ns.getNode(NSName.create("test.ns:held")));
        // Adding a node under a name already taken throws NSException with a non-empty message.
        NSException e = assertThrows(NSException.class, () -> ns.makeNode(rec));
        assertFalse(e.getMessage().isEmpty());
        // Deleting the node leaves the namespace without test.ns:held, as the test found it.
        ns.deleteNode(rec);
        assertFalse(ns.nodeExists(NSName.create("test.ns:held")));
    }
}
