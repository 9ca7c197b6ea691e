/*
 * Builds content models for the sequence (a, choice(b*, c), d?) and checks how child name
 * sequences are validated and how the model is flattened. It also checks that an ambiguous model
 * throws. Names have a null namespace, and every array passed to validate ends with QName.END.
 */
package com.wm.lang.schema;

import com.wm.util.QName;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ModelTest
{
	static QName q(String name) {
		return QName.create((String) null, name);
	}

	/** sequence(a, choice(b*, c), d?) */
	static Model model() {
		ComplexModel choice = (ComplexModel) Model.create(1, 1, Model.MODEL_CHOICE);
		choice.addModel(Model.create("b", 0, Model.ASTERISK));
		choice.addModel(Model.create("c", 1, 1));
		ComplexModel sequence = (ComplexModel) Model.create(1, 1, Model.MODEL_SEQUENCE);
		sequence.addModel(Model.create("a", 1, 1));
		sequence.addModel(choice);
		sequence.addModel(Model.create("d", 0, 1));
		return sequence;
	}

	@Test
	void childSequencesAreCheckedAndTheModelFlattened() {
		Model model = model();
		QName[] good = {q("a"), q("b"), q("b"), q("d"), QName.END};
		// A full match returns the array length, five here counting END.
		assertEquals(good.length, model.validate(good));
		// a matches, and the choice can match nothing since b may occur zero times. d then
		// matches, but c at index 2 cannot follow d, so 2 is returned.
		assertEquals(2, model.validate(new QName[] {q("a"), q("d"), q("c"), QName.END}, false),
				"stops at the first child that does not fit");

		Flat[] flat = model.getFlattenedModel();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < flat.length; i++)
			sb.append(flat[i]).append(' ');
		// Each leaf prints as name#namespace with its repetition mark; c comes out optional
		// because the choice can be met without it.
		assertEquals("a#null b#null* c#null? d#null? ", sb.toString());
	}

	@Test
	void ambiguousModelIsReported() {
		ComplexModel choice = (ComplexModel) Model.create(1, 1, Model.MODEL_CHOICE);
		choice.addModel(Model.create("a", 1, 1));
		ComplexModel sequence = (ComplexModel) Model.create(1, 1, Model.MODEL_SEQUENCE);
		sequence.addModel(Model.create("a", 1, 1));
		sequence.addModel(Model.create("b", 1, 1));
		choice.addModel(sequence);
		// Inside the choice, a could start either the lone a or the sequence a, b, so validate
		// throws.
		assertThrows(RuntimeException.class, () -> choice.validate(new QName[] {q("a"), q("b"), QName.END}));
	}
}
