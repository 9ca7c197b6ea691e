/*
 * Holds when the left long value is at least the right; compared type 4.
 */
package com.wm.lang.xql;

class RelationGeLong
  extends RelationGe
{
    boolean holds()
    {
	return lvalue.getLong() >= rvalue.getLong();
    }

    Relation getClone()
    {
	return new RelationGeLong();
    }

    int getComparedType()
    {
	return 4;
    }
}
