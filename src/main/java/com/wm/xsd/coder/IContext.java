package com.wm.xsd.coder;

import com.wm.util.Name;

/**
 * What a component coder sees of the writer's state.
 */
public interface IContext
	{
	Object previousComponent();

	Name createXMLPrefix(Name namespace);

	void addNamespaceDeclToInScope(Name namespace, Name prefix);

	void removeNamespaceDeclFromInScope(Name namespace);

	/**
	 * null when the namespace has no prefix in scope; callers then create one.
	 */
	Name getXMLPrefixFromInScope(Name namespace);

	boolean isNamespaceDeclInScope(Name namespace);

	ITags getTags();
	}
