package com.wm.net;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * One cookie from a Set-Cookie header: its name and value, and the domain, path, expiry, version
 * and secure attributes. A cookie without a Domain attribute gets its domain from the caller
 * (HttpURLConnection.updateCookieList sets the host); one without a Path gets the directory of the
 * URL that set it.
 */
public class HttpCookie {

    /** Expiry date formats: the Netscape form and RFC 1123/850. */
    static final String[] DATE_FORMATS = {
        "EEE, dd-MMM-yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz"};

    String name;
    String value;
    String domain;
    String path;
    String version;
    boolean secure;
    boolean domainGiven, pathGiven;
    /** Expiry in ms since the epoch, or -1 for a session cookie. */
    long expires = -1;

    public HttpCookie(String setCookieValue, URL url) {
        // The first token is name=value, and the later ones are attributes with case-insensitive
        // names.
        StringTokenizer st = new StringTokenizer(setCookieValue, ";");
        boolean first = true;
        while (st.hasMoreTokens()) {
            String tok = st.nextToken().trim();
            if (tok.length() == 0)
                continue;
            int eq = tok.indexOf('=');
            // A token without '=' has a null value; only version and secure act on it.
            String attr = eq < 0 ? tok : tok.substring(0, eq).trim();
            String val = eq < 0 ? null : unquote(tok.substring(eq + 1).trim());
            if (first) {
                name = attr;
                // A first token without '=' becomes the name with an empty value: "abc" gives name
                // "abc" and value "".
                value = val == null ? "" : val;
                first = false;
            } else if (attr.equalsIgnoreCase("domain") && val != null) {
                domain = val.toLowerCase();
                domainGiven = true;
            } else if (attr.equalsIgnoreCase("path") && val != null) {
                path = val;
                pathGiven = true;
            } else if (attr.equalsIgnoreCase("expires") && val != null) {
                // A later expires or max-age overrides an earlier one, so their order in the
                // header decides.
                expires = parseDate(val);
            } else if (attr.equalsIgnoreCase("max-age") && val != null) {
                try {
                    // Seconds to ms: max-age=60 expires 60000 ms from now, and max-age=0 makes the
                    // cookie expired at once.
                    expires = System.currentTimeMillis() + Long.parseLong(val) * 1000L;
                } catch (NumberFormatException e) {
                    // ignore a bad max-age
                }
            } else if (attr.equalsIgnoreCase("version")) {
                version = val;
            } else if (attr.equalsIgnoreCase("secure")) {
                secure = true;
            }
        }
        // The default path is the URL's directory: "/a/b/c.html" gives "/a/b", while "/x" or an
        // empty path gives "/".
        if (path == null) {
            String p = url == null ? null : url.getPath();
            if (p == null || p.length() == 0 || p.lastIndexOf('/') <= 0)
                path = "/";
            else
                path = p.substring(0, p.lastIndexOf('/'));
        }
    }

    static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            return s.substring(1, s.length() - 1);
        return s;
    }

    /** An unreadable date counts as already expired. */
    static long parseDate(String s) {
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            try {
                // Locale.US parses English day and month names whatever the default locale. A new
                // formatter is made for each attempt, so none is shared between threads.
                return new SimpleDateFormat(DATE_FORMATS[i], Locale.US).parse(s).getTime();
            } catch (Exception e) {
                // try the next form
            }
        }
        // 0 is the epoch, so isExpired is true at once.
        return 0;
    }

    boolean isExpired() {
        // -1 marks a session cookie, which never expires here.
        return expires >= 0 && expires <= System.currentTimeMillis();
    }

    /** True when the other cookie has the same name, domain and path, so that it replaces this one. */
    public boolean match(HttpCookie other) {
        // Name and path compare case-sensitively, the domain does not, and two cookies without a
        // domain match.
        return name.equals(other.name) && path.equals(other.path)
            && (domain == null ? other.domain == null : domain.equalsIgnoreCase(other.domain));
    }

    /**
     * True when this cookie is to be sent with a request for the URL: the host lies in the domain,
     * the URL's path starts with the cookie's path, the cookie has not expired, and a secure cookie
     * goes only over https.
     */
    public boolean match(URL url) {
        if (isExpired())
            return false;
        if (secure && !"https".equalsIgnoreCase(url.getProtocol()))
            return false;
        String host = url.getHost().toLowerCase();
        if (domain != null) {
            String d = domain.startsWith(".") ? domain.substring(1) : domain;
            if (!host.equals(d) && !host.endsWith("." + d))
                return false;
        }
        String p = url.getPath();
        if (p == null || p.length() == 0)
            p = "/";
        // A plain prefix test on the URL path.
        return p.startsWith(path);
    }

    /**
     * Takes value, expiry, version and secure flag from a newer cookie with the same name, domain
     * and path. Returns false when the newer cookie has expired, that is the cookie is to be removed.
     */
    public boolean updateFrom(HttpCookie newer) {
        // Name, domain, path and the given flags stay as they are; match(HttpCookie) already made
        // the first three equal.
        value = newer.value;
        expires = newer.expires;
        version = newer.version;
        secure = newer.secure;
        return !newer.isExpired();
    }

    /** The cookie as sent in a Cookie header; a versioned cookie adds its given path and domain. */
    public String cookieString() {
        if (version == null)
            return name + "=" + value;
        // A versioned cookie quotes its value: name="v"; $Path="/a".
        StringBuffer sb = new StringBuffer(name).append("=\"").append(value).append('"');
        if (pathGiven)
            sb.append("; $Path=\"").append(path).append('"');
        if (domainGiven)
            sb.append("; $Domain=\"").append(domain).append('"');
        return sb.toString();
    }

    public String toString() {
        return name + "=" + value + "; domain=" + domain + "; path=" + path
            + (expires >= 0 ? "; expires=" + new Date(expires) : "") + (version != null ? "; version=" + version : "");
    }
}
