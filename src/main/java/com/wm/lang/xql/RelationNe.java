/*
 * Base for the not-equal relations, fixing their relation type at 1.
 */
package com.wm.lang.xql;

/**
 * Not-equal relationship (!=).
 */
abstract class RelationNe
    extends Relation
{
    int getRelationType()
    {
        return 1;
    }
}
