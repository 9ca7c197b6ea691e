package com.wm.util;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * This class reads streams and treats an EOFException like the
 * end of the stream.
 * */

public class Streams {
    /** Fully read an input stream.
      	@param is input stream to read.
    */
    public static byte[] readFully(InputStream is) 
    throws IOException {
	BufferedInputStream bi = new BufferedInputStream(is);
	ByteOutputBuffer os = new ByteOutputBuffer(); 
	int len = 0;
	byte[] tempIn = new byte[2048];
	while (len!=-1) {
	    try {
		// A read of 0 bytes is not the end; only -1, or an EOFException, stops the loop.
		len = bi.read(tempIn);
	    }
	    catch(EOFException e) {
		len = -1;
	    }
	    if(len > 0) {
		os.write(tempIn, 0,len); 
	    }
	}
	return os.toByteArray();
    } 
   /** Read a given count of bytes from and input stream;
     * will return less than the ticket if
     * there is an EOF before the ticket was filled.
     * @param is input stream to read.
     * @param size number of bytes to read.
    */
    public static byte[] readBytes(InputStream is, long size) 
    throws IOException {
	ByteOutputBuffer os = new ByteOutputBuffer(); 
	int bread;
	byte[] b = new byte[1024];
	// The cast truncates sizes above Integer.MAX_VALUE, and a negative result returns an empty
	// array at once.
	int total = (int)size;
	while (total > 0) {
	    try {
		// Never asks for more than what remains, so no more than size bytes are consumed from the
		// stream.
		bread = is.read(b, 0, Math.min(b.length, total));
	    }
	    catch(EOFException e) {
		bread = -1;
	    }
	    if (bread == -1) {
		return os.toByteArray();
	    }
	    if (bread > 0) {
		os.write(b, 0, bread);
		total -= bread;
	    }
	}
	return os.toByteArray();
    }
   /** Transfers all bytes from an input stream to an output stream.
      	@param is input stream to read.
      	@param os output stream to write.
   	*/	
	static public void pipe(InputStream is, OutputStream os) throws IOException{
		pipe(is, os, 2048, 0, true);
	}
	
	
	 /**  
	 * @param is 		input stream to read.
	 * @param os 		output stream to write.
	 * @param bsize 	unused; reads always use a 2048-byte buffer.	
	 * @param max		Stop once more than this many bytes were copied. If zero or less, means no max.
	 * @param flush		Should flush after each write.
	 */
	static public void pipe(InputStream is, OutputStream os, int bsize, int max, boolean flush) throws IOException {
		int tot = 0;
		int len=0;
		byte[] tempIn = new byte[2048];
		while (len!=-1) {
	    	try {
				len = is.read(tempIn);
			}
			catch(EOFException e) {
				len = -1;
		    }
			if(len > 0) {
				tot += len; 
				os.write(tempIn, 0,len);
				if(flush) {
					os.flush(); 
				}
				// The check runs after the write, so up to one buffer past max can be copied; max
				// 100 with 2048-byte reads copies 2048.
				if(max > 0 && tot > max) break; 
			}
		}
	}
}
