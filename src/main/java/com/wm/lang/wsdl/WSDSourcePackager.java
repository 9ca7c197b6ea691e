/*
 * Fetches a WSDL document and every WSDL or schema document it reaches, and records each one's url
 * and regenerated markup in a nested IData tree. Each child module sits under a key that names how
 * it was reached: import-wsd, type-xsd, include-xsd, import-xsd or redefine-xsd. build(String)
 * starts the private recursive build. That method walks only the root's direct children, hands
 * wsdl:types to buildTypes, and calls lookahead to learn whether a wsdl:import targets WSDL or a
 * schema. One HashSet of absolute URLs, shared by the whole crawl, stops cycles. getXSDArray and
 * recursiveGetXSD later flatten the tree into XSDSource records, and prepareSchemaList swaps the
 * SOAP encoding and WSDL schemas for inline copies. makeItSimple and writeToStream give a
 * flattened view and a text dump of the same tree.
 */
package com.wm.lang.wsdl;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.XSDSource;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.StringMatcher;
import com.wm.util.URIParser;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Packages a WSDL source together with the WSDL documents and
* schema documents it references. Follows the WSDL imports and
* Schema includes, imports and redefines recursively. It
* returns a composite IData, which is composed of url/source pairs
* of each composition. Referenced modules are nested IData members,
* possibly under multiple identical keys. You can iterate through
* them using a cursor.
*/
public class WSDSourcePackager implements WSDLKeys
{
  static final boolean debug = false;

  /*-----------------------------------------------------------*
   * Names and QNames 
   *-----------------------------------------------------------*/

  private static final Name SCHEMA = Name.create("schema");
  /**
   * Local names shared by the WSDL and both schema namespaces. Matching below compares QNames with
   * ==, so it depends on QName.create giving the same object for the same namespace and local
   * name.
   */
  private static final Name IMPORT = Name.create("import");
  private static final Name INCLUDE = Name.create("include");
  private static final Name REDEFINE = Name.create("redefine");
  private static final Name TYPE = Name.create("types");

  /**
   * WSDL_DEFINITIONS is the only root allowed for the top document and for documents reached by a
   * wsdl:import that lookahead classifies as WSDL.
   */
  private static final Name WSDL_NAMESPACE = Name.create("http://schemas.xmlsoap.org/wsdl/");
  private static final QName WSDL_DEFINITIONS = QName.create( WSDL_NAMESPACE, Name.create("definitions") );
  private static final QName WSDL_IMPORT = QName.create( WSDL_NAMESPACE, IMPORT );
  private static final QName WSDL_TYPE = QName.create( WSDL_NAMESPACE, TYPE );

  /**
   * Both schema namespaces are recognised, so includes, imports and redefines are followed in
   * documents of either version.
   */
  private static final Name SCHEMA_10_NAMESPACE = Name.create("http://www.w3.org/2001/XMLSchema");
  private static final QName SCHEMA_10 = QName.create( SCHEMA_10_NAMESPACE, SCHEMA );
  private static final QName SCHEMA_10_IMPORT = QName.create( SCHEMA_10_NAMESPACE, IMPORT );
  private static final QName SCHEMA_10_INCLUDE = QName.create( SCHEMA_10_NAMESPACE, INCLUDE );
  private static final QName SCHEMA_10_REDEFINE = QName.create( SCHEMA_10_NAMESPACE, REDEFINE );

  private static final Name SCHEMA_CR_NAMESPACE = Name.create("http://www.w3.org/2000/10/XMLSchema");
  private static final QName SCHEMA_CR = QName.create( SCHEMA_CR_NAMESPACE, SCHEMA );
  private static final QName SCHEMA_CR_IMPORT = QName.create( SCHEMA_CR_NAMESPACE, IMPORT );
  private static final QName SCHEMA_CR_INCLUDE = QName.create( SCHEMA_CR_NAMESPACE, INCLUDE );
  private static final QName SCHEMA_CR_REDEFINE = QName.create( SCHEMA_CR_NAMESPACE, REDEFINE );

  /**
   * schemaLocation is read from schema include, import and redefine elements, and location from
   * wsdl:import, including a wsdl:import that lookahead reclassifies as a schema import.
   */
  private static final Name SCHEMA_LOCATION = Name.create("schemaLocation");
  private static final Name NAMESPACE = Name.create("namespace");
  /**
   * Read from the root element in the recursive build into a local of the same name.
   */
  private static final Name TARGET_NS = Name.create("targetNamespace");
  // Target namespace of the module being crawled.
  private static String targetNamespace;
  private static final Name LOCATION = Name.create("location");
  private static final Name XMLNS_PREFIX = Name.create("xmlns");

  /**
   * These indices must equal each QName's position in COMPOSITION_TYPES, because
   * computeCompositionType returns the array position. For example, SCHEMA_CR_IMPORT sits at
   * position 5, which is iSCHEMA_CR_IMPORT.
   */
  private static final int iWSDL_IMPORT = 0;
  private static final int iWSDL_TYPE = 1;

  private static final int iSCHEMA_10_INCLUDE = 2;
  private static final int iSCHEMA_CR_INCLUDE = 3;

  private static final int iSCHEMA_10_IMPORT = 4;
  private static final int iSCHEMA_CR_IMPORT = 5;

  private static final int iSCHEMA_10_REDEFINE = 6;
  private static final int iSCHEMA_CR_REDEFINE = 7;

  /**
   * Order matters: changing it changes the meaning of every i-constant above and of every value
   * lookahead returns.
   */
  private static final QName[] COMPOSITION_TYPES = {
      WSDL_IMPORT,
      WSDL_TYPE,
      SCHEMA_10_INCLUDE,
      SCHEMA_CR_INCLUDE,
      SCHEMA_10_IMPORT,
      SCHEMA_CR_IMPORT,
      SCHEMA_10_REDEFINE,
      SCHEMA_CR_REDEFINE
    };

  /*-----------------------------------------------------------*
   * StringMatchers for default Schema and WSDL URIs 
   *-----------------------------------------------------------*/

  private static final StringMatcher SM_RELATIVE_ENCODING = new StringMatcher("*/soap-encoding.xsd", true);
  /**
   * A URL that matches any of these two matchers or the relative encoding pattern above is never
   * fetched. build records only its url, and lookahead returns -1 for it.
   */
  private static final StringMatcher SM_SOAP_ENCODING = new StringMatcher("http://schemas.xmlsoap.org/soap/encoding/", true);
  private static final StringMatcher SM_WSDL = new StringMatcher("http://schemas.xmlsoap.org/wsdl/", true);

  /**
   * Crawls a WSD source and packages it and all imported documents.
   * This is the common entry point of the WSD source packager; it
   * wraps all Throwables other than IOException, WMDocumentException
   * and WSDException in a WSDException.
   */
  public static final IData build(String url)
    throws IOException, WMDocumentException, WSDException {
    // One URL set and one result root serve the whole recursion started below.
    HashSet urls = new HashSet();
    IData wsd = IDataFactory.create();
    // Cleared at the start of each packaging run.
    targetNamespace = null; /* reset for every new packing */

    try {
      // The top URL serves as both base and document URL, and isTop forces its root to be
      // wsdl:definitions.
      build(url, url, urls, wsd, true);
      return wsd;
    } catch (IOException ioe) {
      throw ioe;
    } catch (WMDocumentException wmde) {
      throw wmde;
    } catch (WSDException wsde) {
      throw wsde;
    } catch (Throwable t) {
      t.printStackTrace();
      throw new WSDException( t.toString() );
    }
  }

  /**
   * Generate an array of XSDSource objects from a given
   * WSD module. Traverses the tree in order.
   */
  public static final IData[] getXSDArray(IData wsd) 
    throws WSDException {
    // list receives XSDSource records in the order the tree is walked. urls is a separate
    // de-duplication set, unrelated to the set used by build.
    Vector list = new Vector();
    HashSet urls  = new HashSet();
    IDataCursor idc = wsd.getCursor();
    String key = null;
    IData value = null;

    String tempKey = null;
    IDataCursor tempCursor = null;
    IData tempValue = null;
    // Once set to true, allowDup is never reset in this loop, so every later sibling subtree is
    // also added without the URL check.
    boolean allowDup = false;

    while (idc.next()) {
      key = idc.getKey();
      // A redefine at this level fails the whole call; recursiveGetXSD performs the same check at
      // deeper levels.
      if (key.equals("redefine-xsd")) { 
         throw new WSDException(WSDMessageBundle.class, 
                                WSDMessageBundle.NOT_SUPPORT_REDEFINE, ""); 
      } 
      // The imported WSDL document itself is not listed. Only one child subtree is followed: its
      // first import-xsd, or, if it has none, its first type-xsd. The second first() call
      // repositions the cursor only to decide allowDup, so allowDup turns on whenever the module
      // has any type-xsd, even when tempValue came from import-xsd.
      if (key.equals("import-wsd")) {
        value = (IData) idc.getValue();
        tempCursor = value.getCursor();
        if (tempCursor.first("import-xsd") || tempCursor.first("type-xsd") ) {
          tempValue = (IData) tempCursor.getValue();
          if (tempCursor.first("type-xsd") ) {
             allowDup = true;
          }
          list = recursiveGetXSD(tempValue, list, urls, allowDup);
        }
      } else if (key.equals("url") || key.equals("source")) {
        // do nothing at this level
      } else {
        // Every other key (type-xsd, include-xsd, import-xsd) is expected to hold a nested IData
        // module.
        value = (IData) idc.getValue();
        if (key.equals("type-xsd")){
          allowDup = true;
        }
        list = recursiveGetXSD(value, list, urls, allowDup);
      }
    }

    /*
     * Remove the empty entries and the SOAP encoding and WSDL schemas
     * and append the built-in replacements.
     */

    prepareSchemaList(list);

    // The array's runtime type is XSDSource[]. copyInto succeeds because recursiveGetXSD and
    // prepareSchemaList only ever add XSDSource objects.
    IData[] xsdArray = new XSDSource[list.size()];
    list.copyInto(xsdArray);
    return xsdArray;
  }

  /**
   * Runs in two phases. First it removes entries that have no namespace, url or source, entries
   * whose namespace or url equals the SOAP encoding or WSDL namespace, and entries whose url
   * matches one of the three matchers. Then it appends an inline SOAP encoding schema, always, and
   * an inline WSDL schema only when the third branch removed an entry. A URL removed only by the
   * matcher branch does not set wsdFound.
   */
  private static void prepareSchemaList(Vector list) {

    boolean wsdFound = false;
    // Walking backwards keeps removals from shifting entries not yet visited. For example,
    // removing index 3 leaves indices 0 to 2 where they were.
    for (int i = list.size()-1; i >= 0; i--) {
      XSDSource xsdS = (XSDSource) list.elementAt(i);
      String namespace = xsdS.getNamespace();
      String url = xsdS.getURL();

      // Entries for the SOAP or WSDL URLs that build left unfetched carry a url but no source. The
      // later branches remove them.
      if (namespace == null && url == null && xsdS.getSource() == null) {
        list.removeElementAt(i);
      } else if ((namespace != null && "http://schemas.xmlsoap.org/soap/encoding/".equals(namespace)) ||
                 (url != null && "http://schemas.xmlsoap.org/soap/encoding/".equals(url))) {
        list.removeElementAt(i);
      } else if ((namespace != null && "http://schemas.xmlsoap.org/wsdl/".equals(namespace)) ||
                 (url != null && "http://schemas.xmlsoap.org/wsdl/".equals(url))) {
        list.removeElementAt(i);
        wsdFound = true;
      } else if (url != null &&
                 (SM_RELATIVE_ENCODING.match(url) ||
                  SM_SOAP_ENCODING.match(url) ||
                  SM_WSDL.match(url))) {
        list.removeElementAt(i);
      }
    }

    // Inline schema text for the SOAP encoding namespace, created with type 1 and that namespace
    // as its url. It always ends up last, or second to last when the WSDL schema follows.
    XSDSource xsdEncoding = XSDSource.create("<?xml version='1.0'?><!-- XML Schema for SOAP v 1.1 Encoding --><schema xmlns='http://www.w3.org/1999/XMLSchema'        xmlns:tns='http://schemas.xmlsoap.org/soap/encoding/'        targetNamespace='http://schemas.xmlsoap.org/soap/encoding/'> <attribute name='root' use='default' value='0'>    <simpleType base='boolean'>      <pattern value='0|1'/>    </simpleType> </attribute>  <attributeGroup name='commonAttributes'>    <attribute name='id' type='ID'/>    <attribute name='href' type='uriReference'/>    <anyAttribute namespace='##other'/>  </attributeGroup>  <simpleType name='arrayCoordinate' base='string'/>  <attribute name='arrayType' type='string'/>  <attribute name='offset' type='tns:arrayCoordinate'/>  <attributeGroup name='arrayAttributes'>    <attribute ref='tns:arrayType' use='required'/>    <attribute ref='tns:offset'/>  </attributeGroup>  <attribute name='position' type='tns:arrayCoordinate'/>  <attributeGroup name='arrayMemberAttributes'>    <attribute ref='tns:position'/>  </attributeGroup>  <element name='Array' type='tns:Array'/>  <group name='Array'>    <any minOccurs='0' maxOccurs='*'/>  </group>  <complexType name='Array' content='elementOnly'>    <group ref='tns:Array' minOccurs='0' maxOccurs='1'/>    <attributeGroup ref='tns:arrayAttributes'/>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>   <element name='Struct' type='tns:Struct'/>  <group name='Struct'>      <any minOccurs='0' maxOccurs='*'/>  </group>  <complexType name='Struct'>    <group ref='tns:Struct' minOccurs='0' maxOccurs='1'/>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <simpleType name='base64' base='binary'>    <encoding value='base64'/>  </simpleType>  <element name='string' type='tns:string'/>  <complexType name='string' base='string' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='boolean' type='tns:boolean'/>  <complexType name='boolean' base='boolean' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='float' type='tns:float'/>  <complexType name='float' base='float' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='double' type='tns:double'/>  <complexType name='double' base='double' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='decimal' type='tns:decimal'/>  <complexType name='decimal' base='decimal' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='timeDuration' type='tns:timeDuration'/>  <complexType name='timeDuration' base='timeDuration' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='recurringDuration' type='tns:recurringDuration'/>  <complexType name='recurringDuration' base='recurringDuration' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='binary' type='tns:binary'/>  <complexType name='binary' base='binary' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='uriReference' type='tns:uriReference'/>  <complexType name='uriReference' base='uriReference' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='ID' type='tns:ID'/>  <complexType name='ID' base='ID' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='IDREF' type='tns:IDREF'/>  <complexType name='IDREF' base='IDREF' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='ENTITY' type='tns:ENTITY'/>  <complexType name='ENTITY' base='ENTITY' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='NOTATION' type='tns:NOTATION'/>  <complexType name='NOTATION' base='NOTATION' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='QName' type='tns:QName'/>  <complexType name='QName' base='QName' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='language' type='tns:language'/>  <complexType name='language' base='language' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='IDREFS' type='tns:IDREFS'/>  <complexType name='IDREFS' base='IDREFS' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='ENTITIES' type='tns:ENTITIES'/>  <complexType name='ENTITIES' base='ENTITIES' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='NMTOKEN' type='tns:NMTOKEN'/>  <complexType name='NMTOKEN' base='NMTOKEN' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='NMTOKENS' type='tns:NMTOKENS'/>  <complexType name='NMTOKENS' base='NMTOKENS' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='Name' type='tns:Name'/>  <complexType name='Name' base='Name' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='NCName' type='tns:NCName'/>  <complexType name='NCName' base='NCName' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='integer' type='tns:integer'/>  <complexType name='integer' base='integer' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='nonPositiveInteger' type='tns:nonPositiveInteger'/>  <complexType name='nonPositiveInteger' base='nonPositiveInteger' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='negativeInteger' type='tns:negativeInteger'/>  <complexType name='negativeInteger' base='negativeInteger' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='long' type='tns:long'/>  <complexType name='long' base='long' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='int' type='tns:int'/>  <complexType name='int' base='int' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='short' type='tns:short'/>  <complexType name='short' base='short' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='byte' type='tns:byte'/>  <complexType name='byte' base='byte' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='nonNegativeInteger' type='tns:nonNegativeInteger'/>  <complexType name='nonNegativeInteger' base='nonNegativeInteger' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='unsignedLong' type='tns:unsignedLong'/>  <complexType name='unsignedLong' base='unsignedLong' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='unsignedInt' type='tns:unsignedInt'/>  <complexType name='unsignedInt' base='unsignedInt' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='unsignedShort' type='tns:unsignedShort'/>  <complexType name='unsignedShort' base='unsignedShort' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='unsignedByte' type='tns:unsignedByte'/>  <complexType name='unsignedByte' base='unsignedByte' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='positiveInteger' type='tns:positiveInteger'/>  <complexType name='positiveInteger' base='positiveInteger' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='timeInstant' type='tns:timeInstant'/>  <complexType name='timeInstant' base='timeInstant' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='time' type='tns:time'/>  <complexType name='time' base='time' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='timePeriod' type='tns:timePeriod'/>  <complexType name='timePeriod' base='timePeriod' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='date' type='tns:date'/>  <complexType name='date' base='date' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='month' type='tns:month'/>  <complexType name='month' base='month' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='year' type='tns:year'/>  <complexType name='year' base='year' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='century' type='tns:century'/>  <complexType name='century' base='century' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='recurringDate' type='tns:recurringDate'/>  <complexType name='recurringDate' base='recurringDate' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='recurringDay' type='tns:recurringDay'/>  <complexType name='recurringDay' base='recurringDay' content='textOnly'>    <attributeGroup ref='tns:commonAttributes'/>  </complexType>  <element name='ur-type'/>  <complexType name='ur-type'/></schema>", 1, "http://schemas.xmlsoap.org/soap/encoding/");

    // The namespace is set explicitly on the created record rather than left to whatever
    // XSDSource.create derives.
    xsdEncoding.setNamespace("http://schemas.xmlsoap.org/soap/encoding/");
    list.addElement(xsdEncoding);

    // The WSDL schema replacement is appended after the encoding schema, and only when an entry
    // was removed for matching the WSDL namespace or url exactly.
    if (wsdFound) {
      XSDSource wsdEncoding = XSDSource.create("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><schema xmlns=\"http://www.w3.org/2001/XMLSchema\"xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\"targetNamespace=\"http://schemas.xmlsoap.org/wsdl/\"elementFormDefault=\"qualified\"><complexType mixed = \"true\" name = \"tDocumentation\"><sequence><any minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/></sequence></complexType><complexType name = \"tDocumented\"><annotation><documentation>This type is extended by  component types to allow them to be documented </documentation></annotation><sequence><element name = \"documentation\" type = \"wsdl:tDocumentation\" minOccurs=\"0\"/></sequence></complexType><complexType name=\"tExtensibleAttributesDocumented\" abstract=\"true\"><complexContent><extension base = \"wsdl:tDocumented\"><annotation><documentation>This type is extended by  component types to allow attributes from other namespaces to be added.</documentation></annotation><anyAttribute namespace=\"##other\"/></extension></complexContent></complexType><complexType name=\"tExtensibleDocumented\" abstract=\"true\"><complexContent><extension base = \"wsdl:tDocumented\"><annotation><documentation>This type is extended by  component typesto allow attributes from other namespaces to be added.</documentation></annotation><sequence><any namespace=\"##other\" minOccurs = \"0\" maxOccurs = \"unbounded\"/></sequence></extension></complexContent></complexType><element name=\"definitions\" type=\"wsdl:tDefinitions\"><key name=\"message\"><selector xpath=\"wsdl:message\"/><field xpath=\"@name\"/></key><key name=\"portType\"><selector xpath=\"wsdl:portType\"/><field xpath=\"@name\"/></key><key name=\"binding\"><selector xpath=\"wsdl:binding\"/><field xpath=\"@name\"/></key><key name=\"service\"><selector xpath=\"wsdl:service\"/><field xpath=\"@name\"/></key><key name=\"import\"><selector xpath=\"wsdl:import\"/><field xpath=\"@namespace\"/></key><key name=\"port\"><selector xpath=\"wsdl:service/wsdl:port\"/><field xpath=\"@name\"/></key></element><group name = \"anyTopLevelOptionalElement\"><annotation><documentation>Any top level optional element allowed to appear more then once- any child of definitions element except wsdl:types. Any extensibility element is allowed in any place </documentation></annotation><choice><element name = \"import\"   type = \"wsdl:tImport\"/><element name = \"types\"    type = \"wsdl:tTypes\"/><element name = \"message\"  type = \"wsdl:tMessage\"><unique name=\"part\"><selector xpath=\"wsdl:part\"/><field xpath=\"@name\"/></unique></element><element name = \"portType\" type = \"wsdl:tPortType\" /><element name = \"binding\"  type = \"wsdl:tBinding\"/><element name = \"service\"  type = \"wsdl:tService\"/></choice></group><complexType name = \"tDefinitions\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><group ref = \"wsdl:anyTopLevelOptionalElement\"  minOccurs=\"0\"   maxOccurs = \"unbounded\"/></sequence><attribute name=\"targetNamespace\" type=\"anyURI\" use=\"optional\"/><attribute name=\"name\"            type=\"NCName\" use=\"optional\"/></extension></complexContent></complexType><complexType name=\"tImport\"><complexContent><extension base = \"wsdl:tExtensibleAttributesDocumented\"><attribute name=\"namespace\" type=\"anyURI\" use=\"required\"/><attribute name=\"location\" type=\"anyURI\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tTypes\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"/></complexContent></complexType><complexType name=\"tMessage\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><element name = \"part\" type = \"wsdl:tPart\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tPart\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"element\" type=\"QName\" use=\"optional\"/><attribute name=\"type\" type=\"QName\" use=\"optional\"/></extension></complexContent></complexType><complexType name=\"tPortType\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\"><sequence><element name = \"operation\" type = \"wsdl:tOperation\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tOperation\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><choice><group ref=\"wsdl:request-response-one-way-operation\"/><group ref=\"wsdl:solicit-response-notification-operation\"/></choice><attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"parameterOrder\" type=\"NMTOKENS\" use=\"optional\"/></extension></complexContent></complexType><group name = \"optional-response-fault\"><choice><sequence/><sequence><element name = \"output\" type = \"wsdl:tParam\"/><element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence></choice></group><group name=\"request-response-one-way-operation\"><sequence><element name = \"input\" type = \"wsdl:tParam\"/><group   ref = \"wsdl:optional-response-fault\"/></sequence></group><group name = \"optional-solicit-fault\"><choice><sequence/><sequence><element name = \"input\" type = \"wsdl:tParam\"/><element name = \"fault\"  type = \"wsdl:tFault\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence></choice></group><group name=\"solicit-response-notification-operation\"><sequence><element name = \"output\" type = \"wsdl:tParam\"/><group   ref = \"wsdl:optional-solicit-fault\"/></sequence></group><complexType name=\"tParam\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"optional\"/><attribute name=\"message\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tFault\"><complexContent><extension base=\"wsdl:tExtensibleAttributesDocumented\"><attribute name=\"name\" type=\"NCName\"  use=\"required\"/><attribute name=\"message\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tBinding\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><element name=\"operation\" type=\"wsdl:tBindingOperation\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"type\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType><complexType name = \"tBindingOperationMessage\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"optional\"/></extension></complexContent></complexType><complexType name = \"tBindingOperationFault\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tBindingOperation\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><element name=\"input\"  type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/><element name=\"output\" type=\"wsdl:tBindingOperationMessage\" minOccurs=\"0\"/><element name=\"fault\"  type=\"wsdl:tBindingOperationFault\"   minOccurs=\"0\" maxOccurs = \"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tService\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><sequence><element name = \"port\" type = \"wsdl:tPort\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></sequence><attribute name=\"name\" type=\"NCName\" use=\"required\"/></extension></complexContent></complexType><complexType name=\"tPort\"><complexContent><extension base=\"wsdl:tExtensibleDocumented\"><attribute name=\"name\" type=\"NCName\" use=\"required\"/><attribute name=\"binding\" type=\"QName\" use=\"required\"/></extension></complexContent></complexType><attribute name=\"arrayType\" type=\"string\"/><attribute name=\"required\" type = \"boolean\"/><complexType name=\"tExtensibilityElement\" abstract = \"true\"><sequence/><attribute ref=\"wsdl:required\" use=\"optional\"/></complexType></schema>", 1, "http://schemas.xmlsoap.org/wsdl/");
      wsdEncoding.setNamespace("http://schemas.xmlsoap.org/wsdl/");
      list.addElement(wsdEncoding);
    }
  }


  
  /**
   * List collects the XSDSources; urls is the bag of urls that have
   * already been added to list to avoid adding duplicates.
   */
  final static Vector recursiveGetXSD(IData child, Vector list, HashSet urls, boolean allowDup) throws WSDException {
    String source = null;
    int type = -1;
    String url = null;
    IDataCursor idc = child.getCursor();
    IDataCursor tempCursor = null;
    String key = null;
    IData value = null;
    // Starts false whatever the caller passed. It turns true only after a type-xsd child and then
    // stays true for the later siblings.
    boolean localAllowDup = false;

    // Every module stores its url under "url". For inline schemas this is the enclosing document's
    // URL, which is why type-xsd subtrees are allowed duplicates.
    url = IDataUtil.getString(idc, "url");
    // Example: two inline schemas in one WSDL both carry that WSDL's URL. With allowDup both are
    // listed; without it, the second would be dropped. The URL is recorded either way.
    if (allowDup || !urls.contains(url)) {
      urls.add(url);
      source = IDataUtil.getString(idc, "source");    
      // The module is appended before its children are visited, so list is in pre-order: parent
      // first, then children in cursor order.
      list.addElement(XSDSource.create(source, 1, url));
    }

    while (idc.next()){
      key = idc.getKey();
      // A redefine at any depth rejects the whole tree.
      if (key.equals("redefine-xsd")) { 
         throw new WSDException(WSDMessageBundle.class, 
                                WSDMessageBundle.NOT_SUPPORT_REDEFINE, ""); 
      } 
      if (key.equals("url") || key.equals("source")) {
        continue;
      }
      // Any key other than url or source must hold an IData; anything else would fail this cast.
      value = (IData) idc.getValue();
      if (key.equals("type-xsd")){
       localAllowDup = true;
      }
      list = recursiveGetXSD(value, list, urls, localAllowDup);
    }
    return list;
  }

  /**
   * Converts the composite IData of nested modules into a simple
   * list of records, one per module, holding only the string
   * members of each module. Kept for legacy support.
   */
  public final static IData[] makeItSimple(IData wsd) {
    // Records appear in pre-order because each module's record is added before its children are
    // visited.
    Vector vec = new Vector();
    makeItSimple(wsd, vec);
    IData[] wsdArray = new IData[vec.size()];
    vec.copyInto(wsdArray);
    return wsdArray;
  }

  /**
   * Recursive helper, reduces records to Strings for legacy support
   */
  private final static void makeItSimple(IData wsd, Vector bag) {
    IDataCursor cursor = wsd.getCursor();
    // The record joins the bag before any nested module is visited, which keeps the parent ahead
    // of its children.
    IData description = IDataFactory.create();
    bag.addElement(description);
    IDataCursor descriptionCursor = description.getCursor();
    
    while (cursor.next()) {
      String key = cursor.getKey();
      Object value = cursor.getValue();

      // Only String members are copied. Nested IData become records of their own, and values of
      // any other type are dropped.
      if (value instanceof String) {
        descriptionCursor.insertAfter(key, value);
      } else if (value instanceof IData) {
        makeItSimple((IData) value, bag);
      }
    }
  }

  /**
   * Helper method to write the packaged source as
   * a formatted dump of a composite IData
   */
  public final static void writeToStream(OutputStream os, IData wsd)
    throws IOException {
    // Writes UTF-8. write flushes at the end of each level, so the output reaches os without
    // closing it, and the caller keeps ownership of os.
    Writer writer = new BufferedWriter(new OutputStreamWriter(os, "UTF8"));
    // A fresh DeweyNumber per dump numbers the entries; write steps it with increment,
    // incrementSection and decrementSection.
    write(writer, wsd, new DeweyNumber());
  }

  /**
   * Helper method to create a formatted dump of a composite
   * IData. This method dumps the WSD source assembly in a
   * pretty format.
   */
  private final static void write(Writer writer, IData wsd, DeweyNumber deweyNumber)
    throws IOException {
    IDataCursor cursor = wsd.getCursor();

    while (cursor.next()) {
      String key = cursor.getKey();
      Object value = cursor.getValue();

      // Header line: five dashes, the id, then dashes up to a fixed width. For a three-character
      // id the loop runs i from 7 to 74, giving 68 dashes, so 5 + 3 + 68 = 76 characters. An id
      // longer than 71 characters gets no trailing dashes.
      writer.write("-----");
      String id = deweyNumber.toString();
      writer.write(id);
      for (int i = 5 + id.length() - 1; i < 75; i++) {
        writer.write('-');
      }
      writer.write('\n');

      writer.write(key);
      writer.write('=');
      if (value instanceof String) {
        writer.write(value.toString());
        writer.write("\n\n");
      } else if (value instanceof IData) {
        // The section is opened before descending and closed after, so nested entries are numbered
        // inside this entry. The increment below then moves to the next sibling.
        writer.write("\n\n");
        deweyNumber.incrementSection();
        write(writer, (IData) value, deweyNumber);
        deweyNumber.decrementSection();
      }
      // Runs after every entry, String or IData, so siblings get consecutive numbers.
      deweyNumber.increment();
    }
    // Flushes at the end of every level, nested levels included.
    writer.flush();
  }

  /**
   * Core of the recursion system. Handles circular
   * references of WSDL imports and Schema includes
   * and imports.
   *
   * @exception WSDException
   *  If the top-level referenced source is not a <definitions>
   * @exception WMDocumentException
   *  If a import or include target could not be parsed or found  
   */
  private final static void build(String base, String url, HashSet urls, IData wsd, boolean isTop) throws 
    IOException, WMDocumentException, WSDException {
    // A null URL returns at once and leaves wsd empty. For a nested module this leaves an empty
    // record already inserted under its key.
    if (url == null) return;
    // Built-in encoding and WSDL URLs are never fetched; only the url is recorded.
    // prepareSchemaList later removes such entries and appends the inline replacements.
    if (SM_RELATIVE_ENCODING.match(url) || SM_SOAP_ENCODING.match(url) || SM_WSDL.match(url)) {
      IDataCursor cursor = wsd.getCursor();
      cursor.insertAfter("url",url);
      cursor.destroy();
      return;
    }

    // Read the URL file content
    InputStream is = null;
    
    Document doc;
    ElementNode rootNode;

    is = Document.getHostServices().getInputStream(url);
    // Only failures inside this try are mapped. An exception thrown by getInputStream above
    // propagates unchanged.
    try {
      doc = new Document(is, url, null, true, true);
      doc.completeLoad();
      rootNode = (ElementNode) doc.getFirstElement();
    } catch (FileNotFoundException e) {
      // The stream is closed here by hand because the finally block below covers only the later
      // try.
      is.close();
      throw new WSDException( WSDMessageBundle.class, 
                              WSDMessageBundle.FILE_NOT_FOUND, "", url);
    } catch (WMDocumentException wmde) {
      is.close();
      throw wmde;
    }
    
    // A document with no root element is reported as unparsable for this URL.
    if (rootNode == null) {
      is.close();
      throw new WSDException( WSDMessageBundle.class, 
                              WSDMessageBundle.UNABLE_TO_PARSE, "", url);
    }

    // The root's QName is compared by identity with WSDL_DEFINITIONS.
    QName rootName = QName.create(rootNode.getNamespaceUri(), rootNode.getLocalName());
    // Make sure the top-level is a definition document
    if (isTop && rootName != WSDL_DEFINITIONS) {
      is.close();
      throw new WSDException( WSDMessageBundle.class, 
                              WSDMessageBundle.NOT_A_VALID_WSD, "", url);
    }
    // Hold on to the target namespace of this module
    String targetNamespace = rootNode.getAttributeValue(null, TARGET_NS);

    // Gather namespace decls for packaging into nested modules
    Hashtable nsdeclHT = new Hashtable();
    // Only for WSDL-level documents are the root's prefixed namespace declarations gathered; a
    // default declaration, with a null prefix, is skipped. buildTypes inserts these into inline
    // schemas. For other documents the table stays empty apart from what buildTypes adds from a
    // types element.
    if (isTop) {
      for (NamespaceDecl decl = rootNode.getNextNamespaceDecl(null);
           decl != null;
           decl = rootNode.getNextNamespaceDecl(decl)) {
         if (decl.getPrefix() != null) {
           nsdeclHT.put(decl.getPrefix(), decl);
         }
      }
    }

    // Package the WSDL/Schema
    Node node = (Node)rootNode;
    // Reset to true after each child at the bottom of the loop, so only the current child's case
    // can turn it off.
    boolean duplicatesAllowed = true; // dflt is true, false for imports
    Name location = null;
    try {
        // store the url and generated source, then look for imports
        StringBuffer sb = new StringBuffer();
        // The source stored is markup regenerated from the parsed Document, not the fetched bytes.
        doc.appendGeneratedMarkup(sb);
        IDataCursor cursor = wsd.getCursor();
        // url and source are inserted before any child module, and readers fetch them by key.
        cursor.insertAfter("url", url);
        String wsdlString = sb.toString();
        cursor.insertAfter("source", wsdlString);

        // Only direct children of the root are examined. Schema imports inside wsdl:types are
        // handled by buildTypes.
        for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {
          // Get the child nodes one at a time - ONLY the top-level children!
          String nextKey = null;
          if (node.getNodeType() != Node.ELEMENT_NODE) continue;
          ElementNode elementNode = (ElementNode) node;
          QName anotherName = QName.create(elementNode.getNamespaceUri(), elementNode.getLocalName());
          // Find the Names of the namespace and location in @import
          int compositionType = computeCompositionType(anotherName);
          boolean wsdButXsd = false;
          // A wsdl:import must carry a namespace. Its target is fetched by lookahead to decide the
          // real kind. Example: location="types.xsd" whose root is in the 2001 schema namespace
          // gives 4, so the child is handled as import-xsd but its URL is read from the location
          // attribute.
          if (compositionType == iWSDL_IMPORT) {
            String namespace = elementNode.getAttributeValue(null, NAMESPACE);
            String tempLocation = elementNode.getAttributeValue(null, LOCATION);

            if (namespace == null) {
               //Invalid targetnamespace of importing wsd
               throw new WSDException( WSDMessageBundle.class, 
                                       WSDMessageBundle.NOT_A_VALID_TARGET_NAMESPACE, "", namespace);
            }

            // Combined with base by URIParser.abs2 only for the lookahead; the location is read
            // and combined again below.
            String tempNextURL = URIParser.abs2(base, tempLocation);

            // The target is fetched and parsed here and fetched again by the recursive build. A -1
            // result, from a built-in URL or an unrecognised namespace, means the child is
            // ignored.
            compositionType = lookahead(tempNextURL);
            if (compositionType != iWSDL_IMPORT) {
              wsdButXsd = true;
            }
          }

          switch (compositionType) {
          // It's an import element
          case iWSDL_IMPORT:
             // Keeping duplicatesAllowed false leaves the URL in urls after the crawl, so each
             // WSDL document is imported at most once per run.
             nextKey = "import-wsd";
             location = LOCATION;
             duplicatesAllowed = false; // no dups
             break;

         // This is a <wsdl:types> element containing a Schema
          case iWSDL_TYPE:
            // buildTypes appends type-xsd modules straight to wsd. nextKey stays null, so nothing
            // more happens for this child.
            buildTypes(base, elementNode, urls, wsd, nsdeclHT);
            break;

          // These are Schema includes or redefines
          case iSCHEMA_10_INCLUDE:
          case iSCHEMA_CR_INCLUDE:
            nextKey = "include-xsd";
            location = SCHEMA_LOCATION;
            break;

          // Schema imports stay in urls after crawling. The attribute is location when the import
          // came from a wsdl:import, otherwise schemaLocation.
          case iSCHEMA_10_IMPORT:
          case iSCHEMA_CR_IMPORT:
            nextKey = "import-xsd";
            duplicatesAllowed = false; // no dups
            if (wsdButXsd) {
               location = LOCATION;
            } else {
               location = SCHEMA_LOCATION;
            }
            break;

          // Redefines are crawled and stored, although getXSDArray later rejects any tree that
          // contains one.
          case iSCHEMA_10_REDEFINE:
          case iSCHEMA_CR_REDEFINE:
            nextKey = "redefine-xsd";
            location = SCHEMA_LOCATION;
            break;
          }
          // The attribute named by location is resolved against base before the cycle check.
          if (nextKey != null) {
            // Do circular reference test if necessary
            String nextURL = elementNode.getAttributeValue(null, location);
            nextURL = URIParser.abs2(base, nextURL);

            // Example: if B includes C and C includes B, B is in urls while its subtree is
            // crawled, so C's include of B is skipped.
            if (!urls.contains(nextURL)) {
              urls.add(nextURL);
              // Install the new module and crawl/package it
              IData nextModule = IDataFactory.create();
              // The module is inserted before it is crawled, after url, source and earlier
              // siblings, which keeps document order.
              cursor.insertAfter(nextKey, nextModule);
              boolean isNextTop = false;
              // Identity comparison works because nextKey is only ever assigned from string
              // literals, which Java interns.
              if (nextKey == "import-wsd") isNextTop = true;
              // The referenced URL becomes the base for resolving its own references.
              build(nextURL, nextURL, urls, nextModule, isNextTop);
              // Duplicates stay allowed outside the module's own chain of references
              if (duplicatesAllowed) urls.remove(nextURL);
            }
          }
          duplicatesAllowed = true; // Turn on duplicates for the next passes
        }

      // The finally block closes the stream both on this return and when the loop throws.
      return;
    } catch (WMDocumentException wde) {
      throw wde;
    } finally {
      is.close();
    }
  }

  /**
   * Linear search by identity. It returns the matching index, or -1 when none matches.
   */
  private static int computeCompositionType(QName compositionType ) {
     for (int i = 0; i < COMPOSITION_TYPES.length; i++) {
       if ( COMPOSITION_TYPES[i] == compositionType )
          return i;
     }
     return -1;
  }

  /**
   * Classifies a target by pairing its root's namespace with the local name "import": the WSDL
   * namespace gives 0, the 2001 schema namespace gives 4, the 2000/10 namespace gives 5, and
   * anything else gives -1. The root's local name is never checked. Null or built-in URLs give -1
   * without fetching. The stream is closed on return and before rethrowing each of the three
   * caught types.
   */
  private static int lookahead(String url)
    throws IOException, WMDocumentException, WSDException {
    if (url == null) return -1;
    if (SM_RELATIVE_ENCODING.match(url) || SM_SOAP_ENCODING.match(url) || SM_WSDL.match(url)) {
      return -1;
    }

    // Read the URL file content
    InputStream is = Document.getHostServices().getInputStream(url);
    Document doc;
    ElementNode rootNode;

    try {

      doc = new Document(is, url, null, true, true);
      doc.completeLoad();
      rootNode = (ElementNode) doc.getFirstElement();

      if (rootNode == null) {
        throw new WSDException( WSDMessageBundle.class, 
                                WSDMessageBundle.UNABLE_TO_PARSE, "", url);
      }
  
      // Using IMPORT rather than the root's local name means any WSDL-namespace root classifies as
      // a WSDL import.
      QName rootName = QName.create(rootNode.getNamespaceUri(), IMPORT);
      is.close();
      return computeCompositionType( rootName );
    } catch (WMDocumentException de) {
      is.close();
      throw de;
    } catch (WSDException wsde) {
      is.close();
      throw wsde;
    } catch (IOException ioe) {
      is.close();
      throw ioe;
    }
  }

  /**
   * Builds the <wsdl:types> elements of the WSDL
   */
  private static final void buildTypes(String base, ElementNode typesNode, HashSet urls, IData wsd, Hashtable nsdecls)
    throws IOException, WMDocumentException, WSDException {
    // Shared across loop iterations; each switch case sets it before use.
    Name location = null;

    // The cursor is moved to the end so that each new type-xsd entry follows url, source and any
    // earlier children.
    IDataCursor wsdCursor = wsd.getCursor();
    wsdCursor.last();

    // collect the types element's namespace decls
    NamespaceDecl myNSDecl;
    // Adds the types element's prefixed declarations to the caller's table, changing it, so they
    // also reach later types elements in the same document.
    for (myNSDecl = typesNode.getNextNamespaceDecl(null);
       myNSDecl != null;
       myNSDecl = typesNode.getNextNamespaceDecl(myNSDecl)) {
         if (myNSDecl.getPrefix() != null) {
           nsdecls.put(myNSDecl.getPrefix(), myNSDecl);
         }
    }

    // iterate over the children of the types node and extract any schemas from under it.
    for (Node tNode = typesNode.getFirstChild(); tNode != null; tNode = tNode.getNextSibling()) {
      // Get the child node
      if (tNode.getNodeType() != Node.ELEMENT_NODE) continue;
      ElementNode childNode = (ElementNode) tNode;
      QName childName = QName.create(childNode.getNamespaceUri(), childNode.getLocalName());
      // if it's a schema, do some work with it, otherwise ignore it.
      if (childName == SCHEMA_CR || childName == SCHEMA_10) {

        // Store schema in a node in wsd IData tree under the typexsd node
        IData typeXSD = IDataFactory.create();
        // One type-xsd record is made for each inline schema.
        wsdCursor.insertAfter("type-xsd", typeXSD);
        IDataCursor cursor = typeXSD.getCursor();


        // build a string of the schema incl. the inherited namespace decls (if any)
        StringBuffer sb = new StringBuffer();
        // The schema element's regenerated markup lacks declarations made on its ancestors, so the
        // missing ones are inserted below.
        childNode.appendGeneratedMarkup(sb);
        
        // The table is cloned so that removing the schema's own prefixes does not change the
        // shared table.
        if (nsdecls != null && nsdecls.size() > 0) {
          Hashtable declClone = (Hashtable)nsdecls.clone();
          // Remove any that are in here!
          for (myNSDecl = childNode.getNextNamespaceDecl(null);
            myNSDecl != null;
            myNSDecl = childNode.getNextNamespaceDecl(myNSDecl)) {
              // A prefix the schema declares itself takes precedence over the inherited one.
              if (myNSDecl.getPrefix() != null) {
                declClone.remove(myNSDecl.getPrefix());
              }
          }

          // Create an appendable set of only the "missing" namespace decls
          Enumeration nsPrfxs = declClone.keys();
          StringBuffer nsDeclSB = new StringBuffer();
          int offset;
          // The leading space separates the inserted declarations from the element name.
          nsDeclSB.append(" ");

          while (nsPrfxs.hasMoreElements()) {
            Object key = nsPrfxs.nextElement();
            myNSDecl = (NamespaceDecl)declClone.get(key);
            myNSDecl.appendNSDecls(nsDeclSB);
            nsDeclSB.append(" ");
          }

          // Insert missing Namespace decls into generated source
          String os = sb.toString();
          // Inserts right after the first "schema" in the markup. Example: in "<xsd:schema
          // targetNamespace=..." the match is at 5, offset becomes 11, and the declarations land
          // between the element name and its attributes.
          offset = os.indexOf("schema");
          if (offset > -1) offset += 6;
          sb.insert(offset, nsDeclSB.toString());
        }
       // An inline schema's url is the enclosing document's URL, so several inline schemas can
       // share one url.
       cursor.insertAfter("url", base);
       cursor.insertAfter("source", sb.toString());

        // Search for any includes or imports
        for (Node node = childNode.getFirstChild(); node != null; node = node.getNextSibling()) {
          if (node.getNodeType() != Node.ELEMENT_NODE) continue;
          ElementNode elementNode = (ElementNode) node;
          QName anotherName = QName.create(elementNode.getNamespaceUri(), elementNode.getLocalName());
          String nextKey = null;
          int compositionType = computeCompositionType(anotherName);
          switch (compositionType) {
          case iWSDL_IMPORT:
          case iWSDL_TYPE:
            break;

          case iSCHEMA_10_INCLUDE:
          case iSCHEMA_CR_INCLUDE:
            nextKey = "include-xsd";
            location = SCHEMA_LOCATION;
            break;

          case iSCHEMA_10_IMPORT:
          case iSCHEMA_CR_IMPORT:
            // Inside types, imports use schemaLocation. Unlike in build, no URL is removed from
            // urls afterwards, whatever the kind.
            nextKey = "import-xsd";
            location = SCHEMA_LOCATION;
            break;

          case iSCHEMA_10_REDEFINE:
          case iSCHEMA_CR_REDEFINE:
            nextKey = "redefine-xsd";
            location = SCHEMA_LOCATION;
            break;
          }

          if (nextKey != null) {
            String nextURL = elementNode.getAttributeValue(null, location);
            nextURL = URIParser.abs2(base, nextURL);

            // Do circular reference test, install the new module and crawl/package it
            if (nextURL != null && !urls.contains(nextURL)) {
              urls.add(nextURL);
              
              // Package the referenced source into a separate IData
              IData nextModule = IDataFactory.create();
              // Referenced modules are nested under this schema's type-xsd record, not directly
              // under wsd.
              cursor.insertAfter(nextKey, nextModule);
              // Crawled as a non-top document, so its root is not required to be wsdl:definitions,
              // and the referenced URL becomes its base.
              build(nextURL, nextURL, urls, nextModule, false);
            }
          }
        }
      }
    }
  }

  /**
   * Runs the whole pipeline on args[0]: it builds the tree, dumps it to standard output, then
   * calls makeItSimple and getXSDArray and discards their results. Any Exception is printed,
   * including one from a missing argument.
   */
  public static void main(String[] args)
  {
    try {
      IData wsd = build(args[0]);
      WSDSourcePackager.writeToStream(System.out, wsd);
      makeItSimple(wsd);
      getXSDArray(wsd);

    } catch (Exception ex) { ex.printStackTrace();
    }
  }

}
