package com.wm.lang.wsdl;

import com.wm.lang.ns.NSRecord;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.Vector;

/**
 * WSDL message holding ordered parts plus record and encoding flags set during processing.
 */
public class Message extends WSDComponent {
    QName _name;
 	Vector _parts;

	/**
	 * Record associated with this message.
	 */
	NSRecord _record = null;
	 
	/**
	 * Namespace/schema location URL pairs.
	 */
	Vector _xsdUrl = null;
	
	/**
	 * Indicates if a SOAP array is used in the Message.
	 */    
    boolean _useSoapArray = false;
    
    /**
     * typeName namespace url used in rpc-literal wsdl
     */
    String _typeNameURI;
   
    /**
     * Flags default to false until the matching setter is called.
     */
    boolean _isHttpGetPost = false;

    // indicates if the message uses SOAP RPC
    boolean _isSoapRpc;
    
    /**
     * Holds parts info taken from the record.
     */
    ArrayList _partInfoFromRecord;
    
   private Message(){}

private Message(QName name, Vector parts)
{
   _name = name;
   _parts = parts;
}

 public static Message create(QName name, Part[] pa)
 {
     Vector parts = WSDComponent.toVector(pa);
     return new Message(name, parts);
 }

   public QName getQName()
   {
      return _name;
   }

	public String getName()
	{
		return null;
	}

   /**
    * Returns an array of parts in this Message, or null
    * if there are none.
    */
   public Part[] getParts()
   {
       // Returns a fresh copy of the parts, or null when the message was created without parts.
       Part[] partArray;
       if(_parts != null)
       {
           int len = _parts.size();
           partArray =  new Part[len];
           _parts.copyInto(partArray);
           return partArray;
       }
       return null;
   }

   /**
    * Gets the requested Part.
    * @param ncName String name of the requested Part
    * @return Part object of the requested Part. Will return
    * null if there is no Part by that name
    */
   public Part getPart(String ncName)
   {
      // Returns the first part with the given name, or null; entries are assumed non-null since
      // getName is called on each.
      Part[] pa = getParts();
      if(pa != null)
      {
         String temp = null;
         for(int i = 0; i < pa.length;i++)
         {
            temp = pa[i].getName();
            if(temp != null && temp.equals(ncName))
            {
               return pa[i];
            }
         }
         return null;
      }
      else
      {
          return null;
      }
   }

   /**
   * Retrieves the NSRecord object of this message.
   */
   public NSRecord getNSRecord()
   {
      return _record;
   }

   /**
   * Sets the NSRecord object of this message.
   */
   public void setNSRecord(NSRecord record)
   {
      _record = record;
   }

   /**
    * Returns the live vector, or null until addXSDUrl is first called; each entry is a String[2]
    * of {namespace, location}.
    */
   public Vector getXSDUrlPairs()
   {
       return _xsdUrl;
   }
   
   /**
    * Duplicate pairs are not filtered; every call appends a new entry.
    */
   public void addXSDUrl(String nsUrl, String locationUrl)
   {
       if (_xsdUrl == null)
       {
           _xsdUrl = new Vector(2);
       }
       String[] pair = new String[2];
       pair[0] = nsUrl;
       pair[1] = locationUrl;
       _xsdUrl.addElement(pair);
   }
   
   public boolean hasQName()
   {
      return true;
   }

   public boolean isUseSoapArray()
   {
       return _useSoapArray;
   }
   
   public void setUseSoapArray(boolean use)
   {
       _useSoapArray = use;
   }
   
   public boolean useHttpGetPost()
   {
       return _isHttpGetPost;
   }
   
   public void setUseHttpGetPost(boolean use)
   {
       _isHttpGetPost = use;
   }
   
   public boolean useSoapRpc()
   {
       return _isSoapRpc;
   }
   
   public void setUseSoapRpc(boolean use)
   {
       _isSoapRpc = use;
   }
   
   public void setTypeNameURI(String uri)
   {
       _typeNameURI = uri;
   }
   
   public String getTypeNameURI()
   {
       return _typeNameURI;
   }
   
   public void setPartInfoFromRecord(ArrayList list)
   {
	   _partInfoFromRecord = list;
   }
   
   public ArrayList getPartInfoFromRecord()
   {
	   return _partInfoFromRecord;
   }
   /**
    * Removing parts is not supported; always returns false.
    */
	public boolean removePart(Part part)
	{
		return false;
	}

   /**
    * Component type code 6 identifies messages.
    */
   public int getComponentType()
   {
		return WSDLKeys.MESSAGE;
   }
}
