package com.wm.util.template;

/**
 * Marks the end of a block, written "%end%" or "%endNAME%" (for example "%endloop%").
 */
public class EndToken extends EmptyToken
{
	/**
	 * For "%endloop%" the whole word is the keyword, so args is empty.
	 */
	public EndToken(String args) {
		super(args);
	}
}
