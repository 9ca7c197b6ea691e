/*
 * Holds when the upper-cased left string sorts strictly after the right string.
 */
package com.wm.lang.xql;

/**
 * Greater than operator ([>)
 */
class RelationIgtString
    extends RelationI
{

    boolean holds()
    {
        // Upper-casing makes "abc" against "ABC" give 0, so this relation fails.
        return lvalue.getString().toUpperCase().compareTo(rvalue.getString()) > 0;
    }

    Relation getClone()
    {
        return new RelationIgtString();
    }

    int getRelationType()
    {
        return 10;
    }
}
