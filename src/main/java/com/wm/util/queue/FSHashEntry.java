package com.wm.util.queue;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/* 
 * the basic record entry content of 'FSValuesHash'-managed file-system
 * backed value hashes.
 *
 * header:
 *
 *   struct {
 *      '[';                // 1-byte tag
 *      uint16 klen         // length of the key name
 *      byte key[klen]      // key name bytes
 *      int64 offset        // record offset from the file origin
 *      int64 length        // total entry length (header+body)
 *      ']';                // 1-byte tag
 *   }
 *
 * only valid entries begin with '['(91) and end with ']'(93).
 *
 * the body that follows the header is arbitrary payload.
 *
 * INTERNAL: entries also carry doubly-linked-list pointers.
 */
class FSHashEntry
{
    /** fixed header length (excluding key)
     * '[' + uint16(keylen) + int64(offset) + int64(length) + ']' 
     */
    final static int rklen=1+2+8+8+1;
     
    byte[] key;             // primary entry name

    long offset;            // position from start of record header
    long length;            // total length (including header) of record
   
    FSHashEntry next, last; // record chain (doubly linked list)
   
    /**
     * constructor for new FS hash entry.
     *
     * @param key the primary record key identifier
     * @param offset the record offset from origin of file in bytes
     * @param length the total record length including header + body in bytes
     */
    public FSHashEntry(byte[] key, long offset, long length) {
        this.key = key;
        this.offset = offset;
        this.length = length;
    }
   
    /**
     * set the key to NULL - this entry is available to be re-used
     */
    public void setClear()
    {
        this.key=null;
    }
      
    /**
     * header length for this entry.  the header length is the key length
     * plus the fixed length (0 for an entry without key).
     */
    public long getHeaderLength()
    {
        // A cleared entry reports no header, so the body offset equals offset and the body length
        // equals length.
        return (key==null) ? 0 : key.length + rklen;
    }

    /**
     * return absolute offset of this entry's body in the file.
     */
    public long getBodyOffset() { return offset + getHeaderLength(); }

    /**
     * return absolute offset to the next record entry in file.
     * <p>
     *
     * @returns file offset of the following record.
     */
    public long getNextEntryOffset() { return offset + length; }

    /**
     * body length for this entry.  the body length is the total record
     * (including header) length minus the fixed and optional key length.
     */
    public long getBodyLength() { return length - getHeaderLength(); }

    /**
     * true if this entry free list eligible.<p>
     */
    public boolean isFree() { return key == null || key.length == 0; }

    /**
     * calculate fully loaded length of this header (used to create new
     * record chain entries).<p>
     */
    public static long calcLength(byte[] key, long length)
    {
        // Adds the header to the body length; for the key "ab" and a 100-byte body, this gives 2 +
        // 20 + 100 = 122.
        return key.length + rklen + length;
    }

    /**
     * read an entry header from the current position of the underlying
     * index file.  returns null at end of file or for an entry with
     * length -1.<p>
     */
    public static FSHashEntry read(RandomAccessFile file) throws IOException {
        long pos = file.getFilePointer();
        try
        {
            int b=file.readByte();

            // The tag is checked before any length is trusted.
            if(b!='[') 
                throw new IOException("malformed header. missing '['");

            // The key length is unsigned, 0 to 65535 bytes.
            int klen=file.readUnsignedShort();
            byte[] hbytes=new byte[klen];

            file.readFully(hbytes);

            long offset=file.readLong();
            long length=file.readLong();
            b=file.readByte();

            if(b!=']') 
                throw new IOException("malformed header. missing ']'");

            // entry with length -1 - return null
            // (after successfully reading everything else).
            //
            if(length==-1) 
                return null;

            // The stored offset must match where the header was read; otherwise the file is out of
            // step.
            if(offset!=pos) 
            {
                String key=(klen > 0) ? new String(hbytes,0,klen) : null;

                throw new IOException("header position mismatch: " + pos + 
                " != " + offset + " for '" + key + "'");
            }

            return new FSHashEntry(hbytes, offset, length);
        }
        catch(EOFException eof)
        {
            // end of file: there are no more records
        }
        // A header cut short by the end of the file also returns null, as if no more records
        // existed.
        return null;
    }

    /**
     * persist this record header to the underlying file stream.
     */
    public void write(RandomAccessFile file) throws IOException
    {
        file.seek(offset);
        file.writeByte('[');
             
        if(key==null) 
            file.writeShort(0);
        else
        {
            // Keys longer than 65535 bytes would write a wrapped length that no longer matches the
            // key bytes.
            file.writeShort(key.length & 0xffff);
            file.write(key);
        }

        file.writeLong(offset);
        file.writeLong(length);
        file.writeByte(']');
    }

    /** print a debug log message to the stdout device */
    public void log(String msg) 
    {
        Thread t = Thread.currentThread();
   
        System.out.print(t.getName()+","+hashCode()+") ");
        System.out.println(msg);
        System.out.flush();
    }

    public String toString() 
    {
        if(key==null)
            return "[:"+offset+":"+length+":"+getNextEntryOffset()+"]";

        return "["+new String(key)+":"+offset+":"+length+":"+getNextEntryOffset()+"]";
    }
}
