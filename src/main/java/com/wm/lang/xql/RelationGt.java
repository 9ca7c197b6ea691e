/*
 * Base for the greater-than relations; every subclass reports relation type 4.
 */
package com.wm.lang.xql;

abstract class RelationGt
  extends Relation
{
    int getRelationType()
    {
	return 4;
    }
}
