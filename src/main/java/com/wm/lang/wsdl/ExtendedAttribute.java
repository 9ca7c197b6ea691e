/*
 * Holds one extension attribute as an immutable pair of QName and string value. Instances come
 * only from create, and the attribute is identified by its QName, so getName returns null.
 */
package com.wm.lang.wsdl;

import com.wm.util.QName;

public class ExtendedAttribute extends WSDComponent {
    QName _attrName;
    String _value;

    private ExtendedAttribute(){}

   private ExtendedAttribute(QName name, String value)
   {
       _attrName = name;
       _value = value;
   }

   public static ExtendedAttribute create(QName attrName, String value)
   {
       return new ExtendedAttribute(attrName, value);
   }

   public QName getQName()
   {
      return _attrName;
   }

	public String getName()
	{
		return null;
	}

	public String getValue()
	{
       return _value;
	}

   public boolean hasQName()
   {
      return true;
   }

   public int getComponentType()
   {
		return WSDLKeys.EXTEND_ATTRIBUTE;
   }
}
