package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Attribute declaration: records names during symbolize and builds WmAttribute objects during
 * prepare or translate.
 */
public class AttributeDeclExp extends Expression {

  private static final boolean debug = false;

  public AttributeDeclExp() {
    setBaseIdentifier( "attribute" );
  }


  public void symbolize( ElementNode node, XSDWorkspace baseWorkspace, 
                         String baseIdentifier )
    throws WMDocumentException {

    QName name = QName.create( baseWorkspace.getCurrentTargetNamespace(), 
                               node.getAttributeValue( (Name)null, NAME ));

    // we should validate the presence and formation of the name,
    // or at least turn up a parse error somewhere...

    // just record the name so we can compare it to the ref's later
    baseWorkspace.attributeNames.add( name );
  }


  public void prepare( ElementNode node, XSDWorkspace baseWorkspace, Space parentSpace, String baseIdentifier )
    throws WMDocumentException {

    // While an attribute group is built, declarations are translated during prepare rather than
    // translate.
    if (baseWorkspace.isCreatingAttributeGroup()) {
      translate( node, baseWorkspace, parentSpace, baseIdentifier );
    }
  }


  public void translate( ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier )
    throws WMDocumentException {

    spitOut( node, workspace );

    Space localSpace = new Space();
    // Children are translated into a private space, so an anonymous simple type can be picked up
    // below.
    super.translate( node, workspace, localSpace, baseIdentifier );
    
    String form = node.getAttributeValue( (Name)null, FORM );
    String ncName = node.getAttributeValue( (Name)null, NAME );
    String type = node.getAttributeValue( (Name)null, TYPE );
    String use = node.getAttributeValue( (Name)null, USE );
    String fixed = getFixed(node);
    String defaultValue = getDefault(node);

    WmAttribute attr = null;

    // if use="prohibited", the attribute is prohibited, so add it to the prohibited collection
    if( use != null && use.equals( "prohibited")) {
      parentSpace.prohibited.addElement( QName.create( (String)null, ncName ));
      return;
    }
  
    // Check if both fixed and default attribute is specified in schema.
    // if so report an error.
    if( fixed != null && defaultValue != null ) {
      workspace.addError( 
        baseIdentifier, 
        getSource(node), 
        "XSDC-016",
        new LocalizedMessage( 
          XSDCompilerMessageBundle.class,
          XSDCompilerMessageBundle.MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST,
          "" ) );
    }

    // set up the type reference
    ContentType st = null; 
    boolean isURType = false;

    if (type != null) {
      QName typeName = computeQName( type, node, workspace, baseIdentifier );

      check(typeName, 1, node, workspace, baseIdentifier);
      // if implicit type is in XSDC namespace, make it local
      Name ns = typeName.getNamespaceName();
      // The namespace is compared by reference, which relies on Name instances being shared.
      if(ns == XSDCompiler.WEBM_DEFAULT_NAMESPACE){
        typeName = QName.create( (Name)null, typeName.getLocalName() );
      }
      
      // the right name can actually be (generally is) in WEBM_DEFAULT_NAMESPACE...i.e. if this is 
      // an XML intrinsic type.  But we can't change it because the typeName is the one used in the 
      // hashtable lookup, not the ContentType name.
      Name nsuri = node.getNamespaceUri();
      st = DatatypeFactory.createReference( nsuri, typeName );
    }
    else if( localSpace.getType() != null ) {
      st = localSpace.getType();
    }
    else {
      st = createURTypeDefinition( node );
      isURType = true;
    }

    attr = new WmAttribute( ncName,
    												use != null && use.equals( "required" ),
														defaultValue, fixed, st );
    if (use != null) {
      attr.setUsageSpecified();
    }
    if (isURType) {
    	attr.setURTypeFlag();
    }
    

    // if we're not being created by an attribute group or a complex type, then we should
    // be global.  else we're local.
    if (!workspace.isCreatingAttributeGroup() && !workspace.isCreatingComplexType()) {
      WmAttribute dup = null;
      try {
				dup = workspace.cSchema.put( attr );
      }
			catch (TNSException tns) {
        // this attribute exists in 2 schemas. Warn about it, unless the
        // target namespace is the soap encoding one.
        String tnsname = workspace.cSchema.getTargetNamespace();
        if (tnsname != null && !tnsname.equals( "http://schemas.xmlsoap.org/soap/encoding/" )) {
          workspace.addWarning( baseIdentifier, getSource(node), 
                                    "XSDC-080",  
                                    new LocalizedMessage( 
              XSDCompilerMessageBundle.class,
              XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA,
              "", tns.getSchemaName()) );
        }
			}
      // A non-null result from put means a same-named declaration already exists in this schema.
      if (dup != null) {
        // the same as the decl case when put fails.
        workspace.addError( baseIdentifier, getSource(node), "XSDC-001",  
                                new LocalizedMessage( 
              XSDCompilerMessageBundle.class,
              XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA,
              "") );
      }
    } else {
      // if we're local, check formness.  first find out what the local form setting
      // is by looking at the attribute itself, and then if we don't have a local form
      // setting, propagate the global one

      if ((form == null && workspace.getCurrentAttributeFormDefaultQualified()) ||
          (form != null && form.equals( "qualified" ))) {
        attr.setNamespaceURI( workspace.getCurrentTargetNamespace() );
      }
      // always add to the current complexType/particle space so it can be merged at the end
      parentSpace.attributes.addElement( attr );
    }
  }


	protected String composeRelativeIdentifier( ElementNode node ) {
		return composeRelativeIdentifierUsingName( node );
	}


  // only return a fixed value if use=fixed
  protected String getFixed( ElementNode node ) {
    String use = node.getAttributeValue( (Name)null, USE );
    String value = node.getAttributeValue( (Name)null, VALUE );

    return (use != null && use.equals( "fixed" )) ? value : null;
  }


  // only return a default value if use=default
  protected String getDefault( ElementNode node ) {
    String use = node.getAttributeValue( (Name)null, USE );
    String value = node.getAttributeValue( (Name)null, VALUE );

    return (use != null && use.equals( "default" )) ? value : null;
  }
}
