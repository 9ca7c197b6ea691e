/*
 * Handles an attribute element that refers to a declared attribute: it builds a WmAttributeRef for
 * the resolved name, copies use, fixed and default settings onto it, and appends it to the parent
 * space. Prepare delegates to translate only while an attribute group is being built, so refs in
 * groups are collected then and others in the normal translate pass. After adding, the name is
 * checked against workspace.attributeNames, which AttributeDeclExp.symbolize fills, and XSDC-004
 * is reported when no matching declaration was recorded.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmAttributeRef;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

public class AttributeRefExp extends Expression {

  private static final boolean debug = false;
	/**
	 * Namespace and local name used to read the WSDL arrayType attribute off the ref element.
	 */
	static final Name _wsdlUri = Name.create( "http://schemas.xmlsoap.org/wsdl/" );
	static final Name _arrayType = Name.create( "arrayType" );

	
  public AttributeRefExp() {
  }

    // overwrite these methods because I don't have children.

	public void prepare( ElementNode node, XSDWorkspace baseWorkspace, Space parentSpace, String baseIdentifier )
		throws WMDocumentException {

		if (baseWorkspace.isCreatingAttributeGroup()) {
			translate( node, baseWorkspace, parentSpace, baseIdentifier );
		}
	}


    public void translate( ElementNode node, XSDWorkspace baseWorkspace,
                           Space parentSpace, String baseIdentifier ) 
      throws WMDocumentException {

      spitOut( node, baseWorkspace );

			QName name = computeQName( node.getAttributeValue( (Name)null, 
			                            REF ), node, baseWorkspace, baseIdentifier, true );

      WmAttribute attr = new WmAttributeRef( name );

			String use = node.getAttributeValue( (Name)null, USE );
			String fixed = getFixed( node );
			String defaultValue = getDefault( node );

			// if we have a wsdl arrayType attribute, treat it just like a default value.
			String wsdlArrayType = node.getAttributeValue( _wsdlUri, _arrayType );
			// For example, with use="default" value="x" and wsdl:arrayType="tns:Item[]", the
			// default becomes "tns:Item[]" and "x" is dropped.
			if (wsdlArrayType != null) {
				defaultValue = wsdlArrayType;
				// but be careful to remember that it came from the arrayType lexical construct
				attr.setUseWsdlArrayType( true );
			}

			attr.setDefaultValue( defaultValue );
			attr.setFixedValue( fixed );

			// Any use other than prohibited, including unrecognised strings, marks usage as
			// specified; required also sets the flag.
			if (use != null) {
      	if (use.equals( "required" )) {
					attr.setRequired( true );
      	}
      	else if (use.equals( "prohibited")) {
        	// A prohibited ref goes only to the prohibited list and skips the declaration check
        	// below.
        	parentSpace.prohibited.addElement( name );
					return; // don't add a prohibited attribute...it's the same as none at all.
      	}
				attr.setUsageSpecified();
      }

      parentSpace.attributes.addElement( attr );

			// Checked after adding, so an undeclared ref stays in the space alongside its error.
			if (!baseWorkspace.attributeNames.contains( name )) {
        baseWorkspace.addError( baseIdentifier, getSource(node), 
                                "XSDC-004",  
                                new LocalizedMessage( 
                                  XSDCompilerMessageBundle.class,
                                  XSDCompilerMessageBundle.MESSAGE_MISSING_DECLARATION,
                                  "" ) );
			}
		}

  // only return a fixed value if use=fixed
  protected String getFixed( ElementNode node ) {
    // For example, use="fixed" value="3" yields "3", while use="default" or no use yields null.
    String use = node.getAttributeValue( (Name)null, USE );
    String value = node.getAttributeValue( (Name)null, VALUE );

    return (use != null && use.equals( "fixed" )) ? value : null;
  }

	// only return a default value if use=default
  protected String getDefault( ElementNode node ) {
    // Mirrors getFixed, so a single value attribute feeds at most one of fixed or default.
    String use = node.getAttributeValue( (Name)null, USE );
    String value = node.getAttributeValue( (Name)null, VALUE );

    return (use != null && use.equals( "default" )) ? value : null;
  }
}
