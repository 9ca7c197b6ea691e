/*
 * Holds when the left float is strictly below the right, and a NaN on either side makes it false.
 */
package com.wm.lang.xql;

class RelationLtFloat
    extends RelationLt
{

    boolean holds()
    {
        return lvalue.getFloat() < rvalue.getFloat();
    }

    Relation getClone()
    {
        return new RelationLtFloat();
    }

    int getComparedType()
    {
        return 2;
    }
}
