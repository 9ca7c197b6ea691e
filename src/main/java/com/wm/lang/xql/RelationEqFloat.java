/*
 * Holds when both operands' float values are equal under ==; compared type 2.
 */
package com.wm.lang.xql;

class RelationEqFloat
  extends RelationEq
{
    boolean holds()
    {
	return lvalue.getFloat() == rvalue.getFloat();
    }

    Relation getClone()
    {
	return new RelationEqFloat();
    }

    int getComparedType()
    {
	return 2;
    }
}
