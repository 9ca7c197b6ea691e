package com.wm.broker.coder;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

/**
 * Finds the primitive type of a simple type that the broker registry has a coder for.
 */
class SchemaUtil {

  /**
   * Types listed here are never chosen, even when the registry has a coder for them.
   */
  private static final com.wm.soap.coder.URTypes UR_TYPES = new com.wm.soap.coder.URTypes();

  static final QName computeCoderPrimitiveType(SimpleType st, BrokerEncodingRegistry er) {
    if (st == null) {
      return null;
    }
    HashSet typeHeirarchy = st.getTypeHeirarchy();
    // With no hierarchy, or no type in it that has a coder outside the UR types, the result is
    // null.
    if (typeHeirarchy != null) {
      Object[] heirarchy = typeHeirarchy.toArray();
      // the nearest type with a coder, walking from the most derived end
      for (int i = heirarchy.length - 1; i > -1; i--) {
        QName coderPrimitiveType = (QName) heirarchy[i];
        if (!UR_TYPES.contains(coderPrimitiveType) &&
            er.getTypeCoder(coderPrimitiveType) != null) {
          return coderPrimitiveType;
        }
      }
    }
    return null;
  }
}
