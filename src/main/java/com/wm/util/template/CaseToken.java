package com.wm.util.template;

public class CaseToken extends EmptyToken
{
	// case token, signaling start of case group

		// instance variables

			String match;

		// constructors

			public CaseToken(String args) {
				super(args);
				// '' leaves no argument (or an empty one the base class consumes), yet it is a case
				if (match == null && args != null && args.indexOf('\'') >= 0)
					match = "";
			}

			// init
			public void init() {
				match = null;
			}

			// processArg
			public boolean processArg(String arg, int position) {
				// Arguments the base class consumes are not treated as the match value.
				if (super.processArg(arg, position))
					return true;
				// strip surrounding single quotes
				if ((arg.length() > 2) && (arg.charAt(0) == '\'')
						 && (arg.charAt(arg.length() - 1) == '\'')) {
					match = arg.substring(1, arg.length() - 1);
				} else {
					match = arg;
				}
				return true;
			}

		// public

			public String getMatch() {
				return match;
			}

}
