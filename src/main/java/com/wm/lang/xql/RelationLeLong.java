/*
 * Holds when the left long is at most the right one, so 3 against 3 holds and 4 against 3 fails.
 */
package com.wm.lang.xql;

class RelationLeLong
    extends RelationLe
{

    boolean holds()
    {
        return lvalue.getLong() <= rvalue.getLong();
    }

    Relation getClone()
    {
        return new RelationLeLong();
    }

    int getComparedType()
    {
        return 4;
    }
}
