package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ListsTest
{
    @Test
    void indexesPastTheSizeAreRefused()
    {
        List l = new List(8);
        l.addElement("a");
        assertEquals("a", l.elementAt(0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> l.elementAt(1));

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
        BooleanList bl = new BooleanList(0);
        bl.addBoolean(true);
        bl.addBoolean(false);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> bl.removeBooleanAt(2));
        assertEquals(2, bl.size());
    }

    @Test
    void generatedKeysDoNotOverwriteExplicitOnes()
    {
        Values v = new Values();
        v.put("__0", "explicit");
        v.put((Object) "generated");
        assertEquals("explicit", v.get("__0"));
        assertEquals(2, v.size());
    }
}
