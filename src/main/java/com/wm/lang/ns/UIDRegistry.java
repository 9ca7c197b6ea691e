package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides a global registry for specific identifiers (UID) and
 * their corresponding NSName.  The UID is a common way to identify a
 * service, and the NSName is a local way to identify it.
 *
 * @see com.wm.util.QName
 * @see com.wm.lang.ns.NSName
 */
public class UIDRegistry
{
   /** The real static class object */
   static final UIDRegistry _UIDRegistry = new UIDRegistry();
   
   /** The registry entries */
   private Hashtable registry;
   
   public static final int FAC_NS_MSG_ALREADY_REGISTERED = 2;     //service already registered for this UID
   public static final int FAC_NS_MSG_REGISTERED         = 3;     //UIDRegistry.register()
   
   /**
    * Retrieve the current UIDRegistry
    * @return the UIDRegistry
    */
   public static UIDRegistry current() {      
		return _UIDRegistry;   
	 }
   
   
   /**
    * constructor
    */
   private UIDRegistry()
   {
      registry = new Hashtable();
   }

   /**
    * register the specified B2B UID and corresponding wM private NSName service name
    * @param UID is a QName
    * @param b2bQName is an NSName
    * @throws com.wm.lang.ns.NSException if the UID has been defined/registered already  
    * @return true if successful otherwise false
    */
   public static boolean register(QName UID,
                                      NSName b2bQName)
    throws NSException
   {
      UIDRegistry uidreg = UIDRegistry.current();
      // A null UID or name is refused with false rather than an exception.
      if ((UID != null) && (b2bQName != null))
      {
         //see if this MUID has been registered before
         if( uidreg.registry.containsKey(UID) )
         {
             JournalLogger.logError( FAC_NS_MSG_ALREADY_REGISTERED, Debug2.FAC_NS, UID.toString(), b2bQName.toString() );
            //Notify calling side that there is a problem and hence registered failed.
             throw new NSException(NSExceptionBundle.class, NSExceptionBundle.UID_ALREADY_REGISTERED, "", UID.toString());
         }
   
         // The check and the put are separate steps; Hashtable locks each call but not the pair,
         // so concurrent registers of one UID may both pass the check.
         uidreg.registry.put(UID, b2bQName);
         JournalLogger.logDebugPlus( 3, FAC_NS_MSG_REGISTERED, Debug2.FAC_NS, UID.toString(), b2bQName.toString() );
         return true;
      }

      return false;
   }

   /**
    * unregister the specified UUID and its corresponding wM-private b2b service name
    * @param UID is a QName
    * @return true if successful otherwise false
    */
   public static boolean unregister(QName UID)
   {
      UIDRegistry uidreg = UIDRegistry.current();
      // An unknown or null UID yields false.
      if ((UID == null) || !uidreg.registry.containsKey(UID))
         return false;

      Object old = uidreg.registry.remove(UID);
      if ( old != null)
         return true;
      else
         return false;
   }
   
   /**
    * Search the specified UID in the registry and return the B2B name, if found.
    * If the UID is not found null is returned
    * @param UID is a QName
    * @return the key of the b2b in the hashtable entry e.g. b2bprocessors.EDI_M1000
    */
   public static NSName find(QName UID)
   {
      if (UID == null)
        return null;
      
      UIDRegistry uidreg = UIDRegistry.current();
      return (NSName)uidreg.registry.get(UID);
   }
   
   /**
    * Return the NSName corresponding to the universal name.  If the UID
    * is not registered, an NSName is built from its namespace and local name
    * without being stored.
    * @param UID is a QName
    * @return the key of the b2b in the hashtable entry e.g. b2bprocessors.EDI_M1000
    */
   public static NSName resolve(QName UID)
   {
      UIDRegistry uidreg = UIDRegistry.current();
      // Unlike find, a null UID is not checked here and fails on getNCName.
      NSName value = (NSName)uidreg.registry.get(UID);
      if( value == null )
      {
         //build the name from the UID if it is not registered
         String local = UID.getNCName();
         if( local == null )
            return null;
         String ns = UID.getNamespace();
         if( ns == null )
            ns = "";
         if (ns.startsWith("http://localhost/"))
           ns = ns.substring("http://localhost/".length());
         // The built name is not added to the registry, so each unregistered resolve builds a new
         // one.
         value = NSName.create(ns, local);
      }
      return value;
   }

   /**
    * List the contents of the UIDRegistry
    * 
    * @return IData[] an array of entries, each in the format:
    *
    * universalName = {
    *   namespaceName = "uri"
    *   localName = "name"
    * }
    * svcName = "svcName"
    */
   public static IData[] list()
   {
      UIDRegistry uidreg = UIDRegistry.current();
      Vector v = new Vector();
      Enumeration keys = uidreg.registry.keys();
      while (keys.hasMoreElements())
      {
        QName UID = (QName)keys.nextElement();
        // Looking up each key again means an entry removed during the walk gives a null name and
        // fails on toString.
        NSName nsName = find(UID);
        IData qname = IDataFactory.create();
        IDataCursor qnamecr = qname.getCursor();
        qnamecr.insertAfter("namespaceName", UID.getNamespace());
        qnamecr.insertAfter("localName", UID.getNCName());
        IData pair = IDataFactory.create();
        IDataCursor paircr = pair.getCursor();
        paircr.insertAfter("universalName", qname);
        paircr.insertAfter("svcName", nsName.toString());
        v.addElement(pair);
      }
      IData[] list = new IData[v.size()];
      for (int i = 0; i < v.size(); i++) {
        list[i] = (IData)v.elementAt(i);
      }
      return list;
   }

   public String toString()
   {
      return this.toString("List of registered targets:");
   }

   public String toString(String title)
   {
      StringBuffer sb = new StringBuffer();
      sb.append( title+"\n" );
      Enumeration keys = registry.keys();
      int index = 1;
      while( keys.hasMoreElements() )
      {
         QName UID = (QName)keys.nextElement();
         NSName b2bQName = find(UID) ;
         // Entries follow Hashtable enumeration order, which is not insertion order.
         sb.append( "  ("  + index + ") UID="+UID+" = "+b2bQName+"\n" );
         index++;
      }
      return sb.toString();
   }

   public static void main(String args[])
   {
      UIDRegistry sr = UIDRegistry.current();
      QName ackfoo = QName.create("/ack","foo");
      String s = sr.toString("Start");
      System.out.println(s);
      try
      {
         sr.register(QName.create("/URI/","service1"), NSName.create("my.pkg:service1"));
         sr.register(QName.create("/URI/","service2"), NSName.create("my.pkg:service2"));
         sr.register(QName.create("/AnotherURI/","service1"), NSName.create("my.pkg:service1"));
         s = sr.toString("3 entries");
         System.out.println(s);
         sr.register(ackfoo, NSName.create("pub.w3c:foo") );
         s = sr.toString("foo should be foo");
         System.out.println(s);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      System.out.println("This should throw an exception (re-registering foo)");
      try
      {
         sr.register(ackfoo, NSName.create("pub.w3c:anewfoo") );
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      System.out.println("unregistering, then re-registering foo");
      sr.unregister(ackfoo);
      try
      {
         sr.register(ackfoo, NSName.create("pub.w3c:anewfoo") );
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      try
      {
         s = sr.toString("foo should be anewfoo");
         System.out.println(s);

         QName bar = QName.create("bar","bar");
         sr.register(bar, NSName.create("pub.w3c:bar") );
         s = sr.toString("just added bar");
         System.out.println(s);
         sr.unregister(bar);
         s = sr.toString("removed bar");
         System.out.println(s);
   
         QName zzzz = QName.create("/myURI/","ZZZZ");
         sr.register(zzzz, NSName.create("AAAA") );
         sr.unregister(zzzz);
         sr.register(zzzz, NSName.create("ZZZZZ") );
         s = sr.toString("ZZZZ should be ZZZZZ");
         System.out.println(s);
         sr.unregister(bar);
        
        IData[] list = list();
        for ( int i=0; i < list.length; i++)
        {
          s = list.toString();
          System.out.println("IDATA:"+s);
        }

         s = sr.toString("Final");
         System.out.println(s);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      // The expected text depends on Hashtable ordering of these QName keys, so it can differ if
      // hashing changes.
      String result = "Final\n  (1) UID={/ack}foo = pub.w3c:anewfoo\n  (2) UID={/AnotherURI/}service1 = my.pkg:service1\n  (3) UID={/URI/}service2 = my.pkg:service2\n  (4) UID={/URI/}service1 = my.pkg:service1\n  (5) UID={/myURI/}ZZZZ = ZZZZZ\n";
      if (! s.equals(result))
         System.out.println("ERROR!  Final string is:\n"+ s + "<<<\nbut it should be:\n" + result + "<<<");
      else
         System.out.println("Success!");
   }
}
