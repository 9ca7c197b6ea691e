package com.wm.lang.schema.datatypev2;

/**
 * A set of patterns that a value matches if it matches one of them. Kind 0 is the Perl5 engine.
 */
public abstract class PlugableRegex
{
	public static final int PERL = 0;

	/** The patterns of the given kind; null for an unknown kind. */
	public static PlugableRegex create(int kind, String[] patterns) {
		if (kind == PERL)
			return PerlRegex.create(patterns);
		// Any kind other than PERL gives null, so callers must check the result before calling
		// match.
		return null;
	}

	public abstract boolean match(String value);

	public abstract String[] getStrPatterns();

	public abstract void setPatterns(String[] patterns);
}
