package com.wm.lang.schema.xsd;

import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>Facets</code> class is a <code>Hashtable</code>, which
 * is specifically used to interpret the composition of facets, which might occur
 * multiple times in a restriction (like <code>enumeration</code>s or <code>pattern</code>)
 */
public class Facets extends Hashtable
{
    /**
     * Default Constructor
     */
    Facets()
    {
        // 11 is only an initial capacity for the facet table.
        super(11);
    }

    /**
     * Creates a &quot;value&quot; for the given facet.
     * Handles multiple values of a facet by creating a list.
     *
     * @param key <code>Object</code> Is the name for the facet.
     * @param value <code>Object</code> Is the value for this facet.
     * @return <code>Object</code> Is an <code>Object</code> representing the
     * (computed) facet value.
     */
    public synchronized Object put(Object key, Object value)
    {
        Vector vec;
        // Only pattern and enumeration may repeat, so they accumulate in a Vector. Any other facet
        // given twice keeps just the last value.
        if (!(key.equals("pattern") || key.equals("enumeration")))
            return super.put(key, value);
        if (containsKey(key))
        {
            vec = (Vector)get(key);
            vec.addElement(value);
            // Unlike Hashtable.put, this returns the accumulated Vector rather than the previous
            // value.
            return vec;
        }
        vec = new Vector();
        vec.addElement(value);
        // On the first value this returns null, since the key was absent.
        return super.put(key, vec);
    }

    /**
     * Composes the facets into a <code>Values</code> instance, with the
     * multi-valued facets converted to string arrays.
     *
     * @return Values Is the composed facet list of this type.
     */
    public Values compose()
    {
        Vector vec;
        String [] strArray;
        // The copy still holds Vectors for the multi-valued facets; they are replaced below. The
        // Vectors must hold Strings, or copyInto throws ArrayStoreException.
        Values facets = new Values(this);
        if (containsKey("pattern"))
        {
            vec = (Vector)get("pattern");
            strArray = new String[vec.size()];
            vec.copyInto(strArray);
            facets.put("pattern", strArray);
        }
        if (containsKey("enumeration"))
        {
            vec = (Vector)get("enumeration");
            strArray = new String[vec.size()];
            vec.copyInto(strArray);
            facets.put("enumeration", strArray);
        }
        return facets;
    }

    /**
     * Composes the facets into an array of <code>Constraint</code>s.
     *
     * @return Constraint[] Is the composed constraint list of this type, or
     * <code>null</code> if there are no facets.
     */
    public Constraint[] composeConstraint(ElementNode node)
    {
        Vector vec;
        String [] strArray;
        Constraint temp;
        Constraint [] facets = null;
        if (containsKey("pattern"))
        {
            vec = (Vector)get("pattern");
            strArray = new String[vec.size()];
            vec.copyInto(strArray);
            temp = Constraint.create(Datatype2Keys.FACET_PATTERN, strArray, false);
            // super.put bypasses the accumulating put above. Otherwise the Constraint would be
            // appended to the pattern Vector instead of replacing it. This changes the table
            // itself, not a copy.
            super.put("pattern", temp);
        }
        if (containsKey("enumeration"))
        {
            vec = (Vector)get("enumeration");
            strArray = new String[vec.size()];
            vec.copyInto(strArray);
            temp = Constraint.create(Datatype2Keys.FACET_ENUMERATION, strArray, false, node);
            // Same bypass as for pattern; the Vector is replaced by the enumeration Constraint.
            super.put("enumeration", temp);
        }
        int i = 0;
        int size = size();
        if (size > 0)
        {
            // Every value must by now be a Constraint, or the cast below throws
            // ClassCastException. Array order follows Hashtable enumeration, not the order in
            // which facets were added.
            facets = new Constraint[size];
            Enumeration enumeration = elements();
            while (enumeration.hasMoreElements())
            {
                facets[i] = (Constraint)enumeration.nextElement();
                i++;
            }
            return facets;
        }
        // Null, not an empty array, when there are no facets.
        return facets;
    }

}
