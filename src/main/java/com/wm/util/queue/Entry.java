/*
 * Holds one lock record: mode, lock stamp, key and context. Its id is the context's toString
 * followed by the key. The no-argument form starts in READ mode with every other field null.
 */
package com.wm.util.queue;

class Entry {
    public int gMode; // lock mode
    public String gLockStamp;
    public String gKey;
    public MTTxContext gCtx;

    private String gId;

    public String getId() { return gId; }

    public static String getId(String key, MTTxContext ctx) {
        return ctx.toString() + key;
    }

    Entry(MTTxContext ctx, String key, int mode, String lockStamp) {
        gMode=mode; 
        gLockStamp=lockStamp;
        gKey=key;
        gCtx=ctx;
        gId=getId(key,ctx);
    }

    Entry() {
        gMode=MTValuesHash.READ;
        gLockStamp=null;
        gKey=null;
        gCtx=null;
        gId=null;
    }
}
