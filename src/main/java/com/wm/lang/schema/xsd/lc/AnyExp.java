/*
 * Particle expression for an element wildcard: it reports the any model type so a matching Model
 * is created, and customize then fills that model from the node.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

public class AnyExp extends ParticleExp {

  static final String STR_SEPARATOR = " ";
  static final char CHAR_SEPARATOR = ' ';
  

  int getModelType() {        // used by Parser to create Group members

    return Model.MODEL_ANY;
  }


  /**
   * The model is cast to Any, so it must be the kind created for MODEL_ANY.
   */
  void customize( Model model, ElementNode node,
                  XSDWorkspace workspace, Space space )
    throws WMDocumentException {

    captureAny( (Any)model, node, workspace );
  }

}
