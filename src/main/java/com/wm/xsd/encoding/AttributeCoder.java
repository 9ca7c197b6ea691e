/*
 * Writes an attribute declaration from the local part of its name. A named type goes in a type
 * attribute and closes the tag at once. An unnamed type leaves the tag open so the type's own
 * coder writes inside it, and createEndTags closes it afterwards.
 */
package com.wm.xsd.encoding;

import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSTypeDefinition;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;

/**
 * AttributeCoder encodes an XSAttribute: &lt;xsd:attribute name= type= [use="required"]/&gt;,
 * or with an inline simple type when the type has no name.
 */
public class AttributeCoder extends BaseComponentCoder implements IComponentCoder
{
    public ITags createStartTags(Object component, IContext context)
    {
        ITags tags = getTags(context);
        XSAttribute attr = (XSAttribute) component;
        XSTypeDefinition type = attr.getTypeDefinition();
        StringBuffer buf = new StringBuffer("<xsd:attribute");
        String name = attr.getQName().getNCName();
        buf.append(composeAttribute("name", name));
        if (type != null && type.getQName() != null)
            buf.append(composeAttribute("type", composeQName(type.getQName(), context)));
        if (attr.getRequired())
            buf.append(composeAttribute("use", "required"));
        // For example, a required attribute "id" of a named string type gives <xsd:attribute
        // name="id" type="p:string" use="required"/>, where p is the context's prefix. An
        // attribute with no type is closed at once too.
        boolean empty = type == null || type.getQName() != null;
        buf.append(empty ? "/>" : ">");
        tags.add(buf.toString());
        tags.setEmptyTag(empty);
        return tags;
    }

    public ITags createEndTags(Object component, IContext context)
    {
        ITags tags = getTags(context);
        tags.add(composeEndTag("xsd:attribute"));
        return tags;
    }
}
