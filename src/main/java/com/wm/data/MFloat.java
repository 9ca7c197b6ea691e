/*
 * Mutable Number holding one float, built from a float or from text parsed by Float.valueOf, and
 * changeable through setValue.
 */
package com.wm.data;

/**
*  Headstart class for modifying Java-primitive Types into Objects
*/
public class MFloat extends Number 
{
 float num; //basic primitive value
 
 public MFloat(float v){this.setValue(v);}
 public MFloat(String value) throws NumberFormatException  {
  num = Float.valueOf(value).floatValue();
 }
 public void setValue(float v){num=v;}
 public float getValue(){return(num);}
 public String toString(){return(Float.toString(num));}
 /**
  * Narrows through int first, so 200.5f becomes int 200 and then byte -56, and NaN becomes 0.
  */
 public byte byteValue(){return((byte)((int)num));}
 public short shortValue(){return((short)((int)num));}
 public int intValue(){return((int)num);}
 public long longValue(){return((long)num);}
 public float floatValue(){return(num);}
 public double doubleValue(){return((double)num);}
}
