/*
 * Models a binding: a QName, the port-type Folder it implements, an ordered list of
 * OperationBindingInfo entries and a table of ExtendedElement entries. create turns the caller's
 * arrays into a Vector and a Hashtable through the WSDComponent helpers. The accessors turn them
 * back into fresh arrays, and getProtocol reads the extension table to pick the transport.
 */
package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Vector;

public class Binding extends WSDComponent{
   QName _bindingName;
   Folder _type;
   Vector _boperations;
   Hashtable _extElements;

   private Binding(){}

   private Binding( QName bindingName,
                    Folder type,
                    Vector opers,
                    Hashtable extElements)
   {
      _bindingName = bindingName;
      _type = type;
      _boperations = opers;
      _extElements = extElements;
   }

   public static Binding create(QName bindingName,
                             Folder type,
                             OperationBindingInfo[] oa,
                             ExtendedElement[] ea)
   {
       Vector opers = toVector(oa);
       Hashtable extElements = toHashtable(ea);

       return new Binding(bindingName, type, opers, extElements);
   }

   public Folder getPortType()
   {
       return _type;
   }

   /**
    * Returns a new array on each call, so reordering it does not change the binding, though the
    * entries themselves are shared. The result is null only when no operation list exists, and an
    * empty array when the list is empty.
    */
   public OperationBindingInfo[] getOperationInfos()
   {
       OperationBindingInfo[] oa;
       if(_boperations != null)
       {
           int len = _boperations.size();
           oa =  new OperationBindingInfo[len];
           _boperations.copyInto(oa);
           return oa;
       }
       return null;
   }

   /**
    * A linear search that returns the first entry whose getName equals ncName. Null entries are
    * skipped, and a null ncName never matches.
    */
   public OperationBindingInfo getOperationInfo(String ncName)
   {
      OperationBindingInfo[] oa = getOperationInfos();
      if(oa != null)
      {
         OperationBindingInfo o = null;
         String temp = null;
         for(int i = 0; i < oa.length;i++)
         {
             o = oa[i];
             if(o !=null)
            	 temp = o.getName();
             if(temp != null && temp.equals(ncName))
             {
                 return o;
             }
         }

         return null;
      }
      else
      {
          return null;
      }
   }

   public ExtendedElement[] getExtendElements()
   {
       if(_extElements == null)
           return null;
       ExtendedElement[] eea = new ExtendedElement[_extElements.size()];
       WSDComponent.hashCopyInto(_extElements,eea);
       return eea;
   }


   public ExtendedElement getExtendedElement(QName qName)
   {
       return (_extElements != null)?(ExtendedElement)_extElements.get(qName):null;
   }

   public QName getQName()
   {
      return _bindingName;
   }

	public String getName()
	{
		return null;
	}

   public boolean hasQName()
   {
      return true;
   }

  /**
   * Creates the list lazily, so a binding built without an operation list can still take
   * operations.
   */
  public void addOperation(OperationBindingInfo o)
  {
     if(_boperations != null)
        _boperations.addElement(o);
     else
     {
        _boperations = new Vector();
        _boperations.addElement(o);
     }
  }

  // 1 = HTTP, 2 = SOAP, 3 = MIME, 5000 = unknown
  public int getProtocol()
  {
	  // Checks SOAP first, then HTTP, then MIME, so a binding that carries several of these
	  // extensions reports the first one found. _extElements must be non-null here.
	  if (_extElements.containsKey(WSDLKeys.SOAP_BINDING_1_1))
		  return WSDLKeys.PROTOCOL_TYPE_SOAP;
	  else if (_extElements.containsKey(WSDLKeys.HTTP_BINDING))
		  return WSDLKeys.PROTOCOL_TYPE_HTTP;
	  else if (_extElements.containsKey(WSDLKeys.MIME_BINDING))
		  return WSDLKeys.PROTOCOL_TYPE_MIME;
	  else
		  return WSDLKeys.UNKNOWN;

  }

  public boolean removeOperation(OperationBindingInfo o)
  {
		return false;
  }

   public int getComponentType()
   {
		return WSDLKeys.BINDING;
   }

}
