package com.wm.lang.xml.token;

import com.wm.lang.xml.token.resources.TokenCharConversionExceptionBundle;
import com.wm.util.Debug2;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedCharConversionException;

import java.io.BufferedInputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

/**
 * Block input buffer that is filled either by explicit writes or by reading
 * one character at a time from a stack of readers. getNext returns -1 when
 * no more characters are available.
 */
public
final class TrickleBlockInputBuffer extends BlockInputBuffer
{
    final static int XMLPARSER002  = 2;

    List                          readerStack;


    public TrickleBlockInputBuffer()
    {
        // A lastBlockSize of -1 makes the first char read by getNext go through advanceBlock
        // instead of growing a block.
        lastBlockSize = -1;
    }

    /**
     * Constructor reading from the given reader.
     *
     * @param  reader  The stream to use
     */
    public TrickleBlockInputBuffer(Reader reader)
    {
        this.reader = reader;
        lastBlockSize = -1;
    }

    /**
     * Constructor reading from the given stream in the default file encoding.
     *
     * @param  stream  The stream to use
     */
    public TrickleBlockInputBuffer(InputStream stream)
    {
        this(stream, EncUtil.getFileEncoding());
    }

    /**
     * Constructor to be used when encoding is explicitly supplied
     *
     * @param  stream   The stream to use
     * @param  encoding The encoding to be used by the InputStreamReader
     */
    public TrickleBlockInputBuffer(InputStream stream, String encoding)
    {
        try
        {
            // An unsupported encoding is logged and the platform default is used instead. The
            // stream is wrapped only if it is not already buffered.
            this.reader = new InputStreamReader(toBufferedStream(stream), encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            JournalLogger.log(XMLPARSER002, Debug2.FAC_XMLPARSER, encoding);
            this.reader = new InputStreamReader(toBufferedStream(stream));
        }

        lastBlockSize = -1;
    }

    /**
     * The current reader is stacked and resumes when the pushed one reaches its end in getNext. A
     * null current reader is not stacked.
     */
    public void pushReader(Reader reader)
    {
        if ( this.reader != null )
        {
            if ( readerStack == null )
                readerStack = new List();

            readerStack.addElement(this.reader);
        }

        this.reader = reader;
    }

    public void write(String source)
    {
        write(source.toCharArray(), 0, source.length());
    }


    /**
     * The first write allocates block 0. Input that would overflow the block is copied char by
     * char, moving to a new block whenever one fills.
     */
    public void write(char[] source, int begin, int numOfChars)
    {
        int i;

        if ( numOfChars != 0 )
        {
            if ( lastBlockNumber == -1 )
            {
                block            = new char[BLOCK_SIZE];
                blockList.addElement(block);

                blockNumber      = 0;
                blockStartPos    = 0;
                position         = 0;
                lastBlockNumber  = 0;
                lastBlockSize    = 0;
                blockStartPos    = 0;
            }

            if ( position + numOfChars > BLOCK_SIZE )
            {
                // this buffer cannot hold all chars; loop and add char by char;
                // advance the block each time the eventual block is filled
                for (i=0; i<numOfChars; i++)
                {
                    if ( position == BLOCK_SIZE )
                        // means this buffer is full
                        advanceBlock();

                    block[position++] = source[begin++];
                }
            }
            else if ( numOfChars == 1 )
                block[position++] = source[begin];
            else
            {
                System.arraycopy(source, begin, block, position, numOfChars);
                position += numOfChars;
            }
        }

        // Runs even for zero chars, marking the current position as the end of buffered content.
        // getNext returns everything written before it reads from the reader.
        lastBlockNumber = blockNumber;
        lastBlockSize   = position;
    }

    public void close()
    {
        closeReader(reader);

        if ( readerStack != null )
            while ( readerStack.size() > 0 )
                closeReader((Reader) readerStack.removeLastElement());

        reader = null;
    }

    /**
     * Does not advance blocks; position must be below BLOCK_SIZE or the store throws.
     */
    public void overwrite(char c)
    {
        block[position++] = c;
        lastBlockNumber   = blockNumber;
        lastBlockSize     = position;
    }

    /**
     * Retrieve the next character.
     *
     * @return The next character, or -1 if none is available
     */
    public int getNext() throws java.io.IOException
    {
        int chars;
        if ( blockNumber < lastBlockNumber )
        {
            // the current pos is behind the last pos of this buffer; there is still some buffer left to parse
            if ( ++position < BLOCK_SIZE )
                return block[position];
            else
            {
                // advance to the next buffer
                block = (char []) blockList.elementAt(++blockNumber);
                position = 0;
                // blockStartPos tracks the absolute offset of the current block's first char.
                blockStartPos += BLOCK_SIZE;
                return block[0];
            }
        }

        // characters already in the last block are returned directly; otherwise read one more
        if ( ++position < lastBlockSize )
            return block[position];

        if ( reader == null )
        {
            --position;
            return -1;
        }

        try
        {
            if ( (chars = reader.read()) == -1 )
            {
                // only if there are no readers on stack, should the doc be finished....!
                if ( readerStack != null && readerStack.size() > 0 )
                {
                    --position;
                    closeReader(reader);
                    reader = (Reader) readerStack.removeLastElement();
                    // A finished pushed reader is closed and the previous reader resumes, so the
                    // document ends only when the stack is empty.
                    return getNext();
                }
                else
                {
                    // we're probably at the end of the stream; close the stream and set all refs to null
                    --position;
                    close();
                    return -1;
                }
            }

            // fill up current buffer first
            if ( lastBlockSize != BLOCK_SIZE && lastBlockSize != -1 )
                lastBlockSize += 1;
            else
            {
                // time to go to the next block
                advanceBlock();

                lastBlockSize = 1;
            }

            block[position] = (char) chars;
            return chars;

        }
        catch (CharConversionException e)
        {
            --position;
            close();

            throw new LocalizedCharConversionException(TokenCharConversionExceptionBundle.class, TokenCharConversionExceptionBundle.INCORRECT_CHAR_ENCODING, "", e.getMessage());
        }
        catch (UTFDataFormatException e)
        {
            --position;
            close();
            throw new LocalizedCharConversionException(TokenCharConversionExceptionBundle.class, TokenCharConversionExceptionBundle.INCORRECT_CHAR_ENCODING, "", e.getMessage());
        }
        catch (IOException e)
        {
            // Any other read failure is treated as end of input.
            --position;
            // we're probably at the end of the stream; close the stream and set all refs to null
            close();
            return -1;
        }
    }

    /**
     * Marks the current position as the end of the buffered content.
     */
    public
    void truncate()
    {
        // Chars buffered after position are discarded, and later reads refill from the reader.
        // advanceBlock reuses any existing block arrays beyond this point.
        lastBlockNumber = blockNumber;
        lastBlockSize   = position;
    }

    InputBuffer createLikeInstance(Reader reader)
    {
        return new TrickleBlockInputBuffer(reader);
    }

    /**
     * IOExceptions on close are ignored, so close() still reaches every stacked reader.
     */
    void closeReader(Reader reader)
    {
        try
        {
            if ( reader != null )
                reader.close();
        }
        catch (java.io.IOException e)
        {
        }
    }

    InputStream toBufferedStream(InputStream stream)
    {
        // Wraps the stream with an 8192-byte buffer unless it is already a BufferedInputStream.
        if ( !(stream instanceof BufferedInputStream) )
            stream = new BufferedInputStream(stream, 8192);
        return stream;
    }

    /**
     * Reuses existing block arrays before allocating new ones. lastBlockNumber only ever grows
     * here.
     */
    void advanceBlock()
    {
        // step 1 - advance to the next block array
        if ( ++blockNumber < blockList.size() )
            block = (char []) blockList.elementAt(blockNumber);
        else
        {
            block = new char[BLOCK_SIZE];
            blockList.addElement(block);
        }

        if ( blockNumber > lastBlockNumber )
            lastBlockNumber = blockNumber;

        // step 2 - increment all pointers to the next block
        position       = 0;
        blockStartPos += BLOCK_SIZE;
    }

    /**
     * Test driver entry point.
     *
     */
    public static void main(String [] args) throws IOException
    {
        BlockInputBuffer.baseMain(args, new TrickleBlockInputBuffer());
    }
}
