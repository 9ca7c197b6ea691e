package com.wm.lang.flow;

import com.wm.util.List;

/**
 * An vector for ExpressionToken with a cursor.
 */
public class TokenBuffer {

    int currentIndex = 0;                 // current element
    List tokens =  new List();    // vector of buffered tokens
    
    /**
     * Add an ExpressionToken to the collection.
     */
    public void addToken(ExpressionToken token) {
	tokens.addElement(token);
    }

    /**
     * Get the current ExpressionToken pointed to by the cursor.
     */
    public ExpressionToken getCurrent() {
	// The cursor may sit one past the last token, so a value equal to size means the buffer is
	// exhausted and null is returned instead of indexing out of range.
	if (currentIndex == tokens.size()) {
	    return null;
	} else {
	    return (ExpressionToken) tokens.elementAt(currentIndex);
	}
    }

    public List getTokens() {
        return tokens;
    }
    
    /**
     * Move the cursor to the next ExpressionToken.
     */
    public void advance() {
    	// Advancing stops at size, so the cursor never moves more than one step past the last
    	// token.
    	if (currentIndex < tokens.size()) {
    	    currentIndex++;
    	}
    }

    /**
     * Move the cursor forward and get the ExpressionToken it then points to.
     */
    public ExpressionToken next() {
	// The cursor is moved before the check, so next() skips the current token; past the end it is
	// clamped to size so retreat() can still step back onto the last token.
	if (++currentIndex >= tokens.size()) {
	    currentIndex = tokens.size();
	    return null;
	} else {
	    return (ExpressionToken) tokens.elementAt(currentIndex);
	}
    }

    /**
     * Move the cursor to the previous ExpressionToken.
     */
    public void retreat() {
	// Retreating at zero leaves the cursor where it is rather than making it negative.
	if (currentIndex != 0) {
	    currentIndex--;
	}
    }

    protected void throwCharacterException(String msg, int ch)
	throws WattExpressionException
    {
	// The character is shown both as a glyph and as its code, e.g. 'A' (ASCII 65), so control
	// characters still appear in the message.
	throw new WattExpressionException(msg + ": '" + (char)ch +
					    "' (ASCII " + ch + ")");
    }

}
