/*
 * Enumerator over a cursor whose getValue reports the value at the cursor's current position.
 */
package com.wm.data;

class ValuesEmulatorValueEnumerator extends ValuesEmulatorEnumerator {

    ValuesEmulatorValueEnumerator( IDataCursor next ) {
        super( next );
    }

    public Object getValue( IDataCursor cursor ) {
        return cursor.getValue();
    }

}
