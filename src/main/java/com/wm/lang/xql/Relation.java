package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

/**
 * A comparison of two values brought to a common type. Relation types:
 * 0 EQ, 1 NE, 2 LT, 3 LE, 4 GT, 5 GE, and 6-11 the same ignoring case.
 */
abstract class Relation
{
    static final String[] TYPE_NAMES = { "EQ", "NE", "LT", "LE", "GT", "GE",
                                         "IEQ", "INE", "ILT", "ILE", "IGT", "IGE" };

    /** Prototypes by relation type and compared type (0 boolean, 1 integer, 2 float, 3 string, 4 long). */
    static final Relation[][] prototypes = {
        { new RelationEqBoolean(), new RelationEqInteger(), new RelationEqFloat(), new RelationEqString(), new RelationEqLong() },
        { new RelationNeBoolean(), new RelationNeInteger(), new RelationNeFloat(), new RelationNeString(), new RelationNeLong() },
        { null, new RelationLtInteger(), new RelationLtFloat(), new RelationLtString(), new RelationLtLong() },
        { null, new RelationLeInteger(), new RelationLeFloat(), new RelationLeString(), new RelationLeLong() },
        { null, new RelationGtInteger(), new RelationGtFloat(), new RelationGtString(), new RelationGtLong() },
        { null, new RelationGeInteger(), new RelationGeFloat(), new RelationGeString(), new RelationGeLong() },
        { null, null, null, new RelationIeqString(), null },
        { null, null, null, new RelationIneString(), null },
        { null, null, null, new RelationIltString(), null },
        { null, null, null, new RelationIleString(), null },
        { null, null, null, new RelationIgtString(), null },
        { null, null, null, new RelationIgeString(), null },
    };

    /**
     * Each relation holds its own left and right values, so one instance must not serve two
     * comparisons at once. The shared prototypes are reached through getClone.
     */
    TypedValue lvalue = new TypedValue();
    TypedValue rvalue = new TypedValue();
    Typecaster lcaster;
    Typecaster rcaster;

    void setLCaster(Typecaster caster)
    {
        lcaster = caster;
    }

    void setRCaster(Typecaster caster)
    {
        rcaster = caster;
    }

    void setLValue(Object value) throws WattEvaluationException, WMDocumentException
    {
        // The casters must be set first; without one this throws.
        lcaster.setValue(lvalue, value);
    }

    /** Takes the right value from the first value of the set. */
    void setRValue(ResultSet rightResults) throws WattEvaluationException, WMDocumentException
    {
        // Only the first value of the set is compared, so the set must not be empty.
        rcaster.setValue(rvalue, rightResults.getValue(0));
    }

    abstract boolean holds();

    abstract Relation getClone();

    abstract int getRelationType();

    abstract int getComparedType();

    /** The prototype for the relation and compared type, or null. */
    static Relation getRelation(int relationType, int comparedType)
    {
        // Out-of-range types give null rather than an index exception. 4, for long, is the last
        // compared type.
        if (relationType < 0 || relationType >= prototypes.length || comparedType < 0 || comparedType > 4)
            return null;
        // This is also null where the table has no entry. For example, (2, 0) orders booleans and
        // (6, 1) compares integers ignoring case.
        return prototypes[relationType][comparedType];
    }

    static String getTypeString(int relationType)
    {
        // A type outside 0 to 11 reads as "UNKNOWN".
        return (relationType >= 0 && relationType < TYPE_NAMES.length) ? TYPE_NAMES[relationType] : "UNKNOWN";
    }
}
