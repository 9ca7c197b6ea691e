package com.merant;

/**
 * Stand-in for the DataDirect (Merant) JDBC driver extension interface, which is not published on
 * Maven Central. No driver used here implements it, so JDBCConnectionPool's OEM-id branch is
 * skipped for every connection.
 */
public interface SlExtensionInterface
{
	public void setOemId(String oemId);
}
