/*
 * Resolves an href into an IData cursor: setValue moves the cursor on and stores the decoded
 * object there. The field and accessor are only stored here for callers to read back.
 */
package com.wm.soap.coder;

import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSField;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Forward reference whose HREF target is resolved into an IData cursor.
 */
class SoapObjectForwardRef implements SoapForwardRef {

  private IDataCursor ic;
  private Name id;
  private NSField field;
  private QName accessor;

  SoapObjectForwardRef(Name id, IDataCursor ic) {
    this.ic = ic;
    this.id = id;
  }

  public void setValue(Object o) throws SoapCoderException {
    if ( ic == null )
      throw new SoapCoderException("HREF IDataCursor is null for ID:" + id);
    // A null cursor is the only case that throws. The value is set only when ic.next() returns
    // true; otherwise nothing is written and no error is raised.
    if ( ic.next() )
      ic.setValue(o);
  }

  public Name getID() {
    return id;
  }

  public NSField getField() {
    return field;
  }

  public void setField(NSField fld) {
    field = fld;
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
  

  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("ID:'");
    sb.append(id);
    sb.append("' cursor:");
    sb.append(ic);

    return sb.toString();
  }
}
