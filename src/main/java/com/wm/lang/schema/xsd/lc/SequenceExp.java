/*
 * Sequence particle; all translation comes from ParticleExp, with the model type fixed to
 * sequence.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Model;

public class SequenceExp extends ParticleExp
{

    int getModelType()
    {
        return Model.MODEL_SEQUENCE;
    }
}
