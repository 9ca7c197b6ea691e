/*
 * Records which attribute of which element is declared, as namespace prefix and local name for
 * both the element and the attribute.
 */
package com.wm.lang.xml;

import com.wm.util.Name;

class IdAttributeDecl {

  Name elementNSPrefix;
  Name elementLocalName;
  Name attributeNSPrefix;
  Name attributeLocalName;

  IdAttributeDecl(Name elemPfix, Name elemLocal, Name attrPfix, Name attrLocal) {
    elementNSPrefix = elemPfix;
    elementLocalName = elemLocal;
    attributeNSPrefix = attrPfix;
    attributeLocalName = attrLocal;
  }

}
