package com.wm.lang.flow;

import com.wm.lang.ns.NSField;

/**
 * Scores how well the neighbourhood of a field in a document fits the neighbourhood that its
 * record declares.
 */
public class PatternSetMatcher
{
    PatternSet schema;

    public PatternSetMatcher(PatternSet schema)
    {
        this.schema = schema;
    }

    /**
     * Returns -1 when the value's type does not fit the field, else the number of declared
     * neighbours found on the same side with a fitting type.
     */
    public int match(PatternSet data)
    {
        if (data == null || !matchType(schema.getType(), data.getType()))
            return -1;
        // The score is the sum of both sides. For example, 2 upper and 1 lower neighbours found
        // gives 3. A score of 0 means the type fits but no neighbour does.
        return count(schema.getUNames(), schema.getUTypes(), data.getUNames(), data.getUTypes())
             + count(schema.getLNames(), schema.getLTypes(), data.getLNames(), data.getLTypes());
    }

    static int count(String[] sNames, int[] sTypes, String[] dNames, int[] dTypes)
    {
        int n = 0;
        // The break counts each declared neighbour at most once, even when its name occurs several
        // times in the data. Null declared names never count.
        for (int i = 0; i < sNames.length; i++)
            for (int j = 0; j < dNames.length; j++)
                if (sNames[i] != null && sNames[i].equals(dNames[j]) && matchType(sTypes[i], dTypes[j])) {
                    n++;
                    break;
                }
        return n;
    }

    /**
     * Whether values of the two field types can be mistaken for each other: equal types, two
     * record types, or an object field, which takes any value.
     */
    public static boolean matchType(int schemaType, int fieldType)
    {
        // FIELD_OBJECT on either side fits every type.
        return schemaType == fieldType || schemaType == NSField.FIELD_OBJECT || fieldType == NSField.FIELD_OBJECT
            || (NSField.isRecordType(schemaType) && NSField.isRecordType(fieldType));
    }
}
