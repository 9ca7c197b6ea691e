/*
 * Maps ValuesHash error codes 9101 to 9113 to message templates and tags them with component "C"
 * and facility 66. The codes cover bad or duplicate keys, missing, deleted or corrupted hashes,
 * and database-backed storage. The constants and the contents table must stay in step. Each
 * constant is both the public code callers refer to and the lookup key of exactly one row.
 */
package com.wm.util.queue.resources;

import com.wm.util.B2BListResourceBundle;

public class ValuesHashExceptionBundle extends B2BListResourceBundle {
    // RB_IDENTIFIER_START id=VH
    public final static String VH_INVALID_KEY =
                      String.valueOf(9101);
    public final static String VH_DUPLICATE_KEY =
                                String.valueOf(9102);
    public final static String VH_NO_VALUESHASH_FOUND =
                      String.valueOf(9103);
    public final static String VH_DIRVH_CORRUPTED =
                      String.valueOf(9104);
    public final static String VH_NO_VHOBJ =
                      String.valueOf(9105);
    public final static String VH_VH_DELETED =
                      String.valueOf(9106);
    public final static String VH_KEY_EXISTS =
                      String.valueOf(9107);
    public final static String VH_PUT_FAILED =
                      String.valueOf(9108);

    public final static String VH_COULDNOT_OBTAIN_POOLCON =
                      String.valueOf(9109);
    public final static String VH_INVALID_TABLE_NAME =
                      String.valueOf(9110);
    public final static String VH_NULL_TABLE_NAME =
                      String.valueOf(9111);
    /**
     * Code 9113 is declared ahead of 9112. Rows are paired by constant, not by position, so this
     * order does not change which text a code gets.
     */
    public final static String VH_FAILED_CONN_TO_DB =
                                     String.valueOf(9113);
    public final static String VH_DB_DISABLED =
                                  String.valueOf(9112);
    // RB_IDENTIFIER_END

    public Object[][] getContents() {
        return contents;
    }

    public java.lang.String getProdComponent(){
        return "C";
    }

    public int getFacility(){
        return 66;
    }

    /**
     * Templates with {0} or {1} take positional arguments. In VH_DIRVH_CORRUPTED the first
     * placeholder is the missing file and the second is the key. The trailing comma after the last
     * row is legal Java and adds no empty row.
     */
    static final Object[][] contents = {
        {VH_INVALID_KEY, "Invalid Key or key length" },
        {VH_DUPLICATE_KEY, "Duplicate key" },
        {VH_NO_VALUESHASH_FOUND, "No ValuesHash found for this key" },
        {VH_DIRVH_CORRUPTED, "DirValuesHash corrupted, missing file {0} for key {1}" },
        {VH_NO_VHOBJ, "No ValuesHash object" },
        {VH_VH_DELETED, "ValuesHash has been deleted" },
        {VH_KEY_EXISTS, "Key already exists in container" },
        {VH_PUT_FAILED, "Put failed" },
        {VH_COULDNOT_OBTAIN_POOLCON, "Could not obtain pooled connection for RDBValuesHash operation" },
        {VH_INVALID_TABLE_NAME, "Invalid table name for RDBValuesHash" },
        {VH_NULL_TABLE_NAME, "The table name must not be null" },
        {VH_FAILED_CONN_TO_DB, "Failed to connect to cluster database" },
        {VH_DB_DISABLED, "Database {0} has been disabled" },
    };
}
