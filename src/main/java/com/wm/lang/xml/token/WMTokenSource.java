/*
 * Turns a character stream into markup tokens for a document builder, pulling characters through
 * read and unread, which keep a pushback stack and the source offset in step. nextToken hands out
 * queued tokens before it calls scan, which branches on what follows '<' to the text, tag,
 * declaration and instruction readers. Tokens that cannot be returned at once (the declarations of
 * a DTD, the raw content and end tag of an HTML SCRIPT or STYLE) are queued in pending behind the
 * token that led to them. Reading a DOCTYPE fills the entity tables and declared attribute types,
 * which later start tags and text references consult. In XML mode the stack of open element names
 * is pushed by start tags and checked by end tags and at the end of input.
 */
package com.wm.lang.xml.token;

import com.wm.lang.xml.AttributeDef;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.token.resources.TokenExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * The XML and HTML tokenizer. It reads characters from an input buffer and
 * returns one token at a time: tags with their names and attributes, text,
 * CDATA sections, comments, processing instructions and the declarations of
 * the DOCTYPE. Token offsets point into the input buffer, which the tree
 * keeps as its source buffer.
 * <p>
 * In XML mode names keep their case and are split at the first ':', entities
 * come from the DTD, and errors of well-formedness are reported with their
 * line and column. In HTML mode names are upper-cased, attribute values may
 * be unquoted, tags may stay unclosed and the text of SCRIPT and STYLE is
 * taken raw. A source of undecided syntax reads tags the HTML way until it is
 * told it reads XML.
 */
public class WMTokenSource implements TokenSource
{
    /**
     * Compared by reference with the local name of each HTML start tag, upper-cased and passed
     * through HtmlType.equivalent, to pick the elements whose content is read raw.
     */
    static final Name NAME_SCRIPT = Name.create("SCRIPT");
    static final Name NAME_STYLE = Name.create("STYLE");

    /**
     * May be null; it is consulted only for the base URL when a DOCTYPE is read.
     */
    TokenProcessor processor;
    /**
     * Supplies the characters and is also handed out as the source buffer that token offsets point
     * into; resolving an entity in text rewrites it.
     */
    InputBuffer buf;
    /**
     * When false, the external DTD subset is not read, references to external entities in text
     * stay as written, and external parameter entities expand to nothing.
     */
    boolean expandDTD;
    /**
     * True for syntax 0 and 2, so an undecided source reads the HTML way until isXml(true) is
     * called.
     */
    boolean html;
    /**
     * Once set, nextToken returns only what is still queued, then null.
     */
    boolean closed;

    /** Offset in the buffer of the next character to be read. */
    int offset;
    /** Characters given back, read again first (last in, first out). */
    int[] back = new int[8];
    /**
     * Number of entries of back in use; unread doubles the array when it is full, so any number of
     * characters can be given back.
     */
    int backCount;

    /** Tokens waiting to be returned. */
    List pending = new List();
    /**
     * Index in pending of the next token to hand out; nextPending resets both together once the
     * last one is taken.
     */
    int pendingIndex;

    /**
     * General entities declared in the DTD; consulted for references in XML text and passed to
     * attribute normalization.
     */
    EntityTable geTable = new EntityTable(true);
    /**
     * Parameter entities, used only while reading DTD text.
     */
    EntityTable peTable = new EntityTable(false);
    /** Declared attribute types: element name to (attribute name to type). */
    Hashtable attTypes = new Hashtable();
    /** Names of the open XML elements, to check nesting. */
    List openNames = new List();
    /** Base against which the system IDs of the DTD being read are resolved. */
    String dtdBase;

    /**
     * Set while reading the DOCTYPE; the system ID is kept as written, not resolved against any
     * base.
     */
    String systemID;
    String publicID;

    /**
     * Only syntax 1 starts in XML mode; 0 and 2 both start in HTML mode.
     */
    public WMTokenSource(TokenProcessor processor, InputBuffer buf, boolean expandDTD, int syntax)
    {
        this.processor = processor;
        this.buf = buf;
        this.expandDTD = expandDTD;
        this.html = (syntax != 1);
    }

    /** Switches between XML and HTML reading. */
    public void isXml(boolean isXml)
    {
        // Changes only how later characters are read; queued tokens and the open-name stack stay
        // as they are.
        html = !isXml;
    }

    public String getSystemID()
    {
        return systemID;
    }

    public String getPublicID()
    {
        return publicID;
    }

    public SourceBuffer getSourceBuffer()
    {
        return buf;
    }

    public void close()
    {
        // The flag makes close idempotent, so the buffer is closed once however often it is
        // called.
        if (!closed) {
            closed = true;
            buf.close();
        }
    }

    /**
     * Queued tokens come first, even after the end of input. When scan finds the end, XML mode
     * fails if an element is still open, naming the innermost one; otherwise the source closes
     * itself and null is returned.
     */
    public Token nextToken() throws IOException, TokenException
    {
        Token t = nextPending();
        if (t != null || closed)
            return t;
        t = scan();
        if (t == null) {
            if (!html && openNames.size() > 0)
                throw error("element <" + openNames.lastElement() + "> has no end tag");
            close();
        }
        return t;
    }

    Token nextPending()
    {
        // With two queued tokens, the first call returns the first and moves the index to 1; the
        // second moves it to 2, equal to the size, so the list is emptied and the index set to 0
        // before the second token is returned.
        if (pendingIndex < pending.size()) {
            Token t = (Token) pending.elementAt(pendingIndex++);
            if (pendingIndex == pending.size()) {
                pending.reset();
                pendingIndex = 0;
            }
            return t;
        }
        return null;
    }

    // ---------------------------------------------------------------- reading

    int read() throws IOException
    {
        // Given-back characters are read before new ones from the buffer. offset moves only for
        // real characters, so reading or giving back the end marker (a negative value) leaves it
        // alone and offset keeps naming the next unread character.
        int c;
        if (backCount > 0)
            c = back[--backCount];
        else
            c = buf.getNext();
        if (c >= 0)
            offset++;
        return c;
    }

    void unread(int c)
    {
        // Grows from 8 slots to 16, then 32, keeping the entries in order.
        if (backCount == back.length) {
            int[] b = new int[back.length * 2];
            System.arraycopy(back, 0, b, 0, backCount);
            back = b;
        }
        back[backCount++] = c;
        if (c >= 0)
            offset--;
    }

    /**
     * One character of lookahead; the pushback stack and offset end as they began.
     */
    int peek() throws IOException
    {
        int c = read();
        unread(c);
        return c;
    }

    /**
     * The first non-space character, or the end marker, is given back so the next read sees it.
     */
    void skipSpaces() throws IOException
    {
        int c;
        while (isXMLSpace(c = read()))
            ;
        unread(c);
    }

    /** Reads a name; null when the next character cannot start one. */
    String readName() throws IOException
    {
        // In HTML a name is any run up to a space, '>', '=', '/', '<' or a quote, and '?' ends it
        // only as the first character. In XML it must begin with a name start character, ':'
        // included, so "a:b" comes back whole. The character that ends the name is given back.
        StringBuffer sb = new StringBuffer();
        int c = read();
        if (html) {
            while (c >= 0 && !isXMLSpace(c) && c != '>' && c != '=' && c != '/' && c != '<'
                   && c != '"' && c != '\'' && (sb.length() > 0 || c != '?')) {
                sb.append((char) c);
                c = read();
            }
        }
        else if (isNameStartChar(c)) {
            while (isNameChar(c)) {
                sb.append((char) c);
                c = read();
            }
        }
        unread(c);
        return sb.length() == 0 ? null : sb.toString();
    }

    /** Reads up to and including the given text; false at the end of the input. */
    boolean readPast(String s) throws IOException
    {
        // tail holds the last n characters read, shifted left on each read; a match is tested only
        // after n characters, so its initial contents never count. After reading "a", "-", "-",
        // ">" while looking for "-->", the window holds "-->" and true is returned with offset
        // just past '>'. At the end of input all was consumed and false is returned.
        int n = s.length();
        char[] tail = new char[n];
        int count = 0;
        int c;
        while ((c = read()) >= 0) {
            System.arraycopy(tail, 1, tail, 0, n - 1);
            tail[n - 1] = (char) c;
            if (++count >= n && s.equals(new String(tail)))
                return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- tokens

    Token newToken(int type, int start)
    {
        // A text offset of -1 means the token has no text range in the buffer; callers set
        // endSourceOffset. Declaration tokens get start -1, having no place in the document.
        Token t = new Token();
        t.type = type;
        t.startSourceOffset = start;
        t.startTextOffset = -1;
        t.endTextOffset = -1;
        return t;
    }

    /**
     * HTML names are upper-cased and mapped through HtmlType.equivalent, with no prefix.
     */
    void setName(Token t, String name)
    {
        if (html) {
            t.localName = HtmlType.equivalent(name.toUpperCase());
            return;
        }
        // XML splits at the first ':' only when it is neither first nor last: "x:item" gives
        // prefix x and local name item, while ":item" and "x:" stay whole local names.
        int colon = name.indexOf(':');
        if (colon > 0 && colon < name.length() - 1) {
            t.nsPrefix = Name.create(name.substring(0, colon));
            t.localName = Name.create(name.substring(colon + 1));
        }
        else
            t.localName = Name.create(name);
    }

    /**
     * A negative character means the end of input, reported to nextToken as null.
     */
    Token scan() throws IOException, TokenException
    {
        int c = read();
        if (c < 0)
            return null;
        if (c != '<') {
            unread(c);
            return text(offset);
        }
        // Offset of the '<' just read, where the token's source range begins.
        int start = offset - 1;
        int d = read();
        if (d == '/')
            return endTag(start);
        if (d == '!')
            return bang(start);
        if (d == '?')
            return pi(start);
        // In HTML any letter after '<' starts a tag, not only XML name start characters.
        if (isNameStartChar(d) || (html && d >= 0 && Character.isLetter((char) d))) {
            unread(d);
            return startTag(start);
        }
        // In HTML a '<' followed by something else, as in "a < b", begins text at the '<' itself;
        // XML fails instead.
        if (!html)
            throw error("'<' is not followed by a name");
        unread(d);
        return text(start);
    }

    /**
     * Reads character data from the start offset (some of which may already
     * have been read) up to the next markup.
     */
    Token text(int start) throws IOException, TokenException
    {
        // sb stays null while the text equals the buffer range from start. The first resolved
        // reference copies the buffer text up to the '&' into it and every later character is
        // appended, so the token then carries its own text instead of offsets.
        StringBuffer sb = null;
        int c;
        while ((c = read()) >= 0) {
            // In XML any '<' ends the text; in HTML only a '<' followed by '/', '!', '?' or a
            // letter does. The '<' is given back so scan reads the markup next.
            if (c == '<') {
                int d = read();
                unread(d);
                if (!html || d == '/' || d == '!' || d == '?' || (d >= 0 && Character.isLetter((char) d))) {
                    unread(c);
                    break;
                }
            }
            else if (c == '&') {
                // Offset of the '&', used to copy the text before it and as the place where
                // replacement text is written.
                int amp = offset - 1;
                String ref = readReference();
                if (ref != null) {
                    String value = resolveInText(ref, amp);
                    // Reading goes on through the replacement text written into the buffer, so its
                    // characters and markup are handled like any input.
                    if (value == INCLUDED)
                        continue;
                    if (value != null) {
                        if (sb == null)
                            sb = new StringBuffer(buf.getString(start, amp));
                        sb.append(value);
                        continue;
                    }
                }
                else if (!html)
                    throw error("'&' does not start a reference");
                // not a known reference: keep the text as it stands
                if (sb != null)
                    sb.append(buf.getString(amp, offset));
                // For an unknown name, or in HTML an '&' that starts no reference, the characters
                // stay: with no copy they are inside the buffer range, and with a copy the raw
                // text from the '&' to the current offset is appended.
                continue;
            }
            if (sb != null)
                sb.append((char) c);
        }
        // Either the copied text or the buffer range is set, not both; offset excludes the markup
        // that stopped the loop, since it was given back.
        Token t = newToken(Token.TEXT, start);
        t.endSourceOffset = offset;
        if (sb != null)
            t.text = sb.toString();
        else {
            t.startTextOffset = start;
            t.endTextOffset = offset;
        }
        return t;
    }

    /** Marks a reference whose replacement text went into the buffer. */
    static final String INCLUDED = new String("");

    /**
     * Reads the rest of a reference after '&amp;' up to its ';'. Returns the
     * name (or #number); null, with the characters read given back, when
     * they don't form a reference.
     */
    String readReference() throws IOException
    {
        // raw keeps the characters exactly as read so they can be given back; sb holds the
        // normalized reference, with 'X' turned into 'x', so "&#X41;" returns "#x41".
        StringBuffer raw = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        int c = read();
        if (c == '#') {
            raw.append('#');
            sb.append('#');
            c = read();
            if (c == 'x' || c == 'X') {
                raw.append((char) c);
                sb.append('x');
                c = read();
            }
            // The reference, '#' included, is capped at 12 characters and a name at 64; a longer
            // one stops at the cap, the next character is not ';', and the whole attempt is given
            // back.
            while (c >= 0 && Character.isLetterOrDigit((char) c) && sb.length() < 12) {
                raw.append((char) c);
                sb.append((char) c);
                c = read();
            }
        }
        else if (isNameStartChar(c)) {
            while (isNameChar(c) && sb.length() < 64) {
                raw.append((char) c);
                sb.append((char) c);
                c = read();
            }
        }
        // The ';' must follow at once. For "&amp " the ' ' and then 'p', 'm', 'a' are given back
        // in that order, so the next read sees 'a'; "&;" gives null as sb is empty.
        if (c == ';' && sb.length() > 0)
            return sb.toString();
        // give back what was read
        unread(c);
        for (int i = raw.length() - 1; i >= 0; i--)
            unread(raw.charAt(i));
        return null;
    }

    /**
     * Returns the value of a reference in text, INCLUDED when the replacement
     * text was put into the buffer to be read next, or null when unknown.
     */
    String resolveInText(String ref, int amp) throws IOException, TokenException
    {
        // Numeric references are tried first; HTML then uses only the built-in named set, while
        // XML consults the general entities declared in the DTD.
        int code = EntityTable.resolveCharRef(ref);
        if (code >= 0)
            return charString(code);
        if (html) {
            code = EntityTable.resolveHtmlRef(ref);
            return code >= 0 ? charString(code) : null;
        }
        Entity e = geTable.getEntity(Name.create(ref));
        if (e == null)
            return null;
        if (e instanceof CharacterEntity)
            return e.getExpandedValue();
        if (e instanceof ExternalEntity && !expandDTD)
            return null;
        // a value without markup is text; its references were resolved when it was parsed
        if (e instanceof StringEntity && ((StringEntity) e).unparsedValue.indexOf('<') < 0)
            return e.getExpandedValue();
        // A reference at offset 0 has no position before it to step back to, so its expanded value
        // is returned as plain text.
        if (amp < 1)
            return e.getExpandedValue();
        // replace the reference by the replacement text and read on from there; the text of an
        // internal entity is read as markup, its references included (checked for recursion)
        buf.gotoPosition(amp);
        buf.truncate();
        if (e instanceof StringEntity) {
            // The expanded value is discarded; the raw value is what gets written, so its markup
            // and references are scanned as input.
            e.getExpandedValue();
            buf.write(((StringEntity) e).unparsedValue);
        }
        else
            e.write(buf);
        // offset is set back to the '&', so later characters are counted from where the
        // replacement text begins.
        buf.gotoPosition(amp - 1);
        offset = amp;
        return INCLUDED;
    }

    static String charString(int code)
    {
        // Code points from 0x10000 up need a surrogate pair, so they become two chars; smaller
        // codes go through EntityTable.toString.
        if (code >= 0x10000)
            return new String(Character.toChars(code));
        return EntityTable.toString(code);
    }

    Token startTag(int start) throws IOException, TokenException
    {
        Token t = newToken(Token.STARTELEMENT, start);
        // scan has checked that a name starts here, so name is not null.
        String name = readName();
        setName(t, name);
        // Declared types are looked up by the element name as written, prefix included, the same
        // key attList stores them under.
        Hashtable types = html ? null : (Hashtable) attTypes.get(name);
        while (true) {
            skipSpaces();
            int c = read();
            if (c == '>')
                break;
            // "/>" ends an empty element, which is never pushed on the open-name stack; in HTML a
            // '/' elsewhere in a tag is skipped.
            if (c == '/') {
                if (peek() == '>') {
                    read();
                    t.type = Token.EMPTYELEMENT;
                    break;
                }
                if (!html)
                    throw error("'/' is not followed by '>'");
                continue;
            }
            if (c < 0) {
                if (!html)
                    throw error("the document ends inside the tag <" + name + ">");
                break;
            }
            // For "<a <b>" the '<' is given back and the start tag of a ends there, so scan reads
            // b next.
            if (html && c == '<') {
                // an unclosed tag: the next tag starts here
                unread(c);
                break;
            }
            unread(c);
            String attName = readName();
            // HTML skips one character that cannot start an attribute, such as a stray '=' or
            // quote, and tries again.
            if (attName == null) {
                if (!html)
                    throw error("an attribute name is expected in <" + name + ">");
                read();
                continue;
            }
            skipSpaces();
            c = read();
            String value;
            if (c == '=') {
                skipSpaces();
                value = readAttValue();
            }
            else {
                // An HTML attribute with no '=', as in "<input disabled>", gets the empty value;
                // the character after the name is given back.
                if (!html)
                    throw error("attribute " + attName + " has no value");
                unread(c);
                value = "";
            }
            Name prefix = null;
            Name local;
            if (html)
                local = Name.create(attName.toUpperCase());
            else {
                int colon = attName.indexOf(':');
                if (colon > 0 && colon < attName.length() - 1) {
                    prefix = Name.create(attName.substring(0, colon));
                    local = Name.create(attName.substring(colon + 1));
                }
                else
                    local = Name.create(attName);
            }
            t.addAttribute(prefix, local, value);
            // The value is normalized with the type declared for it in the DTD, CDATA when none
            // was declared; HTML passes no entity table.
            Name type = (types == null) ? null : (Name) types.get(attName);
            t.firstAssignedAttribute.normalize(type == null ? AttributeDef.TYPE_CDATA : type, html ? null : geTable);
        }
        t.endSourceOffset = offset;
        // Only non-empty XML start tags are pushed, to be matched by endTag.
        if (!html && t.type == Token.STARTELEMENT)
            openNames.addElement(name);
        // The content of SCRIPT and STYLE is read now and queued, so markup-like text inside them
        // never reaches scan.
        if (html && t.type == Token.STARTELEMENT && (t.localName == NAME_SCRIPT || t.localName == NAME_STYLE))
            rawText(t.localName.toString());
        return t;
    }

    String readAttValue() throws IOException, TokenException
    {
        StringBuffer sb = new StringBuffer();
        // A quoted value ends at the same quote that opened it, so an apostrophe may sit inside
        // double quotes; references are not resolved here.
        int q = read();
        if (q == '"' || q == '\'') {
            int c;
            while ((c = read()) != q) {
                if (c < 0) {
                    if (!html)
                        throw error("the document ends inside an attribute value");
                    break;
                }
                if (c == '<' && !html)
                    throw error("'<' in an attribute value");
                sb.append((char) c);
            }
            return sb.toString();
        }
        // An unquoted HTML value starts with the character already read and runs to a space, '>'
        // or the end: "a=b>" gives "b", while for "a=>" the loop never runs, '>' is given back and
        // the value is empty.
        if (!html)
            throw error("an attribute value must be quoted");
        int c = q;
        while (c >= 0 && !isXMLSpace(c) && c != '>') {
            sb.append((char) c);
            c = read();
        }
        unread(c);
        return sb.toString();
    }

    /**
     * Reads the raw content of an HTML SCRIPT or STYLE element and queues it
     * with the end tag.
     */
    void rawText(String name) throws IOException, TokenException
    {
        // start is just past the '>' of the start tag. Content ends at the first "</" followed by
        // the name in any case and then a space, '>' or the end, so "</script>" and "</SCRIPT >"
        // end a SCRIPT element but "</scripts>" does not.
        int start = offset;
        int c;
        while ((c = read()) >= 0) {
            if (c != '<')
                continue;
            int lt = offset - 1;
            if (peek() != '/')
                continue;
            read();
            int i = 0;
            // Each character is upper-cased before comparing; on a mismatch the failing character
            // is given back, so a '<' there can start a new check.
            while (i < name.length() && Character.toUpperCase((char) (c = read())) == name.charAt(i))
                i++;
            if (i < name.length()) {
                unread(c);
                continue;
            }
            c = peek();
            if (c >= 0 && !isXMLSpace(c) && c != '>')
                continue;
            // Empty content queues no text token; any text is queued before the end tag.
            if (lt > start) {
                Token t = newToken(Token.TEXT, start);
                t.endSourceOffset = lt;
                t.startTextOffset = start;
                t.endTextOffset = lt;
                pending.addElement(t);
            }
            // The end token spans from the '<' through the next '>', skipping anything between the
            // name and it.
            Token end = newToken(Token.ENDELEMENT, lt);
            end.localName = Name.create(name);
            while ((c = read()) >= 0 && c != '>')
                ;
            end.endSourceOffset = offset;
            pending.addElement(end);
            return;
        }
        // Without an end tag the rest of the input becomes one text token and no end tag is
        // queued.
        if (offset > start) {
            Token t = newToken(Token.TEXT, start);
            t.endSourceOffset = offset;
            t.startTextOffset = start;
            t.endTextOffset = offset;
            pending.addElement(t);
        }
    }

    Token endTag(int start) throws IOException, TokenException
    {
        String name = readName();
        // In HTML a "</" with no name, such as "</>", is dropped through its '>' and the next
        // token is returned instead.
        if (name == null) {
            if (!html)
                throw error("'</' is not followed by a name");
            int c;
            while ((c = read()) >= 0 && c != '>')
                ;
            return scan();
        }
        Token t = newToken(Token.ENDELEMENT, start);
        setName(t, name);
        skipSpaces();
        int c = read();
        // In HTML anything after the name is skipped up to '>', or up to a '<' that is given back
        // so a following tag is still read.
        if (c != '>') {
            if (!html)
                throw error("'>' is expected after </" + name);
            while (c >= 0 && c != '>' && c != '<')
                c = read();
            if (c == '<')
                unread(c);
        }
        t.endSourceOffset = offset;
        // An XML end tag must name the innermost open element exactly, prefix included, and pops
        // it.
        if (!html) {
            int last = openNames.size() - 1;
            if (last < 0)
                throw error("end tag </" + name + "> without a start tag");
            if (!name.equals(openNames.elementAt(last)))
                throw error("expecting </" + openNames.elementAt(last) + ">, got </" + name + ">");
            openNames.removeElementAt(last);
        }
        return t;
    }

    Token bang(int start) throws IOException, TokenException
    {
        int c = read();
        // The comment's text range excludes "<!--" and "-->"; in HTML an unclosed comment runs to
        // the end of the input.
        if (c == '-' && peek() == '-') {
            read();
            int textStart = offset;
            boolean ended = readPast("-->");
            Token t = newToken(Token.COMMENT, start);
            t.startTextOffset = textStart;
            t.endTextOffset = ended ? offset - 3 : offset;
            t.endSourceOffset = offset;
            if (!ended && !html)
                throw error("the document ends inside a comment");
            return t;
        }
        // The CDATA text stops before "]]>"; any other "<![" is an error in XML and skipped
        // through the next '>' in HTML.
        if (c == '[') {
            String word = readName();
            if ("CDATA".equals(word) && peek() == '[') {
                read();
                int textStart = offset;
                boolean ended = readPast("]]>");
                if (!ended && !html)
                    throw error("the document ends inside a CDATA section");
                Token t = newToken(Token.CDATA, start);
                t.startTextOffset = textStart;
                t.endTextOffset = ended ? offset - 3 : offset;
                t.endSourceOffset = offset;
                return t;
            }
            if (!html)
                throw error("<![ is not followed by CDATA[");
            readPast(">");
            return scan();
        }
        // DOCTYPE is matched in any case; other declarations are errors in XML and skipped through
        // the next '>' in HTML, after which the next token is returned.
        unread(c);
        String word = readName();
        if (word != null && word.equalsIgnoreCase("DOCTYPE"))
            return doctype(start);
        if (!html)
            throw error("unknown declaration <!" + (word == null ? "" : word));
        readPast(">");
        return scan();
    }

    Token pi(int start) throws IOException, TokenException
    {
        String target = readName();
        // In HTML a "<?" without a target is skipped through the next '>'.
        if (target == null) {
            if (!html)
                throw error("'<?' is not followed by a name");
            readPast(">");
            return scan();
        }
        skipSpaces();
        int dataStart = offset;
        // XML reads to "?>"; HTML reads to the first '>' and drops a '?' just before it, so "<?php
        // echo 1 ?>" yields target php and data "echo 1 " in both modes.
        boolean ended = readPast(html ? ">" : "?>");
        int dataEnd = ended ? offset - (html ? 1 : 2) : offset;
        if (html && dataEnd > dataStart && buf.getChar(dataEnd - 1) == '?')
            dataEnd--;
        if (!ended && !html)
            throw error("the document ends inside a processing instruction");
        Token t = newToken(Token.PI, start);
        t.localName = Name.create(target);
        t.startTextOffset = dataStart;
        t.endTextOffset = dataEnd;
        t.endSourceOffset = offset;
        return t;
    }

    // ---------------------------------------------------------------- DTD

    Token doctype(int start) throws IOException, TokenException
    {
        skipSpaces();
        String name = readName();
        // In HTML a DOCTYPE without a root name is still returned, with no name.
        if (name == null && !html)
            throw error("DOCTYPE has no root element name");
        Token t = newToken(Token.DOCTYPESTART, start);
        if (name != null)
            setName(t, name);
        skipSpaces();
        String keyword = readName();
        // PUBLIC and SYSTEM match in any case. PUBLIC reads its public literal first; either way a
        // system literal is read only when a quote follows, so it may be absent.
        if (keyword != null) {
            keyword = keyword.toUpperCase();
            if (keyword.equals("PUBLIC")) {
                skipSpaces();
                publicID = readLiteral();
            }
            if (keyword.equals("PUBLIC") || keyword.equals("SYSTEM")) {
                skipSpaces();
                int c = peek();
                if (c == '"' || c == '\'')
                    systemID = readLiteral();
            }
        }
        skipSpaces();
        String subset = null;
        int c = read();
        // The subset's text excludes the brackets; in HTML an unterminated one takes the rest of
        // the input.
        if (c == '[') {
            int subsetStart = offset;
            subset = readSubset();
            if (subset == null) {
                if (!html)
                    throw error("the document ends inside the DOCTYPE declaration");
                subset = buf.getString(subsetStart, offset);
            }
            skipSpaces();
            c = read();
        }
        if (c != '>') {
            if (!html)
                throw error("'>' is expected at the end of the DOCTYPE declaration");
            while (c >= 0 && c != '>')
                c = read();
        }
        t.endSourceOffset = offset;
        // The DTD is processed only in XML mode; its declaration tokens are queued and come out
        // after the DOCTYPE token.
        if (!html) {
            dtdBase = processor == null ? null : processor.getBaseURL();
            if (subset != null)
                parseDTD(subset);
            // The external subset is read after the internal one. dtdBase points at its URL while
            // it is parsed, so system IDs declared inside resolve relative to it, and is restored
            // after.
            if (systemID != null && expandDTD) {
                String saved = dtdBase;
                String url = qualify(systemID);
                dtdBase = url;
                parseDTD(readAll(url));
                dtdBase = saved;
            }
        }
        return t;
    }

    String readLiteral() throws IOException, TokenException
    {
        // A missing quote gives null in HTML with the character given back; an unterminated
        // literal fails in both modes.
        int q = read();
        if (q != '"' && q != '\'') {
            if (!html)
                throw error("a quoted literal is expected");
            unread(q);
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = read()) != q) {
            if (c < 0)
                throw error("the document ends inside a literal");
            sb.append((char) c);
        }
        return sb.toString();
    }

    /**
     * Reads the internal subset up to its closing ']' (quotes, comments and
     * PIs may hold a ']'); returns its text, or null at the end of input.
     */
    String readSubset() throws IOException
    {
        StringBuffer sb = new StringBuffer();
        // quote holds the open quote character, or 0 outside quotes; a ']' inside quotes does not
        // end the subset.
        int quote = 0;
        int c;
        while ((c = read()) >= 0) {
            if (quote != 0) {
                if (c == quote)
                    quote = 0;
            }
            else if (c == ']')
                return sb.toString();
            else if (c == '"' || c == '\'') {
                // quotes count only inside a markup declaration
                if (inDeclaration(sb))
                    quote = c;
            }
            else if (c == '-' && sb.length() >= 3 && sb.substring(sb.length() - 3).equals("<!-")) {
                // A comment is copied whole through "-->", so quotes and ']' inside it are
                // ignored: for "<!-- ] -->]" the subset is "<!-- ] -->".
                sb.append((char) c);
                int from = offset;
                if (!readPast("-->"))
                    return null;
                sb.append(buf.getString(from, offset));
                continue;
            }
            sb.append((char) c);
        }
        return null;
    }

    static boolean inDeclaration(StringBuffer sb)
    {
        // For "<!ENTITY a " lt is 0 and gt -1, so a declaration is open; after "<!ELEMENT a ANY> "
        // it is not, so an apostrophe between declarations starts no quote.
        int lt = sb.lastIndexOf("<");
        int gt = sb.lastIndexOf(">");
        return lt > gt;
    }

    String qualify(String id)
    {
        // The system ID is resolved against dtdBase by ExternalID.
        ExternalID x = new ExternalID(null, id);
        x.qualifyPath(dtdBase);
        return x.systemID;
    }

    static String readAll(String url) throws IOException
    {
        // Host services supply the stream; the resource is read in 4096-character chunks and the
        // reader is closed even when reading fails.
        WmDocReader r = WmDocReader.create(Document.getHostServices().getInputStream(url), url, true);
        try {
            StringBuffer sb = new StringBuffer();
            char[] cb = new char[4096];
            int n;
            while ((n = r.read(cb, 0, cb.length)) > 0)
                sb.append(cb, 0, n);
            return sb.toString();
        }
        finally {
            r.close();
        }
    }

    /**
     * Reads the declarations of DTD text, queueing a token for each.
     */
    void parseDTD(String s) throws IOException, TokenException
    {
        // Works on a string, not the buffer, so errors raised here report the line and column of
        // the current document offset, not a place in the DTD text.
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (isXMLSpace(c)) {
                i++;
            }
            else if (c == '%') {
                // A parameter entity reference is replaced by parsing its value as DTD text in
                // place.
                int semi = s.indexOf(';', i);
                if (semi < 0)
                    throw error("the parameter entity reference has no ';' in the DTD");
                parseDTD(peValue(s.substring(i + 1, semi)));
                i = semi + 1;
            }
            else if (s.startsWith("<!--", i)) {
                int end = s.indexOf("-->", i + 4);
                if (end < 0)
                    throw error("a comment in the DTD has no end");
                i = end + 3;
            }
            else if (s.startsWith("<?", i)) {
                int end = s.indexOf("?>", i + 2);
                if (end < 0)
                    throw error("a processing instruction in the DTD has no end");
                i = end + 2;
            }
            else if (s.startsWith("<![", i)) {
                int open = s.indexOf('[', i + 3);
                int end = sectionEnd(s, i + 3);
                if (open < 0 || end < 0)
                    throw error("a conditional section in the DTD has no end");
                String keyword = expandPERefs(s.substring(i + 3, open)).trim();
                if (keyword.equals("INCLUDE"))
                    parseDTD(s.substring(open + 1, end));
                i = end + 3;
            }
            else if (s.startsWith("<!", i)) {
                // The text up to the first '>' outside quotes goes to declaration, so a quoted '>'
                // in an entity value does not end it.
                int end = declarationEnd(s, i + 2);
                if (end < 0)
                    throw error("a declaration in the DTD has no '>'");
                declaration(s.substring(i + 2, end));
                i = end + 1;
            }
            else
                throw error("unexpected text in the DTD: " + s.substring(i, Math.min(n, i + 20)));
        }
    }

    /** Offset of the "]]>" that ends the conditional section starting at from. */
    static int sectionEnd(String s, int from)
    {
        // Each nested "<![" raises the depth and each "]]>" lowers it; the one reaching 0 is
        // returned. In "[<![IGNORE[x]]>]]>" the first "]]>" closes the inner section and the
        // second is returned.
        int depth = 1;
        int i = from;
        while (i < s.length()) {
            if (s.startsWith("<![", i)) {
                depth++;
                i += 3;
            }
            else if (s.startsWith("]]>", i)) {
                if (--depth == 0)
                    return i;
                i += 3;
            }
            else
                i++;
        }
        return -1;
    }

    static int declarationEnd(String s, int from)
    {
        int quote = 0;
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quote != 0) {
                if (c == quote)
                    quote = 0;
            }
            else if (c == '"' || c == '\'')
                quote = c;
            else if (c == '>')
                return i;
        }
        return -1;
    }

    String peValue(String name) throws IOException, TokenException
    {
        // Undeclared parameter entities are errors; external ones give their whole resource when
        // DTD expansion is on and nothing otherwise.
        Entity e = peTable.getEntity(Name.create(name));
        if (e == null)
            throw error("undeclared parameter entity %" + name + ";");
        if (e instanceof ExternalEntity) {
            if (!expandDTD)
                return "";
            return readAll(((ExternalEntity) e).getSystemID());
        }
        return e.getExpandedValue();
    }

    /** Replaces the parameter entity references of declaration text. */
    String expandPERefs(String s) throws IOException, TokenException
    {
        // Each "%name;" becomes its value with a space on each side, keeping it apart from
        // neighbouring text: "a %t; b" with t = "CDATA" gives "a  CDATA  b". The first '%' not
        // followed by a name start, or with no ';' after it, stops expansion and the rest is
        // copied unchanged.
        int pct = s.indexOf('%');
        if (pct < 0)
            return s;
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (pct >= 0) {
            int semi = s.indexOf(';', pct);
            if (semi < 0 || pct + 1 >= s.length() || !isNameStartChar(s.charAt(pct + 1)))
                break;
            sb.append(s, i, pct);
            sb.append(' ').append(peValue(s.substring(pct + 1, semi))).append(' ');
            i = semi + 1;
            pct = s.indexOf('%', i);
        }
        sb.append(s.substring(i));
        return sb.toString();
    }

    /** Handles one declaration: the text between "&lt;!" and "&gt;". */
    void declaration(String decl) throws IOException, TokenException
    {
        Cursor cur = new Cursor(decl);
        // The keyword is read before any expansion, so it must be written out; ELEMENT and ATTLIST
        // text after it is expanded, ENTITY text is not.
        String keyword = cur.name();
        if ("ELEMENT".equals(keyword)) {
            cur = new Cursor(expandPERefs(decl.substring(cur.pos)));
            String name = cur.name();
            if (name == null)
                throw error("<!ELEMENT has no name");
            Token t = newToken(Token.ELEMENTDECL, -1);
            setName(t, name);
            // The content model is kept as trimmed text, unparsed.
            t.text = cur.rest().trim();
            pending.addElement(t);
        }
        else if ("ATTLIST".equals(keyword)) {
            pending.addElement(attList(new Cursor(expandPERefs(decl.substring(cur.pos)))));
        }
        else if ("ENTITY".equals(keyword)) {
            entity(cur);
            // Entity and notation tokens carry no name or value; entities live only in the tables.
            pending.addElement(newToken(Token.ENTITYDECL, -1));
        }
        else if ("NOTATION".equals(keyword)) {
            pending.addElement(newToken(Token.NOTATIONDECL, -1));
        }
        else
            throw error("unknown declaration <!" + keyword + " in the DTD");
    }

    Token attList(Cursor cur) throws TokenException
    {
        String elem = cur.name();
        if (elem == null)
            throw error("<!ATTLIST has no element name");
        Token t = newToken(Token.ATTLISTDECL, -1);
        AttListDecl list = new AttListDecl();
        // A throwaway token used only to split the element name into prefix and local name with
        // setName; an does the same for each attribute.
        Token names = newToken(0, -1);
        setName(names, elem);
        list.elementNSPrefix = names.nsPrefix;
        list.elementLocalName = names.localName;
        t.attListDecl = list;
        Hashtable types = (Hashtable) attTypes.get(elem);
        if (types == null) {
            types = new Hashtable();
            attTypes.put(elem, types);
        }
        AttributeDef last = null;
        String attName;
        while ((attName = cur.name()) != null) {
            AttributeDef def = new AttributeDef();
            Token an = newToken(0, -1);
            setName(an, attName);
            TokenAttribute ta = new TokenAttribute(an.nsPrefix, an.localName, null);
            def.setTokenAttribute(ta);
            cur.spaces();
            Name type;
            // "(a|b)" makes an enumerated attribute whose valid values are the names in the group;
            // a NOTATION type keeps the raw group text, parentheses included, as notationValue.
            if (cur.peek() == '(') {
                type = AttributeDef.TYPE_ENUMERATION;
                String[] values = cur.group();
                for (int i = 0; i < values.length; i++)
                    def.addValidValue(values[i]);
            }
            else {
                String word = cur.name();
                if (word == null)
                    throw error("attribute " + attName + " of <!ATTLIST " + elem + " has no type");
                type = Name.create(word);
                if (type == AttributeDef.TYPE_NOTATION) {
                    cur.spaces();
                    int from = cur.pos;
                    cur.group();
                    ta.notationValue = cur.s.substring(from, cur.pos);
                }
            }
            def.setType(type);
            cur.spaces();
            // #REQUIRED marks it required and #FIXED reads the fixed value; another word, such as
            // #IMPLIED, leaves no default. Without '#' a quoted default is read.
            if (cur.peek() == '#') {
                cur.pos++;
                String word = cur.name();
                if ("REQUIRED".equals(word))
                    def.isRequired(true);
                else if ("FIXED".equals(word)) {
                    def.isFixed(true);
                    cur.spaces();
                    ta.value = cur.literal();
                }
            }
            else
                ta.value = cur.literal();
            cur.spaces();
            // With no default and not required, what follows must be the end or the next attribute
            // name; "a CDATA 5" fails here because '5' cannot start a name.
            if (ta.value == null && !def.isRequired() && cur.peek() != -1 && !isNameStartChar(cur.peek()))
                throw error("bad default value of attribute " + attName + " of <!ATTLIST " + elem);
            // When an attribute is declared twice for an element, the first type stays.
            if (types.get(attName) == null)
                types.put(attName, type);
            // Only the first ID attribute of the list is recorded on the token.
            if (type == AttributeDef.TYPE_ID && t.idAttributeLocalName == null) {
                t.idAttributeNSPrefix = an.nsPrefix;
                t.idAttributeLocalName = an.localName;
            }
            // Definitions are chained in declaration order.
            if (last == null)
                list.firstAttributeDef = def;
            else
                last.setNext(def);
            last = def;
        }
        return t;
    }

    void entity(Cursor cur) throws IOException, TokenException
    {
        cur.spaces();
        boolean parameter = false;
        if (cur.peek() == '%') {
            cur.pos++;
            parameter = true;
        }
        String name = cur.name();
        if (name == null)
            throw error("<!ENTITY has no name");
        cur.spaces();
        EntityTable table = parameter ? peTable : geTable;
        Name n = Name.create(name);
        int c = cur.peek();
        // A quoted value makes an internal entity; a parameter entity's own parameter references
        // are expanded now, at declaration.
        if (c == '"' || c == '\'') {
            String value = cur.literal();
            if (parameter)
                value = expandPERefs(value);
            table.addEntity(new StringEntity(n, table, value));
            return;
        }
        String keyword = cur.name();
        String pub = null;
        // PUBLIC takes a public literal then a system literal, SYSTEM only the system literal; an
        // NDATA entity is never added to a table.
        if ("PUBLIC".equals(keyword))
            pub = cur.literal();
        else if (!"SYSTEM".equals(keyword))
            throw error("<!ENTITY " + name + " has no value");
        String sys = cur.literal();
        if (sys == null)
            throw error("<!ENTITY " + name + " has no system ID");
        cur.spaces();
        if ("NDATA".equals(cur.name()))
            return;     // unparsed entities are not included
        ExternalID id = new ExternalID(pub, sys);
        // Resolved now against the DTD being read, so an entity declared in the external subset
        // resolves relative to that subset's URL.
        id.qualifyPath(dtdBase);
        table.addEntity(new ExternalEntity(n, id));
    }

    /** A cursor over declaration text. */
    static final class Cursor
    {
        String s;
        /**
         * Index of the next character in s; the methods move it forward and never past s.length().
         */
        int pos;

        Cursor(String s)
        {
            this.s = s;
        }

        int peek()
        {
            // -1 at the end, which matches no character.
            return pos < s.length() ? s.charAt(pos) : -1;
        }

        void spaces()
        {
            while (pos < s.length() && isXMLSpace(s.charAt(pos)))
                pos++;
        }

        /**
         * Reads name characters without a start check, so a name may begin with a digit; null when
         * none follow.
         */
        String name()
        {
            spaces();
            int from = pos;
            while (pos < s.length() && isNameChar(s.charAt(pos)))
                pos++;
            return pos == from ? null : s.substring(from, pos);
        }

        /**
         * An unclosed literal runs to the end of s; null, with pos past any spaces, when no quote
         * follows.
         */
        String literal()
        {
            spaces();
            int q = peek();
            if (q != '"' && q != '\'')
                return null;
            int end = s.indexOf(q, pos + 1);
            if (end < 0)
                end = s.length();
            String v = s.substring(pos + 1, end);
            pos = Math.min(end + 1, s.length());
            return v;
        }

        /** Reads "(a | b | c)" and returns its names. */
        String[] group()
        {
            // No nesting: the group ends at the first ')'. "(a | b|c)" gives a, b and c; with no
            // ')' the rest of s is split.
            spaces();
            int end = s.indexOf(')', pos);
            if (end < 0)
                end = s.length();
            String inner = s.substring(Math.min(pos + 1, end), end);
            pos = Math.min(end + 1, s.length());
            java.util.StringTokenizer st = new java.util.StringTokenizer(inner, "| \t\r\n");
            String[] values = new String[st.countTokens()];
            for (int i = 0; i < values.length; i++)
                values[i] = st.nextToken();
            return values;
        }

        String rest()
        {
            // Leaves the cursor at the end.
            String r = s.substring(pos);
            pos = s.length();
            return r;
        }
    }

    // ---------------------------------------------------------------- errors

    TokenException error(String message)
    {
        int pos = Math.max(0, offset - 1);
        int line = 1;
        int column = 1;
        try {
            for (int i = 0; i < pos; i++) {
                if (buf.getChar(i) == '\n') {
                    line++;
                    column = 1;
                }
                else
                    column++;
            }
        }
        catch (RuntimeException e) {
            // part of the buffer is gone; report what was counted
        }
        // Returned, not thrown; each caller throws it.
        return new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.SYNTAX_ERROR, "",
                                  new Object[] { String.valueOf(line), String.valueOf(column), message });
    }

    // ---------------------------------------------------------------- character classes (XML 1.0)

    public static boolean isNameStartChar(int c)
    {
        // ASCII letters, '_' and ':' start names; digits, '-' and '.' may only follow. Above ASCII
        // only units up to 0xFFFD match, and the surrogate range 0xD800 to 0xDFFF is in no range,
        // so characters outside the Basic Multilingual Plane never count.
        if (c < 0x80)
            return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == ':';
        return (c >= 0xC0 && c <= 0xD6) || (c >= 0xD8 && c <= 0xF6) || (c >= 0xF8 && c <= 0x2FF)
            || (c >= 0x370 && c <= 0x37D) || (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D)
            || (c >= 0x2070 && c <= 0x218F) || (c >= 0x2C00 && c <= 0x2FEF) || (c >= 0x3001 && c <= 0xD7FF)
            || (c >= 0xF900 && c <= 0xFDCF) || (c >= 0xFDF0 && c <= 0xFFFD);
    }

    public static boolean isNameChar(int c)
    {
        if (isNameStartChar(c))
            return true;
        return (c >= '0' && c <= '9') || c == '-' || c == '.' || c == 0xB7
            || (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
    }

    public static boolean isXMLSpace(int c)
    {
        // Only these four count; the end marker is not a space, so skipping stops at the end of
        // input.
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }
}
