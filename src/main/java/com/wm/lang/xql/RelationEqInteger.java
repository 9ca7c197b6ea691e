/*
 * Holds when both operands' integer values are equal under ==; compared type 1.
 */
package com.wm.lang.xql;

class RelationEqInteger
  extends RelationEq
{
    boolean holds()
    {
	return lvalue.getInteger() == rvalue.getInteger();
    }

    Relation getClone()
    {
	return new RelationEqInteger();
    }

    int getComparedType()
    {
	return 1;
    }
}
