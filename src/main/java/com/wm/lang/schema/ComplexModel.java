/*
 * Holds an ordered list of child content models, keeps each child's owner in step with this
 * model's owner, and serializes the children to and from both Values and IData forms. Rebuilding
 * from either form recreates each child through Model.create with the current _owner.
 * computeLFGrammar passes a numeric suffix through the children in list order. The static helpers
 * merge the Flat arrays produced by child models into one list, marking names optional or
 * repeatable according to whether they came from a choice or a sequence and to the parent's
 * occurrence bounds.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>ComplexModel</code> object is an object that represents a complex
 * model within the complex type that models the Schema Grammar. It is the
 * super class to complex models such as <code>Sequence</code> and
 * <code>Choice</code>.
 * <p>
 *
 * @see Sequence
 * @see Choice
 * @see ComplexType
 */
public abstract class ComplexModel extends Model implements ValuesCodable, W3CKeys
{
	/**
	 * Key under which the child list is stored by getValues, setValues, getAsData, setFromData and
	 * getView.
	 */
	public static final String KEY_CM_CHILDREN					= "children";

	/**
	 * This vector contains all of the child models that are defined for this type.
	 */
	Vector _children = new Vector(1);

	ComplexModel(QName symbol, int minOccurs, int maxOccurs, int model, ComplexType owner)
	{
		super(symbol, minOccurs, maxOccurs, model, owner);
	}

	/**
	 * Uses DEFAULT_MIN_OCCURS and DEFAULT_MAX_OCCURS for the occurrence bounds.
	 */
	ComplexModel(QName symbol, int model, ComplexType owner)
	{
		this(symbol, DEFAULT_MIN_OCCURS, DEFAULT_MAX_OCCURS, model, owner);
	}

	/**
	 * No owner is attached yet; a later setOwner call also passes the owner down to every child.
	 */
	protected ComplexModel(QName symbol, int model)
	{
		this(symbol, model, null);
	}

	/**
	 * The enumeration walks the live child vector in insertion order.
	 */
	public Enumeration children()
	{
		if(_children == null)
			return null;
		return _children.elements();
	}

	public Values getValues()
	{
		// The live Vector of Model objects is stored as is, not converted to Values; setValues
		// accepts both forms.
		Object[][] entries = {
				{KEY_CM_CHILDREN,	_children}
			};

		return super.getValues().copyFrom(new Values(entries));
	}

	public void setValues(Values values)
	{
		super.setValues(values);
		Object obj = values.get(KEY_CM_CHILDREN);
		// Any value other than a Vector, including a missing key, leaves this model with an empty
		// child list.
		if(obj instanceof Vector)
		{
			Vector vec = (Vector)obj;
			int size = vec.size();
			_children = new Vector(size);
			for(int i=0; i<size; i++)
			{
				obj = vec.elementAt(i);
				Model model;
				// An element may be decoded Values or a live Model as stored by getValues; a Model
				// is first turned into Values so that every child is rebuilt through Model.create
				// with this model's owner.
				if(obj instanceof Values)
				{
					model = Model.create((Values)obj, _owner);
				}
				else
				{
					Values val = ((Model)obj).getValues();
					model = Model.create(val, _owner);
				}
				// Children that Model.create returns as null are dropped, so the rebuilt list can
				// be shorter than the input.
				if(model != null)
					_children.addElement(model);
			}
		}
		else
		{
			_children = new Vector(1);
		}
	}

	public IData getAsData()
	{
		IData val = super.getAsData();
		IDataCursor ic = val.getCursor();
		// As in getValues, the Vector holds Model objects rather than IData; setFromData handles
		// both.
		ic.insertAfter(KEY_CM_CHILDREN, _children);
		ic.destroy();
		return val;
	}

	public void setFromData(IData values)
	{
		super.setFromData(values);
		IDataCursor ic = values.getCursor();
		Object obj = IDataUtil.get(ic, KEY_CM_CHILDREN);
		if(obj instanceof Vector)
		{
			Vector vec = (Vector)obj;
			int size = vec.size();
			_children = new Vector(size);
			for(int i=0; i<size; i++)
			{
				obj = vec.elementAt(i);
				Model model;
				// Same rebuilding as setValues: IData elements are used directly, Model elements
				// go through getAsData first.
				if(obj instanceof IData)
				{
					model = Model.create((IData)obj, _owner);
				}
				else
				{
					IData val = ((Model)obj).getAsData();
					model = Model.create(val, _owner);
				}
				if(model != null)
					_children.addElement(model);
			}
		}
		else
		{
			_children = new Vector(1);
		}
	}

	public void setOwner(ComplexType owner)
	{
		super.setOwner(owner);
		// Children receive _owner as stored by the superclass; nested complex models pass it
		// further down through their own setOwner.
		Enumeration e = _children.elements();
		while(e.hasMoreElements())
		{
			Model model = (Model)e.nextElement();
			model.setOwner(_owner);
		}
	}

	public void addModel(Model model)
	{
		// The child is rebound to this model's owner before it is appended; the Vector allows the
		// same model to be added twice.
		model.setOwner(_owner);
		_children.addElement(model);
    }

	void removeModel(Model model)
	{
		// Removes only the first element that equals the given model.
		_children.removeElement(model);
	}

	public void removeAllModels()
	{
		_children.removeAllElements();
	}

	void removeModel(QName Symbol)
	{
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());
		// Vector's toString lists each child's own toString.
		sb.append(" models = " + _children);
		return sb.toString();
	}

	public Values getView()
	{
		// Unlike getValues, each child is converted to its view, so the result is a tree of Values
		// arrays with no live Model objects.
		int size = _children.size();
		Values[] models = new Values[size];
		for(int i=0; i<size; i++)
			models[i] = ((Model)_children.elementAt(i)).getView();

		Object[][] entries = {
				{KEY_CM_CHILDREN,	models}
			};

		return super.getView().copyFrom(new Values(entries));
	}

	/**
	 * Each child adds its productions in order and returns the next free suffix, which the
	 * following child starts from; for example, if the first child turns suffix 3 into 5, the
	 * second child starts at 5.
	 */
	protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix)
	{
		int newSuffix = suffix;
		int size = _children.size();
		for (int i = 0; i < size; i++)
		{
			Model m = (Model)_children.elementAt(i);
			newSuffix = m.computeLFGrammar(productions, terminals, wildCardTerminals, newSuffix);
		}

		return newSuffix;
	}

	/* ================ LFC ================ */
	Flat[] getFlattenedModel()
	{
		// Subclasses override this; the choice branch of Mixed skips children that return null.
		return null;
	}

	/**
	 * Appends the entries of fs to vec as choice alternatives. Entries go in unchanged when vec is
	 * empty, when type is 6, or when the entry is a wildcard. Otherwise a new name is marked
	 * optional before it is appended, and a name already in vec marks the existing entry
	 * repeatable and is not added. For example, vec [a] and fs [b, a] give a repeatable a followed
	 * by an optional b.
	 */
	static Vector mergeChoiceName(Vector vec, Flat[] fs, int type)
	{
		for (int i = 0; i < fs.length; i++)
		{
			FlatImpl fiTemp = (FlatImpl)fs[i]; // temp each of the Flat
			boolean symbolAlreadyExist = false;
			QName arrName = fiTemp._symbol;
			if ((vec == null) || (vec.size() == 0) || type == 6 || fiTemp.isAny())
			{
				vec.addElement(fiTemp);
			}
			else
			{
				for (int k = 0; k < vec.size(); k++)
				{
					FlatImpl vecTemp = (FlatImpl)vec.elementAt(k);
					QName vecName = vecTemp._symbol;

					if (arrName.equals(vecName))
					{
						symbolAlreadyExist = true;
						break;
					}
				}
				if (!symbolAlreadyExist)
				{
					fiTemp.setRequired(false);
					vec.addElement(fiTemp);
				}
				else
				{
					// Finds the same first matching entry as the loop above and sets its
					// repeatable flag.
					for (int j = 0; j < vec.size(); j++)
					{
						FlatImpl vecTemp = (FlatImpl)vec.elementAt(j);
						QName vecName = vecTemp._symbol;
						if (vecName.equals(arrName))
						{
							vecTemp.setRepeatable(true);
							break;
						}
					}
				}
			}
		}

		return vec;
	}

	/**
	 * True when every child is a simple or any model, or a sequence that passes the same test
	 * recursively; an empty child list yields true.
	 */
	boolean isPureSequence()
	{
		for (int i = 0; i < _children.size(); i++)
		{
			int type = ((Model) _children.elementAt(i)).getType();
			// The unbraced else binds to the inner if, so any type other than simple, any or
			// sequence returns false.
			if (!(type == MODEL_SIMPLE || type == MODEL_ANY))
				if (type == MODEL_SEQUENCE)
				{
					if (!((Sequence) _children.elementAt(i)).isPureSequence())
						return false;
				}
				else
					return false;
		}
		return true;
	}

	static Flat[] convertToFlatArray(Vector v)
	{
		// Copies the entries in order; an element that is not a Flat throws ClassCastException.
		Flat[] fs = new Flat[v.size()];
		for (int i = 0; i < v.size(); i++)
			fs[i] = (Flat) v.elementAt(i);
		return fs;
	}

	// deal with CHOICE model
	static Flat[] updradeChoiceChild(Flat[] fs, int minO, int maxO)
	{
		// Every entry becomes optional, and also repeatable when maxO is above 1 or ASTERISK; for
		// example, a choice with bounds 1..3 turns a required a into a*.
		for (int i = 0; i < fs.length; i++)
		{
			FlatImpl fiArrayTemp = (FlatImpl)fs[i];

			if ((maxO > 1) || (maxO == ASTERISK))
				fiArrayTemp.setRepeatable(true);
			fiArrayTemp.setRequired(false) ;
		}
		return fs;
	}

	// deal with SEQUENCE model
	static Flat[] updradeSeqChild(Flat[] fs, int minO, int maxO)
	{
		// Adjusts each entry by the parent sequence's bounds, with one case for each combination
		// of the repeatable and required flags.
		for (int i = 0; i < fs.length; i++)
		{
			FlatImpl fiArrayTemp = (FlatImpl)fs[i];
			// An entry that is already repeatable and optional (a*) is left as it is.
			if(fiArrayTemp.isRepeatable() && !fiArrayTemp.isRequired())
			{
				// do nothing
			}
			else if(!fiArrayTemp.isRepeatable() && !fiArrayTemp.isRequired())
			{
				// An optional single entry (a?) becomes a* when the parent may repeat.
				if((maxO > 1) || (maxO == ASTERISK))
				{
					fiArrayTemp.setRepeatable(true);
					fiArrayTemp.setRequired(false);
				}
			}
			else if(fiArrayTemp.isRepeatable()&&fiArrayTemp.isRequired())
			{
				// A repeatable required entry (a+) becomes a* when the parent is optional.
				if(minO==0) // parent is optional
				{
					fiArrayTemp.setRepeatable(true);
					fiArrayTemp.setRequired(false);
				}
			}
			else if(!fiArrayTemp.isRepeatable()&&fiArrayTemp.isRequired())
			{
				// For a required single entry: bounds 0..1 give a?, 1..n give a+, 0..n give a*,
				// and 1..1 leave a unchanged; the three conditions are disjoint.
				if(minO==0 && maxO==1) // one element (0-1)
				{
					fiArrayTemp.setRepeatable(false);
					fiArrayTemp.setRequired(false);
				}
				if(minO==1&&(maxO>1||maxO==ASTERISK)) // one element (1-2 , 1-3)
				{
					fiArrayTemp.setRepeatable(true);
					fiArrayTemp.setRequired(true);
				}
				if(minO==0&&(maxO>1||maxO==ASTERISK)) // one element (0-2 , 0-3)
				{
					fiArrayTemp.setRepeatable(true);
					fiArrayTemp.setRequired(false);
				}
			}
		}
		return fs;
	}

	/**
	 * Like mergeChoiceName, except that a new name keeps its own flags. A name already present
	 * marks the existing entry repeatable and required if either occurrence is required; for
	 * example, [a?] merged with a required a gives a+, and [a?] merged with a? gives a*.
	 */
	static Vector mergeSeqName(Vector vec, Flat[] fs, int type)
	{
		for (int i = 0; i < fs.length; i++)
		{
			FlatImpl fiTemp = (FlatImpl)fs[i];
			QName arrName = fiTemp._symbol;
			boolean symbolAlreadyExist = false;
			if ((vec == null) || (vec.size() == 0) || type == 6 || fiTemp.isAny())
			{
				vec.addElement(fiTemp);
			}
			else
			{
				for (int k = 0; k < vec.size(); k++)
				{
					FlatImpl vecTemp = (FlatImpl)vec.elementAt(k);
					QName vecName = vecTemp._symbol;

					if (arrName.equals(vecName))
					{
						symbolAlreadyExist = true;
						break;
					}
				}
				if (!symbolAlreadyExist)
				{
					vec.addElement(fiTemp);
				}
				else
				{
					for (int j = 0; j < vec.size(); j++)
					{
						FlatImpl vecTemp = (FlatImpl)vec.elementAt(j);
						QName vecName = vecTemp._symbol;

						if (vecName.equals(arrName))
						{
							// Taken together, these branches set repeatable to true and required
							// to the new flag OR the existing flag.
							if (fiTemp.isRequired())
							{
								vecTemp.setRepeatable(true);
								vecTemp.setRequired(true);
								break;
							}
							else //not required
							{
								if (vecTemp.isRequired())
								{
									vecTemp.setRepeatable(true);
									vecTemp.setRequired(true);
									break;
								}
								else
								{
									vecTemp.setRepeatable(true);
									vecTemp.setRequired(false);
									break;
								}
							}
						}
					}
				}
			}
		}
		return vec;
	}
}
