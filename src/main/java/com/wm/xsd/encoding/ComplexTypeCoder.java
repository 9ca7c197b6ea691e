/*
 * Opens a complex type, with a name only when it has a QName and marked mixed for mixed complex
 * content. A SOAP array type then opens a complexContent restriction on its base type; otherwise
 * simple content opens an extension. createEndTags closes the same branch in reverse order, then
 * the complexType. The start tag never self-closes, so the writer always requests end tags.
 */
package com.wm.xsd.encoding;

import com.wm.util.QName;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSComplexType;
import com.wm.xsd.component.XSContentType;
import com.wm.xsd.component.XSSimpleContent;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;

/**
 * ComplexTypeCoder encodes an XSComplexType: &lt;xsd:complexType [name] [mixed]&gt;, followed,
 * for a SOAP array, by &lt;xsd:complexContent&gt;&lt;xsd:restriction base="SOAP-ENC:Array"&gt;
 * and, for simple content, by &lt;xsd:simpleContent&gt;&lt;xsd:extension base=&gt;.
 */
public class ComplexTypeCoder extends BaseComponentCoder implements IComponentCoder
{
    /**
     * The base used when the simple content offers no type name.
     */
    private static final QName STRING = QName.create("http://www.w3.org/2001/XMLSchema", "string");

    public ITags createStartTags(Object component, IContext context)
    {
        ITags tags = getTags(context);
        XSComplexType type = (XSComplexType) component;
        XSContentType content = type.getContentType();
        StringBuffer buf = new StringBuffer("<xsd:complexType");
        if (type.getQName() != null)
            buf.append(composeAttribute("name", type.getQName().getNCName()));
        if (content instanceof XSComplexContent && ((XSComplexContent) content).isMixed())
            buf.append(composeAttribute("mixed", "true"));
        buf.append('>');
        tags.add(buf.toString());
        // Checked first, in both start and end tags, so a SOAP array with simple content still
        // takes the restriction branch.
        if (type.isSoapArrayType())
        {
            tags.add("<xsd:complexContent>");
            // The SOAP encoding namespace is declared on the restriction tag unless it is already
            // in scope. The base name is prefixed through the context.
            tags.add("<xsd:restriction" + composeNSDeclaration(SOAP_ENC_NAME, context)
                     + composeAttribute("base", composeQName(type.getBaseTypeName(), context)) + ">");
        }
        else if (content instanceof XSSimpleContent)
        {
            // The base is the XSSimpleType's own QName, else the QName of the SimpleType it wraps,
            // else xsd string. For example, an unnamed XSSimpleType wrapping a named type T
            // extends T.
            QName base = ((XSSimpleContent) content).getSimpleType().getQName();
            if (base == null && ((XSSimpleContent) content).getSimpleType().getSimpleType() != null)
                base = ((XSSimpleContent) content).getSimpleType().getSimpleType().getQName();
            tags.add("<xsd:simpleContent>");
            tags.add("<xsd:extension" + composeAttribute("base",
                     composeQName(base != null ? base : STRING, context)) + ">");
        }
        return tags;
    }

    public ITags createEndTags(Object component, IContext context)
    {
        ITags tags = getTags(context);
        XSComplexType type = (XSComplexType) component;
        if (type.isSoapArrayType())
        {
            tags.add(composeEndTag("xsd:restriction"));
            tags.add(composeEndTag("xsd:complexContent"));
        }
        else if (type.getContentType() instanceof XSSimpleContent)
        {
            tags.add(composeEndTag("xsd:extension"));
            tags.add(composeEndTag("xsd:simpleContent"));
        }
        tags.add(composeEndTag("xsd:complexType"));
        return tags;
    }
}
