package com.wm.net;

import com.wm.util.StringMatcher;

import java.net.URL;

public class HttpRedir { 

	StringMatcher matcher;
	boolean usesWildcard;
	String matchPrefix;
	String mappedPrefix;
	String host;
	String protocol;
	String port;
	String virtualPath;
	String physicalPath;
	String queryString;
	String pathInfo;
	String pathTranslated;

	public HttpRedir(
			String source,
			String dest
	) {
		mappedPrefix = dest;
		if (source.indexOf("http://") < 0) {
			source = "http://" + source;
		}
		matcher = new StringMatcher(source);
		int s = source.indexOf("/",7);
		if (s<0) {
			s = 7;
		}
		int wc = source.indexOf("*");
		if (wc < 0) {
			usesWildcard = false;
			matchPrefix = source.substring(s);
		}
		else {
			usesWildcard = true;
			wc = source.lastIndexOf("/")+1;
			matchPrefix = source.substring(s,wc);
		}
	}
	public boolean match(
			URL url
	) {
		if (!matcher.match(url.toString())) {
			return false;
		}
		protocol = url.getProtocol();
		host = url.getHost();
 
		int tmpPort = url.getPort();
		// A URL without an explicit port is recorded as "80", whatever its protocol.
		if (tmpPort == -1) {
			port = "80";
		}
		else {
			port = Integer.toString(tmpPort);
		}
		String filePart = url.getFile();
		int qpos = filePart.indexOf("?");
		if (qpos < 0) {
			virtualPath = filePart;
			queryString = "";
		}
		else {
			virtualPath = filePart.substring(0,qpos);
			queryString = filePart.substring(qpos+1);
		}
		if (usesWildcard) {
			int mplen = matchPrefix.length();
			// Example: with matchPrefix "/app/", path "/app/run/x/y" and mappedPrefix "/d/bin/",
			// pathInfo becomes "/x/y", virtualPath "/app/run", pathTranslated "/d/bin/x/y" and
			// physicalPath "/d/bin/run".
			qpos = virtualPath.indexOf("/",mplen);
			if (qpos >= 0) {
				pathInfo = virtualPath.substring(qpos);
				virtualPath = virtualPath.substring(0,qpos);
				qpos = mappedPrefix.lastIndexOf("/");
				String root;
				if (qpos < 0) {
					root = mappedPrefix;
				}
				else {
					root = mappedPrefix.substring(0,qpos);
				}
				pathInfo = EncodeURL.decode(pathInfo);
				pathTranslated = root+pathInfo;
			}
			else {
				pathInfo = "";
				pathTranslated = "";
			}
			String wcpart = virtualPath.substring(mplen);
			physicalPath = mappedPrefix + wcpart;
		}
		else {
			physicalPath = mappedPrefix;;
			pathInfo = "";
			pathTranslated = "";
		}
		return true;
	}
};
