/*
 * Writes an XSElement as an xsd:element tag carrying name, nillable, type and, when the previous
 * component is an XSElementParticle, minOccurs and maxOccurs. An element with a type QName gets a
 * self-closing tag flagged as empty; one without is left open for nested type content.
 * createEndTags supplies the closing xsd:element tag.
 */
package com.wm.xsd.encoding;

import com.wm.util.QName;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSTypeDefinition;

public class ElementCoder extends BaseComponentCoder implements IComponentCoder
{
    public ElementCoder()
    {

    }

    /**
     * This is first method that is invoked during the encoding of a XSD component.
     * @param component  - component to encode
     * @param encodingContext  - current encoding context
     * @returns ITags
     */
    public ITags createStartTags(Object component, IContext encodingContext)
    {
        ITags acc = this.getTags(encodingContext);
        XSElement elem = (XSElement)component;
        Object preComp = encodingContext.previousComponent();
        boolean nillable = elem.isNillable();
        XSTypeDefinition type = elem.getTypeDefinition();
        // Null when the element has no type definition or the type has no QName; this decides
        // whether the tag is closed at once.
        QName typeQName = (type != null) ? type.getQName() : null;

        StringBuffer buf = new StringBuffer();
        synchronized(buf){
            buf.append('<');
            buf.append("xsd:element");
            QName elemQName = elem.getQName();
            // The element must have a QName; only its NCName is written.
            String elemName = elemQName.getNCName();
            buf.append(composeAttribute("name", elemName));
            if(nillable){
                buf.append(composeAttribute("nillable", "true"));
            }
            if( typeQName != null){
                buf.append(composeAttribute("type", composeQName(typeQName, encodingContext)));
            }

            // Occurrence attributes come only from an XSElementParticle directly before the
            // element, matched by exact class.
            if(preComp.getClass() == (xsElementParticleClass!=null ? xsElementParticleClass : (xsElementParticleClass = loadClass("com.wm.xsd.component.XSElementParticle"))))
            {
                // A maxOccurs of -1 is written as "unbounded"; any other value is written as its
                // number.
                String maxOccurStr = "unbounded";
                int minOccurs = ((XSElementParticle)preComp).getMinOccurs();
                int maxOccurs = ((XSElementParticle)preComp).getMaxOccurs();
                if(maxOccurs != -1){
                    maxOccurStr = String.valueOf(maxOccurs);
                }

                // Values of 1 are left out, matching the XSD default. For example, min 0 and max
                // -1 give minOccurs="0" maxOccurs="unbounded", while 1 and 1 add nothing.
                if(minOccurs != 1){
                    buf.append(composeAttribute("minOccurs", String.valueOf(minOccurs)));
                }
                if(maxOccurs != 1){
                    buf.append(composeAttribute("maxOccurs", maxOccurStr));
                }
            }
            // A typed element needs no nested content, so the tag closes itself; an untyped one
            // stays open for an inline type.
            if(typeQName != null){
                buf.append("/>");
            }else{
                buf.append('>');
            }
        }
        acc.add(buf.toString());
        // Flagged as empty only for the self-closed form, so the open form can receive children.
        if(typeQName != null)
        {
            acc.setEmptyTag(true);
        }
        return acc;
    }

    /**
     * This is last method that is invoked during the encoding of a XSD component.
     *
     * @param component  - component to encode
     * @param encodingContext  - current encoding context
     * @returns ITags
     */
    public ITags createEndTags(Object component, IContext encodingContext)
    {
        ITags acc = this.getTags(encodingContext);
        acc.add(composeEndTag("xsd:element"));
        return acc;
    }


    /**
     * Turns ClassNotFoundException into NoClassDefFoundError.
     */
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

    /**
     * Stays null until the first particle check, which loads the class and stores it here.
     */
    static Class xsElementParticleClass;


}
