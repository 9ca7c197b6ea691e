/*
 * Collects numbered log messages from list resource bundles into two tables keyed by integer
 * facility code: gFacilityMap maps a code to a FacilityInfo, and gLogStringMap maps it to a table
 * from error number to LogStringInfo, which holds trimmed text and a severity. The path
 * constructor lists the simple class names found in a package across the class path, instantiates
 * each one, keeps the B2BListResourceBundle base bundles and passes them to registerBundle.
 * Callers can also register bundles directly, and the first bundle to register a facility code
 * keeps it.
 */
package com.wm.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 **  The MsgResources Class loads the message resource bundles found in a package and indexes them by facility.
 */

public class MsgResources
{
   private static String [] FAC_STR;

   protected Hashtable gLogStringMap = null;
   protected Hashtable gFacilityMap = null;

   protected Vector bundles = null;

   private static final int INITIAL_LOAD_CAPACITY = 101;// this is a prime


   public MsgResources()
   {
      gLogStringMap = new Hashtable(INITIAL_LOAD_CAPACITY, (float)0.8);
      gFacilityMap = new Hashtable(INITIAL_LOAD_CAPACITY, (float)0.8);
   }

   public MsgResources(String resPath)
   {
      gLogStringMap = new Hashtable(INITIAL_LOAD_CAPACITY, (float)0.8);
      gFacilityMap  = new Hashtable(INITIAL_LOAD_CAPACITY, (float)0.8);

      if (bundles == null)
      {
         bundles = new Vector();
      }

      // A null path leaves both tables empty, just as the no-argument constructor does.
      if (resPath == null)
           return;

      Vector v = MsgResources.getclassesInPackage(resPath);

      for ( int i = 0; i < v.size() ; i++ )
      {
          Object o;

          try
          {
             // A class that cannot be loaded or instantiated is skipped silently.
             Class c = Class.forName(resPath+"."+(String)v.elementAt(i));
             o  = c.newInstance();
          }
          catch(Exception e)
          {
             continue;
          }

          if (o instanceof com.wm.util.B2BListResourceBundle)
          {
              B2BListResourceBundle rb = (com.wm.util.B2BListResourceBundle)o;

              if (rb.getClass().getName().indexOf("_") == -1)  // Skip the locale-specific variants of Resource Bundles
              {
                 // Resolves the bundle again through ResourceBundle.getBundle under its own base
                 // name, so the object registered is the one chosen for the JVM default locale,
                 // not the raw instance.
                 ResourceBundle locale_bundle = ResourceBundle.getBundle(rb.getClass().getName());

                 if (locale_bundle != null)
                 {
                    registerBundle( (com.wm.util.B2BListResourceBundle)locale_bundle);
                 }
              }
          }
      }
   }


   /**
    **  This method adds the facilities and log strings of a resource bundle to the global Hashtables.
    */
   public void registerBundle(com.wm.util.B2BListResourceBundle rb)
   {
      if (rb != null)
      {
         DecimalFormat nf = new DecimalFormat("####");
         nf.setMinimumIntegerDigits(4);

         Enumeration e = rb.getKeys();
         while (e.hasMoreElements())
         {
            String fac_key = (String)e.nextElement();
            // Every key must be a decimal facility number; a non-numeric key throws
            // NumberFormatException out of registerBundle.
            Integer fac_code = new Integer(fac_key);
            // Codes are zero-padded to four digits, e.g. key "12" becomes "0012".
            String fac_str = nf.format(fac_code.intValue());


            FacilityInfo facinfo = new FacilityInfo(fac_str, null, rb.getProdGroup(), rb.getProdComponent());

            // An existing code is left alone, so a duplicate class-path entry or a second bundle
            // for the same facility does not replace the first registration.
            if (!gFacilityMap.containsKey(fac_code))
            {
               gFacilityMap.put(fac_code, facinfo);

               // Each row is {Integer error number, Integer severity, String text}; a row whose
               // first cell is not an Integer is skipped.
               Object[][] ar = (Object[][])rb.getObject(fac_key);

               Hashtable map = new Hashtable(10);

               for (int k = 0 ; k < ar.length; k++)
               {
                  int err_key = -1;
                  if (ar[k][0] instanceof Integer)
                  {
                     err_key = ((Integer)ar[k][0]).intValue();

                     String logstr = (String)ar[k][2];
                     int severity;
                     try
                     {
                        // A non-Integer severity cell throws ClassCastException and is handled
                        // below.
                        severity = ((Integer)ar[k][1]).intValue();
                     }
                     catch(Exception nfe)
                     {
                        // fall back to the default severity
                        severity = Trace.WARNING;
                     }

                     LogStringInfo LogInfo = new LogStringInfo();

                     LogInfo.gLogString= logstr;
                     // A null text cell throws NullPointerException out of registerBundle.
                     LogInfo.gLogString = LogInfo.gLogString.trim();

                     LogInfo.gSeverity = severity;

                     if (map != null && err_key != -1)
                        map.put(new Integer(err_key),LogInfo);
                  }
               }

               // The per-facility table is stored even when no row qualified, so a lookup finds an
               // empty table, not null.
               gLogStringMap.put(fac_code, map);
            }
         }
      }
   }


   /**
    * The live tables are returned, not copies, so changes made by callers show up in this
    * instance.
    */
   public Hashtable getFacilityMap()
   {
      return (this.gFacilityMap);
   }

   public Hashtable getLogStringMap()
   {
      return (this.gLogStringMap);
   }

   public static void init()
   {
   }

   /**
    **  This method returns the simple names of the classes of a package found on the class path.
    */


   public static Vector getclassesInPackage(String pkg)
   {
      Vector v = new Vector(20);

      try
      {
         // Need to find all the jars
          char fileseparator = File.separator.charAt(0);
          // Archive entries are compared with both the slash and the backslash form of the package
          // path, while directory lookups use the platform separator.
          String pkgfs = pkg.replace('.','/');
          String pkgbs = pkg.replace('.','\\');
          pkg = pkg.replace('.', fileseparator); // use os dependent file separator

          Properties prop=System.getProperties();

          // Entries from wm.server.class.path are searched before those of java.class.path.
          String classPath = prop.getProperty("wm.server.class.path") +
                             File.pathSeparatorChar +
                             prop.getProperty("java.class.path");

          for (	StringTokenizer steTok = new StringTokenizer(classPath, File.pathSeparator);
                steTok.hasMoreElements(); )
          {
             String tempStr = steTok.nextToken();
             String tolower = tempStr.toLowerCase().trim();

             // Entries ending in .zip or .jar are read as archives; any other entry is treated as
             // a directory root.
             if (tolower.endsWith(".zip") || tolower.endsWith(".jar"))
             {
                ZipFile file = null;

                try
                {
                   file = new ZipFile(tempStr);
                }
                catch (Exception ex)
                {
                }

                if (file != null)
                {
                   Enumeration enumeration = file.entries();

                   while (enumeration.hasMoreElements())
                   {
                      ZipEntry         filefound      = (ZipEntry) enumeration.nextElement();

                      String           foundClassName = filefound.getName();
                      // The prefix test also admits classes under subpackages, which are returned
                      // by simple name in the same way.
                      if( (foundClassName.startsWith(pkgbs) || foundClassName.startsWith(pkgfs)) && foundClassName.toLowerCase().endsWith(".class") )
                      {
                         int start = foundClassName.lastIndexOf("/");
                         if (start==(-1))
                            start = foundClassName.lastIndexOf("\\");

                         // Removes the directory part and the six-character .class suffix, e.g.
                         // com/wm/msg/Foo.class becomes Foo; nested classes keep their $ part.
                         foundClassName = foundClassName.substring(start+1, foundClassName.length()-6);
                         // A class present in several class-path entries is added once for each
                         // entry.
                         v.addElement( foundClassName );
                      }
                   }
                }
             }
             else
             {
                // Only the package's own directory is listed, not its subdirectories.
                File file = new File(tempStr + fileseparator + pkg);

                if (file.exists() && file.isDirectory())
                {
                   String [] classnames = file.list();

                   for( int i = 0; i<classnames.length; i++ )
                   {
                      String foundClassName = classnames[i];

                      if(foundClassName.toLowerCase().endsWith(".class"))
                      {
                         int start = foundClassName.lastIndexOf("/");
                         if (start == (-1))
                             start = foundClassName.lastIndexOf("\\");

                         foundClassName = foundClassName.substring(start+1, foundClassName.length()-6);
                         v.addElement( foundClassName );
                      }
                   }
                }
             }
          }


      }
      catch(Exception ex)
      {
         // Any other failure is printed, and the names gathered so far are still returned.
         ex.printStackTrace(System.out);
      }

      return(v);
   }



   public static void main(String[] args)
   {
      MsgResources msgres = new MsgResources();
      Hashtable h = msgres.getLogStringMap();

      if (h==null)
      {
         System.out.println("hashtable is null");
      }
   }
}
