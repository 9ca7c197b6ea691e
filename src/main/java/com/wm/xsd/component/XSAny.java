package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

/*
 *         <choice minOccurs="0" maxOccurs="unbounded">
 *           <element ref="xsd:element"/>
 *           <group ref="xsd:explicitGroup"/>
 *           <element ref="xsd:any"/>
 *         </choice>
 *       </group>
 *       <attribute name="namespace" type="xsd:string" default="##any"/>
 *       <attribute name="processContents" default="strict">
 *           <enumeration value="lax"/>
 *           <enumeration value="skip"/>
 *           <enumeration value="strict"/>
 */

public class XSAny extends XSElement 
	{
	
	/**
	 * Wildcard is the component that controls what the wildcard represents.
	 */
	private XSWildcard _wildcard;
		
	XSAny(XSWildcard wildcard)
		{
		// Scope 1 and a null name are passed; the wildcard, not a name, defines what matches.
		super(1, null);
		_wildcard = wildcard;
		}

	public XSWildcard getWildcard() { return _wildcard; }

	public boolean isTerminal() { return true; }

	/**
	 * A wildcard is terminal and has no children, so graph traversal must check isTerminal before
	 * calling edges.
	 */
	public XSNode[] edges() { throw new UnsupportedOperationException(); }

	/**
	 * Type, default and nillable do not apply to a wildcard, so these setters ignore their input.
	 */
	public void setTypeDefinition(XSTypeDefinition type) { /* noop */ }

	public void setDefault(Object defaultValue) { /* noop */ }

	public void setNillable(boolean nillable) { /* noop */ }
	}
