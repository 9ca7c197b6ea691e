/*
 * Represents an extension element as a QName with a table of ExtendedAttribute values and an
 * ordered list of child ExtendedElements, so extension markup can nest to any depth. create
 * converts the given arrays through the WSDComponent helpers. The accessors return fresh arrays,
 * or single entries looked up by QName.
 */
package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Vector;

public class ExtendedElement extends WSDComponent {
    QName _qName;
    Hashtable _attr;
    Vector _children;

   private ExtendedElement(){}

private ExtendedElement(QName qName, Hashtable attr, Vector children)
{
  _qName = qName;
  _attr = attr;
  _children = children;
}

public static ExtendedElement create(QName qName,
																		 ExtendedAttribute[] aa,
																		 ExtendedElement[] children)
{
    Hashtable attr = WSDComponent.toHashtable(aa);
    Vector ch = WSDComponent.toVector(children);
    return new ExtendedElement(qName, attr, ch);
}

   public QName getQName()
   {
      return _qName;
   }

	public String getName()
	{
		return null;
	}

   public boolean hasQName()
   {
      return true;
   }

   public boolean isRequired()
   {
       return false;
   }

   /**
    * A null table and an empty table both yield null, never an empty array, so callers need only a
    * null check.
    */
   public ExtendedAttribute[] getExtendAttributes()
   {
       if(_attr == null || _attr.size() == 0)
           return null;
       ExtendedAttribute[] aa = new ExtendedAttribute[_attr.size()];
       WSDComponent.hashCopyInto(_attr,aa);
       return aa;
   }


   public ExtendedAttribute getExtAttr(QName qname)
   {
       return (_attr != null)?(ExtendedAttribute)_attr.get(qname):null;
   }

   public ExtendedElement[] getChildren()
   {
       if(_children == null || _children.size() == 0)
           return null;
       ExtendedElement[] ees = new ExtendedElement[_children.size()];
       _children.copyInto(ees);
       return ees;
   }

   /**
    * Children are matched with ==, so qName must be the very QName instance the child holds, and
    * an equal but distinct instance finds nothing. The first match in list order is returned.
    */
   public ExtendedElement getChildByQName(QName qName)
   {
      if(_children != null && _children.size() != 0)
      {
         QName childQName = null;
         ExtendedElement child = null;
         for(int i=0; i < _children.size(); i++)
         {
            if(_children.elementAt(i) != null)
            {
               child = (ExtendedElement)_children.elementAt(i);
				childQName = child.getQName();
			   	if(childQName == qName)
			   	{
			  		return child;
			   	}
            }
         }
         return null;
      }
      else
      {
          return null;
      }
   }

   public int getComponentType()
   {
		return WSDLKeys.EXTEND_ELEMENT;
   }
}
