package com.wm.xsd.coder;

import com.wm.util.Name;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSComponentFactory;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Tracks padding, the namespace declarations in scope and the stack of components
 * while a schema is being encoded.
 */
class Context implements IContext, CoderConstants
	{
	/**
	 * The number of blank characters to be used in the pretty output. 
	 */
	private int _padding;
	
	/**
	 * The prefix construction pool 
	 */
	private Namespaces _cachedURIPrefixPairs;
	
	/**
	 * Stores the valid context when traversing the schema. 
	 */
	private Namespaces _inScope;
	private Stack _components;
	private Tags _tags;
	
	Context(Namespaces givenURIPrefixPairs, int initialPadding)
		{
		_padding = initialPadding;
		// The pool is cloned, so prefixes generated during encoding do not change the caller's
		// Namespaces.
		_cachedURIPrefixPairs = (Namespaces)givenURIPrefixPairs.clone();
		_inScope = XSComponentFactory.createNamespaces();
		_tags = new Tags();
		_components = new Stack();
		}
	
	int getPadding()
		{
		return _padding;
		}
	
	void incrementPadding()
		{
		_padding += 2;
		}
	
	void decrementPadding()
		{
		// Padding is not checked against zero, so unbalanced close calls drive it negative.
		_padding -= 2;
		}
	
	void pushComponent(Object component)
		{
		ComponentInformation componentInfo = new ComponentInformation(component);
		_components.push(componentInfo);
		}
	
	Object popComponent()
		{
		ComponentInformation componentInfo = (ComponentInformation)_components.pop();
		
		// since the top of the stack is being popped off, remove all namespaces declared
		// that are currently in scope (the ones stored with the component information) --
		// they are no longer in scope
		Name[] uris = componentInfo.getDeclaredNamespaces();
		// A component that declared no namespaces has null here, so nothing is removed from scope.
		if(uris != null)
			{
			for(int i = 0; i < uris.length; i++)
				{
				_inScope.remove(uris[i]);
				}
			}

		return componentInfo.getComponent();
		}

	// implementation of IContext
	public Object previousComponent()
		{
		int size = _components.size();
		// The second entry from the top is the parent of the component being encoded; with fewer
		// than two entries there is none.
		if(size > 1)
			{
			ComponentInformation ci = (ComponentInformation)_components.elementAt(size - 2);
			return ci.getComponent();
			}
		return null;
		}
	
	public Name createXMLPrefix(Name namespace)
		{
		if(_cachedURIPrefixPairs.contains(namespace))
			{
			// cache hit!
			return _cachedURIPrefixPairs.getPrefix(namespace);
			}
		else
			{
			// cache miss
			_cachedURIPrefixPairs.put(namespace, PREFIX_FOR_GENERATED_NAMESPACE_PREFIX);
			return _cachedURIPrefixPairs.getPrefix(namespace);
			}
		}

	public void addNamespaceDeclToInScope(Name namespace, Name prefix)
		{
		_inScope.put(namespace, prefix);
		
		// A declaration made with no component on the stack stays in scope, because no pop will
		// ever remove it.
		try
			{
			// we will also register the declaration that the current component
			// declares the given namespace (and so will be valid during its children's
			// processing) so we can later remove this declaration with everything else
			// for this component once we're done rendering it and its children out
			ComponentInformation componentInfo = (ComponentInformation)_components.peek();
			componentInfo.addDeclaredNamespaces(namespace);
			}
		catch(EmptyStackException e)
			{
			// silently proceed
			}
		}

	public void removeNamespaceDeclFromInScope(Name namespace)
		{
		_inScope.remove(namespace);

		try
			{
			// we will also register that the current component no longer declares
			// the given namespace, so it is not removed again when the component
			// is popped
			ComponentInformation componentInfo = (ComponentInformation)_components.peek();
			componentInfo.removeDeclaredNamespaces(namespace);
			}
		catch(EmptyStackException e)
			{
			// silently proceed
			}
		}

	public Name getXMLPrefixFromInScope(Name namespace)
		{
		return _inScope.getPrefix(namespace);
		}

	public boolean isNamespaceDeclInScope(Name namespace)
		{
		return _inScope.contains(namespace);
		}

	public ITags getTags()
		{
		return _tags;
		}
	
	// package private accessors
	Namespaces getCachedURIPrefixPairs()
		{
		return _cachedURIPrefixPairs;
		}
	}
