package com.wm.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * ClasspathUtils constains methods for translating class path strings into
 * arrays of path elements or arrays of URLs, as well as methods for creating
 * a class path based on a list of files.
 */
public class ClasspathUtils
{

   /**
    * Converts a class path string into a string array.
    * 
    * @param aClasspath a class path, delimited by semicolons or the platform path separator.
    */
   public static String[] parseClasspath(String aClasspath)
   {
      //Use the appropriate delimiter
      ArrayList pathElementList = new ArrayList();
      StringTokenizer sTknzr = null;
      // A single ';' anywhere makes ';' the only delimiter, so a string mixing ';' and the
      // platform separator is split only at the semicolons. A null argument throws
      // NullPointerException. StringTokenizer drops empty tokens, so "a;;b" gives two elements.
      if (aClasspath.indexOf(";") != -1)
         sTknzr = new StringTokenizer(aClasspath, ";");
      else sTknzr = new StringTokenizer(aClasspath, System.getProperty("path.separator"));

      while (sTknzr.hasMoreTokens())
      {
         pathElementList.add(sTknzr.nextToken());
      }

      return (String[])pathElementList.toArray(new String[0]);
   }


   /**
    * Returns the URLs for a given class path string, typically used for
    * class loading.
    * 
    * @param aClassPath A class path string.
    */
   public static URL[] getURLsFromClasspath(String aClassPath)
   {
      if (aClassPath == null)
         return null;
      String[] classPathElements = parseClasspath(aClassPath);
      ArrayList urls = new ArrayList();
      for (int i=0; i<classPathElements.length; i++)
      {
         URL aURL = getURLFromPathElementString(classPathElements[i]);
         // An element that could not be converted is added as null. The result therefore keeps one
         // entry per parsed element and can contain nulls.
         urls.add(aURL);
      }

      return (URL[])urls.toArray(new URL[0]);
   }


   /**
    * Converts a single class path element from a string representation to 
    * a URL.
    * 
    * pathelement_string is:
    * 1) a directory name, or 
    * 2) a file name (jar or zip), or 
    * 3) a file protocol URL or a full HTTP URL
    * 
    * @param aClassPathElement A single class path element.
    */
   public static URL getURLFromPathElementString(String aClassPathElement)
   {
      URL url = null;
      try
      {
         String pathElement = aClassPathElement;

         // If the path element string already starts with "file:" or "http:"
         // it is assumed to be a URL.
         if (pathElement.startsWith("file:") ||
             pathElement.startsWith("http:"))
         {
            // Only the "file:" and "http:" prefixes pass through unchanged; any other text gets
            // "file:" prepended below.
            return new URL(pathElement);
         }

         // Convert the path element to a URL, replacing "/" by the
         // platform-specific file separator.
         String urlSpecification = null;
         // After both replacements only File.separatorChar remains. On Windows "lib/x.jar" becomes
         // "file:lib\x.jar"; elsewhere "lib\x.jar" becomes "file:lib/x.jar".
         urlSpecification = pathElement.replace('/', File.separatorChar);

         // On Windows, the specification can also include "\".  These have to
         // be replaced, too.
         urlSpecification = urlSpecification.replace('\\', File.separatorChar);
         urlSpecification = "file:" + urlSpecification;
         url = new URL(urlSpecification);
      }
      catch (MalformedURLException mue)
      {
         // On failure the trace is printed and null is returned; no exception reaches the caller.
         mue.printStackTrace();
      }

      return url;
   }


   /**
    * Attempts to construct a classpath from a list of File objects.
    * 
    * @param someFiles an array of File objects.
    * @return a classpath string delimited by the platform path separator
    */
   public static String getClasspathFromFiles(File[] someFiles)
   {
      if (someFiles == null || someFiles.length == 0)
         return null;

      StringBuffer buffer = new StringBuffer();
      for (int i=0; i<someFiles.length; i++)
      {
         // Directories are walked recursively and their entries are joined in place. listFiles
         // returns null for a directory it cannot read, and such a directory falls through to the
         // suffix check.
         if (someFiles[i].isDirectory() && someFiles[i].listFiles() != null)
         {
            String subPath = getClasspathFromFiles(someFiles[i].listFiles());
            if (subPath != null && subPath.length() > 0)
            {
               if (buffer.length() > 0)
                  buffer.append(System.getProperty("path.separator"));
               buffer.append(subPath);
            }
         }
         else
         {
            // Files other than jar, zip or class files are skipped entirely
            if (!someFiles[i].getPath().endsWith("jar") && !someFiles[i].getPath().endsWith("zip") && !someFiles[i].getPath().endsWith("class"))
               continue;
            // Matching is on the raw suffix with no dot, so any path ending in "jar", "zip" or
            // "class" is included.
            // Files skipped by continue never reach this point, so they add no separator.
            if (buffer.length() > 0)
               buffer.append(System.getProperty("path.separator"));
            buffer.append(someFiles[i].getPath());
         }
      }

      return buffer.toString();
   }


   /**
    * Creates a string representing a classpath from an array of URL
    * objects.
    */
   public static String createURLClasspathString(URL[] urls)
   {
      StringBuffer cpBuffer = new StringBuffer("");
      // A null array throws NullPointerException; an empty array gives "".
      for (int i=0; i < urls.length; i++)
      {
         // getPath drops the scheme and host, so only the path part of each URL ends up in the
         // class path.
         String urlString = urls[i].getPath();

         // Replace all "/" by the platform-specific file separator
         urlString = urlString.replace('/', File.separatorChar);

         // On Windows, the specification can also include "\".  These have to
         // be replaced, too.
         urlString = urlString.replace('\\', File.separatorChar);
         cpBuffer.append(urlString);
         if (i < urls.length - 1)
            cpBuffer.append(File.pathSeparator);
      }

      return cpBuffer.toString();
   }


   /**
    * Creates a string delimited by the platform path separator from a list
    * of files for use in classpath setting.
    */
   public static String createClasspathString(String[] filenames)
   {
      StringBuffer buf = new StringBuffer();
      for (int i=0; i<filenames.length; i++)
      {
         buf.append(filenames[i]);

         if (i+1 < filenames.length)
            buf.append(System.getProperty("path.separator"));
      }

      return buf.toString();
   }


}
