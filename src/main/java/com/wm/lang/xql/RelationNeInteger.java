/*
 * Holds when the left and right integer values differ, and it reports compared type 1.
 */
package com.wm.lang.xql;

class RelationNeInteger
    extends RelationNe
{

    boolean holds()
    {
        return lvalue.getInteger() != rvalue.getInteger();
    }

    Relation getClone()
    {
        return new RelationNeInteger();
    }

    int getComparedType()
    {
        return 1;
    }
}
