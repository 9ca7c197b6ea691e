package com.wm.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utility class providing methods to deal with URIs (as of now, only
 * absolutize(..) is implemented...).
 * 
 */
public class URIParser {

    private static final String PARENT_AXIS = "..";

    /**
     * Absolutizes a given URI. If either parameter is null or the URI
     * is empty, the URI is returned as is. The same holds for URIs
     * starting with "#", http:, https:, mailto:, javascript:, telnet:,
     * nntp:, news:, file:, gopher: or ftp:, and for bases that are not
     * valid URLs. Otherwise the URI is resolved against the protocol,
     * host, port and directory of the base; leading parent axes remove
     * directory segments of the base.
     * 
     * 
     * @param base
     *                a complete URI
     * @param toAbs
     *                an absolute or relative URI
     */
    public static final String abs(String base, String toAbs) {
        if (base == null || toAbs == null || toAbs.length() == 0) {
            return toAbs;
        }

        // trim toAbs
        toAbs = toAbs.trim();

        // fragments and URIs with a known scheme are returned as is
        String tmp = toAbs.toLowerCase();
        if (tmp.startsWith("#") || tmp.startsWith("http://") || tmp.startsWith("https://") || tmp.startsWith("mailto:")
                || tmp.startsWith("javascript:") || tmp.startsWith("telnet:") || tmp.startsWith("nntp:")
                || tmp.startsWith("news:") || tmp.startsWith("file:") || tmp.startsWith("gopher:")
                || tmp.startsWith("ftp:")) {
            return toAbs;
        }

        // set base parameters
        String myHost, myPort, myProt, myFile;
        try {

            // parse the base URI
            URL url = new URL(base);
            myHost = url.getHost();
            int p = url.getPort();
            myPort = p >= 0 ? (":" + p) : "";
            myProt = url.getProtocol();
            myFile = url.getFile();

            // need this to solve the "/another.xml" and "../another.xml" case
            int pos = myFile.lastIndexOf("/");
            // Keeps only the directory of the base: "/a/b/c.xml" becomes "/a/b". A file directly
            // under the root, or no path at all, leaves "".
            if (pos > 0) {
                myFile = myFile.substring(0, pos);
            } else {
                myFile = "";
            }
        } catch (Exception e) {
            return toAbs;
        }

        // set relative URI parameters to base parameters
        // but override any relative parameters if toAbs
        // is more qualified
        String relFile;
        try {
            URL url = new URL(toAbs);
            myProt = url.getProtocol();
            int pos = toAbs.indexOf(":");
            // Catches forms like "ftpx:foo" where the scheme is followed by something other than
            // "/", taking everything after the colon as the path. If toAbs has no colon, URL
            // parsing has already failed and this line is not reached.
            if ((toAbs.length() > pos) && toAbs.substring(0, pos).equals(myProt) && (toAbs.charAt(pos + 1) != '/')) {
                relFile = toAbs.substring(pos + 1);
            } else {
                relFile = url.getFile();
            }
        } catch (Exception e) {
            // A string that is not a URL is used whole as the relative path, e.g. "../x.xml".
            relFile = toAbs;
        }
        //
        // finally append stuff again
        StringBuffer new_url = new StringBuffer();
        new_url.append(myProt);
        new_url.append("://");
        new_url.append(myHost);
        new_url.append(myPort);
        //
        // a relative path is resolved against the base directory
        if (relFile.length() != 0 && relFile.charAt(0) != '/') {
            // here's the logic for base + relative...
            int steps = computeSteps(relFile);
            if (steps > 0) {
                relFile = removeParentAxes(relFile, steps);
                // Each ".." drops one trailing segment of the base directory: base "/a/b" with
                // "../x" gives "/a/x".
                myFile = removeSegments(myFile, steps);
            }
            new_url.append(myFile);
            new_url.append('/');
        }
        new_url.append(relFile);
        return new_url.toString();
    }

    /**
     * A parent axis is counted as ".." plus one file separator, so 3 characters when the separator
     * is "/" or "\". The "/" form is what URLs use.
     */
    private static final int PARENT_AXIS_LEXICAL_REP_LENGTH = 2 + File.separator.length();

    /**
     * Absolutizes a given URI. If either parameter is null or the base
     * is empty, the URI is returned as is. If the base is a valid URL,
     * the result of abs(..) is returned. Otherwise the base is treated
     * as a local path: a URI without a colon is resolved against the
     * directory of the base after leading parent axes have been removed;
     * any other URI is returned as is.
     * 
     * 
     * @param base
     *                a complete URI or a local path
     * @param toAbs
     *                an absolute or relative URI
     */
    public static final String abs2(String base, String toAbs) {
        if (base == null || toAbs == null) {
            return toAbs;
        }
        if (base != null && base.length() > 0) {
            try {
                URL url = new URL(base);
                // Any base that parses as a URL is delegated to abs; only a malformed base reaches
                // the local handling below.
                return abs(base, toAbs);
            } catch (MalformedURLException x) {
                // Fall through since an exception indicates not an HTTP
                // url
            }
        } else {
            return toAbs;
        }

        // Proceed with the "local" handling
        if (toAbs.indexOf(':') < 0) {
            // Is relative.
            String rURI = toAbs;
            // Compute the depth.
            int steps = computeSteps(toAbs);
            if (steps > 0) {
                rURI = removeParentAxes(rURI, steps);
                rURI = normalize(rURI);
            }
            // The base is normalized only to find the cut point; the prefix copied below is taken
            // from the unnormalized base at the same index, and both strings have the same length.
            int lastSeparator = locate(base, steps);
            if (lastSeparator != -1) {
                StringBuffer sb = new StringBuffer();
                sb.append(base.substring(0, lastSeparator + File.separator.length()));
                if (rURI != null) {
                    sb.append(rURI);
                }
                toAbs = sb.toString();
            } else {
                toAbs = rURI;
            }
        }
        return toAbs;
    }

    private static final int computeSteps(String relURI) {
        String rURI = relURI;

        int steps = 0;
        // Counts leading "../" groups: "../../x" gives 2. A bare ".." with nothing after it is
        // also counted, since the substring of the whole length yields "".
        while (rURI.startsWith(PARENT_AXIS)) {
            rURI = rURI.substring(Math.min(PARENT_AXIS_LEXICAL_REP_LENGTH, rURI.length()));
            steps++;
        }
        return steps;
    }

    private static final int locate(String base, int steps) {
        String baseURI = normalize(base);
        // Starts at the last separator, which ends the base directory, then moves one separator
        // further left per step. It returns -1 when the base has too few levels.
        int index = baseURI.lastIndexOf(File.separator);
        while (index > -1 && (steps > 0)) {
            index = baseURI.lastIndexOf(File.separator, index - File.separator.length());
            steps--;
        }
        return index;
    }

    private static final String removeSegments(String path, int steps) {
        int index = path.length() - 1;
        while (index > -1 && (steps > 0)) {
            // Steps back one '/' per parent axis. The offset uses the file separator length, which
            // is 1 on common platforms.
            index = path.lastIndexOf('/', index - File.separator.length());
            steps--;
        }
        // going above the root leaves an empty path
        return index < 0 ? "" : path.substring(0, index);
    }

    private static final String removeParentAxes(String path, int steps) {
        return path.substring(Math.min(steps * PARENT_AXIS_LEXICAL_REP_LENGTH, path.length()));
    }

    private static final String normalize(String path) {
        String aPath = path;
        // Convert UN*X stuff to Windows stuff,
        if (aPath.indexOf('/') != -1 && File.separator.equals("\\")) {
            aPath = aPath.replace('/', '\\');
        }
        // Convert Windows stuff to UN*X stuff.
        if (aPath.indexOf('\\') != -1 && File.separator.equals("/")) {
            aPath = aPath.replace('\\', '/');
        }
        return aPath;
    }

    public static void main(String[] arg) {
    }
}
