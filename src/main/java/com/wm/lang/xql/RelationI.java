/*
 * Base for relations that upper-case the right operand's string once, right after the superclass
 * stores it, so later comparisons see the upper-cased form; compared type 3.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

abstract class RelationI
  extends Relation
{
    void setRValue (ResultSet rightResults)
      throws WattEvaluationException, WMDocumentException
    {
	super.setRValue (rightResults);
	rvalue.setString (rvalue.getString().toUpperCase());
    }

    int getComparedType()
    {
	return 3;
    }
}
