/*
 * Holds when the two operands read as booleans differ, and it reports compared type 0.
 */
package com.wm.lang.xql;

class RelationNeBoolean
    extends RelationNe
{

    boolean holds()
    {
        return lvalue.getBoolean() != rvalue.getBoolean();
    }

    Relation getClone()
    {
        return new RelationNeBoolean();
    }

    int getComparedType()
    {
        return 0;
    }
}
