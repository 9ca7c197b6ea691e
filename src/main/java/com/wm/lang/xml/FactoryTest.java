/*
 * Command-line driver that loads a Document from a local file or an http URL, prints the
 * prefix-to-URI map from getNamespaces, and then prints either the tree structure (-p) or markup
 * regenerated with appendGeneratedMarkup. Without -i the whole input is parsed before output; with
 * -i nodes are realized while output walks the tree.
 */
package com.wm.lang.xml;

import com.wm.util.Name;
import com.wm.util.Values;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

public class FactoryTest {
    public static void main (String args[]) throws IOException, FileNotFoundException, WMDocumentException {
        boolean xmlmode = false;
        boolean incremental = false;
        boolean structureonly = false;
        String inputfile;
    	InputStream inputStream;

        if (args.length<1) {
            usage();
            return;
        } else {
           // Options start at index 1 because args[0] is the input; any unrecognised option prints
           // usage and ends the run.
           for (int i = 1; i < args.length; i++ ) {
               String arg = args[i];
               if (arg.startsWith("-i")) {
                  incremental = true;
               } else if (arg.startsWith("-x")) {
                  xmlmode = true;
               } else if (arg.startsWith("-p")) {
                  structureonly = true;
               } else {
                  usage();
                  return;
               }
           }
        }

        inputfile = args[0];
        if ( inputfile.startsWith("http://", 0)) {
        	URL url = new URL(inputfile);
        	inputStream = url.openStream();
        } else {
        	inputStream = new FileInputStream( inputfile);
        }

        Document doc = null;

        try {
           doc = new Document ( inputStream, "",  null,  false, true);
           if (!incremental) doc.completeLoad();
        } catch (WMDocumentException ex) {
           System.err.println("Error: WMDocumentException caught! " + ex.getMessage());
           doc = null;
           // A load failure exits the process with status -1.
           System.exit(-1);
        }
        if (doc == null) return;

       // print out the namespaces used in the doc
       System.out.println("Namespace definitions: ");
       Values result = doc.getNamespaces();
       String prefix;
       // getNamespaces may return null, in which case only the heading is printed.
       if (result!=null)
       for( Enumeration prefixes = result.keys(); prefixes.hasMoreElements(); )
       {
           prefix = ( String ) prefixes.nextElement();
           String uri = ((Name) result.get(prefix)).toString();
           System.out.println("Prefix: "+prefix+"\tUri: "+uri);
       }


        try {
           if (structureonly) {
               System.out.println("Printing tree structure...");
               System.out.println(doc.toFormatedString(0));
           }
           else {
     	      StringBuffer sb = new StringBuffer(1024);      	
     		  doc.appendGeneratedMarkup(sb);
     		  System.out.println(sb);
          }
        } catch (WMDocumentException ex) {
           System.err.println("WMDocumentException caught: " + ex.getMessage());
           ex.printStackTrace(System.err);
        }
    }
    static void usage ( ) {
        System.out.println("java ParseTreeTest <input-file> [<output-file>] [<options>]");
        System.out.println();
        System.out.println("<options>:");
        System.out.println("  -x   xml  mode (default is html)");
        System.out.println("  -i   using incremental binding");
        System.out.println("  -p   Output parse structure, not source.");
    }

}
