package com.wm.xsd.encoding;

import com.wm.util.QName;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSElementReference;

public class ElementRefCoder extends BaseComponentCoder implements IComponentCoder
{
    public ElementRefCoder()
    {

    }
    /**
     * This is first method that is invoked during the creation of a XSD component.
     *
     * @param component  - component to encode
     * @param encodingContext  - current encoding context
     * @returns ITags
     */
    public ITags createStartTags(Object component, IContext encodingContext)
    {
        ITags acc = this.getTags(encodingContext);
        XSElementReference eRef = (XSElementReference)component;
        Object preComp = encodingContext.previousComponent();
        StringBuffer buf = new StringBuffer();
        synchronized(buf){
            buf.append('<');
            buf.append("xsd:element");
            QName refQName = eRef.getQName();
            buf.append(composeAttribute("ref", composeQName(refQName, encodingContext)));
            // Occurrence bounds are written only when the previous component is exactly
            // XSElementParticle.
            if(preComp.getClass() == (xsElementParticleClass!=null ? xsElementParticleClass : (xsElementParticleClass = loadClass("com.wm.xsd.component.XSElementParticle"))))
            {
                String maxOccurStr = "unbounded";
                int minOccurs = ((XSElementParticle)preComp).getMinOccurs();
                int maxOccurs = ((XSElementParticle)preComp).getMaxOccurs();
                if(maxOccurs != -1){
                    maxOccurStr = String.valueOf(maxOccurs);
                }

                if(minOccurs != 1){
                    buf.append(composeAttribute("minOccurs", String.valueOf(minOccurs)));
                }
                if(maxOccurs != 1){
                    buf.append(composeAttribute("maxOccurs", maxOccurStr));
                }
            }
            buf.append("/>");
        }
        acc.add(buf.toString());
        acc.setEmptyTag(true);
        return acc;
    }
    
    /**
     * This is last method that is invoked during the creation of a XSD component.
     * A reference is written as an empty tag, so there are no end tags.
     *
     * @param component  - component to encode
     * @param encodingContext  - current encoding context
     * @returns null
     */
    public ITags createEndTags(Object component, IContext encodingContext)
    {
        // Returns null rather than an empty set of tags, so callers must allow for null.
        return null;
    }
    
    static Class loadClass(String path)
    {
        Class retClass = null;
        try
        {
            retClass = Class.forName(path);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }

        return retClass;
    }
    static Class xsElementParticleClass;
}
