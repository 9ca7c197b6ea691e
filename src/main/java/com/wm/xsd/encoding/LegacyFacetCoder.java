/*
 * Turns a legacy facet into self-closing XSD facet tags. The facet name is first translated by
 * SimpleTypeHelper.mapFacets, and nothing is written when the translated name or the value is
 * null. Enumeration and pattern give one tag per string, other facets one tag from the value's
 * toString, and no tag ever carries fixed. createEndTags adds nothing.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatype.LegacyFacet;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.util.SimpleTypeHelper;

/**
 * This class is responsible for generating the encoded XSD elements for LegacyFacets.
 */
public class LegacyFacetCoder extends BaseComponentCoder implements IComponentCoder
{

    public ITags createStartTags(Object component, IContext encodingContext)
    {
        ITags acc = this.getTags(encodingContext);
        LegacyFacet facet = (LegacyFacet)component;
        String facetName = facet.getName();
        Object value = facet.getValue();
        String tempString = null;
        // A null result means the facet has no XSD form and is skipped.
        facetName = SimpleTypeHelper.mapFacets(facetName);
        if((facetName != null) && (value != null))
        {
            if(facetName.equals("enumeration") || facetName.equals("pattern"))
            {
                // For these facets the value must be a String[]; any other type throws
                // ClassCastException.
                String[] va = (String[])value;
                for(int j = 0; j < va.length; j++)
                {
                    tempString = Strings.cat("<xsd:", facetName, composeAttribute("value", va[j]), "/>");
                    acc.add(tempString);
                }
            } else
            {
                    // Whatever the value object is, it is written through its toString.
                    tempString = Strings.cat("<xsd:", facetName, composeAttribute("value", value.toString()), "/>");
                    acc.add(tempString);
            }
        }
        // Set even when no tag was added.
        acc.setEmptyTag(true);
        return acc;
    }

    public ITags createEndTags(Object component, IContext encodingContext)
    {
        return this.getTags(encodingContext);
    }
}
