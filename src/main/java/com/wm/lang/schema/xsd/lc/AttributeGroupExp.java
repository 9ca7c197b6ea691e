package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.AttributeGroup;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

/**
 * Named attribute group: registered during symbolize, filled during prepare, skipped in translate.
 */
public class AttributeGroupExp extends Expression {

  public AttributeGroupExp() {

		setBaseIdentifier( "attributeGroup" );
  }

  
  public void symbolize( ElementNode node, XSDWorkspace baseWorkspace, 
  	                     String baseIdentifier )
    throws WMDocumentException {

    // we should validate the presence and formation of the name,
    // or at least turn up a parse error somewhere...

    QName name = QName.create( baseWorkspace.getCurrentTargetNamespace(), 
    	                         node.getAttributeValue( null, 
    	                         NAME ));
    AttributeGroup attrGroup = new AttributeGroup();

    // The empty group is registered first, so refs resolved during prepare can find it by name.
    Object dup = baseWorkspace.attrGroups.put( name, attrGroup );
    if (dup != null) {
      // The second definition replaces the first in the table, even though an error is reported.
      baseWorkspace.addError( baseIdentifier, getSource(node), 
      	                      "XSDC-002", 
      	                      new LocalizedMessage( XSDCompilerMessageBundle.class,
      	                      XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, "" ));    
    }
  }


	public void prepare( ElementNode node, XSDWorkspace baseWorkspace, Space parentSpace, String baseIdentifier )
		throws WMDocumentException {

    spitOut( node, baseWorkspace );

    // This state makes child attribute declarations and refs translate during prepare.
    baseWorkspace.setState( State.CREATING_ATTRIBUTEGROUP );

    // we now traverse the children and translate the attributes and attribute groups
    Space localSpace = new Space();
    
    super.prepare( node, baseWorkspace, localSpace, baseIdentifier );

    // now get the attribute group object we created, and finish building it
    QName name = QName.create( baseWorkspace.getCurrentTargetNamespace(), 
    														node.getAttributeValue( null, NAME ));
    // This looks up the group put in by symbolize, so symbolize must run first for this name.
    AttributeGroup attrGroup = (AttributeGroup)baseWorkspace.attrGroups.get( name );

    // expand all the attributes out and add them into our group.
    Vector attrs = localSpace.attributes;
    int size = attrs.size();
    for (int i = 0; i < size; i++) {
      // Elements may be WmAttribute objects or whole nested AttributeGroup objects, added as they
      // come.
      attrGroup.add( attrs.elementAt( i ));
    }

    // clear out our workspace slate for the next time around
    baseWorkspace.reset();
  }


	public void translate( ElementNode node, XSDWorkspace baseWorkspace, Space parentSpace, String baseIdentifier )
		throws WMDocumentException {

    // do nothing; the group is built in prepare.
	}


	protected String composeRelativeIdentifier( ElementNode node ) {

		return composeRelativeIdentifierUsingName( node );
	}
}
