package com.wm.lang.xml;

import com.wm.util.List;
import com.wm.util.Name;

/**
 * This class represents a set of children within a DTD content model.
 *
 */

public class ContentParticleSet extends ContentParticle
{
  int type;                           // sequence (2), choice (1), or mixed (3)
  List childParticles                 // List of child particles
    = new List();  

  ContentParticleSet()
  {
  }

  ContentParticleSet(ContentParticleSet cp)
  {
    super(cp);

    type           = cp.type;
    // The child list is shared rather than copied, so adding to a clone's children also changes
    // the original.
    childParticles = cp.childParticles;
  }

  public int getType() { return type; }

  public List getChildren() { return childParticles; }

  /**
  * Returns a flattened clone of this particle.  Collapses nested sets,
  * combines multiple instances of the same name into one (adjusting
  * repeatability and optionality as needed).
  */

  public ContentParticle getFlattenedModel()
  {
    // The cast holds because the legacy form always returns a set.
    ContentParticleSet flat = (ContentParticleSet)getFlattenedModel_Legacy();

    // The legacy flattening always yields a choice; if this set is a pure
    //     sequence, mark the result as a sequence instead.

    if (isPureSequence())
      flat.setType(2);

    return flat;
  }

  public ContentParticle getFlattenedModel_Legacy()
  {
    ContentParticleSet flat = new ContentParticleSet();

    int i;
    ContentParticle child;

    // Build up list of all named children that are members of this set,
    //     immediately or deep within one or more subsets.

    for (i = 0; i < childParticles.size(); i++)
    {
      child = (ContentParticle)childParticles.elementAt(i);
      // Names found directly in this set or inside nested sets are merged by prefix and local
      // name, so each name appears once in the result.
      if (child.getType() == 0)
        mergeNameCP(flat, child);   // just add it at this level
      else
        mergeSetCP(flat, child);    // traverse it and copy names
    }

    // Upgrade the occurrence properties of the flattened members from
    //     this set's own occurrence properties.

    List flatChildren = flat.getChildren();

    for (i = 0; i < flatChildren.size(); i++)
    {
      child = (ContentParticle)flatChildren.elementAt(i);
      // This set's own markers are pushed onto every flattened child; for example, members of a
      // repeatable set become repeatable.
      upgradeChoiceChild(child, this);
    }

    // The flattened legacy model is always a choice.

    flat.setType(1);
    return flat;
  }


  public ContentParticle getClone()
  {
    return new ContentParticleSet(this);
  }

  void setType(int type)
  {
    this.type = type;
  }

  void addChild(ContentParticle child)
  {
    childParticles.addElement(child);
  }

  void appendString(StringBuffer sb)
  {
    String delimeter = ", ";
    // Sequences join with commas; choice and mixed sets join with " | ", and mixed sets lead with
    // #PCDATA, for example "(#PCDATA | b)*".
    if (type != 2)
      delimeter = " | ";

    int i;
    boolean firstParticle = true;
    sb.append('(');
    if (type == 3)
    {
      sb.append("#PCDATA");
      firstParticle = false;
    }
    for (i = 0; i < childParticles.size(); i++)
    {
      if (!firstParticle)
        sb.append(delimeter);
      ((ContentParticle)childParticles.elementAt(i)).appendString(sb);
      firstParticle = false;
    }

    sb.append(')');
    appendMultiplicity(sb);
  }

  void mergeSetCP(ContentParticleSet flat, ContentParticle setCP)
  {
    ContentParticle setFlat
      = setCP.getFlattenedModel_Legacy();
    // A nested set flattens to a set whose members are merged one by one; a name result is merged
    // directly.
    if (setFlat.getType() != 0)
    {
      List setFlatChildren = setFlat.getChildren();
      for (int i = 0; i < setFlatChildren.size(); i++)
        mergeNameCP(flat, (ContentParticle)setFlatChildren.elementAt(i));
    }
    else
      mergeNameCP(flat, setFlat);
  }

  void mergeNameCP(ContentParticleSet flat, ContentParticle nameCP)
  {
    ContentParticle flatChild = flat.getNamedChild(
      nameCP.getNSPrefix(), nameCP.getLocalName());
    if (flatChild != null)
    {
      // A repeated name in a sequence means the name occurs more than once, so it becomes
      // repeatable and stays optional only if both occurrences are optional.
      if (type == 2)
        upgradeSequenceChild(flatChild, nameCP);
      else      
        upgradeChoiceChild(flatChild, nameCP);
    }
    else
      flat.addChild(nameCP.getClone());
  }

  ContentParticle getNamedChild(Name nsPrefix, Name localName)
  {
    for (int i = 0; i < childParticles.size(); i++)
    {
      ContentParticle child
        = (ContentParticle)childParticles.elementAt(i);
      // Reference equality assumes the Name values are interned, so equal names are the same
      // object.
      if (child.getType() == 0 &&
          child.getLocalName() == localName &&
          child.getNSPrefix() == nsPrefix)
      {
        return child;
      }
    }

    return null;
  }

  void upgradeChoiceChild(ContentParticle targetCP, ContentParticle sourceCP)
  {
    // Being a member of a choice makes the child optional, since another alternative may be taken.
    if (sourceCP.getType() == 1)
      targetCP.isOptional(true);
    if (sourceCP.isOptional())
      targetCP.isOptional(true);
    if (sourceCP.isRepeatable())
      targetCP.isRepeatable(true);
  }

  void upgradeSequenceChild(ContentParticle targetCP, ContentParticle sourceCP)
  {
    targetCP.isRepeatable(true);
    if (targetCP.isOptional() && sourceCP.isOptional())
      return;
    targetCP.isOptional(false);
  }

  boolean isPureSequence()
  {
    // Choice and mixed sets, and any set that contains one at any depth, are not pure sequences.
    if (type == 3 || type == 1)
      return false;
    for (int i = 0; i < childParticles.size(); i++)
    {
      ContentParticle child
        = (ContentParticle)childParticles.elementAt(i);
      if (child.getType() != 0)
        if (!((ContentParticleSet)child).isPureSequence())
          return false;
    }
    return true;
  }
}
