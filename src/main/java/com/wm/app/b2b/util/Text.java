package com.wm.app.b2b.util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Vector;

/**
 * A utility class for adjusting the indentation of text blocks.
 * <code>indent(String)</code> adds indentation to text that is not
 * indented, and <code>unindent(String)</code> strips the common leading
 * whitespace of all lines.
 */
public class Text
{
    public static void main(String[] argv)
    {
        // test
        String utext =
            "this is not indented" + nl +
            "also not indented" + nl +
            nl +
            "\tone last line" + nl;
        String itext =
            "\t\tthis is indented" + nl +
            "\t\talso indented" + nl +
            nl +
            "\t\t\tone last line" + nl;

        System.err.println(unindent(itext));
        System.err.println(indent(utext));
    }

    /**
     * Output lines are always joined with the platform separator, whatever separators the input
     * used.
     */
    static final String nl = System.getProperty("line.separator");

 /**
 * Adjust the leading whitespace, if the length is smaller then pad.
 *
 * @param pad - the current max ws length.
 * @param line - the next line to check.
 */
    static int calcWhiteSpace(int pad, String line)
    {
        // If the line is whitespace (or blank) then it has no effect.
        int lpad = pad;
        // Whitespace-only and empty lines never reach the assignment, so they leave pad unchanged.
        for (int i = 0; i < line.length(); i++)
        {
            if (!Character.isWhitespace(line.charAt(i)))
            {
                lpad = i;
                break;
            }
        }

        return Math.min(pad, lpad);
    }

 /**
 * Add the default indentation to the text.
 *
 * @param body - the code to indent.
 */
    public static String indent(String body)
    {
        return indent(body, "\t\t");
    }

 /**
 * Prepend prefix to every line of the specified text block, if at least
 * one line has no leading whitespace; otherwise the lines are kept as they are.
 *
 * @param body - the code to indent.
 * @param prefix - indentation to add.
 */
    public static String indent(String body, String prefix)
    {
        try
        {
            // Determine the smallest leading whitespace of the lines (plen).
            int plen = body.length();

            // Note, iterating with a String is a rather inefficient
            // implementation, but for the size of data it is convenient.
            BufferedReader in = new BufferedReader(
                new StringReader(body));

            Vector tmp = new Vector(1);
            String s;
            while ((s = in.readLine()) != null)
            {
                plen = calcWhiteSpace(plen, s);
                tmp.addElement(s);
            }

            StringBuffer sb = new StringBuffer();
            int tSize = tmp.size();
            // The prefix is added only when some line starts with non-whitespace, and then it goes
            // on every line, blank ones included. If all lines are indented, the text comes back
            // unchanged apart from line separators. Each line, the last included, ends with nl.
            if (plen <= 0)
            {
                for (int i = 0; i < tSize; i++)
                {
                    sb.append(prefix + (String)tmp.elementAt(i) + nl);
                }
            }
            else
            {
                for (int i = 0; i < tSize; i++)
                {
                    sb.append(tmp.elementAt(i) + nl);
                }
            }

            return sb.toString();
        }
        catch (Exception e)
        {
            // Any failure returns the input untouched.
            return body;
        }
    }

 /**
 * Adjust the leading whitespace.  If the current is null then use the line.
 * If the line begins with current then current is kept.
 * If the line is empty then it has no effect.
 *
 * @param current - the current max whitespace.
 * @param line - the next line to check.
 */

    static String calcBeginWhite(String current, String line)
    {
        // Narrows current to the whitespace prefix shared with this line. With current "\t\t",
        // line "\t\t\tx" keeps "\t\t" and line "\tx" gives "\t". Line "  x" gives "", because only
        // a prefix of current is kept.
        if (line == null || line.length() == 0)
            return current; // does not change

        // use current if possible
        if (current != null && line.indexOf(current) == 0)
            return current;

        // ws stays null for a whitespace-only line. That returns null when current is null and ""
        // otherwise.
        String ws = null;
        for (int i = 0; i < line.length(); i++)
        {
            if (!Character.isWhitespace(line.charAt(i)))
            {
                ws = line.substring(0, i);
                break;
            }
        }

        //
        // check for existing
        //
        if (current == null || (ws != null && current.startsWith(ws)))
            return ws;
        else
            return "";
    }


 /**
 * Strip off the leading whitespace of the specified text block.
 *
 * @param body - the code to indent.
 */
    public static String unindent(String body)
    {
        try
        {
            // Determine the amount of white space to remove (wslen);
            String ws = null;

            // Note, iterating with a String is a rather inefficient
            // implementation, but for the size of data it is convenient.
            BufferedReader in = new BufferedReader(
                new StringReader(body));

            // collect the lines and their common leading whitespace.
            Vector tmp = new Vector(1);
            String s;
            while ((s = in.readLine()) != null)
            {
                ws = calcBeginWhite(ws, s);
                tmp.addElement(s);
            }

            // A null result, meaning no line had text, removes nothing.
            int wslen = (ws != null) ? ws.length() : 0;

            // now strip off the leading whitspace.
            StringBuffer method = new StringBuffer();
            int tSize = tmp.size();
            for (int i = 0; i < tSize; i++)
            {
                String line = (String)tmp.elementAt(i);
                // Lines shorter than the common prefix are kept as they are. These can only be
                // blank or whitespace-only lines.
                if (line.length() >= wslen)
                {
                    method.append(((String)tmp.elementAt(i)).substring(wslen) + nl);
                }
                else
                {
                    method.append(line + nl);
                }
            }

            return method.toString();
        }
        catch (Exception e)
        {
            return body;
        }
    }


}
