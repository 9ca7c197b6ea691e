/*
 * Holds when the left integer value is strictly greater than the right; compared type 1.
 */
package com.wm.lang.xql;

class RelationGtInteger
  extends RelationGt
{
    boolean holds()
    {
	return lvalue.getInteger() > rvalue.getInteger();
    }

    Relation getClone()
    {
	return new RelationGtInteger();
    }

    int getComparedType()
    {
	return 1;
    }
}
