package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.pluggable.WmIDataList;

/**
 * Describes where a field stands among its siblings: in the record that declares it (the schema
 * pattern) and at each place where its name occurs in a document (the data patterns). The
 * fields before the target form the upper series, those after it the lower series.
 */
public class PatternSource
{
    NSRecord record;
    WmPathItem pathItem;

    public PatternSource(NSRecord record, WmPathItem pathItem)
    {
        this.record = record;
        this.pathItem = pathItem;
    }

    public PatternSet getSchemaPattern()
    {
        NSField[] fields = record.getFieldNodes();
        NSField target = NSRecordWmPathProcessor.get(record, pathItem);
        // If the target is not among the record's fields, both series are empty and the position
        // is -1.
        int t = (target == null) ? -1 : record.indexOfField(target);
        if (fields == null || t < 0)
            return new PatternSet(pathItem.getName(), pathItem.getType(), new String[0], new int[0],
                                  new String[0], new int[0], -1);
        String[] names = new String[fields.length];
        int[] types = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
            types[i] = fields[i].getType();
        }
        // The type comes from the declared field, not from pathItem.
        return create(pathItem.getName(), types[t], names, types, t);
    }

    /**
     * One pattern for each key of the document that carries the name of the path item.
     */
    public PatternSet[] getDataPatternSets(String[] keys, Object[] vals)
    {
        // keys and vals are parallel arrays and must have the same length.
        int[] types = new int[vals.length];
        int count = 0;
        for (int i = 0; i < vals.length; i++) {
            types[i] = typeOf(vals[i]);
            if (keys[i] != null && keys[i].equals(pathItem.getName()))
                count++;
        }
        // Returns null, not an empty array, when the name does not occur.
        if (count == 0)
            return null;
        PatternSet[] sets = new PatternSet[count];
        count = 0;
        for (int i = 0; i < keys.length; i++)
            if (keys[i] != null && keys[i].equals(pathItem.getName()))
                sets[count++] = create(keys[i], types[i], keys, types, i);
        return sets;
    }

    /**
     * pos must lie in 0..names.length-1. For example, names a,b,c,d with pos 1 give upper [a] and
     * lower [c,d].
     */
    static PatternSet create(String name, int type, String[] names, int[] types, int pos)
    {
        String[] uNames = new String[pos];
        int[] uTypes = new int[pos];
        String[] lNames = new String[names.length - pos - 1];
        int[] lTypes = new int[lNames.length];
        System.arraycopy(names, 0, uNames, 0, pos);
        System.arraycopy(types, 0, uTypes, 0, pos);
        System.arraycopy(names, pos + 1, lNames, 0, lNames.length);
        System.arraycopy(types, pos + 1, lTypes, 0, lTypes.length);
        return new PatternSet(name, type, uNames, uTypes, lNames, lTypes, pos);
    }

    /** the field type that a value has: 1 strings, 2 documents, 3 anything else */
    static int typeOf(Object o)
    {
        // The codes equal FIELD_STRING, FIELD_RECORD and FIELD_OBJECT. Dimension is ignored:
        // String[][] counts as a string. A value never yields FIELD_RECORD_REF, so matchType's
        // record rule covers references.
        if (o instanceof String || o instanceof String[] || o instanceof String[][])
            return 1;
        if (o instanceof IData || o instanceof IData[] || o instanceof WmIDataList)
            return 2;
        return 3;
    }
}
