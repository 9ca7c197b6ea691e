/*
 * Holds when the left float value is strictly greater than the right; compared type 2.
 */
package com.wm.lang.xql;

class RelationGtFloat
  extends RelationGt
{
    boolean holds()
    {
	return lvalue.getFloat() > rvalue.getFloat();
    }

    Relation getClone()
    {
	return new RelationGtFloat();
    }

    int getComparedType()
    {
	return 2;
    }
}
