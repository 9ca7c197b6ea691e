/*
 * Builds simple test records, fills them from the console and prints them. The two getInputs
 * methods prompt on standard output for each top-level key of a Values or IData record and read
 * one line per key from standard input. A String value is replaced by the line read, and the first
 * slot of a String array is overwritten in place. printRec and its private helpers walk a record
 * recursively and print one line per value, indenting nested documents and array elements with
 * tabs. main runs the cycle on a sample record: print, prompt, print again.
 */
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.EncUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

/***  This class is used to construct simple test records that will be handed
 *    off to service invoke services in order to test them.
 ***/
public class GenUtil
{
  
  
  /**
   * Reads the Values out of the codable record, fills them in, then writes them back with
   * setValues so the entered strings reach the record.
   */
  static public void getRecInputs(ValuesCodable vc)
    {     
      Values v = vc.getValues();
      getInputs(v);
      vc.setValues(v);
    }
  
  /*  Get values for all the (non-document) fields in the record
   *  passed in.
   */ 
 static public void getInputs(IData data)
   {
     try {
       BufferedReader is = new BufferedReader
         (new InputStreamReader(System.in, EncUtil.getFileEncoding()));
       PrintWriter os = new PrintWriter
         (new OutputStreamWriter(System.out, EncUtil.getFileEncoding()));
       // An empty record makes first() false, so no key is prompted.
       IDataCursor idc = data.getCursor();
       os.println("** Please enter the required input parameters **\n");
       String key;
       Object o;   
       if(idc.first()){
         do {
           key = idc.getKey();
           o = idc.getValue();
           // The prompt has no line break and the writer buffers, so it is flushed before readLine
           // blocks; this also pushes out the header line.
           os.print(key+" = "); os.flush();
           if( o instanceof String){
             // readLine returns null at end of input, and that null is then stored as the value.
             idc.setValue(is.readLine());
             continue;
           }
           // Any value other than a String must be a String array here; another type, or an empty
           // array, throws, and the catch below ends prompting for the remaining keys.
           String sa[] = (String[])o;
           sa[0] = is.readLine();
         } while(idc.next());
       }
      } catch (Exception e) {
        e.printStackTrace(); 
      } 
     return ;
   }
  
  
  
  
  
  /**
   * Works like the IData version, except that String values are replaced through put on the same
   * key.
   */
  static public void getInputs(Values v)
   {     
    try {     
      BufferedReader is = new BufferedReader
        (new InputStreamReader(System.in, EncUtil.getFileEncoding()));
      PrintWriter os = new PrintWriter
        (new OutputStreamWriter(System.out, EncUtil.getFileEncoding()));
      os.println("** Please enter the required Input parameters **\n");
      
      for(Enumeration e = v.keys() ; e.hasMoreElements() ;) {
	String key = (String)e.nextElement();
        Object o = v.get(key);
        os.print(key+" = "); os.flush();
        if( o instanceof String){
          v.put(key,is.readLine());
          continue;
        }
        String sa[] = (String[])o;
        sa[0] = is.readLine();
      }
    } catch (Exception e) {
      e.printStackTrace(); 
    }  
     return ;
   }
  
  
  
  
  
  
  /***************************************************************************
   * Print the given ValuesCodable record including any nested records
   **************************************************************************/
  static public void printRec(ValuesCodable vc, String name)
  {
    // The record itself is labelled at depth 0, and its direct fields are printed at that same
    // depth.
    print(0,"DOCUMENT \""+name+"\"");
    printValues(vc.getValues(),0,0);
  }  
  static public void printRec(IData data, String name)
  {
    print(0,"DOCUMENT \""+name+"\"");
    printIData(data,0,0);
  }  
  
  private static void printIData(IData data, int pad, int num){
    String key;
    Object o;
    IDataCursor idc = data.getCursor();
    if( !idc.first() ) return ;
    do {
      key = idc.getKey();
      o = idc.getValue();
      printObject(o,key,pad,num);
    } while( idc.next());
  }
  
  
  
  private static void printValues(Values v, int pad, int num)
  {
    String key;
    Object o;
    for(Enumeration e = v.keys() ; e.hasMoreElements() ;) {
      key = (String)e.nextElement();
      o = v.get(key);
      printObject(o,key,pad,0);
    }
  }

  
  /**
   * num is an array index plus one, with 0 meaning not an array element. For example, key "st"
   * holding {{"st00","st01"},…} prints "st ==> []". Its rows print as "st ==> [0][]" one tab in,
   * and "st[0][0] = st00" appears two tabs in. Values of types not listed here print nothing.
   */
  private static void printObject(Object o, String key, int pad, int num)
  {
      if( o== null ) 
	print(pad,key+" = null");
      else if( o instanceof String ) 
	print(pad,key+
	      (num>0?"["+(num-1)+"] ":" ")+
	      "= "+(String)o);
      else if( o instanceof Values){
	print(pad,key+" ==> DOCUMENT"+
	      (num>0?"["+(num-1)+"]":""));
	// Nested documents restart num at 0, so their fields carry no index suffix.
	printValues((Values)o, pad+1, 0);
      } else if( o instanceof IData){
	print(pad,key+" ==> DOCUMENT"+
	      (num>0?"["+(num-1)+"]":""));
	printIData((IData)o, pad+1, 0);
      } else if( o instanceof Object[]){
	print(pad,key+" ==> "+
	      (num>0?"["+(num-1)+"]":"")+"[]");
	Object oa[] = (Object[])o;
	int cnt = oa.length;
	for( int i=0 ; i<cnt ; i++)
	 printObject( oa[i],key+
             (num>0?"["+(num-1)+"]":""),pad+1,i+1);
      }

  }

  private static void print(int pad, String msg)
  {
    System.out.println(getPadding(pad)+msg);
  }
  
  /**
   * One tab per level, so depth 0 gives an empty string.
   */
  private static String getPadding(int depth) 
  {
    String s = "";
    for(int i=0; i<depth; i++) { s += "\t"; }
    return s;
  }

  static public void main(String args[])
  {
    String sa[] = 
    {"sa1","sa2","sa3"};
    String st[][] = 
    {{"st00","st01"},
     {"st10","st11"} };
    Object o1[][] = 
    { {"key1","val1"},
      {"key2","val2"}};
    Values v1 = new Values(o1);
    Object on[][] = 
    { {"nkey1","nval1"},
      {"nkey2","nval2"}};
    Values vn = new Values(on);
    Object o2[][] = 
    { {"k1","v1"},
      {"k2","v2"},
      {"k3",vn}};
    Values v2 = new Values(o2);
    Values va[] = new Values[2];
    va[0] = v1; 
    va[1] = v2;
    
    // The sample covers a plain string, a string array, a two-dimensional array, a document, a
    // document holding a nested document, and a document array.
    Object o[][] = 
    { {"str","AString"},
      {"sa", sa},
      {"st", st},
      {"val",v1},
      {"nest",v2},
      {"va",va}
    };
    Values v = new Values(o);
    
    System.out.println("Dumping test record:\n");
    printValues(v,0,0);
    System.out.println();
    
    GenUtil.getInputs(v);
    System.out.println();
    System.out.println("Dumping modified test record:\n");
    printValues(v,0,0);
  }
}
