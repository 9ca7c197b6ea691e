package com.wm.xsd.encoding;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.util.SimpleTypeHelper;

/**
 * This class is responsible for generating the encoded XSD elements for Datatypev2
 */
public class DatatypeV2Coder extends BaseComponentCoder implements IComponentCoder
{
    public DatatypeV2Coder()
    {

    }

    /**
     * This is first method that is invoked during the creation of a XSD component.
     * Writes the simpleType and restriction start tags.
     *
     * @param component        component to encode
     * @param encodingContext  current encoding context
     * @returns ITags
     */
    public ITags createStartTags(Object component, IContext encodingContext)
    {

        ITags acc = this.getTags(encodingContext);
        // The datatype's own base is used first; the helper is asked only when that base is null.
        Datatype dType = (Datatype)component;
        Datatype baseType = dType.getBase();
        boolean isFromSimpleContent = false;
        Object preComp = encodingContext.previousComponent();
        QName typeQName = dType.getQName();

        // Exactly XSSimpleType only; its QName names the type, and its flag can turn off every
        // tag.
        if(preComp.getClass() == (xsSimpleTypeClass!=null ? xsSimpleTypeClass : (xsSimpleTypeClass = loadClass("com.wm.xsd.component.XSSimpleType"))))
        {
            typeQName = ((XSSimpleType)preComp).getQName();
            isFromSimpleContent = ((XSSimpleType)preComp).isFromSimpleContent();
        }

        // Only here are the base QName and its prefix worked out, so simple content adds nothing
        // to the context.
        if(!isFromSimpleContent)
        {
            QName baseTypeQName =  (baseType != null) ? baseType.getQName() : SimpleTypeHelper.getBaseTypeQName(dType);
            String baseName =  (baseTypeQName != null) ? composeQName(baseTypeQName, encodingContext) : null;

            StringBuffer buf = new StringBuffer();
            synchronized(buf){
                buf.append('<');
                buf.append("xsd:simpleType");
                // A type with no QName is written as an anonymous simpleType with no name
                // attribute.
                if(typeQName!=null){
                    buf.append(composeAttribute("name", typeQName.getNCName()));
                }
                buf.append('>');
            }
            acc.add(buf.toString());

            String rst = null;
            if(baseName != null)
            {
                rst = Strings.cat("<xsd:restriction", composeAttribute("base", baseName), ">");
            } else
            {
                rst = Strings.cat("<xsd:restriction", ">");
            }
            acc.add(rst);
        }
        return acc;
    }

    /**
     * This is last method that is invoked during the encoding of a XSD component.
     * Writes end tags.
     *
     * @param component        component to encode
     * @param encodingContext  current encoding context
     * @returns ITags
     */
    public ITags createEndTags(Object component, IContext encodingContext)
    {
        ITags acc = this.getTags(encodingContext);
        boolean isFromSimpleContent = false;
        Object preComp = encodingContext.previousComponent();
        // Uses the same test as createStartTags, so the closing tags always match the opening
        // ones.
        if(preComp.getClass() == (xsSimpleTypeClass!=null ? xsSimpleTypeClass : (xsSimpleTypeClass = loadClass("com.wm.xsd.component.XSSimpleType"))))
        {
            isFromSimpleContent = ((XSSimpleType)preComp).isFromSimpleContent();
        }
        //End Tags are not written for DatatypeV2 component if the Datatype is from SimpleContent
        if(!isFromSimpleContent)
        {
            // Closes in reverse order: restriction first, then simpleType.
            acc.add(composeEndTag("xsd:restriction"));
            acc.add(composeEndTag("xsd:simpleType"));
        }
        return acc;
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

    static Class xsSimpleTypeClass;

}
