/*
 * Holds when the upper-cased left string sorts at or before the right string, reporting relation
 * type 9.
 */
package com.wm.lang.xql;

/**
 * Less than or equal relationship ([<=]).
 */
class RelationIleString
    extends RelationI
{

    boolean holds()
    {
        // For example "a" becomes "A" (65) and against "b" (98) gives -33, so it holds.
        return lvalue.getString().toUpperCase().compareTo(rvalue.getString()) <= 0;
    }

    Relation getClone()
    {
        return new RelationIleString();
    }

    int getRelationType()
    {
        return 9;
    }
}
