/*
 * Holds Perl5 regular expressions and tests strings against them. The create methods pass the
 * strings to setPatterns, which compiles each one into the parallel _patterns array using one
 * compiler shared by all instances. match then borrows a pooled matcher and accepts a string once
 * any compiled pattern matches it whole.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.schema.PatternMatcherPool;
import com.wm.lang.schema.PooledPatternMatcher;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;

/**
 * PerlRegex holds a set of Perl5 patterns. 
 * It provides static factory methods for <b>patterns</b>
 * instantiation.
 */
public class PerlRegex extends PlugableRegex {

    /**
     * Same array as last passed to setPatterns; entry i is the source of _patterns[i].
     */
    public String[] _strPatterns;

    /** 
     * Perl5 compiler.
     */
    public static PatternCompiler _compiler = new Perl5Compiler();

    /** contains the compiled Perl5 Pattern instances.*/
    public Pattern[] _patterns = null;

    
    /** 
     * Creates a Perl object with given patterns.
     */
    public static PerlRegex create(String[] strPatterns) {
        return new PerlRegex(strPatterns);
    }

    /** 
     * Creates a Perl object with given pattern.
     */
    public static PerlRegex create(String strPattern) {
        // Null yields null, whereas create(String[]) with null yields an instance whose match
        // accepts everything.
        if (strPattern == null)
            return null;
        String[] strPatterns = new String[1];
        strPatterns[0] = strPattern;
        return new PerlRegex(strPatterns);
    }

    /** 
     * Creates a Perl object with given patterns.
     */
    private PerlRegex(String[] strPatterns) {
        this();
        setPatterns(strPatterns);
    }

    /** do not use. Use create methods. */
    private PerlRegex() {
    }

    public void setPatterns(String[] strPatterns) {
        if (strPatterns != null) {
            _patterns = new Pattern[strPatterns.length];
            _strPatterns = strPatterns;
            for (int i = 0; i < strPatterns.length; i++) {
                // An empty string, like a malformed one below, leaves a null slot that match
                // skips, so that entry can never accept a value.
                if (strPatterns[i].length() > 0) {
                    try {
                        // The compiler is one static instance, so compiles from different
                        // instances are serialized on it.
                        synchronized(_compiler) {
                            _patterns[i] =
                                _compiler.compile(strPatterns[i]);
                        }
                    } catch (MalformedPatternException mpe) {
                        _patterns[i] = null;
                    }
                }
            }
        }
    }

    public String[] getStrPatterns() {
        return _strPatterns;
    }

    public boolean match (String v) {
        if (_patterns != null) {
            // With an empty list every value passes; otherwise one full-string match is needed,
            // e.g. "a+" accepts "aaa" but not "aab".
            boolean valid = (_patterns.length == 0);
            PooledPatternMatcher ppm = (PooledPatternMatcher)PatternMatcherPool.current().allocate();
            PatternMatcher matcher= ppm.getPatternMatcher();
            for (int i = 0; i < _patterns.length; i++) {
                 if (_patterns[i] != null
                    && matcher.matches(v, _patterns[i])) {
                    valid = true;
                    break;
                }
            }
            ppm.poolReturn(); 
            return valid;
        } else {
            return true; // no patterns set
        }
    }
}
