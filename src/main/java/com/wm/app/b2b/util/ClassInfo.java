package com.wm.app.b2b.util;

import com.wm.util.Base64;
import com.wm.util.EncUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * A container for source code to be generated into a .java file. Simplifies
 * contained objects into low-level data types so they can be serialized using
 * com.wm.util.Values. Shared code is Base64 encoded.
 */
public class ClassInfo implements ValuesCodable {
    String cName;
    String shared;
    String pkgName;
    String extend;
    String impls[];
    String imports[];
    MethodInfo methods[];
    boolean encoded;
    boolean decode = false;
    boolean encodeUtf8;

    /**
     * Construct a ClassInfo from scratch.
     */
    public ClassInfo(String name, String pkg, String imports[],
            String extend, String impls[], String shared, MethodInfo methods[]) {
        this.cName = name;
        this.shared = shared;
        this.pkgName = pkg;
        this.extend = extend;
        this.impls = impls;
        this.imports = imports;
        this.methods = methods;
        this.encoded = true;
        this.encodeUtf8 = false;
    }

    
    /**
     * Constructs a ClassInfo from Values with BASE64 decoding.
     */
    public ClassInfo(Values val) {
        this(val, true);
    }
    
    /** 
     * Constructs a ClassInfo from Values; encoded tells whether the class
     * content in val is base64 encoded.
     */
    public ClassInfo(Values val, boolean encoded){
        this.encoded = encoded;
        setValues(val);
    }

    //
    // Getters
    //

    /**
     * @return The name of this class.
     */
    public String getName() {
        return this.cName;
    }

    /**
     * @return The actual content which this class represents.
     */
    public String getShared() {
        return this.shared;
    }

    /**
     * @return The package to which this class belongs.
     */
    public String getPkgName() {
        return this.pkgName;
    }

    /**
     * @return The class extends descriptor.
     */
    public String getExtend() {
        return this.extend;
    }

    /**
     * @return Any interface classes this class implements.
     */
    public String[] getImpls() {
        return this.impls;
    }

    /**
     * @return Any classes this class imports.
     */
    public String[] getImports() {
        return this.imports;
    }

    /**
     * @return Any methods contained in this class.
     */
    public MethodInfo[] getMethods() {
        return this.methods;
    }

    public boolean isEncoded() {
        return this.encoded;
    }

    public boolean isEncodeUtf8() {
        return this.encodeUtf8;
    }

    //
    // Setter
    //

    public void setEncoded(boolean enc) {
        this.encoded = enc;
    }

    public void setDecodeUnicode(boolean decode) {
        this.decode = decode;
    }

    public void setEncodeUtf8(boolean b) {
        encodeUtf8 = b;
    }

    /**
     * Each call adds one more tab of indent to shared.
     */
    public void padShared() {
        this.shared = Text.indent(this.shared, "\t");
    }

    //
    // ValuesCodable Impl
    //
    public Values getNodeValues() {
        String sh;

        if (this.encoded)
            if (encodeUtf8)
                sh = Base64.encodeUTF8(this.shared);
            else
                sh = Base64.encode(this.shared);
        else
            sh = this.shared;

        // When the encoder returns null for a non-null input, "" is written instead, so a reader
        // can tell an empty body from an absent one.
        if (sh == null && this.shared != null) {
            sh = "";
        }

        Object o[][] = { { "shared", sh },
                { "encodeutf8", (this.encodeUtf8 ? "true" : "false") },
                { "extends", this.extend }, { "implements", this.impls },
                { "imports", this.imports } };

        // Whatever the flag was on entry, it is true afterward, so a second call Base64-encodes
        // shared even if the first call did not.
        this.encoded = true; // "after" using this.encoded
        return new Values(o);
    }

    public Values getValues() {
        Object o[][] = { { "class", this.cName }, { "package", this.pkgName },
                { "extends", this.extend }, { "implements", this.impls },
                { "imports", this.imports }, { "methods", this.methods },
                { "encodeutf8", (this.encodeUtf8 ? "true" : "false") } };

        Values v = new Values(o);

        // The decode flag selects whether the class content is
        // unicode-escaped or unescaped
        // Only the output copy is escaped or unescaped; the shared field keeps its text.
        String shared = this.shared;
        if (shared != null) {
            if (decode == false)
                shared = EncUtil.encodeUnicode(shared);
            else
                shared = EncUtil.decodeUnicode(shared);
        }
        // The escape step runs first and the Base64 step second, so a reader must decode Base64
        // before it unescapes.
        if (this.encoded)
            if (encodeUtf8)
                v.put("shared", Base64.encodeUTF8(shared));
            else
                v.put("shared", Base64.encode(shared));
        else
            v.put("shared", shared);
        return v;
    }

    public void setValues(Values val) {
        if (val == null) {
            // With null input no fields change, but encoded is still forced to true, as it is on
            // the full path.
            this.encoded = true; // "after" using this.encoded
            return;
        }

        this.cName = val.getString("class");
        String sh = val.getString("shared");
        this.encodeUtf8 = val.getBoolean("encodeutf8");
        // The encodeutf8 flag is read before decoding because it picks the decoder, and encoded
        // comes from the constructor or setEncoded.
        if (this.encoded)
            if (encodeUtf8)
                this.shared = Base64.decodeUTF8(sh);
            else
                this.shared = Base64.decode(sh);
        else
            this.shared = sh;
        this.pkgName = val.getString("package");
        this.extend = val.getString("extends");
        this.impls = (String[]) val.get("implements");
        this.imports = (String[]) val.get("imports");
        
        Object[] o = (Object[]) val.get("methods");
        // Values[] entries are wrapped as MethodInfo with UTF-8 encoding forced on; any other
        // array is cast to MethodInfo[], and a null entry leaves methods null.
        if (o instanceof Values[]) {
            Values [] m = (Values[])o;
            if (m != null) {
                this.methods = new MethodInfo[m.length];
                for (int i = 0; i < m.length; i++) {
                    this.methods[i] = new MethodInfo(m[i]);
                    this.methods[i].setEncodeUtf8(true);
                }
            }
        } else {
            this.methods = (MethodInfo []) o;
        }

        // From here on the instance counts as Base64-encoded, whatever flag the constructor
        // passed.
        this.encoded = true; // "after" using this.encoded
    }
}
