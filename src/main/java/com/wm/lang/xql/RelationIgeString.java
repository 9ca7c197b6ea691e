/*
 * Holds when the upper-cased left string sorts at or after the right string, reporting relation
 * type 11.
 */
package com.wm.lang.xql;

/**
 * Greater than or equal relationship ([>=]).
 */
class RelationIgeString
    extends RelationI
{

    boolean holds()
    {
        // compareTo returns the code-unit difference, so "b" becomes "B" and against "A" gives
        // 66-65 = 1, which holds.
        return lvalue.getString().toUpperCase().compareTo(rvalue.getString()) >= 0;
    }

    Relation getClone()
    {
        return new RelationIgeString();
    }

    int getRelationType()
    {
        return 11;
    }
}
