/*
 * Stores one schema facet constraint as a FixedData record with five slots: facet type, lexical
 * values, fixed flag, element node and QName array. The static create methods turn either a facet
 * name or a FACET_* code into a call to the private constructor, which writes every slot through
 * the setters. The name lookup in create(String, ...) and the reverse lookup in getName both rely
 * on _facetNames and _facetTypes being parallel arrays. Getters fall back to TYPE_UNKNOWN or false
 * when a slot holds nothing.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.FixedData;
import com.wm.data.MBoolean;
import com.wm.data.MInteger;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

/**
 * A facet constraint: the facet type, its lexical values and whether it is fixed.
 */
public
class
Constraint
extends FixedData
implements Datatype2Keys, W3CKeys, XSNode {
    // private ivars
    private int FACET_TYPE = nextID();
    /**
     * The five slot ids are taken from nextID() in the same order as the five rows that
     * s_constraint lists.
     */
    private int VALUE = nextID();
    private int FIXED = nextID();
    private int ELEMENT_NODE = nextID();
    private int QNAME_ARRAY = nextID();

    /**
     * Paired by index with _facetTypes: for example index 3 holds "pattern" and FACET_PATTERN,
     * whose value is also 3, so a new facet has to go at the same position in both arrays.
     */
    static String[] _facetNames = { "length", "minLength",
      "maxLength",
      "pattern", "enumeration", "minInclusive",
      "minExclusive", "maxInclusive",
      "maxExclusive", "totalDigits", "fractionDigits",
      "whiteSpace" };
    static int[] _facetTypes = { Datatype2Keys.FACET_LENGTH, Datatype2Keys.FACET_MIN_LENGTH,
      Datatype2Keys.FACET_MAX_LENGTH, Datatype2Keys.FACET_PATTERN, Datatype2Keys.FACET_ENUMERATION,
      Datatype2Keys.FACET_MIN_INCLUSIVE, Datatype2Keys.FACET_MIN_EXCLUSIVE, Datatype2Keys.FACET_MAX_INCLUSIVE,
      Datatype2Keys.FACET_MAX_EXCLUSIVE, Datatype2Keys.FACET_TOTAL_DIGITS, Datatype2Keys.FACET_FRACTION_DIGITS,
      Datatype2Keys.FACET_WHITE_SPACE };

    static final int TYPE_UNKNOWN = -1;

    /**
     * Builds a fresh table on each call with every value null, so a new Constraint starts with all
     * slots unset.
     */
    static final Object[][] s_constraint() {
      return new Object[][] {
               { "facetType", null },
               { "value", null },
               { "fixed", null },
               { "elementNode", null },
               { "qNameArray", null }
            };
    }

    public static Constraint create() {
        return new Constraint();
    }

    public
    Constraint() {
        super(s_constraint());
    }

    private
    Constraint(int type, String[] value, boolean isFixed,
               com.wm.lang.xml.ElementNode node, com.wm.util.QName[] qnArray) {
        // this() builds the empty slot table that the setters below then fill.
        this();
        setFacetType(type);
        setValue(value);
        setFixed(isFixed);
        setElementNode(node);
        setQNameArray(qnArray);
    }

    public static
    Constraint create(String stype, String[] value, boolean isFixed) {
        // Case-sensitive linear search: a name such as "MaxLength" or a null stype leaves index at
        // -1, and the method returns null instead of a Constraint.
        int index = -1;
        for (int i=0; i<_facetNames.length; i++) {
            if (_facetNames[i].equals(stype)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            int type = _facetTypes[index];
            return new Constraint(type, value, isFixed, null, null);
        }
        return null;
    }

    public static
    Constraint create(int type, String[] value, boolean isFixed) {
        return new Constraint(type, value, isFixed, null, null);
    }

    public static
    Constraint create(int type, String[] value, boolean isFixed, ElementNode enode) {
        return new Constraint(type, value, isFixed, enode, null);
    }

    public static
    Constraint create(int type, String[] value, boolean isFixed, com.wm.util.QName[] qnArray) {
        return new Constraint(type, value, isFixed, null, qnArray);
    }

    public
    int
    getFacetType() {
        // An unset slot yields TYPE_UNKNOWN (-1), which none of the FACET_* codes uses.
        MInteger i = (MInteger)get(FACET_TYPE);
        if (i != null) {
            return i.intValue();
        }
        return TYPE_UNKNOWN;
    }

    public
    String[]
    getValue() {
        return (String[])get(VALUE);
    }

    public boolean
    getFixed() {
        MBoolean b = (MBoolean)get(FIXED);
        if (b != null) {
            return b.booleanValue();
        }
        return false;
    }

    public
    String
    getName() {
        // Reverse of the lookup in create(String, ...); TYPE_UNKNOWN or any code missing from
        // _facetTypes gives null.
        int ft = getFacetType();
        for (int i=0; i<_facetTypes.length; i++) {
            if (ft == _facetTypes[i]) {
                return _facetNames[i];
            }
        }
        return null;
    }

    //--------------------------------------------------

    public
    ElementNode
    getElementNode() {
         return ((ElementNode)get(ELEMENT_NODE));
    }

    //---------------------------------------------------

    public
    QName[]
    getQNameArray() {
        return (QName[])get(QNAME_ARRAY);
    }

    /**
     * setFacetType
     * one of the FACET_* constants
     */
    void
    setFacetType(int type) {
        set(FACET_TYPE, new MInteger(type));
    }

    public void
    setValue(String[] m) {
        set(VALUE, m);
    }

    public void
    setValue(String s) {
        // Wraps a single lexical value in a one-element array so it is stored the same way as with
        // setValue(String[]).
        String[] sa = { s };
        setValue(sa);
    }

    public void
    setFixed(boolean isFixed) {
        set(FIXED, new MBoolean(isFixed));
    }

    public
    void
    setElementNode(ElementNode eNode) {
        set(ELEMENT_NODE, eNode);
    }

    public
    void
    setQNameArray(QName[] qnArray) {
        set(QNAME_ARRAY, qnArray);
    }

    public
    String
    toString() {
        StringBuffer sb = new StringBuffer();
        // Prints the type code, name, values and fixed flag, each followed by a blank line; the
        // element node and QName array are left out.
        sb.append(getFacetType() + "\n" + "\n");
        sb.append(getName() + "\n" + "\n");
        sb.append(getValue() + "\n" + "\n");
        sb.append(getFixed() + "\n" + "\n");
        return sb.toString();
    }

    public
    boolean
    isTerminal() {
        return true;
    }
}
