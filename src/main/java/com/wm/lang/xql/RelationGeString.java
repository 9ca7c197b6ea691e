/*
 * Holds when String.compareTo places the left string at or after the right one; compared type 3.
 */
package com.wm.lang.xql;

class RelationGeString
  extends RelationGe
{
    boolean holds()
    {
	return lvalue.getString().compareTo (rvalue.getString()) >= 0;
    }

    Relation getClone()
    {
	return new RelationGeString();
    }

    int getComparedType()
    {
	return 3;
    }
}
