package com.wm.lang.xql;

/**
 * Less than or equal relationship (<=).
 */
abstract class RelationLe
    extends Relation
{
    int getRelationType()
    {
        // Relation type code shared by every typed <= subclass.
        return 3;
    }
}
