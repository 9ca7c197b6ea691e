/*
 * Writes indented, labelled dumps of marshallable values to a PrintStream. Indentation is a stack:
 * pushIndent saves the current depth and popIndent restores it, so the calls must pair. Spaces are
 * written once at the start of each output line, and println ends the line.
 */
package com.solrilor.nfast.marshall;

import java.io.PrintStream;
import java.util.Stack;

public class PrintoutContext
{
    public static final int flag_StrictTypes = 0x01;
    
    PrintStream os;
    int indent;
    boolean had_indent;
    Stack levels;
    static String spaces = "                                                                ";
    public int flags;

    void indent ()
    {
        // Set after the first print on a line, so later prints on the same line add no more
        // spaces.
        if( had_indent )
            return;
        int ind = this.indent;
        while (ind > 0) {
            int part_ind = ind;
            // Deep indents are written in pieces no longer than spaces.
            if (part_ind > spaces.length())
                part_ind = spaces.length();
            os.print(spaces.substring(0, part_ind));
            ind -= part_ind;
        }
        had_indent = true;
    }

    public void print (String str)
    {
        indent();
        os.print(str);
    }

    public void print (byte n)
    {
        String val = Integer.toHexString((int)n);

        indent();
        // toHexString sign-extends, so byte 0xab gives ffffffab and only ab is kept; 5 is padded
        // to 05.
        if (val.length() > 2)
          val = val.substring(val.length() - 2);
        while (val.length() < 2)
          val = "0" + val;

        os.print(val);
    }

    public void print (int n)
    {
        String val = Integer.toHexString(n);

        indent();
        while (val.length() < 8)
          val = "0" + val;

        os.print(" 0x" + val);
    }

    public void print (long n)
    {
        String val = Long.toHexString(n);

        indent();
        // Pads to at least eight digits, so 255 prints as " 0x000000ff".
        while (val.length() < 8)
          val = "0" + val;

        os.print(" 0x" + val);
    }

    public void print (byte[] buf)
    {
        int j;

        os.print(" " + buf.length + " bytes");

        j = 0;
        for (int i = 0; i < buf.length; i++) {
            if ((j & 0x1f) == 0) {
                int remain = buf.length - i;
                os.print("\n   ");
                if (remain < 32) {
                    // Pushes a short last row to the right; with 10 bytes left this gives (8 - 2)
                    // * 9 - 2 * 2 = 50 spaces.
                    int pad_amt = (8 - remain / 4) * 9 - (remain % 4) * 2;
                    for (int tt = 0; tt < pad_amt; tt++)
                        os.print(" ");
                }
            }
            if ((j & 3) == 0)
                os.print(" ");
            print(buf[i]);
            j++;
        }
        println("");
    }

    public void println (String str)
    {
        indent();
        os.println(str);
        had_indent = false;
    }

    public void pushIndent (int by)
    {
        levels.push(new Integer(indent));
        indent += by;
    }

    public void pushIndent (String str)
    {
        print(str);
        // The label length becomes the added indent, so nested lines line up after the label.
        pushIndent(str.length());
    }

    public void popIndent ()
    {
        indent = ((Integer)levels.pop()).intValue();
    }

    public PrintoutContext (PrintStream which)
    {
        os = which;
        indent = 0;
        had_indent = false;
        levels = new Stack();
    }

}
