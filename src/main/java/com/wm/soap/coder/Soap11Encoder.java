package com.wm.soap.coder;

import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * Writes SOAP 1.1 encoded elements. Every open-tag method pushes the tag name on the context, and
 * writeCloseTag pops it, so each open must be matched by exactly one close.
 */
class Soap11Encoder extends StyleEncoder {
  private final static boolean debug = false;
  // contains true if the current element/tag has no nested elements. Tells whether
  // to indent close tag or not
  private boolean _isLeaf;
  private static final String LESS_THAN = "<";
  private static final String CLOSE_LESS_THAN = "</";
  private static final String GREATER_THAN = ">";
  private static final String NULL_TAG = " xsi:nil=\"true\">";
  private static final String OPEN_POSITION = " SOAP-ENC:position=\"[";
  private static final String CLOSE_POSITION = "]\"";
  private static final String OPEN_HREF = " href=\"#";
  private static final String CLOSE_HREF = "\">";
  private static final String SPACE = " ";
  private static final String EQUALS = "=\"";
  private static final String QUOTE = "\"";
  private static final String ID    = "id";
  private static final String OPEN_TYPE = " xsi:type=\"";
  private static final String OPEN_ARRAY_TYPE = " xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"";
  private static final char   OPEN_BRACKET = '[';
  private static final char   COMMA = ',';
  private static final String CLOSE_BRACKET = "]\"";
  private static final String COLON = ":";
  private static final String OPEN_NAMESPACE_DECL = " xmlns";
  private static final String OPEN_NAMESPACE_DECL_COLON = " xmlns:";
  private static final QName STRING = QName.create("http://www.w3.org/1999/XMLSchema", "string");

  Soap11Encoder(Writer w, Context context) {
    super(w, context);
  }

  /**
   * Writes an element carrying xsi:nil="true". The tag is left open and _isLeaf is set, so the
   * following writeCloseTag closes it on the same line.
   */
  void writeNullOpenTag(String name, Name namespace, QName type, int position) throws IOException {
    _context.pushTag(name);

    String defType = this.encodeType(type);

    StringBuffer sb = new StringBuffer();
    // If we "make it pretty," then printout newline and padding
    if (_context.makeItPretty()) {
      sb.append(composePadding(_context.getPadding()));
      _context.incrementPadding();
    }

    sb.append(LESS_THAN);
    sb.append(encodeAccessor(name));
    sb.append(encodePosition(position));

    String prefix = null;
    // Unlike the other open-tag methods this accepts a prefix at index 0, so a name like ":x" gets
    // an empty prefix and a declaration "xmlns:=..." when a namespace is given.
    int idx = name.indexOf(":");
    if (idx != -1) {
      prefix = name.substring(0, idx);
    }
    // The declaration is emitted only when both prefix and namespace are non-null; an unprefixed
    // name never declares its namespace here.
    sb.append(composeNamespaceDeclaration(prefix, namespace));

    sb.append(defType);
    sb.append(NULL_TAG);
    _writer.write(sb.toString());

    // Very significant side-effect, expected to work with pair method writeCloseTag()
    _isLeaf = true;
  }

  /** 
   * This method writes out an open tag. Encodes type information and 
   * id (if exists).
   */
  void writeOpenTag(String name, Name namespace, QName type, Name id, int position) throws IOException {
    _context.pushTag(name);

    String defType = this.encodeType(type);
    this.writeOpenTag(name, namespace, defType, id, position);
  }

  void writeOpenTag(String name, Name namespace, ArrayType type, Name id, int position) throws IOException {
    _context.pushTag(name);

    String defType = this.encodeArrayType(type);
    this.writeOpenTag(name, namespace, defType, id, position);
  }

  /**
   * Shared by the typed and array open tags; the public overloads push the tag before calling
   * this, so this method must not push again.
   */
  private void writeOpenTag(String name, Name namespace, String defType, Name id, int position) throws IOException {
    // default for no id
    String defId = "";
    if (id != null) {
      defId = this.encodeAttribute(ID, id.toString());
    }

    String prefix = null;
    int idx = name.indexOf(":");
    // A prefix needs at least one character before the colon; a leading colon is treated as
    // unprefixed.
    if (idx > 0) {
      prefix = name.substring(0, idx);
    }
    // Attribute order is type, id, namespace declaration, position. The type part may already
    // carry its own xmlns declaration from encodeType.
    String tag = Strings.cat(LESS_THAN, this.encodeAccessor(name), defType, defId,
                             this.composeNamespaceDeclaration(prefix, namespace),
                             this.encodePosition(position), GREATER_THAN);

    // If we "make it pretty," then printout newline and padding
    if (_context.makeItPretty()) {
      _writer.write(Strings.cat(composePadding(_context.getPadding()), tag));
      _context.incrementPadding();
    } else {
      _writer.write(tag);
    }
  }

  /** 
   * This method writes out a tag for a complex object of soap reference type
   * (complex manifested). Of course, this is manifested in the form of an
   * href.
   */
  void writeOpenTag(String name, Name namespace, Name id, int position) throws IOException {
    _context.pushTag(name);

    String prefix = null;
    int idx = name.indexOf(":");
    if (idx > 0) {
      prefix = name.substring(0, idx);
    }
    if (_context.makeItPretty()) {
      _writer.write(Strings.cat(composePadding(_context.getPadding()),
                                LESS_THAN,
                                this.encodeAccessor(name),
                                composeNamespaceDeclaration(prefix, namespace),
                                this.encodeHREF(id)));
      _context.incrementPadding();
    } else {
      _writer.write(Strings.cat(LESS_THAN, this.encodeAccessor(name),
                                composeNamespaceDeclaration(prefix, namespace), this.encodeHREF(id)));
    }
    // Very significant side-effect, expected to work with pair method writeCloseTag()
    _isLeaf = true;
  }

  void writeValue(String value) throws IOException {
    _writer.write(value);
    // Very significant side-effect, expected to work with pair method writeCloseTag()
    _isLeaf = true;
  }

  /**
   * Padding is decremented before the close tag is written so the close tag lines up with its open
   * tag. A leaf close tag gets no newline because it follows text or a self-contained open tag on
   * the same line.
   */
  void writeCloseTag() throws IOException {
    String name = _context.popTag();

    String soapTag = Strings.cat(CLOSE_LESS_THAN, this.encodeAccessor(name), GREATER_THAN);
    boolean makeItPretty = _context.makeItPretty();

    if (makeItPretty) {
      // Decrement indentation for close tag before writing
      _context.decrementPadding();
    }

    // If we "make it pretty," then printout newline and padding if tag is not a leaf
    if (makeItPretty && !_isLeaf) {
      _writer.write(Strings.cat(composePadding(_context.getPadding()), soapTag));
    } else {
      // Write a close tag without padding in front of it because it follows a leaf
      _writer.write(soapTag);
    }

    // Reset so the enclosing element's close tag is padded, since its last child was an element,
    // not a value.
    _isLeaf = false;
  }

  private String encodeAccessor(String name) {
    return name;
  }

  /**
   * Shared across all instances and not synchronized; entries are built lazily and cached per
   * indentation depth.
   */
  private static Vector gPadding = new Vector();

    private String composePadding(int padding) {
        // enlarge the vector if necessary
        if (padding >= gPadding.size()) {
            // Growing ten slots beyond the requested depth avoids resizing on every deeper level.
            gPadding.setSize(padding + 10);
        }

        String ret = (String) gPadding.elementAt(padding);
        if (ret == null) {
            // One newline plus two spaces per level, e.g. depth 3 gives "\n" followed by six
            // spaces, 7 chars.
            char[] pad = new char[padding*2+1];
            pad[0] = '\n';
            int pos = 1;
            for (int i = 0; i < padding; i++) {
                pad[pos++] = ' ';
                pad[pos++] = ' ';
            }
            ret = new String(pad);
            gPadding.setElementAt(ret, padding);
            return ret;
        } else {
            return ret;
        }
    }

  private String encodePosition(int position) {
    // A negative position, including IGNORE_POSITION (-1), emits no position attribute; 5 gives
    // SOAP-ENC:position="[5]".
    if (position > -1) {
      return Strings.cat(OPEN_POSITION, Integer.toString(position), CLOSE_POSITION);
    } else {
      return "";
    }
  }

  private String encodeHREF(Name id) {
    return Strings.cat(OPEN_HREF, id.toString(), CLOSE_HREF);
  }

  /** returns a well-formatted attribute */
  private String encodeAttribute(String attr, String value) {
    return Strings.cat(SPACE, attr, EQUALS, value, QUOTE);
  }

  /**
   * With a null type and ANONYMOUS null, no xsi:type is emitted at all.
   */
  private String encodeType(QName typeInfo) {
    if (typeInfo == null) {
      if (SoapConstants.ANONYMOUS == null) {
        // No type information, then don't emit type
        return "";
      } else {
        // anonymous type
        typeInfo = QName.create(null, SoapConstants.ANONYMOUS);
      }
    }

    StringBuffer sb = new StringBuffer();
    Name namespace = typeInfo.getNamespaceName();
    boolean addNamespaceDeclaration = false;
    String prefix = null;
    sb.append(OPEN_TYPE);
    if (namespace != null) {
      // If namespace is defined, then prefix it to type local name
      prefix = _context.getNamespacePrefix(namespace);
      // A prefix created here is registered in the context and declared on this same element, so
      // later types in that namespace reuse it without redeclaring.
      if (prefix == null) {
        // If no prefix at this time, then create one, add it to Context, and declare it
        prefix = _context.createNamespacePrefix(namespace);
        addNamespaceDeclaration = true;
      }
      sb.append(prefix);
      sb.append(COLON);
    }
    sb.append(typeInfo.getNCName());
    sb.append(QUOTE);
    if (addNamespaceDeclaration) {
      sb.append(composeNamespaceDeclaration(prefix, namespace));
    }

    return sb.toString();
  }

  /**
   * Produces SOAP-ENC:arrayType, e.g. item type xsd:string with dimensions {2,3,4} gives
   * arrayType="xsd:string[2,3,4]".
   */
  private String encodeArrayType(ArrayType arrayType) {
    QName typeInfo = arrayType.getItemType();
    int[] dimensions = arrayType.getDimensions();

    // A null item type with ANONYMOUS null drops the whole array type, including the
    // SOAP-ENC:Array marker.
    if (typeInfo == null) {
      if (SoapConstants.ANONYMOUS == null) {
        // No type information, then don't emit type
        return "";
      } else {
        // anonymous type
        typeInfo = QName.create(null, SoapConstants.ANONYMOUS);
      }
    }

    StringBuffer sb = new StringBuffer();
    Name namespace = typeInfo.getNamespaceName();
    boolean addNamespaceDeclaration = false;
    String prefix = null;
    sb.append(OPEN_ARRAY_TYPE);
    if (namespace != null) {
      prefix = _context.getNamespacePrefix(namespace);
      if (prefix == null) {
        prefix = _context.createNamespacePrefix(namespace);
        addNamespaceDeclaration = true;
      }
      sb.append(prefix);
      sb.append(COLON);
    }
    sb.append(typeInfo.getNCName());
    sb.append(OPEN_BRACKET);

    int arity;
    for (arity = 0; arity < dimensions.length; arity++) {
        sb.append(Integer.toString(dimensions[arity]));
        // append a comma for followers (all but the last one in the list)
        if (arity+1 < dimensions.length) {
          sb.append(COMMA);
        }
    }

    sb.append(CLOSE_BRACKET);
    if (addNamespaceDeclaration) {
      sb.append(composeNamespaceDeclaration(prefix, namespace));
    }

    return sb.toString();
  }

  private String composeNamespaceDeclaration(String prefix, Name namespace) {
    if (namespace != null && prefix != null) {
      return Strings.cat(OPEN_NAMESPACE_DECL_COLON, prefix, EQUALS, namespace.toString(), QUOTE);
    } else {
      return "";
    }
  }

  /**
   * Prints a small sample document; write errors are swallowed so only the text produced so far is
   * shown.
   */
  public static void main(String [] args) {
    StringWriter w = new StringWriter();
    Context context = Context.create(Context.FOR_ENCODING);
    
    context.setMakeItPretty(true);
    context.addNamespaceDeclaration(Name.create("http://www.w3.org/1999/XMLSchema"), Name.create("xsd"));
    context.addNamespaceDeclaration(Name.create("http://www.webmethods.com/2"), Name.create("webm"));

    Soap11Encoder coder = new Soap11Encoder(w, context);

    try {
      coder.writeOpenTag("parent", null, QName.create("http://www.webmethods.com/", "basicData"), Name.create("id244"), -1);
      coder.writeNullOpenTag("foo", null, null, 5);
      coder.writeCloseTag();
      coder.writeOpenTag("boo", null,  Name.create("id245"), 6);
      coder.writeCloseTag();
      coder.writeOpenTag("child", null, QName.create("http://www.webmethods.com/", "base64"), Name.create("id246"), -1);
      coder.writeValue("asdfad==");
      coder.writeCloseTag();
      int[] dim = { 2, 3, 4 };
      coder.writeOpenTag("child", null, new ArrayType(QName.create("http://www.w3.org/1999/XMLSchema", "string"), dim), Name.create("id247"), -1);
      coder.writeValue("5656666");
      coder.writeCloseTag();
      coder.writeCloseTag();
    } catch (Exception e) {
    }

    System.out.println(w.toString());
  }
}
