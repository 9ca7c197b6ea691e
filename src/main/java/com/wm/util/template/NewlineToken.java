/*
 * Token without children whose evaluation, with or without an encoding, asks the reporter to emit
 * a newline.
 */
package com.wm.util.template;

public class NewlineToken extends EmptyToken
{
	// newline token

		// constructors

			public NewlineToken(String args) {
				super(args);
			}

		// public 

			// evaluate
			public void eval(Reporter r) {
				r.newline();
			}

			public void eval(Reporter r, String encoding) {
			  r.newline();
			}
}
