/*
 * Base for the equality relations; every subclass reports relation type 0.
 */
package com.wm.lang.xql;

abstract class RelationEq
  extends Relation
{
    int getRelationType()
    {
	return 0;
    }
}
