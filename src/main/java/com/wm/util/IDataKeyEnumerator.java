package com.wm.util;

import com.wm.data.IDataCursor;

/**
 * This class provides an implementation of the <CODE>java.util.Enumeration</CODE> interface
 * that can be used to traverse a cursor of key/value pairs and obtain their keys.  Key/value
 * pairs are represented by the <CODE>IData</CODE> interface and can be obtained from another
 * class through a call to the <CODE>IData.getCursor()</CODE> method.
 *
 * @see java.util.Enumeration
 * @see com.wm.data.IData
 * @see com.wm.data.IDataCursor
 */
class IDataKeyEnumerator extends IDataEnumerator {

  /**
   * Instantiate a new instance of <CODE>IDataKeyEnumerator</CODE> for a given
   * <CODE>IDataCursor</CODE>.
   *
   * @see com.wm.data.IDataCursor
   */
  IDataKeyEnumerator( IDataCursor next ) {
    super( next );
  }

  /**
   * Get the current key.
   *
   * @param cursor  The cursor to take the key from
   * @return the key/name
   */
  public Object getValue( IDataCursor cursor ) {
    return cursor.getKey();
  }
}
