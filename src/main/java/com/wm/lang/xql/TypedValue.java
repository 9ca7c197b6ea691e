/*
 * Holds one comparison operand after a Typecaster has converted it; only the field for the
 * caster's result type is written, and the others keep their earlier values. So a reader must call
 * the getter that matches getResultType. getTypeString names a type code by its index into
 * TYPE_NAMES.
 */
package com.wm.lang.xql;

/**
 * A value brought to one of the compared types.
 */
final class TypedValue
{
    /**
     * Indices 0 to 4 match the type codes of Typecaster.getTypecaster, so getTypeString(3) gives
     * "string". Indices 5 and 6 only supply names here, and any index outside 0 to 6 gives
     * "unknown".
     */
    static final String[] TYPE_NAMES = { "boolean", "integer", "float", "string", "long", "element", "attribute" };

    boolean booleanValue;
    int integerValue;
    long longValue;
    float floatValue;
    String stringValue;

    void setBoolean(boolean b)  { booleanValue = b; }
    void setInteger(int i)      { integerValue = i; }
    void setLong(long l)        { longValue = l; }
    void setFloat(float f)      { floatValue = f; }
    void setString(String s)    { stringValue = s; }

    boolean getBoolean()        { return booleanValue; }
    int getInteger()            { return integerValue; }
    long getLong()              { return longValue; }
    float getFloat()            { return floatValue; }
    String getString()          { return stringValue; }

    static String getTypeString(int type)
    {
        return (type >= 0 && type < TYPE_NAMES.length) ? TYPE_NAMES[type] : "unknown";
    }
}
