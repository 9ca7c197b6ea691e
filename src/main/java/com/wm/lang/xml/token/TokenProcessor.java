package com.wm.lang.xml.token;

import java.io.IOException;

/**
 * Receives the tokens of a token source.
 */
public interface TokenProcessor
{
    void processNextToken(Token token) throws IOException, TokenException;

    String getBaseURL();
}
