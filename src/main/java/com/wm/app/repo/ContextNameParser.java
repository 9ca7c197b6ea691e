package com.wm.app.repo;

import com.wm.app.repo.jndi.wmrepo.wmrepoNameParser;
import com.wm.util.Strings;

import javax.naming.Name;
import javax.naming.NamingException;

/**
 * Class used to parse a JNDI Repository context name into its component parts.
 * @see		com.wm.app.repo.jndi.wmrepo.wmrepoNameParser
 */
public class ContextNameParser {
	/**
	 * The following variables are used to define the contents
	 * of this class.
	 *
	 * @param _jndiParser		Instance of the JNDI wmrepoNameParser class
	 */
	private wmrepoNameParser _jndiParser = new wmrepoNameParser();

	/**
	 * Returns a String containing the context name path.
	 *
	 * Processes a JNDI Repository context name and joins its
	 * parts.  Path elements are separated by a forward slash ('/').
	 *
	 * @param		context		JNDI-compliant context name
	 *
	 * @return 		A context name formatted as 'element[/element[/element]...]'
	 *				An empty String is returned if the name has no parts
	 *				or could not be parsed.
	 *				Refer to the JNDI wmrepoNameParser class definition for
	 *				details on the context name formatting.
	 *
	 *@see			com.wm.app.repo.jndi.wmrepo.wmrepoNameParser
	 */
	public String parse(String context) {
		// Starts empty so a name with no parts, or one that fails to parse, yields an empty
		// string.
		String ctx = "";
		String delimiter = "";

		// Parse the enclosing context name
		try {
			Name name;
			name = _jndiParser.parse(context);
			int size = name.size();
			for (int i = 0; i < size; i++) {
				// The delimiter stays empty until the first part is appended, so no leading slash
				// appears; for parts a, b, c the result is "a/b/c".
				if (! ctx.equals(""))
					delimiter = "/";
				ctx = Strings.cat(ctx, delimiter, name.get(i));
			}
		} catch (NamingException ne) {}

		// A NamingException is swallowed, so callers cannot tell a parse failure from an empty
		// name.
		return ctx;
	}
}
