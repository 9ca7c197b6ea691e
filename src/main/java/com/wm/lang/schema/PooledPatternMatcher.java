/*
 * Wraps one Perl5Matcher from the ORO regex library as a pool member. The matcher is made once in
 * the constructor, and poolInit and poolFree leave it untouched.
 */
package com.wm.lang.schema;

import com.wm.util.pool.PooledObject;

import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Matcher;

public class PooledPatternMatcher extends PooledObject {

    private PatternMatcher _matcher;

    public PooledPatternMatcher(PatternMatcherPool pool) {
        super(pool);
        _matcher = new Perl5Matcher();
    }

    // PooledObject abstract methods

    public void poolInit() {}
    public void poolFree() {}

    public PatternMatcher getPatternMatcher() { return _matcher; }

}
