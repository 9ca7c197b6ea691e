package com.wm.util.template;

public class CommentToken extends TemplateToken
{
	public CommentToken(String args) {
		super(args);
	}

	/**
	 * Every argument is accepted so comment text never fails parsing.
	 */
	public boolean processArg(String arg, int position) {
		// accept all args, don't parse or eval them for comments
		return true;
	}

	public void eval(Reporter r) { }	// nop
	public void eval(Reporter r, String encoding) { }
}
