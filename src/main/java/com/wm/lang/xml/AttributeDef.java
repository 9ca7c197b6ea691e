/*
 * Holds one DTD attribute declaration: the name, default value and notation come from a
 * TokenAttribute, while the type, the required and fixed flags, the enumeration values and the
 * link to the next declaration are stored here. Setters fill it in, and append writes it back in
 * DTD attribute-list syntax.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.TokenAttribute;
import com.wm.util.List;
import com.wm.util.Name;

/**
 * This class represents a single attribute declaration within a DTD.
 *
 */
public class AttributeDef
{
  public static final Name TYPE_CDATA      = Name.create("CDATA");
  public static final Name TYPE_ID         = Name.create("ID");
  public static final Name TYPE_IDREF      = Name.create("IDREF");
  public static final Name TYPE_IDREFS     = Name.create("IDREFS");
  public static final Name TYPE_ENTITY     = Name.create("ENTITY");
  public static final Name TYPE_ENTITIES   = Name.create("ENTITIES");
  public static final Name TYPE_NMTOKEN    = Name.create("NMTOKEN");
  public static final Name TYPE_NMTOKENS   = Name.create("NMTOKENS");
  public static final Name TYPE_ENUMERATION= Name.create("ENUMERATION");
  public static final Name TYPE_NOTATION   = Name.create("NOTATION");
  

  Name type;
  boolean isRequired;
  TokenAttribute attribute;
  List validValues;
  /**
   * Links declarations into a singly linked list that getNext walks.
   */
  AttributeDef next;
  boolean isFixed;

  /**
   * These accessors and append dereference attribute, so setTokenAttribute must be called before
   * them.
   */
  public Name getNSPrefix()       { return attribute.nsPrefix; }
  public Name getLocalName()         { return attribute.localName; }
  public Name getType()              { return type; }
  public boolean isRequired()        { return isRequired; }
  public boolean isFixed()           { return isFixed; }
  public String getDefaultValue()    { return attribute.value; }
  public List getValidValues()       { return validValues; }
  public AttributeDef getNext()      { return next; }

/**
 * Appends this attribute declaration to the string buffer.
 *
 * @param sb The string buffer in which text is to be appended.
 */
  public void append(StringBuffer sb)
  {
    sb.append(new XmlName(attribute.nsPrefix, attribute.localName));
    sb.append(' ');
    
    // This compares by reference, so type must be the TYPE_ENUMERATION constant itself;
    // validValues must also have been filled by addValidValue, since it starts null. For the
    // values "a" and "b", this writes "(a | b)".
    if (type == TYPE_ENUMERATION)
    {
      sb.append('(');
      for (int i = 0; i < validValues.size(); i++)
      {
        if (i != 0)
          sb.append(" | ");
        sb.append((String)validValues.elementAt(i));
      }
      sb.append(')');
    }
    else 
    {
      sb.append(type);

      if (attribute.notationValue != null)
      {
        // $$$ this attribute is required to be a name that was declared
        //     by a notation somewhere in the DTD.
        sb.append(' ');
        sb.append(attribute.notationValue);
      }
    }

    sb.append(' ');
    // A default value, when present, is written instead of #REQUIRED or #IMPLIED.
    if (attribute.value != null)
    {
      // Uses double quotes unless the value contains one, so the value 5"x is written as '5"x'.
      int delim = '"';
      if (attribute.value.indexOf('"') >= 0)
        delim = '\'';
      
      sb.append((char)delim);
      sb.append(attribute.value);
      sb.append((char)delim);
    }
    else if (isRequired)
      sb.append("#REQUIRED");
    else
      sb.append("#IMPLIED");
  }

  public TokenAttribute getTokenAttribute()
  {
    return attribute;
  }

  public void setTokenAttribute(TokenAttribute attribute)
  {
    this.attribute = attribute;
  }

  public void setType(Name type)
  {
    this.type = type;
  }

  /**
   * Overloads the getter's name; the boolean parameter makes it the setter.
   */
  public void isRequired(boolean isRequired)
  {
    this.isRequired = isRequired;
  }

  public void isFixed(boolean isFixed)
  {
    this.isFixed = isFixed;
  }

  public void addValidValue(String value)
  {
    // Creates the list on first use; values are appended in call order with no duplicate check.
    if (validValues == null)
      validValues = new List();
    validValues.addElement(value);
  }

  public void setNext(AttributeDef next)
  {
    this.next = next;
  }

}
