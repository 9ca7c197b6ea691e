/*
 * Separator placed between loop iterations. Its first non-base argument is the text appended on
 * eval, and LoopToken skips it on the pass marked last, so no trailing separator appears.
 */
package com.wm.util.template;

public class LoopSepToken extends EmptyToken
{
	// loop separator token, signaling fence for loop
					
		// instance variables
			
			String value;
			
		// constructors
			
			public LoopSepToken(String args) {
				super(args);
			}
			
			public LoopSepToken() { }
			
			// processArg
			public boolean processArg(String arg, int position) {
				if (super.processArg(arg, position))
					return true;
				// A null argument is rejected by returning false, leaving the text unchanged.
				if (arg != null) {
					this.value = arg;
					return true;
				}
				return false;
			}
					
		// public
			
			// eval
			public void eval(Reporter r) {
				r.append(value);
			}
			
			public void eval(Reporter r, String encoding) {
				r.append(value);
			}
		
		// subclass access
			
			public String getSepString() {
				return value;
			}
			
			public void setSepString(String value) {
				this.value = value;
			}
}
