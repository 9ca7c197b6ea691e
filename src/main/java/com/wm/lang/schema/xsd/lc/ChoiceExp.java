package com.wm.lang.schema.xsd.lc;

/**
 * Particle expression for a choice group; the model type number is passed on to group creation.
 */
public class ChoiceExp extends ParticleExp {

  int getModelType() {        // used by Parser to create Group members

    return 3;
  }

}
