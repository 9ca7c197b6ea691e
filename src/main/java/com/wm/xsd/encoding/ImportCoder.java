/*
 * Writes one self-closing import tag carrying the namespace and schema location as escaped
 * attributes. Each attribute is left out when null, and the tag is marked empty so no end tags are
 * requested.
 */
package com.wm.xsd.encoding;

import com.wm.xsd.component.XSImport;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;

/**
 * ImportCoder encodes an XSImport: &lt;xsd:import namespace= [schemaLocation=]/&gt;
 */
public class ImportCoder extends BaseComponentCoder implements IComponentCoder
{
    public ITags createStartTags(Object component, IContext context)
    {
        ITags tags = getTags(context);
        XSImport imprt = (XSImport) component;
        StringBuffer buf = new StringBuffer("<xsd:import");
        // A null namespace gives an import with no namespace attribute.
        if (imprt.getNamespace() != null)
            buf.append(composeAttribute("namespace", imprt.getNamespace().toString()));
        if (imprt.getSchemaLocation() != null)
            buf.append(composeAttribute("schemaLocation", imprt.getSchemaLocation()));
        buf.append("/>");
        tags.add(buf.toString());
        tags.setEmptyTag(true);
        return tags;
    }

    public ITags createEndTags(Object component, IContext context)
    {
        return null;
    }
}
