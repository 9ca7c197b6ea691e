package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Model;

/**
 * Particle expression for a choice group; the model type number is passed on to group creation.
 */
public class ChoiceExp extends ParticleExp {

  int getModelType() {        // used by Parser to create Group members

    return Model.MODEL_CHOICE;
  }

}
