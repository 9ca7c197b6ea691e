/*
 * Mutable Number holding one long, built from a long or from base-10 text and changeable through
 * setValue; the accessors cast the long.
 */
package com.wm.data;

/**
*  Headstart class for modifying Java-primitive Types into Objects
*/
public class MLong extends Number 
{
 long num; //basic primitive value
 
 public MLong(long value){this.setValue(value);}
 public MLong(String value) throws NumberFormatException  {
  num = Long.parseLong(value, 10);
 }
 public void setValue(long v){num=v;}
 public long getValue(){return(num);}
 public String toString(){return(Long.toString(num));}
 /**
  * Cuts to the low 32 bits and then to the low 8, so 4294967340L (2^32 + 44) gives int 44 and byte
  * 44.
  */
 public byte byteValue(){return((byte)((int)num));}
 public short shortValue(){return((short)((int)num));}
 public int intValue(){return((int)num);}
 public long longValue(){return(num);}
 public float floatValue(){return((float)num);}
 public double doubleValue(){return((double)num);}
}
