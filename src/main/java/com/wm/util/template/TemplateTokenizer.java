package com.wm.util.template;

/**
 * Splits a template into literal text (Strings) and directive tokens. A directive is written
 * "%keyword args%"; each keyword makes its token class from args: loop, loopsep, scope, switch,
 * case, include, invoke, onerror, sysvar, rename, comment, nl, value, and end or end&lt;anything&gt;
 * (for example endloop) for the end of a block. A '%' that does not start a known keyword is
 * text. A newline right after a directive is dropped unless the directive has the +nl argument.
 */
public class TemplateTokenizer
{
	String tmpl;
	int pos;
	Object next;

	public TemplateTokenizer(String tmpl)
	{
		this.tmpl = (tmpl == null) ? "" : tmpl;
	}

	/**
	 * Parses the whole template into a root token.
	 */
	public static TemplateToken newRootToken(String tmpl, long modTime)
	{
		return new TemplateToken(new TemplateTokenizer(tmpl), modTime);
	}

	public boolean hasMoreTokens()
	{
		// Reads one item ahead, so repeated calls consume nothing.
		if (next == null)
			next = read();
		return next != null;
	}

	public Object nextToken()
	{
		// Null once the template is used up.
		Object o = hasMoreTokens() ? next : null;
		next = null;
		return o;
	}

	private Object read()
	{
		int len = tmpl.length();
		if (pos >= len)
			return null;
		StringBuffer text = new StringBuffer();
		while (pos < len) {
			int pct = tmpl.indexOf('%', pos);
			if (pct < 0) {
				text.append(tmpl.substring(pos));
				pos = len;
				break;
			}
			int close = findClose(pct + 1);
			// No closing '%' on the same line, or no known keyword.
			TemplateToken tok = (close < 0) ? null : newToken(tmpl.substring(pct + 1, close));
			if (tok == null) {
				// not a directive: the '%' is text
				text.append(tmpl.substring(pos, pct + 1));
				// Scanning resumes after this '%': in "100% %value x%" the first pair names no
				// keyword, giving the text "100% " and then a value token.
				pos = pct + 1;
				continue;
			}
			if (text.length() > 0 || pct > pos) {
				// hand out the text first; the directive is read again on the next call
				text.append(tmpl.substring(pos, pct));
				pos = pct;
				return text.toString();
			}
			pos = close + 1;
			if (tok.skipNewline) {
				// Only one line ending is dropped, CRLF or LF; a lone CR stays.
				if (tmpl.startsWith("\r\n", pos))
					pos += 2;
				else if (tmpl.startsWith("\n", pos))
					pos++;
			}
			return tok;
		}
		return text.length() > 0 ? text.toString() : null;
	}

	/**
	 * Index of the '%' closing a directive that starts at from, skipping quoted arguments; -1 if
	 * none.
	 */
	private int findClose(int from)
	{
		boolean quoted = false;
		for (int i = from; i < tmpl.length(); i++) {
			char c = tmpl.charAt(i);
			// A single quote toggles quoting; inside quotes, '%' and newline don't end the
			// directive.
			if (c == '\'')
				quoted = !quoted;
			else if (c == '%' && !quoted)
				return i;
			else if (c == '\n' && !quoted)
				return -1;
		}
		return -1;
	}

	/**
	 * The token for the text between the percent signs, or null if it names no keyword.
	 */
	static TemplateToken newToken(String directive)
	{
		// Trimmed, so "% value x %" also matches.
		String d = directive.trim();
		int sp = 0;
		while (sp < d.length() && !Character.isWhitespace(d.charAt(sp)))
			sp++;
		String kw = d.substring(0, sp);
		String args = d.substring(sp).trim();
		if (kw.equals("value"))
			return new ValueToken(args);
		if (kw.equals("loop"))
			return new LoopToken(args);
		if (kw.equals("loopsep"))
			return new LoopSepToken(args);
		if (kw.equals("scope"))
			return new ScopeToken(args);
		if (kw.equals("switch"))
			return new SwitchToken(args);
		if (kw.equals("case"))
			return new CaseToken(args);
		if (kw.equals("include"))
			return new IncludeToken(args);
		if (kw.equals("invoke"))
			return new InvokeToken(args);
		if (kw.equals("onerror"))
			return new OnErrorToken(args);
		if (kw.equals("sysvar"))
			return new SysvarToken(args);
		if (kw.equals("rename"))
			return new RenameToken(args);
		if (kw.equals("comment"))
			return new CommentToken(args);
		if (kw.equals("nl"))
			return new NewlineToken(args);
		// Checked last and by prefix: any word starting with end, such as endloop, ends a block.
		if (kw.startsWith("end"))
			return new EndToken(args);
		return null;
	}
}
