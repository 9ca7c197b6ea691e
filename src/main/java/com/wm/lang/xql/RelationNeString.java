/*
 * Holds when the two strings differ case-sensitively, so "abc" and "ABC" count as unequal.
 */
package com.wm.lang.xql;

class RelationNeString
    extends RelationNe
{

    boolean holds()
    {
        return !lvalue.getString().equals(rvalue.getString());
    }

    Relation getClone()
    {
        return new RelationNeString();
    }

    int getComparedType()
    {
        return 3;
    }
}
