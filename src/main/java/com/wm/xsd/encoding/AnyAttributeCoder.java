/*
 * Always writes the same self-closing anyAttribute tag with lax processing and reads nothing from
 * the component. The tag is marked empty, so the writer never asks for end tags.
 */
package com.wm.xsd.encoding;


import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;

/**
 * AnyAttributeCoder encodes an XSAnyAttribute: &lt;xsd:anyAttribute processContents="lax"/&gt;
 */
public class AnyAttributeCoder extends BaseComponentCoder implements IComponentCoder
{
    public ITags createStartTags(Object component, IContext context)
    {
        ITags tags = getTags(context);
        tags.add("<xsd:anyAttribute" + composeAttribute("processContents", "lax") + "/>");
        tags.setEmptyTag(true);
        return tags;
    }

    public ITags createEndTags(Object component, IContext context)
    {
        return null;
    }
}
