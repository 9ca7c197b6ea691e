package com.wm.soap.encoding;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.StringDT;

/**
 * Simple type coder for XML <code>ElementNode</code> objects.
 *
 * ElementNodeCoder inherits from <code>BaseTypeCoder</code>
 * and implements the <code>ISimpleTypeCoder</code> interface.
 *
 * ElementNodeCoder's <code>encode(Object)</code> and
 * <code>decode(String)</code> methods convert between the data object and
 * the encoded SOAP-message text.
 *
 * ElementNodeCoder's <code>getJavaClass()</code>
 * returns the <code>java.lang.String</code> Java class (since
 * it is really the String representation of the document tree).
 *
 */
public class ElementNodeCoder extends BaseTypeCoder implements ISimpleTypeCoder {

  /**
   * Returns <code>true</code> because we're a simple type coder.
   *
   * @return True.
   */
  public boolean isSimpleTypeCoder(){
    return true;
  } 

  /**
   * Returns <code>false</code> because we're not a complex type coder.
   *
   * @return False.
   */
  public boolean isComplexTypeCoder(){
    return false;
  } 

  /**
   * Converts the ElementNode to an HTML-encoded String that can be returned
   * in a SOAP message. Objects that are not an ElementNode encode to an empty String.
   *
   * @param data	The value to encode.
   */
  public String encode(Object data) {
    StringBuffer sb = new  StringBuffer();
    //get the string from the element node
    if (data instanceof ElementNode){
      ElementNode doc = (ElementNode)data;
      try
      {
        doc.appendGeneratedMarkup(sb);
      }catch (Exception e)
      {
        // A markup failure encodes the literal text "Error" instead of throwing.
        sb.append("Error");
      }
    }
    // The markup is HTML-escaped and so is sent as text, not as nested XML.
    return StringDT.HTMLEncode(sb.toString());
  }

  /**
   * Decodes the data into a <code>Document</code> and then 
   * gets the first element to return as the <code>ElementNode</code>.
   * Returns null if the data cannot be parsed.
   *
   * @param data	The data to decode.
   */
  public Object decode(String data) {
    //build a document from the data string and return its first element.
    try{
    // Only the first element is returned; any sibling content is dropped, and any parse failure
    // yields null.
    Document doc = new Document(data,null,"UTF8",false,true);
    return doc.getFirstElement();
    }catch (Exception e){return null;}                     
 }

  /**
   * Gets the Java class this coder maps to, always
   * java.lang.String.
   *
   * @return The <code>Class</code> of <code>String</code>.
   */
  public Class getJavaClass(){
    // This is String even though decode returns an ElementNode.
    return String.class;
  }
}
