/*
 * Holds when both operands' boolean values are equal; compared type 0.
 */
package com.wm.lang.xql;

class RelationEqBoolean
  extends RelationEq
{
    boolean holds()
    {
	return lvalue.getBoolean() == rvalue.getBoolean();
    }

    Relation getClone()
    {
	return new RelationEqBoolean();
    }

    int getComparedType()
    {
	return 0;
    }
}
