/*
 * Holds when the left integer value is at least the right one; compared type 1.
 */
package com.wm.lang.xql;

class RelationGeInteger
  extends RelationGe
{
    boolean holds()
    {
	return lvalue.getInteger() >= rvalue.getInteger();
    }

    Relation getClone()
    {
	return new RelationGeInteger();
    }

    int getComparedType()
    {
	return 1;
    }
}
