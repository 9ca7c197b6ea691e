package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * This class represents nodes in a DTD content model that refer to element
 * names (as opposed to content models).
 *
 */

public class ContentParticleName extends ContentParticle
{
  XmlName name;

  ContentParticleName(XmlName name)
  {
    this.name = name;
  }

  ContentParticleName(ContentParticleName cp)
  {
    super(cp);
    this.name = cp.name;
  }

    	
  /**
   * Type 0 marks a named element; the set types are 1 choice, 2 sequence and 3 mixed.
   */
  public int getType() { return 0; }  // named child


  public XmlName getName()            { return name; }
  public Name getNSPrefix()   { return name.nsPrefix; }
  public Name getLocalName()     { return name.localName; }

  /**
  * returns this particle itself, since it is already flat.
  */

  public ContentParticle getFlattenedModel() { return this; }
  /**
   * A single name is already flat, so both flattening forms return the same instance and no copy
   * is made.
   */
  public ContentParticle getFlattenedModel_Legacy() { return this; }

  /**
  * Returns a copy of this particle. 
  */

  public ContentParticle getClone()
  {
    return new ContentParticleName(this);
  }

  /**
  * adds this particle to the StringBuffer
  * @param sb the StringBuffer to append to
  */

  void appendString (StringBuffer sb)
  {
    sb.append(name.toString());
    // The multiplicity suffix follows the name, for example "title?".
    appendMultiplicity(sb);
  }   
}
