/*
 * Builds structural copies of pipeline values. cloneIDataObject walks a document's entries in
 * order and passes each value to cloneData. cloneData recurses into nested documents, document
 * lists and arrays of objects. The copy therefore shares only leaf values with the source. The two
 * methods call each other, so the nesting depth of the data sets the recursion depth.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.pluggable.WmIDataList;

import java.lang.reflect.Array;

/**
 * Copies of pipeline data for map steps: documents, document lists and arrays are copied level by
 * level, so that changing the copy's structure leaves the source alone; leaf values are shared.
 */
class MapUtil
{
    static IData cloneIDataObject(IData src)
    {
        if (src == null)
            return null;
        IData dst = IDataFactory.create();
        IDataCursor s = src.getCursor();
        IDataCursor d = dst.getCursor();
        // Each source entry, duplicate keys included, gets its own entry in the copy, in source
        // order.
        while (s.next())
            d.insertAfter(s.getKey(), cloneData(s.getValue()));
        s.destroy();
        d.destroy();
        return dst;
    }

    static Object cloneData(Object o)
    {
        if (o instanceof WmIDataList) {
            WmIDataList list = (WmIDataList)o;
            IData[] items = list.getItems();
            // A list whose items are null gives a null array, and putItems then receives that
            // null.
            IData[] copy = (items == null) ? null : new IData[items.length];
            for (int i = 0; copy != null && i < copy.length; i++)
                copy[i] = cloneIDataObject(items[i]);
            // The copy keeps the list's own class by calling its no-argument constructor. If that
            // fails for any reason, the bare IData array is returned instead of a list.
            try {
                WmIDataList l = (WmIDataList)o.getClass().getDeclaredConstructor().newInstance();
                l.putItems(copy);
                return l;
            } catch (Exception e) {
                return copy;
            }
        }
        if (o instanceof IData)
            return cloneIDataObject((IData)o);
        // Primitive arrays such as byte[] fall through to the last return and are shared with the
        // source.
        if (o != null && o.getClass().isArray() && !o.getClass().getComponentType().isPrimitive()) {
            int n = Array.getLength(o);
            Object copy = Array.newInstance(o.getClass().getComponentType(), n);
            for (int i = 0; i < n; i++)
                Array.set(copy, i, cloneData(Array.get(o, i)));
            return copy;
        }
        return o;
    }
}
