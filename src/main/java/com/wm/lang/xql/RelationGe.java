/*
 * Base for the greater-or-equal relations; every subclass reports relation type 5.
 */
package com.wm.lang.xql;

abstract class RelationGe
  extends Relation
{
    int getRelationType()
    {
	return 5;
    }
}
