/*
 * Mutable Number holding one short, built from a short or from base-10 text and changeable through
 * setValue; the accessors cast the short.
 */
package com.wm.data;

/**
*  Headstart class for modifying Java-primitive Types into Objects
*/
public class MShort extends Number 
{
 short num; //basic primitive value
 
 public MShort(short value)
 {
  this.setValue(value);
 }
 public MShort(String value) throws NumberFormatException  {
  num = Short.parseShort(value, 10);
 }
 public void setValue(short v){num=v;}
 public short getValue(){return(num);}
 public String toString(){return(Short.toString(num));}
 /**
  * Keeps the low byte, so 200 yields -56.
  */
 public byte byteValue(){return((byte)num);}
 public short shortValue(){return(num);}
 public int intValue(){return((int)num);}
 public long longValue(){return((long)num);}
 public float floatValue(){return((float)num);}
 public double doubleValue(){return((double)num);}
}
