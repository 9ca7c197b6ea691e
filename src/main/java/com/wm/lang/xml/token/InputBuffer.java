package com.wm.lang.xml.token;

import java.io.IOException;
import java.io.Reader;

/**
 * A source buffer that is read character by character, with marks,
 * push-back and inserted text.
 */
public interface InputBuffer extends SourceBuffer
{
    /** Reads the next character; -1 at the end. */
    int getNext() throws IOException;

    int getCurrent();

    int getLast();

    int getPosition();

    void gotoPosition(int pos);

    boolean readUntil(int matchChar) throws IOException;

    boolean readUntil(String s) throws IOException;

    void pushBack();

    void pushBack(int count);

    void mark();

    void reset();

    String getSelection(int offset);

    void write(String s);

    void write(char[] chars, int offset, int count);

    void overwrite(char c);

    void pushReader(Reader reader);

    void truncate();

    void close();

    String getBaseStreamUrl();
}
