/*
 * Particle for an empty content model: it supplies the empty model type and overrides customize
 * with a no-op, so the base cast to ComplexModel and the copying of child models are skipped.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Model;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

class EmptyExp extends ParticleExp
{

    int getModelType()
    {
        return Model.MODEL_EMPTY;
    }

    void customize(
        Model model,
        ElementNode node,
        XSDWorkspace workspace,
        Space space)
        throws WMDocumentException
    {
    }
}
