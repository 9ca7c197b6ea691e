/*
 * Encodes a datatypev2 WmUnion as XSD tags: a simpleType, named from the preceding XSSimpleType
 * when there is one, wrapping either a union or a restriction. When the union has no base, the
 * start tag lists the QNames of its member types in a memberTypes attribute. When it has a base, a
 * restriction on that base is written instead and the member types are not used. The end tags
 * repeat the base test so that the closing element matches the one that was opened.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;

/**
 * WmUnionV2Coder encodes a V2 WmUnion.
 */
public class WmUnionV2Coder extends BaseComponentCoder
  implements IComponentCoder {

  /**
   * Creates the start tags for a WmUnion.<br>
   * <p>
   * <code>
   * &lt;xsd:simpleType> &lt;xsd:union> 
   * </code>
   * </p><br>
   * @param component a WmUnion
   * @param context Coder context
   */
  public ITags createStartTags(Object component,
                               IContext context) {

    ITags tags = getTags(context);
    WmUnion unionType = (WmUnion)component;
    Datatype basetype = unionType.getBase();

    Object preComp = context.previousComponent();
    QName typeQName = null;
    if (preComp.getClass() == XSSimpleType.class) {
      XSSimpleType xss = (XSSimpleType)preComp;
      typeQName = xss.getQName();
    }
    
    Datatype[] memberTypes = unionType.getMemberTypes();
    
    StringBuffer buf = new StringBuffer();

    synchronized (buf) {
      buf.append('<');
      buf.append("xsd:simpleType");
      if (typeQName != null) {
        buf.append(composeAttribute("name", typeQName.getNCName())); 
      }
      buf.append('>');
    }

    tags.add(buf.toString());

    // A fresh buffer holds the union tag, so the simpleType text already added to the tags is not
    // repeated.
    buf = new StringBuffer();    
    if (basetype == null) {     
      if (memberTypes != null) {
        boolean hasAppendMtype = false;
        synchronized(buf) {
          // The space after the element name is written even when no member type has a QName, so
          // that case gives the text <xsd:union >.
          buf.append("<xsd:union"); buf.append(' ');

          // named member types go into one space-separated memberTypes attribute
          for (int i = 0 ; i < memberTypes.length; i++) {
            QName qname = memberTypes[i].getQName();
            if (qname != null) {
              // The first named member opens the attribute and each later one is preceded by a
              // single space. Members with a null QName are skipped, so with three members whose
              // second has no QName, only the first and third names appear.
              if (!hasAppendMtype) {
                buf.append("memberTypes=\""); hasAppendMtype = true;
              } else {
                buf.append(' ');
              }
              buf.append(this.composeQName(qname, context));
            }
          }
          // The closing quote is written only if the attribute was opened.
          if (hasAppendMtype) {
            buf.append('"');
          }
          
          buf.append(">");
        }
        tags.add(buf.toString());
      } else {
        tags.add("<xsd:union>");
      }
    } else {   
      QName baseTypeQName = basetype.getQName();
      String baseName = (baseTypeQName != null) ? this.composeQName(baseTypeQName, context) : null;
      String rst;
      if (baseName != null) {
        rst = Strings.cat("<xsd:restriction", composeAttribute("base", baseName), ">");
      } else {
        rst = Strings.cat("<xsd:restriction", ">");       
      }
      tags.add(rst);
    }
    
    return tags;
  }

  /**
   * Creates the end tags for a WmUnion.<br>
   * <p>
   * <code>
   * &lt;/xsd:union> &lt;/xsd:simpleType>
   * or<br>
   * &lt;/xsd:restriction> &lt;/xsd:simpleType>
   * </code>
   * </p><br>
   * @param component a WmUnion
   * @param context Coder context
   */  
  public ITags createEndTags(Object component,
                             IContext context) {

    ITags tags = getTags(context);
    WmUnion unionType = (WmUnion)component;
    Datatype basetype = unionType.getBase();

    if (basetype == null) {
      tags.add(composeEndTag("xsd:union"));
    } else {
      tags.add(composeEndTag("xsd:restriction"));
    }
    
    tags.add(composeEndTag("xsd:simpleType"));

    return tags;
  }
}
