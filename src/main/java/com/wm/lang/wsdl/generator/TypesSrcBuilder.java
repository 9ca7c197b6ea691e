/*
 * Builds the <wsdl:types> section of a WSDL document from the context's messages. generate appends
 * the opening tag, then the schema text produced by CreateXSD, then the import-only schemas built
 * by generateSchemaImports, then the closing tag. generateSchemaImports reads context._msgs only
 * after generate has replaced them with the messages CreateXSD returns.
 */
package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.WSDException;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.xsd.coder.IXSDCoder;
import com.wm.xsd.coder.XSDCoderException;
import com.wm.xsd.coder.XSDCoderFactory;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSComponentFactory;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.util.CreateXSD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * An <code>TypesSrcBuilder</code> object.
 *
 */
public class TypesSrcBuilder extends SourceBuilders {

  
   final static boolean debug = false;
   
   final static String SCHEMA_OPEN = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">";
   final static String TYPE_OPEN = "<wsdl:types>";
   final static String TYPE_CLOSE = "</wsdl:types>";
   final static String SCHEMA_CLOSE = "</xsd:schema>";
   final static String INCLUDE_DEFAULT =
      "<xsd:include schemaLocation=\"{0}.xsd\"/>";
   
   /**
    * Read once, at class load, from the watt.server.wsdl.separateXSD system property, with a
    * default of false; WSDContext.packageWSD checks it to decide whether a separate XSD result is
    * attached or its errors are merged.
    */
   public static boolean separateXSD = new Boolean(System.getProperty("watt.server.wsdl.separateXSD", "false")).booleanValue();
   
   /********************************************************************************
    * Generates the <wsdl:types> data for the messages of the given context
    *
    * @param context the WSD context whose source receives <wsdl:types>
    */
   
   static void generate(WSDContext context) throws WSDException {
      
      int padding = 1;
      
      StringBuffer sb = context._wsdSrc;
      //write <wsdl:types>
      String src = Strings.cat(composePadding(padding), TYPE_OPEN);
      sb.append(src);
     
      try {
         ++padding;
         // The type namespace comes from the first message via getTypeNameUri; the returned IData
         // carries the updated messages, the schema text and optional warnings.
         IData coderResult = CreateXSD.generateXSD(context._msgs,context.getTypeNameUri(), 8);
         
         IDataCursor idc = coderResult.getCursor();
         context._msgs = (Message[])IDataUtil.get(idc, "msgs");
         
         String xsd = IDataUtil.getString(idc, "xsd");
         IData [] mapWarnings = (IData [])IDataUtil.get(idc, "warnings");
       
         // Each warning entry adds its warningMessage string to the context's warnings; an absent
         // warnings array adds none.
         if (mapWarnings != null) {
            for (int i = 0; i<mapWarnings.length; i++) {
               IDataCursor wdc = mapWarnings[i].getCursor();
               
               context.addWarning(IDataUtil.getString(wdc, "warningMessage"));
            }
         }
        
         sb.append(xsd);
      
         String import_schema = generateSchemaImports(context, 8);
         sb.append(import_schema);
         
      } catch (Exception e) {
         // Any failure, including one from generateSchemaImports, surfaces as a WSDException that
         // carries only the localized message, and the closing tag is then never appended.
         throw new WSDException(e.getLocalizedMessage());
      }
      // write </types>
      --padding;
      sb.append(composePadding(padding));
      sb.append(TYPE_CLOSE);

      context.setWSDSrc(sb);
   }


   /**
    * Groups each message's XSD URL pairs ([0] namespace, [1] location) into one schema per message
    * type namespace and encodes those schemas; with no messages it returns an empty string.
    * Example: two messages with type namespace "urn:a" that both list {"urn:b", "b.xsd"} yield one
    * schema for urn:a with a single import.
    */
   static String generateSchemaImports(WSDContext context, int initialpadding)
   throws IOException, XSDCoderException
{
   String schema_imports = new String();

   Message [] msgs = context._msgs;
   if ( msgs == null ) {
      return ( schema_imports );
   }

   HashMap  import_schemas = new HashMap( 4 );
   Namespaces namespaces = XSComponentFactory.createNamespaces();

   for ( int i = 0; i < msgs.length; ++ i ) {
      Vector xsd_url_array = msgs[i].getXSDUrlPairs();
      if ( xsd_url_array != null ) {
         for ( int index = 0; index < xsd_url_array.size(); ++index ) {
            String [] xsd_url = ( String [] )xsd_url_array.get( index );

            // Schemas are stored and looked up under the message's type namespace.
            String nameURI = msgs[i].getTypeNameURI();
            Object schema_object = import_schemas.get( nameURI );
            XSSchema schema = null;
            if ( schema_object == null ) {
               // A message without a type namespace gets no schema, so its URL pairs are skipped.
               if ( nameURI != null ) {
                  Name schema_name = Name.create( nameURI );
                  if ( schema_name != null ) {
                     schema = XSComponentFactory.createSchema( schema_name.toString() );
                     import_schemas.put( schema_name.toString(), schema );
                     namespaces.put( schema_name, null );
                  }
               }
            } else {
               schema = ( XSSchema )schema_object;
            }

            if ( schema != null ) {
               XSImport imprt =
                  XSComponentFactory.createImport( Name.create( xsd_url[0] ) );
               imprt.setSchemaLocation( xsd_url[1] );

               // Imports are treated as duplicates only when both namespace and location match;
               // the same namespace with another location is added again.
               boolean duplicate_import = false;
               XSImport [] imports = schema.imports();
               for ( int x = 0; x < imports.length; ++x ) {
                  if ( imports[x].getNamespace().equals( imprt.getNamespace() ) &&
                       imports[x].getSchemaLocation().equals( imprt.getSchemaLocation() ) ) {
                     duplicate_import = true;
                     break;
                  }
               }
               if ( !duplicate_import ) {
                  schema.addImport( imprt );
                  namespaces.put( imprt.getNamespace(), null );
               }
            }
         }
      }
   }

   // Schemas come out in HashMap iteration order, not in the order the messages were scanned.
   XSSchema [] schemata = new XSSchema[import_schemas.size()];
   Iterator iterator = import_schemas.values().iterator();
   int index = 0;
   while ( iterator.hasNext() ) {
      schemata[index] = ( XSSchema )iterator.next();
      ++ index;
   }

   IXSDCoder coder = XSDCoderFactory.create( XSDCoderFactory.VERSION_1_0 );
   coder.setInitialPadding( initialpadding );
   coder.setMakeItPretty( true );

   ByteArrayOutputStream stream = new ByteArrayOutputStream();
   coder.encode( stream, schemata, namespaces );
     
   // The coder writes pretty-printed output at the given initial padding, and the bytes are
   // decoded as UTF-8 into the returned string.
   schema_imports = stream.toString( "UTF8" );
   
   return ( schema_imports );
}
}
