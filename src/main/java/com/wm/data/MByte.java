/*
 * Mutable Number holding one byte, built from a byte or from base-10 text and changeable through
 * setValue; every other accessor widens the byte.
 */
package com.wm.data;

/**
*  Headstart class for modifying Java-primitive Types into Objects
*/
public class MByte extends Number 
{
 byte num; //basic primitive value
 
 public MByte(byte value)
 {
  this.setValue(value);
 }
 public MByte(String value) throws NumberFormatException  {
  // Throws NumberFormatException for text that is not a decimal number or lies outside -128..127.
  num = Byte.parseByte(value, 10);
 }
 public void setValue(byte v){num=v;}
 public byte getValue(){return(num);}
 public String toString(){return(Byte.toString(num));}
 public byte byteValue(){return(num);}
 public short shortValue(){return((short)num);}
 public int intValue(){return((int)num);}
 public long longValue(){return((long)num);}
 public float floatValue(){return((float)num);}
 public double doubleValue(){return((double)num);}
}
