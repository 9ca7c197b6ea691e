package com.wm.g11n.util;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.Normalizer;
import com.ibm.icu.text.UnicodeSet;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;

// Document that filters inserted text through shared normalize, reject and
// ignore character sets; text still being composed by an input method is
// passed through unchanged.

public class ValidatingTextDocument extends PlainDocument {

	/**
	 * Maximum document length in chars; the value 255 is treated by insertString as "no limit", so
	 * a document built with a real 255-char limit is never length-checked.
	 */
	int gLimit;

// these are the static variables which populate the
// behavior of the class.

	private static Normalizer nIter = new Normalizer(new String(" "), Normalizer.NONE, 0);
	/**
	 * The three sets are static, so every instance shares them; the first constructor call creates
	 * them empty and later instances keep the chars already added.
	 */
	private static UnicodeSet normalizeChars;
	private static UnicodeSet ignoreChars;
	private static UnicodeSet rejectChars;

	/**
	 * Type codes are single bits, but every method matches one exact value, so combined codes such
	 * as 3 fall to the default branch and do nothing.
	 */
	public static final int NORMALIZE_CHAR = 1;
	public static final int REJECT_CHAR = 2;
	public static final int IGNORE_CHAR = 4;

	public ValidatingTextDocument() {
		gLimit = 255;
		initializeSets();
	}

	public ValidatingTextDocument(int limit) {
		gLimit = limit;
		initializeSets();
	}

	public void addChar(char c, int type) {
		switch (type) {

			case NORMALIZE_CHAR:
				normalizeChars.add(c);
				normalizeChars.compact();
				break;
			case REJECT_CHAR:
				rejectChars.add(c);
				rejectChars.compact();
				break;
			case IGNORE_CHAR:
				ignoreChars.add(c);
				ignoreChars.compact();
				break;
			default:
			
		}
	}

	public void addRange(char start, char end, int type) {
		if (start <= end) { 
			switch (type) {
				case NORMALIZE_CHAR:
					normalizeChars.add(start, end);
					break;
				case REJECT_CHAR:
					rejectChars.add(start, end);
					break;
				case IGNORE_CHAR:
					ignoreChars.add(start, end);
					break;
				default:
			}
		}
	}

	public void addCharacterCategory(int category, int type) {
		// Scans only 0x0000..0xFFFD, so supplementary characters and U+FFFE/U+FFFF are never added
		// even if they match the category.
		for (int x = 0; x < 0xfffe; x++) {
			if (UCharacter.getType(x)== category) {
				switch (type) {
					case NORMALIZE_CHAR:
						normalizeChars.add((char)x);
						break;
					case REJECT_CHAR:
						rejectChars.add((char)x);
						break;
					case IGNORE_CHAR:
						ignoreChars.add((char)x);
						break;
					default:
				}
			}
		}
		normalizeChars.compact();
		rejectChars.compact();
		ignoreChars.compact();
		
		
	}

	public void addUnicodeBlock(Character.UnicodeBlock block, int type) {
		boolean blockFound = false;
		// Starts at 1 and stops at the first char past a contiguous run of the block, so only the
		// first run of a block is added.
		for (int x = 1; x < 0xfffe; x++) {
			if (Character.UnicodeBlock.of((char)x) == block) {
				this.addChar((char)x, type);
				blockFound = true;
			} else if (blockFound)
				break;
		}
	}


// replaces the target set with every character below 0xFFFE
// that is not in the source set

	public void copyInverseSet(int source, int target) {

		UnicodeSet tgt = new UnicodeSet();
		UnicodeSet src;
		if (source == REJECT_CHAR)
			src = rejectChars;
		else if (source == IGNORE_CHAR)
			src = ignoreChars;
		else if (source == NORMALIZE_CHAR)
			src = normalizeChars;
		else
			throw new IllegalArgumentException();

		// The source set is read one char at a time up to 0xFFFD, so the new target holds no
		// supplementary chars and never U+FFFE/U+FFFF.
		for (int x = 0; x < 0xfffe; x++) {
			if (! src.contains((char)x)) {
				tgt.add((char)x);
			}
		}
		switch (target) {
			case NORMALIZE_CHAR:
				normalizeChars = tgt;
				break;
			case IGNORE_CHAR:
				ignoreChars = tgt;
				break;
			case REJECT_CHAR:
				rejectChars = tgt;
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

// switch all included & excluded glyphs of the given set

	public void complementSet(int type) {
		switch (type) {
			case NORMALIZE_CHAR:
				normalizeChars.complement();
				break;
			case IGNORE_CHAR:
				ignoreChars.complement();
				break;
			case REJECT_CHAR:
				rejectChars.complement();
				break;
			default:
		}
	}

// serializes a set as pipe-separated code points at which membership
// toggles: each pair is the start of a range and the first char after it,
// e.g. "77|79|" means chars {'M','N'} are in the set

	public String enumerateSet(int type) {
		// was starts false, so a set that contains char 0 begins with "0|" as its first toggle.
		boolean includes = false;
		boolean was = false;
		StringBuffer sb = new StringBuffer();
		// An unknown type leaves includes false throughout, which yields an empty string.
		for (int i = 0; i < 0xffff; i++) {
			switch (type) {
				case NORMALIZE_CHAR:
					if (normalizeChars.contains((char)i))
						includes = true;
					else
						includes = false;
					break;
				case REJECT_CHAR:
					if (rejectChars.contains((char)i))
						includes = true;
					else
						includes = false;
					break;
				case IGNORE_CHAR:
					if (ignoreChars.contains((char)i))
						includes = true;
					else
						includes = false;
					break;
				default:
			}
			// A set still open at 0xFFFE ends with an odd number of tokens; restoreSet then closes
			// that last open range at 0xFFFE.
			if (was != includes) {
				was = includes;
				sb.append(i);
				sb.append("|");
			}
		}
		return sb.toString();
	}

	public void restoreSet(String in, int type) {
		boolean state = false;
		StringTokenizer st = new StringTokenizer(in, "|");
		UnicodeSet us = new UnicodeSet();
		int start = 0;
		while (st.hasMoreElements()) {
			String x = st.nextToken();
			// A non-numeric token throws NumberFormatException out of this method.
			int x1 = Integer.parseInt(x);
			if (state) {
				// Closing token is exclusive: "77|79|" adds 77..78. A token of 0 as the closing
				// value would wrap to 0xFFFF.
				us.add((char)start, (char)(x1 - 1));
				start = x1++;
				state = false;
			} else {
				start = x1++;
				state = true;
			}
		}
		if (state)
			us.add((char)start, (char)0xfffe);
		switch (type) {
			case NORMALIZE_CHAR:
				// The set is cleared in place, so other references to the same UnicodeSet see the
				// restored contents.
				normalizeChars.clear();
				normalizeChars.addAll(us);
				break;
			case IGNORE_CHAR:
				ignoreChars.clear();
				ignoreChars.addAll(us);
				break;
			case REJECT_CHAR:
				rejectChars.clear();
				rejectChars.addAll(us);
				break;
			default:
		}
	}

	public void loadSetsFromProperties(File propfile) {
		try {
			FileInputStream fis = new FileInputStream(propfile);
			Properties p = new Properties();
			p.load(fis);
			fis.close();
			// A missing key gives null, and restoreSet then throws NullPointerException from the
			// tokenizer, which the catches below do not handle.
			String n = p.getProperty("normalize");
			String r = p.getProperty("reject");
			String i = p.getProperty("ignore");
			restoreSet(n, NORMALIZE_CHAR);
			restoreSet(r, REJECT_CHAR);
			restoreSet(i, IGNORE_CHAR);
		} catch (FileNotFoundException e) {e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();}
	}

	public void storeSetsToProperties(File propfile) {
		try {
			FileOutputStream fos = new FileOutputStream(propfile);
			Properties p = new Properties();
			String n = enumerateSet(NORMALIZE_CHAR);
			String r = enumerateSet(REJECT_CHAR);
			String i = enumerateSet(IGNORE_CHAR);
			p.setProperty("normalize", n);
	    		p.setProperty("reject", r);
	    		p.setProperty("ignore", i);
	    		// Properties.store escapes the pipe-separated numbers as plain ASCII, so
	    		// loadSetsFromProperties reads them back unchanged.
	    		p.store(fos, "ValidatingTextDocument serialized sets");
	    		fos.flush();
	    		fos.close();
		} catch (FileNotFoundException e) {e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();}
	}

	private void initializeSets() { 
		if (normalizeChars == null) {
			normalizeChars = new UnicodeSet();
			ignoreChars = new UnicodeSet();
			rejectChars = new UnicodeSet();
		}
	}

	public void insertString(int offset,
	                         String str,
	                         AttributeSet attr) throws BadLocationException {
		int currentLength = this.getLength();
		// Result is discarded; the call only throws if the document is in an inconsistent state.
		this.getText(0, currentLength);
		try {
			// A null attribute set throws NullPointerException here, caught below and treated as
			// committed text.
			boolean imeActive = attr.isDefined(StyleConstants.ComposedTextAttribute);
			if (imeActive) {
				// let the IME do whatever it does, 
				// commit or cancel is up to the user
				super.insertString(offset, str, attr);
				return;
			}
		} catch (NullPointerException e) {
			//no attributes, so no IME composition; carry on.
		}
		// The length checks below use the filtered length, so dropped chars never count against
		// the limit.
		String s = fixString(str);
		if (gLimit == 255) {		//the default limit: no length check
			super.insertString(offset, s, attr);
		} else if (currentLength >= gLimit) {
			Toolkit.getDefaultToolkit().beep();
		} else if (s.length() + currentLength > gLimit &&
		    s.length() > 1) {
		    	// truncate to the space that is left
			int available = gLimit - currentLength;
			s = s.substring(0, available);
			super.insertString(offset, s, attr);
			Toolkit.getDefaultToolkit().beep();
		} else if (s.length() + currentLength > gLimit) {
			Toolkit.getDefaultToolkit().beep();
		} else { 
			super.insertString(offset, s, attr);
		}
	}

// drops ignored and rejected characters and replaces characters
// in the normalize set with their NFKC form

	private String fixString(String str) {
		// nIter is a static shared iterator, so concurrent insertions into any instances would
		// interleave on it.
		nIter.setText(str);
		nIter.setMode(Normalizer.NONE);
		StringBuffer buf = new StringBuffer();
		char c = (char)nIter.first();
			while (c != CharacterIterator.DONE) { 
				if (ignoreChars.contains(c) || rejectChars.contains(c)) {
					// ignored and rejected characters are dropped
				} else {
					if (normalizeChars.contains(c)) {
						// the char is replaced by its NFKC form
						buf.append(Normalizer.normalize(String.valueOf(c), Normalizer.NFKC));
					} else {
						buf.append(c);
					}
				}
				c = (char)nIter.next();
			}
		return buf.toString();
	}

}
