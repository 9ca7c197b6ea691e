/*
 * Parses a slash-separated path into an absolute flag and a list of tokens (separators, up steps
 * and key steps with an index) for walking IData trees. The tokens are built once in the
 * constructor. create reports bad bracket syntax as InvalidTreePathException, while safeCreate
 * turns any failure into null.
 */
package com.wm.data;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

final class TreePath {

    private Vector tokens = new Vector();
    private boolean absolute = false;

    private TreePath(String path) throws InvalidTreePathException {
        parse(path);
    }

    public Enumeration getTokens() {
        return tokens.elements();
    }

    public boolean isAbsolute() { return absolute; }

    /*
     * Parses a '/'-separated path: a leading '/' makes it absolute,
     * '.' is skipped, '..' moves up and 'key[n]' carries an index.
     */
    private void parse(String path) throws InvalidTreePathException {
        // Returning the delimiters makes each '/' a token of its own, so i is 0 only for a leading
        // slash.
        StringTokenizer st = new StringTokenizer(path, "/", true);
        String tk;
        // Set after '..' so that the slash following it is swallowed rather than added as a
        // separator.
        boolean lastUp=false;
        for (int i=0; st.hasMoreTokens(); i++) {
            tk = st.nextToken();
            // For "/a/../b[2]" the result is absolute, with tokens key a index 1, separator, up,
            // key b index 2; the slash after '..' adds nothing.
            if (tk.equals("/")) {
                if (lastUp) {
                    lastUp = false;
                }
                else {
                    if (i == 0)
                        absolute = true;
                    else
                        tokens.addElement(new TreePathToken( TreePathToken.SEPARATOR ));
                }
            }
            else if (tk.equals(".")) {
                // do nothing!
            }
            else if (tk.equals("..")) {
                tokens.addElement(new TreePathToken( TreePathToken.UP ));
                lastUp = true;
            }
            else {
                // The index is 1 when no brackets are given.
                int idx = 1;
                int ioff = tk.indexOf("[");
                // A '[' at position 0 is not read as an index, so the whole text stays the key; a
                // later '[' needs a ']' at the very end.
                if (ioff > 0) {
                    if (!tk.endsWith("]")) {
                        throw new InvalidTreePathException("BAC.0007.0006", new String[] {tk});
                    }
                    else {
                        // "item[3]" gives key item and index 3; non-numeric text in the brackets
                        // makes parseInt throw NumberFormatException.
                        idx = Integer.parseInt(tk.substring(ioff + 1, tk.length() -1));
                        tk = tk.substring(0, ioff);
                    }
                }
                if (tk.length()==0) {
                    tk=null;
                }
                tokens.addElement(new IndexToken( tk, idx ));
            }
        }

    }

    public static TreePath create(String path) throws InvalidTreePathException {
        return new TreePath(path);
    }

    /**
     * Any exception, NumberFormatException from an index included, yields null.
     */
    public static TreePath safeCreate(String path) {
        try {
            return new TreePath(path);
        }
        catch (Exception e) {
            return null;
        }
    }


    /**
     * KEY token carrying the key text and its bracket index, which is 1 when no brackets were
     * given.
     */
    final class IndexToken extends TreePathToken {

        private String key;
        private int index;

        IndexToken(String key, int index) {
            super(TreePathToken.KEY);
            this.key = key;
            this.index = index;
        }

        String getKey() { return key; }
        int getIndex() { return index; }
    }

}
