package com.wm.xsd.encoding;

import com.wm.util.Name;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.coder.XSDKeys;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;

/**
 * SchemaCoder encodes an XSSchema.
 */
public class SchemaCoder extends BaseComponentCoder
  implements IComponentCoder {

  /**
   * Creates the schema start tags.<br>
   * <p><code> 
   * &lt;xsd:schema>
   * </code><p>
   * @param component an XSSchema
   * @param context Coder context
   */
  public ITags createStartTags(Object component,
                               IContext context) {

    ITags tags = getTags(context);
    XSSchema schema = (XSSchema) component; 
    String tns = schema.getTargetNamespace();
    XSImport[] imports = schema.imports();
    
    StringBuffer buf = new StringBuffer();

    synchronized (buf) {
      buf.append('<');
      buf.append("xsd:schema");
      // The element name uses the xsd prefix, so the schema namespace is declared on this same
      // start tag.
      buf.append(composeNSDeclaration(XSDKeys.XML_SCHEMA_NAMESPACE, context)); 
      // A schema with no target namespace gets neither the targetNamespace attribute nor a
      // declaration for it.
      if (tns != null) {
        buf.append(composeAttribute("targetNamespace", tns));
        buf.append(
          composeNSDeclaration(Name.create(tns), context));
      }
      Name ns = null;
  
      // Each import with a namespace adds one declaration, and imports without a namespace add
      // nothing.
      for (int i = 0; i < imports.length; i++) {
        ns = imports[i].getNamespace();
        if (ns != null) {
          buf.append(composeNSDeclaration(ns, context)); 
          // if this is SOAP_ENC include WSDL as well
          if (ns == BaseComponentCoder.SOAP_ENC_NAME) {
            // The check above compares references, so only an import holding the same Name
            // instance as SOAP_ENC_NAME adds this declaration.
            buf.append(composeNSDeclaration(BaseComponentCoder.WSDL_11_NAME, context));
          }
        }
      }
      
      // Only the start tag is closed here; the matching end tag comes from createEndTags.
      buf.append('>');
    }

    tags.add(buf.toString());

    return tags;
  }

  /**
   * Creates the end tags.<br>
   * <p><code> 
   * &lt;/xsd:schema>
   * </code><p>
   * @param component an XSSchema
   * @param context Coder context
   */
  public ITags createEndTags(Object component,
                             IContext context) {

    ITags tags = getTags(context);

    tags.add(composeEndTag("xsd:schema"));

    return tags;
  }
}
