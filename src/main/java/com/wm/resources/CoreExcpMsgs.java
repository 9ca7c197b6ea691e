/*
 * Supplies the English message texts that core exceptions look up by key, as one static table that
 * ListResourceBundle reads through getContents. The texts carry placeholders such as {2} and {3},
 * filled from the substitution values of the exception that names the key. A key absent from this
 * table is searched for in a parent bundle, if one is set.
 */
package com.wm.resources;

import java.util.ListResourceBundle;

/**
 * Exception message strings of the core (data documents, transactions, utilities).
 * Keys follow product.major.minor; the parameters of an exception start at {2}
 * ({0} and {1} are its error and reason codes).
 */
public class CoreExcpMsgs extends ListResourceBundle
{
	/**
	 * Returns the shared table itself; ListResourceBundle builds its lookup map from it on first
	 * use and keeps that map.
	 */
	public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Each row is {key, text}, and row order does not affect lookup. A null key or text makes the
	 * bundle throw NullPointerException when it loads, and with a duplicate key the later row
	 * wins. For example, BAC.0001.0033 with "foo" as its first parameter reads "foo is not
	 * supported".
	 */
	static final Object[][] contents = {
		{"BAC.0001.0032", "Unknown command result"},
		{"BAC.0001.0033", "{2} is not supported"},
		{"BAC.0001.0034", "Unable to create shared cursor"},
		{"BAC.0001.0035", "No open cursor to release on {2}"},
		{"BAC.0001.0038", "Internal error - unexpected dirty node; status={2}, key={3}"},
		{"BAC.0001.0039", "Transaction has not been started"},
		{"BAC.0001.0042", "Commit refused: the data is referenced by a persistent parent"},
		{"BAC.0001.0048", "Object returned to the pool twice"},
		{"BAC.0001.0053", "Internal error - list of {2} elements has no last element"},
		{"BAC.0001.0054", "Internal error - list of {2} elements has no first element"},
		{"BAC.0001.0060", "Key may not be null"},
		{"BAC.0002.0000", "Wrapped Exception:"},
		{"BAC.0003.0026", "Cannot join the transaction: the cursor has been destroyed"},
		{"BAC.0003.0027", "Cannot join the transaction: the cursor is already in a transaction"},
		{"BAC.0003.0028", "Cannot join: the transaction has not been started"},
		{"BAC.0003.0029", "Transactions are not supported by this cursor"},
		{"BAC.0004.0007", "Interrupted while waiting for a lock"},
		{"BAC.0004.0008", "Deadlock detected: the transaction was chosen to be aborted"},
		{"BAC.0004.0009", "The value has been destroyed"},
		{"BAC.0004.0010", "Cached key and stored key do not match"},
		{"BAC.0004.0011", "Deadlock detected: other cursors still use the element"},
		{"BAC.0004.0012", "Cursor is not positioned on an element: no key"},
		{"BAC.0004.0013", "Cursor is not positioned on an element: no value"},
		{"BAC.0004.0014", "Cursor is not positioned on an element: no value reference"},
		{"BAC.0004.0015", "Cursor is not positioned on an element: nothing to change"},
		{"BAC.0004.0016", "Cursor has been destroyed"},
		{"BAC.0004.0017", "Internal error - destroyed node not unlinked"},
		{"BAC.0004.0018", "No active transaction"},
		{"BAC.0004.0019", "The document has no parent"},
		{"BAC.0004.0020", "The referenced element is being deleted"},
		{"BAC.0004.0021", "Cursor is stale"},
		{"BAC.0004.0022", "Data is stale"},
		{"BAC.0006.0023", "Connection closed"},
		{"BAC.0006.0024", "Interrupted while waiting for a reply"},
		{"BAC.0007.0006", "Invalid tree path element: {2}"},
		{"BAC.0008.0030", "Mutex is not owned by this {2}"},
		{"BAC.0009.0031", "Invalid argument: {2}"},
		{"BAC.0010.0057", "Source does not exist"},
		{"BAC.0010.0058", "Source is not a directory"},
	};
}
