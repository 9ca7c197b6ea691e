/*
 * Resolves a ref to a named attribute group in two phases, both looking the name up in the
 * workspace's attrGroups table that AttributeGroupExp.symbolize fills. During prepare, while an
 * attribute group is being built, the referenced AttributeGroup object itself is appended to the
 * parent space, and AttributeGroupExp.prepare then adds each entry of that space to the enclosing
 * group. During translate, while a complex type is being built, each attribute of the group is
 * rebuilt from its values and appended one by one. A name missing from the table is reported as
 * XSDC-003 in either phase.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.xsd.AttributeGroup;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Enumeration;

public class AttributeGroupRefExp extends Expression {

  public AttributeGroupRefExp() {

    setBaseIdentifier( "attributeGroup" );
  }


	public void prepare( ElementNode node, XSDWorkspace baseWorkspace, Space parentSpace, String baseIdentifier ) 
		throws WMDocumentException {

    // Outside attribute-group construction prepare does nothing, leaving the ref to translate.
    if( baseWorkspace.isCreatingAttributeGroup()) {

      QName name = computeQName( node.getAttributeValue( null, REF ),
                                 node, baseWorkspace, baseIdentifier );
    
  		AttributeGroup attrGroup = (AttributeGroup)baseWorkspace.attrGroups.get( name );
      
      if (attrGroup != null) {
        // The whole group is added as one entry rather than expanded here.
        parentSpace.attributes.addElement( attrGroup );
      }
      else {
        baseWorkspace.addError( baseIdentifier, getSource(node), 
                                "XSDC-003",  
                                new LocalizedMessage( 
            XSDCompilerMessageBundle.class,
            XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
            "" ) );
      }
    }
	}

 
  public void translate( ElementNode node, XSDWorkspace baseWorkspace, Space parentSpace, String baseIdentifier )
      throws WMDocumentException {

    // In any other state, such as a top-level pass, translate adds nothing and reports nothing.
    if (baseWorkspace.isCreatingComplexType()) {
      
      spitOut( node, baseWorkspace );

      QName name = computeQName( node.getAttributeValue( null, REF ),
                               node, baseWorkspace, baseIdentifier );

      AttributeGroup attrGroup = (AttributeGroup)baseWorkspace.attrGroups.get( name );

      if (attrGroup != null) {

        // duplicate all the entries in the attribute group into my local space
        Enumeration attrs = attrGroup.attributes();
        while( attrs.hasMoreElements()) {
          WmAttribute attr = (WmAttribute)attrs.nextElement();
                                            
          // clone the already built attribute from its values
          attr = WmAttribute.create( null, attr.getValues() );
          parentSpace.attributes.addElement( attr );
        }
      } else {
        baseWorkspace.addError( baseIdentifier, 
                                         getSource(node), 
                                         "XSDC-003",  
                                         new LocalizedMessage( 
          XSDCompilerMessageBundle.class,
          XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
          "" ) );
      }
    }
  }


  protected String composeRelativeIdentifier( ElementNode node ) {
    // The identifier comes from the ref attribute, since a reference has no name of its own.
    return composeRelativeIdentifierUsingRef( node );
  }
}
