/*
 * Produces the same start and end tag pairs as the V1 list coder, but for the datatypev2 WmList
 * and its Datatype. The start tags open a simpleType named from the preceding XSSimpleType and
 * then a list or a restriction, chosen by whether the list has a base. The end tags rely on that
 * same test to close the inner element before the simpleType.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmList;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;

/**
 * WmListV2Coder encodes a V2 WmList.
 */
public class WmListV2Coder extends BaseComponentCoder
  implements IComponentCoder {

  /**
   * Creates the start tags for a WmList.<br>
   * <p>
   * <code>
   * &lt;xsd:simpleType> &lt;xsd:list>
   * or<br>
   * &lt;xsd:simpleType> &lt;xsd:restriction>
   * </code>
   * </p><br>
   * @param component a WmList
   * @param context Coder context
   */
  public ITags createStartTags(Object component,
                               IContext context) {

    ITags tags = getTags(context);
    WmList listType = (WmList)component;
    Datatype basetype = listType.getBase();

    // Only a previous component whose runtime class is exactly XSSimpleType gives the simpleType a
    // name attribute; any other component leaves the type anonymous.
    Object preComp = context.previousComponent();
    QName typeQName = null;
    if (preComp.getClass() == XSSimpleType.class) {
      XSSimpleType xss = (XSSimpleType)preComp;
      typeQName = xss.getQName();
    }       
    
    QName itemTypeQName = listType.getItemTypeName();
    // Unlike the V1 coder, the item type QName is rendered as it is, without built-in type
    // mapping.
    String itemTypeName = (itemTypeQName != null) ? this.composeQName(itemTypeQName, context) : null;
    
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
    if (basetype == null) { 
      if (itemTypeName != null) {
        rst = Strings.cat("<xsd:list", composeAttribute("itemType", itemTypeName), ">");
        tags.add(rst);        
      } else {
        rst = Strings.cat("<xsd:list", ">");
        tags.add(rst);
      }
    } else {
      // With a base, the restriction's base attribute comes from the base datatype's QName. A base
      // with no QName yields a bare restriction tag, and in either case the list's item type is
      // not written.
      QName baseTypeQName = basetype.getQName();
      String baseName = (baseTypeQName != null) ? this.composeQName(baseTypeQName, context) : null;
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
   * Creates the end tags for a WmList.<br>
   * <p>
   * <code>
   * &lt;/xsd:list> &lt;/xsd:simpleType>
   * or<br>
   * &lt;/xsd:restriction> &lt;/xsd:simpleType>
   * </code>
   * </p><br>
   * @param component a WmList
   * @param context Coder context
   */  
  public ITags createEndTags(Object component,
                             IContext context) {

    ITags tags = getTags(context);
    WmList listType = (WmList)component;
    Datatype basetype = listType.getBase();
    
    if (basetype == null) { 
      tags.add(composeEndTag("xsd:list"));
    } else {
      tags.add(composeEndTag("xsd:restriction"));      
    }
    tags.add(composeEndTag("xsd:simpleType"));

    return tags;
  }
}
