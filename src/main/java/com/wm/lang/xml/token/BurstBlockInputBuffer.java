package com.wm.lang.xml.token;

import com.wm.lang.xml.token.resources.TokenCharConversionExceptionBundle;
import com.wm.util.Debug2;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedCharConversionException;

import java.io.BufferedInputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Class which manages a set of chunks of fixed size in memory.
 * This in turn can be thought of as if the entire data stream
 * had been read, so position can work as a linear index.
 * 
 */
public final class BurstBlockInputBuffer extends BlockInputBuffer
{
    static final int XML0001 = 1;
    static final int XMLPARSER002 = 2;

    /**
     * Creates a default BurstBlockInputBuffer.  This can be used as the
     * prototype for creating input buffers later; thereafter, createLikeInstance()
     * can be used to create instances which copy the state of this one.
     */
    public BurstBlockInputBuffer()
    {
    }

    /**
     * Constructs a BurstBlockInputBuffer using the specified character reader.
     */
    public BurstBlockInputBuffer(Reader reader)
    {
        this.reader = reader;
    }

    /**
     * Constructs a BurstBlockInputBuffer using the specified byte input stream.
     */
    public BurstBlockInputBuffer(InputStream is)
    {
        // Uses the encoding that EncUtil.getFileEncoding returns.
        this(is, EncUtil.getFileEncoding());
    }

    /**
     * Constructs a BurstBlockInputBuffer using the specified byte input stream.
     */
    public BurstBlockInputBuffer(InputStream is, String encoding)
    {            
        try
        {
            reader = new InputStreamReader(new BufferedInputStream(is), encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            // fall back to the platform default encoding
            JournalLogger.logError(XMLPARSER002, Debug2.FAC_XMLPARSER,
                                   encoding);
            // This path wraps the raw stream without the BufferedInputStream used above.
            reader = new InputStreamReader(is);
        }
    }

    public void write(String s)
    {
    }

    /**
     * Write the specified characters to this buffer at the current
     * location.  This may overwrite existing characters.
     */
    public void write(char[] chars, int offset, int count)
    {
        if (count == 0) return;
        
        // The first write creates block 0 and marks it full, so reads treat written data as a
        // complete block.
        if (lastBlockNumber == -1)
        {
            block = new char[BLOCK_SIZE];
            blockList.addElement(block);
            blockNumber = 0;
            blockStartPos = 0;
            position = 0;
            lastBlockNumber = 0;
            lastBlockSize = BLOCK_SIZE;
            blockStartPos = 0;
        }
        
        // spills over into further blocks?
        if (position + count > BLOCK_SIZE)
        {
            for (int i = 0; i < count; i++)
            {
                if (position == BLOCK_SIZE)
                {
                    block = new char[BLOCK_SIZE];
                    blockList.addElement(block);
                    position = 0;
                    blockNumber = ++lastBlockNumber;
                    blockStartPos += BLOCK_SIZE;
                }
                block[position++] = chars[offset++];
            }
            
            return;
        }
        else if (count == 1)
        {
            block[position++] = chars[offset];
        }
        else
        {
            System.arraycopy(chars, offset, block, position, count);
            position += count;            
        }
    }

    public void pushReader(Reader reader)
    {
    }

    /**
     *  Overwrite the current logical character with the specified
     * character.  This will leave current position unchanged.
     * This should only be used for speed-critical cases (such as
     * XML coalesce); the preferred approach is to use getPosition()/gotoPosition()
     * with write().
     */
    public void overwrite(char c)  
    {
        // NYI
    }

    /**
     * Return the next character in the input stream.  This
     * is the fast-path/fast method; don't chop out any functionality
     * unless it's "obviously" not needed.
     */
    final public int getNext()
        throws IOException
    {
        // The first branch walks blocks already in memory; the second reads at the end of the
        // data, pulling a new block from the reader when needed.
        final int totbSz = BLOCK_SIZE;
        
        if (blockNumber < lastBlockNumber)
        {
            if (++position < totbSz)
            {
                return block[position];
            }
            else 
            {
                block = (char []) blockList.elementAt(++blockNumber);
                position = 0;
                blockStartPos += totbSz;
                return block[0];
            }
        }
        else
        {
            // On the last block only lastBlockSize characters are valid.
            if (++position < lastBlockSize)
            {
                return block[position];
            }
            else
            {
                if (reader == null)
                {
                    // At end of data position is restored so repeated calls keep returning -1 and
                    // getLast still works.
                    --position;
                    return -1;
                }
                else
                {
                    int actual;

                    block = new char[totbSz];
                    try
                    {
                        // Read loops until the block is full or EOF, since Reader.read may return
                        // fewer characters; only the final block is short.
                        lastBlockSize = reader.read(block);
                        if (lastBlockSize != totbSz && lastBlockSize != -1)
                        {
                            do
                            {
                                if ((actual=reader.read(block, lastBlockSize, totbSz-lastBlockSize)) == -1) break;
                                lastBlockSize += actual;
                            }
                            while (lastBlockSize != totbSz);
                        }
                    }
                    catch (CharConversionException e)
                    {
                        // On a decode error the state is rolled back to the previous block before
                        // the reader is closed and the error rethrown.
                        if (blockNumber != -1)
                        {
                            block = (char []) blockList.elementAt(blockNumber);
                            --position;
                        }
                        close();
                        throw new LocalizedCharConversionException(
                        	TokenCharConversionExceptionBundle.class,
                            TokenCharConversionExceptionBundle.INCORRECT_CHAR_ENCODING,
                            "", e.getMessage());
                    }
                    catch (IOException e)
                    {
                        // Other I/O errors are logged only at debug level and reported as end of
                        // stream.
                        if (JournalLogger.isLogEnabledDebug(XML0001, Debug2.FAC_XMLPARSER))
                            JournalLogger.logDebug(XML0001, Debug2.FAC_XMLPARSER, e.getMessage());
                        
                        if (blockNumber != -1)
                        {
                            block = (char []) blockList.elementAt(blockNumber);
                            --position;
                        }
                        close();    
                        return -1;
                    }
                    
                    // EOF or top of start of next?
                    if (lastBlockSize <= 0)
                    {
                        if (blockNumber >= 0)
                            block = (char []) blockList.elementAt(blockNumber);
                        
                        // stay with this block
                        lastBlockNumber = blockNumber;
                        lastBlockSize = totbSz;
                        
                        close();
                        
                        --position;
                        return -1;
                    }
                    
                    blockList.addElement((Object)block);
                    ++blockNumber;
                    ++lastBlockNumber;
                    position = 0;
                    blockStartPos += totbSz;
                    //  for this version, close automatically when at
                    //  last block.
                    if (lastBlockSize != totbSz) close();
                }
                
                return block[0];
            }
        }
    }

    /**
     * Move the end of stream to the current position.
     */
    public void truncate()
    {
        // NYI
    }

    /**
     * Close all resources owned by this buffer.
     */    
    public void close()
    {
        // Close errors are ignored; reader is cleared so later reads see end of stream.
        try
        {
            if (reader != null) reader.close();
        }
        catch (IOException e) { }
        reader = null;
    }
    
    /**
     * Create an input buffer instance just like this one except that
     * it has the new reader as input.
     */
    InputBuffer createLikeInstance(Reader reader)
    { 
        return new BurstBlockInputBuffer(reader);
    }
    public static void main(String args[]) throws IOException
    {
      BlockInputBuffer.baseMain(args, new BurstBlockInputBuffer());
    }
}
