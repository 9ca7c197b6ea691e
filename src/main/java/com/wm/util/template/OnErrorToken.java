package com.wm.util.template;

/**
 * "%onerror%": inside an invoke block, separates the success section from the error section.
 */
public class OnErrorToken extends EmptyToken
{
	/**
	 * args is whatever follows the keyword in the directive.
	 */
	public OnErrorToken(String args) {
		super(args);
	}
}
