/*
 * Gives one element particle its grammar terminal and its single flat entry, both keyed by the
 * element's QName. Its min and max occurrence become the required and repeatable flags.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.QName;
import com.wm.util.coder.ValuesCodable;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The particle of one element (model type 1): its symbol is the element's name.
 */
public class SimpleModel extends Model implements ValuesCodable, W3CKeys
{
	SimpleModel(QName symbol, int minOccurs, int maxOccurs, ComplexType owner) {
		super(symbol, minOccurs, maxOccurs, MODEL_SIMPLE, owner);
	}

	public static final SimpleModel createSimpleModel(IData values, ComplexType owner) {
		// The symbol starts null and is filled in from the decoded values.
		SimpleModel model = new SimpleModel(null, DEFAULT_MIN_OCCURS, DEFAULT_MAX_OCCURS, owner);
		model.setFromData(values);
		return model;
	}

	public static final SimpleModel createSimpleModel(String name, int minOccurs, int maxOccurs) {
		// A plain name gets a QName with no namespace.
		return createSimpleModel(QName.create((String) null, name), minOccurs, maxOccurs);
	}

	public static final SimpleModel createSimpleModel(QName symbol, int minOccurs, int maxOccurs) {
		return new SimpleModel(symbol, minOccurs, maxOccurs, null);
	}

	/**
	 * One terminal per element name, shared by every particle of the same name in the model.
	 */
	protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix) {
		QName name = getSymbol();
		Symbol terminal = (Symbol) terminals.get(name);
		if (terminal == null) {
			terminal = Symbol.create(name, true);
			terminals.put(name, terminal);
		}
		return createProductions(productions, suffix, terminal);
	}

	Flat[] getFlattenedModel() {
		FlatImpl flat = new FlatImpl();
		flat.setSymbol(getSymbol());
		flat.setRequired(getMinOccurs() > 0);
		// Required means minOccurs above 0, and repeatable means maxOccurs above 1 or ASTERISK.
		// For example, 0..1 gives optional and single, and 1..ASTERISK gives required and
		// repeatable.
		flat.setRepeatable(getMaxOccurs() > 1 || getMaxOccurs() == ASTERISK);
		return new Flat[] {flat};
	}
}
