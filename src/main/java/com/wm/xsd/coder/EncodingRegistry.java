/*
 * Maps each component class to its coder. Lookup is by the exact Class key, so a subclass needs
 * its own registration, and an unknown class gives null.
 */
package com.wm.xsd.coder;

import java.util.Hashtable;

/**
 * The component coders of one schema version, by component class.
 */
class EncodingRegistry
	{
	private Hashtable _coders = new Hashtable(67);

	/**
	 * A second coder for the same class throws, and the first coder stays registered.
	 */
	void register(Class componentClass, IComponentCoder coder) throws XSDCoderException
		{
		if (_coders.containsKey(componentClass))
			throw new XSDCoderException("duplicate XSD component coder for " + componentClass.getName());
		_coders.put(componentClass, coder);
		}

	IComponentCoder getComponentCoder(Class componentClass)
		{
		return (IComponentCoder) _coders.get(componentClass);
		}
	}
