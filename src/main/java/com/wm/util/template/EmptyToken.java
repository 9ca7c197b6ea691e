/*
 * Base for leaf tokens: its parse override skips any child tokens.
 */
package com.wm.util.template;

public class EmptyToken extends TemplateToken
{
	public EmptyToken() { }
	public EmptyToken(String args) {
		super(args);
	}

	public void parse(TemplateTokenizer tt) {
		// ignore children
	}
}
