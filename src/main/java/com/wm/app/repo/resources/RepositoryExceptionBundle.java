package com.wm.app.repo.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * List bundle for facility 67. Each message ID constant is a decimal string key and needs a
 * matching row in contents.
 */
public class RepositoryExceptionBundle extends B2BListResourceBundle
{

	/**
	 * Returns the resource bundle as an Object[][].
	 */
    @Override
    public Object[][] getContents()
    {
        return contents;
    }
	/**
	 * Returns the facility code associated with this bundle.
	 */
    @Override
    public int getFacility()
    {
		return 67;
	}

	// message IDs
	public static final String REPO_MUST_SPECIFY_CTX	= String.valueOf(9101);
	public static final String REPO_COULDNOT_CREATE_CTX	= String.valueOf(9102);

	/**
	 * The contents of this bundle on a message ID basis.
	 */
	static final Object[][] contents = {
		/**
		 * Context must be specified.
		 */
		{ REPO_MUST_SPECIFY_CTX, "Context must be specified" },

		/**
		 * Context could not be created: could not create context {0}.
		 */
		{ REPO_COULDNOT_CREATE_CTX, "could not create context {0}" }
	};
}
