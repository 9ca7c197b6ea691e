package com.wm.lang.xml;

import com.wm.util.List;
import com.wm.util.Name;

/**
 * Base of the nodes of a DTD content model: a name (type 0) or a set of
 * particles (1 choice, 2 sequence, 3 mixed), each with its multiplicity.
 */
public abstract class ContentParticle
{
  boolean optional;
  boolean repeatable;

  ContentParticle()
  {
  }

  ContentParticle(ContentParticle cp)
  {
    // The copy constructor copies only the multiplicity; subclasses copy the rest.
    this.optional = cp.optional;
    this.repeatable = cp.repeatable;
  }

  public abstract int getType();

  /**
   * These accessors return null by default. Only particle types that have children or a name
   * override them.
   */
  public List getChildren()           { return null; }
  public XmlName getName()            { return null; }
  public Name getNSPrefix()           { return null; }
  public Name getLocalName()          { return null; }

  public abstract ContentParticle getFlattenedModel();
  public abstract ContentParticle getFlattenedModel_Legacy();
  public abstract ContentParticle getClone();

  abstract void appendString(StringBuffer sb);

  /**
   * Appends '?' for optional, '*' for optional and repeatable, '+' for repeatable.
   */
  void appendMultiplicity(StringBuffer sb)
  {
    // Both flags together must be tested first, or the branches below would print '?' or '+'
    // instead of '*'. When neither flag is set, nothing is appended.
    if (optional && repeatable)
      sb.append('*');
    else if (optional)
      sb.append('?');
    else if (repeatable)
      sb.append('+');
  }

  public boolean isOptional()                { return optional; }
  /**
   * Each setter shares its getter's name and is told apart only by its parameter.
   */
  public void isOptional(boolean optional)   { this.optional = optional; }
  public boolean isRepeatable()              { return repeatable; }
  public void isRepeatable(boolean repeat)   { this.repeatable = repeat; }
}
