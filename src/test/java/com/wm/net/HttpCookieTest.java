/*
 * Checks how HttpCookie parses Set-Cookie text against its source URL, matches URLs by domain,
 * path, scheme and expiry, renders itself and takes updates.
 */
package com.wm.net;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;

import org.junit.jupiter.api.Test;

class HttpCookieTest {

    @Test
    void matchesDomainPathAndSchemeAndExpires() throws Exception {
        // The secure flag rules out plain http, and Path limits matches to /app. With Version=1
        // the rendered cookie quotes its value and adds $Path and $Domain.
        HttpCookie c = new HttpCookie("a=1; Domain=.example.com; Path=/app; Version=1; secure",
            new URL("https://www.example.com/app/x"));
        assertTrue(c.match(new URL("https://shop.example.com/app/y")));
        assertFalse(c.match(new URL("https://shop.example.com/other")));
        assertFalse(c.match(new URL("https://example.org/app")));
        assertFalse(c.match(new URL("http://shop.example.com/app")));
        assertEquals("a=\"1\"; $Path=\"/app\"; $Domain=\".example.com\"", c.cookieString());

        // Without a Path attribute, the path defaults to the directory of the request URL.
        HttpCookie plain = new HttpCookie("b=2", new URL("http://h.example/dir/page"));
        assertEquals("/dir", plain.path);
        assertEquals("b=2", plain.cookieString());
        assertTrue(plain.match(new HttpCookie("b=3; path=/dir", new URL("http://h.example/"))));
        // An update with Max-Age=0 returns false.
        assertFalse(plain.updateFrom(new HttpCookie("b=; Max-Age=0", new URL("http://h.example/dir/"))));
        // An expiry date in the past makes the cookie match nothing, and a null source URL is
        // accepted.
        assertFalse(new HttpCookie("c=1; expires=Thu, 01-Jan-1970 00:00:01 GMT", null).match(new URL("http://h.example/")));
    }
}
