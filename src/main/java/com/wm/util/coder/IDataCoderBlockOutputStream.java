package com.wm.util.coder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Quickie class that writes data to the stream in blocks.
class IDataCoderBlockOutputStream
  extends OutputStream
{

  byte[] buf; // Place to write the data
  int written; // Amount written to the buffer
  int bsize;
  OutputStream os; // Where the data goes
  // -----------------------------------------------------------
  // Create an output block encoding stream that will write
  // its result into another stream. It will break
  // the input stream into blocks of the default size. 
  // -----------------------------------------------------------
  public IDataCoderBlockOutputStream(OutputStream os)
    throws IOException
  {
    // The default block size of 4096 fits in the two-byte length header that writeBuf sends.
    this(os, 4096);
  }

  // -----------------------------------------------------------
  // Create an output block encoding stream that will write
  // its result into another stream. It will break
  // the input stream into blocks of the given size. 
  // -----------------------------------------------------------
  public IDataCoderBlockOutputStream(OutputStream os, int bsize)
    throws IOException
  {
    this.os = os;
    written = 0;
    this.bsize = bsize;
    buf = new byte[bsize];
  }

  // -----------------------------------------------------------
  // Close the stream (sends the buffered block, which is the
  // zero length block when nothing is pending)
  // -----------------------------------------------------------
  public void close()
    throws IOException
  {
    writeBuf();
  }

  // -----------------------------------------------------------
  // Flush the stream (sends the buffered block; with nothing
  // pending no block is sent, as a zero length block ends the data)
  // -----------------------------------------------------------
  public void flush()
    throws IOException
  {
    if (written > 0)
      writeBuf();
    else
      os.flush();
  }

  // -----------------------------------------------------------
  // Write a single char to the stream
  // -----------------------------------------------------------
  public void write(int ch)
    throws IOException
  {
    // This relies on written being below bsize on entry, which every send path keeps.
    buf[written++] = (byte) ch;

    if (written >= bsize) {
      writeBuf();
    }
  }

  // -----------------------------------------------------------
  // Write an array of bytes to the stream
  // -----------------------------------------------------------
  public void write(byte[] b)
    throws IOException
  {
    write(b, 0, b.length);
  }

  // -----------------------------------------------------------
  // Write a portion of an array of bytes to the stream
  // -----------------------------------------------------------
  public void write(byte[] b, int off, int len)
    throws IOException
  {

    // Whole blocks are filled and sent while the pending bytes overflow the buffer. For example,
    // with bsize 4096, 4000 pending and len 200, 96 bytes are copied and sent and 104 stay for the
    // tail.
    while (written + len > bsize) {
      int max;

      // Write as much as we can to fill a block.
      max = bsize - written;
      System.arraycopy(b, off, buf, written, max);

      // Advance
      off += max;
      len -= max;
      written += max;

      writeBuf();
    }

    if (len > 0) {
      System.arraycopy(b, off, buf, written, len);
      written += len;
      // A write that exactly fills the buffer sends it at once, so written stays below bsize
      // between calls.
      if (written >= bsize) {
        writeBuf();
      }
    }
  }

  // -----------------------------------------------------------
  // Finished writing data: sends any buffered data followed
  // by a zero length block.
  // -----------------------------------------------------------
  public void finish()
    throws IOException
  {

    // With data pending, the data block goes first and then the empty block that ends the data.
    // With nothing pending, only the empty block is sent.
    if (written > 0) {
      writeBuf();
      writeBuf();
    }
    else {
      writeBuf();
    }
  }

  // -----------------------------------------------------------
  // Actually sends the block of data.
  // -----------------------------------------------------------
  private void writeBuf()
    throws IOException
  {
    // Each block starts with a two-byte big-endian count, so bsize must stay at or below 65535.
    // For example, 300 pending bytes give the header 0x01 0x2C.
    os.write((written >> 8) & 0xff);
    os.write((written >> 0) & 0xff);

    if (written > 0) {
      os.write(buf, 0, written);
    }

    // The count is reset so the same buffer collects the next block.
    written = 0;

    os.flush();
  }

  // Testing...
  public static void main(String args[])
    throws Exception
  {
    // The 100 bytes fit in one partial block, which finish sends before the empty block.
    IDataCoderBlockOutputStream bo =
      new IDataCoderBlockOutputStream(new FileOutputStream("block.txt"));

    bo.write(
      "0123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789"
        .getBytes());
    bo.finish();
  }

  void log(String msg)
  {
    System.err.println("BOS: " + msg);
  }
}
