/*
 * Pairs a map-invoke node with a map-copy step. The found flag is stored on the invoke node and is
 * cleared when the pair is built. copy hands the pipeline and the invoke's pipelet to the
 * FlowMapCopy, but only once a pipelet exists.
 */
package com.wm.lang.flow;

import com.wm.data.IData;

public class SuperMapCopy implements Cloneable
{
	FlowMapInvoke invoke;
	FlowMapCopy copy;

	public SuperMapCopy(FlowMapInvoke invoke, FlowMapCopy copy)
	{
		this.invoke = invoke;
		this.copy = copy;
		invoke.setFound(false);
	}

	public boolean isFound()
	{
		return invoke.isFound();
	}

	public void setFound(boolean b)
	{
		invoke.setFound(b);
	}

	public FlowMapInvoke getInvokeNode()
	{
		return invoke;
	}

	public void copy(IData pipeline)
	{
		// Without a pipelet there is nothing to copy from, so the call does nothing.
		if (invoke.getPipelet() == null)		return;
		copy.copy(pipeline, invoke.getPipelet());
	}

	public FlowMapCopy getMapCopy()
	{
		return copy;
	}

	public FlowMapInvoke getMapInvoke()
	{
		return invoke;
	}

	// Shallow copy.
	public Object clone()
	{
		try {
			// The clone shares the same invoke and copy objects, so the clone and the original
			// share one found flag.
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	}

}
