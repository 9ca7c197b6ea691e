package com.wm.lang.xml.token;

import java.io.IOException;
import java.io.Reader;

/**
 * Creates token sources. The syntax is 0 (undecided), 1 (XML) or 2 (HTML).
 */
public interface TokenSourceFactory
{
    /**
     * Syntax 0, 1 or 2 picks undecided, XML or HTML reading.
     */
    TokenSource create(TokenProcessor processor, Reader reader, boolean expandDTD, int syntax, boolean onDemand)
        throws IOException, TokenException;
}
