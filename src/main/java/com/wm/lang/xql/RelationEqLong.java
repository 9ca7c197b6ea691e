/*
 * Holds when both operands' long values are equal under ==; compared type 4.
 */
package com.wm.lang.xql;

class RelationEqLong
  extends RelationEq
{
    boolean holds()
    {
	return lvalue.getLong() == rvalue.getLong();
    }

    Relation getClone()
    {
	return new RelationEqLong();
    }

    int getComparedType()
    {
	return 4;
    }
}
