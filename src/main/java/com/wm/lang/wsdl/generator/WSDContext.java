package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.wsdl.WSDWorkspace;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Variable space and data buffers used to generate a Webservice
 * Description (WSD).
 *
 */
class WSDContext extends WSDWorkspace
   implements WSDLKeys
{
   private final static boolean debug = false;
      
  
   
   static final int PADDING = 1;
   /**
    * Incremented by generated prefixes only; preferred prefixes do not consume a number.
    */
   private int _nextID = 1;

   /**
    * prefix for namespace prefixes generated while creating WSD.
    */
   static final String PREFIX_FOR_GENERATED_NAMESPACE_PREFIX = "wsdns";

   private Hashtable _namespaceDecls;

   /**
    * StringBuffer, holds the generated WSD source
    */
   StringBuffer _wsdSrc;

 

   /**
    * list of xsd urls and wsd urls in the import section of WSD
    */
   Vector _xsdURLs;
   
   //to hold wsdl:document. used to separate xsd from wsdl
   IData _xsd;

    /**
    * used when generating namespace declarations e.g. xmlns:wsdns5="http://namespace.example"
    *
    */
   private int _nextPrefix = 1;
    
   /**
    * Starts false; the constructor sets it again.
    */
   boolean _importDefault;
   String _defName = "default";
   
   /**
    *all the information required to represent a WSD translated to services
    */
   Message[] _msgs;
  
     /**
      * index for the pipelines encountered so far
    */
   int _nextIndex = 1;
   
   /**
    * Initializes the <code>WSDContext</code> object.
    *
    */
   WSDContext() {
      _namespaceDecls = new Hashtable(11);
      _wsdSrc = new StringBuffer();
      _xsdURLs = new Vector();
      _importDefault = false;
      
   }

   
   String getName() {
      return _defName;
   }
   
   void setName(String name) {
      _defName = name;
   }
   
   /**
    * Sets wsdSrc for this workspace
    * @param sb StringBuffer, generated wsdSrc
    *
    */
    void setWSDSrc(StringBuffer sb) {
       _wsdSrc = sb;
    }

    /**
    * Create a namespace prefix
    *
    * Creates and returns the unique namespace key for adding to
    * the declarations and children nodes.
    *
    * Returns the new value as String. This returns a String because
    * the prefixes that  where constructed from the URI's were simply
    * Strings converted later to Names and this saves converting the
    * Name back to String.
    *
    * @param uri
    * @return returns
    */
   String createNamespacePrefix(Name uri)
   {
      return createNamespacePrefix(uri, null);
   }

   /**
    * Returns the prefix already mapped to uri when there is one. Otherwise the preferred prefix is
    * used unless some other uri holds it, else a generated "wsdns1", "wsdns2" and so on.
    */
   String createNamespacePrefix(Name uri, Name preferredPrefix) {
      // See if it exists first then create a new one
      Name prefix = (Name)_namespaceDecls.get(uri);
      if (prefix == null) {

         // Check if preferredPrefix is already existing; if so, build a new prefix
          if (preferredPrefix != null && !isValueInHash(_namespaceDecls, preferredPrefix)) {
            prefix = preferredPrefix;
         } else {
            prefix = Name.create(
               Strings.cat(PREFIX_FOR_GENERATED_NAMESPACE_PREFIX, Integer.toString(_nextPrefix++)));
         }

         // save the prefix as the value
         _namespaceDecls.put(uri, prefix);
      }
      // and return the new prefix
      return prefix.toString();
   }

   /**
    * Linear scan over values, since Hashtable lookup is by key; cost grows with the number of
    * declarations.
    */
   private static boolean isValueInHash(Hashtable ht, Object value) {
      for (Enumeration e = ht.elements(); e.hasMoreElements();) {
         Object object = e.nextElement();
         if (value.equals(object)) {
            return true;
         }
      }
      return false;
   }

   
   /**
    * Manually add a namespace to the context.
    *
    * @param uri The key
    * @param prefix The prefix value
    */
   void addNamespaceDeclaration(Name uri, Name prefix)
   {
      // Overwrites any earlier prefix for uri without checking whether another uri already uses
      // that prefix.
      _namespaceDecls.put(uri, prefix);
      
   }

   /**
    * Look for a namespace in the context
    *
    * @param uri The key
    * @return the prefix as String, or null if none is declared
    */
   String getNamespacePrefix(Name uri)
   {
      Name prefix = (Name)_namespaceDecls.get(uri);
      return prefix != null ? prefix.toString() : null;
   }

   private Name _targetNS;
   
   Name getTargetNS() {
      return _targetNS;
   }
   
   void setTargetNS(Name ns) {
      _targetNS = ns;
   }
   /**
    * Each element of _xsdURLs must itself be a Vector, or the cast fails.
    */
   Vector[] getXSDUrls() {
      Vector [] urls;
      if (_xsdURLs !=null) {
         urls = new Vector[_xsdURLs.size()];
         for (int i = 0; i < urls.length; i++) {
            urls[i] = (Vector)_xsdURLs.elementAt(i);
         }
      } else {
         return null;
      }
      return urls;
   }
   
   Hashtable getNSDecls() {
      return _namespaceDecls;
   }

   IData packageWSD() {
      IData data = packageResults();
      IDataCursor idc = data.getCursor();
   
      String fileName = Strings.cat(getName(),".wsdl");
      IDataUtil.put(idc, "url", fileName);

      String wsddSrc = _wsdSrc.toString();
      IDataUtil.put(idc, "source", wsddSrc);

      //attach the separate XSD result, or merge its errors
      if (TypesSrcBuilder.separateXSD && _xsd != null) {
         IDataCursor xsdCursor = _xsd.getCursor();
         boolean isSuccessful = false;
         Object o = IDataUtil.get(xsdCursor, "isSuccessful");
         if (o instanceof Boolean) {
            isSuccessful = ((Boolean)o).booleanValue();
         } else if (o instanceof String) {
            // A string value counts as true only if it equals "true" ignoring case.
            isSuccessful = new Boolean((String)o).booleanValue();
         }
         if (!isSuccessful) {
            IDataUtil.put(idc, "isSuccessful", "false"); 
            // Writes "false" again at the first "isSuccessful" key, in case put left an earlier
            // entry in place.
            if (idc.first("isSuccessful")) {
               idc.setValue("false");
            }
            Values[] xsdErrors = (Values[])IDataUtil.get(xsdCursor, "errors");
            Values[] wsdErrors = (Values[])IDataUtil.get(idc, "errors");
            if (wsdErrors == null) {
               IDataUtil.put(idc, "errors", xsdErrors);
            } else {
               // Assumes the XSD result carries an errors array when it reports failure; a null
               // array throws here.
               int len = xsdErrors.length+wsdErrors.length;
               Values[] errors = new Values[len];
               System.arraycopy(wsdErrors, 0, errors, 0, wsdErrors.length);
               System.arraycopy(xsdErrors, 0, errors, wsdErrors.length, xsdErrors.length);
               IDataUtil.put(idc, "errors", errors);
            
            }
            
            
         } else {
            IDataUtil.put(idc, "type-xsd", _xsd);
         }
         xsdCursor.destroy();
      }


      // Clean-up
      idc.destroy();

      return data;
   }
   
   Name getTypeNameUri() {
      String nameURI = null;
      Name typeUri = null;
      if (_msgs != null) {
         // Only the first message's type namespace is used; an empty array throws.
         nameURI = _msgs[0].getTypeNameURI();
         if (nameURI != null) {
            typeUri = Name.create(nameURI);
         }
      }
      return typeUri;
   }
 
 


}
