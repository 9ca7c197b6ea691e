/*
 * Collects, from a UnicodeData.txt file in the working directory, the code points whose
 * decomposition carries each compatibility tag, and writes them as Java source for a
 * RangedNormalizerData class into a file named Output. main fills the UnicodeSet in each KCclasses
 * row while it parses. Only after that does it call storeSetsToProperties, which turns each set
 * into a string of range boundaries through enumerateSet. The sets are shared static state, so the
 * parse has to finish before the write starts.
 */
package com.wm.g11n.util.data;

import com.ibm.icu.text.UnicodeSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class buildData
{
	/**
	 * Each row pairs a decomposition tag with the set that collects its code points. The empty-tag
	 * row matches every decomposed character, because indexOf of an empty string is 0.
	 */
	private static Object [][] KCclasses = { 
			{ "<circle>", new UnicodeSet()},
			{ "<compat>", new UnicodeSet()},
			{ "<final>", new UnicodeSet()},
			{ "<font>", new UnicodeSet()},
			{ "<fraction>", new UnicodeSet()},
			{ "<initial>", new UnicodeSet()},
			{ "<isolated>", new UnicodeSet()},
			{ "<medial>", new UnicodeSet()},
			{ "<narrow>", new UnicodeSet()},
			{ "<noBreak>", new UnicodeSet()},
			{ "<small>", new UnicodeSet()},
			{ "<square>", new UnicodeSet()},
			{ "<sub>", new UnicodeSet()},
			{ "<super>", new UnicodeSet()},
			{ "<vertical>", new UnicodeSet()},
			{ "<wide>", new UnicodeSet()},
			{ "", new UnicodeSet()}
	};
	
  public static void storeSetsToProperties( File propfile )
  {

      try{
          FileWriter fos = new FileWriter( propfile );

          String preamble = "package com.wm.g11n.util.data;\n\npublic class RangedNormalizerData {\n";
          fos.write(preamble, 0, preamble.length());
          preamble = "/* GENERATED DATA DO NOT MODIFY BY HAND */\n\n";
          fos.write(preamble, 0, preamble.length());

          String declar = "public String ";
          for (int x=0;x< KCclasses.length; x++){
              fos.write(declar, 0, declar.length());
              String k = (String) KCclasses[x][0];
              // The empty tag becomes the field R_main. Other tags lose their angle brackets, so
              // <noBreak> becomes R_noBreak.
              if (k == "") k = "main";
              if (k.startsWith("<")) k = k.substring(1,k.length()-1);
              k = "R_"+ k;
              fos.write(k, 0,k.length());
              fos.write("=\"",0,2);
              String n = enumerateSet( (UnicodeSet) KCclasses[x][1]);
              fos.write(n, 0, n.length() );
              // Closes the string literal and adds blank lines: the count 5 covers the quote, the
              // semicolon and three newlines.
              fos.write("\";\n\n\n",0,5);
          }
          fos.write("\n}\n",0,3);
          fos.flush();
          fos.close();
      }
      catch( FileNotFoundException e )
      {
          e.printStackTrace();
      }
      catch( IOException e )
      {
          e.printStackTrace();
      }
  }
    /* lists the code points where set membership toggles, separated by '|' */
    private static String enumerateSet( UnicodeSet normalizeChars )
    {
        boolean includes = false;
        boolean was = false;
        StringBuffer sb = new StringBuffer();
        // Scans 0 through 0xFFFE and records each index where membership flips. A set holding only
        // 0xA0 and 0xA1 gives "160|162|", so each pair of numbers is an inclusive start and an
        // exclusive end.
        for(int i=0;i<0xffff;i++)
        {
            if( normalizeChars.contains( (char) i ) )
                includes = true;
            else
                includes = false;
            
            if( was != includes )
            {
                was = includes;
                sb.append( i );
                sb.append( "|" );
            }
        }

    	return sb.toString();
    }
    
    private static char stringToChar( String s ){
        Integer decoded = new Integer(0);
    	decoded = Integer.decode("0x"+s);
    	int f = decoded.intValue();
    	return (char) f;
    }
    
    public static void main( String [] args )
    {
    	String [] charInfo = new String[15];
    	try{
		FileReader fr = new FileReader("UnicodeData.txt");
		BufferedReader br = new BufferedReader(fr);
		StringBuffer strbuf = new StringBuffer();
		int i=0;
		int c=0;
		// Fields are split on ';' into charInfo, and a record ends at '\n'. c counts the
		// characters of the current field, so an empty last field is stored as an empty string.
		for(int ch=br.read();ch!=-1;ch=br.read()){
			switch((char)ch){
				case '\n':
				{
					if (c != 0){
						charInfo[i] = strbuf.toString();
					} else { charInfo[i] = ""; }
					i=0;c=0;
					strbuf = new StringBuffer();
		    			// Field 5 holds the decomposition, and only lines with one are used. Field
		    			// 0 is the hex code point, so 00A0 decodes to 160.
		    			if (charInfo[5].length() > 0 ) {
		                	int cp = Integer.decode("0x"+charInfo[0]).intValue();
		                	for(int g=0;g<KCclasses.length;g++){
		        				// Tags are found by substring, so one code point can land in a tag
		        				// set and in the catch-all set.
		        				if (charInfo[5].indexOf( (String)KCclasses[g][0] ) != -1){
		        					UnicodeSet xfx = (UnicodeSet) KCclasses[g][1];
		        					xfx.add( cp );
		        					KCclasses[g][1] = xfx;
		        				}
		                	}
		    			}
					break;
				}
				case ';':
				{
					charInfo[i] = strbuf.toString();
					i++; c=0;
					strbuf = new StringBuffer();
					break;
				}
				default:
				{
					c++;
					strbuf.append((char)ch);
					break;
				}
			}
		}
		
    	}
    	catch(FileNotFoundException e)
    	{ System.exit(0); }
    	catch(IOException e)
    	{ }
        
    	File output = new File("Output");
        storeSetsToProperties( output );
    }
}
