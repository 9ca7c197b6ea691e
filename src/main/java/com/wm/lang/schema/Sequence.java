/*
 * Builds the grammar and the flat view of an ordered group. The children's start symbols form one
 * production in order, and the flattened entries are the children's entries merged in child order.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.coder.ValuesCodable;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Model for an xsd:sequence group (model type 2): its children follow one another in order.
 */
public class Sequence extends ComplexModel implements ValuesCodable, W3CKeys
{
	Sequence(int minOccurs, int maxOccurs, ComplexType owner) {
		super(Model.SYMBOL_SEQUENCE, minOccurs, maxOccurs, MODEL_SEQUENCE, owner);
	}

	/**
	 * Starts from the default occurrence bounds, which the decoded values then override.
	 */
	public static final Sequence createSequence(IData values, ComplexType owner) {
		Sequence sequence = new Sequence(DEFAULT_MIN_OCCURS, DEFAULT_MAX_OCCURS, owner);
		sequence.setFromData(values);
		return sequence;
	}

	public static final Sequence createSequence(int minOccurs, int maxOccurs) {
		return new Sequence(minOccurs, maxOccurs, null);
	}

	/**
	 * Like Choice, but with a single alternative made of the children's start symbols in order.
	 */
	protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix) {
		int localSuffix = super.computeLFGrammar(productions, terminals, wildCardTerminals, suffix);
		// The suffix from super numbers this model's non-terminal and is then bumped, so later
		// models get a fresh one; for example, a suffix of 4 gives S4 and passes 5 on.
		Symbol nonTerminal = Symbol.create("S" + localSuffix, false);
		localSuffix++;

		int size = _children.size();
		Symbol[] alternative;
		if (size > 0) {
			alternative = new Symbol[size];
			for (int i = 0; i < size; i++)
				alternative[i] = ((Model) _children.elementAt(i)).getStartSymbol();
		}
		else {
			// An empty sequence derives only the empty terminal, and its non-terminal becomes the
			// start symbol directly.
			alternative = new Symbol[] {Symbol.NULL};
		}
		Model.addToProductions(nonTerminal, new Object[] {alternative}, productions);

		if (size > 0)
			localSuffix = createProductions(productions, localSuffix, nonTerminal);
		else
			setStartSymbol(nonTerminal);
		return localSuffix;
	}

	Flat[] getFlattenedModel() {
		Vector temp = new Vector();
		for (int i = 0; i < _children.size(); i++) {
			Model child = (Model) _children.elementAt(i);
			Flat[] childFlats = child.getFlattenedModel();
			if (childFlats != null)
				mergeSeqName(temp, childFlats, child.getType());
		}
		// Children without a flattened model are skipped, and the sequence's own bounds are
		// applied to the merged result last.
		return updradeSeqChild(convertToFlatArray(temp), getMinOccurs(), getMaxOccurs());
	}
}
