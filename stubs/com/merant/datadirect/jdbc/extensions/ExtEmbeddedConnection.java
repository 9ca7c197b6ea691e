package com.merant.datadirect.jdbc.extensions;

/**
 * Stand-in for the DataDirect embedded-database connection extension, which is not published on
 * Maven Central. No driver used here implements it, so JDBCConnectionPool's unlock branch is
 * skipped for every connection.
 */
public interface ExtEmbeddedConnection
{
	public void unlock(String oemId);
}
