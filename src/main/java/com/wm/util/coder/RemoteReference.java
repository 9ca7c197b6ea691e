package com.wm.util.coder;

import java.io.Serializable;

/**
 * Holds a reference as a string value.
 */
public class RemoteReference
  implements RemoteReferenceCodable, Serializable
{

  /**
   * This string is the whole serialized state, and it may be null, in which case toString returns
   * null.
   */
  String s;

  public RemoteReference(String s)
  {
    this.s = s;
  }

  /**
   * Return the string representation of this reference.
   */
  public String toString()
  {
    return s;
  }

  /**
   * Get the string value of this reference.
   */
  public String getValue()
  {
    return s;
  }

  /**
   * Set the string value of this reference.
   */
  public void setValue(String s)
  {
    this.s = s;
  }
}
