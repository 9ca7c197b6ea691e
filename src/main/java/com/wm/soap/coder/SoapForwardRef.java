package com.wm.soap.coder;

import com.wm.lang.ns.NSField;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Interface for managing the target of an HREF, which can either be into
 * an IData cursor, or an array.  The field describes what should be assigned
 * to this object, either "x" or the singular field in the object's NSRecord.
 */
interface SoapForwardRef {
  void setValue(Object o) throws SoapCoderException;
  Name getID();
  NSField getField();
  void setField(NSField fld);
  QName getAccessor();
  void setAccessor(QName qName);
}
