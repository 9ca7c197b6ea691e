package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * Named components of a schema, kept in order and keyed by their QName.
 */
class XSComponents extends XSList
	{
	/**
	 * Keyed by the component's QName; a second one with the same QName replaces the first in its
	 * place.
	 */
	void add(XSNamedComponent component)
		{
		add(component.getQName(), component);
		}

	boolean contains(QName qname)
		{
		return super.contains(qname);
		}

	Object get(QName qname)
		{
		return super.get(qname);
		}

	Object remove(QName qname)
		{
		return super.remove(qname);
		}
	}
