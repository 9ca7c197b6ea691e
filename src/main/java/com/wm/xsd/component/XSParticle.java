package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

/**
 * Represents XSElement instances (declarations), XSModelGroup instances (sequence, 
 * choice, group) and XSAny instances.
 * <p>
 * "Minoccurs" and "maxoccurs" indicate the minimum and maximum incidences of a particle 
 * in an element declaration, with unbounded indicating any number of times. The default value is 1.
 */
public abstract class XSParticle extends XSComponent implements XSNonTerminal
	{
	private int _minOccurs;
	private int _maxOccurs;
	
	/**
	 * -1 marks unbounded maxOccurs, so code comparing occurrence counts must check for it before
	 * using the value as a limit.
	 */
	public static final int UNBOUNDED = -1;
	
	XSParticle()
		{
		_minOccurs = 1;
		_maxOccurs = 1;
		}

	public int getMinOccurs() { return _minOccurs; }
	public int getMaxOccurs() { return _maxOccurs; }
	/**
	 * Negative minOccurs values are silently ignored, keeping the previous value.
	 */
	public void setMinOccurs(int minOccurs) { if(minOccurs >= 0) _minOccurs = minOccurs; }
	/**
	 * Values below -1 are ignored; minOccurs is not checked against maxOccurs.
	 */
	public void setMaxOccurs(int maxOccurs) { if(maxOccurs >= UNBOUNDED) _maxOccurs = maxOccurs; }

	public boolean isTerminal() { return false; }

	public abstract XSNode[] edges();
	}
