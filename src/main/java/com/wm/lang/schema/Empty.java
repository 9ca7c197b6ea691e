package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.coder.ValuesCodable;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>Empty</code> model specifies that the element under consideration
 * contain no subelements relative to the context of the element.
 * <p>
 *
 * @see ComplexType#getContentModel()
 * @see ComplexType#getContentModelType()
 */
public class Empty extends Model implements ValuesCodable, W3CKeys
{
	Empty(ComplexType owner)
	{
		super(Model.SYMBOL_EMPTY, MODEL_EMPTY, owner);
	}

	/**
	 * Constructs an <code>Empty</code> model from the given <code>IData</code>.
	 *
	 * <p>
	 * @param values the <code>IData</code> from which to initialize the model
	 * @param owner the <code>ComplexType</code> which will own this object
	 * upon construction
	 * @return the <code>Empty</code> model constructed from the given
	 * <code>IData</code>.
	 */
	public static final Empty createEmpty(IData values, ComplexType owner)
	{
		Empty empty = new Empty(owner);
		empty.setFromData(values);
		return empty;
	}

	public static final Empty createEmpty()
	{
		return new Empty(null);
	}

	void pushProduction(NodeWorkspace workspace)
	{
	}


	/**
	 * Always reports success, so no productions are pushed for an empty model.
	 */
	boolean pushProduction(QName prefix, NonTerminal symbol, NodeWorkspace workspace)
	{
		return true;
	}

	/**
	 * Contributes no productions and leaves the suffix unchanged.
	 */
	protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector anyAttributeTerminals, int suffix)
	{
		return suffix;
	}


	/**
	 * A single child does not trigger an error here; only two or more children report NV-009,
	 * naming the first one.
	 */
	void validate(QName[] children, NodeWorkspace workspace, String baseLocation)
	{
		if(children != null && children.length > 1)
		{
			workspace.addError(baseLocation, "", "NV-009", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_CONTENTMODEL, null, children[0].toString()));
		}
	}


	/* ================= LFC ================= */
	protected Flat[] getFlattenedModel()
	{
		return null;
	}

	/* ================= LFC ================= */
	Symbol getStartSymbol()
	{
		return Symbol.NULL;
	}
}
