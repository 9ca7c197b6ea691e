/*
 * Checks the project's own collection classes, not java.util. It covers index bounds on List and
 * IntegerList, stores created with capacity zero, removal past the size in BooleanList, bit
 * counting when ExtBitSet appends, and key handling in Values for generated keys, renaming and
 * indexed node paths. Each check uses a fresh instance, so no state passes between tests.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ListsTest
{
    @Test
    void indexesPastTheSizeAreRefused()
    {
        // Capacity 8 but size 1, so index 1 lies inside the backing storage yet past the size and
        // must still be refused.
        List l = new List(8);
        l.addElement("a");
        assertEquals("a", l.elementAt(0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> l.elementAt(1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> l.removeElementAt(1));
        // A refused removal leaves the size unchanged.
        assertEquals(1, l.size());

        IntegerList il = new IntegerList(8);
        il.addInteger(5);
        il.addInteger(6);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> il.integerAt(2));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> il.removeIntegerAt(3));
        assertEquals(2, il.size());
    }

    @Test
    void booleanListGrowsFromZeroAndRefusesRemovalPastTheSize()
    {
        // Capacity zero must grow on the first add rather than fail.
        BooleanList bl = new BooleanList(0);
        bl.addBoolean(true);
        bl.addBoolean(false);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> bl.removeBooleanAt(2));
        assertEquals(2, bl.size());
    }

    @Test
    void storesOfSizeZeroTakeElements()
    {
        IntegerList il = new IntegerList(0);
        il.addInteger(7);
        assertEquals(7, il.integerAt(0));
        new List(0).addElement("a");
        new FIFO(0).push("a");
        // A FastHash built from an empty array must still accept a put.
        FastHash h = new FastHash(new Object[0]);
        h.put("k", "v");
        assertEquals("v", h.get("k"));
        // lastElement on an empty enumeration returns null instead of throwing.
        assertNull(new ScrollableEnumeration(new List().elements()).lastElement());
    }

    @Test
    void appendedBitsAreCounted()
    {
        ExtBitSet b = new ExtBitSet(2);
        b.set(0);
        // Two bits "10" plus two appended bits give a four-character string, so the appended bits
        // must add to the length.
        b.append(new ExtBitSet(new byte[] {1}, 2));
        assertEquals("1010", b.getString());
    }

    @Test
    void generatedKeysDoNotOverwriteExplicitOnes()
    {
        Values v = new Values();
        v.put("__0", "explicit");
        // The generated key must skip over the "__0" that is already taken, leaving both entries.
        v.put((Object) "generated");
        assertEquals("explicit", v.get("__0"));
        assertEquals(2, v.size());
    }

    @Test
    void renamingAKeyToItselfKeepsItsValue()
    {
        Values v = new Values();
        v.put("a", "x");
        // Renaming a key to itself must not delete the value while it is moved.
        v.renameKey("a", "a");
        assertEquals("x", v.get("a"));
    }

    @Test
    void putNodeCreatesAMissingIndexedSegment()
    {
        Values v = new Values();
        // Neither b nor its index 1 exist beforehand, so putNode has to create them before c can
        // be read back.
        v.putNode("b[1]/c", "y");
        assertEquals("y", v.getNode("b[1]/c"));
    }
}
