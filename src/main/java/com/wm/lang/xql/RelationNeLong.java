/*
 * Holds when the left and right long values differ, and it reports compared type 4.
 */
package com.wm.lang.xql;

class RelationNeLong
    extends RelationNe
{

    boolean holds()
    {
        return lvalue.getLong() != rvalue.getLong();
    }

    Relation getClone()
    {
        return new RelationNeLong();
    }

    int getComparedType()
    {
        return 4;
    }
}
