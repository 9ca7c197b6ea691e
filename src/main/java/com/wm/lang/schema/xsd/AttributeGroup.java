package com.wm.lang.schema.xsd;

import com.wm.lang.schema.WmAttribute;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Vector holding WmAttribute elements and nested AttributeGroup elements until resolveReferences
 * flattens them.
 */
public class AttributeGroup extends Vector {

	boolean _resolved;

	/**
	 * Add a WmAttribute to this AttributeGroup.
	 *
	 */
	public void addAttribute(WmAttribute attribute) {
		addElement(attribute);
	}

	/**
	 * Add an AttributeGroup to this AttributeGroup.
	 *
	 */
	public void addAttributeGroup(AttributeGroup attributeGroup) {
		addElement(attributeGroup);
	}

	/**
	 * @see java.util.List#add(Object)
	 * @param o
	 * @return true
	 */
	public boolean add(Object o) {
		addElement(o);
		return true;
	}

	/**
	 * Returns an enumeration of the contents.
	 *
	 */
	public Enumeration attributes() {
		return elements();
	}

	/**
	 * Replaces nested attribute groups by their attributes.
	 */
	void resolveReferences() {

		// Flattening happens once. Later calls do nothing, even if groups were added since.
		if (_resolved) return;

		// Contents are copied out first because the flattened elements are re-added to this same
		// vector.
		Object[] content = new Object[size()];
		copyInto(content);
		removeAllElements();

		for (int n = 0; n < content.length; ++n) {
			if (content[n] instanceof AttributeGroup) {
				AttributeGroup attributeGroup = (AttributeGroup)content[n];
				// Nested groups are flattened first, so their attributes are spliced in at the
				// group's position, in order.
				attributeGroup.resolveReferences();
				Enumeration attributes = attributeGroup.attributes();
				while (attributes.hasMoreElements()) addElement(attributes.nextElement());

			} else {
				addElement(content[n]);
			}
		}

		_resolved = true;
	}
}
