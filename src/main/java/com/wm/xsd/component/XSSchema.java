/*
 * Holds one schema's target namespace and four component collections: imports, top-level attribute
 * declarations, element declarations and type definitions. Callers fill them through the add
 * methods and query them by namespace Name or QName. The array accessors copy each collection into
 * a new array. As a non-terminal graph node, the schema exposes every stored component as a child
 * through edges(), so a walk over the schema reaches all of them.
 */
package com.wm.xsd.component;

import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.util.ArrayList;
import java.util.List;

public class XSSchema extends XSComponent
                      implements XSNonTerminal
{
    private XSImports _imports;
    private XSComponents _attributes;
    private XSComponents _elements;
    private XSComponents _types;
    private String _targetNamespace;

    /**
     * Package-private, so schemas are built from inside com.wm.xsd.component. All four collections
     * start empty, so isEmpty() is true until the first add.
     */
    XSSchema(String targetNamespace)
    {
        _targetNamespace = targetNamespace;
        _imports = new XSImports();
        _attributes = new XSComponents();
        _elements = new XSComponents();
        _types = new XSComponents();
    }

    public  String getTargetNamespace()
    {
        return _targetNamespace;
    }

    public void addImport(XSImport impor)
    {
        _imports.add(impor);
    }

    /**
     * Allocates an array sized from the import count and lets the collection's toArray fill it.
     * The attribute, element and type accessors below follow the same pattern.
     */
    public XSImport[] imports()
    {
        XSImport[] imports = new XSImport[_imports.size()];
        _imports.toArray(imports);
        return imports;
    }

    public boolean containsImport(Name namespace)
    {
        return _imports.contains(namespace);
    }

    public boolean containsAttributeDeclaration(QName qname)
    {
        return _attributes.contains(qname);
    }

    public boolean containsElementDeclaration(QName qname)
    {
        return _elements.contains(qname);
    }

    public boolean containsTypeDefinition(QName qname)
    {
        return _types.contains(qname);
    }

    public void addAttributeDeclaration(XSAttribute attribute)
    {
        _attributes.add(attribute);
    }

    public void addElementDeclaration(XSElement element)
    {
        _elements.add(element);
    }

    public void addTypeDefinition(XSTypeDefinition type)
    {
        _types.add(type);
    }

    public XSAttribute[] attributeDeclarations()
    {
        XSAttribute[] attributes = new XSAttribute[_attributes.size()];
        _attributes.toArray(attributes);
        return attributes;
    }

    public XSElement[] elementDeclarations()
    {
        XSElement[] elements = new XSElement[_elements.size()];
        _elements.toArray(elements);
        return elements;
    }

    public XSTypeDefinition[] typeDefinitions()
    {
        XSTypeDefinition[] types = new XSTypeDefinition[_types.size()];
        _types.toArray(types);
        return types;
    }

    /**
     * The cast holds for every entry put in through addTypeDefinition, the only method here that
     * adds to _types.
     */
    public XSTypeDefinition getTypeDefinition(QName qname)
    {
        return (XSTypeDefinition)_types.get(qname);
    }

    /**
     * The target namespace is not checked. A schema that has a namespace but no imports or
     * components still counts as empty.
     */
    public boolean isEmpty(){
        return (_imports.size() == 0 &&
                _attributes.size() == 0 &&
                _elements.size() == 0 &&
                _types.size() == 0);
    }

    public void removeTypeDefinition(QName qName){
        _types.remove(qName);
    }

    /**
     * Marks the schema as a node whose children are reached through edges().
     */
    public boolean isTerminal()
    {
        return false;
    }

    /**
     * Children come out in a fixed order: imports first, then attribute declarations, element
     * declarations and type definitions. For example, a schema with one import and two types
     * yields three edges, with the import first. Reordering the blocks changes the order in which
     * a walk visits them.
     */
    public XSNode[] edges()
    {
        List c = new ArrayList();
        Object[] components;

        components = imports();
        for (int i = 0; i < components.length; i++)
            c.add(components[i]);

        components = attributeDeclarations();
        for (int i = 0; i < components.length; i++)
            c.add(components[i]);

        components = elementDeclarations();
        for (int i = 0; i < components.length; i++)
            c.add(components[i]);

        components = typeDefinitions();
        for (int i = 0; i < components.length; i++)
            c.add(components[i]);

        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);
        return edges;
    }
}
