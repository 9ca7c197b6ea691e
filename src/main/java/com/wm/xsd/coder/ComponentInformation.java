/*
 * Pairs a component with the namespaces its start tag declared, so that those declarations can
 * later be dropped from scope. The list is made on the first add.
 */
package com.wm.xsd.coder;

import com.wm.util.Name;

import java.util.ArrayList;
import java.util.List;

/**
 * A component on the writer's stack, with the namespaces its start tag declared.
 */
class ComponentInformation
	{
	private Object _component;
	private List _declared;

	ComponentInformation(Object component)
		{
		_component = component;
		}

	Object getComponent()
		{
		return _component;
		}

	/**
	 * Returns null, not an empty array, when nothing was declared or everything declared was
	 * removed.
	 */
	Name[] getDeclaredNamespaces()
		{
		if (_declared == null || _declared.isEmpty())
			return null;
		Name[] names = new Name[_declared.size()];
		_declared.toArray(names);
		return names;
		}

	void addDeclaredNamespaces(Name namespace)
		{
		if (_declared == null)
			_declared = new ArrayList();
		_declared.add(namespace);
		}

	void removeDeclaredNamespaces(Name namespace)
		{
		if (_declared != null)
			_declared.remove(namespace);
		}
	}
