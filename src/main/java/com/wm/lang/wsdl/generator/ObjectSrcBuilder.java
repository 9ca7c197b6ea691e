package com.wm.lang.wsdl.generator;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.util.Name;
import com.wm.util.Strings;

/**
 * Writes XSD element or simpleType text for one field into the per-namespace buffer held by the
 * XSDContext.
 */
public class ObjectSrcBuilder extends SourceBuilders
{

	private static final boolean debug = false;
   
	public static void generate(NSField field, XSDContext c) {
		Name tns = getXmlNamespace(field);
		StringBuffer xsd;
		int padding;

		// make sure we're initialized
		initialize(tns, c);
		xsd=c.getXSDSrc(tns);
        padding=c.getPadding(tns);
        
        boolean bMinOccurs = field.isOptional();
        boolean bNillable  = field.isNillable();
        int     bMaxOccurs = field.getDimensions();
        String  name 	   = field.getName();
        
          
        String     minOccurs   = null;
        String     maxOccurs   = null;
        String     tmp         = null;
        String     soap        = null;
        String     type        = null;
        SimpleType st          = null;
        boolean    bSoapArray  = c.isUseSoapArray(); 
        ContentType ct         = field.getContentType();
        
        // set the minOccurs or maxOccurs based on the object flags
        tmp=(bMinOccurs)?"0":"1";
        minOccurs=tmp;
               
        // Any positive dimension count means a list field, so maxOccurs becomes "unbounded"; zero
        // gives "1".
        tmp=((bMaxOccurs>0))?"unbounded":"1";        
        maxOccurs=tmp;        
        
        // check to see if it is a soapArray
        if(!bSoapArray || bMaxOccurs<=0) {
        	writeElementTag(
				name, tns, c, ct, 
				minOccurs, maxOccurs,
				name.indexOf(':') > -1, bSoapArray, bNillable
				);
        }
        else {
			String name_n = name;
			
			if(isProxy(ct)) {
				// we have a proxy type
				type = writeSimpleType(tns,c,ct);
			}
			else {
				String qualifiedName = getFieldPrefix(c, field);
				type = Strings.cat(qualifiedName, ":", name_n);
				// This cast holds because isProxy returned false, so ct is non-null and of type 1.
				st   = (SimpleType) ct;
				soap = SimpleTypeSrcBuilder.getSoapType(name_n, st, c, 1);
				xsd.append(soap);
			}
			c.putXSDSrc(tns,xsd);
        }
	}
	
	// returns the inline type for simpleTypes
	static String writeSimpleType(Name tns, XSDContext c, ContentType ct) {
		String     type     = null;
        String    inline   = null;
        SimpleType st       = null;
        int       padding  = c.getPadding(tns);
        
        // A null content type maps to xsd:anyType here, while writeElementTag uses xsd:string for
        // the same case.
        if(ct==null) {
			type = "xsd:anyType";
        }
        else if(ct.getType()==ContentType.SIMPLE_TYPE) { // simple type
			st      = (SimpleType) ct;
			if(st.isProxy()) {
				type = SimpleTypeSrcBuilder.getProxyType(st, c, tns);
			}
			else {
				type = SimpleTypeSrcBuilder.getInlineType(st, c, padding);
			}
        }
        // Stays null for a non-null content type other than 1.
        return type;
	}
	
	/**
	 * Null counts as a proxy, so callers that use this to choose the cast path must check null
	 * first.
	 */
	static boolean isProxy(ContentType ct) {
		if(ct==null)
			return true;
		if(ct.getType()==ContentType.SIMPLE_TYPE) { // simple type
			SimpleType st = (SimpleType) ct;
			if(st.isProxy()) {
				return true;
			}
		}
		return false;
	}
	
	// add the appropriate xsd element wrapper around the data for simple types
	static void writeElementTag(String name, Name tns, XSDContext c, 
							   ContentType ct, String minOccurs, String maxOccurs, 
							   boolean bForceQualified , boolean bSoapArray, boolean bNillable) {
		
		// check to see if we've already writen this out
		if(c.isDeclaredElement(tns, name.substring(name.indexOf(':')+1)))
			return;
		
		// make sure we are initialized
		initialize(tns, c);
		
		// local variables for processing
		StringBuffer xsd = (StringBuffer) c._tnsXSD.get(tns);
        int padding = c.getPadding(tns);
        boolean bProxy = isProxy(ct);
        
        // remove prefix from element name
        int index = name.indexOf(':');
        // The prefix is dropped before the name is recorded, so "a:x" and "x" count as the same
        // declared element.
        name = (index!=-1)?name.substring(index+1):name;
        
        // write out opening element tag
        String src= Strings.cat("<xsd:element name=\"", name);
        src=Strings.cat(composePadding(padding) , src);
        
        // write out the min/max occurs info
        String a = "";
        if(bNillable)
			a = "\" nillable=\"true";
        // minOccurs is written only together with maxOccurs, and the quote before each attribute
        // closes the name attribute opened above.
        if(minOccurs!=null)
			a = Strings.cat(a,"\" minOccurs=\"",minOccurs,"\" maxOccurs=\"",maxOccurs);
		else if(maxOccurs!=null)
			a = Strings.cat(a,"\" maxOccurs=\"",maxOccurs);
		if(bForceQualified && (minOccurs!=null || maxOccurs!=null))
			a = Strings.cat(a,"\" form=\"qualified");
        
        // add the fragment of code to the accumulated xsd
        String type = null;
        
        if(ct==null) {
			xsd.append(src);
			type = "xsd:string";
			src = Strings.cat("\" type=\"",type,a,"\"/>");
			xsd.append(src);
        }
        else if(bProxy) {
			xsd.append(src);
			SimpleType st = (SimpleType)ct;
			// A QName with no namespace uses the bare type name and also writes a global proxy
			// type for it.
			if(st.getQName()!=null && st.getQName().getNamespace()==null) {
				// its an unqualified type
				// so write out the the proxy
				type = st.getName();
				SimpleTypeSrcBuilder.writeUnqualifiedGlobleProxy(st, c);
			}
			else {
				type = writeSimpleType(tns,c,ct);
			}
			src = Strings.cat("\" type=\"",type,a,"\"/>");
			xsd.append(src);
        }
        else {
			src = Strings.cat(src, a , "\">");
			padding++;
			c.putPadding(tns,padding);
			type = writeSimpleType(tns, c, ct);
			// When no inline type is returned, neither the opening tag nor the closing tag is
			// appended, but padding still stays one level higher.
			if(type!=null) {
				src=Strings.cat(src, type);
				xsd.append(src);
				padding--;
				src=Strings.cat(composePadding(padding), "</xsd:element>");
				xsd.append(src);
			}
        }
        
        // update the context with the accumulated xsd
		c.putPadding(tns,padding);
		c.putXSDSrc(tns,xsd);
		c.addDeclaredElement(tns, name);
	}
	
	// places a name attribute on a simpleType definition
	static void writeSimpleTypeTag(String name, Name tns, XSDContext c, ContentType ct, boolean bSoapArray) {
		// make sure we are initialized
		initialize(tns, c);
		
		// local variables for processing
        StringBuffer xsd;
		int padding;
		boolean bProxy;
		String type;
        
		// local variables assignment
		xsd     = c.getXSDSrc(tns);
		padding = c.getPadding(tns);
		bProxy  = isProxy(ct);
        type    = null;
		String pre = "";
        
        if(ct==null) {
			pre = composePadding(padding);
			String src = Strings.cat(pre, "<xsd:simpleType name=\"", name, "\">");
			xsd.append(src);
			type = "xsd:string";
			padding++;
			src = Strings.cat(composePadding(padding),"<xsd:restriction base=\"", type, "\"/>");
			xsd.append(src);
			padding--;
			pre = composePadding(padding);
			src = Strings.cat(pre,"</xsd:simpleType>");
			xsd.append(src);
        }
        else if(bProxy) {
			pre = composePadding(padding);
			String src = Strings.cat(pre,"<xsd:simpleType name=\"", name, "\">");
			xsd.append(src);
			type = writeSimpleType(tns, c, ct);
			padding++;
			src = Strings.cat(composePadding(padding),"<xsd:restriction base=\"", type, "\"/>");
			xsd.append(src);
			padding--;
			pre = composePadding(padding);
			src = Strings.cat(pre,"</xsd:simpleType>");
			xsd.append(src);
        }
        else {
			c.putPadding(tns,padding);
			type = writeSimpleType(tns, c, ct);
			if(type!=null) {
				// The name attribute goes in just before the first '>' of the inline type; if
				// there is none, index -1 makes insert throw.
				int index=type.indexOf('>');
				String src = Strings.cat(" name=\"", name , "\"");
				StringBuffer sb = new StringBuffer(type);
				sb.insert(index, src);
				xsd.append(sb.toString());
			}
        }
        
        // update the context with the accumulated xsd
		c.putPadding(tns,padding);
		c.putXSDSrc(tns,xsd);
	}

}
