package com.wm.lang.schema.xsd.lc;

/**
 * Particle expression for an all group; the model type number is passed on to group creation.
 */
public class AllExp extends ParticleExp {

  int getModelType() {
    return 5;
  }

}
