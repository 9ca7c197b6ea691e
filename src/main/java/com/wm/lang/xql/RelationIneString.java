/*
 * Holds when the two string values differ ignoring case, and it reports compared type 3, as the
 * other string relations here do.
 */
package com.wm.lang.xql;

/**
 * Non-equal relationship ([!=]).
 */
class RelationIneString
    extends Relation
{

    boolean holds()
    {
        // equalsIgnoreCase treats "Abc" and "aBC" as equal, so this returns false for them.
        return !lvalue.getString().equalsIgnoreCase(rvalue.getString());
    }

    Relation getClone()
    {
        return new RelationIneString();
    }

    int getRelationType()
    {
        return 7;
    }

    int getComparedType()
    {
        return 3;
    }
}
