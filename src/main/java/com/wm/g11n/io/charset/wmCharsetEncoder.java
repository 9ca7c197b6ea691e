package com.wm.g11n.io.charset;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;

/**
 * Three-stage lookup encoder; stateful charsets switch modes with shift bytes 14 and 15.
 */
public class wmCharsetEncoder extends CharsetEncoder {

    float m_minBytesPerChar;

    /**
     * Equal to SINGLE_BYTE, so a fresh or reset encoder starts in single-byte mode.
     */
    protected static final int UNDEFINED_STATE = 1;
    protected static final int SINGLE_BYTE = 1;
    protected static final int MULTI_BYTE = 2;

    protected char[] m_Stage1 = null;
    protected int[] m_Stage2 = null;
    protected byte[] m_Stage3 = null;

    protected int m_state = UNDEFINED_STATE;
    protected byte[] m_Replacement = {'?'};

    protected boolean m_isStateful = false;

    /**
     * Initializes a new encoder.  The new encoder will have the given
     * bytes-per-char values.
     *
     * @param cs              The charset that created this encoder
     * @param averageBytesPerChar A positive float value indicating the expected
     *                        number of bytes that will be produced for each
     *                        input character
     * @param maxBytesPerChar A positive float value indicating the maximum
     *                        number of bytes that will be produced for each
     *                        input character
     * @param p_stage1        Stage 1 of: character to char
     * @param p_stage2        Stage 2 of: character to int
     * @param p_stage3        Stage 3 of: int to byte
     */
    public wmCharsetEncoder(Charset cs, float minBytesPerChar,
                            float averageBytesPerChar, float maxBytesPerChar,
                            char[] p_stage1, int[] p_stage2, byte[] p_stage3,
                            boolean p_isStateful, byte[] replacement) {
        super(cs, averageBytesPerChar, maxBytesPerChar);
        m_minBytesPerChar = minBytesPerChar;
        m_Stage1 = p_stage1;
        m_Stage2 = p_stage2;
        m_Stage3 = p_stage3;
        m_isStateful = p_isStateful;
        if (replacement != null)
            m_Replacement = replacement;
    }

    /**
     * Resets the internals of the encoder back to the initial state
     */
    protected void implReset() {
        m_state = UNDEFINED_STATE;
        return;
    }

    protected void implReplaceWith(byte[] newReplacement) {
        m_Replacement = newReplacement;
    }

    /**
     * A stateful charset left in multi-byte mode is shifted back to single-byte mode.
     */
    protected CoderResult implFlush(ByteBuffer out) {
        if ( m_isStateful && m_state == MULTI_BYTE ) {
            if ( out.remaining() < 1 )
                return CoderResult.OVERFLOW;
            out.put((byte)15);
            m_state = SINGLE_BYTE;
        }
        return CoderResult.UNDERFLOW;
    }

    /**
     * On a stateful charset, writes the shift byte that n mapped bytes need (one byte: single-byte
     * mode, more: multi-byte mode) when the mode changes; m_state follows each shift so later
     * chars see the current mode.
     */
    private void shiftFor(ByteBuffer out, int n) {
        if ( !m_isStateful )
            return;
        if ( m_state == MULTI_BYTE && n == SINGLE_BYTE ) {
            out.put((byte)15);
            m_state = SINGLE_BYTE;
        }
        if ( m_state == SINGLE_BYTE && n > SINGLE_BYTE ) {
            out.put((byte)14);
            m_state = MULTI_BYTE;
        }
    }


    /**
     * Checks whether the character can be encoded.
     *
     * @param c The given character
     * @return <tt>true</tt> if, and only if, the input character has
     *         a one to one mapping to a target byte sequence for this encoder.
     */
    public boolean canEncode(char c) {
        if ( getBytes(c) != -1 )
            return true;
        else
            return false;
    }


    /**
     * Looks up the byte sequence of a character. The result holds the offset
     * into stage 3 shifted left by 3 and the number of bytes in the low 3 bits,
     * or -1 if the character is not mapped.
     */
    protected int getBytes(int c) {
        // Stage 1 is indexed by the top bits of c (c >> 10); an entry of 1024 marks a block with
        // no mappings.
        int offset = (int)m_Stage1[c >> 10];
        if ( offset == 1024 )
            return -1;
        // Stage 2 picks the 16-char row; for c = 0x41, index is offset*64 + 4.
        offset = m_Stage2[offset * 64 + (c >> 4) % 64];
        if ( offset == -1 )
            return -1;
        // Each char owns maxBytesPerChar consecutive bytes in stage 3; a zero byte ends the
        // sequence early.
        offset = (int)((offset * 16 + c % 16) * maxBytesPerChar());
        int size=0;
        for ( int i=0 ; i < maxBytesPerChar() ; i++ ) {
            // A zero first byte means unmapped, except for c == 0, which encodes as a zero byte.
            if ( m_Stage3[offset + i] == 0 && ( c != 0 || i != 0) ) {
                if ( i == 0 )
                    return -1;
                else
                    return (offset << 3) + size + 1;
            }
            else {
                size = i;
            }
        }
        return (offset << 3) + size + 1;
    }

    protected int getNextUnicodeChar(CharBuffer in) throws BufferUnderflowException, MalformedInputException {
        int res = -1;
        try {
            res = in.get();
            if (res >= 0xd800 && res <= 0xdbff) {
                int highsurr = in.get();
                if (highsurr >= 0xdc00 && highsurr <= 0xdfff) {
                    // The combined value adds the 0x10000 base, so U+10000 yields 0x10000.
                    res = ((res - 0xd800) << 10) + (highsurr - 0xdc00) + 0x10000;
                } else {
                    // Rewinds to the first surrogate so the malformed length of 1 starts at the
                    // bad char.
                    in.position(in.position() - 2);
                    throw new MalformedInputException(1);
                }
            } else if (res >= 0xdc00 && res <= 0xdfff) {
                in.position(in.position() - 1);
                throw new MalformedInputException(1);
            }
            return res;
        } catch (BufferUnderflowException ex) {
            // A lone high surrogate at the end of input is left unconsumed and underflow is
            // reported.
            if (res != -1)
                in.position(in.position() - 1);
            throw ex;
        }
    }

    /**
     * Encodes characters into bytes until the input runs out, the output
     * buffer is full, or an error is reported.
     *
     * @param in
     *         The input character buffer
     *
     * @param out
     *         The output byte buffer
     * @return A coder-result object describing the reason for termination
     */

    protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
        try {
            // Encoding resumes here after a malformed sequence was ignored or replaced
            while ( true ) {
                try {
                    while ( out.remaining() != 0 ) {
                        int oldposition = in.position();
                        int c = getNextUnicodeChar(in);
                        int m = getBytes(c);
                        if ( m > 0 ) {
                            // Room must cover the mapped bytes plus one shift byte if the mode
                            // changes.
                            if (    out.remaining() <
                                    (m & 7) +
                                    (m_isStateful && m_state == MULTI_BYTE && (m % 8 == SINGLE_BYTE) ? 1 : 0) +
                                    (m_isStateful && m_state == SINGLE_BYTE && (m % 8 > SINGLE_BYTE) ? 1 : 0) ) {
                                // Rewind so the char is encoded again once the caller frees space.
                                in.position(oldposition);
                                return CoderResult.OVERFLOW;
                            }
                            shiftFor(out, m % 8);
                            for ( int i=0 ; i < (m & 7) ; i++ ) {
                                out.put(m_Stage3[(m >> 3) + i]);
                            }
                        }
                        else {
                            if (unmappableCharacterAction() == CodingErrorAction.IGNORE)
                                continue;
                            if (unmappableCharacterAction() == CodingErrorAction.REPLACE) {
                                shiftFor(out, m_Replacement.length % 8);
                                out.put(m_Replacement);
                                continue;
                            }
                            if (unmappableCharacterAction() == CodingErrorAction.REPORT) {
                                int length = in.position() - oldposition;
                                in.position(oldposition);
                                return CoderResult.unmappableForLength(length);
                            }
                        }
                    }
                    return CoderResult.OVERFLOW;
                } catch (java.nio.charset.MalformedInputException ex) {
                    // IGNORE skips the malformed char, then the outer loop resumes encoding.
                    if (malformedInputAction() == CodingErrorAction.IGNORE)
                        in.position(in.position() + ex.getInputLength());
                    if (malformedInputAction() == CodingErrorAction.REPLACE) {
                        shiftFor(out, m_Replacement.length % 8);
                        out.put(m_Replacement);
                        in.position(in.position() + ex.getInputLength());
                    }
                    if (malformedInputAction() == CodingErrorAction.REPORT)
                        return CoderResult.malformedForLength(ex.getInputLength());
                }
            }
        } catch (BufferOverflowException ex) {
            // A put with no room, including replacement output, ends as OVERFLOW after partial
            // writes.
            return CoderResult.OVERFLOW;
        } catch (BufferUnderflowException ex) {
            // Underflow from reading past the end means all input was consumed.
            return CoderResult.UNDERFLOW;
        }
    }
}
