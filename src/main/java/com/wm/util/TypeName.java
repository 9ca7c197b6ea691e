package com.wm.util;

import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Generates type names that are intended to be unique. Until further
 * notice, it will pull the authority from a system property called:
 * watt.core.generatedTypeName.namespaceName.authority The default
 * local name prefix will be retrieved from another system property,
 * watt.core.generatedTypeName.localName.prefix, or fall back to the
 * static default, "__".
 */
public class TypeName {

    private static final String SCHEME = "http://";

    private static final String AUTHORITY_DEFAULT = "localhost";

    private static final String LOCALNAME_PREFIX_DEFAULT = "__";

    private static final String SEPARATOR = "/";

    private static String _authority;

    private static String _localNamePrefix;

    private static final String CONFIG_AUTHORITY_FOR_NAMESPACE_NAME = "watt.core.generatedTypeName.namespaceName.authority";

    private static final String CONFIG_LOCAL_NAME_PREFIX = "watt.core.generatedTypeName.localName.prefix";

    /**
     * Create a valid URI from the given data. It is build from the fixed
     * string "http://", followed by an authority, followed by the path
     * separated by forward slashes " /", followed by a file name.
     * 
     * NOTE: There is no checking done to insure that the URI does point
     * to a valid resource.
     * 
     * @param path
     *                a dotted string that indicates a hierarchical path
     * @param file
     *                a file name
     * @return a valid URI
     */
    public static String createURI(String path, String file) {
        StringBuffer buf = new StringBuffer();

        // The buf object is usually unique to this thread but we don't
        // take any chances
        synchronized (buf) {
            buf.append(SCHEME);
            buf.append(authority());
            appendPath(buf, path);
            buf.append(SEPARATOR);
            buf.append(file);
        }

        return buf.toString();
    }

    /**
     * Create a qualified type name from the given data with the help
     * of a table that tracks the names added to the table.
     * 
     * @param path
     *                a dotted string used to derive input and output
     *                namespaces
     * @param file
     *                a service or file name
     * @param prefix
     *                a string used in concert with the file name to
     *                derive the type name's local name
     * @param tbl
     *                a table used for guaranteeing the uniqueness of
     *                type names
     * 
     * @return a valid type name
     */
    public static QName create(String path, String file, String prefix, HashSet tbl) {
        String namespaceName = createURI(path, file);

        return create(namespaceName, prefix, tbl);
    }

    /**
     * Create a qualified type name from the given data with the help
     * of a table that tracks the names added to the table.
     * 
     * @param namespaceName
     *                A URI designating a namespace.
     * @param localNScName
     *                Any string that forms a valid local name.
     * @param tbl
     *                a table used for guaranteeing the uniqueness of
     *                type names
     * @return a valid type name
     */
    public static QName create(String namespaceName, String localNScName, HashSet tbl) {
        // The configured prefix is applied here, so with the default the local name "inString"
        // becomes "__inString".
        String localName = Strings.cat(localNamePrefix(), localNScName);
        QName typeName = QName.create(namespaceName, localName);

        // With a null table no uniqueness is tracked and the plain name is returned, even if it
        // was handed out before.
        if (tbl != null) {
            int i = 1;
            // The counter starts at 1 and is pre-incremented, so the first duplicate gets suffix
            // "2", e.g. "__inString" then "__inString2", "__inString3".
            while (tbl.contains(typeName)) {
                typeName = QName.create(namespaceName, Strings.cat(localName, Integer.toString(++i)));
            }

            // The name actually returned is recorded, so a later call with the same input sees it
            // as taken and moves on to the next suffix.
            tbl.add(typeName);

            return typeName;
        } else {
            return typeName;
        }
    }

    /**
     * Create a qualified type name from the given data with the help
     * of a table that tracks the names added to the table. This mehtod
     * differs from the other 'create' method in that no default local
     * name prefix is applied.
     * 
     * @param namespaceName
     *                A URI designating a namespace.
     * @param localNScName
     *                Any string that forms a valid local name.
     * @param tbl
     *                a table used for guaranteeing the uniqueness of
     *                type names
     * @return a valid type name
     * @see #create(String,String,HashSet)
     */
    public static QName create2(String namespaceName, String localNScName, HashSet tbl) {
        QName typeName = QName.create(namespaceName, localNScName);
        if (tbl != null) {
            int i = 1;
            // Same suffix rule as create, but on the bare local name: "inString", then
            // "inString2".
            while (tbl.contains(typeName)) {
                typeName = QName.create(namespaceName, Strings.cat(localNScName, Integer.toString(++i)));
            }

            tbl.add(typeName);

            return typeName;
        } else {
            return typeName;
        }
    }

    /**
     * Test this class.
     */
    public static void main(String[] argv) {
        String namespaceName = createURI("pub.string", "concat");

        System.out.println(namespaceName);
        HashSet tbl = new HashSet();

        QName typeName = create(namespaceName, "inString", tbl);

        System.out.println(typeName.getNamespace() + "#" + typeName.getNCName());

        typeName = create(namespaceName, "inString", tbl);

        System.out.println(typeName.getNamespace() + "#" + typeName.getNCName());
    }

    private static void appendPath(StringBuffer buf, String path) {
        StringTokenizer tkns = new StringTokenizer(path, ".");

        while (tkns.hasMoreTokens()) {
            buf.append(SEPARATOR);
            buf.append(tkns.nextToken());
        }
    }

    private static String authority() {
        // The property is read once and cached; later changes to the system property are not seen.
        // The unsynchronized check may read it more than once across threads, which gives the same
        // value.
        if (_authority == null) {
            _authority = System.getProperty(CONFIG_AUTHORITY_FOR_NAMESPACE_NAME);

            if (_authority == null) {
                _authority = AUTHORITY_DEFAULT;
            }
        }

        return _authority;
    }

    private static String localNamePrefix() {
        // Read once and cached like the authority; a property set to the empty string is kept and
        // gives no prefix at all.
        if (_localNamePrefix == null) {
            _localNamePrefix = System.getProperty(CONFIG_LOCAL_NAME_PREFIX);

            if (_localNamePrefix == null) {
                _localNamePrefix = LOCALNAME_PREFIX_DEFAULT;
            }
        }

        return _localNamePrefix;
    }
}
