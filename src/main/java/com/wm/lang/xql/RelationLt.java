/*
 * Base for the strict less-than relations, fixing their relation type at 2.
 */
package com.wm.lang.xql;

/**
 * Less than operator (<)
 */
abstract class RelationLt
    extends Relation
{
    int getRelationType()
    {
        return 2;
    }
}
