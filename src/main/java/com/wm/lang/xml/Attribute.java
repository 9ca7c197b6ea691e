package com.wm.lang.xml;

import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;

/**
 * This is a container class that maintains the name and value of an XML
 * attribute.
 *
 */
public final class Attribute
{
  Name localname;
  String  value;             // Property's value
  Attribute next;            // Next property in this node
  NamespaceDecl namespaceDecl; // Declaration (if any) for this attribute name's prefix

  public Attribute(Name lname, String val)
  {
    localname = lname;
    value     = val;
    next      = null;
  }
 
  /**
   * Returns the localname of the property.
   */
  public Name getLocalName() { return localname; }
 
  /**
   * Returns the namespace URI of this attribute, or null if
   * this attribute name is not bound to a namespace.
   */
  public Name getNamespaceUri()
  {
    // Null means the name has no prefix binding, so callers must treat null as "no namespace"
    // rather than as an error.
    return (namespaceDecl == null? null : namespaceDecl.uri);
  }

  /**
   * Returns the prefix of this attribute, or null if
   * this attribute name is not bound to a namespace.
   */
  public Name getNamespacePrefix()
  {
    return (namespaceDecl == null? null : namespaceDecl.prefix);
  }

  void setNamespaceDecl(NamespaceDecl decl)
  {
    namespaceDecl = decl;
  }
  
  /**
   * Returns the value of the property.
   *
   * @return The value of the property.
   */
  public String getValue() { return value; }

  /**
   * Sets the value of the property.
   *
   * @param val - The value of the property.
   */
  public void setValue(String val)
  {
    value = val;
  }
  
  /**
   * Returns the next property in the Node's property list.
   *
   * @return The next property in the Node's property list.
   */
  public Attribute getNext() {  return next; }

  /**
   * Matches only when the local names are equal and the namespaces agree, where a null URI on both
   * sides counts as agreement.
   */
  public boolean equals(Name name, Name uri)
  {
    // A null local name on either side never matches, even against another null.
    if (localname == null || name == null)
      return false;

    if (localname.equals(name))
    {
      Name localuri = getNamespaceUri();

      if (localuri == null)
        return uri == null;
      else
        return localuri.equals(uri);
    }

    return false;
  }
  
  /**
  * Attaches the Attribute passed in as the next Attribute in
  * the attribute list.
  */
  void attachAttribute(Attribute attr)
  {

    // Replaces any existing successor, so attaching to the middle of a list drops the rest of the
    // chain.
    next = attr;
    return;
    
  }

  void appendGeneratedMarkup(StringBuffer sb)
  {
    if (namespaceDecl == null)
      sb.append(localname.toString());
    else
    {
      // Qualified form prefix:localname is written only when a namespace declaration is bound.
      sb.append(namespaceDecl.getPrefix().toString());
      sb.append(':');
      sb.append(localname.toString());
    }

    sb.append('=');
    sb.append('"');

    // The value is always escaped for use inside double quotes; canonical mode then normalizes the
    // escaped text.
    if (Document.canonicalize)
      sb.append(Document.canonicalizeText(EntityTable.getXmlString(getValue(), true)));
    else
      sb.append(EntityTable.getXmlString(getValue(), true));
      
    sb.append('"');
    
  }

  /**
   * Gets the last attribute in the Node's property list.
   * 
   * @return The last attribute in the Node's property list.
   */
  static Attribute getLastAttribute(Attribute attr)
  {
    // Returns attr itself when attr has no successor, so a one-element list yields that attribute.
    Attribute last;
    
    for (last = attr;
         last.getNext() != null;
         last = last.getNext());
         
    return last;
  }

}
