package com.wm.lang.schema.xsd.lc;

/**
 * A sequence particle whose children become submodels of a type 2 model.
 */
public class SequenceExp extends ParticleExp
{

    int getModelType()
    {
        return 2;
    }
}
