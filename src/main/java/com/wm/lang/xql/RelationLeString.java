/*
 * Holds when the left string sorts at or before the right under case-sensitive compareTo.
 */
package com.wm.lang.xql;

class RelationLeString
    extends RelationLe
{

    boolean holds()
    {
        // Upper case sorts first, so "Z" against "a" gives 90-97 = -7 and the relation holds.
        return lvalue.getString().compareTo(rvalue.getString()) <= 0;
    }

    Relation getClone()
    {
        return new RelationLeString();
    }

    int getComparedType()
    {
        return 3;
    }
}
