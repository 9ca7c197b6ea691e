/*
 * Mutable Number holding one double, built from a double or from text parsed by Double.valueOf,
 * and changeable through setValue.
 */
package com.wm.data;

/**
*  Headstart class for modifying Java-primitive Types into Objects
*/
public class MDouble extends Number 
{
 double num; //basic primitive value
 
 public MDouble(double v){this.setValue(v);}
 public MDouble(String value) throws NumberFormatException  {
  num = Double.valueOf(value).doubleValue();
 }
 public void setValue(double v){num=v;}
 public double getValue(){return(num);}
 public String toString(){return(Double.toString(num));}
 /**
  * Narrows through int first, so 300.7 becomes int 300 and then byte 44, and NaN becomes 0.
  */
 public byte byteValue(){return((byte)((int)num));}
 public short shortValue(){return((short)((int)num));}
 public int intValue(){return((int)num);}
 public long longValue(){return((long)num);}
 public float floatValue(){return((float)num);}
 public double doubleValue(){return(num);}
}
