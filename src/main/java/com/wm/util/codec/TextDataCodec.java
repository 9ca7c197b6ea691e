/*
 * Converts an IData tree to and from a line-based text form, one entry per line, with leading tabs
 * giving the nesting depth. The static encode methods walk a tree cursor and write documents as
 * "[key]" lines and scalars as "key=value", where a leading marker character picks the value type.
 * Object arrays become a "[n] type" header followed by indexed elements. A value reference met a
 * second time is written as "{path}" pointing to its first occurrence. Decoding creates a fresh
 * instance per call because the current cursor, depth and stacks of open arrays and enclosing
 * documents live in instance fields; the line parser shares these with up, which must run before
 * each line to close finished levels.
 */
package com.wm.util.codec;

import com.wm.data.DataException;
import com.wm.data.DataSharedCursorEmulator;
import com.wm.data.DataSharedTreeCursor;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.util.Base64;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Strings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Stack;

/**
 * TextDataCode handles streaming of IDatas
 */
public class TextDataCodec
{
    /**
     * Cursor that decoded entries are inserted after; it is swapped out while a document held in
     * an array is being filled.
     */
    private DataSharedTreeCursor tc;
    /**
     * Nesting depth the decoder is at, compared against each line's tab count.
     */
    private int indent;
    /**
     * Innermost array still being filled; null when entries go straight to the cursor.
     */
    private Arr array;
    /**
     * Enclosing arrays of the current one; the top becomes the current array again when the inner
     * one closes.
     */
    private Stack arrays;
    /**
     * Saved {cursor, array, arrays} triples, one per open document held in an array, popped once
     * that document's cursor can no longer go up.
     */
    private Stack docs = new Stack();
    
    /**
     * Object's class, used so that plain Object arrays are written without a component type.
     */
    private static final Class oclass = new Object().getClass();
    /**
     * Maps each boxed number class to the one-letter marker written after "#"; the decoder
     * switches on the same letters.
     */
    private static final Hashtable classHash = new Hashtable();

    static
    {
        // number type markers, needed by encode as well as decode
        classHash.put(new Byte("1").getClass(), "b");
        classHash.put(new Short("1").getClass(), "s");
        classHash.put(new Integer("1").getClass(), "i");
        classHash.put(new Long("1").getClass(), "l");
        classHash.put(new Float("1").getClass(), "f");
        classHash.put(new Double("1").getClass(), "d");
    }

    /**
     * Encodes through a shared cursor of its own, which is destroyed once the text is built.
     */
    public static String encode(IData data) throws DataException
    {
        IDataSharedCursor dc = data.getSharedCursor();
        String ret = encode(dc);
        dc.destroy();
        return ret;
    }

    /**
     * Wraps a plain cursor so it can take the shared-cursor path.
     */
    public static String encode(IDataCursor dc) throws DataException
    {
        return encode(DataSharedCursorEmulator.create(dc));
    }
    
    /**
     * Walks a tree cursor over a clone of the given cursor, starting at depth 0 with an empty
     * reference table.
     */
    public static String encode(IDataSharedCursor dc) throws DataException
    {
        StringBuffer sb = new StringBuffer();
        DataSharedTreeCursor tc = DataSharedTreeCursor.create(dc.getCursorClone());
        TextDataCodec.encode(tc, sb, new Hashtable(), 0);
        tc.destroy();
        return sb.toString();
    }

    /**
     * Writes every entry at the cursor's current level; nested documents recurse back here through
     * _encode, which moves the cursor down and back up.
     */
    private static void encode(DataSharedTreeCursor tc, StringBuffer buf, Hashtable refs, int ind) throws DataException
    {
        while(tc.next())
            _encode(tc, buf, refs, ind, tc.getKey(), tc.getValue(), tc.getValueReference());
    }

    /**
     * Writes one entry: ind tabs, then either a document header or key=value. The first time a
     * value reference is seen, its path is recorded in refs. Every later entry with the same
     * reference gets "{p}" instead of its contents, where p is that recorded path, so a repeated
     * document is written as "[b] {p}" with no children.
     */
    private static void _encode(DataSharedTreeCursor tc, StringBuffer buf, Hashtable refs, int ind, String key, Object val, Object valRef) throws DataException
    {
        for (int i = 0;i < ind;i++)
            buf.append("\t");
        
        String ref = null;
        if (valRef != null) 
        {
            ref = (String)refs.get(valRef);
            if (ref == null)
                refs.put(valRef, tc.getPath());
            else
                ref = Strings.cat("{", ref, "}");
        }			

        if (val instanceof IData) 
        {
            buf.append(Strings.cat("[", key, "]"));
            if (ref != null)
               buf.append(Strings.cat(" ", ref));
            buf.append("\r\n");
            // Children are written only when no reference was emitted; when the cursor cannot
            // descend, the next branch walks the document through its own cursor.
            if (ref == null && tc.down()) 
            {
                encode(tc, buf, refs, ind+1);
                tc.up();
            }
            else if (ref == null)
            {
                // a document held in an array: its own cursor, its own references
                DataSharedTreeCursor dc = DataSharedTreeCursor.create(((IData)val).getSharedCursor());
                // A fresh table means references inside this document are neither matched against
                // nor added to the outer table.
                encode(dc, buf, new Hashtable(), ind+1);
                dc.destroy();
            }
        }
        else 
        {
            if (key != null) 
            {
                // Array element keys such as "[2]" go out as they are; decode strips the brackets
                // to recover the index.
                if (key.startsWith("["))
                    buf.append(key);
                else if (key.indexOf(" ") >= 0 || key.indexOf("\t") >= 0) 
                {
                    buf.append("\"");
                    buf.append(key);
                    buf.append("\"");
                }
                else
                    buf.append(key);
            }
            buf.append("=");
            if (ref != null)
                buf.append(ref);
            else if (val != null)
                if (val instanceof String)
                    buf.append(Strings.cat("\"", val.toString(), "\""));
                else if (val instanceof Number) 
                {
                    // For example, Integer 42 becomes "#i42" and Double 1.5 becomes "#d1.5".
                    buf.append("#");
                    // make it easy to parse numbers
                    buf.append(classHash.get(val.getClass()));
                    buf.append(val.toString());
                }
                else if (val instanceof Object[]) 
                {
                    int alen = java.lang.reflect.Array.getLength(val);
                    buf.append("[");
                    buf.append(Integer.toString(alen));
                    buf.append("] ");
                    // record the component type unless it is Object
                    Class mc = val.getClass().getComponentType();
                    if (mc != oclass)
                        buf.append(mc.getName());
                    buf.append("\r\n");
                    // Null elements are skipped, and decode restores positions from the "[x]"
                    // keys, so {a, null, c} writes only [0] and [2]. Elements pass no value
                    // reference, so they are never written as references. A document element
                    // appears as "[[x]]".
                    for (int x=0;x<alen;x++) 
                    {
                        Object o = java.lang.reflect.Array.get(val, x);
                        if (o != null)
                           _encode(tc, buf, refs, ind+1, new StringBuffer().append("[").append(x).append("]").toString(), o, null);
                    }
                    return; /* so we don't put the \r\n */
                }
                else if (val instanceof byte[]) 
                {
                    buf.append("<");
                    buf.append(new String(Base64.encode((byte[])val, false)));
                    buf.append(">");
                }
                else 
                {
                    // base 64 ser invalid object types
                    try {
                        // Any other value is Java-serialized and Base64 encoded between
                        // parentheses; if that throws, "(ERR:" plus the exception text is written
                        // in its place so the rest of the text is still produced.
                        buf.append("(");					
                        ByteOutputBuffer bob = new ByteOutputBuffer();
                        ObjectOutputStream os = new ObjectOutputStream(bob);
                        os.writeObject(val);
                        os.flush();
                        os.close();
                        buf.append(new String(Base64.encode(bob.toByteArray(), false)));
                        buf.append(")");
                    }
                    catch (Exception e) 
                    {
                        buf.append(new StringBuffer().append("(ERR:").append(e.toString()).append(")").toString());	
                    }
                }
            buf.append("\r\n");
        }

    }

    /**
     * Decodes into a new TextMemData through a shared cursor that is destroyed afterwards.
     */
    public static IData decode(String data) throws DataException
    {
        IData d = new TextMemData();
        IDataSharedCursor dc = d.getSharedCursor();
        TextDataCodec.decode(dc, data);
        dc.destroy();
        return d;
    }

    /**
     * Only the static decode methods create instances, one per decoded text.
     */
    private TextDataCodec()
    {
        arrays = new Stack();
    }

    /**
     * One array being filled: the key it will be stored under, the array itself, and the next
     * index to write.
     */
    class Arr
    {
        private String key;
        private Object val;
        private int index;      
    }

    public static void decode(IDataCursor dc, String data) throws DataException
    {
        decode(DataSharedCursorEmulator.create(dc), data);
    }

    public static void decode(IDataSharedCursor dc, String data) throws DataException
    {
        new TextDataCodec()._decode(dc, data);
    }

    private void _decode(IDataSharedCursor dc, String data) throws DataException
    {
        // Starts at depth 0 on a clone of the caller's cursor; each line then goes through
        // _decode(String) in order.
        indent = 0;
        tc = DataSharedTreeCursor.create(dc.getCursorClone());
        BufferedReader r = new BufferedReader(new StringReader(data));
        try {
           String s;
           while((s = r.readLine()) != null) 
              _decode(s);

           // last vals (arrays and the documents they hold)
           up(0);
        }
        catch (Exception e) 
        {
           // Any parse or I/O failure destroys the current cursor and is rethrown as a
           // DataException.
           tc.destroy();
           throw new DataException(e);
        }
        tc.destroy();
    }

    /**
     * Closes one level per step until indent equals the new line's depth. For example, with an
     * array nested in an array (indent 2) followed by a line with no tabs, the first step stores
     * the inner array in the outer one. The second step inserts the outer array into the cursor
     * under its key and clears array.
     */
    private void up(int nind) throws Exception
    {
        while(indent > nind) 
        {		
           if (array != null) 
           {
              Arr narr = arrays.empty() ? null : (Arr)arrays.pop();
              if (narr != null) 
              {
                 // A nested array's key, such as "1" once its brackets are stripped, picks its
                 // slot in the parent; otherwise it takes the parent's next index.
                 if (array.key != null && array.key.length() > 0)
                    narr.index = Integer.parseInt(array.key);
                 java.lang.reflect.Array.set(narr.val, narr.index++, array.val);
                 array = narr;
              }
              else {
                 tc.insertAfter(array.key, array.val);
                 array = null;
              }
           }
           else if (!tc.up())
           {
              // the end of a document held in an array
              tc.destroy();
              Object[] o = (Object[])docs.pop();
              tc = (DataSharedTreeCursor)o[0];
              array = (Arr)o[1];
              arrays = (Stack)o[2];
           }
           indent--;
        }
    }

    private void _decode(String line) throws Exception
    {
        // Leading tabs give the depth and are counted before trim removes them.
        int nind = 0;
        while (nind < line.length() && line.charAt(nind) == '\t')
            nind++;
        if (nind > 0)
        {
            line = line.substring(nind);
        }
        line = line.trim();
        // Blank lines and lines starting with '#' are skipped without closing any levels.
        if (line.length() == 0 || line.charAt(0) == '#')
        {
            return;
        }

        // Levels are closed before the line is parsed so its value lands in the right array or
        // document.
        up(nind);

        // For example, "[[2]]" stores a new document in slot 2, saves the current state on docs,
        // and switches the cursor to the new document with no array open.
        if (array != null && line.startsWith("[["))
        {
           // a document held in the array - its keys follow one level deeper
           IData d = new TextMemData();
           array.index = Integer.parseInt(line.substring(2, line.indexOf("]")));
           java.lang.reflect.Array.set(array.val, array.index++, d);
           docs.push(new Object[] {tc, array, arrays});
           tc = DataSharedTreeCursor.create(d.getSharedCursor());
           array = null;
           arrays = new Stack();
           indent++;
           return;
        }
		
        // Outside an array, "[key]" opens a document, while "[key] {p}" inserts the value
        // reference found by navigating a cursor clone to path p, printing a message if p is not
        // found.
        if (array == null && line.charAt(0) == '[') 
        {
           // this is just an IData insert
           String key = line.substring(1, line.indexOf("]"));
           int refi = line.indexOf("{");
           if (refi > 0) 
           {
              // insert reference
              String ref = line.substring(refi+1, line.length()-1);
              DataSharedTreeCursor cc = (DataSharedTreeCursor)tc.getCursorClone();
              if (cc.navigate(ref)) 
                 tc.insertAfter(key, cc.getValueReference());
              else
                 System.out.println(Strings.cat("unable to find '",ref,"'"));
              cc.destroy();
           }
           else 
           {
              // The new empty document is entered so that the following deeper lines become its
              // entries.
              tc.insertDataAfter(key);
              tc.down();
              indent++;
           }
           return;
        }

        // Every other line is key=value, split at the first "=" with both sides trimmed.
        int eq = line.indexOf("=");
        String key = line.substring(0, eq).trim();
        String val = line.substring(eq+1).trim();

        if (key.length() == 0)
           key = null;
        else 
        {
           // Quoted keys and "[i]" array keys lose their first and last characters, so "[3]"
           // becomes "3".
           char c = key.charAt(0);
           if (c == '"' || c == '[')
               key = key.substring(1, key.length()-1);
        }

        Object nval = null;;
        int vlen = val.length();
        // An empty value, which encode writes for a null, decodes to null.
        if (vlen == 0)
           nval = null;
        else 
        {
           // The value's first character picks its type, matching the markers written by encode.
           switch(val.charAt(0)) 
           {
              case '[':
              {
                 // array header - its elements follow one level deeper
                 int rb = val.indexOf("]");
                 // For example, "[3] java.lang.String" gives sz 3 and clazz "java.lang.String". No
                 // class name gives Object[3], and a class that cannot be loaded also falls back
                 // to an Object array.
                 int sz = Integer.parseInt(val.substring(1, rb));
                 String clazz = val.substring(rb+1).trim();
                 // The open array becomes the parent and is restored by up when the new one
                 // closes.
                 if (array != null)
                 {
                    arrays.push(array);
                 }

                 array = new Arr();
                 if (clazz == null || clazz.length() == 0)
                    array.val = new Object[sz];
                 else 
                 {
                    try {
                       Class cz = Class.forName(clazz);
                       array.val = java.lang.reflect.Array.newInstance(cz, sz);
                    }
                    catch (Exception e) 
                    {
                       array.val = new Object[sz];
                    }
                 }
                 array.key = key;
                 array.index = 0;					
                 indent++;
                 return; 
              }
              case '"':
                 // Only the surrounding quotes are dropped; the text between them is kept as is.
                 nval = val.substring(1, vlen-1);
                 break;
              case '<':
                 val = val.substring(1, vlen-1);
                 nval = Base64.decode(val.getBytes());
                 break;
              case '(':
                 val = val.substring(1, vlen-1);
                 // Reverses the Java serialization done by encode for other object types.
                 ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(val.getBytes())));
                 nval = is.readObject();
                 is.close();
                 break;					
              case '{':
                 // reference
                 val = val.substring(1, vlen-1);
                 // References resolve only against entries already decoded, so the referenced
                 // entry must come earlier in the text.
                 DataSharedTreeCursor cc = (DataSharedTreeCursor)tc.getCursorClone();
                 if (cc.navigate(val)) 
                    nval = cc.getValueReference();
                 else
                    System.out.println(Strings.cat("unable to find '",val,"'"));
                 cc.destroy();
                 break;
              case '#':
                 // For example, "#l7" gives Long 7; an unknown letter keeps the whole "#..." text
                 // as a String.
                 String num = val.substring(2).trim();
                 switch(val.charAt(1)) 
                 {
                    case 'b':
                       nval = new Byte(num);
                       break;
                    case 's':
                       nval = new Short(num);
                       break;
                    case 'i':
                       nval = new Integer(num);
                       break;
                    case 'l':
                       nval = new Long(num);
                       break;							
                    case 'f':
                       nval = new Float(num);
                       break;
                    case 'd':
                       nval = new Double(num);
                       break;
                    default:
                       nval = val;
                  }
                  break;
               default:
                  // Any other value is kept as its raw text.
                  nval = val;
            }
        }

        // Inside an array, an explicit "[i]" key sets the slot, so gaps left by skipped nulls stay
        // null; otherwise the next index is used.
        if (array != null) 
        {
            // stuff into array
            if (key != null && key.length() > 0)
               array.index = Integer.parseInt(key);
            java.lang.reflect.Array.set(array.val, array.index++, nval);
        }
        else
        {
            tc.insertAfter(key, nval);
        }
    }
}
