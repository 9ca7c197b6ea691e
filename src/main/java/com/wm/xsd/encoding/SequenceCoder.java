/*
 * Writes an opening sequence tag, and its close as the end tag. The writer puts the group's
 * particles between them, in the order they were added.
 */
package com.wm.xsd.encoding;


import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;

/**
 * SequenceCoder encodes an XSSequence: &lt;xsd:sequence&gt; ... &lt;/xsd:sequence&gt;
 */
public class SequenceCoder extends BaseComponentCoder implements IComponentCoder
{
    public ITags createStartTags(Object component, IContext context)
    {
        ITags tags = getTags(context);
        tags.add("<xsd:sequence>");
        return tags;
    }

    public ITags createEndTags(Object component, IContext context)
    {
        ITags tags = getTags(context);
        tags.add(composeEndTag("xsd:sequence"));
        return tags;
    }
}
