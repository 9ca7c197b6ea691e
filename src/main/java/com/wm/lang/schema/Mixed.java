package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.QName;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

public class Mixed extends Choice implements ValuesCodable, W3CKeys
{
	Mixed(ComplexType owner)
	{
		super(Model.SYMBOL_MIXED, 0, ASTERISK, MODEL_MIXED, owner);
	}

	Mixed(int minOccurs, int maxOccurs, ComplexType owner)
	{
		super(Model.SYMBOL_MIXED, minOccurs, maxOccurs, MODEL_MIXED, owner);
	}

	/**
	 * Constructs a <code>Mixed</code> model from the given <code>IData</code>.
	 *
	 * <p>
	 * @param values the <code>IData</code> from which to initialize the model
	 * @param owner the <code>ComplexType</code> which will own this object
	 * upon construction
	 * @return the <code>Mixed</code> model constructed from the given
	 * <code>IData</code>.
	 */
	public static final Mixed createMixed(IData values, ComplexType owner)
	{
		Mixed mixed = new Mixed(owner);
		mixed.setFromData(values);
		return mixed;
	}

	public static final Mixed createMixed()
	{
		return new Mixed(null);
	}

	public static final Mixed createMixed(int minOccurs, int maxOccurs)
	{
		return new Mixed(minOccurs, maxOccurs, null);
	}

	void pushProduction(NodeWorkspace workspace)
	{
	}

	boolean pushProduction(QName prefix, NonTerminal symbol, NodeWorkspace workspace)
	{
		return true;
	}

	/* ================ LFC ================ */
	protected Flat[] getFlattenedModel()
	{
		Vector temp = new Vector();
		Flat[] flatArray;
		int minO,maxO;

		Model model;
		Flat[] tempArray;
		int type;

		minO = getMinOccurs();
		maxO = getMaxOccurs();

		// If every child is sequence-like, the children are merged as a sequence. Otherwise they
		// are merged as choice alternatives, which makes every entry optional.
		if(isPureSequence())// check whether inner children are pure Sequence
		{
			for (int i = 0; i < _children.size(); i++)
			{
				model = (Model) _children.elementAt(i);
				type = model.getType();
				tempArray = model.getFlattenedModel();
				// No null check on this path: a child that returns null from getFlattenedModel
				// would fail inside mergeSeqName.
				mergeSeqName(temp, tempArray, type);
			}
			flatArray = convertToFlatArray(temp);
			// Clearing temp does not affect the array, because it was copied by
			// convertToFlatArray.
			temp.removeAllElements();
			return updradeSeqChild(flatArray, minO, maxO);
		}
		else // otherwise merge the children as a choice
		{
			for (int i = 0; i < _children.size(); i++)
			{
				model = (Model) _children.elementAt(i);
				type = model.getType();
				tempArray = model.getFlattenedModel();
				if(tempArray!=null)
					mergeChoiceName(temp, tempArray, type);
			}
			flatArray = convertToFlatArray(temp);
			temp.removeAllElements();
			return updradeChoiceChild(flatArray, minO, maxO);
		}
	}
}
