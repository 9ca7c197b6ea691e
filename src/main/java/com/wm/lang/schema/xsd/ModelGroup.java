/*
 * Holds a named model group's defining element and collects, in the order added, the elements and
 * models produced for its content.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A named model group: its definition, and the elements and models its content gives.
 */
public class ModelGroup
{
	private final ElementNode _definition;
	private final Vector _elements = new Vector();
	private final Vector _models = new Vector();

	public ModelGroup(ElementNode definition) {
		_definition = definition;
	}

	public ElementNode getDefinition() {
		return _definition;
	}

	public void addElements(Vector elements) {
		// A null vector adds nothing. Entries are copied in one by one, so later changes to the
		// caller's vector are not seen here.
		if (elements != null)
			for (int i = 0; i < elements.size(); i++)
				_elements.addElement(elements.elementAt(i));
	}

	public void addModels(Vector models) {
		if (models != null)
			for (int i = 0; i < models.size(); i++)
				_models.addElement(models.elementAt(i));
	}

	/**
	 * The enumeration walks the live vector, not a snapshot of it.
	 */
	public Enumeration elements() {
		return _elements.elements();
	}

	public Enumeration models() {
		return _models.elements();
	}
}
