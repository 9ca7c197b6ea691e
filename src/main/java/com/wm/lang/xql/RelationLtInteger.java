/*
 * Holds when the left integer is strictly less than the right, so 4 against 4 fails.
 */
package com.wm.lang.xql;

class RelationLtInteger
    extends RelationLt
{

    boolean holds()
    {
        return lvalue.getInteger() < rvalue.getInteger();
    }

    Relation getClone()
    {
        return new RelationLtInteger();
    }

    int getComparedType()
    {
        return 1;
    }
}
