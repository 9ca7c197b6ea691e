/*
 * Writes a self-closing attribute reference whose ref is the prefixed QName. When an array type is
 * set, it also adds an arrayType attribute in the WSDL namespace.
 */
package com.wm.xsd.encoding;

import com.wm.util.QName;
import com.wm.xsd.component.XSAttributeReference;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;

/**
 * AttributeRefCoder encodes an XSAttributeReference:
 * &lt;xsd:attribute ref= [wsdl:arrayType=]/&gt;
 */
public class AttributeRefCoder extends BaseComponentCoder implements IComponentCoder
{
    public ITags createStartTags(Object component, IContext context)
    {
        ITags tags = getTags(context);
        XSAttributeReference ref = (XSAttributeReference) component;
        StringBuffer buf = new StringBuffer("<xsd:attribute");
        buf.append(composeAttribute("ref", composeQName(ref.getQName(), context)));
        QName arrayType = ref.getArrayTypeValue();
        if (arrayType != null)
        {
            // Must run before the prefix lookup below, which reads the WSDL prefix from scope. The
            // namespace is declared on this tag only when it is not already in scope.
            buf.append(composeNSDeclaration(WSDL_11_NAME, context));
            // Declares the item type's namespace as well, so the prefix in the arrayType value is
            // bound; a null namespace adds nothing.
            buf.append(composeNSDeclaration(arrayType.getNamespaceName(), context));
            buf.append(composeAttribute(context.getXMLPrefixFromInScope(WSDL_11_NAME) + ":arrayType",
                                        composeQName(arrayType, context)));
        }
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
