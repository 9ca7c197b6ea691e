/*
 * Enumerator over a cursor whose getValue reports the key at the cursor's current position.
 */
package com.wm.data;

class ValuesEmulatorKeysEnumerator extends ValuesEmulatorEnumerator {

    ValuesEmulatorKeysEnumerator( IDataCursor next ) {
        super( next );
    }

    public Object getValue( IDataCursor cursor ) {
        return cursor.getKey();
    }

}
