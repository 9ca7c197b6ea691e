/*
 * Holds when the two float values differ, and a NaN operand always makes it hold.
 */
package com.wm.lang.xql;

class RelationNeFloat
    extends RelationNe
{

    boolean holds()
    {
        return lvalue.getFloat() != rvalue.getFloat();
    }

    Relation getClone()
    {
        return new RelationNeFloat();
    }

    int getComparedType()
    {
        return 2;
    }
}
