/*
 * Builds a ComplexModel fixed to the dummy symbol and dummy model constants.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;

class DummyModel extends ComplexModel {

	DummyModel() {
		super(Model.SYMBOL_DUMMY, Model.MODEL_DUMMY);
	}
}
