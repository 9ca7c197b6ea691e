/*
 * Holds when String.compareTo places the left string strictly after the right one; compared type
 * 3.
 */
package com.wm.lang.xql;

class RelationGtString
  extends RelationGt
{
    boolean holds()
    {
	return lvalue.getString().compareTo (rvalue.getString()) > 0;
    }

    Relation getClone()
    {
	return new RelationGtString();
    }

    int getComparedType()
    {
	return 3;
    }
}
