/*
 * Tests file-backed stores that map string keys to Values: the single-file FSValuesHash, its
 * IData-encoded variant and FSDirValuesHash, which holds named stores under one root. Each test
 * writes, closes and reopens to check what persists. The keys helper turns a key enumeration into
 * a set so comparisons ignore order.
 */
package com.wm.util.queue;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FSValuesHashTest
{
    @TempDir File dir;

    static Values vals(String k, Object v)
    {
        Values ret = new Values();
        ret.put(k, v);
        return ret;
    }

    /**
     * Copies the enumeration into a HashSet, so duplicates collapse and order is lost.
     */
    static Set keys(java.util.Enumeration e)
    {
        return new HashSet(Collections.list(e));
    }

    @Test
    void valuesHashTestMainKeepsEntriesAfterReopen() throws Exception
    {
        String name = new File(dir, "test").getPath();
        // ValuesHashTest's main fills the store at this path; afterwards only MED200 and BIG400
        // remain, and BIG400's large field is a 400-byte array.
        ValuesHashTest.main(new String[] { "-t", name });
        FSValuesHash h = FSValuesHash.create(name);
        assertEquals(Set.of("MED200", "BIG400"), keys(h.keys()));
        assertEquals(400, ((byte[]) h.get("BIG400").get("large")).length);
        h.close();
    }

    @Test
    void fileStorePutGetRemoveSurviveReopen() throws Exception
    {
        FSValuesHash h = FSValuesHash.create(dir, "h.dat");
        h.put("a", vals("x", "1"));
        // add inserts only when the key is absent: true for a new b, false for an existing one;
        // put instead replaces a.
        assertTrue(h.add("b", vals("x", "2")));
        assertFalse(h.add("b", vals("x", "3")));
        h.put("a", vals("x", "one"));
        assertTrue(h.remove("b"));
        h.put("c", vals("x", "3"));
        h.close();
        h = FSValuesHash.create(dir, "h.dat");
        assertEquals(Set.of("a", "c"), keys(h.keys()));
        assertEquals("one", h.get("a").getString("x"));
        assertNull(h.get("b"));
        // An empty key is rejected with ValuesHashException, here on a second store object opened
        // on the same file.
        assertThrows(ValuesHashException.class, () -> FSValuesHash.create(dir, "h.dat").put("", new Values()));
        h.close();
    }

    @Test
    void idataEncodedStoreReopensAndRejectsOtherEncoding() throws Exception
    {
        // The third argument true opens the store with the IData encoding; reopening the same file
        // with false fails with IOException.
        FSValuesHash h = FSValuesHash.create(dir, "i.dat", true);
        h.put("a", vals("x", "1"));
        h.close();
        h = FSValuesHash.create(dir, "i.dat", true);
        assertEquals("1", h.get("a").getString("x"));
        h.close();
        assertThrows(IOException.class, () -> FSValuesHash.create(dir, "i.dat", false));
    }

    @Test
    void clearedEmptyStoreReopens() throws Exception
    {
        FSValuesHash h = FSValuesHash.create(dir, "e.dat");
        h.clear();
        h.close();
        // Reopening a cleared, empty store must return within 5 s and then accept puts.
        FSValuesHash again = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> FSValuesHash.create(dir, "e.dat"));
        again.put("a", vals("x", "1"));
        assertEquals(1, again.size());
        again.close();
    }

    @Test
    void dirStoreKeepsSeparateHashesAfterReopen() throws Exception
    {
        String root = new File(dir, "d").getPath();
        FSDirValuesHash d = FSDirValuesHash.create(root);
        ValuesHash one = d.createValuesHash("one");
        ValuesHash two = d.createValuesHash("two");
        one.put("k", vals("x", "1"));
        two.put("k", vals("x", "2"));
        // A second hash under an existing name is rejected.
        assertThrows(ValuesHashException.class, () -> d.createValuesHash("one"));
        // Created and then deleted, so it must not be listed after reopen.
        d.createValuesHash("gone");
        d.delete("gone");
        ((FSValuesHash) one).close();
        ((FSValuesHash) two).close();
        FSDirValuesHash d2 = FSDirValuesHash.create(root);
        // The reopened root lists only one and two, each with its own value for k.
        assertEquals(Set.of("one", "two"), keys(d2.keys()));
        assertEquals("1", d2.get("one").get("k").getString("x"));
        assertEquals("2", d2.get("two").get("k").getString("x"));
    }
}
