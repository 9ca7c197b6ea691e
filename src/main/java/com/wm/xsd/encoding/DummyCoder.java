package com.wm.xsd.encoding;


import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;

/**
 * Writes nothing: the component only carries its children (or nothing at all).
 */
public class DummyCoder extends BaseComponentCoder implements IComponentCoder
{
    /**
     * Null tags write nothing; the writer still codes the node's children and asks for end tags.
     */
    public ITags createStartTags(Object component, IContext context)
    {
        return null;
    }

    public ITags createEndTags(Object component, IContext context)
    {
        return null;
    }
}
