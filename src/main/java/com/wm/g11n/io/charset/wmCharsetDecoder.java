/*
 * Decodes bytes to UTF-16 chars with a table-driven state machine that keeps its position between
 * calls. Each byte, read as 0–255, picks an int entry in the row of the current state. A
 * non-terminal entry adds its low 24 bits to m_Offset and moves to its next state, so a multi-byte
 * sequence builds up an index. A terminal entry's action code says whether to emit a char packed
 * in the entry, a char looked up in m_Values at the built-up offset, a skip, or an error. The last
 * committed input position and state are saved so that running out of input or output, or an
 * error, can rewind to a sequence boundary.
 */
package com.wm.g11n.io.charset;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

public class wmCharsetDecoder  extends CharsetDecoder {
    
    protected Charset m_Charset;
    
    /**
     * Bit 31 is the terminal flag, so any negative table entry is terminal.
     */
    static final boolean isTerminal( int _p_State ) {
        if ( (_p_State & 0x80000000) != 0 )
            return true;
        else
            return false;
    }
    
    /**
     * Bits 24–30 give up to 128 states; for example entry 0x83000000 is terminal and moves to
     * state 3.
     */
    static final int nextState( int _p_State ) {
        return (_p_State & 0x7f000000) >> 24;
    }
    
    /**
     * Low 24 bits; a non-terminal entry adds them to m_Offset.
     */
    static final long getOffset( int _p_State ) {
        return (_p_State & 0x00ffffff);
    }
    
    /**
     * Bits 20–23, so 0..15; these bits overlap getOffset and only carry this meaning on terminal
     * entries.
     */
    static final int getActionCode( int _p_State ) {
        return (_p_State & 0x00f00000) >> 20;
    }
    
    static final char getBMPValue( int _p_State ) {
        return (char)(_p_State & 0x0000ffff);
    }
    
    static final long getNonBMPValue( int _p_State ) {
        return (_p_State & 0x000fffff);
    }
    
    /**
     * Low 9 bits, 0..511, added to m_Offset to select the final slot in m_Values.
     */
    static final long getFinalOffset( int _p_State ) {
        return (_p_State & 0x000001ff);
    }
    
    /**
     * Laid out as 256 ints per state, so the table length must be a multiple of 256 and cover
     * every state any entry can move to.
     */
    protected int m_Statetable[] = null;
    protected char m_Values[] = null;
    /**
     * Low surrogate that did not fit in the previous output buffer; 0 means nothing is pending.
     */
    protected char m_charPipeLine;
    
    /**
     * Kept here through the impl hooks below, and decodeLoop reads these fields to choose error
     * handling.
     */
    protected CodingErrorAction m_MalformedAction = CodingErrorAction.REPLACE;
    protected CodingErrorAction m_UnmappableAction = CodingErrorAction.REPLACE;
    
    protected void implOnMalformedInput(CodingErrorAction newAction) {
        m_MalformedAction = newAction;
    }
    
    protected void implOnUnmappableCharacter(CodingErrorAction newAction) {
        m_UnmappableAction = newAction;
    }
    
    /**
     * Both persist across decodeLoop calls so a sequence split between input buffers resumes;
     * state 0 is the start row.
     */
    int m_CurrentState=0;
    int m_Offset;
    
    /**
     * The tables are stored as given, not copied.
     */
    public wmCharsetDecoder(Charset cs, float averageCharsPerByte, float maxCharsPerByte, int[] stateTable, char[] Values) {
        super(cs, averageCharsPerByte, maxCharsPerByte);
        if ( cs == null || stateTable == null || Values == null )
            throw new IllegalArgumentException();
        m_Charset = cs;
        m_Statetable = stateTable;
        m_Values = Values;
        
    }
    
    
    
    
    /**
     * Decodes bytes into characters by walking the state table until the
     * input runs out, the output buffer is full, or an error is reported.
     *
     * @param in
     *         The input byte buffer
     *
     * @param out
     *         The output char buffer
     *
     * @return A coder-result object describing the reason for termination
     */

    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
        // Commit point: only these are restored on a rewind.
        int lastvalidpos = in.position();
        int lastvalidstate = m_CurrentState;
        try {
            // The pending low surrogate must go out before anything new so the pair stays in
            // order.
            if ( m_charPipeLine != 0 && out.hasRemaining() ) {
                out.put(m_charPipeLine);
                m_charPipeLine = 0;
            }
            while ( out.hasRemaining() ) {
                int index;
                int code;
                // At the end of input this throws BufferUnderflowException, which the catch below
                // turns into UNDERFLOW.
                byte currentByte = in.get();
                // Maps the signed byte to 0..255, for example -1 becomes 255.
                if (currentByte >= 0)
                    index = (int)currentByte;
                else
                    index = 256 + (int)currentByte;
                // For example state 2 and byte 0x41 read entry 2*256+65 = 577.
                code = m_Statetable[(m_CurrentState * 256) + index];
                // The next state is taken from the entry before the action runs, terminal or not.
                m_CurrentState = nextState( code );
                if ( isTerminal( code ) ) {
                    boolean bUnmappable = false;
                    switch ( getActionCode( code ) ) {
                        case 0:
                            // BMP char and reset to startstate
                        case 2:
                            // BMP char and stay in current state
                            out.put(getBMPValue( code ));
                            lastvalidpos = in.position();
                            lastvalidstate = m_CurrentState;
                            break;
                        case 1:
                            // Non-BMP char and reset to startstate
                        case 3:
                            // Non-BMP char and stay in current state
                            int mychar = (int)getNonBMPValue( code );
                            // Adds 0x10000 to the 20-bit value, so the result is always above
                            // 0xffff and the else branch cannot be taken.
                            mychar += 0x10000;
                            if ( mychar > 0xffff ) {
                                // Example: 0x10000 gives 0xd800 + 0 here and 0xdc00 + 0 as the
                                // low half.
                                out.put((char)(0xd800 + ((mychar - 0x10000) >> 10)));
                                // The char cast keeps only the low ten bits above 0xdc00; if the
                                // output filled after the high half, the low half waits in
                                // m_charPipeLine.
                                if ( out.remaining() > 0 )
                                    out.put((char)(0xdc00 + (mychar & ~0xfc00)));
                                else
                                    m_charPipeLine = (char)(0xdc00 + (mychar & ~0xfc00));
                            }
                            else {
                                out.put( (char)mychar );
                            }
                            lastvalidpos = in.position();
                            lastvalidstate = m_CurrentState;
                            break;
                        case 4:
                            // Single table char at the built-up offset; this case commits the
                            // position but not the state.
                            m_Offset += getFinalOffset( code );
                            out.put(m_Values[m_Offset]);
                            lastvalidpos = in.position();
                            break;
                        case 5:
                            m_Offset += getFinalOffset( code );
                            int tmpValue = m_Values[m_Offset];
                            // Case 5 reads a tagged slot: values up to 0xd7ff are plain BMP chars.
                            if ( tmpValue <= 0xd7ff ) {
                                out.put((char)tmpValue);
                                lastvalidpos = in.position();
                                lastvalidstate = m_CurrentState;
                                break;
                            }
                            else if ( tmpValue >= 0xd800 && tmpValue <= 0xdbff) {
                                out.put((char)tmpValue);
                                if ( out.remaining() > 0 )
                                    out.put(m_Values[m_Offset + 1]);
                                else
                                    m_charPipeLine = m_Values[m_Offset + 1];
                                lastvalidpos = in.position();
                                lastvalidstate = m_CurrentState;
                                break;
                            }
                            else if ( tmpValue >= 0xdc00 && tmpValue <= 0xdfff ) {
                                out.put((char)(tmpValue - 0x400));
                                if ( out.remaining() > 0 )
                                    out.put(m_Values[m_Offset + 1]);
                                else
                                    m_charPipeLine = m_Values[m_Offset + 1];
                                lastvalidpos = in.position();
                                lastvalidstate = m_CurrentState;
                                break;
                            }
                            else if ( tmpValue == 0xe000 || tmpValue == 0xe001 ) {
                                out.put(m_Values[m_Offset + 1]);
                                lastvalidpos = in.position();
                                lastvalidstate = m_CurrentState;
                                break;
                            }
                            else {
                                bUnmappable = true;
                                break;
                            }
    
                        case 6:
                            // Non-BMP char and reset to startstate
                            // Not implemented yet, treated as unmappable
                            bUnmappable = true;
                            break;
                        // Drops the byte with no output and no commit.
                        case 8:
                            // Skip this byte
                            break;
                        // Any other code (7, 9–15) is malformed; under IGNORE neither branch runs
                        // and the bytes are dropped.
                        default:
                            if ( m_MalformedAction == CodingErrorAction.REPLACE ) {
                                // If the replacement does not fit, rewinds to the commit point so
                                // the sequence is decoded again once there is room.
                                if (out.remaining() < replacement().length() ) {
                                    in.position(lastvalidpos);
                                    m_CurrentState = lastvalidstate;
                                    m_Offset = 0;
                                    return CoderResult.OVERFLOW;
                                }
                                else {
                                    in.position(lastvalidpos + 1);
                                    m_CurrentState = lastvalidstate;
                                    m_Offset = 0;
                                    out.put(replacement());
                                }
                            }
                            if ( m_MalformedAction == CodingErrorAction.REPORT ) {
                                // Length covers the bytes read since the last commit, for example
                                // position 12 after commit 10 gives 2.
                                int length = in.position() - lastvalidpos;
                                in.position(lastvalidpos + 1);
                                m_CurrentState = lastvalidstate;
                                m_Offset = 0;
                                return CoderResult.malformedForLength(length);
                            }
                    }
                    // Codes 5 and 6 set this flag; error handling then follows m_UnmappableAction.
                    if ( bUnmappable ) {
                        if ( m_UnmappableAction == CodingErrorAction.REPLACE ) {
                            // Under REPLACE the input is rewound to lastvalidpos only when the
                            // replacement does not fit, so the bytes are read again later.
                            if ( out.remaining() < replacement().length() ) {
                                in.position(lastvalidpos);
                                m_CurrentState = lastvalidstate;
                                m_Offset = 0;
                                return CoderResult.OVERFLOW;
                            }
                            out.put(replacement());
                        }
                        if ( m_UnmappableAction == CodingErrorAction.REPORT ) {
                            int length = in.position() - lastvalidpos;
                            // Under REPORT the input is left at the start of the unmappable bytes,
                            // with length covering them.
                            in.position(lastvalidpos);
                            m_CurrentState = lastvalidstate;
                            return CoderResult.unmappableForLength(length);
                        }
                        // Under IGNORE or after a replacement, the consumed bytes are committed.
                        lastvalidpos = in.position();
                        lastvalidstate = m_CurrentState;
                    }
                    // A terminal entry ends the sequence, so the offset starts again from 0.
                    m_Offset = 0;
                }
                else {
                    m_Offset += getOffset( code );
                }
            }
            // The loop ends only when the output is full.
            return CoderResult.OVERFLOW;
        } catch ( BufferUnderflowException ex ) {
            // Puts back a partly read sequence so the next call reads it again from its first byte
            // in the saved state.
            in.position(lastvalidpos);
            m_CurrentState = lastvalidstate;
            m_Offset = 0;
            return CoderResult.UNDERFLOW;
        } catch ( BufferOverflowException ex ) {
            in.position(lastvalidpos);
            m_CurrentState = lastvalidstate;
            m_Offset = 0;
            return CoderResult.OVERFLOW;
        }
    }
}
