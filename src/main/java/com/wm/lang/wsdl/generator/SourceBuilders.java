package com.wm.lang.wsdl.generator;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.WSDComponent;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.soap.coder.SoapConstants;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The base class for all of SourceBuilders. 
 * It provides functionality to create XML Schema.
 *
 **/ 
public abstract class SourceBuilders implements WSDLKeys{

  private static final boolean debug = false;
  private static final boolean debugType = false;
  private static final boolean debugElementClose = false;

  static final String ATTR_PREFIX = "@";
  static final String STARBODY = "*body";

  static final String COMPLEXTYPE_OPEN = "<xsd:complexType";
  static final String COMPLEXTYPE_OPEN_FULL = "<xsd:complexType>";
  static final String COMPLEXCONTENT_OPEN = "<xsd:complexContent>";

  static final String SEQUENCE_OPEN = "<xsd:sequence>";
  static final String SEQUENCE_OPEN_WITH_DIM = 
    "<xsd:sequence minOccurs=\"0\" maxOccurs=\"unbounded\">";

  static final String ELEMENT_REF_OPEN = "<xsd:element ref=\"";

  static final String ELEMENT_OPEN = "<xsd:element name=\"";

  static final String ATTR_OPEN = "<xsd:attribute name=\"";
  static final String SIMPLECONTENT_OPEN = "<xsd:simpleContent>"; 
  static final String MIX_TRUE =  " mixed=\"true\">"; 
  static final String EXTENSION_OPEN = "<xsd:extension base=\"";    
  static final String RESTRICTION_OPEN = "<xsd:restriction base=\"";
  static final String RESTRICTION_OPEN_SOAP = "<xsd:restriction base=\"SOAP-ENC:Array\">";
  static final String ATTR_0PEN_WITH_WSDL = "<xsd:attribute ref=\"SOAP-ENC:arrayType\" wsdl:arrayType=\"";
  static final String ANY = "<xsd:any processContents=\"lax\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>";
  static final String ANY_OPEN = "<xsd:any processContents=\"lax\">";

  static final String ANY_ATTR = "<xsd:anyAttribute processContents=\"lax\"/>";
  static final String ANY_TYPE = "xsd:anyType";
  static final String XSD_STRING = "xsd:string";

  static final String SIMPLE_TYPE_OPEN_FULL = "<xsd:simpleType>";
  static final String SIMPLE_TYPE_OPEN = "<xsd:simpleType name=\"";
  static final String FORM  = "\" form=\"qualified";

  static final String COMPLEXTYPE_CLOSE = "</xsd:complexType>";
  static final String SEQUENCE_CLOSE = "</xsd:sequence>";
  static final String ELEMENT_CLOSE = "</xsd:element>";
  static final String SIMPLECONTENT_CLOSE = "</xsd:simpleContent>"; 
  static final String COMPLEXCONTENT_CLOSE = "</xsd:complexContent>"; 
  static final String EXTENSION_CLOSE = "</xsd:extension>";    
  static final String RESTRICTION_CLOSE = "</xsd:restriction>";
  static final String SIMPLE_TYPE_CLOSE = "</xsd:simpleType>";

  static final String LESS_THAN = "<";
  static final String GREATER_THAN = ">";
  static final String CLOSE ="\">";
  static final String SIMPLE_CLOSE =">";
  static final String PLAIN_CLOSE = "/>";
  static final String FULL_CLOSE = "\"/>";
  static final String ATTR_CLOSE = "</xsd:attribute>";

  static final String TYPE_DEF_POSTFIX_ITEM = "ArrayItem";
  static final String SPACE = " ";
  static final String QUOTE = "\"";

  static final String INPUT_MSG_OPEN = "<wsdl:input message=\"";
  static final String OUTPUT_MSG_OPEN = "<wsdl:output message=\"";
  static final String FAULT_MSG_OPEN = "<wsdl:fault message=\"";

  static final String INPUT_NAME_OPEN = "<wsdl:input name=\"";
  static final String OUTPUT_NAME_OPEN = "<wsdl:output name=\"";
  static final String FAULT_NAME_OPEN = "<wsdl:fault name=\"";

  static final String MESSAGE = " message=\"";
  static final String TYPE = "\" type=\"";

  static final String TNS_PREFIX = "tns:";

  static final String OPERATION_OPEN = "<wsdl:operation name=\"";
  static final String OPERATION_CLOSE = "</wsdl:operation>";

  static final String DEFAULT_XSD = ".xsd";
  static final String IMPORT = "<import namespace=\"";
  static final String IMPORT_LOCATION = "<import schemaLocation=\"";
  static final String SCHEMA_LOCATION = " schemaLocation=\"";
  static final String NILLABLE_TRUE = " nillable=\"true\" ";
  static final String NILLABLE_TRUE_2 = "\" nillable=\"true";
  
  public static final Name NULLNS_NAME = SoapConstants.WEBM_DEFAULT_NAMESPACE;

    // Results of checkStarBody(): how a record's *body is mapped
    final static int STARBODY_MIXED = 1; 
    final static int STARBODY_USE_SIMPLE_CONTENT = 2; 
    final static int STARBODY_IGNORE = 3; 
    final static int STARBODY_ERROR = -1; 

  /**
   * Initialize data placed in an XSDContext instance.
   *
   * @param    recordUri
   * @param    xsdContext
   *
   */
  static void initialize(
           Name recordUri,
           XSDContext xsdContext){

   // Lazily creates the per-namespace XSD buffer and prefix set, so the write methods can append
   // without null checks. Existing entries are kept, which lets several records share one
   // namespace's buffer.
   StringBuffer xsdSrc = xsdContext.getXSDSrc(recordUri);
   HashSet tnsPrefix = xsdContext.getTNSPrefixes(recordUri);

   if(xsdSrc == null){
     xsdSrc = new StringBuffer(400);
     xsdContext.putXSDSrc(recordUri, xsdSrc);
   }
   if(tnsPrefix == null){
     tnsPrefix = new HashSet();
     xsdContext.putTNSPrefixes(recordUri, tnsPrefix);
   }
  }

  /**
   * Calculate the padding.
   *
   * @param    padding: Integer size of padding
   * @return    String of the padding
   *
   */
  static String composePadding(int padding){

    if(padding <= 0){
      padding = 1;
    }

    // Result is a newline followed by `padding` tabs. For example, padding 3 gives "\n\t\t\t";
    // zero or negative is raised to 1 so every tag still starts on a new, indented line.
    char [] pad = new char[padding + 1];
    pad[0] = '\n';
    for(int i=1; i<pad.length; i++){
      pad[i] = '\t';
    }

    return new String(pad);
  }


  /**
   * Calculate the padding.
   * 
   * @param    padding: Integer size of padding
   * @param    addLineBreak:  boolean, that determines if there will be a new line character
   *                                   in the created String.
   * @return    String of the padding
   *
   */
  static String composePadding(int padding, boolean addLineBreak){
    // Unlike the one-argument form, zero or negative padding yields the empty string here, not a
    // newline plus tab.
    if(padding<=0){
      return "";
    }

    if(addLineBreak ){
      return composePadding(padding);
    } else {

      // Without a line break the result is exactly `padding` tabs. For example, padding 2 gives
      // "\t\t".
      char [] pad = new  char[padding];
      for(int i=0; i<pad.length; i++){
        pad[i] = '\t';
      }

      return new String(pad);
    }
  }


  /**
   * Print out complextType open tag, element ref, and type reference
   * into XSD source.
   *
   * @param    fullName: the name of record or field
   * @param    starBodyType: how *body is mapped (see checkStarBody).
   * @param    context: an XSDContext where data is stored.
   * @param    recordUri: Name of the URI that stores the XML source 
   *                          which the xsd objects being built from.
   * @param    refNames: all non-record elements of the record 
   * @param    complexTypeRefs
   *
   */
  static void writeComplexTypeOpenTag(String fullName,
                                      int starBodyType,
                                      XSDContext context,
                                      Name recordUri,
                                      NSField [] refNames,
                                      Hashtable complexTypeRefs){

     writeComplexTypeOpenTag(fullName, starBodyType, context, recordUri, refNames, null, complexTypeRefs);
    
  }

  /**
   * Print out complextType open tag, element ref, and type reference
   * into XSD source.
   *
   * @param    fullName: the name of record or field
   * @param    starBodyType: how *body is mapped (see checkStarBody).
   * @param    context: an XSDContext where data is stored.
   * @param    recordUri: Name of the URI that stores the XML source 
   *                          which the xsd objects being built from.
   * @param    refNames: all non-record elements of the record 
   * @param    childNames: all record elements of the record
   * @param    complexTypeRefs
   *
   */
  static void writeComplexTypeOpenTag(String fullName,
                                      int starBodyType,
                                      XSDContext context,
                                      Name recordUri,
                                      NSField [] refNames,
                                      NSField [] childNames,
                                      Hashtable complexTypeRefs){

    initialize(recordUri, context);

    StringBuffer sb = context.getXSDSrc(recordUri);
    int padding = context.getPadding(recordUri);


    // Drops a "prefix:" qualifier so the declared-type check and the name attribute use the local
    // name only. A leading ':' (index 0) still strips one character here, unlike fieldToName,
    // which requires idx > 0.
    int index = fullName.indexOf(':');
    String name = (index != -1) ? fullName.substring(index + 1) : fullName;

    // If the complex type of this record has already been defined/built, don't
    // build it again, just return.
    if(context.isDeclaredType(recordUri, name)){
      return;
    }

    String nameSrc = (name==null) ? "" : new StringBuffer().append(SPACE).append("name=").append(QUOTE).append(name).append(QUOTE).toString();

    String src = Strings.cat(composePadding(padding), 
                             COMPLEXTYPE_OPEN,
                             nameSrc);

    // The opening tag is completed only inside a case. With STARBODY_ERROR or any other value,
    // "<xsd:complexType name=..." is appended without its closing '>' and no sequence or content
    // wrapper is opened.
    switch (starBodyType){
    	case STARBODY_MIXED:
        // add: <xsd:complexType name="TraverseResponseType" mixed="true">
    		src = Strings.cat(src, MIX_TRUE);
        sb.append(src);
        // Padding grows once for the complexType body and again below for the nested
        // sequence/simpleContent; writeSequenceCloseTag and writeComplexTypeCloseTag each undo one
        // level, so calls must pair up in this order.
        padding++;
    		src = Strings.cat(composePadding(padding),
        							  SEQUENCE_OPEN);
    		break;
    	case STARBODY_USE_SIMPLE_CONTENT:
      // add: <xsd:simpleContent>
      src = Strings.cat(src, GREATER_THAN);
      sb.append(src);
			padding++;
			src = Strings.cat(composePadding(padding),
  											SIMPLECONTENT_OPEN);  
      break;
 		case STARBODY_IGNORE:
      src = Strings.cat(src, GREATER_THAN);
      sb.append(src);
      padding++;
      src = Strings.cat(composePadding(padding),
                        SEQUENCE_OPEN);
      break;
    default :
      break;
    }

    sb.append(src);
    padding++;
    context.putPadding(recordUri, padding);
    context.putXSDSrc(recordUri, sb);

    // print the element refs for those
    // simple? fields in the record.
    if(refNames != null){
      for(int i=0;i<refNames.length; i++){
        // skip attributes
        if(!refNames[i].getName().startsWith(ATTR_PREFIX)){
          src = writeElementRef(context,
                                recordUri,
                                refNames[i],
                                padding);
          sb.append(src);
        }
      }
    }

    // now, for those complex types, generically
    // without input and output, just print out
    // the type reference.
    String cName = null;
    if (childNames!=null){
       for(int i = 0; i < childNames.length; i++) {
         cName = childNames[i].getName();
         // make sure *body is not a complexType
         if ( !(cName.startsWith(STARBODY) || cName.startsWith(ATTR_PREFIX)) ){
            writeTypeRef(recordUri,
                    context,
                    childNames[i],
                    padding,
                    complexTypeRefs);
         }
       }
     }
  }

    /**
     * Write out ComplexType Close tag into XSD source.
   *
     * @param    name: the name of the complex type 
     * @param    starBodyType: how *body is mapped (see checkStarBody).
   * @param    context:  an XSDContext there data is stored.
   * @param    recordUri:   Name of the URI that stores the XML source which the xsd objects being built from.
     * @param    isClosed: is this field 'open' or not
   *
   */
    static void writeComplexTypeCloseTag(String name,
                                         int starBodyType,
                                         XSDContext context,
                                         Name recordUri,
                                         boolean isClosed){

    String src = null;

    initialize(recordUri, context);

    StringBuffer sb = context.getXSDSrc(recordUri);
    int padding = context.getPadding(recordUri);

    // close simpleContent if it was opened
    switch (starBodyType) {    
        // Only simple content opened an extra wrapper that must be closed here. Mixed/ignore
        // opened a sequence, which the caller closes via writeSequenceCloseTag before this method.
        case STARBODY_USE_SIMPLE_CONTENT:
         padding--;
          sb.append(composePadding(padding));
          sb.append(SIMPLECONTENT_CLOSE);
          break;
        case STARBODY_MIXED:
        case STARBODY_IGNORE:
        case STARBODY_ERROR:
        default:
          break;

    }

    // An open record allows arbitrary extra attributes, so anyAttribute is written just before the
    // type closes.
    if(!isClosed){
      src = Strings.cat( composePadding(padding), ANY_ATTR);
      sb.append(src);
    }
    // Restores the padding level that was in effect before writeComplexTypeOpenTag incremented it
    // for this type.
    padding--;
    src = Strings.cat( composePadding(padding), "</xsd:complexType>");
    sb.append(src);


    context.putPadding(recordUri, padding);
    context.putXSDSrc(recordUri, sb);

  }


/*
	 * Write out the simpleContent extension into XSD source.
	 * 
	 */
		 static void writeSimpleContentExt(NSRecord field, 
		   															 XSDContext context,
		   															 boolean isClosed){

			 // Output goes to the buffer of the record's own XML namespace, not to a
			 // caller-supplied URI.
			 Name recordUri = getXmlNamespace(field);
			 initialize(recordUri, context);
		
			 StringBuffer sb = context.getXSDSrc(recordUri);
			 int padding = context.getPadding(recordUri);

			 String src = null;

			 NSField [] field_children = field.getFieldNodes();
			 // Defaults to xsd:string when the record has no *body child; a later *body overrides
			 // it with its inline simple type.
			 String basetype = XSD_STRING;
			 Vector holder = new Vector(6);
			 // populate with attributes and body ref type
			 for (int index=0; index < (field_children.length); index++) {
		        String childName = field_children[index].getName();
		        if (childName.equals(STARBODY)){
		        	  SimpleType st = (SimpleType) field_children[index].getContentType();
		        	  basetype = SimpleTypeSrcBuilder.getInlineType(st, context, padding);
		        } else {
		        	  // Attribute sources are collected first because they must appear inside the
		        	  // extension element, which can only be opened once the base type is known.
		        	  String temp = StringSrcBuilder.getAttrSrc(field_children[index], context, padding);
		        	  holder.addElement(temp);
		        }
			 }
			 // write extension up 
		   src = Strings.cat( composePadding(padding),
		   		                EXTENSION_OPEN,
		   		                basetype,
		   		                CLOSE);
			 sb.append(src);
	 	   // The padding is increased for the attributes and restored before the close tag, so the
	 	   // net padding change of this method is zero.
	 	   padding++;
	 	  // the attributes collected above
	 	   String temp = null;
	 	   for (int i=0; i < holder.size(); i++){
	 	   	  temp = (String) holder.elementAt(i); 
	 	   	  src = Strings.cat( composePadding(padding), temp);
	 	   	  sb.append(src);
	 	   }
   	
			 if(!isClosed){
			    src = Strings.cat( composePadding(padding), ANY_ATTR);
			    sb.append(src);
			 }

 	   padding--;
 	   src = Strings.cat( composePadding(padding), EXTENSION_CLOSE);
 	   sb.append(src);

			 context.putPadding(recordUri, padding);
			 context.putXSDSrc(recordUri, sb);
		 }


  /**
   * Write out element reference into XSD source.
   *
   * @param    context: an XSDContext where data is stored.
   * @param    parentUri: Name of the parent record to keep track of the
   *                      namespace prefix mappings.
   * @param    field: the field to be printed out
   * @param    padding
   *
   */
  static  String  writeElementRef(XSDContext context,
                                  Name parentUri,
                                  NSField field,
                                  int padding)
  {

    initialize(parentUri, context);


    String name = fieldToName(context, field, parentUri);
    Name fieldUri = getXmlNamespace(field);

    // if parent and child namespace mix
    if(parentUri != fieldUri){   // different namespace
      HashSet childUris = context.getTNSPrefixes(parentUri);
      childUris.add(fieldUri);
    }

    // Optional fields get minOccurs 0. Any field with one or more dimensions becomes unbounded;
    // the actual dimension count is not reflected.
    String minOccurs = (field.isOptional())?" minOccurs=\"0\"":" minOccurs=\"1\"";
    String maxOccurs = ((field.getDimensions())>0) ? " maxOccurs=\"unbounded\"" : " maxOccurs=\"1\"";


    String src = Strings.cat(
                     composePadding(padding),
                     ELEMENT_REF_OPEN,
                     name,
                     QUOTE,
                     minOccurs,
                     maxOccurs,
                     PLAIN_CLOSE);

    return src;
  }

  protected static String fieldToName(XSDContext context, NSField field, Name recordUri) {
    String name = field.getName();
    int idx = name.indexOf(':');
    // Strips a "prefix:" part only when the colon is not the first character; a name like ":x" is
    // kept whole.
    if (idx > 0) {
      name = name.substring(idx + 1);
    }
       
    return name;
  }

  // same as fieldToTypeQName but returns the prefixed name as a String
  private static String fieldToTypeName(XSDContext context,
                                        NSField field){
    
    // Resolves the type's QName first, then uses a prefix only if one is already registered for
    // its namespace; no new prefix is created here, so an unregistered namespace yields the bare
    // local name.
    QName schemaTypeName = fieldToTypeQName(context,field);    
    Name uri = schemaTypeName.getNamespaceName();
    String localName = schemaTypeName.getLocalName().toString();
    
    Name prefix = context.getNamespacePrefix(uri);
        
    if (prefix != null){
      return new StringBuffer().append(prefix).append(":").append(localName).toString();
    }
      
    return localName ;
  }

  
  private static QName fieldToTypeQName(XSDContext context,
                                        NSField field) {
      
    Name localName = null;
    Name uri = null;
    QName schemaTypeName = null;
    int dim = field.getDimensions();

    if(field instanceof NSRecord){
      // An explicit schema type name on a record takes precedence; otherwise a name is derived
      // from the record ref or field name.
      schemaTypeName = field.getSchemaTypeName();
      if (schemaTypeName==null){        
        if(field instanceof NSRecordRef){
           localName = Name.create(getRecordRefName((NSRecordRef)field));
         } else {
           String name = field.getName();
           
           int idx = name.indexOf(':');
           if (idx > 0) {
             name = name.substring(idx + 1);
           }
  
           name = makeNameNice(name);
           localName = Name.create(name);
         }        
        uri = getXmlNamespace(field);
        // Array records get a distinct item type name. For example, a record "order" with dim 1
        // becomes type "orderArrayItem".
        if(dim>0){
          localName = Name.create(new StringBuffer(
                               localName.toString())
                               .append(TYPE_DEF_POSTFIX_ITEM)
                               .toString());
        }
        schemaTypeName = QName.create(uri,localName);      
      } else {
        // schemaTypeName exists use it instead
        uri = schemaTypeName.getNamespaceName();
        // A schema type without a namespace is placed in the default namespace constant, keeping
        // the local name.
        if(uri==null){
          localName = schemaTypeName.getLocalName();
          schemaTypeName = QName.create(SoapConstants.WEBM_DEFAULT_NAMESPACE, localName);
        }
      }
    } else {
      // if field is not a record 
      ContentType ct = field.getContentType();
      // The content type is cast to TypeDef without a check, so any non-null content type must
      // implement TypeDef.
      if (ct != null && ((TypeDef)ct).getQName()!=null) {
        //so if ct qname is not null, make it the same as field qname
        schemaTypeName = ((TypeDef) ct).getQName();
        // Unqualified content types are rebound to the field's XML namespace. Proxy simple types
        // keep their type local name; arrays and other types take the field's local name instead.
        if(schemaTypeName.getNamespaceName()==null){
             
          if(dim > 0){
             String name = field.getName();
             int idx = name.indexOf(':');
             if (idx > 0) {
               name = name.substring(idx + 1);
             }
             localName = Name.create(name); 
          } else {
            if (isProxy(ct)){
               localName = schemaTypeName.getLocalName(); 
            } else {
              String name = field.getName();
              int idx = name.indexOf(':');
              if (idx > 0) {
                name = name.substring(idx + 1);
              }
              localName = Name.create(name); 
            }            
          }
          schemaTypeName = QName.create(getXmlNamespace(field), localName); 
        }

      } else {
        int nsType = field.getType();  
        // fields of type 3 map to xsd:anyType
        if(nsType==NSField.FIELD_OBJECT) {
          schemaTypeName=SoapConstants.ANY_TYPE;
        } else {
          schemaTypeName =  SoapConstants.DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE;
        }
      }
    }

    return schemaTypeName;
  }

  /**
   * A null content type counts as a proxy. Only simple content (type 1) can otherwise report being
   * a proxy.
   */
  static boolean isProxy(ContentType ct){
    if(ct==null){
      return true;
    } else if (ct.getType()==ContentType.SIMPLE_TYPE){ // simple type content
       SimpleType st = (SimpleType) ct;
       if(st.isProxy()){
         return true;
       }
    }
    return false;    
  }
  
  /**
   * Print out element reference into XSD source.
   *
   * @param    recordUri: Name of the URI that stores the XML source 
   *                          which the xsd objects being built from.
   * @param    context: an XSDContext where data is stored.
   * @param    field: the field to be printed out
   * @param    padding
   * @param    complexTypeRefs
   *
   */
  private static void writeTypeRef(Name recordUri,
                                   XSDContext context,
                                   NSField field,
                                   int padding,
                                   Hashtable complexTypeRefs){

    initialize(recordUri, context);

    String name = field.getName();
    int idx = name.indexOf(':');
    if (idx > 0) {
      name = name.substring(idx + 1);
    }

    int dim = field.getDimensions();
    boolean isOptional = field.isOptional();
    QName fieldTypeQName = fieldToTypeQName(context, field);
    Name fieldTypeUri = fieldTypeQName.getNamespaceName();
    Name fieldUri = getXmlNamespace(field);

    // if refered to type defined in diff namespace
    // and if it is  not a type 
    if ( !context.isUseSoapArray() && fieldUri != recordUri) {
       writeElementRef(context,recordUri,field,dim,isOptional);
       // only write out NSrecord and transport type schema type
      if ( (field instanceof NSRecord)|| (dim > 0 && context.isUseSoapArray() )) {
         complexTypeRefs.put(name,field);       
      } else {
         // if it is simple type defined in a third party
         // need to re-define then type in the same namespace as Ref
         // make sure  it is not declared
         if ( context.isDeclaredElement(fieldUri, name) ){
           return;
         }
         initialize(fieldUri, context);;
          // the prefix MUST be set, otherwise build up Model will not work
          HashSet childUris = context.getTNSPrefixes(recordUri);
          childUris.add(fieldUri);   
          String prefix = context.createNamespacePrefix(fieldTypeUri);
          String typeName = new StringBuffer()
                                    .append(prefix)
                                    .append(":")
                                    .append(fieldTypeQName.getLocalName().toString())
                                    .toString();  


          // get the schema source corresponding to the field URI
          StringBuffer xsdSrc = context.getXSDSrc(fieldUri);
          String minOccurs = "";
          String maxOccurs = "";

          int fieldPadding = context.getPadding(fieldUri);

          // This declaration goes into the field namespace's buffer at that buffer's own padding,
          // not the caller's padding.
          xsdSrc.append(composePadding(fieldPadding));
          xsdSrc.append(ELEMENT_OPEN);
          xsdSrc.append(name);
          xsdSrc.append(TYPE);
          xsdSrc.append(typeName);
          xsdSrc.append(QUOTE);
          xsdSrc.append(minOccurs);
          xsdSrc.append(maxOccurs);

          if(field.isNillable()){
              xsdSrc.append(NILLABLE_TRUE);
          }

          xsdSrc.append(PLAIN_CLOSE);
          // add this element to the data structure to avoid redefinition
          context.addDeclaredElement(fieldUri, name);

         context.putXSDSrc(fieldUri, xsdSrc);

     }
  } else {
      StringBuffer xsdSrc = context.getXSDSrc(recordUri); 
      String typePrefix = context.createNamespacePrefix(fieldTypeUri);
      String typeName = new StringBuffer()
                                .append(typePrefix)
                                .append(":")
                                .append(fieldTypeQName.getLocalName().toString())
                                .toString(); 
      HashSet childUris = context.getTNSPrefixes(recordUri);
      // Records are remembered by their prefixed type name so their complex types can be generated
      // later.
      childUris.add(fieldTypeUri);
      
      if(field instanceof NSRecord){
        complexTypeRefs.put(typeName,field);
      }
      String minOccurs = "";
      String maxOccurs = "";
      // if not an array, or SOAP arrays are not used,
      // print out the occurrence constraints
      if (dim == 0 || !context.isUseSoapArray()) {
         minOccurs = (isOptional)?" minOccurs=\"0\"":" minOccurs=\"1\"";
         maxOccurs = (dim>0) ? " maxOccurs=\"unbounded\"" : " maxOccurs=\"1\"";
      }
      // if soap_array definded
      if (dim > 0 && context.isUseSoapArray() ) {
         // On client side need to set up wrapper
         // Record , mark on client side
         if(!(field instanceof NSRecord)){
           // Non-record SOAP arrays are queued by field name so a wrapper array type is built for
           // them.
           complexTypeRefs.put(name,field);
         }
         // here need to rename the type element and leave the
         // type Name as Field Name ( instead of ArrayItem)
         if (fieldUri != recordUri) {
            String prefix =   context.createNamespacePrefix(fieldUri);
            typeName = new StringBuffer()
                                .append(prefix)
                                .append(":")
                                .append(name)
                                .toString(); 
         } else {
             typeName = name;
         }

         minOccurs = (isOptional)?" minOccurs=\"0\"":" minOccurs=\"1\"";
      }
      xsdSrc.append(composePadding(padding));
      xsdSrc.append(ELEMENT_OPEN);
      xsdSrc.append(name);
      xsdSrc.append(TYPE);
      xsdSrc.append(typeName);
      xsdSrc.append(QUOTE);
      xsdSrc.append(minOccurs);
      xsdSrc.append(maxOccurs);

      if(field.isNillable()){
         xsdSrc.append(NILLABLE_TRUE);
      }

      xsdSrc.append(PLAIN_CLOSE);

      context.putXSDSrc(recordUri, xsdSrc);
   }
  }

  static void writeElementRef(XSDContext context,
                              Name recordUri,
                              NSField field,
                              int dim,
                              boolean isOptional){
    
    initialize(recordUri, context);

    StringBuffer xsdSrc = context.getXSDSrc(recordUri); 
    int padding = context.getPadding(recordUri);
    
    Name fieldUri = getXmlNamespace(field);

    // name of the element
    String name = fieldToName(context, field, fieldUri);

    if (fieldUri != recordUri) {
      String prefix =  context.createNamespacePrefix(fieldUri); 
      HashSet childUris = context.getTNSPrefixes(recordUri);
      childUris.add(fieldUri);
      // add prefix to the name of the element in different NameSpace
      name =  new StringBuffer().append(prefix).append(":").append(name).toString();
    }

    String minOccurs = (isOptional)?" minOccurs=\"0\"":" minOccurs=\"1\"";
    String maxOccurs = (dim>0) ? " maxOccurs=\"unbounded\"" : " maxOccurs=\"1\"";

    String src = Strings.cat(composePadding(padding), 
                             ELEMENT_REF_OPEN, 
                             name, 
                             QUOTE, 
                             minOccurs,
                             maxOccurs,
                             PLAIN_CLOSE);
    xsdSrc.append(src);

    context.putXSDSrc(recordUri, xsdSrc);
  }

  /**
   * Print out sequence close tag into XSD source.
   *
   * @param    recordUri: Name of the URI that stores the XML source 
   *                          which the xsd objects being built and printed out from.
   * @param    context: an XSDContext there data is stored.
   * @param    isClosed: is this field 'open' or not.
   *
   */
  static void writeSequenceCloseTag(Name recordUri,
                                    XSDContext context,
                                    boolean isClosed){
    String src = null;

    initialize(recordUri, context);

    StringBuffer xsdSrc = context.getXSDSrc(recordUri);
    int padding = context.getPadding(recordUri);

    // An open record accepts any trailing elements, so an xsd:any is added before the sequence
    // closes.
    if(!isClosed){
      // write the "any" to the record for flexible XML model
        src = Strings.cat( composePadding(padding), ANY);
        xsdSrc.append(src);
    }
    // Undoes one padding level; this must pair with the increment made when the sequence was
    // opened.
    padding--;
    src = Strings.cat( composePadding(padding), SEQUENCE_CLOSE);
    xsdSrc.append(src);
    context.putXSDSrc(recordUri, xsdSrc);
    context.putPadding(recordUri, padding);
  }


 /**
   * Write array type into padding data structure in XSDContext.
   * NOTE: Array type can be defined with minOccurs="0" maxOccurs="unbounded", or,
   * as a SOAP encoded array.
   *
   * @param    context: an XSDContext where data is stored.
   * @param    arrayField: the field that is defined as an array type.
   * @param    itemName: the name of the array item.
   * @param    writeNotSoap: boolean of whether to write a non-SOAP array
   *                      when use_soap_array is unspecified.
   *
   */
  static void writeArray(XSDContext context, NSField arrayField, 
                         String itemName, boolean writeNotSoap ){

    Name fieldUri = getXmlNamespace(arrayField);

    initialize(fieldUri, context);

    String typeName = fieldToTypeName(context, arrayField);
    // Each item name is defined once per namespace. It is marked declared even when nothing was
    // written (no SOAP arrays and writeNotSoap false or a non-record), so later calls will not
    // retry.
    if(!context.isDeclaredType(fieldUri,itemName)){
      int padding = context.getPadding(fieldUri);
      String src="";
      if ( context.isUseSoapArray() ){
        src = writeSoapArray(itemName, typeName,
                             arrayField.getDimensions(), padding);
      } else if (writeNotSoap && (arrayField instanceof NSRecord) ){
            src = writeNotSoapArray(itemName,  typeName,
                    arrayField.getDimensions(), arrayField.isOptional(),
                    padding,   arrayField.isNillable());
                    
      }
      
      StringBuffer xsdSrc = context.getXSDSrc(fieldUri);
      xsdSrc.append(src);
      context.putXSDSrc(fieldUri, xsdSrc);
      context.putPadding(fieldUri, padding);
      context.addDeclaredType(fieldUri, itemName);
    }    
  }

   static void writeArray(XSDContext context,
                          NSField arrayField,boolean writeNotSoap ){

     Name fieldUri = getXmlNamespace(arrayField);
     String itemName = fieldToName(context, arrayField, fieldUri);
     
     writeArray(context, arrayField,itemName,writeNotSoap);
  }


  protected static void writeElementTypeRef(XSDContext context,
                                       Name recordUri,
                                       String name,
                                       String typeName,
                                       int dim,
                                       boolean isOptional,
                                       boolean isTop,
                                       boolean isNillable) {

     // top level elements are declared only once
     if (isTop && context.isDeclaredElement(recordUri, name) ) {
               return;
     }

    StringBuffer xsdSrc = context.getXSDSrc(recordUri);
    int padding = context.getPadding(recordUri);
    
    xsdSrc.append(composePadding(padding));
    xsdSrc.append(ELEMENT_OPEN);
    xsdSrc.append(name);
    xsdSrc.append(TYPE);
    xsdSrc.append(typeName);
    xsdSrc.append(QUOTE);
    xsdSrc.append(SPACE);
    
    
    if (isNillable) {
        xsdSrc.append(NILLABLE_TRUE);
    }

    // create min and max occurs
    if ( !isTop ) {
       String minOccurs = (isOptional)?" minOccurs=\"0\"":" minOccurs=\"1\"";
       xsdSrc.append(minOccurs);
       String maxOccurs = (dim>0) ? " maxOccurs=\"unbounded\"" : " maxOccurs=\"1\"";
       xsdSrc.append(maxOccurs);
    }

    xsdSrc.append(PLAIN_CLOSE);
    
    context.putXSDSrc(recordUri, xsdSrc);
    
    // if this is top level, add this element to the data structure to be used in the future
    if (isTop) {
       context.addDeclaredElement(recordUri,name);
    }
  }

  private static String writeSoapArray(String name,
                                       String typeName,
                                       int dim,
                                       int padding){

      // using StringBuffer instead of string.
      StringBuffer sb = new StringBuffer();

      String src = null;

      // Padding rises once per nested level and falls back the same amount, so the returned text
      // leaves the caller's padding unchanged.
      src = Strings.cat(composePadding( padding),
                             COMPLEXTYPE_OPEN,
                             " name=\"",
                             name,
                             CLOSE);
      sb.append(src);
      padding++;
      src = Strings.cat(composePadding(padding),
                             COMPLEXCONTENT_OPEN);
      sb.append(src);
      padding++;
      src = Strings.cat(composePadding(padding),
                        RESTRICTION_OPEN_SOAP);

      sb.append(src);
      padding++;
      src = Strings.cat(composePadding(padding),
                        ATTR_0PEN_WITH_WSDL,
                        typeName,
                        getSOAPDimention(dim),
                        FULL_CLOSE);
      sb.append(src);
      padding--;

      src = Strings.cat(composePadding(padding),
                        RESTRICTION_CLOSE);
      sb.append(src);
      padding--;
      src = Strings.cat(composePadding(padding),
                        COMPLEXCONTENT_CLOSE);
      sb.append(src);
      
      padding--;
      src = Strings.cat(composePadding(padding),
                        COMPLEXTYPE_CLOSE);
      sb.append(src);

      return sb.toString();
   }


   private static String writeNotSoapArray(String name,
                                           String typeName,
                                           int dim,
                                           boolean isOptional,
                                           int padding,
                                           boolean isNillable) {

     // using StringBuffer instead of string.
     StringBuffer sb = new StringBuffer();

     String src = null;
     
     src = Strings.cat( composePadding(padding),
                        ELEMENT_OPEN,
                        name,
                        QUOTE,
                        SPACE);
        sb.append(src);

        if(isNillable){
          sb.append(NILLABLE_TRUE);
        }

        // The quote after the minOccurs value is supplied by the start of the maxOccurs string.
        String minOccurs = (isOptional)?"0":"1";
        String maxOccurs = (dim>0) ? "\" maxOccurs=\"unbounded\"" : "\" maxOccurs=\"1\"";

        src = Strings.cat( " minOccurs=\"", 
                           minOccurs,
                           maxOccurs);
        sb.append(src);

        src = Strings.cat( " type=\"",
                           typeName,
                           FULL_CLOSE);
        sb.append(src);

      return sb.toString();
  }



  /**
   * Get the sting representation of the SOAP
   * "arrayType" which specifies the multiple
   * dimetions of the SOAP Array.
   *
   *
   */
  static String getSOAPDimention(int dim){
    // Builds the SOAP arrayType suffix: dim+1 chars, '[' then dim-1 commas then ']'. For example,
    // dim 1 gives "[]", dim 2 gives "[,]" and dim 3 gives "[,,]"; dim 0 yields a one-char array
    // whose only slot is overwritten by ']', and a negative dim throws.
    int len = dim+1;
    char[] src = new char[len];
    src[0] = '[';
    for(int i=1; i<src.length-1; i++){
      src[i] = ',';
    }
    src[src.length-1]= ']';

    return new String(src);
  }


  // determines how the *body of a record is to be mapped
  static int checkStarBody(NSRecord record, XSDContext context){
		NSField [] children = record.getFieldNodes();
		boolean useSimpleContent = false;
	  for(int i = 0; i < children.length; i++){
	    NSField child = children[i];
	    String childName = child.getName();
	    if (childName.equals(STARBODY)){
	    		// if *body ContentType is NULL or equal to UR Type need to put MIX
          if (isMixed(child, context)) return STARBODY_MIXED;
	    	  useSimpleContent = true;
	    }
	  }

	  if(useSimpleContent) {
	    // besides *body, only attributes are allowed with simple content
	    for(int i = 0; i < children.length; i++){
        NSField child = children[i];
  	    String childName = child.getName();
        if( !childName.startsWith(ATTR_PREFIX) && !childName.equals(STARBODY)) {
          return STARBODY_ERROR;
        }
      }
    return STARBODY_USE_SIMPLE_CONTENT;
    } else {
      // Records without a *body child are mapped as a plain sequence.
      return STARBODY_IGNORE;
    }
  }

  // checks if the field is a *body that has to be mapped
  // as mixed content: it has no content type, the UR simple type,
  // or no computable base type
 static boolean isMixed(NSField field, XSDContext context){	 
    
    String name = field.getName();
    if(name.equals(STARBODY)){
      ContentType ct = field.getContentType();
      // A *body is mixed when it has no content type, has the UR simple type, or has no computable
      // base type. A non-simple content type would fail the cast.
      if (ct==null || ((SimpleType)ct).getQName().equals(UR_SIMPLE_TYPE) ||
          SimpleTypeSrcBuilder.computeBaseType((SimpleType)ct)==null){        
        return true;
      }
    }
    
    return false;
    
  }

  /**
   * Get component name (as xsd:name).
   *
   */
  static String getComponentName(WSDComponent wc,
                                    WSDContext context ){

    if (wc==null) {
      return null;
    };

    QName qName = wc.getQName();

    if(qName == null){
      // then it must be extended attribute, return the name only
      return wc.getName();
    }
    String localName = qName.getNCName();
    Name uri = qName.getNamespaceName();
    Name targetNS = context.getTargetNS();
    String name = null;
    // the nameSpace is not the same as the TargetNamespace
    if((uri != targetNS) && (uri != null)){
      name = Strings.cat(
                         context.createNamespacePrefix(uri),
                         ":",
                         localName);
    } else {
      name = localName;
    }
    int componentType = wc.getComponentType();
    // services, ports, bindings and folders get nice names
    if( (componentType == SERVICE) || (componentType == PORT)
        || (componentType == FOLDER) || (componentType == BINDING)){
      name = makeNameNice(name);
    }

    return name;
  }


  static  StringBuffer writeExtentedElement(ExtendedElement ee,
                                            WSDContext context,
                                            StringBuffer sb,
                                            int padding){

    String name = getComponentName(ee, context);

    // The trailing space is written even when there are no attributes.
    String src = Strings.cat(composePadding(padding), LESS_THAN, name, SPACE);
    sb.append(src);

    ExtendedAttribute[] eas = ee.getExtendAttributes();

    String value = null;
    if(eas != null){
       for(int j=0; j<eas.length; j++){
         String attrName = getComponentName(eas[j], context);
         value = eas[j].getValue();

         // Attributes are separated by a single space, with none after the last one.
         if(j != (eas.length-1) ){
           src = Strings.cat(attrName, "=\"", value, "\"", SPACE);
         } else {
           src = Strings.cat(attrName, "=\"", value, "\"");
         }
         sb.append(src);
       }
    }

    ExtendedElement[] ees = ee.getChildren();
    // An element with a non-null child array gets a separate close tag one level out. A null child
    // array gives a self-closing tag; an empty array still produces an open and close pair.
    if(ees != null){
      padding++;
      for(int i=0; i<ees.length; i++){
         sb = writeExtentedElement(ees[i], context, sb, padding);
       }
       src = Strings.cat(composePadding(padding-1), LESS_THAN,  "/", name, GREATER_THAN);
       sb.append(src);
    } else {
       sb.append(PLAIN_CLOSE);
    }

    return sb;
  }


  static String getFieldPrefix(XSDContext context, NSField field){
    String fieldName = field.getName();
    String fieldPrefix;
    int indexOfCol = fieldName.indexOf(":");

    // A prefix written in the field name is suggested to the context for the field's namespace;
    // the prefix returned comes from the context and may differ from it.
    if(indexOfCol != -1){
      fieldPrefix = fieldName.substring(0, indexOfCol);
      fieldPrefix = context.createNamespacePrefix(getXmlNamespace(field),
                                                   Name.create(fieldPrefix));
    } else {
      fieldPrefix = context.createNamespacePrefix(getXmlNamespace(field));
    }
    return fieldPrefix;
  }

  static String getTypePrefix(XSDContext context, String name, Name typeUri){
    String prefix;
    int indexOfCol = name.indexOf(":");

    if(indexOfCol != -1){
      prefix = name.substring(0, indexOfCol);
      prefix = context.createNamespacePrefix(typeUri, Name.create(prefix));
    } else {
      prefix = context.createNamespacePrefix(typeUri);
    }
    return prefix;
  }

  static String getFieldPrefix(WSDContext context, NSField field){
    String fieldName = field.getName();
    String fieldPrefix;
    int indexOfCol = fieldName.indexOf(":");

    if(indexOfCol != -1){
      fieldPrefix = fieldName.substring(0, indexOfCol);
      fieldPrefix = context.createNamespacePrefix(getXmlNamespace(field),
                                                   Name.create(fieldPrefix));
    } else {
      fieldPrefix = context.createNamespacePrefix(getXmlNamespace(field));
    }
    return fieldPrefix;
  }

  //can be used as a general method as well
  public static Name getXmlNamespace(NSField field){
     Name uri = field.getXmlNamespace();
     // A field without an XML namespace is treated as belonging to the default namespace, so
     // callers never get null. Because this always returns the same constant, reference
     // comparisons elsewhere match for such fields.
     if (uri==null) {
       return NULLNS_NAME;
     } else {
       return uri;
     }    
  }

  static String getRecordRefName(NSRecordRef recordRef){
    return recordRef.getName().toString();
  }


  /**
   * Replaces characters that cannot appear in an XML NCName, e.g. "a.b/c:d" becomes "a_b_c_d".
   */
  public static String makeNameNice(String name) {
    name = name.replace(':', '_');
    name = name.replace('.', '_');
    name = name.replace('/', '_');
    name = name.replace('\\', '_');
    return name;
  }


}
