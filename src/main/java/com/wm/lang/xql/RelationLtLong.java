/*
 * Holds when the left long is strictly less than the right one, and it reports compared type 4.
 */
package com.wm.lang.xql;

class RelationLtLong
    extends RelationLt
{

    boolean holds()
    {
        return lvalue.getLong() < rvalue.getLong();
    }

    Relation getClone()
    {
        return new RelationLtLong();
    }

    int getComparedType()
    {
        return 4;
    }
}
