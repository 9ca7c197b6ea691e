/*
 * Turns a V1 WmList datatype into the opening and closing XSD tags of a simple type. The start
 * tags open a simpleType, named from the preceding XSSimpleType in the context, and then either a
 * list or a restriction. The end tags close them in reverse order. Both methods choose the inner
 * element by the same test, whether the list has a base datatype, so the pair stays properly
 * nested as long as that base is the same on both calls.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.WmList;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.util.BuiltInSimpleTypes;

/**
 * WmListV1Coder encodes a V1 WmList.
 */
public class WmListV1Coder extends BaseComponentCoder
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

    // The name comes from the component encoded just before this one. Only an object whose class
    // is exactly XSSimpleType supplies it, so anything else, subclasses included, yields an
    // anonymous simpleType.
    Object preComp = context.previousComponent();
    QName typeQName = null;
    if (preComp.getClass() == XSSimpleType.class) {
      XSSimpleType xss = (XSSimpleType)preComp;
      typeQName = xss.getQName();
    }       
    
    QName itemTypeQName = listType.getItemTypeName();
    // A built-in item type name is replaced with its mapped name before it is rendered as a
    // prefixed name.
    if (itemTypeQName != null && BuiltInSimpleTypes.isBuiltIn(itemTypeQName)) {
      itemTypeQName = BuiltInSimpleTypes.map(itemTypeQName);  
    }
    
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
    // Without a base the list form is used, with an itemType attribute only when an item type name
    // exists. With a base the restriction form is used instead and the item type is not written at
    // all.
    if (basetype == null) { 
      if (itemTypeName != null) {
        rst = Strings.cat("<xsd:list", composeAttribute("itemType", itemTypeName), ">");
        tags.add(rst);        
      } else {
        rst = Strings.cat("<xsd:list", ">");
        tags.add(rst);
      }
    } else {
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
