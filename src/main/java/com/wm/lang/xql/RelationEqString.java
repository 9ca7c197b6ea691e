/*
 * Holds when String.equals finds both operands' strings equal, case included; compared type 3.
 */
package com.wm.lang.xql;

class RelationEqString
  extends RelationEq
{
    boolean holds()
    {
	return lvalue.getString().equals (rvalue.getString());
    }

    Relation getClone()
    {
	return new RelationEqString();
    }

    int getComparedType()
    {
	return 3;
    }
}
