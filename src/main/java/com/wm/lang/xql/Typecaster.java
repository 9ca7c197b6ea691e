package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

/**
 * Brings a value of one side of a comparison to the type both sides are
 * compared in.
 */
abstract class Typecaster
{
    abstract void setValue(TypedValue tv, Object value) throws WattEvaluationException, WMDocumentException;

    /** The type the value is brought to. */
    abstract int getResultType();

    /**
     * The caster for a value of fromType compared with one of otherType,
     * or null when the two can't be compared. Types: 0 boolean, 1 integer,
     * 2 float, 3 string, 4 long.
     */
    static Typecaster getTypecaster(int fromType, int otherType)
    {
        // Both sides end in the same type: integer against long gives CastIntegerObjectToLong on
        // one side and CastLongObjectToLong on the other.
        switch (fromType) {
            case 0:
                // A boolean compares only with a boolean or a string.
                return (otherType == 0 || otherType == 3) ? new CastBooleanObjectToBoolean() : null;
            case 1:
                switch (otherType) {
                    case 1: case 3: return new CastIntegerObjectToInteger();
                    case 2: return new CastIntegerObjectToFloat();
                    case 4: return new CastIntegerObjectToLong();
                    default: return null;
                }
            case 2:
                // Float wins over integer, long and string, but not over boolean, which gives
                // null.
                return (otherType >= 1 && otherType <= 4) ? new CastFloatObjectToFloat() : null;
            case 4:
                switch (otherType) {
                    case 1: case 3: case 4: return new CastLongObjectToLong();
                    case 2: return new CastLongObjectToFloat();
                    default: return null;
                }
            case 3:
                switch (otherType) {
                    case 0: return new CastStringObjectToBoolean();
                    // A string against an integer is cast to integer, while the integer side stays
                    // integer (case 1, otherType 3).
                    case 1: return new CastStringObjectToInteger();
                    case 2: return new CastStringObjectToFloat();
                    case 3: return new CastStringObjectToString();
                    case 4: return new CastStringObjectToLong();
                    default: return null;
                }
            // Types without a caster, such as 5 and 6, give null.
            default:
                return null;
        }
    }
}
