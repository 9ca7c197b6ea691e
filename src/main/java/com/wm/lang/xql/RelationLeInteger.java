/*
 * Holds when the left integer is at most the right one, so 5 against 5 holds.
 */
package com.wm.lang.xql;

class RelationLeInteger
    extends RelationLe
{

    boolean holds()
    {
        return lvalue.getInteger() <= rvalue.getInteger();
    }

    Relation getClone()
    {
        return new RelationLeInteger();
    }

    int getComparedType()
    {
        return 1;
    }
}
