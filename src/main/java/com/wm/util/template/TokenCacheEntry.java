package com.wm.util.template;

import java.io.File;

/**
 * A parsed template in Reporter's cache, with the file's modification time, its encoding and
 * the time it was last used.
 */
public class TokenCacheEntry
{
	long fileMod;
	long lastUse;
	String encoding;
	TemplateToken root;

	public TokenCacheEntry(File file, TemplateToken root)
	{
		this(file, root, null);
	}

	public TokenCacheEntry(File file, TemplateToken root, String encoding)
	{
		// Lets the cache notice the file changed after parsing; lastModified gives 0 for a missing
		// file.
		this.fileMod = file.lastModified();
		this.lastUse = System.currentTimeMillis();
		this.encoding = encoding;
		this.root = root;
	}
}
