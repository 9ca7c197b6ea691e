/*
 * Builds a static table that maps upper-case HTML tag names to HtmlType entries, then answers
 * lookups and implied-end questions for an HTML tokenizer. The static block fills the table
 * through define, whose arguments give the tag, wanted parent, URL attribute, emptiness,
 * squeezing, paragraph permission, block status and end group. A few URL attributes are patched in
 * afterwards through type. getType falls back to defaultType, and willEndTag uses the end groups
 * to decide whether the next start or end tag closes an open element whose end tag is left out.
 */
package com.wm.lang.xml.token;

import com.wm.util.Name;

import java.util.Hashtable;

/**
 * The properties of one HTML 4 tag: whether it is empty, whether its text
 * has white space squeezed, whether it may hold paragraphs, its preferred
 * parent, the attribute holding its URL, and which following tags end it
 * without an end tag. Unknown tags share one default entry.
 */
public final class HtmlType
{
    /** Implied-end groups: the start tags that end an open element. */
    static final int END_NONE    = 0;
    static final int END_BLOCK   = 1;   // P: any block-level start tag
    static final int END_LI      = 2;
    static final int END_DTDD    = 3;
    static final int END_OPTION  = 4;
    static final int END_CELL    = 5;
    static final int END_ROW     = 6;
    static final int END_SECTION = 7;
    static final int END_HEAD    = 8;

    public Name name;
    public Name wantsParent;
    public boolean isEmpty;
    public boolean squeeze = true;
    public boolean allowPara;
    public Name urlAttribute;

    boolean isBlock;
    int endGroup;

    /**
     * Must stay above docTAG: static fields initialize in textual order, and define puts into this
     * table.
     */
    static Hashtable types = new Hashtable();

    /**
     * The document pseudo-tag may hold paragraphs but is not block-level and has no end group.
     */
    public static HtmlType docTAG = define("_DOCUMENT_", null, null, false, true, true, false, END_NONE);
    /**
     * Shared by every unknown tag. It has no name, squeeze is on by the field default, everything
     * else is off and its group is END_NONE, so willEndTag always answers false for it.
     */
    static HtmlType defaultType = new HtmlType(null);

    static
    {
        String[] empty = { "AREA", "BASEFONT", "COL", "FRAME", "HR", "IMG", "INPUT",
                           "ISINDEX", "META", "PARAM", "EMBED", "WBR", "SPACER" };
        for (int i = 0; i < empty.length; i++)
            define(empty[i], null, null, true, true, false, empty[i].equals("HR") || empty[i].equals("ISINDEX"), END_NONE);
        define("BR", null, null, true, true, false, false, END_NONE);
        define("BASE", null, "HREF", true, true, false, false, END_NONE);
        define("LINK", null, "HREF", true, true, false, false, END_NONE);
        // These tags were defined in the loop above with no URL attribute, so it is set here on
        // the stored entries.
        type("AREA").urlAttribute = Name.create("HREF");
        type("IMG").urlAttribute = Name.create("SRC");
        type("FRAME").urlAttribute = Name.create("SRC");
        type("INPUT").urlAttribute = Name.create("SRC");
        type("EMBED").urlAttribute = Name.create("SRC");

        String[] blocks = { "DIV", "CENTER", "BLOCKQUOTE", "FORM", "FIELDSET", "NOSCRIPT", "NOFRAMES" };
        for (int i = 0; i < blocks.length; i++)
            define(blocks[i], null, null, false, true, true, true, END_NONE);
        // FORM gets its URL attribute the same way, after the block loop.
        type("FORM").urlAttribute = Name.create("ACTION");
        String[] plainBlocks = { "H1", "H2", "H3", "H4", "H5", "H6", "ADDRESS", "UL", "OL", "DL",
                                 "DIR", "MENU", "TABLE" };
        for (int i = 0; i < plainBlocks.length; i++)
            define(plainBlocks[i], null, null, false, true, false, true, END_NONE);
        // These keep white space as written, since squeeze is false.
        String[] raw = { "PRE", "XMP", "LISTING", "PLAINTEXT" };
        for (int i = 0; i < raw.length; i++)
            define(raw[i], null, null, false, false, false, true, END_NONE);
        define("P", null, null, false, true, false, true, END_BLOCK);
        define("LI", null, null, false, true, true, true, END_LI);
        define("DT", null, null, false, true, false, true, END_DTDD);
        define("DD", null, null, false, true, true, true, END_DTDD);
        define("OPTION", "SELECT", null, false, true, false, false, END_OPTION);
        define("TD", "TR", null, false, true, true, false, END_CELL);
        define("TH", "TR", null, false, true, true, false, END_CELL);
        define("TR", "TABLE", null, false, true, false, false, END_ROW);
        define("THEAD", "TABLE", null, false, true, false, false, END_SECTION);
        define("TBODY", "TABLE", null, false, true, false, false, END_SECTION);
        define("TFOOT", "TABLE", null, false, true, false, false, END_SECTION);
        define("CAPTION", "TABLE", null, false, true, false, false, END_NONE);
        define("HEAD", null, null, false, true, false, false, END_HEAD);
        define("BODY", null, "BACKGROUND", false, true, true, false, END_NONE);
        define("HTML", null, null, false, true, true, false, END_NONE);
        define("A", null, "HREF", false, true, false, false, END_NONE);
        define("FRAMESET", null, null, false, true, false, false, END_NONE);
        define("IFRAME", null, "SRC", false, true, false, false, END_NONE);
        define("SCRIPT", null, "SRC", false, false, false, false, END_NONE);
        define("STYLE", null, null, false, false, false, false, END_NONE);
        define("TEXTAREA", null, null, false, false, false, false, END_NONE);
        define("SELECT", null, null, false, true, false, false, END_NONE);
        define("LINE", null, null, false, true, false, false, END_NONE);
        define("TITLE", null, null, false, true, false, false, END_NONE);
    }

    HtmlType(Name name)
    {
        this.name = name;
    }

    static HtmlType define(String tag, String parent, String url, boolean empty, boolean squeeze,
                           boolean allowPara, boolean isBlock, int endGroup)
    {
        HtmlType t = new HtmlType(Name.create(tag));
        t.wantsParent = Name.create(parent);
        t.urlAttribute = Name.create(url);
        t.isEmpty = empty;
        t.squeeze = squeeze;
        t.allowPara = allowPara;
        t.isBlock = isBlock;
        t.endGroup = endGroup;
        // Keyed by the created Name; a second define of the same tag replaces the earlier entry.
        types.put(t.name, t);
        return t;
    }

    static HtmlType type(String tag)
    {
        return (HtmlType) types.get(Name.create(tag));
    }

    /**
     * Returns the type of the tag; unknown tags get the default type.
     */
    public static HtmlType getType(String tag)
    {
        if (tag == null)
            return defaultType;
        // Upper-cases first, so td and TD find the same entry.
        return getType(Name.create(tag.toUpperCase()));
    }

    public static HtmlType getType(Name tag)
    {
        // Tries the name as given, then its upper-case form; for example, td misses and TD hits.
        HtmlType t = (tag == null) ? null : (HtmlType) types.get(tag);
        if (t == null && tag != null)
            t = (HtmlType) types.get(Name.create(tag.toString().toUpperCase()));
        return (t == null) ? defaultType : t;
    }

    /**
     * Returns the name under which a tag is also added to the tree, or
     * null; this table defines no such synonyms.
     */
    public static Name getAlsoAddAs(Name tag)
    {
        return null;
    }

    /**
     * Returns the canonical interned name of an upper-case tag name.
     */
    public static Name equivalent(String upper)
    {
        HtmlType t = (HtmlType) types.get(Name.create(upper));
        // Unknown names still get a Name, just not one taken from the table.
        return (t != null) ? t.name : Name.create(upper);
    }

    /**
     * Tells whether the next tag ends an open element of this type: a start
     * tag that may not nest in it, or the end tag of this element or of one
     * that holds it while its own end tag is left out.
     */
    public boolean willEndTag(Token next, HtmlType nextType)
    {
        // With no token or no type, nothing ends.
        if (next == null || nextType == null)
            return false;
        // The name comparisons below use ==, which relies on Name.create returning one shared
        // object per string.
        Name n = nextType.name;
        // End tag case: the element's own end tag, or the end tag of an enclosing element, closes
        // it. For example, an open TD meets the end tag of TR, whose group is END_ROW, and returns
        // true. An open P meets the end tag of BODY, which allows paragraphs, and also returns
        // true.
        if (next.type == Token.ENDELEMENT) {
            if (n != null && n == name)
                return true;
            switch (endGroup)
            {
                case END_BLOCK:
                    return nextType.isBlock || nextType.allowPara;
                case END_LI:
                    return n == Name.create("UL") || n == Name.create("OL") || n == Name.create("DIR") || n == Name.create("MENU");
                case END_DTDD:
                    return n == Name.create("DL");
                case END_OPTION:
                    return n == Name.create("SELECT") || n == Name.create("OPTGROUP");
                case END_CELL:
                    return nextType.endGroup == END_ROW || nextType.endGroup == END_SECTION || n == Name.create("TABLE");
                case END_ROW:
                    return nextType.endGroup == END_SECTION || n == Name.create("TABLE");
                case END_SECTION:
                    return n == Name.create("TABLE");
                case END_HEAD:
                    return n == Name.create("HTML");
                default:
                    return false;
            }
        }
        // Start tag case. For example, an open P meets DIV, which is block-level, and returns
        // true, but meets A and returns false. An open LI is ended only by another LI, since
        // nextType == this.
        switch (endGroup)
        {
            case END_BLOCK:
                return nextType.isBlock || n == Name.create("TR") || n == Name.create("TD") || n == Name.create("TH");
            case END_LI:
                return nextType == this;
            case END_DTDD:
                return nextType.endGroup == END_DTDD;
            case END_OPTION:
                return nextType.endGroup == END_OPTION || n == Name.create("OPTGROUP");
            case END_CELL:
                return nextType.endGroup == END_CELL || nextType.endGroup == END_ROW || nextType.endGroup == END_SECTION;
            case END_ROW:
                return nextType.endGroup == END_ROW || nextType.endGroup == END_SECTION;
            case END_SECTION:
                return nextType.endGroup == END_SECTION;
            case END_HEAD:
                // A BODY start tag or any block-level start tag means the head has ended.
                return n == Name.create("BODY") || nextType.isBlock;
            default:
                return false;
        }
    }

    public String toString()
    {
        // The default type has no name and prints as an empty string.
        return (name == null) ? "" : name.toString();
    }
}
