/*
 * Holds when the upper-cased left string sorts strictly before the right string.
 */
package com.wm.lang.xql;

/**
 * Less than operator ([<)
 */
class RelationIltString
    extends RelationI
{

    boolean holds()
    {
        // Equal strings give 0 and fail, while an empty left against "x" gives -1 and holds.
        return lvalue.getString().toUpperCase().compareTo(rvalue.getString()) < 0;
    }

    Relation getClone()
    {
        return new RelationIltString();
    }

    int getRelationType()
    {
        return 8;
    }
}
