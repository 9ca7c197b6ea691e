/*
 * Picks the coder primitive type for a simple schema type by walking its type hierarchy from the
 * last entry to the first. It returns the first entry that is not a ur-type and has a registered
 * coder, and returns null for a null type, a null hierarchy or when no entry qualifies.
 */
package com.wm.soap.coder;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

class SchemaUtil {

  private static final URTypes UR_TYPES = new URTypes();

  static final QName computeCoderPrimitiveType(SimpleType st, EncodingRegistry er) {

    if (st == null) {
      return null;
    }

    HashSet typeHeirarchy = st.getTypeHeirarchy();

    if (typeHeirarchy != null) {

      Object[] heirarchy = typeHeirarchy.toArray();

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
