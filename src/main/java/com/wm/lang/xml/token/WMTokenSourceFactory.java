/*
 * Builds the built-in WMTokenSource tokenizer for the TokenSourceFactory interface, feeding it the
 * caller's reader through a TrickleBlockInputBuffer.
 */
package com.wm.lang.xml.token;

import java.io.IOException;
import java.io.Reader;

/**
 * Creates the built-in XML/HTML tokenizer over a trickle buffer.
 */
public class WMTokenSourceFactory implements TokenSourceFactory
{
    public WMTokenSourceFactory()
    {
    }

    public TokenSource create(TokenProcessor processor, Reader reader, boolean expandDTD, int syntax, boolean onDemand)
        throws IOException, TokenException
    {
        // The onDemand flag plays no part here; every call makes a new buffer and tokenizer over
        // the given reader.
        return new WMTokenSource(processor, new TrickleBlockInputBuffer(reader), expandDTD, syntax);
    }
}
