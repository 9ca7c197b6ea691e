/*
 * Holds a string value unchanged from its lexical form, with size reporting its character count.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;

/**
 * String type canonical value representations
 */
public class VString extends CanonicalValue {

    String _value = null;

    public void setCanonicalValue(String lexRep) throws NSException {
        _value = lexRep;
    }

    /**
     * Compares with the other value's toString, so any canonical value whose string form matches
     * is equal; an unset value on either side never equals anything.
     */
    public boolean equals(CanonicalValue cValue) {
        if (cValue == null || _value == null)
            return false;
        else if (_value.equals(cValue.toString()))
            return true;
        else
            return false;
    }

    public int size() {
        if (_value != null)
            return _value.length();
        else // -1 indicates no value
            return -1;
    }

    public String toString() {
        return _value;
    }

    public int getType() {
        return TYPE_STRING;
    }

}
