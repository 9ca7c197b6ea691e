package com.wm.data;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;
import org.junit.jupiter.api.Test;

class IDataDocumentTest
{
    @Test
    void documentIsReadAndEditedThroughEachCursorAndHelper() throws Exception
    {
        IData doc = IDataFactory.create(new Object[][] {{"a", "1"}, {"b", "2"}});
        IDataCursor c = doc.getCursor();
        IData kid = c.insertDataAfter("kid");
        IDataUtil.put(kid.getCursor(), "x", "10");
        IDataUtil.put(c, "a", "one");
        assertEquals("one", IDataUtil.getString(c, "a"));

        IDataIndexCursor ic = doc.getIndexCursor();
        assertEquals(3, ic.count());
        assertTrue(ic.seek(2));
        assertEquals("kid", ic.getKey());

        IDataTreeCursor tc = doc.getTreeCursor();
        assertTrue(tc.first("kid") && tc.down() && tc.first());
        assertEquals("x", tc.getKey());
        assertTrue(tc.up());

        IDataHashCursor hc = doc.getHashCursor();
        assertTrue(hc.first("b"));
        assertEquals("2", hc.getValue());

        IDataSharedCursor sc = doc.getSharedCursor();
        assertThrows(DataException.class, sc::getKey);
        assertTrue(sc.last());
        assertEquals("kid", sc.getKey());

        IData other = IDataFactory.create(new Object[][] {{"m", "merged"}});
        IDataUtil.merge(other, doc);
        assertEquals("merged", IDataUtil.getString(doc.getCursor(), "m"));
        IData deep = IDataUtil.deepClone(doc);
        assertTrue(IDataUtil.equals(doc, deep));
        IDataUtil.put(IDataUtil.getIData(deep.getCursor(), "kid").getCursor(), "x", "changed");
        assertEquals("10", IDataUtil.getString(kid.getCursor(), "x"));
        assertTrue(IDataUtil.equals(doc, IDataUtil.clone(doc)));

        Values v = Values.use(IDataFactory.create(new Object[][] {{"a", IDataFactory.create(new Object[][] {{"b", new String[] {"p", "q", "r"}}})}}));
        assertEquals("r", v.getNode("a/b[2]"));

        IDataUtil.main(new String[0]);
    }

    @Test
    void sortByTimeOrdersByInstantNotByDigits()
    {
        IData[] rows = new IData[3];
        String[] times = {"01/01/2020 10:00:00 AM", "01/01/1990 10:00:00 AM", "01/01/1960 10:00:00 AM"};
        for (int i = 0; i < 3; i++)
            rows[i] = IDataFactory.create(new Object[][] {{"t", times[i]}});
        IDataUtil.sortIDataArrayByKey(rows, "t", IDataUtil.COMPARE_TYPE_TIME, null, false);
        assertEquals(times[2], IDataUtil.getString(rows[0].getCursor(), "t"));
        assertEquals(times[1], IDataUtil.getString(rows[1].getCursor(), "t"));
        assertEquals(times[0], IDataUtil.getString(rows[2].getCursor(), "t"));
    }

    @Test
    void failedDeletesChangeNothing()
    {
        IData doc = IDataFactory.create(new Object[][] {{"a", "1"}, {"b", "2"}});
        IDataIndexCursor ic = doc.getIndexCursor();
        assertFalse(ic.delete());
        assertEquals(2, ic.count());
        assertTrue(ic.last());
        assertEquals("b", ic.getKey());
        assertTrue(ic.seek(0));

        IDataCursor ec = DataCursorEmulator.create(doc.getSharedCursor());
        assertFalse(ec.delete());
        assertTrue(ec.hasMoreErrors());
        assertNull(ec.getKey());
    }

    @Test
    void aClonedIndexCursorSeeksFromTheOrigin()
    {
        IData doc = IDataFactory.create(new Object[][] {{"a", "1"}, {"b", "2"}});
        IDataIndexCursor ic = doc.getIndexCursor();
        assertTrue(ic.seek(1));
        IDataIndexCursor clone = (IDataIndexCursor) ic.getCursorClone();
        assertTrue(clone.seek(1));
        assertEquals("b", clone.getKey());
    }

    @Test
    void treePathsAreFollowedAndGiven() throws Exception
    {
        IData doc = IDataFactory.create(new Object[][] {{"a", "1"}, {"a", "2"}});
        IDataCursor c = doc.getCursor();
        c.last();
        IDataUtil.put(c.insertDataAfter("d").getCursor(), "x", "3");
        DataTreeCursor tc = DataTreeCursor.create(doc);
        assertTrue(tc.navigate("/a[2]"));
        assertEquals("2", tc.getValue());
        assertEquals("/a[2]", tc.getPath());
        assertTrue(tc.navigate("/d/x"));
        assertEquals("/d/x", tc.getPath());
        assertTrue(tc.navigate("../a"));
        assertEquals("1", tc.getValue());
        assertFalse(tc.navigate("/d/nothing"));
        assertEquals("/a", tc.getPath());
        assertFalse(tc.navigate("/a[2"));
        assertTrue(tc.getLastError() instanceof InvalidTreePathException);
    }
}
