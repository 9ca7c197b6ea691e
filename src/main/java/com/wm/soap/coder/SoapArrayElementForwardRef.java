/*
 * Holds one array slot waiting for an href target that has not been decoded yet. The caller gives
 * the id at construction, then the array and the offset, and setValue later stores the resolved
 * object in that slot. It shares the SoapForwardRef interface with the cursor-based reference.
 */
package com.wm.soap.coder;

import com.wm.lang.ns.NSField;
import com.wm.util.Name;
import com.wm.util.QName;

class SoapArrayElementForwardRef implements SoapForwardRef {
  
  private Name _id;
  private int _offset;
  private Object[] _oa;
  private NSField _field;
  private QName accessor;
  
  SoapArrayElementForwardRef(Name id) {
    _id = id;
  }
  
  /**
   * Turn the array[offset] into a forward ref
   */
  public void setOffset(int offset) {
    _offset = offset;
  }
  /**
   * Set the array into which this forward ref should be resolved once known
   */
  public void setObjectArray(Object[] oa) {
    _oa = oa;
  }

  public void setValue(Object o) throws SoapCoderException {
    // setObjectArray must be called first. The offset is 0 if setOffset was never called. An
    // offset at or past the array length raises SoapCoderException instead of an index error; for
    // example, offset 3 on a length-3 array fails.
    if ( _oa == null )
      throw new SoapCoderException("HREF " + _id + " array is null call setObjectArray");
    
    if ( _oa.length <= _offset )
      throw new SoapCoderException("HREF array id:" + _id + " offset" + _offset 
          + " out of range:" + _oa.length);
    
    _oa[_offset] = o;
  }
  
  public Name getID() {
    return _id;
  }
  
  public NSField getField() {
    return _field;
  }
  
  public void setField(NSField fld) {
    _field = fld;
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    
    sb.append("ID:'");
    sb.append(_id);
    sb.append("' oa:");
    sb.append(_oa);
    sb.append(" offset:");
    sb.append(_offset);
    
    return sb.toString();
  }

  /* (non-Javadoc)
   * @see com.wm.soap.coder.SoapForwardRef#getAccessor()
   */
  public QName getAccessor() {
    return accessor;
  }
  
  /* (non-Javadoc)
   * @see com.wm.soap.coder.SoapForwardRef#setAccessor(com.wm.util.QName)
   */
  public void setAccessor(QName accessor) {
    this.accessor = accessor;
  }

}
