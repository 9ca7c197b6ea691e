/*
 * Holds when the left operand read as a float is at most the right one.
 */
package com.wm.lang.xql;

class RelationLeFloat
    extends RelationLe
{

    boolean holds()
    {
        // A NaN on either side makes this false, because NaN compares unequal to every value.
        return lvalue.getFloat() <= rvalue.getFloat();
    }

    Relation getClone()
    {
        return new RelationLeFloat();
    }

    int getComparedType()
    {
        return 2;
    }
}
