package com.wm.xsd.encoding;

import com.wm.lang.schema.datatype.WmUnion;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;

/**
 * WmUnionV1Coder encodes a V1 WmUnion.
 */
public class WmUnionV1Coder extends BaseComponentCoder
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

    Object preComp = context.previousComponent();
    QName typeQName = null;
    // The simpleType is named only when the previous component is exactly an XSSimpleType.
    if (preComp.getClass() == XSSimpleType.class) {
      XSSimpleType xss = (XSSimpleType)preComp;
      typeQName = xss.getQName();
    }       
    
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
    String rst;
    // A V1 union is always written bare, with no memberTypes and no restriction branch. This keeps
    // the end tags fixed.
    rst = Strings.cat("<xsd:union", ">");
    tags.add(rst);
    
    return tags;
  }

  /**
   * Creates the end tags for a WmUnion.<br>
   * <p>
   * <code>
   * &lt;/xsd:union> &lt;/xsd:simpleType>
   * </code>
   * </p><br>
   * @param component a WmUnion
   * @param context Coder context
   */  
  public ITags createEndTags(Object component,
                             IContext context) {

    ITags tags = getTags(context);
    // The inner union closes before the simpleType, reversing the start order.
    tags.add(composeEndTag("xsd:union"));
    tags.add(composeEndTag("xsd:simpleType"));

    return tags;
  }
}
