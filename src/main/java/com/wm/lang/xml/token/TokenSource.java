package com.wm.lang.xml.token;

import java.io.IOException;

/**
 * A source of markup tokens for a tree builder.
 */
public interface TokenSource
{
    /**
     * Returns the next token, or null at the end of the input. The
     * returned token may be reused by the next call.
     */
    Token nextToken() throws IOException, TokenException;

    /**
     * Declares no exceptions, so each implementation handles its own close failures.
     */
    void close();

    /** System ID of the DOCTYPE declaration, or null. */
    String getSystemID();

    /** Public ID of the DOCTYPE declaration, or null. */
    String getPublicID();

    /** The buffer that the token offsets point into. */
    SourceBuffer getSourceBuffer();
}
