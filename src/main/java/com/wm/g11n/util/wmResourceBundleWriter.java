/*
 * Gathers resource entries in one hashtable per value type and turns them into Java source for a
 * ListResourceBundle subclass. Callers fill the tables through the add methods and may set path,
 * package and locale; write() then builds the target directory and file name, and writeBundle
 * emits header, one section per non-empty table, and footer. The tables are never cleared, so a
 * second write() emits every entry again. For a five-character locale such as "de_DE", write()
 * also produces a language-only file "Base_de.java" with the same entries.
 */
package com.wm.g11n.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * Resource bundle writer with simple capabilities. It lets you add different
 * types of objects like Strings, Fonts, Dimensions and write them to a file in the
 * form of a subclass of ListResourceBundle. The output file will have a .java
 * extension. </p>
 * <p> Use write() to write the file. Main use is for the development of UI apps
 * where you want to spec a default ResourceBundle for your UI components and
 * thereafter run the class through your own compiler to generate additional
 * language specific subclasses. 
 */

public class wmResourceBundleWriter {
   
   /**
    * Optional settings read only by write() and writeHeader; null means "not set", and an empty
    * locale or package is treated the same as null.
    */
   private String mLocale = null;
   private String mPackage = null;
   private String mBaseName = null;
   private String mWDname = null;
   /**
    * Each table maps a key to one value type, so a repeated key within one table replaces the
    * earlier value, while the same key in two tables is emitted twice.
    */
   private Hashtable strTable;
   private Hashtable fontTable;
   private Hashtable dimTable;
   private Hashtable intTable;
   private Hashtable longTable;
   private Hashtable doubleTable;
   private Hashtable floatTable;
   private Hashtable colTable;
   private Hashtable insetsTable;
   private Hashtable recTable;
   
   /**
    * Without a locale the output is the base file "baseName.java" in the current directory unless
    * setPath or setPackage are called.
    */
   public wmResourceBundleWriter(String baseName) {

      strTable    = new Hashtable();
      fontTable   = new Hashtable();
      dimTable    = new Hashtable();
      intTable    = new Hashtable();
      longTable   = new Hashtable();
      doubleTable = new Hashtable();
      floatTable  = new Hashtable();
      colTable    = new Hashtable();
      insetsTable = new Hashtable();
      recTable    = new Hashtable();
      mBaseName = baseName;
   }
   
   public wmResourceBundleWriter(String baseName, 
				 String locale) {

      strTable    = new Hashtable();
      fontTable   = new Hashtable();
      dimTable    = new Hashtable();
      intTable    = new Hashtable();
      longTable   = new Hashtable();
      doubleTable = new Hashtable();
      floatTable  = new Hashtable();
      colTable    = new Hashtable();
      insetsTable = new Hashtable();
      recTable    = new Hashtable();
      mBaseName   = baseName;
      mLocale     = locale;
   }

   public wmResourceBundleWriter(String packageName,
				 String baseName, 
				 String locale) {

      strTable    = new Hashtable();
      fontTable   = new Hashtable();
      dimTable    = new Hashtable();
      intTable    = new Hashtable();
      longTable   = new Hashtable();
      doubleTable = new Hashtable();
      floatTable  = new Hashtable();
      colTable    = new Hashtable();
      insetsTable = new Hashtable();
      recTable    = new Hashtable();
      mPackage    = packageName;
      mBaseName   = baseName;
      mLocale     = locale;
   }   
   /**
    * Takes effect at the next write(); an "xx_YY" value also triggers the extra language-only
    * file.
    */
   public void setLocale(String locale)
   {
      mLocale = locale;
   }

   public void setPackage(String packageName)
   {
      mPackage =  packageName;
   }

   /**
    * Root directory under which the package directories are created.
    */
   public void setPath(String pathname)
   {
      mWDname =  pathname;
   }

   /**
    * A null key or value makes Hashtable.put throw NullPointerException, as in every other add
    * method.
    */
   public void addString(String key, String value) {
      strTable.put(key, value);
   }
   
   public void addInteger(String key, Integer value) {
      intTable.put(key, value);
   }
   
   public void addLong(String key, Long value) {
      longTable.put(key, value);
   }
   
   public void addFloat(String key, Float value) {
      floatTable.put(key, value);
   }

   public void addDouble(String key, Double value) {
      doubleTable.put(key, value);
   }
   
   public void addInsets(String key, Insets value) {
      insetsTable.put(key, value);
   }
   
   public void addFont(String key, Font value) {
      fontTable.put(key, value);
   }
   
   public void addColor(String key, Color value) {
      colTable.put(key, value);
   }

   public void addDimension(String key, Dimension value) {
      dimTable.put(key, value);
   }
   
   /**
    * Writes one or two source files and creates missing directories; an IOException from writing
    * stops the second file.
    */
   public void write() throws IOException {
      
      String bundlepath = null;
      String bundleFile = null;
      
      // figure out directory structure
      if ( mWDname != null ) {
	 // Example: path "out" and package "a.b" give "out/a/b"; with no path, package "a.b" gives the
	 // relative "a/b".
	 if ( mPackage != null ) {
	    bundlepath = mWDname + "/" + mPackage.replace('.', '/');
	 } else {
	    bundlepath = mWDname + "/";
	 }
      } else {
	 if ( mPackage != null ) {
	    bundlepath = mPackage.replace('.', '/');
	 } else {
	    bundlepath = ".";
	 }
      }
      // ensure that the package path exists
      File bPath = new File(bundlepath);
      // Ensures the directories exist before FileOutputStream opens the file, which would
      // otherwise fail.
      if (!bPath.exists())
	bPath.mkdirs();

      // construct the base file name
      if ( mLocale != null && ! mLocale.equals("") ) {
	 // The file name doubles as the generated class name, e.g. base "Res" and locale "de_DE" give
	 // class Res_de_DE.
	 bundleFile = mBaseName + "_" + mLocale + ".java";
      } else {
	 bundleFile = mBaseName + ".java";
      }
      // Writes the bundle for the full locale, or the base bundle when no locale is set.
      writeBundle(bundlepath, bundleFile); // first write only
      // insert the reduced version for a country specific location
      if ( mLocale != null && mLocale.length() == 5 && mLocale.charAt(2) == '_' ) {
	 // Only a locale of exactly five characters with '_' at index 2 qualifies, e.g. "de_DE" adds
	 // "Res_de.java"; "de" or "sr_Latn" add nothing.
	 bundleFile = mBaseName + "_" + mLocale.substring(0, 2) + ".java";
	 writeBundle(bundlepath, bundleFile);
      }
   }
   
   /**
    * Overwrites any existing file of the same name.
    */
   private void writeBundle(String bundlepath, String bundleFile)
		   throws IOException {
      // No charset is given, so the platform default is used; keys and values pass through
      // cvt2ascii and are pure ASCII.
      OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(bundlepath + "/" + bundleFile));
      Writer out    = new BufferedWriter(osw);
      
      writeHeader(out, bundleFile); 
      // Sections follow a fixed type order; within a section, entries follow Hashtable iteration
      // order, not insertion order.
      if ( strTable.isEmpty() == false )
	 writeString(out);
      if ( fontTable.isEmpty() == false )
	 writeFont(out);
      if ( dimTable.isEmpty() == false )
	 writeDimension(out);
      if ( intTable.isEmpty() == false )
	 writeInteger(out);
      if ( longTable.isEmpty() == false )
	 writeLong(out);
      if ( floatTable.isEmpty() == false )
	 writeFloat(out);
      if ( doubleTable.isEmpty() == false )
	 writeDouble(out);
      if ( colTable.isEmpty() == false )
	 writeColor(out);
      if ( insetsTable.isEmpty() == false )
	 writeInsets(out);
      // Closes the contents array literal opened by writeHeader and then the class body.
      writeFooter(out);
      // Closing the BufferedWriter also closes the wrapped writer and stream.
      out.flush();
      out.close();
      osw.close();
   }

   private void writeHeader(Writer out, String bundleFile) 
      throws IOException {

      // The creation time is written into the header, so two runs with the same entries give files
      // that differ.
      Date d = new Date();
      
      out.write("/*\n");
      out.write(" * " + bundleFile + "\n *\n");
      out.write(" * Created by wmResourceBundleWriter\n *\n");
      out.write(" * Created on " + d.toString() + "\n");
      out.write(" */\n\n");
      
      if ( mPackage != null && !mPackage.equals("") ) {
	 out.write("package ");
	 out.write(mPackage);
	 out.write(";\n\n");
      }

      // The java.lang import is written only when a numeric table has entries.
      if ( !intTable.isEmpty()    || 
	   !longTable.isEmpty()   ||
	   !floatTable.isEmpty()  ||
	   !doubleTable.isEmpty() ) {
	 out.write("import java.lang.*;\n");
      }
      if ( !fontTable.isEmpty() ) {
	 out.write("import java.awt.Font;\n");
      }
      if ( !dimTable.isEmpty() ) {
	 out.write("import java.awt.Dimension;\n");
      }
      if ( !colTable.isEmpty() ) {
	 out.write("import java.awt.Color;\n");
      }
      if ( !insetsTable.isEmpty() ) {
	 out.write("import java.awt.Insets;\n");
      }
      out.write("\n");
      out.write("public class ");
      // Strips ".java" to get the class name, which must match the file name for the generated
      // source to compile.
      out.write(bundleFile.substring(0,bundleFile.indexOf(".java")));
      out.write(" extends java.util.ListResourceBundle {\n\n");
      out.write("\tpublic Object[][] getContents() {\n");
      out.write("\t\treturn contents;\n");
      out.write("\t}\n\n");
	
      // Every section writer appends rows of the form {"key", value}, to this array.
      out.write("\tstatic Object[][] contents = {\n");
   }
   
   private void writeFooter(Writer out) 
      throws IOException {
      
      out.write("\n\t};\n");
      out.write("}\n");
   }

   private void writeString(Writer out) 
      throws IOException {

      Set keySet;
      Iterator itr;
      String key;

      // Iteration order is that of the Hashtable's key set and may change as entries are added.
      keySet = strTable.keySet();
      itr = keySet.iterator();
      out.write("\n\t\t// Object(s) - added by addString()\n");
      while(itr.hasNext() ) {
	 key = (String) itr.next();	 
	 // Quotes, backslashes, line breaks and non-ASCII characters are escaped by cvt2ascii.
	 out.write("\t\t{\"" + cvt2ascii(key) + "\", \"");	 
	 // Key and value are escaped the same way, so a quote or newline in either stays inside the
	 // Java string literal.
	 out.write(cvt2ascii((String) strTable.get(key)) + "\"},\n");
      }
   }

   private void writeFont(Writer out) 
      throws IOException {

      Set keySet;
      Iterator itr;
      String key;
      Font f;
      
      keySet = fontTable.keySet();
      itr = keySet.iterator();
      out.write("\n\t\t// Font object(s)\n");
      while(itr.hasNext() ) {
	 key = (String) itr.next();      
	 f = (Font) fontTable.get(key);
	 out.write("\t\t{\"" + cvt2ascii(key) + "\", new Font(\"");
	 out.write(cvt2ascii(f.getName()) + "\", ");
	 // Maps the font style to a constant expression: plain, bold and italic combined, bold alone,
	 // or otherwise italic.
	 if ( f.isPlain() ) {
	    out.write("Font.PLAIN, ");
	 } else {
	    if (f.isBold() == true && f.isItalic() == true)
	       out.write("Font.BOLD | Font.ITALIC, ");
	    else if ( f.isBold() )
	       out.write("Font.BOLD, ");
	    else
	       out.write("Font.ITALIC, ");
	 }
	 // Rows end with ",\n " here and in the other non-string writers; the extra space only affects
	 // layout.
	 out.write(f.getSize() + ")},\n ");
      }
   }
     
   private void writeDimension(Writer out) 
      throws IOException {

      Set keySet;
      Iterator itr;
      String key;
      Dimension dim;
      
      keySet = dimTable.keySet();
      itr = keySet.iterator();
      out.write("\n\t\t// Dimension object(s)\n");
      while(itr.hasNext() ) {
	 key = (String) itr.next();      
	 dim = (Dimension) dimTable.get(key);
	 out.write("\t\t{\"" + cvt2ascii(key) + "\", new Dimension(");
	 // Dimension.getWidth returns a double, and the int cast restores the int fields for the
	 // generated constructor call.
	 out.write((int) dim.getWidth() + ", " );
	 out.write((int) dim.getHeight() + ")},\n ");
      }
   }

   private void writeInteger(Writer out) 
      throws IOException {

      Set keySet;
      Iterator itr;
      String key;
      Integer i;
      
      keySet = intTable.keySet();
      itr = keySet.iterator();
      out.write("\n\t\t// Integer object(s)\n");
      while(itr.hasNext() ) {
	 key = (String) itr.next();      
	 i = (Integer) intTable.get(key);
	 // Integer.intValue concatenated to a string gives plain decimal digits, e.g. 42 gives "new
	 // Integer(42)".
	 out.write("\t\t{\"" + cvt2ascii(key) + "\", new Integer(");
	 out.write(i.intValue() + ")},\n ");
      }
   }  

   private void writeLong(Writer out) 
      throws IOException {

      Set keySet;
      Iterator itr;
      String key;
      Long l;
      
      keySet = longTable.keySet();
      itr = keySet.iterator();
      out.write("\n\t\t// Long object(s)\n");
      while(itr.hasNext() ) {
	 key = (String) itr.next();      
	 l = (Long) longTable.get(key);
	 out.write("\t\t{\"" + cvt2ascii(key) + "\", new Long(");
	 // The "L" suffix keeps values outside the int range valid as long literals in the generated
	 // code.
	 out.write(l.longValue() + "L)},\n ");
      }
   }

   private void writeFloat(Writer out) 
      throws IOException {

      Set keySet;
      Iterator itr;
      String key;
      Float f;
      
      keySet = floatTable.keySet();
      itr = keySet.iterator();
      out.write("\n\t\t// Float object(s)\n");
      while(itr.hasNext() ) {
	 key = (String) itr.next();      
	 f = (Float) floatTable.get(key);
	 out.write("\t\t{\"" + cvt2ascii(key) + "\", new Float(");
	 // The float is printed in Java's decimal form, e.g. 1.5 becomes "new Float(1.5)".
	 out.write(f.floatValue() + ")},\n ");
      }
   }

   private void writeDouble(Writer out) 
      throws IOException {

      Set keySet;
      Iterator itr;
      String key;
      Double d;
      
      keySet = doubleTable.keySet();
      itr = keySet.iterator();
      out.write("\n\t\t// Double object(s)\n");
      while(itr.hasNext() ) {
	 key = (String) itr.next();      
	 d = (Double) doubleTable.get(key);
	 out.write("\t\t{\"" + cvt2ascii(key) + "\", new Double(");
	 out.write(d.doubleValue() + ")},\n ");
      }
   }

   private void writeColor(Writer out) 
      throws IOException {
      
      Set keySet;
      Iterator itr;
      String key;
      Color col;
      
      keySet = colTable.keySet();
      itr = keySet.iterator();
      out.write("\n\t\t// Color object(s)\n");
      while(itr.hasNext() ) {
	 key = (String) itr.next();      
	 col = (Color) colTable.get(key);
	 // Only red, green and blue are written, so the generated Color is fully opaque whatever alpha
	 // the source had.
	 out.write("\t\t{\"" + cvt2ascii(key) + "\", new Color(");
	 out.write(col.getRed() + ", ");
	 out.write(col.getGreen() + ", " );
	 out.write(col.getBlue() + ")},\n ");
      }
   }

   private void writeInsets(Writer out) 
      throws IOException {
      
      Set keySet;
      Iterator itr;
      String key;
      Insets is;
      
      keySet = insetsTable.keySet();
      itr = keySet.iterator();
      out.write("\n\t\t// Insets object(s)\n");
      while(itr.hasNext() ) {
	 key = (String) itr.next();      
	 is = (Insets) insetsTable.get(key);
	 out.write("\t\t{\"" + cvt2ascii(key) + "\", new Insets(");
	 // Printed as top, left, bottom, right to match the argument order of the Insets constructor.
	 out.write(is.top    + ", " + is.left + ", ");
	 out.write(is.bottom + ", ");
	 out.write(is.right  + ")},\n ");
      }
   }

   /**
    * Helper that changes a string into it's Java escaped unicode form.
    * @param input - string to convert
    * @returns - converted value
    */
   private String cvt2ascii(String input) {
      // Escapes one char at a time; a character outside the BMP arrives as two surrogate chars and
      // becomes two escapes.
      StringBuffer sb = new StringBuffer();
      int x;
      char inChars[] = input.toCharArray();
      
      for (x = 0; x < inChars.length; x++) {
	 // A quote or backslash gets a preceding backslash so the result can sit inside a Java string
	 // literal.
	 if (inChars[x] == '"' || inChars[x] == '\\') {
	    sb.append('\\').append(inChars[x]);
	 } else if (inChars[x] == '\n') {
	    sb.append("\\n");
	 } else if (inChars[x] == '\r') {
	    sb.append("\\r");
	 } else if (inChars[x] < 0x0080) {
	    sb.append(inChars[x]);
	 } else {
	    String t = Integer.toHexString(inChars[x]);
	    while (t.length() < 4)
	       t = "0" + t;
	    sb.append("\\u" + t.toUpperCase());
	 }
      }
      return sb.toString();
   }
}
