/*
 * Static string helpers: fixed-width padding, sorting through QuickSort, stack-trace capture,
 * byte-level and UTF-8 conversion, concatenation into one presized char array, substring
 * replacement and comma-separated list parsing. The methods keep no state and do not depend on one
 * another, except pad, which forwards to rpad, and main, which times the cat overloads against the
 * + operator and prints sample replace results. Most methods dereference their String arguments
 * directly; isEmpty, parseCSL and getCSL test for null first.
 */
package com.wm.util;

import com.wm.util.sort.QuickSort;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * String utilities
 */
public final class Strings {

	/**
	 * Right pad a string with 'pc' to exactly 'len' characters, truncating it if longer
	 */
	public static String pad(String s, char pc, int len) {
		// Gives the same result as rpad for every input, e.g. pad("ab", '.', 4) gives "ab..".
		return rpad(s, pc, len);
	}

	/**
	 * Left pad a string with 'pc' to exactly 'len' characters, truncating it if longer
	 */
	public static String lpad(String s, char pc, int len) {
		// Input of equal or greater length is cut to its first len characters, so lpad("abcdef",
		// '0', 4) gives "abcd": the prefix is kept, not the tail.
		if (s.length() >= len) {
			return s.substring(0, len);
		}
		StringBuffer sb = new StringBuffer();
		// The padding count is the shortfall: lpad("42", '0', 5) puts three '0' characters before
		// the text, giving "00042".
		int diff = len - s.length();
		for (int i = 0; i < diff; i++) {
			sb.append(pc);
		}
		sb.append(s);
		return sb.toString();
	}

	/**
	 * Right pad a string with 'pc' to exactly 'len' characters, truncating it if longer
	 */
	public static String rpad(String s, char pc, int len) {
		// Truncation keeps the leading len characters, as in lpad, so rpad("abcdef", ' ', 3) gives
		// "abc".
		if (s.length() >= len) {
			return s.substring(0, len);
		}
		StringBuffer sb = new StringBuffer(s);
		// For rpad("ab", '-', 4), diff is 2, giving "ab--".
		int diff = len - s.length();
		for (int i = 0; i < diff; i++) {
			sb.append(pc);
		}
		return sb.toString();
	}

	/**
	 * Quicksort the list 's'
	 */
	public static String[] sort(String[] s) {
		return QuickSort.sort(s);
	}

	/**
	 * If the string is null or empty, return true to indicate the
	 * string is empty.
	 */
	public static boolean isEmpty(String s) {
		// The null test comes first, so length() is never called on null.
		return s == null || s.length() == 0;
	}

	/**
	 * Retrieves the stack trace text of an exception; in compact form the
	 * first line is dropped and the first three characters of each
	 * remaining line are cut off
	 */
	public static String getErrorText(Throwable err, boolean compact) {
		ByteOutputBuffer b = new ByteOutputBuffer();
		PrintWriter ps = new PrintWriter(b);
		// The stack trace is printed into an in-memory buffer through a PrintWriter; the flush
		// pushes the writer's buffered characters out before the bytes are read.
		err.printStackTrace(ps);
		ps.flush();
		String msg = new String(b.toByteArray());
		if (!compact) {
			return msg;
		}
		StringTokenizer st = new StringTokenizer(msg, "\n");
		// The first token, the exception's own description line, is discarded; each later line
		// such as "\tat a.B.c(B.java:10)" is trimmed and then loses its first three characters "at
		// ", leaving "a.B.c(B.java:10)", and the lines are rejoined with the platform line
		// separator.
		st.nextToken();
		StringBuffer sb = new StringBuffer();
		while (st.hasMoreTokens()) {
			sb.append(st.nextToken().trim().substring(3)
					+ System.getProperty("line.separator"));
		}
		return sb.toString();
	}

	/**
	 * Write a string to an OutputStream, one byte (the low 8 bits) per char
	 */
	public static void writeLow(OutputStream os, String s)
			throws java.io.IOException {

		int sl = s.length();
		char[] c = new char[sl];
		s.getChars(0, sl, c, 0);
		byte[] b = new byte[sl];
		for (int i = 0; i < sl; i++) {
			b[i] = (byte) (c[i] & 0xFF);
		}
		os.write(b);
	}

	/**
	 * The Java name of an IANA encoding name, as EncodingNames gives it; the platform's file
	 * encoding when it gives none (no name, or "autodetect").
	 */
	public static String getJavaEncodingName(String name) {
		String ret = EncodingNames.getJavaName(name);
		return ret != null ? ret : System.getProperty("file.encoding");
	}

	/**
	 * Both strings are copied into one char array sized to their combined length, so the result is
	 * built with no intermediate buffer; the overloads for up to seven strings follow the same
	 * pattern, and a null argument throws at its length() call.
	 */
	public static String cat(String s1, String s2) {
		int s1l = s1.length();
		int s2l = s2.length();

		char[] c = new char[s1l + s2l];
		s1.getChars(0, s1l, c, 0);
		// The second string starts at offset s1l: cat("ab", "cde") fills c[0..1] and then c[2..4].
		s2.getChars(0, s2l, c, s1l);
		return new String(c);
	}

	public static String cat(String s1, String s2, String s3) {
		int s1l = s1.length();
		int s2l = s2.length();
		int s3l = s3.length();

		char[] c = new char[s1l + s2l + s3l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		// Each offset is the sum of the lengths before it; with "123", "234" and "345" the writes
		// start at 0, 3 and 6 in a 9-char array.
		s3.getChars(0, s3l, c, s1l + s2l);
		return new String(c);
	}

	public static String cat(String s1, String s2, String s3, String s4) {
		int s1l = s1.length();
		int s2l = s2.length();
		int s3l = s3.length();
		int s4l = s4.length();

		char[] c = new char[s1l + s2l + s3l + s4l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		s3.getChars(0, s3l, c, s1l + s2l);
		s4.getChars(0, s4l, c, (s1l + s2l) + s3l);
		return new String(c);
	}

	public static String cat(String s1, String s2, String s3, String s4,
			String s5) {
		int s1l = s1.length();
		int s2l = s2.length();
		int s3l = s3.length();
		int s4l = s4.length();
		int s5l = s5.length();

		char[] c = new char[s1l + s2l + s3l + s4l + s5l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		s3.getChars(0, s3l, c, s1l + s2l);
		s4.getChars(0, s4l, c, (s1l + s2l) + s3l);
		s5.getChars(0, s5l, c, ((s1l + s2l) + s3l) + s4l);
		return new String(c);
	}

	public static String cat(String s1, String s2, String s3, String s4,
			String s5, String s6) {
		int s1l = s1.length();
		int s2l = s2.length();
		int s3l = s3.length();
		int s4l = s4.length();
		int s5l = s5.length();
		int s6l = s6.length();

		char[] c = new char[(s1l + s2l + s3l + s4l + s5l) + s6l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		s3.getChars(0, s3l, c, s1l + s2l);
		s4.getChars(0, s4l, c, (s1l + s2l) + s3l);
		s5.getChars(0, s5l, c, ((s1l + s2l) + s3l) + s4l);
		s6.getChars(0, s6l, c, (((s1l + s2l) + s3l) + s4l) + s5l);
		return new String(c);
	}

	public static String cat(String s1, String s2, String s3, String s4,
			String s5, String s6, String s7) {
		int s1l = s1.length();
		int s2l = s2.length();
		int s3l = s3.length();
		int s4l = s4.length();
		int s5l = s5.length();
		int s6l = s6.length();
		int s7l = s7.length();

		char[] c = new char[((s1l + s2l + s3l + s4l + s5l) + s6l) + s7l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		s3.getChars(0, s3l, c, s1l + s2l);
		s4.getChars(0, s4l, c, (s1l + s2l) + s3l);
		s5.getChars(0, s5l, c, ((s1l + s2l) + s3l) + s4l);
		s6.getChars(0, s6l, c, (((s1l + s2l) + s3l) + s4l) + s5l);
		s7.getChars(0, s7l, c, ((((s1l + s2l) + s3l) + s4l) + s5l) + s6l);
		return new String(c);
	}

	// replace one substr with another
	public static String replace(String str, String match, String replace) {
		// last marks the end of the text already copied and idx the search position; both move
		// past each match, so matches never overlap.
		int last = 0, idx = 0;
		int len = str.length(), mlen = match.length();
		StringBuffer sb = new StringBuffer(len);

		while (true) {
			// The search resumes after the previous match, so replace("xxxxx", "xxx", "1") finds
			// only index 0 and yields "1xx".
			idx = str.indexOf(match, idx);
			if (idx < 0) {
				// Once no further match exists, the rest of str from last is copied; with no match
				// at all, this copies the whole input.
				sb.append(str.substring(last));
				break;
			}
			if ((idx - last) > 0) {
				// add anything before this
				sb.append(str.substring(last, idx));
			}
			sb.append(replace);
			idx += mlen;
			last = idx;
		}
		return sb.toString();
	}

	// parse comma separated list, a backslash escapes the next character
	public static String[] parseCSL(String s) {
		// Null or empty input gives null rather than an empty array.
		if (s == null || s.length() == 0) {
			return null;
		}
		List l = new List();
		StringReader r = new StringReader(s);
		StringBuffer sb = new StringBuffer();
		int ch, idx = 0, ch1;

		try {
			while ((ch = r.read()) != -1) {
				switch (ch) {
				// A comma ends the current entry even when that entry is empty, so "a,,b" yields
				// {"a", "", "b"}; whitespace is kept as it is.
				case ',':
					l.addElement(sb.toString());
					sb.setLength(0);
					break;
				// A backslash copies the next char literally, so "a\,b" is the single entry "a,b";
				// a backslash at the very end of the input is dropped.
				case '\\':
					ch1 = r.read();
					if (ch1 != -1)
						sb.append((char) ch1);
					break;
				default:
					sb.append((char) ch);
				}
			}
		} catch (java.io.IOException e) {
		}

		// Only a non-empty final entry is added, so a trailing comma adds nothing: "a,b," yields
		// {"a", "b"}.
		if (sb.length() > 0)
			l.addElement(sb.toString());

		String[] arr = new String[l.size()];
		l.copyInto(arr);
		return arr;
	}

	/**
	 * parse comma separated list, trimming each entry
	 */
	public static String[] getCSL(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		List l = new List();
		// StringTokenizer skips empty fields, so "a,,b" gives {"a", "b"}, unlike parseCSL; a blank
		// field such as " " still yields an empty string after trim, and a backslash has no escape
		// meaning here.
		StringTokenizer st = new StringTokenizer(s, ",");
		String next;

		while (st.hasMoreTokens()) {
			next = st.nextToken().trim();
			l.addElement(next);
		}
		String[] arr = new String[l.size()];
		l.copyInto(arr);
		return arr;
	}

	/**
	 * Utf8 interface
	 */
	public static byte[] getBytesUTF8(String s) {
		try {
			// When the encoding is reported as unsupported, the catch is empty and the caller gets
			// null instead of an exception; getStringUTF8 behaves the same way.
			return s.getBytes("UTF8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		return null;
	}

	public static String getStringUTF8(byte[] b) {
		try {
			return new String(b, "UTF8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		return null;
	}

	// test code
	static final String[] samples = { "123", "234", "345", "456", "567", "678" };

	public static void main(String[] args) {
		// Fewer than six arguments switches the timed loops to the built-in samples; the cat
		// printouts just below use samples in every case.
		if (args.length < 6)
			args = samples;
		int loops = 100000;
		System.out.println(cat(samples[0], samples[1]));
		System.out.println(cat(samples[0], samples[1], samples[2]));
		System.out.println(cat(samples[0], samples[1], samples[2], samples[3]));
		System.out.println(cat(samples[0], samples[1], samples[2], samples[3],
				samples[4]));
		System.out.println(cat(samples[0], samples[1], samples[2], samples[3],
				samples[4], samples[5]));
		long start = System.currentTimeMillis();
		String s1, s2, s3, s4, s5;
		String first = args[0];
		String second = args[1];
		String third = args[2];
		String fourth = args[3];
		String fifth = args[4];
		String sixth = args[5];

		for (int i = 0; i < loops; i++) {
			s1 = first + second;
			s2 = first + second + third;
			s3 = first + second + third + fourth;
			s4 = first + second + third + fourth + fifth;
			s5 = first + second + third + fourth + fifth + sixth;
		}
		long time = System.currentTimeMillis() - start;
		// Adding 1 to time keeps the division defined when a loop finishes within the same
		// millisecond; with loops at 100000 and time at 49, the rate is 100000000 / 50 = 2000000
		// ops/s.
		long ops1 = (loops * 1000) / (time + 1);
		System.out.println("test 1) " + time + " = " + ops1 + " ops/s");
		start = System.currentTimeMillis();
		for (int i = 0; i < loops; i++) {
			s1 = cat(first, second);
			s2 = cat(first, second, third);
			s3 = cat(first, second, third, fourth);
			s4 = cat(first, second, third, fourth, fifth);
			s5 = cat(first, second, third, fourth, fifth, sixth);
		}
		time = System.currentTimeMillis() - start;
		long ops2 = (loops * 1000) / (time + 1);
		System.out.println("test 2) " + time + " = " + ops2 + " ops/s");
		// This is ops2 as a percentage of ops1, so 100 means equal speed and 150 means cat ran at
		// one and a half times the rate.
		System.out.println(((100 * ops2) / ops1) + "% faster");
		// Prints "xxx xxx23  12xxx", then "123 123xx  123xx" and "123 123123 123xx", which shows
		// left-to-right, non-overlapping matching.
		System.out.println(replace("123 12323  12123", "123", "xxx"));
		System.out.println(replace("xxx xxxxx  xxxxx", "xxx", "123"));
		System.out.println(replace("xxx xxxxxx xxxxx", "xxx", "123"));
	}

}
