package com.wm.lang.xml.token;

import com.wm.util.List;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * The BlockInputBuffer is the base class for all read-only input buffers
 * that are backed by a character Reader.  It reads input into a list
 * of character blocks on demand.
 *
 */
public abstract class BlockInputBuffer implements InputBuffer
{
    /** Size in characters of each input block. */
    static final int BLOCK_SIZE      = 8192; 

    /** Initial capacity of input block list. */
    static final int INITIAL_CAPACITY = 32; 

    // shift/mask arithmetic assumes BLOCK_SIZE is an integer power-of-2
    static final int BLOCK_SIZE_POW2 = 13;

    /** Marks a purged block */
    static final String purgeText = "*PURGED*";
    /**
     * Shared by every instance and built lazily on the first purge that gets past the early
     * returns; purged slots in every buffer point at this one array, so it must never be written
     * to.
     */
    static char[] purgeBlock = null;

    /** The Reader from which data is read. */
    Reader reader;

    /**
     * The blocks of character data read so far, as a List of char[].
     */
    List blockList = new List(INITIAL_CAPACITY);
    /** Index of current character block. */
    int blockNumber = -1; 
    /** Index of last character block (-1 == no blocks) */
    int lastBlockNumber = -1; 
    /** Current character block being read. */
    char[] block;
    /** Number of chars in last character block */
    int lastBlockSize; 
    /** Stream position of start of current block. */
    int blockStartPos = -BLOCK_SIZE; 
    /** Position in the block array. */
    int position = -1;    

    /** The marked character block. */
    char[] markBlock;
    /** The mark character block number. */
    int markBlockNumber;
    /** The mark position in the character block. */
    int markPosition;
    /** The mark start position in the block. */
    int markBlockStartPos;
    
    /** The current stream size; -1 == not known to be at end */
    int totalSize = -1; 

    /** Number of purged blocks */
    int purgedBlockCount;
    
    /**
     * Gets the character at the specified position.  The position
     * 0 is the start of the InputBuffer.  A position greater than
     * the size of the buffer is illegal.
     */
    public char getChar(int pos)
    {
        // Shift and mask split an absolute position into block index and offset; for example 8194
        // gives block 1, offset 2. Works only because BLOCK_SIZE is 2^13.
        int blocNum = pos>>BLOCK_SIZE_POW2;
        int position = pos&(BLOCK_SIZE-1);
        // No bounds check: a position in a block not yet read fails in the list lookup, and a
        // purged block returns filler text instead of the original data.
        char []blk = (char[])blockList.elementAt(blocNum);
        return blk[position];
    }

    /**
     * Get a string of characters as an absolute buffer range.
     * @param from the start position (inclusive; identical character numbering to getChar())
     * @param to the end position (exclusive)
     */
    public String getString(int from, int to)
    {
        return getOrAppendString(null, from, to);
    }

    /**
     * Append a string of characters as an absolute buffer range.
     * @param from the start position (inclusive; identical character numbering to getChar())
     * @param to the end position (exclusive)
     */
    public void appendString(StringBuffer toBuf, int from, int to)
    {
        getOrAppendString(toBuf, from, to);
    }

    /**
     * This hint to the InputBuffer indicates that data before the
     * specified position is no longer needed, and may be discarded.
     * Data before or after that position is still available,
     * as in getChar(), and the specification of the position is
     * identical to that of getChar().
     * <p>
     * Successive purges of 0, X, Y with Y > X are legal
     * and completely destroy data between X and Y.
     */
    public void purge(int offset)
    {
        int lastPurgeBlockNumber;
        
        // Nothing to purge before any block is read, or for offsets at or before the start of the
        // stream.
        if (offset <= 0 || lastBlockNumber < 0) return;
        
        // allow either the block containing position or the
        // preceding block to be purged, as long as we don't
        // purge the last partial block of the stream

        // get last "purgeable" block
        lastPurgeBlockNumber = offset>>BLOCK_SIZE_POW2; 
        // beyond what's full?
        if (lastPurgeBlockNumber > lastBlockNumber)
        {
            // Past the end of the data, every full block may go; a partial last block is kept, so
            // 2 full blocks plus a short third allow purging only blocks 0 and 1.
            lastPurgeBlockNumber = lastBlockNumber+1;
            if (lastBlockSize != BLOCK_SIZE) lastPurgeBlockNumber--;
        }
        // above what's already purged?
        if (lastPurgeBlockNumber <= purgedBlockCount)
        {
            return; // already purged
        }

        // generate purge text block, if we don't have one yet
        if (purgeBlock == null)
        {
            // Filled by repeating purgeText across the whole block, so a read from any offset in a
            // purged block returns recognizable marker text.
            purgeBlock = new char[BLOCK_SIZE];
            int maxj = purgeText.length();
            for (int i = 0, j = 0; i < BLOCK_SIZE; i++)
            {
                purgeBlock[i] = purgeText.charAt(j++);
                if (j == maxj) j = 0;
            }
        }

        // do the purge
        while (purgedBlockCount < lastPurgeBlockNumber)
        {
            // Replaces list entries only; block, markBlock or a saved readUntil start may still
            // hold the old array and keep reading real data.
            blockList.setElementAt(purgeBlock, purgedBlockCount++);
        }
    }

    /**
     * Return the absolute position of the end of the stream
     */
    public int size()
    {
        // Computed once the first block exists and cached; while more input is still to come the
        // value reflects only what has been read so far, because it is never recomputed.
        if (totalSize < 0 && lastBlockNumber >= 0)
        {
            // For example 2 full blocks and a last block of 100 chars give (2<<13)+100 = 16484.
            totalSize = (lastBlockNumber<<BLOCK_SIZE_POW2) + lastBlockSize;
        }
        return totalSize;
    }

    /**
     * Return the current position in the input stream.
     */
    public int getPosition()
    {
        // Starts at -BLOCK_SIZE + -1 before any read; getNext adds BLOCK_SIZE on the first block,
        // so the first character read is at position 0.
        return blockStartPos+position;
    }

    /**
     * Return the last character retrieved from the stream.
     */
    public int getLast()
    {
        // Falls back to the previous block's last character when position is 0 at a block start;
        // returns -1 only at the very start of the stream.
        if (position > 0) return block[position-1];
        if (blockNumber > 0)
        {
            char blk[] = (char []) blockList.elementAt(blockNumber-1);
            return blk[BLOCK_SIZE-1];
        }
        return -1;
    }

    /**
     * Return the current character in the stream (next to be read).
     */
    public int getCurrent()
    {
        if (position >= 0)
            return block[position];
        return -1;
    }

    /**
     * Goes to the specified position in the buffer.
     */
    public void gotoPosition(int p)
    {
        // Requires p to fall in a block already read; blockStartPos is recomputed so getPosition()
        // returns p afterwards.
        blockNumber = (p)>>BLOCK_SIZE_POW2;
        position = (p)&(BLOCK_SIZE-1);
        block = (char []) blockList.elementAt(blockNumber);
        blockStartPos = blockNumber<<BLOCK_SIZE_POW2;
    }

    /**
     * Read until we hit a specific character or end of stream.
     */
    public boolean readUntil(int matchChar)
        throws IOException
    {
        int cp;
        while ((cp = getNext()) != matchChar && cp != -1); 
        if (cp == -1) return false;
        return true;
    }

    /**
     * Read until we hit a specific character sequence or end of stream.
     */
    public boolean readUntil(String s)
        throws IOException
    {
        if (s == null) return false;
        if (s.length() == 1) return readUntil(s.charAt(0));
        
        // On success the position is left on the last character of s, not after it.
        final int lastChar = s.length()-1;
        int firstChar  = s.charAt(0);
        
        // remember start of sequence
        char[] blockS = null;
        int blockNumberS = 0;
        int positionS = 0;
        int blockStartS = 0;
        
        // current position in sequence
        int curr = 0;
        
        while (true)
        {
            int cp = getNext();
            if (cp == -1) return false;
            
            // firstChar is reused as the next expected character of s; curr counts how many
            // already matched.
            if (cp == firstChar)
            {
                // if start of sequence, remember position
                if (curr == 0)
                {
                    blockS = block;
                    blockNumberS = blockNumber;
                    positionS = position;
                    blockStartS = blockStartPos;
                }
                
                // Reaching curr == s.length() means the whole sequence matched.
                if (++curr == lastChar+1)
                {
                    return true;
                }
                else
                {
                    // next char to find...
                    firstChar = s.charAt(curr);
                    continue;
                }
            }
            
            // partial match failed?
            if (curr > 0)
            {
                // reset it all back
                curr = 0;
                firstChar = s.charAt(0);
                block = blockS;
                blockNumber = blockNumberS;
                position = positionS;
                blockStartPos = blockStartS;
            }
        }
    }

    /**
     * Push back the specified character so it will be read again.
     */
    public void pushBack()
    {
        pushBack(1);
    }

    /**
     * Push back the specified number of characters so it will be
     * read again.
     */
    public void pushBack(int cnt)
    {
        position -= cnt;
        if (position < 0) 
        {
            // A pushback that still lands in the previous block is handled by stepping back one
            // block; for example position 3 minus 10 gives -7, then 8185 in the prior block.
            if (position >= -BLOCK_SIZE)
            {
                if (blockNumber == 0)
                {
                    // pushback too far; just go to start of stream
                    position = -1;
                }
                else
                {
                    // the fast case
                    block = (char []) blockList.elementAt(--blockNumber);
                    position += BLOCK_SIZE;
                    blockStartPos -= BLOCK_SIZE;
                }
            }
            else
            {
                // the slow way
                gotoPosition(blockStartPos+position);
            }
        }
    }

    /**
     * Set a mark at the current position as a place to come back to.
     */
    public void mark()
    {
        // Stores the block array itself, so a reset after a purge of the marked block still
        // returns the original characters for reading.
        markBlock = block;
        markBlockNumber = blockNumber;
        markPosition = position;
        markBlockStartPos = blockStartPos;
    }

    /**
     * Return to the the current marked location in the stream.
     */
    public void reset()
    {
        block = markBlock;
        blockNumber = markBlockNumber;
        position = markPosition;
        blockStartPos = markBlockStartPos;
    }
    
    /**
     * Get the selection from the mark to the current position, plus the
     * specified relative offset.
     */
    public String getSelection(int offset)
    {
        int newPosition;
        int newBlockNumber;
        
        if (offset == 0)
        {
            // Selection runs from the mark through the current character inclusive.
            return getOrAppendString(null, markBlockNumber, markPosition, blockNumber, position);
        }
        newPosition = position+offset;
        // Fast case: offset stays inside the current block, so only the position changes.
        if (newPosition >= 0 && newPosition < BLOCK_SIZE)
        {
            return getOrAppendString(null, markBlockNumber, markPosition, blockNumber, newPosition);
        }
        
        // Otherwise convert to an absolute position and split it again, which also handles offsets
        // reaching into other blocks.
        newPosition += blockStartPos;
        newBlockNumber = newPosition>>BLOCK_SIZE_POW2;
        newPosition = newPosition&(BLOCK_SIZE-1);
        return getOrAppendString(null, markBlockNumber, markPosition, newBlockNumber, newPosition);
    }
    
    /**
     * If the reader is a WmDocReader, return its base stream URL;
     * otherwise return null.
     */
    public String getBaseStreamUrl()
    {
        if (reader instanceof WmDocReader)
        {
            return ((WmDocReader) reader).getBaseStreamUrl();
        }
        return null;
    }
    
    /**
     * Get a string between two positions, or append it to
     * a StringBuffer.
     */
    String getOrAppendString(StringBuffer sbuf, int from, int to)
    {
        int fBlock, fPos;
        int tBlock, tPos;

        fBlock = from>>BLOCK_SIZE_POW2;
        fPos = from&(BLOCK_SIZE-1);
        // 'to' is exclusive, so the inclusive end is to-1; for example from 8190 to 8194 spans
        // block 0 offset 8190 through block 1 offset 1.
        tBlock = (to-1)>>BLOCK_SIZE_POW2;
        tPos = (to-1)&(BLOCK_SIZE-1);
        
        return getOrAppendString(sbuf, fBlock, fPos, tBlock, tPos);
    }
    
    /**
     * Get a string between two positions, or append it to
     * a StringBuffer.
     */
    String getOrAppendString(
        StringBuffer sbuf, int fBlock, int fPos, int tBlock, int tPos)
    {
        if (fBlock != tBlock) // one or more whole blocks... 
        {
            // don't blow up when user forgets nextChar before 
            // START_ELEMENT...
            if (tBlock < fBlock) return "";
            
            if (sbuf == null)
            {
                // need char array for whole string
                int arSiz = ((tBlock-fBlock)<<BLOCK_SIZE_POW2)+(tPos-fPos)+1;
                char []newV = new char[arSiz];
                char []fBlockV = (char []) blockList.elementAt(fBlock);
                int toPos = 0;
                System.arraycopy(fBlockV, fPos, newV, toPos, 
                                 BLOCK_SIZE-fPos);
                toPos = BLOCK_SIZE-fPos;
                while (++fBlock < tBlock)
                {
                    fBlockV = (char []) blockList.elementAt(fBlock);
                    System.arraycopy(fBlockV, 0, newV, toPos, BLOCK_SIZE);
                    toPos += BLOCK_SIZE;
                }
                // and the last block
                fBlockV = (char []) blockList.elementAt(tBlock);
                System.arraycopy(fBlockV, 0, newV, toPos, tPos+1);
                return new String(newV);
            }
            else
            {
                // append to string buffer
                char []fBlockV = (char []) blockList.elementAt(fBlock);
                sbuf.append(fBlockV, fPos, BLOCK_SIZE-fPos);
                while (++fBlock < tBlock)
                {
                    fBlockV = (char []) blockList.elementAt(fBlock);
                    sbuf.append(fBlockV, 0, BLOCK_SIZE);
                }
                // and the last block
                fBlockV = (char []) blockList.elementAt(tBlock);
                sbuf.append(fBlockV, 0, tPos+1);
                return null;
            }
        }
        else
        {
            // all in same block
            // don't blow up when user forgets nextChar before 
            // START_ELEMENT...
            if (tPos < fPos) return "";

            if (sbuf == null)
            {
                return new String((char[]) blockList.elementAt(fBlock), 
                                  fPos, tPos+1-fPos);
            }
            else
            {
                sbuf.append((char[]) blockList.elementAt(fBlock), 
                            fPos, tPos+1-fPos);
                return null;
            }
        }
    }
    
    
    /**
     * Create an inputbuffer like this one instance.  This must be
     * overridden in subclasses.
     */
    abstract InputBuffer createLikeInstance(Reader reader);
    
    
    /**
     * Self-test driver: prints results for a visual check of block crossings, pushback, marks,
     * selections and purges; it asserts nothing.
     */
    static public void baseMain(String args[], BlockInputBuffer origBuffer) 
    throws IOException
    {
        String str;
        InputBuffer buffer;
        int i;
        StringBuffer sbuf;
        
        System.out.println("Note: BLOCK_SIZE = "+BLOCK_SIZE);


        // Test value extraction across two blocks
        // by reading 2 chars into the second block
        // Test for going to end of stream
        int offset = BLOCK_SIZE+2;
        System.out.println("Testing read until end...");
        buffer = getTestBuffer(origBuffer, offset);
        while (buffer.getNext() != -1) ;
        showString(buffer, 0, offset);
        
        // Test for block transitions
        // Test for return chars for end-of-block offset
        int hal = 100;
        int off = (BLOCK_SIZE*3) - hal;
        System.out.println("Testing getNext()...");
        buffer = getTestBuffer(origBuffer, off+hal);
        sbuf = new StringBuffer();
        for (i = 0; i < hal; i++)
        {
            char ch = (char) buffer.getNext();
            // The char cast makes -1 into 0xFFFF, so this comparison never matches; a short stream
            // shows up as a shorter string instead.
            if (ch == -1)
            {
                System.out.println("prematurely hit EOF"); 
                break;
            }
            sbuf.append(ch);
        }
        str = sbuf.toString();
        showString(str, 0, hal);

        System.out.println("Testing getLast() in middle of block...");
        System.out.println("  getLast() = '"+(char) buffer.getLast()+"'");

        System.out.println("Testing read until end of first block...");
        sbuf = new StringBuffer();
        for ( ; i < BLOCK_SIZE; i++)
        {
            char ch = (char) buffer.getNext();
            if (ch == -1)
            {
                System.out.println("prematurely hit EOF"); 
                break;
            }
            sbuf.append(ch);
        }
        str = sbuf.toString();
        showString(str, hal, BLOCK_SIZE);

        System.out.println("Testing getLast() at end of first block...");
        System.out.println("  getLast() = '"+(char) buffer.getLast()+"'");

        System.out.println("Testing getNext() into second block...");
        System.out.println("  getNext() = '"+(char) buffer.getNext()+"'");

        System.out.println("Testing getLast() at start of second block...");
        System.out.println("  getLast() = '"+(char) buffer.getLast()+"'");

        System.out.println("Testing pushBack(10) into previous block + getNext() across blocks...");
        System.out.println("  Note: mark() is called immediately after pushBack(10).");
        buffer.pushBack(10);
        buffer.mark();
        sbuf = new StringBuffer();
        for (i -= 10; i < BLOCK_SIZE+10; i++)
        { 
            char ch = (char) buffer.getNext();
            if (ch == -1)
            {
                System.out.println("prematurely hit EOF"); 
                break;
            }
            sbuf.append(ch);
        }
        str = sbuf.toString();
        showString(str, BLOCK_SIZE-9, BLOCK_SIZE+11);

        System.out.println("Testing reset() to mark; should be same output as before...");
        buffer.reset();
        sbuf = new StringBuffer();
        for (i -= 20; i < BLOCK_SIZE+10; i++)
        { 
            char ch = (char) buffer.getNext();
            if (ch == -1)
            {
                System.out.println("prematurely hit EOF"); 
                break;
            }
            sbuf.append(ch);
        }
        str = sbuf.toString();
        showString(str, BLOCK_SIZE-9, BLOCK_SIZE+11);

        System.out.println("Testing getSelection(0) after reading 10 more chars...");
        for ( ; i < BLOCK_SIZE+20; i++)
        { 
            char ch = (char) buffer.getNext();
            if (ch == -1)
            {
                System.out.println("prematurely hit EOF"); 
                break;
            }
        }
        str = buffer.getSelection(0);
        showString(str, BLOCK_SIZE-10, BLOCK_SIZE+21);

        System.out.println("Testing getSelection(-10) immediately afterwards...");
        str = buffer.getSelection(-10);
        showString(str, BLOCK_SIZE-10, BLOCK_SIZE+11);

        System.out.println("Testing getSelection(-20) immediately afterwards...");
        str = buffer.getSelection(-20);
        showString(str, BLOCK_SIZE-10, BLOCK_SIZE);

        System.out.println("Testing getSelection(-22) immediately afterwards...");
        str = buffer.getSelection(-22);
        showString(str, BLOCK_SIZE-10, BLOCK_SIZE-2);

        System.out.println("Testing reading until end of buffer...");
        int prefixSz = buffer.getPosition();
        while (buffer.getNext() != -1) ;
        showString(buffer, prefixSz, off+hal);

        System.out.println("Testing reading to end of buffer that doesn't fill last block...");
        buffer = getTestBuffer(origBuffer, (BLOCK_SIZE*3)/2);
        while (buffer.getNext() != -1) ;
        showString(buffer, 0, (BLOCK_SIZE*3)/2);

        System.out.println("Testing readUntil('9') and getPosition()...");
        buffer = getTestBuffer(origBuffer, BLOCK_SIZE/32);
        buffer.readUntil('9');
        System.out.println("  getPosition() = "+buffer.getPosition());
        showString(buffer, 0, buffer.getPosition()+1);

        System.out.println("Testing readUntil(\"1:1\") and getPosition()...");
        buffer = getTestBuffer(origBuffer, BLOCK_SIZE*3);
        buffer.readUntil("1:1");
        System.out.println("  getPosition() = "+buffer.getPosition());
        showString(buffer, 0, buffer.getPosition()+1);

        System.out.println("Testing one block for single-block retrievals...");
        buffer = getTestBuffer(origBuffer, BLOCK_SIZE/32);
        while (buffer.getNext() != -1) ;
        prefixSz = BLOCK_SIZE/32;
        showString(buffer, 0, prefixSz);
        showString(buffer, 0, 1);
        showString(buffer, 0, 10);
        showString(buffer, prefixSz-1, prefixSz);
        showString(buffer, prefixSz-10, prefixSz);
        showString(buffer, hal, hal*2);

        System.out.println("Testing multi-block for single-block retrievals...");
        prefixSz = 3;
        buffer = getTestBuffer(origBuffer, BLOCK_SIZE*prefixSz);
        while (buffer.getNext() != -1) ;
        showString(buffer, 0, 10);
        showString(buffer, BLOCK_SIZE-10, BLOCK_SIZE);
        showString(buffer, BLOCK_SIZE, BLOCK_SIZE+10);
        showString(buffer, (prefixSz-1)*BLOCK_SIZE, (prefixSz-1)*BLOCK_SIZE+10);
        showString(buffer, prefixSz*BLOCK_SIZE-10, prefixSz*BLOCK_SIZE);

        System.out.println("Testing multi-block for cross-block retrievals...");
        prefixSz = 3;
        buffer = getTestBuffer(origBuffer, BLOCK_SIZE*prefixSz);
        while (buffer.getNext() != -1) ;
        showString(buffer, 0, prefixSz*BLOCK_SIZE);
        showString(buffer, BLOCK_SIZE-10, BLOCK_SIZE+10);
        showString(buffer, (prefixSz-1)*BLOCK_SIZE-10, (prefixSz-1)*BLOCK_SIZE+10);
        showString(buffer, BLOCK_SIZE-10, (prefixSz-1)*BLOCK_SIZE+10);


        System.out.println("Testing purge of first block from first block");
        int nblock = 5;
        buffer = getTestBuffer(origBuffer, BLOCK_SIZE*nblock);
        for (i = 0; i < 256; i++) buffer.getNext();
        buffer.purge(0);
        showString(buffer, 0, i);
        buffer.purge(100);
        showString(buffer, 0, i);

        System.out.println("Testing purge of second block from second block");
        for ( ; i < BLOCK_SIZE*1+100; i++) buffer.getNext();
        buffer.purge(BLOCK_SIZE);
        showString(buffer, 0, i);
        buffer.purge(BLOCK_SIZE*1+50);
        showString(buffer, 0, i);

        System.out.println("Testing purge of middle of 2nd block from 3rd block");
        for ( ; i < BLOCK_SIZE*2+100; i++) buffer.getNext();
        buffer.purge(BLOCK_SIZE*1+100);
        showString(buffer, 0, BLOCK_SIZE);
        showString(buffer, BLOCK_SIZE+1, BLOCK_SIZE*2);
        showString(buffer, BLOCK_SIZE*2+1, BLOCK_SIZE*2+100);

        System.out.println("Testing purge of blocks 1-4 from block 5");
        for ( ; i < BLOCK_SIZE*4+100; i++) buffer.getNext();
        buffer.purge(BLOCK_SIZE*4+50);
        showString(buffer, BLOCK_SIZE, BLOCK_SIZE*4);
        showString(buffer, BLOCK_SIZE*4+1, BLOCK_SIZE*4+50);

        System.out.println("Testing purge of last block after completing read");
        for ( ; i < BLOCK_SIZE*5; i++) buffer.getNext();        
        buffer.purge(BLOCK_SIZE*5);
        showString(buffer, BLOCK_SIZE*4+1, BLOCK_SIZE*5);
    }
    
    /**
     * Fills the data with repeated "block:offset " labels of their own start positions, so a
     * printed fragment shows where it came from.
     */
    static InputBuffer getTestBuffer(BlockInputBuffer prototype, int size)
    {
        final char[] testChars = new char[size];
        String writing = new String(getPositionString(0)+" ");
        int blockNum = 0;
        int blockOffset = 0;
        for (int i = 0, j = 0; i < size; i++)
        {
            testChars[i] = writing.charAt(j);
            if (++blockOffset == BlockInputBuffer.BLOCK_SIZE)
            {
                blockOffset = 0;
                blockNum++;
            }
            if (++j == writing.length()) 
            {
                j = 0;
                writing = new String(getPositionString(i+1)+" ");
            }
        }
        
        final StringReader sReader;
        sReader = new StringReader(new String(testChars));
        return prototype.createLikeInstance(sReader);
    }
    
    static void readToEnd(InputBuffer testBuf) 
    throws IOException
    {
        while (testBuf.getNext() != -1) ;
    }
    
    static void showString(InputBuffer testBuf, int from, int to)
    {
        String str = testBuf.getString(from, to);
        showString(str, from, to);
    }

    static void showString(String str, int from, int to)
    {
        int len = str.length();
        if (len > 20) str = str.substring(0, 10)+" ... "+str.substring(len-10, len);
        System.out.println("  getString("+getPositionString(from)+", "+
                           getPositionString(to)+") => length "+len+
                           ", \""+str+"\"");
    }
    
    /**
     * Formats a position as block:offset, for example 8194 as "1:2".
     */
    static String getPositionString(int i)
    {
        int blockNum = i>>BlockInputBuffer.BLOCK_SIZE_POW2;
        int offset = i&(BlockInputBuffer.BLOCK_SIZE-1);
        return new String(blockNum+":"+offset);
    }
}
