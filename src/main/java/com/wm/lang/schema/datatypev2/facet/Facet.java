/*
 * Serves as the base type for schema facets and supplies a factory that maps a facet name to an
 * instance of the matching subclass. Subclasses receive their bound through setFacetValue, test
 * candidates in validate, and move their state through Values (setValues and getValues) and IData
 * (setFromData and getAsData). The defaults here either do nothing or return null or false. As a
 * result, a subclass that does not override validate rejects every value.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

public abstract class Facet implements W3CKeys,IDataPortable,
        ValuesCodable, Datatype2Keys {

    // Both arrays are indexed alike: each facet name maps to the class at the same position
    private static String[] _facetNames     = { "length", "minLength",
            "maxLength", "pattern", "enumeration", "minInclusive",
            "minExclusive", "maxInclusive", "maxExclusive",
            "totalDigits", "fractionDigits", "whiteSpace"  };

    /**
     * Classes are loaded by name at create time, so a class listed here that cannot be found
     * surfaces as an NSException rather than a compile error.
     */
    private static String[] _facetClassNames = { "com.wm.lang.schema.datatypev2.facet.FLength",
            "com.wm.lang.schema.datatypev2.facet.FMinLength", "com.wm.lang.schema.datatypev2.facet.FMaxLength",
            "com.wm.lang.schema.datatypev2.facet.FPattern", "com.wm.lang.schema.datatypev2.facet.FEnumeration",
            "com.wm.lang.schema.datatypev2.facet.FMinInclusive", "com.wm.lang.schema.datatypev2.facet.FMinExclusive",
            "com.wm.lang.schema.datatypev2.facet.FMaxInclusive", "com.wm.lang.schema.datatypev2.facet.FMaxExclusive",
            "com.wm.lang.schema.datatypev2.facet.FTotalDigits", "com.wm.lang.schema.datatypev2.facet.FFractionDigits",
            "com.wm.lang.schema.datatypev2.facet.FWhiteSpace"};

    /**
     * Finds facetType by an exact, case-sensitive match in _facetNames and instantiates the class
     * at the same index by reflection, which needs a public no-argument constructor. For example,
     * "maxLength" is at index 2 and yields an FMaxLength. A null name returns null.
     */
    public static Facet create(String facetType) throws NSException {

        Facet tf = null;

        if (facetType == null)
            return null;

        int size = _facetNames.length;
        int index;
        for (index = 0; index < size; index++)
            if (facetType.equals(_facetNames[index]))
                break;

        // The loop reached the end without a match, so the name is unknown.
        if (index == size)
            throw new NSException("Unknown facet name " + facetType);
        // Every reflection failure is rethrown as an NSException that carries the text of the
        // original exception.
        try {
            Class clazz = Class.forName(_facetClassNames[index]);
            tf = (Facet) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            throw new NSException(e.toString());
        } catch (SecurityException e) {
            throw new NSException(e.toString());
        } catch (IllegalAccessException e) {
            throw new NSException(e.toString());
        } catch (InstantiationException e) {
            throw new NSException(e.toString());
        }

        return tf;
    }

    public abstract void setFixed(boolean fix);

    public abstract boolean isFixed();

    public abstract void setFacetValue(String facetRep, int pType)
            throws NSException;

    /**
     * By default, validation fails for every value.
     */
    public boolean validate(String lexicalRep, CanonicalValue cValue) {
        return false;
    }

    /**
     * The default ignores the node and sets nothing.
     */
    public void setFacetValue(String facetRep, int pType, ElementNode eNode)
            throws NSException {
        // default behavior don't do anything
    }

    public CanonicalValue getValue() {
        return null;
    }

    public void setValues(Values value) {

    }

    public Values getValues() {
        return null;
    }

    public void setFromData(IData value) {
    }

    public IData getAsData() {
        return null;
    }

}
