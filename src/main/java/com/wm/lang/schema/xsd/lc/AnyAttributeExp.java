/*
 * Turns an anyAttribute element into an AnyAttribute whose wildcard Any, made by Any.createAny(1,
 * 1), is filled from the node and appended to the parent space's attributes; the inherited prepare
 * runs this only while an attribute group is being built.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

public class AnyAttributeExp extends AttributeDeclExp {

  /**
   * Left empty because a wildcard has no name for attributeNames, unlike the declaration it
   * overrides.
   */
  public void symbolize( ElementNode node, XSDWorkspace baseWorkspace, 
                         String baseIdentifier )
    throws WMDocumentException {
  }


  public void translate( ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier )
    throws WMDocumentException {

    spitOut( node, workspace );
    
    AnyAttribute attr = new AnyAttribute();
    Any any = Any.createAny( 1, 1 );
    captureAny( any, node, workspace );
    attr.setModel( any );
    parentSpace.attributes.addElement( attr );

  }
}
