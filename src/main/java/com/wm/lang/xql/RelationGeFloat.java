/*
 * Holds when the left float value is at least the right; compared type 2.
 */
package com.wm.lang.xql;

class RelationGeFloat
  extends RelationGe
{
    boolean holds()
    {
	return lvalue.getFloat() >= rvalue.getFloat();
    }

    Relation getClone()
    {
	return new RelationGeFloat();
    }

    int getComparedType()
    {
	return 2;
    }
}
