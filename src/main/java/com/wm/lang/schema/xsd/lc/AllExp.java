/*
 * Particle expression whose model type is the all-group kind.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Model;

public class AllExp extends ParticleExp {

  int getModelType() {
    return Model.MODEL_ALL;
  }

}
