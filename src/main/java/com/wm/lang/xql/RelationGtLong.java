/*
 * Holds when the left long value is strictly greater than the right; compared type 4.
 */
package com.wm.lang.xql;

class RelationGtLong
  extends RelationGt
{
    boolean holds()
    {
	return lvalue.getLong() > rvalue.getLong();
    }

    Relation getClone()
    {
	return new RelationGtLong();
    }

    int getComparedType()
    {
	return 4;
    }
}
