/*
 * Holds when the left string sorts strictly before the right under case-sensitive compareTo, so
 * "ab" against "abc" gives -1 and holds.
 */
package com.wm.lang.xql;

class RelationLtString
    extends RelationLt
{

    boolean holds()
    {
        return lvalue.getString().compareTo(rvalue.getString()) < 0;
    }

    Relation getClone()
    {
        return new RelationLtString();
    }

    int getComparedType()
    {
        return 3;
    }
}
