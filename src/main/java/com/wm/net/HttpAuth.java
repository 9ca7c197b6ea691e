package com.wm.net;

import com.wm.util.StringMatcher;

import java.io.Serializable;

/**
    This contains the authentication information for sites matched by a URL pattern.
*/
public class HttpAuth implements Serializable
{
	String user, pass;
	String urlString;
	StringMatcher matcher;
	
	public HttpAuth(String user, String pass, String urlString) {
		this.user = user;
		this.pass = pass;
		// Let's default to a protocol if not supplied
		if (urlString == null) {
			urlString = "http://*";
		}
		if (urlString.indexOf(":/")<0) {
			urlString = "http://"+urlString;
		}
		this.urlString = urlString;
		matcher = new StringMatcher(urlString);
	}
	
	public boolean match(String url) {
		return matcher.match(url);
	}

	/**
	 * Equality compares the pattern only, ignoring case; user and password are not compared.
	 * hashCode is not overridden to match.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof HttpAuth)) {
			return false;
		} else {
			HttpAuth auth = (HttpAuth)obj;
			if (auth.urlString.equalsIgnoreCase(urlString)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
}
