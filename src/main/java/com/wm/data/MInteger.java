/*
 * Mutable Number holding one int, built from an int or from base-10 text and changeable through
 * setValue; the accessors cast the int.
 */
package com.wm.data;

/**
*  Headstart class for modifying Java-primitive Types into Objects
*/
public class MInteger extends Number 
{
 int num; //basic primitive value
 
 public MInteger(int value)
 {
  this.setValue(value);
 }
 public MInteger(String value) throws NumberFormatException  {
  num = Integer.parseInt(value, 10);
 }
 public void setValue(int v){num=v;}
 public int getValue(){return(num);}
 public String toString(){return(Integer.toString(num));}
 /**
  * Keeps only the low 8 bits, so 300 yields 44 and 128 yields -128.
  */
 public byte byteValue(){return((byte)num);}
 public short shortValue(){return((short)num);}
 public int intValue(){return(num);}
 public long longValue(){return((long)num);}
 public float floatValue(){return((float)num);}
 public double doubleValue(){return((double)num);}
}
