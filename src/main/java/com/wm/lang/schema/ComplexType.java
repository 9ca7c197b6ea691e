package com.wm.lang.schema;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

import java.util.Enumeration;

/**
 * <code>ComplexType</code> defines an interface for interacting with complexType definitions. The
 * notion of a complexType within this implementation deviates from the
 * representation introduced by the XML Schema specification. A complexTYpe
 * represents a type definition that may contain element declarations,
 * attributes, or a reference to a simpleType.
 * <p>
 *
 * @see TypeDef
 * @see SimpleType
 */
public interface ComplexType extends TypeDef
{
	/**
	 * getAttribute - Returns the <code>WmAttribute</code> with the given <code>QName</code>.
	 * The method returns <code>null</code> if there is no attribute with the
	 * given <code>QName</code> is defined for this ComplexType object.
	 * <p>
	 * @return the WmAttribute associated with the given <code>QName</code> or
	 * a <code>null</code> if there is no <code>WmAttribute</code>
	 * @see WmAttribute
	 */
	public WmAttribute getAttribute(QName Symbol);

	/**
	 * getElement - Retuens the <code>WmElement</code> with the given <code>QName</code>.
	 * The method returns <code>null</code> if there is no element with the
	 * given <code>QName</code> is defined for this ComplexType object.
	 * <p>
	 * @return the WmElement associated with the given <code>QName</code> or
	 * a <code>null</code> if there is no <code>WmElement</code>
	 * @see WmElement
	 */
	public WmElement getElement(QName Symbol);

	/**
	 * Returns the content model for this type; ComplexModel.setValues uses the owning type when
	 * rebuilding children.
	 */
	public Model getContentModel();

	/**
	 * getContentModelType - Returns the type of content model for this type definition.
	 */
	public int getContentModelType();

	/**
	 * elements - Returns an Enumeration of all of the elements that may be contained
	 * within the element representation specified by this<code>ComplexType</code>. In
	 * order to determine which element types are permissable at the location
	 * of insertion, it is necessary to parse through the content model.
	 * <p>
	 * @return an enumeration containing all of the element node references
	 * to valid subnodes.
	 */
	public Enumeration elements();

	/**
	 * attribute - Returns an Enumeration of all of the attribute information that may be
	 * contained within the element representation specified by this <code>
	 * ComplexType</code>. 
	 * <p>
	 * @return an enumeration containing all of the <code>WmAttribute</code>
	 * references to insert attributes at.
	 * @see WmAttribute
	 */
	public Enumeration attributes();

	/**
	 * getSimpleType - Returns the SimpleType associated with a ContentType derived
	 * from the value space of the type definition. Such simpleContent is interpreted
	 * by the parser as the elements textContent. A type with Simple Content may 
	 * also define attribute informaiton.
	 *
	 * @see SimpleType
	 */
	public SimpleType getSimpleType();

	/**
	 * addAttribute - Adds an Attribute to the ComplexTYpe object; the attribute is
	 * referenced by the <code>WmAttribute</code> object.
	 *
	 * <p>
	 * @param att the WmAttribute object defining the attribute.
	 * @see WmAttribute
	 */
	public void addAttribute(WmAttribute att);

	/**
	 * removeAttribute - Removes the the Attribute with <code>QName</code> symbol from
	 * this object. The Attribute the method returns that which is removed in
	 * processing.
	 * <p>
	 * @param symbol a QName representing the name of the WmAttribute object
	 * @return the WmAttribute associated with the identification symbol as a <code>QName</code>
	 * reference.
	 * @see WmAttribute
	 */
	public WmAttribute removeAttribute(QName symbol);

	/**
	 * addElement - Adds an ElementDeclaration, <code>WmElement</code>, as a model
	 * element.
	 *
	 * <p>
	 * @param elem the WmElement object representing the element.
	 */
	public void addElement(WmElement elem);

	/**
	 * removeElement - removes an <code>WmElement</code> from the type definition.
	 * <p>
	 * @return the <code>WmElement</code> or <code>null</code>
	 * @see WmElement
	 */
	public WmElement removeElement(QName symbol);

	/**
	 * removeAllElements - As the name this method removes all element declarations from the
	 * reference.
	 */
	public void removeAllElements();

	/**
	 * addTag - Adds a single tag object defined by the <code>WmTag</code>.
	 * <p>
	 * @param tag the WmTag object to be added to the list of tags.
	 * @see WmTag
	 */
	public void addTag(WmTag tag);

	/**
	 * setModel - sets the content model of the complexType definition.
	 *
	 * <p>
	 * @param model the <code>Model</code> defining the content.
	 * @see Model
	 */
	public void setModel(Model model);

	/**
	 * setSimpleType - Defines this type definition as one derived from SimpleContent.
	 *
	 * <p>
	 * @param type the <code>SimpleType</code> object representing the logical
	 * type formulation of the value space contained within, and by extension,
	 * this complexType as represented.
	 * @see SimpleType
	 */
	public void setSimpleType(SimpleType type);

	/**
	 * validate
	 * <p>
	 * @param elem a ElementNode representation of the element; it must have this as its type of content
	 * @param workspace a storage area for validation related data
	 * @param baseLocation an accumulative string description of the path to the element
	 * <p>
	 * @see NodeWorkspace
	 */
	public void validate(ElementNode elem, NodeWorkspace workspace, String baseLocation);

	/**
	 * rearrageAttributes
	 *
	 */
	public void rearrageAttributes();
}
