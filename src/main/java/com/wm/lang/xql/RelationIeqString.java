/*
 * Case-insensitive string equality through equalsIgnoreCase, relation type 6. It extends Relation
 * directly, not RelationI, so RelationI's upper-casing does not apply.
 */
package com.wm.lang.xql;

class RelationIeqString
  extends Relation
{
    boolean holds()
    {
	return lvalue.getString().equalsIgnoreCase (rvalue.getString());
    }

    Relation getClone()
    {
	return new RelationIeqString();
    }

    int getRelationType()
    {
	return 6;
    }

    int getComparedType()
    {
	return 3;
    }
}
