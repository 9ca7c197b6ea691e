package com.wm.util.queue;

import java.util.Enumeration;

/**
 * Directory of named MTValuesHash stores that can be created, looked up and deleted by name.
 */
public interface MTDirValuesHash {

  /**
   * retrieve a Values hash for name
   *
   * @param name to search for
   * @return MTValuesHash associated with passed name or null if not found
   */
    public MTValuesHash get(String name) throws ValuesHashException;

  /**
   * create a new ValuesHash if the name does not already exist
   *
   * @param name name of new ValuesHash
   * @return associated MTValuesHash upon successful completion.
   */
  public MTValuesHash createValuesHash(String name)
      throws ValuesHashException;

  /**
   * Delete the specified MTValuesHash
   *
   * @param name of MTValuesHash to delete
   */
  public void delete(String name)
      throws ValuesHashException;

  /**
   * return enumeration of names in this directory
   *
   */
  public Enumeration keys();
} //interface
