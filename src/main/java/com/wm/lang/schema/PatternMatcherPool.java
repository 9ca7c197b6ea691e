/*
 * Supplies one process-wide pool of PooledPatternMatcher objects. current() builds it on first
 * call via create(), which reads the min size, max size and delay-fill settings from system
 * properties and falls back to defaults of 10, 50 and false. The ObjectPool base calls
 * createObject to make each member.
 */
package com.wm.lang.schema;

import com.wm.util.pool.ObjectPool;
import com.wm.util.pool.PooledObject;

public class PatternMatcherPool extends ObjectPool 
{
    static final String SYS_PROP_MIN_SIZE =
        "watt.core.datatype.patternMatcherPool.minSize";
    static final String SYS_PROP_MAX_SIZE =
        "watt.core.datatype.patternMatcherPool.maxSize";
    static final String SYS_PROP_DELAY_FILL =
        "watt.core.datatype.patternMatcherPool.delayFill";

    static final String POOL_NAME = "Pattern Matcher Pool";
    static final int     DEFAULT_MIN_POOL  = 10;
    static final int     DEFAULT_MAX_POOL  = 50;
    static final boolean DEFAULT_DELAY_FILL = false;

    private static PatternMatcherPool _pmPool;
    
    public static final PatternMatcherPool current() {
        if (_pmPool == null)
            _pmPool = create();

        return _pmPool;
    }

    /**
     * Private so that instances come only from create().
     */
    private PatternMatcherPool(int minPool, int maxPool, boolean delayFill) {
        super(minPool, maxPool, POOL_NAME, delayFill);
    }

    // ObjectPool abstract methods

    /**
     * Create an object to be added to the pool.
     */
    public PooledObject createObject() {
        // Each new member wraps its own Perl5Matcher and is tied back to this pool.
        return new PooledPatternMatcher(this);
    }

    /**
     * Create the singleton Pattern Matcher pool.
     */
    private static final PatternMatcherPool create() {
        int     minPoolSize = DEFAULT_MIN_POOL;
        int     maxPoolSize = DEFAULT_MAX_POOL;
        boolean delayFill   = DEFAULT_DELAY_FILL;
        
        String prop;

        // min pool size
        if ( (prop = System.getProperty(SYS_PROP_MIN_SIZE)) != null) {
            // A non-numeric value leaves the default in place; for example a minSize of "ten"
            // keeps 10.
            try {
                minPoolSize = Integer.parseInt(prop);
            } catch (NumberFormatException ne) {}
        }

        // max pool size
        if ( (prop = System.getProperty(SYS_PROP_MAX_SIZE)) != null) {
            try {
                maxPoolSize = Integer.parseInt(prop);
            } catch (NumberFormatException ne) {}
        }

        // fill options
        if ( (prop = System.getProperty(SYS_PROP_DELAY_FILL)) != null) {
            // Any value other than "true", in any letter case, gives false.
            delayFill = (new Boolean(prop)).booleanValue();
        }

        return new PatternMatcherPool(minPoolSize, maxPoolSize, delayFill);
    }
}
