/*
 * Keeps particles in the order they were added and offers them as its edges, so the writer outputs
 * them in that order.
 */
package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.util.ArrayList;
import java.util.List;

/**
 * A model group (sequence, choice, all) of particles.
 */
public abstract class XSModelGroup extends XSParticle implements XSNonTerminal
	{
	private List _particles = new ArrayList();

	XSModelGroup()
		{
		}

	public void addParticle(XSParticle particle)
		{
		_particles.add(particle);
		}

	/**
	 * Builds a new array on each call, so changing the result leaves the group unchanged.
	 */
	public XSParticle[] getParticles()
		{
		XSParticle[] particles = new XSParticle[_particles.size()];
		_particles.toArray(particles);
		return particles;
		}

	public XSNode[] edges()
		{
		return getParticles();
		}
	}
