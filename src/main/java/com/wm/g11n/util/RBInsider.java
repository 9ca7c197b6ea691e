package com.wm.g11n.util;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * Subclassed only to make the protected setParent and parent of ResourceBundle reachable from this
 * package.
 */
public class RBInsider extends ResourceBundle
{

	/**
	 * Sets the parent bundle.
	 * @param parent the new parent bundle
	 */
	public void setParent(ResourceBundle parent)
	{
		super.setParent(parent);
	}

	/**
	 * returns true if parent is null otherwise false
	 * @return whether the parent is null
	 */
	public boolean isParentNull()
	{
		if ( super.parent == null)
			return true;
		else
			return false;
	}

	/**
	 * This bundle holds no entries of its own, so lookups come only from the parent chain.
	 */
	protected Object handleGetObject(String key)
	{
		return null;
	}

	public Enumeration getKeys()
	{
		return null;
	}

}
