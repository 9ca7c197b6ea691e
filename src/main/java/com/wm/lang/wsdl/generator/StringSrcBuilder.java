/*
 * Writes XML Schema source for string and simple-typed fields into the per-namespace buffers of an
 * XSDContext, or returns attribute source as a plain string. generate sorts each field by name:
 * names starting with "@" become attributes in the enclosing record's namespace buffer, "*body"
 * produces nothing, and other fields become either a SOAP array type or a named simpleType. Each
 * writer follows one pattern: initialize the namespace, fetch its buffer and padding from the
 * context, append, then put both back. writeSimpleType is the shared helper that yields either a
 * type reference or inline simpleType text.
 */
package com.wm.lang.wsdl.generator;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.soap.coder.SoapConstants;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.Strings;

public class StringSrcBuilder extends SourceBuilders {

   
   private static final boolean debug = false;

   /**
    * Default constructor
    */
   public StringSrcBuilder() {
   }
   
   /**
    * Generates soap-encoding string parameters.
    *
    * @param field for which appropriate string is generated.
    * @param context current workspace context.
    * @param recordUri namespace of the enclosing record, used for attributes.
    *
    */
   static public void generate(NSField field, XSDContext context, Name recordUri) {
      Name fieldUri = getXmlNamespace(field);
      String name = field.getName();
      String type = null;
      ContentType ct = field.getContentType();
      boolean isNillable = field.isNillable();
      boolean useSoapArray = context.isUseSoapArray();
      //element or attribute?
      if (name.startsWith("@")) {
         // Attributes go into recordUri's buffer rather than fieldUri's, and keep their leading
         // "@" until writeAttrTag strips it.
         boolean isOptional = field.isOptional();
         
         writeAttrTag(name, recordUri, context, ct, isOptional, useSoapArray);
         
      
      } 
      else if (!name.equals("*body")) {
         int fdim = field.getDimensions();
         
         // The SOAP array route is taken only for fields with a dimension above zero, and only
         // when the context asks for SOAP arrays; for a proxy type only its unqualified global
         // declaration is written, with no array type appended.
         if (useSoapArray && fdim > 0) {
            String src = null;
            if (isProxy(ct)) {
               writeSimpleProxyType(fieldUri, context, ct);
            } else {
               initialize(fieldUri, context);
               StringBuffer xsdSrc = context.getXSDSrc(fieldUri);
               int padding = context.getPadding(fieldUri);
               // ct is cast to SimpleType here, so this branch expects a simple content type.
               src = SimpleTypeSrcBuilder.getSoapType(name, (SimpleType)ct, context, 1);
               xsdSrc.append(src);
               context.putXSDSrc(fieldUri, xsdSrc);
            }
         }
         else {
            //cannot convert table to xsd correctly, table and attributes and xsd:string
            if (fdim == 2) {
               // A two-dimensional field (a table) is reported as an error but still falls through
               // to writeSimpleTypeTag, so schema text is written alongside the error.
               context.addError(new LocalizedMessage(WSDMessageBundle.class, WSDMessageBundle.CANNOT_CONVERT_TABLE_TO_XSD, null, name));
            }
           
            writeSimpleTypeTag(name, fieldUri, context, ct, useSoapArray);
         }   
      }
   }
   
   /**
    * Returns "xsd:string" for a null content type, a reference name for a proxy simple type, or
    * inline simpleType source indented by the namespace's current padding; any other content type
    * yields null, which writeElementTag and writeSimpleTypeTag treat as nothing to write.
    */
   static String writeSimpleType(Name fieldUri, XSDContext context, ContentType ct) {
      String type = null;
      String inlineType = null;
      SimpleType st = null;
      
      int padding = context.getPadding(fieldUri);
      if (ct == null) {
        type = "xsd:string";
      } 
      else if (ct.getType() == ContentType.SIMPLE_TYPE) { // simple content type
         st = (SimpleType)ct;
         if (st.isProxy()) {
            writeSimpleProxyType(fieldUri, context, ct);
            type = SimpleTypeSrcBuilder.getProxyType(st, context, fieldUri);
         }
         else {
            type = SimpleTypeSrcBuilder.getInlineType(st, context, padding);
         }   
      }
      
      return type;
   }
   
   /**
    * put a dummy unqualified simpleType into wsdd, before creating a proxy reference to it.
    *
    */
   static void writeSimpleProxyType(Name fieldUri, XSDContext context, ContentType ct) {
      // A global declaration is written only for a proxy simple type whose QName has no namespace
      // and which is not yet declared under SoapConstants.WEBM_DEFAULT_NAMESPACE; every other
      // content type is ignored.
      if (ct != null && ct.getType() == ContentType.SIMPLE_TYPE) { // simple content type
         SimpleType st = (SimpleType)ct;
         if (st.isProxy() && st.getQName() != null && st.getQName().getNamespace() == null ) {
            if (!context.isDeclaredType(SoapConstants.WEBM_DEFAULT_NAMESPACE, st.getQName().getLocalName().toString())) {
               SimpleTypeSrcBuilder.writeUnqualifiedGlobleProxy(st, context);
            }
         }
      }

   }
   
   /**
    * To generate the String that will be added to the relevent <xsd:complexType or element> String
    *
    * @param field for which appropriate string is generated.
    * @param context input/output context.
    * @param padding number of indentations before src generated.
    * *
    */
   public static String getAttrSrc(NSField field, XSDContext context, int padding) {
      // Unlike writeAttrTag, this builds the attribute text and returns it without touching the
      // context's buffers; the tags use the caller's padding, while an inline type is generated
      // one level deeper by the temporary +1/-1 around getInlineType.
      boolean isOptional = field.isOptional();
      String name = field.getName();
      String type = null;
      String inlineType = null;
      SimpleType st = null;
      ContentType ct = field.getContentType();
      String fieldSrc = null;
      
      if (ct == null) {
        type = "xsd:string";
      } 
      else if (ct.getType() == ContentType.SIMPLE_TYPE) { // simple content type
         st = (SimpleType)ct;
         if (st.isProxy()) {
            type = SimpleTypeSrcBuilder.getProxyType(st, context, getXmlNamespace(field));
         }
         else {
            
            padding = padding+1; //for inline simple types, padding is required
        
            inlineType = SimpleTypeSrcBuilder.getInlineType(st, context, padding);
            padding = padding -1;
         }   
      }
      
      // A non-null type means a reference (xsd:string or a proxy name) and gives a self-closing
      // tag; otherwise the inline form wraps the generated simpleType.
      if (type !=null) {
         fieldSrc = createAttrProxySrc(name, type, isOptional, padding);
      } else {
         fieldSrc = createAttrInlineSrc(name, inlineType, isOptional, padding);
      }
      
      return fieldSrc;
   }
   
   /**
    * Example: name "id", type "xsd:int" and optional false give the padding followed by
    * <xsd:attribute name="id" type="xsd:int" use="required"/>; optional attributes omit use, since
    * optional is the XML Schema default.
    */
   static String createAttrProxySrc(String name, String type, boolean optional, int padding) 
   {

      
      String part1 = null;
      if (optional) {
         part1 = Strings.cat(composePadding(padding), "<xsd:attribute name=\"", name, "\" type=\"",  type, "\"/>");
      }
      else {
         part1 = Strings.cat(composePadding(padding), "<xsd:attribute name=\"", name, "\" type=\"",  type, "\" use=\"required\"/>");
      }
      return part1;
   }

   
   static String createAttrInlineSrc(String name, String inlineType, boolean optional, int padding) 
   {

      String part1 = null;
      String part2 = null;
      
      if (optional) {
         part1 = Strings.cat(composePadding(padding), "<xsd:attribute name=\"", name, "\">");
      }
      else {
         part1 = Strings.cat(composePadding(padding), "<xsd:attribute name=\"", name, "\" use=\"required\">");
         
      }

      part2 = Strings.cat(inlineType, composePadding(padding), "</xsd:attribute>");
      return Strings.cat(part1, part2);
   }
   
 /**
  * Appends straight into fieldUri's buffer; the opening fragment leaves the name value's quote
  * open, and every branch starts its next fragment with a quote that closes it.
  */
 static void writeAttrTag(String name, Name fieldUri, XSDContext context, ContentType ct, boolean isOptional, boolean useSoapArray) {
      String src = null;
   
      initialize(fieldUri, context);
      StringBuffer xsdSrc = context.getXSDSrc(fieldUri);
      
      int padding = context.getPadding(fieldUri);
      String type;
      boolean isProxy = isProxy(ct);
     
      // Drops the "@" that marks attribute fields, so "@id" is written as name="id".
      name = name.substring(1);
      
      src = Strings.cat("<xsd:attribute name=\"", name);
      
      src = Strings.cat(composePadding(padding), src);
      xsdSrc.append(src);
      src = "";
      context.putPadding(fieldUri, padding);
      type = null;

      if (ct == null) {
         type = "xsd:string";
         src = Strings.cat("\" type=\"",  type);
         if (!isOptional) {
            src = Strings.cat(src, "\" use=\"required\"/>");
         }
         else {
            src = Strings.cat(src, "\"/>");
         }
         xsdSrc.append(src);
      
      } 
      else if (isProxy) {
        SimpleType st = (SimpleType)ct;
         
        // A proxy type with no namespace is referenced through a prefix bound to NULLNS_NAME,
        // which is also added to fieldUri's target-namespace prefixes; e.g. "ns:myType" becomes
        // "wsdns1:myType" when createNamespacePrefix hands out wsdns1.
        if (st.getQName() !=null && st.getQName().getNamespace() == null) {
            String stPrefix = context.createNamespacePrefix(NULLNS_NAME);
            HashSet tnsPrefix = context.getTNSPrefixes(fieldUri);
            tnsPrefix.add(NULLNS_NAME);
            //get rid of prefix
            String tmpType = st.getName();
            int index = tmpType.indexOf(':');
            tmpType = index != -1 ? tmpType.substring(index+1) : tmpType; 
            type = new StringBuffer().append(stPrefix).append(":").append(tmpType).toString();
            SimpleTypeSrcBuilder.writeUnqualifiedGlobleProxy(st, context);
            
         } else {
            type = writeSimpleType(fieldUri, context, ct);
         }
        
         src = Strings.cat("\" type=\"", type);
         if (!isOptional) {
            src = Strings.cat(src, "\" use=\"required\"/>");
         }
         else {
            src = Strings.cat(src, "\"/>");
         }
         xsdSrc.append(src);
        
      } 
      else {
         if (!isOptional) {
            src = Strings.cat(src, "\" use=\"required\">");
         }
         else {
            src = Strings.cat(src, "\">");
         }
         type = writeSimpleType(fieldUri, context, ct);
         src = Strings.cat(src, type); 
         xsdSrc.append(src);
         // Padding is re-read after writeSimpleType and lowered by one for the closing tag, and
         // that lowered value is what gets stored back into the context.
         padding = context.getPadding(fieldUri);
         --padding; //close the inline attribute
         src = Strings.cat(composePadding(padding), "</xsd:attribute>"); 
         xsdSrc.append(src);
      } 
      context.putPadding(fieldUri, padding);
      context.putXSDSrc(fieldUri, xsdSrc);
         
      
   }
   
   /**
    * Writes an xsd:element at most once per local name in fieldUri: the early return checks the
    * declared-element set, and the final addDeclaredElement records the name.
    */
   static void writeElementTag(String name, Name fieldUri, XSDContext context, ContentType ct, String minOccurs,
                               String maxOccurs, boolean useQualified, boolean useSoapArray, boolean isNillable)
   {
     
      
      
      //skip elements that are already declared
      if (context.isDeclaredElement(fieldUri, name.substring(name.indexOf(':') + 1))) {
         return;
      }
      initialize(fieldUri, context);
      StringBuffer xsdSrc = context.getXSDSrc(fieldUri);
      
      int padding = context.getPadding(fieldUri);
      String type;
      boolean isProxy = isProxy(ct);
      int index = name.indexOf(':');
      // Any prefix is removed, e.g. "tns:price" is written as name="price", matching the key used
      // by the declared-element check.
      name = index != -1 ? name.substring(index+1) : name; 
      String src = Strings.cat("<xsd:element name=\"", name);
     
      src = Strings.cat(composePadding(padding), src);
      if (isNillable) {
         src = Strings.cat(src, "\" nillable=\"true");
      }
      String part2 = "";
      // When minOccurs is set, both occurrence attributes are emitted, otherwise maxOccurs alone
      // if present; form="qualified" is added only alongside one of them. part2 follows the type
      // attribute in the reference forms and precedes ">" in the inline form.
      if (minOccurs != null) {
         part2 = Strings.cat("\" minOccurs=\"", minOccurs, "\" maxOccurs=\"", maxOccurs);
      }
      else if (maxOccurs != null) {
         part2 = Strings.cat("\" maxOccurs=\"", maxOccurs);
      }
      if (useQualified && (minOccurs !=null || maxOccurs !=null) ) {
         part2 = Strings.cat(part2, "\" form=\"qualified");
      }
      type = null;

      if (ct == null) {
         xsdSrc.append(src);
         type = "xsd:string";
         src = Strings.cat("\" type=\"",  type, part2, "\"/>");
         xsdSrc.append(src);
      } 
      else if (isProxy) {
         xsdSrc.append(src);
         SimpleType st = (SimpleType)ct;
         if (st.getQName() !=null && st.getQName().getNamespace() == null) {
            // Unlike attributes, an unqualified proxy keeps its original type name, prefix
            // included, while its global declaration is still written.
            type = st.getName();//write original type name
            SimpleTypeSrcBuilder.writeUnqualifiedGlobleProxy(st, context);
            
         } else {
            type = writeSimpleType(fieldUri, context, ct);   
         }
         
         src = Strings.cat("\" type=\"", type, part2, "\"/>");
         xsdSrc.append(src);
                 
         
      } 
      else {
        
         src = Strings.cat(src, part2, "\">");
         // The raised padding is stored before writeSimpleType so the inline simpleType is
         // indented one level inside the element; the closing tag then drops back by one.
         ++padding;//for inline schema
         context.putPadding(fieldUri, padding);
         
         type = writeSimpleType(fieldUri, context, ct);
         
         // When writeSimpleType returns null, nothing is appended, yet the raised padding is
         // stored and the element is still recorded as declared.
         if (type !=null) {
         
            src = Strings.cat(src, type);

            xsdSrc.append(src);
            --padding; //close the inline element
            src = Strings.cat(composePadding(padding), "</xsd:element>"); 
            xsdSrc.append(src);
         }
      }
      context.putPadding(fieldUri, padding);
      context.putXSDSrc(fieldUri, xsdSrc);
      
      context.addDeclaredElement(fieldUri, name);
      
   }
   
   /**
    * Writes a named top-level simpleType at most once per local name in fieldUri; a null content
    * type writes nothing, and a proxy only triggers its unqualified global declaration, with the
    * returned reference discarded.
    */
   static void writeSimpleTypeTag(String name, Name fieldUri, XSDContext context, ContentType ct, boolean useSoapArray) {
      
      //skip types that are already declared
      
      if (context.isDeclaredType(fieldUri, name.substring(name.indexOf(':') + 1))) {
         return;
      }
      initialize(fieldUri, context);
      StringBuffer xsdSrc = context.getXSDSrc(fieldUri);
      
      int padding = context.getPadding(fieldUri);
      String type;
      boolean isProxy = isProxy(ct);
      String src = "";
      type = null;

      if (ct == null) {
         //nothing is written without a content type
      } 
      else if (isProxy) {
        type = writeSimpleType(fieldUri, context, ct);    
        
      } 
      else {
         context.putPadding(fieldUri, padding);
         type = writeSimpleType(fieldUri, context, ct);
         if (type != null) {
            // insert the name attribute before the end of the opening simpleType tag
            int index = type.indexOf('>');
            
            // The name is inserted before the first ">", which ends the opening simpleType tag, so
            // "<xsd:simpleType>" becomes "<xsd:simpleType name="p_2">"; any prefix is removed from
            // the name first.
            int colon = name.indexOf(':');
            if (colon != -1) {
               name = name.substring(colon+1);
            }
            src = Strings.cat(" name=\"", name, "\"");
            StringBuffer sb = new StringBuffer(type);
            
            sb.insert(index, src); 
          
            xsdSrc.append(sb.toString()); 
            // Only this inline branch records the type as declared, so the early return never
            // skips the proxy or null cases.
            context.addDeclaredType(fieldUri, name);
         }
      } 
      context.putPadding(fieldUri, padding);
      context.putXSDSrc(fieldUri, xsdSrc);
   }
  
    
   /**
    * Exercises the name-insertion step of writeSimpleTypeTag on a sample restricted double type
    * and prints the result.
    */
   public static void main(String[] args) {
      String name = "p_2";
      String type = "<xsd:simpleType> /n  <xsd:restriction base=\"xsd:double\">\t/n <xsd:minInclusive value=\"5.0\"/> </xsd:restriction>\t\t</xsd:simpleType>";
      int index = type.indexOf('>');
      
      if (type != null) {
         String src = Strings.cat(" name=\"", name, "\"");
         StringBuffer sb = new StringBuffer(type);

         sb.insert(index, src);
         System.out.println(sb.toString());
      }
   }
}
