/*
 * Collects every schema document reachable from one starting location into an array of XSDSource
 * records. build starts a depth-first walk in buildRecursively. The walk loads each location once,
 * stores the parsed schema and then follows that schema's include and import children. A shared
 * Vector keeps the results in visit order, and a shared HashSet of locations stops repeat loads
 * and include cycles. Imports of the SOAP encoding or WSDL namespace are not fetched; schema text
 * embedded in this class is used instead. normalizeSources must run after the walk: it drops empty
 * entries and every SOAP encoding or WSDL entry, then appends one built-in copy of each kind it
 * saw.
 */
package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.resources.XSDExceptionBundle;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedException;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.StringMatcher;
import com.wm.util.URIParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * XSDSourceBuilder is utility class to use to build an array of XSD sources.
 * This handles the loading and parsing of the original source as well
 * including and importing schemas that it finds in the original.
 */
public class XSDSourceBuilder {

    /**
     * Used for debugging only
     */


    private static final boolean debug = false;

    /**
      * XML Schema Definition QNames
      */
    private static final QName SCHEMA = 
        QName.create("http://www.w3.org/1999/XMLSchema", "schema");
    /**
     * QNames of the root schema element under the XML Schema namespace URIs this builder accepts,
     * together with SCHEMA above. isSchema compares a document root against exactly these four
     * constants, so accepting another namespace means adding a constant here and a clause in
     * isSchema.
     */
    private static final QName SCHEMA_08_2000 = 
        QName.create("http://www.w3.org/2000/08/XMLSchema", "schema");	
    /**
     * Same local name in another schema namespace. Only the namespace URI distinguishes these
     * constants, so a root that uses any prefix bound to this URI matches.
     */
    private static final QName SCHEMA_10_2000 = 
        QName.create("http://www.w3.org/2000/10/XMLSchema", "schema");
    /**
     * The most recent of the four schema namespaces. The embedded WSDL schema text further down is
     * declared in this namespace.
     */
    private static final QName SCHEMA_2001 = 
        QName.create("http://www.w3.org/2001/XMLSchema", "schema");
    /**
     * Include QNames for the same namespace URIs as the schema roots, used by isInclude. A child
     * that matches becomes a recursive TYPE_INCLUDE load with no namespace of its own.
     */
    private static final QName INCLUDE = 
        QName.create("http://www.w3.org/1999/XMLSchema", "include");
    /**
     * Each include constant pairs with the schema constant of the same namespace. A document is
     * not checked for using one namespace consistently, though: a root in one namespace may hold
     * includes in another.
     */
    private static final QName INCLUDE_08_2000 = 
        QName.create("http://www.w3.org/2000/08/XMLSchema", "include");
    private static final QName INCLUDE_10_2000 = 
        QName.create("http://www.w3.org/2000/10/XMLSchema", "include");
    private static final QName INCLUDE_2001 = 
        QName.create("http://www.w3.org/2001/XMLSchema", "include");	
    /**
     * Import QNames for the same namespace URIs, used by isImport. A matching child is followed
     * with the namespace taken from its namespace attribute, and that namespace decides whether
     * the built-in SOAP encoding or WSDL text is used instead of a fetch.
     */
    private static final QName IMPORT = 
        QName.create("http://www.w3.org/1999/XMLSchema", "import");
    private static final QName IMPORT_08_2000 = 
        QName.create("http://www.w3.org/2000/08/XMLSchema", "import");
    private static final QName IMPORT_10_2000 = 
        QName.create("http://www.w3.org/2000/10/XMLSchema", "import");
    private static final QName IMPORT_2001 = 
        QName.create("http://www.w3.org/2001/XMLSchema", "import");		
    /**
     * Attribute read with a null namespace from an import child. Its value becomes the ns argument
     * of the recursive call, and it may also be tried as a location when schemaLocation is absent.
     */
    private static final Name NAMESPACE = Name.create("namespace");
    /**
     * Attribute naming where an included or imported schema lives. Its value is combined with the
     * referring document's url through URIParser.abs2 before loading.
     */
    private static final Name SCHEMALOCATION = Name.create("schemaLocation");

    /* The WSDL 1.1 namespace */
    private static final String WSDL_11_SCHEMA ="http://schemas.xmlsoap.org/wsdl/";	

    /**
     * Local name shared by the two redefine QNames below.
     */
    private static final String REDEFINE = "redefine";
    /**
     * Redefine QNames exist for only two of the four schema namespaces. A redefine child in either
     * of the other two namespaces matches none of the checks in buildRecursively and is passed
     * over like any other declaration.
     */
    private static final QName SCHEMA_CR_REDEFINE = 
        QName.create("http://www.w3.org/2000/10/XMLSchema", REDEFINE);
    private static final QName SCHEMA_10_REDEFINE = 
        QName.create("http://www.w3.org/2001/XMLSchema", REDEFINE);	 		

    /**
     * Builds the XSD sources for the given XSD or WSDL URL
     * 
     * @param url the location of the XSD or WSDL that is to be loaded
     */   
    public static final IData[] build(String url) throws IOException, WMDocumentException, Exception
    {
		// Receives XSDSource entries in the order buildRecursively reaches them. A schema is
		// appended before the schemas it includes or imports, so the starting document comes first
		// whenever it loads.
		Vector list = new Vector();
		// Locations already loaded, shared by the whole walk. A location is added before its
		// document is fetched, so when A includes B and B includes A, the second visit to A finds
		// it here and stops.
		HashSet urls = new HashSet();
		// The starting call passes a null namespace and TYPE_GIVEN, so it never takes the built-in
		// SOAP encoding or WSDL branch and is always fetched from url. A null url adds nothing,
		// and build then returns an empty array.
		buildRecursively(null, url, XSDSource.TYPE_GIVEN, list, urls);
	
		// Must follow the complete walk. The scan needs every entry in place to know whether any
		// SOAP encoding or WSDL entry was seen before it appends the single replacements.
		normalizeSources(list);
		// Sized after normalization because removals shrink the list. copyInto throws an
		// IndexOutOfBoundsException if the array is shorter than the Vector.
		XSDSource[] xsdArray = new XSDSource[list.size()];
		list.copyInto(xsdArray);
        // An XSDSource[] can be returned as IData[] because XSDSource is assignable to IData. The
        // array's runtime type stays XSDSource[], so callers may cast it back.
        return xsdArray;
    }


    /**
     * Remove unwanted entries, etc in the source list.
     * 
     * Remove <em>null</em> entries, fix SOAP encoding and WSDL (both the case
     * where an actual schema is not included and where one is included
     * from a different URL location)
     *    
     * @param list the list of loaded sources - modified by this call
     */ 
    private static void normalizeSources(Vector list) {
        // The flags defer adding the built-in schemas until after the loop. The added entries are
        // then never examined or removed by this scan, and several matching entries yield only one
        // replacement of each kind.
        boolean wsdFound = false, soapFound = false;
        // Walks from the end so that removeElementAt(i) only shifts elements that were already
        // visited; a forward scan would skip the element that slides into index i. Example: for
        // [given, soapEnc, b], i=2 keeps b, i=1 removes soapEnc and sets soapFound, i=0 keeps
        // given, and the list after the loop is [given, b].
        for (int i = list.size()-1; i >= 0; --i) {
            XSDSource xsdS = (XSDSource)list.elementAt(i);
            String namespace = xsdS.getNamespace();
            String url = xsdS.getURL();
            // An entry with no namespace, no url and no source text carries nothing to compile. It
            // is dropped without raising either flag.
            if (namespace == null && url == null && xsdS.getSource() == null) {
                list.removeElementAt(i);
            }
            else if ("http://schemas.xmlsoap.org/soap/encoding/".equals(namespace)) {    
                list.removeElementAt(i);
                soapFound = true;
            }
            else if (WSDL_11_SCHEMA.equals(namespace)) {
                list.removeElementAt(i);
                wsdFound = true;
            }
            else if (url != null) {
                StringMatcher sm = new StringMatcher("*/soap-encoding.xsd", true);
                // On a match the loaded copy is discarded in favour of the embedded text appended
                // below, and it raises the same flag as a namespace match.
                if (sm.match(url)){ 
                    list.removeElementAt(i);
                    soapFound = true;
                }
            }
        }
        // Appended once, at the end of the list, however many SOAP encoding entries were removed.
        // This create overload takes the schema text first, then an int, then a namespace string,
        // which differs from the four-argument form used in buildRecursively.
        if (soapFound) {
            // The literal schema is declared in the earliest of the accepted XML Schema namespaces
            // and targets the SOAP encoding namespace. It defines Array, Struct and one
            // tns-prefixed wrapper type per datatype, each carrying the commonAttributes group.
            XSDSource xsdS = XSDSource.create(
                    "<?xml version='1.0'?><!-- XML Schema for SOAP v 1.1 Encoding --><schema xmlns='http://www.w3.org/1999/XMLSchema'" +
				"        xmlns:tns='http://schemas.xmlsoap.org/soap/encoding/'" +
				"        targetNamespace='http://schemas.xmlsoap.org/soap/encoding/'>" +
				" <attribute name='root' use='default' value='0'>" +
				"    <simpleType base='boolean'>" +
				"      <pattern value='0|1'/>" +
				"    </simpleType>" +
				" </attribute>" +
				"  <attributeGroup name='commonAttributes'>" +
				"    <attribute name='id' type='ID'/>" +
				"    <attribute name='href' type='uriReference'/>" +
				"    <anyAttribute namespace='##other'/>" +
				"  </attributeGroup>" +
				"  <simpleType name='arrayCoordinate' base='string'/>" +
				"  <attribute name='arrayType' type='string'/>" +
				"  <attribute name='offset' type='tns:arrayCoordinate'/>" +
				"  <attributeGroup name='arrayAttributes'>" +
				"    <attribute ref='tns:arrayType' use='required'/>" +
				"    <attribute ref='tns:offset'/>" +
				"  </attributeGroup>" +
				"  <attribute name='position' type='tns:arrayCoordinate'/>" +
				"  <attributeGroup name='arrayMemberAttributes'>" +
				"    <attribute ref='tns:position'/>" +
				"  </attributeGroup>" +
				"  <element name='Array' type='tns:Array'/>" +
				"  <group name='Array'>" +
				"    <any minOccurs='0' maxOccurs='*'/>" +
				"  </group>" +
				"  <complexType name='Array' content='elementOnly'>" +
				"    <group ref='tns:Array' minOccurs='0' maxOccurs='1'/>" +
				"    <attributeGroup ref='tns:arrayAttributes'/>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType> " +
				"  <element name='Struct' type='tns:Struct'/>" +
				"  <group name='Struct'>" +
				"      <any minOccurs='0' maxOccurs='*'/>" +
				"  </group>" +
				"  <complexType name='Struct'>" +
				"    <group ref='tns:Struct' minOccurs='0' maxOccurs='1'/>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <simpleType name='base64' base='binary'>" +
				"    <encoding value='base64'/>" +
				"  </simpleType>" +
				"  <element name='string' type='tns:string'/>" +
				"  <complexType name='string' base='string' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='boolean' type='tns:boolean'/>" +
				"  <complexType name='boolean' base='boolean' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='float' type='tns:float'/>" +
				"  <complexType name='float' base='float' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='double' type='tns:double'/>" +
				"  <complexType name='double' base='double' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='decimal' type='tns:decimal'/>" +
				"  <complexType name='decimal' base='decimal' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='timeDuration' type='tns:timeDuration'/>" +
				"  <complexType name='timeDuration' base='timeDuration' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='recurringDuration' type='tns:recurringDuration'/>" +
				"  <complexType name='recurringDuration' base='recurringDuration' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='binary' type='tns:binary'/>" +
				"  <complexType name='binary' base='binary' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='uriReference' type='tns:uriReference'/>" +
				"  <complexType name='uriReference' base='uriReference' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='ID' type='tns:ID'/>" +
				"  <complexType name='ID' base='ID' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='IDREF' type='tns:IDREF'/>" +
				"  <complexType name='IDREF' base='IDREF' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='ENTITY' type='tns:ENTITY'/>" +
				"  <complexType name='ENTITY' base='ENTITY' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='NOTATION' type='tns:NOTATION'/>" +
				"  <complexType name='NOTATION' base='NOTATION' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='QName' type='tns:QName'/>" +
				"  <complexType name='QName' base='QName' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='language' type='tns:language'/>" +
				"  <complexType name='language' base='language' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='IDREFS' type='tns:IDREFS'/>" +
				"  <complexType name='IDREFS' base='IDREFS' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='ENTITIES' type='tns:ENTITIES'/>" +
				"  <complexType name='ENTITIES' base='ENTITIES' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='NMTOKEN' type='tns:NMTOKEN'/>" +
				"  <complexType name='NMTOKEN' base='NMTOKEN' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='NMTOKENS' type='tns:NMTOKENS'/>" +
				"  <complexType name='NMTOKENS' base='NMTOKENS' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='Name' type='tns:Name'/>" +
				"  <complexType name='Name' base='Name' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='NCName' type='tns:NCName'/>" +
				"  <complexType name='NCName' base='NCName' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='integer' type='tns:integer'/>" +
				"  <complexType name='integer' base='integer' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='nonPositiveInteger' type='tns:nonPositiveInteger'/>" +
				"  <complexType name='nonPositiveInteger' base='nonPositiveInteger' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='negativeInteger' type='tns:negativeInteger'/>" +
				"  <complexType name='negativeInteger' base='negativeInteger' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='long' type='tns:long'/>" +
				"  <complexType name='long' base='long' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='int' type='tns:int'/>" +
				"  <complexType name='int' base='int' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='short' type='tns:short'/>" +
				"  <complexType name='short' base='short' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='byte' type='tns:byte'/>" +
				"  <complexType name='byte' base='byte' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='nonNegativeInteger' type='tns:nonNegativeInteger'/>" +
				"  <complexType name='nonNegativeInteger' base='nonNegativeInteger' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='unsignedLong' type='tns:unsignedLong'/>" +
				"  <complexType name='unsignedLong' base='unsignedLong' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='unsignedInt' type='tns:unsignedInt'/>" +
				"  <complexType name='unsignedInt' base='unsignedInt' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='unsignedShort' type='tns:unsignedShort'/>" +
				"  <complexType name='unsignedShort' base='unsignedShort' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='unsignedByte' type='tns:unsignedByte'/>" +
				"  <complexType name='unsignedByte' base='unsignedByte' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='positiveInteger' type='tns:positiveInteger'/>" +
				"  <complexType name='positiveInteger' base='positiveInteger' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='timeInstant' type='tns:timeInstant'/>" +
				"  <complexType name='timeInstant' base='timeInstant' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='time' type='tns:time'/>" +
				"  <complexType name='time' base='time' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='timePeriod' type='tns:timePeriod'/>" +
				"  <complexType name='timePeriod' base='timePeriod' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='date' type='tns:date'/>" +
				"  <complexType name='date' base='date' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='month' type='tns:month'/>" +
				"  <complexType name='month' base='month' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='year' type='tns:year'/>" +
				"  <complexType name='year' base='year' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='century' type='tns:century'/>" +
				"  <complexType name='century' base='century' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='recurringDate' type='tns:recurringDate'/>" +
				"  <complexType name='recurringDate' base='recurringDate' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='recurringDay' type='tns:recurringDay'/>" +
				"  <complexType name='recurringDay' base='recurringDay' content='textOnly'>" +
				"    <attributeGroup ref='tns:commonAttributes'/>" +
				"  </complexType>" +
				"  <element name='ur-type'/>" +
				"  <complexType name='ur-type'/>" +
                "</schema>",
                1, "http://schemas.xmlsoap.org/soap/encoding/");
            // Assigned explicitly so that getNamespace on this entry returns the SOAP encoding
            // URI, the same value the scan above used to recognise such entries.
            xsdS.setNamespace("http://schemas.xmlsoap.org/soap/encoding/");
            // Becomes the last element, or the second to last when the WSDL replacement follows
            // it.
            list.addElement(xsdS);
        }
        // Same pattern for WSDL. One built-in schema in the most recent XML Schema namespace,
        // defining the definitions element and its component types, stands in for every WSDL entry
        // removed above.
        if (wsdFound) {
            XSDSource xsdS = XSDSource.create(
                    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><schema xmlns=\"http://www.w3.org/2001/XMLSchema\"" +
				" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\"" +
				" targetNamespace=\"http://schemas.xmlsoap.org/wsdl/\"" +
				" elementFormDefault=\"qualified\">" +
				"<complexType mixed = \"true\" name = \"tDocumentation\">" +
				"<sequence>" +
				"<any minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/>" +
				"</sequence>" +
				"</complexType>" +
				"<complexType name = \"tDocumented\">" +
				"<annotation><documentation>This type is extended by " +
				" component types to allow them to be documented </documentation></annotation>" +
				"<sequence>" +
				"<element name = \"documentation\" type = \"wsdl:tDocumentation\" minOccurs=\"0\"/>" +
				"</sequence>" +
				"</complexType>" +
				"<complexType name=\"tExtensibleAttributesDocumented\" abstract=\"true\">" +
				"<complexContent>" +
				"<extension base = \"wsdl:tDocumented\">" +
				"<annotation><documentation>This type is extended by " +
				" component types to allow attributes from other namespaces to be added.</documentation>" +
				"</annotation>" +
				"<anyAttribute namespace=\"##other\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tExtensibleDocumented\" abstract=\"true\">" +
				"<complexContent>" +
				"<extension base = \"wsdl:tDocumented\">" +
				"<annotation><documentation>This type is extended by " +
				" component types" +
				"to allow attributes from other namespaces to be added.</documentation></annotation>" +
				"<sequence>" +
				"<any namespace=\"##other\" minOccurs = \"0\" maxOccurs = \"unbounded\"/>" +
				"</sequence>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<element name=\"definitions\" type=\"wsdl:tDefinitions\">" +
				"<key name=\"message\">" +
				"<selector xpath=\"wsdl:message\"/>" +
				"<field xpath=\"@name\"/>" +
				"</key>" +
				"<key name=\"portType\">" +
				"<selector xpath=\"wsdl:portType\"/>" +
				"<field xpath=\"@name\"/>" +
				"</key>" +
				"<key name=\"binding\">" +
				"<selector xpath=\"wsdl:binding\"/>" +
				"<field xpath=\"@name\"/>" +
				"</key>" +
				"<key name=\"service\">" +
				"<selector xpath=\"wsdl:service\"/>" +
				"<field xpath=\"@name\"/>" +
				"</key>" +
				"<key name=\"import\">" +
				"<selector xpath=\"wsdl:import\"/>" +
				"<field xpath=\"@namespace\"/>" +
				"</key>" +
				"<key name=\"port\">" +
				"<selector xpath=\"wsdl:service/wsdl:port\"/>" +
				"<field xpath=\"@name\"/>" +
				"</key>" +
				"</element>" +
				"<group name = \"anyTopLevelOptionalElement\">" +
				"<annotation><documentation>Any top level optional element allowed to appear " +
				"more then once- any child of definitions element " +
				"except wsdl:types. Any extensibility element is allowed in any place " +
				"</documentation></annotation>" +
				"<choice>" +
				"<element name = \"import\"   type = \"wsdl:tImport\"/>" +
				"<element name = \"types\"    type = \"wsdl:tTypes\"/>" +
				"<element name = \"message\"  type = \"wsdl:tMessage\">" +
				"<unique name=\"part\">" +
				"<selector xpath=\"wsdl:part\"/>" +
				"<field xpath=\"@name\"/>" +
				"</unique>" +
				"</element>" +
				"<element name = \"portType\" type = \"wsdl:tPortType\" />" +
				"<element name = \"binding\"  type = \"wsdl:tBinding\"/>" +
				"<element name = \"service\"  type = \"wsdl:tService\"/>" +
				"</choice>" +
				"</group>" +
				"<complexType name = \"tDefinitions\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleDocumented\">" +
				"<sequence>" +
				"<group ref = \"wsdl:anyTopLevelOptionalElement\"  minOccurs=\"0\"   " +
				"maxOccurs = \"unbounded\"/>" +
				"</sequence>" +
				"<attribute name=\"targetNamespace\" type=\"anyURI\" use=\"optional\"/>" +
				"<attribute name=\"name\"            type=\"NCName\" use=\"optional\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tImport\">" +
				"<complexContent>" +
				"<extension base = \"wsdl:tExtensibleAttributesDocumented\">" +
				"<attribute name=\"namespace\" type=\"anyURI\" use=\"required\"/>" +
				"<attribute name=\"location\" type=\"anyURI\" use=\"required\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tTypes\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleDocumented\"/>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tMessage\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleDocumented\">" +
				"<sequence>" +
				"<element name = \"part\" type = \"wsdl:tPart\" minOccurs=\"0\" " +
				"maxOccurs=\"unbounded\"/>" +
				"</sequence>" +
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tPart\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleAttributesDocumented\">" +
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
				"<attribute name=\"element\" type=\"QName\" use=\"optional\"/>" +
				"<attribute name=\"type\" type=\"QName\" use=\"optional\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tPortType\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleAttributesDocumented\">" +
				"<sequence>" +
				"<element name = \"operation\" type = \"wsdl:tOperation\" minOccurs=\"0\" " +
				"maxOccurs=\"unbounded\"/>" +
				"</sequence>" +
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tOperation\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleDocumented\">" +
				"<choice>" +
				"<group ref=\"wsdl:request-response-one-way-operation\"/>" +
				"<group ref=\"wsdl:solicit-response-notification-operation\"/>" +
				"</choice>" +
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
				"<attribute name=\"parameterOrder\" type=\"NMTOKENS\" use=\"optional\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<group name = \"optional-response-fault\">" +
				"<choice>" +
				"<sequence/>" +
				"<sequence>" +
				"<element name = \"output\" type = \"wsdl:tParam\"/>" +
				"<element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" " +
				"maxOccurs=\"unbounded\"/>" +
				"</sequence>" +
				"</choice>" +	
				"</group>" +
				"<group name=\"request-response-one-way-operation\">" +   
				"<sequence>" +
				"<element name = \"input\" type = \"wsdl:tParam\"/>" +
				"<group   ref = \"wsdl:optional-response-fault\"/>" +
				"</sequence>" +
				"</group>" +           
				"<group name = \"optional-solicit-fault\">" +
				"<choice>" +
				"<sequence/>" +
				"<sequence>" +
				"<element name = \"input\" type = \"wsdl:tParam\"/>" +
				"<element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" " +
				"maxOccurs=\"unbounded\"/>" +
				"</sequence>" +
				"</choice>" +
				"</group>" +               
				"<group name=\"solicit-response-notification-operation\">" +
				"<sequence>" +
				"<element name = \"output\" type = \"wsdl:tParam\"/>" + 
				"<group   ref = \"wsdl:optional-solicit-fault\"/>" +
				"</sequence>" +
				"</group>" +
				"<complexType name=\"tParam\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleAttributesDocumented\">" +
				"<attribute name=\"name\" type=\"NCName\" use=\"optional\"/>" +
				"<attribute name=\"message\" type=\"QName\" use=\"required\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tFault\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleAttributesDocumented\">" +
				"<attribute name=\"name\" type=\"NCName\"  use=\"required\"/>" +
				"<attribute name=\"message\" type=\"QName\" use=\"required\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tBinding\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleDocumented\">" +
				"<sequence>" +
				"<element name=\"operation\" type=\"wsdl:tBindingOperation\" minOccurs=\"0\" " +
				"maxOccurs=\"unbounded\"/>" +
				"</sequence>" +
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
				"<attribute name=\"type\" type=\"QName\" use=\"required\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name = \"tBindingOperationMessage\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleDocumented\">" +
				"<attribute name=\"name\" type=\"NCName\" use=\"optional\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name = \"tBindingOperationFault\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleDocumented\">" +
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tBindingOperation\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleDocumented\">" +
				"<sequence>" +
				"<element name=\"input\"  type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/>" +
				"<element name=\"output\" type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/>" +
				"<element name=\"fault\"  type=\"wsdl:tBindingOperationFault\"   " +
				"minOccurs=\"0\" maxOccurs = \"unbounded\"/>" +
				"</sequence>" +
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tService\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleDocumented\">" +
				"<sequence>" +
				"<element name = \"port\" type = \"wsdl:tPort\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>" +
				"</sequence>" +
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<complexType name=\"tPort\">" +
				"<complexContent>" +
				"<extension base=\"wsdl:tExtensibleDocumented\">" +
				"<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
				"<attribute name=\"binding\" type=\"QName\" use=\"required\"/>" +
				"</extension>" +
				"</complexContent>" +
				"</complexType>" +
				"<attribute name=\"arrayType\" type=\"string\"/>" +
				"<attribute name=\"required\" type = \"boolean\"/>" +
				"<complexType name=\"tExtensibilityElement\" abstract = \"true\">" +
				"<sequence/>" +
				"<attribute ref=\"wsdl:required\" use=\"optional\"/>" +
				"</complexType>" +
                    "</schema>",
                    1, WSDL_11_SCHEMA);
            // Set directly on the created source, as for the SOAP encoding entry, so this entry
            // reports the WSDL namespace.
            xsdS.setNamespace(WSDL_11_SCHEMA);
            // When both flags are set this entry lands after the SOAP encoding replacement and is
            // therefore the last element of the list.
            list.addElement(xsdS);
        }
    }

    /**
     * Adds the XSDSource for the given url to the list, followed recursively by the
     * sources of the schemas it includes and imports.  Each url is loaded only once.
     * 
     * @param ns the namespace name for this source if its declared in an importing schema (or wsdl)
     * @param url maybe be <em>null</em> if there is no URL (i.e., its literal)
     * @param type the XSDSource constant detailing the type
     * @param list to which to add each new XSDSource as found
     * @param urls the urls already loaded
     */
    private static final void buildRecursively(String ns, String url, int type, Vector list, HashSet urls) throws IOException, WMDocumentException, Exception {
        // A source declared for the SOAP encoding namespace is never fetched; the embedded text is
        // added whatever url holds. The url is not put into urls, so every such import adds
        // another copy, and normalizeSources later collapses them into one.
        if ((ns != null) && ("http://schemas.xmlsoap.org/soap/encoding/".equals(ns))) {
            // This four-argument create takes the namespace, the text, the caller's type, and in
            // the url position the namespace again, since there is no real location for the text.
            list.addElement(XSDSource.create(ns,
		"<?xml version='1.0'?><!-- XML Schema for SOAP v 1.1 Encoding --><schema xmlns='http://www.w3.org/1999/XMLSchema'" +
		"        xmlns:tns='http://schemas.xmlsoap.org/soap/encoding/'" +
		"        targetNamespace='http://schemas.xmlsoap.org/soap/encoding/'>" +
		" <attribute name='root' use='default' value='0'>" +
		"    <simpleType base='boolean'>" +
		"      <pattern value='0|1'/>" +
		"    </simpleType>" +
		" </attribute>" +
		"  <attributeGroup name='commonAttributes'>" +
		"    <attribute name='id' type='ID'/>" +
		"    <attribute name='href' type='uriReference'/>" +
		"    <anyAttribute namespace='##other'/>" +
		"  </attributeGroup>" +
		"  <simpleType name='arrayCoordinate' base='string'/>" +
		"  <attribute name='arrayType' type='string'/>" +
		"  <attribute name='offset' type='tns:arrayCoordinate'/>" +
		"  <attributeGroup name='arrayAttributes'>" +
		"    <attribute ref='tns:arrayType' use='required'/>" +
		"    <attribute ref='tns:offset'/>" +
		"  </attributeGroup>" +
		"  <attribute name='position' type='tns:arrayCoordinate'/>" +
		"  <attributeGroup name='arrayMemberAttributes'>" +
		"    <attribute ref='tns:position'/>" +
		"  </attributeGroup>" +
		"  <element name='Array' type='tns:Array'/>" +
		"  <group name='Array'>" +
		"    <any minOccurs='0' maxOccurs='*'/>" +
		"  </group>" +
		"  <complexType name='Array' content='elementOnly'>" +
		"    <group ref='tns:Array' minOccurs='0' maxOccurs='1'/>" +
		"    <attributeGroup ref='tns:arrayAttributes'/>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType> " +
		"  <element name='Struct' type='tns:Struct'/>" +
		"  <group name='Struct'>" +
		"      <any minOccurs='0' maxOccurs='*'/>" +
		"  </group>" +
		"  <complexType name='Struct'>" +
		"    <group ref='tns:Struct' minOccurs='0' maxOccurs='1'/>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <simpleType name='base64' base='binary'>" +
		"    <encoding value='base64'/>" +
		"  </simpleType>" +
		"  <element name='string' type='tns:string'/>" +
		"  <complexType name='string' base='string' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='boolean' type='tns:boolean'/>" +
		"  <complexType name='boolean' base='boolean' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='float' type='tns:float'/>" +
		"  <complexType name='float' base='float' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='double' type='tns:double'/>" +
		"  <complexType name='double' base='double' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='decimal' type='tns:decimal'/>" +
		"  <complexType name='decimal' base='decimal' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='timeDuration' type='tns:timeDuration'/>" +
		"  <complexType name='timeDuration' base='timeDuration' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='recurringDuration' type='tns:recurringDuration'/>" +
		"  <complexType name='recurringDuration' base='recurringDuration' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='binary' type='tns:binary'/>" +
		"  <complexType name='binary' base='binary' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='uriReference' type='tns:uriReference'/>" +
		"  <complexType name='uriReference' base='uriReference' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='ID' type='tns:ID'/>" +
		"  <complexType name='ID' base='ID' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='IDREF' type='tns:IDREF'/>" +
		"  <complexType name='IDREF' base='IDREF' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='ENTITY' type='tns:ENTITY'/>" +
		"  <complexType name='ENTITY' base='ENTITY' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='NOTATION' type='tns:NOTATION'/>" +
		"  <complexType name='NOTATION' base='NOTATION' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='QName' type='tns:QName'/>" +
		"  <complexType name='QName' base='QName' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='language' type='tns:language'/>" +
		"  <complexType name='language' base='language' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='IDREFS' type='tns:IDREFS'/>" +
		"  <complexType name='IDREFS' base='IDREFS' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='ENTITIES' type='tns:ENTITIES'/>" +
		"  <complexType name='ENTITIES' base='ENTITIES' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='NMTOKEN' type='tns:NMTOKEN'/>" +
		"  <complexType name='NMTOKEN' base='NMTOKEN' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='NMTOKENS' type='tns:NMTOKENS'/>" +
		"  <complexType name='NMTOKENS' base='NMTOKENS' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='Name' type='tns:Name'/>" +
		"  <complexType name='Name' base='Name' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='NCName' type='tns:NCName'/>" +
		"  <complexType name='NCName' base='NCName' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='integer' type='tns:integer'/>" +
		"  <complexType name='integer' base='integer' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='nonPositiveInteger' type='tns:nonPositiveInteger'/>" +
		"  <complexType name='nonPositiveInteger' base='nonPositiveInteger' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='negativeInteger' type='tns:negativeInteger'/>" +
		"  <complexType name='negativeInteger' base='negativeInteger' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='long' type='tns:long'/>" +
		"  <complexType name='long' base='long' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='int' type='tns:int'/>" +
		"  <complexType name='int' base='int' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='short' type='tns:short'/>" +
		"  <complexType name='short' base='short' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='byte' type='tns:byte'/>" +
		"  <complexType name='byte' base='byte' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='nonNegativeInteger' type='tns:nonNegativeInteger'/>" +
		"  <complexType name='nonNegativeInteger' base='nonNegativeInteger' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='unsignedLong' type='tns:unsignedLong'/>" +
		"  <complexType name='unsignedLong' base='unsignedLong' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='unsignedInt' type='tns:unsignedInt'/>" +
		"  <complexType name='unsignedInt' base='unsignedInt' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='unsignedShort' type='tns:unsignedShort'/>" +
		"  <complexType name='unsignedShort' base='unsignedShort' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='unsignedByte' type='tns:unsignedByte'/>" +
		"  <complexType name='unsignedByte' base='unsignedByte' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='positiveInteger' type='tns:positiveInteger'/>" +
		"  <complexType name='positiveInteger' base='positiveInteger' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='timeInstant' type='tns:timeInstant'/>" +
		"  <complexType name='timeInstant' base='timeInstant' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='time' type='tns:time'/>" +
		"  <complexType name='time' base='time' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='timePeriod' type='tns:timePeriod'/>" +
		"  <complexType name='timePeriod' base='timePeriod' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='date' type='tns:date'/>" +
		"  <complexType name='date' base='date' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='month' type='tns:month'/>" +
		"  <complexType name='month' base='month' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='year' type='tns:year'/>" +
		"  <complexType name='year' base='year' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='century' type='tns:century'/>" +
		"  <complexType name='century' base='century' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='recurringDate' type='tns:recurringDate'/>" +
		"  <complexType name='recurringDate' base='recurringDate' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='recurringDay' type='tns:recurringDay'/>" +
		"  <complexType name='recurringDay' base='recurringDay' content='textOnly'>" +
		"    <attributeGroup ref='tns:commonAttributes'/>" +
		"  </complexType>" +
		"  <element name='ur-type'/>" +
		"  <complexType name='ur-type'/>" +
		    "</schema>",
                    type, ns));
        } else if ((ns != null) && (WSDL_11_SCHEMA.equals(ns))) {
            // Same shortcut for imports of the WSDL namespace: the embedded WSDL schema is added
            // in place of anything at url, again without recording url in urls.
            list.addElement(XSDSource.create(ns,
		    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><schema xmlns=\"http://www.w3.org/2001/XMLSchema\"" +
		    " xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\"" +
		    " targetNamespace=\"http://schemas.xmlsoap.org/wsdl/\"" +
		    " elementFormDefault=\"qualified\">" +
		    "<complexType mixed = \"true\" name = \"tDocumentation\">" +
		    "<sequence>" +
		    "<any minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/>" +
		    "</sequence>" +
		    "</complexType>" +
		    "<complexType name = \"tDocumented\">" +
		    "<annotation><documentation>This type is extended by " +
		    " component types to allow them to be documented </documentation></annotation>" +
		    "<sequence>" +
		    "<element name = \"documentation\" type = \"wsdl:tDocumentation\" minOccurs=\"0\"/>" +
		    "</sequence>" +
		    "</complexType>" +
		    "<complexType name=\"tExtensibleAttributesDocumented\" abstract=\"true\">" +
		    "<complexContent>" +
		    "<extension base = \"wsdl:tDocumented\">" +
		    "<annotation><documentation>This type is extended by " +
		    " component types to allow attributes from other namespaces to be added.</documentation>" +
		    "</annotation>" +
		    "<anyAttribute namespace=\"##other\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tExtensibleDocumented\" abstract=\"true\">" +
		    "<complexContent>" +
		    "<extension base = \"wsdl:tDocumented\">" +
		    "<annotation><documentation>This type is extended by " +
		    " component types" +
		    "to allow attributes from other namespaces to be added.</documentation></annotation>" +
		    "<sequence>" +
		    "<any namespace=\"##other\" minOccurs = \"0\" maxOccurs = \"unbounded\"/>" +
		    "</sequence>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<element name=\"definitions\" type=\"wsdl:tDefinitions\">" +
		    "<key name=\"message\">" +
		    "<selector xpath=\"wsdl:message\"/>" +
		    "<field xpath=\"@name\"/>" +
		    "</key>" +
		    "<key name=\"portType\">" +
		    "<selector xpath=\"wsdl:portType\"/>" +
		    "<field xpath=\"@name\"/>" +
		    "</key>" +
		    "<key name=\"binding\">" +
		    "<selector xpath=\"wsdl:binding\"/>" +
		    "<field xpath=\"@name\"/>" +
		    "</key>" +
		    "<key name=\"service\">" +
		    "<selector xpath=\"wsdl:service\"/>" +
		    "<field xpath=\"@name\"/>" +
		    "</key>" +
		    "<key name=\"import\">" +
		    "<selector xpath=\"wsdl:import\"/>" +
		    "<field xpath=\"@namespace\"/>" +
		    "</key>" +
		    "<key name=\"port\">" +
		    "<selector xpath=\"wsdl:service/wsdl:port\"/>" +
		    "<field xpath=\"@name\"/>" +
		    "</key>" +
		    "</element>" +
		    "<group name = \"anyTopLevelOptionalElement\">" +
		    "<annotation><documentation>Any top level optional element allowed to appear " +
		    "more then once- any child of definitions element " +
		    "except wsdl:types. Any extensibility element is allowed in any place " +
		    "</documentation></annotation>" +
		    "<choice>" +
		    "<element name = \"import\"   type = \"wsdl:tImport\"/>" +
		    "<element name = \"types\"    type = \"wsdl:tTypes\"/>" +
		    "<element name = \"message\"  type = \"wsdl:tMessage\">" +
		    "<unique name=\"part\">" +
		    "<selector xpath=\"wsdl:part\"/>" +
		    "<field xpath=\"@name\"/>" +
		    "</unique>" +
		    "</element>" +
		    "<element name = \"portType\" type = \"wsdl:tPortType\" />" +
		    "<element name = \"binding\"  type = \"wsdl:tBinding\"/>" +
		    "<element name = \"service\"  type = \"wsdl:tService\"/>" +
		    "</choice>" +
		    "</group>" +
		    "<complexType name = \"tDefinitions\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleDocumented\">" +
		    "<sequence>" +
		    "<group ref = \"wsdl:anyTopLevelOptionalElement\"  minOccurs=\"0\"   " +
		    "maxOccurs = \"unbounded\"/>" +
		    "</sequence>" +
		    "<attribute name=\"targetNamespace\" type=\"anyURI\" use=\"optional\"/>" +
		    "<attribute name=\"name\"            type=\"NCName\" use=\"optional\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tImport\">" +
		    "<complexContent>" +
		    "<extension base = \"wsdl:tExtensibleAttributesDocumented\">" +
		    "<attribute name=\"namespace\" type=\"anyURI\" use=\"required\"/>" +
		    "<attribute name=\"location\" type=\"anyURI\" use=\"required\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tTypes\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleDocumented\"/>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tMessage\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleDocumented\">" +
		    "<sequence>" +
		    "<element name = \"part\" type = \"wsdl:tPart\" minOccurs=\"0\" " +
		    "maxOccurs=\"unbounded\"/>" +
		    "</sequence>" +
		    "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tPart\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleAttributesDocumented\">" +
		    "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
		    "<attribute name=\"element\" type=\"QName\" use=\"optional\"/>" +
		    "<attribute name=\"type\" type=\"QName\" use=\"optional\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tPortType\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleAttributesDocumented\">" +
		    "<sequence>" +
		    "<element name = \"operation\" type = \"wsdl:tOperation\" minOccurs=\"0\" " +
		    "maxOccurs=\"unbounded\"/>" +
		    "</sequence>" +
		    "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tOperation\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleDocumented\">" +
		    "<choice>" +
		    "<group ref=\"wsdl:request-response-one-way-operation\"/>" +
		    "<group ref=\"wsdl:solicit-response-notification-operation\"/>" +
		    "</choice>" +
		    "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
		    "<attribute name=\"parameterOrder\" type=\"NMTOKENS\" use=\"optional\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<group name = \"optional-response-fault\">" +
		    "<choice>" +
		    "<sequence/>" +
		    "<sequence>" +
		    "<element name = \"output\" type = \"wsdl:tParam\"/>" +
		    "<element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" " +
		    "maxOccurs=\"unbounded\"/>" +
		    "</sequence>" +
		    "</choice>" +	
		    "</group>" +
		    "<group name=\"request-response-one-way-operation\">" +   
		    "<sequence>" +
		    "<element name = \"input\" type = \"wsdl:tParam\"/>" +
		    "<group   ref = \"wsdl:optional-response-fault\"/>" +
		    "</sequence>" +
		    "</group>" +           
		    "<group name = \"optional-solicit-fault\">" +
		    "<choice>" +
		    "<sequence/>" +
		    "<sequence>" +
		    "<element name = \"input\" type = \"wsdl:tParam\"/>" +
		    "<element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" " +
		    "maxOccurs=\"unbounded\"/>" +
		    "</sequence>" +
		    "</choice>" +
		    "</group>" +               
		    "<group name=\"solicit-response-notification-operation\">" +
		    "<sequence>" +
		    "<element name = \"output\" type = \"wsdl:tParam\"/>" + 
		    "<group   ref = \"wsdl:optional-solicit-fault\"/>" +
		    "</sequence>" +
		    "</group>" +
		    "<complexType name=\"tParam\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleAttributesDocumented\">" +
		    "<attribute name=\"name\" type=\"NCName\" use=\"optional\"/>" +
		    "<attribute name=\"message\" type=\"QName\" use=\"required\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tFault\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleAttributesDocumented\">" +
		    "<attribute name=\"name\" type=\"NCName\"  use=\"required\"/>" +
		    "<attribute name=\"message\" type=\"QName\" use=\"required\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tBinding\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleDocumented\">" +
		    "<sequence>" +
		    "<element name=\"operation\" type=\"wsdl:tBindingOperation\" minOccurs=\"0\" " +
		    "maxOccurs=\"unbounded\"/>" +
		    "</sequence>" +
		    "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
		    "<attribute name=\"type\" type=\"QName\" use=\"required\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name = \"tBindingOperationMessage\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleDocumented\">" +
		    "<attribute name=\"name\" type=\"NCName\" use=\"optional\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name = \"tBindingOperationFault\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleDocumented\">" +
		    "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tBindingOperation\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleDocumented\">" +
		    "<sequence>" +
		    "<element name=\"input\"  type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/>" +
		    "<element name=\"output\" type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/>" +
		    "<element name=\"fault\"  type=\"wsdl:tBindingOperationFault\"   " +
		    "minOccurs=\"0\" maxOccurs = \"unbounded\"/>" +
		    "</sequence>" +
		    "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tService\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleDocumented\">" +
		    "<sequence>" +
		    "<element name = \"port\" type = \"wsdl:tPort\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>" +
		    "</sequence>" +
		    "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<complexType name=\"tPort\">" +
		    "<complexContent>" +
		    "<extension base=\"wsdl:tExtensibleDocumented\">" +
		    "<attribute name=\"name\" type=\"NCName\" use=\"required\"/>" +
		    "<attribute name=\"binding\" type=\"QName\" use=\"required\"/>" +
		    "</extension>" +
		    "</complexContent>" +
		    "</complexType>" +
		    "<attribute name=\"arrayType\" type=\"string\"/>" +
		    "<attribute name=\"required\" type = \"boolean\"/>" +
		    "<complexType name=\"tExtensibilityElement\" abstract = \"true\">" +
		    "<sequence/>" +
		    "<attribute ref=\"wsdl:required\" use=\"optional\"/>" +
		    "</complexType>" +
                    "</schema>",
                type, ns));
        } else if (!((url == null) || (urls.contains(url)))) {
            // Recorded before loading, so a document that includes or imports itself, directly or
            // through others, counts as already loaded when the walk comes back to it. The check
            // uses the exact string, so two different spellings of one location are loaded twice.
            // A null url, such as an import whose location could not be found, skips this whole
            // branch and adds nothing.
            urls.add(url);
            
            // Declared outside the try so the stream can be closed after the children have been
            // walked.
            InputStream is = null;
            Document doc = null;
            // Receives the markup that the parsed Document generates. That text, not the raw input
            // stream, is what the XSDSource stores.
            StringBuffer sb = new StringBuffer();
            // Only FileNotFoundException is translated here. Other IOExceptions from opening or
            // reading the stream, and WMDocumentException from parsing, reach build's caller
            // unchanged.
            try {
                is = Document.getHostServices().getInputStream(url);
                doc = new Document(is, url, null, true, true);
                // Parsing is finished before the tree is inspected, so the root and its children
                // below are read from a fully loaded document.
                doc.completeLoad();
            } catch (FileNotFoundException e) {
                // Reports the missing location through the localized FILE_NOT_FOUND message, with
                // url as the argument.
                throw new LocalizedException(XSDExceptionBundle.class, XSDExceptionBundle.FILE_NOT_FOUND, "", url);  
            }

            ElementNode eNode = (ElementNode)doc.getFirstElement();
            // A document with no root element cannot be classified, so it is reported as
            // unparseable, with the url as the message argument.
            if (eNode == null) {
                throw new LocalizedException(XSDExceptionBundle.class, XSDExceptionBundle.UNABLE_TO_PARSE, "", new Object[] { url } );  
            }
            // Matching uses the namespace URI plus the local name, so the prefix in the document
            // does not matter: xs:schema and xsd:schema bound to the same URI both match.
            QName name = QName.create(eNode.getNamespaceUri(), eNode.getLocalName());

            // Only the four schema root QNames are accepted. Any other root, a WSDL definitions
            // element included, ends in NOT_A_VALID_SCHEMA below.
            if (isSchema(name)) {
                doc.appendGeneratedMarkup(sb);
                // The parent is appended before its children are visited, which gives depth-first
                // pre-order. An included schema therefore follows its includer, and a location
                // that was already loaded elsewhere contributes no second entry.
                list.addElement(XSDSource.create(ns, sb.toString(), type, url));
                // Only direct children of the schema root are scanned; include, import or redefine
                // elements nested deeper are not looked for.
                for (Node node = eNode.getFirstChild(); node != null; node = node.getNextSibling()) {
                    // element children only
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        // eNode and name are reused for the child. The root is not needed once its
                        // source has been added.
                        eNode = (ElementNode)node;
                        name = QName.create(eNode.getNamespaceUri(), eNode.getLocalName());
                        // A redefine aborts the whole build, even though this schema and earlier
                        // siblings' sources are already in list. build never returns in that case,
                        // so the partial list is discarded with it.
                        if (isRedefine(name)) {
                            throw new LocalizedException(XSDExceptionBundle.class, XSDExceptionBundle.FUTURE_SUPPORT_REDEFINE, "", url);                            
                        } else if (isInclude(name)) {
                            // An included schema belongs to the includer's namespace under XML
                            // Schema rules, so ns is null and the include never takes the SOAP
                            // encoding or WSDL shortcut. schemaLocation is combined with the
                            // current document's url before the recursive call.
                            buildRecursively(null, URIParser.abs2(url, eNode.getAttributeValue(null, SCHEMALOCATION)), XSDSource.TYPE_INCLUDE, list, urls);
                        } else if (isImport(name)) {
                            // The import's namespace is passed down even when no location is
                            // found, because the SOAP encoding and WSDL shortcuts in the recursive
                            // call depend only on ns.
                            String namespace = eNode.getAttributeValue(null, NAMESPACE);
                            // Schema Location is optional
                            String myUrl = URIParser.abs2(url, eNode.getAttributeValue(null, SCHEMALOCATION));
                            // Fallback when no location was produced: the namespace URI itself is
                            // tried by opening a stream on it. If that throws an IOException,
                            // myUrl stays null and the recursive call adds nothing unless the
                            // namespace is one of the two built-in ones.
                            if (myUrl == null) {
                                try {
                                    Document.getHostServices().getInputStream(namespace);
                                    // the namespace itself can be read, so use it as the location
                                    myUrl = namespace;
                                } catch (IOException ioe) {}
                            }
                            // Example: an import of the SOAP encoding namespace with no
                            // schemaLocation does not depend on the probe succeeding, because the
                            // recursive call tests ns first and adds the embedded schema.
                            buildRecursively(namespace, myUrl, XSDSource.TYPE_IMPORT, list, urls);
                        }
                    }
                }
                // Closed after every child has been followed rather than straight after parsing.
                // The non-schema path below throws without reaching this line.
                if (is != null) {
                    is.close();
                }
            } else {
                // The root element is not a schema element in any recognised namespace; the url is
                // passed as the message argument.
                throw new LocalizedException(XSDExceptionBundle.class, XSDExceptionBundle.NOT_A_VALID_SCHEMA, "", new Object[] { url } );  
            }
        }
    }
    
    /**
     * true if this is an xsd schema (for the various versions).
     */
    private static boolean isSchema(QName name) {
        // Exact namespace-and-local-name match against the four constants. There is no fallback on
        // local name alone, so a schema element in an unlisted namespace is rejected.
        if (SCHEMA_2001.equals(name) || SCHEMA_10_2000.equals(name) || SCHEMA_08_2000.equals(name) || SCHEMA.equals(name) ) {
            return true;
        }
        return false;
    }
    
    /**
     * true if this is an include statement (for the various versions).
     */
    private static boolean isInclude(QName name) {
        // Checks the same four namespaces as isSchema. A child in any other namespace whose local
        // name is include is passed over.
        if (INCLUDE_2001.equals(name) || INCLUDE_10_2000.equals(name) || INCLUDE_08_2000.equals(name) || INCLUDE.equals(name) ) {
            return true;
        }
        return false;
    }

    
    /**
     * true if this is an import statement (for the various versions).
     */
    private static boolean isImport(QName name) {
        // Same four-namespace check as isInclude. buildRecursively calls it only after isRedefine
        // and isInclude have both returned false.
        if (IMPORT_2001.equals(name) || IMPORT_10_2000.equals(name) || IMPORT_08_2000.equals(name) || IMPORT.equals(name) ) {
            return true;
        }
        return false;
    }
    
    /**
     * true if this is a redefine statement (for the various versions).
     */
    private static boolean isRedefine(QName name) {
        // Only two namespaces are tested, so this is true for fewer inputs than the other three
        // checks. buildRecursively calls it first for each child, so a match throws before include
        // or import handling is tried.
        if (SCHEMA_CR_REDEFINE.equals(name) || SCHEMA_10_REDEFINE.equals(name)) {
            return true;
        }
        return false;
    }

    /**
     * Main test method
     */
    public static void main(String args[]) {
        // Takes exactly one argument, the starting location, and passes it to build unchanged. Any
        // other argument count prints the usage line.
        if (args.length == 1) {
            IData[] xsdArray = null;
            try {
                // Any failure, a redefine or an invalid root among them, prints the exception and
                // its stack trace and returns without listing any source.
                xsdArray = build(args[0]);
            } catch (Exception ex) {
				System.out.println(ex);
				ex.printStackTrace();
                return;
            }
            // Prints each source's toString in list order: the starting schema, the schemas
            // reached from it depth-first, then any built-in SOAP encoding and WSDL replacements.
            for(int i=0;i<xsdArray.length;i++){
                System.out.println(xsdArray[i]);
            }
        } else {
            System.out.println("Usage: javac com.wm.lang.schema.xsd.XSDSourceBuilder <filename>");
        }
    }

}
