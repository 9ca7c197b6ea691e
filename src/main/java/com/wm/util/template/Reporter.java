/*
 * Renders a parsed template tree against IData input, writing the text to a byte buffer, file,
 * output stream or writer. Constructors locate a template file (by locale subdirectory and, when
 * set up, through a static cache checked against file time and encoding) or parse a string, then
 * choose an output encoding, falling back to the one detected in the template. Each report resets
 * the date and the value and key stacks, pushes the input, and lets the root token evaluate
 * itself, calling back into append, get, getCursor, pushVal/popVal and the bundle methods. While
 * storeTokens is active, append collects text for releaseTokens instead of writing it. The static
 * cache is shared by all instances and swept by a scheduled job that drops entries unused for
 * longer than a period.
 */
package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Config;
import com.wm.util.Cron;
import com.wm.util.CronJob;
import com.wm.util.Debug2;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedRuntimeException;
import com.wm.util.Table;
import com.wm.util.Trace;
import com.wm.util.Values;
import com.wm.util.coder.Codable;
import com.wm.util.coder.Coder;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.template.resources.TemplateExceptionBundle;
import com.wm.util.xform.DateTimeDT;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * As a Coder, encode renders the given Values through reportToOutput, and decode does no parsing
 * and returns null.
 */
public class Reporter extends Coder {

    /**
     * Resource bundles are looked up in a "lib" directory beside the template directory, i.e.
     * under templateDir's parent.
     */
    private static final String RESOURCEDIR = "lib";
    /**
     * newline() writes this platform separator, so the line endings in the output depend on the
     * JVM that renders it.
     */
    String lsepStr = System.getProperty("line.separator");
    /**
     * Java charset name used by append; null makes append fall back to EncUtil.getNetEncoding().
     * "Unicode", "UnicodeBig" and "UnicodeLittle" select the hand-written UTF-16 encoders below.
     */
    String outputEncoding = null;
    /**
     * Set at the start of each report, so every date appendDate writes within one report is the
     * same instant.
     */
    Date date;
    String host;
    /**
     * Input kept by the constructors that take content, and rendered by the no-argument report().
     */
    IData inputs;
    File templateDir, resourceDir;
    /**
     * Stays null unless a constructor or setLocale sets it; findBundle sets it to en_US the first
     * time it is needed.
     */
    Locale locale;
    Namespace ns;
    /**
     * When set, append writes here and ignores writer; reportToOutput assigns it before anything
     * is written.
     */
    OutputStream os;
    Writer writer;
    /**
     * Parsed template tree; it may be shared with other reporters through the cache, which is why
     * reportNoReset locks on it.
     */
    TemplateToken rootToken;
    String contentType;

    /**
     * Bundle consulted by appendBundleString; pushBundle and popBundle save and restore it in
     * bundleStack.
     */
    private ResourceBundle reportBundle;
    private List bundleStack = new List();
    /**
     * Text collected while store is true, later used as the MessageFormat arguments in
     * releaseTokens.
     */
    private Vector tokenStore = new Vector();
    private boolean store = false;

    static Cron cron;
    /**
     * Maps a template file path to its TokenCacheEntry; stays null until setupTemplateCache runs,
     * and every cache method except the sweeper expects it to be set.
     */
    static IData cache;
    static CronJob cacheFlush;

    /**
     * Scope stack of IData values: index 0 holds the report input and the last element is current.
     * It is paired with keys, which holds the key that was active before each push.
     */
    List stack;
    Stack keys;
    /**
     * Current key name, returned for "$key" and substituted for "#$key" in paths.
     */
    String key;
    IDataCursor keyCursor;
    /**
     * Value returned for "$index" in paths; this class only reads it.
     */
    int INDEX;
    IData current;
    IData currentCodable;

    public Reporter(String templateFile, File templateDir) throws FileNotFoundException {
	this(templateFile, null, templateDir);
    }

    public Reporter(String templateFile, String tmplEncoding, File templateDir) throws FileNotFoundException {
	this(templateFile, tmplEncoding, templateDir, null);
    }

    /**
     * With no locale given, getTemplate searches the default-locale directories and then
     * templateDir; the output encoding comes from what the template file itself revealed.
     * templateDir must be non-null because its parent is read.
     */
    public Reporter(String templateFile, String tmplEncoding, File templateDir, Locale l) throws FileNotFoundException {
	this.setHost();
	if (l != null)
	    this.locale = l;
	this.templateDir = templateDir;
	this.resourceDir = new File(templateDir.getParent(), RESOURCEDIR);
	this.rootToken = getTemplate(templateFile, false, tmplEncoding);
	this.outputEncoding = rootToken.dfltEncoding;
	if (JournalLogger.isLogEnabledDebugPlus(6, 1, Debug2.FAC_REPORTER)) {
	    JournalLogger.logDebugPlus(6, 1, Debug2.FAC_REPORTER, templateFile, rootToken.toString());
	}
    }

    public Reporter(String templateFile, File templateDir, String encoding) throws FileNotFoundException {
	this(templateFile, templateDir, encoding, null, false);
    }

    public Reporter(String templateFile, File templateDir, String encoding, Locale l) throws FileNotFoundException {
	this(templateFile, templateDir, encoding, l, false);
    }

    public Reporter(String templateFile, File templateDir, String encoding, boolean remove)
	    throws FileNotFoundException {
	this(templateFile, templateDir, encoding, null, remove);
    }

    /**
     * If EncodingNames.getJavaName yields null, the template's detected encoding is used. The
     * locale defaults to en_US, and an "en" language makes getTemplate skip the JVM default-locale
     * directories.
     */
    public Reporter(String templateFile, File templateDir, String encoding, Locale l, boolean remove)
	    throws FileNotFoundException {
	this.outputEncoding = EncodingNames.getJavaName(encoding);
	this.setHost();
	this.templateDir = templateDir;
	this.resourceDir = new File(templateDir.getParent(), RESOURCEDIR);
	if (l == null)
	    this.locale = new Locale("en", "US");
	else
	    this.locale = l;
	this.rootToken = getTemplate(templateFile, remove);
	if (this.outputEncoding == null)
	    this.outputEncoding = this.rootToken.dfltEncoding;
    }

    /**
     * The string is parsed with modification time 0, so appendLastMod writes nothing for it; there
     * is no template or resource directory.
     */
    public Reporter(String stringTemplate) {
	this.setHost();
	this.rootToken = createTemplateFromString(stringTemplate, 0);
	if (JournalLogger.isLogEnabledDebugPlus(6, 1, Debug2.FAC_REPORTER)) {
	    JournalLogger.logDebugPlus(6, 1, Debug2.FAC_REPORTER, stringTemplate, rootToken.toString());
	}
    }

    public Reporter(String stringTemplate, String encoding) {

	this.outputEncoding = EncodingNames.getJavaName(encoding);
	this.setHost();
	this.rootToken = createTemplateFromString(stringTemplate, 0);
	if (JournalLogger.isLogEnabledDebugPlus(6, 1, Debug2.FAC_REPORTER)) {
	    JournalLogger.logDebugPlus(6, 1, Debug2.FAC_REPORTER, stringTemplate, rootToken.toString());
	}
    }

    /**
     * Builds an empty root token and pushes input at once, so get and getCursor work without
     * running a report.
     */
    public Reporter(IData input) {
	this.setHost();
	this.rootToken = new TemplateToken();
	initStack(input);
    }

    public Reporter(String templateFile, String templateDir, Codable input) throws FileNotFoundException {
	// A null directory string is replaced by a File built from templateFile itself before
	// delegating.
	this(templateFile, templateDir != null ? new File(templateDir) : new File(templateFile), input);
    }

    public Reporter(String templateFile, File templateDir, Codable input) throws FileNotFoundException {
	this(templateFile, templateDir, input, true, null);
	if (JournalLogger.isLogEnabledDebugPlus(6, 1, Debug2.FAC_REPORTER)) {
	    JournalLogger.logDebugPlus(6, 1, Debug2.FAC_REPORTER, templateFile,
		    templateDir != null ? templateDir.toString() : "null");
	}
    }

    public Reporter(String templateFile, File templateDir, Codable input, boolean tryCache)
	    throws FileNotFoundException {
	this(templateFile, templateDir, input, tryCache, null);
	if (JournalLogger.isLogEnabledDebugPlus(6, 1, Debug2.FAC_REPORTER)) {
	    JournalLogger.logDebugPlus(6, 1, Debug2.FAC_REPORTER, templateFile, rootToken.toString());
	}
    }

    /**
     * With tryCache, getCachedTemplate is tried first; it returns null while no cache is set up,
     * and the file is then parsed directly.
     */
    public Reporter(String templateFile, File templateDir, Codable input, boolean tryCache, String encoding)
	    throws FileNotFoundException {
	this.outputEncoding = EncodingNames.getJavaName(encoding);
	this.setHost();
	this.templateDir = templateDir;
	this.resourceDir = new File(templateDir.getParent(), RESOURCEDIR);
	inputs = (IData) input;
	File tfile = templateDir != null ? new File(templateDir, templateFile) : new File(templateFile);
	rootToken = null;
	if (tryCache)
	    rootToken = getCachedTemplate(tfile);
	if (rootToken == null) {
	    rootToken = createTemplateFromFile(tfile);
	}
	if (this.outputEncoding == null)
	    this.outputEncoding = this.rootToken.dfltEncoding;
	if (JournalLogger.isLogEnabledDebugPlus(6, 1, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 1, Debug2.FAC_REPORTER, templateFile, rootToken.toString());
    }

    /**
     * Same as the caching constructor, but the template file is always parsed afresh and never
     * touches the cache.
     */
    public Reporter(String templateFile, File templateDir, Codable input, String encoding)
	    throws FileNotFoundException {
	this.outputEncoding = EncodingNames.getJavaName(encoding);
	this.setHost();
	this.templateDir = templateDir;
	this.resourceDir = new File(templateDir.getParent(), RESOURCEDIR);
	inputs = (IData) input;
	File tfile = templateDir != null ? new File(templateDir, templateFile) : new File(templateFile);
	rootToken = null;
	if (rootToken == null) {
	    rootToken = createTemplateFromFile(tfile);
	}
	if (this.outputEncoding == null)
	    this.outputEncoding = this.rootToken.dfltEncoding;
	if (JournalLogger.isLogEnabledDebugPlus(6, 1, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 1, Debug2.FAC_REPORTER, templateFile,
		    templateDir != null ? templateDir.toString() : "null");
    }

    public Reporter(String templateFile, File templateDir, String encoding, IData content)
	    throws FileNotFoundException {
	this(templateFile, templateDir, encoding, content, null);
    }

    /**
     * A null directory becomes "."; since new File(".").getParent() is null, resourceDir is then
     * the relative path "lib". getLocalizedFile tries locale subdirectories first, then
     * templateDir/templateFile.
     */
    public Reporter(String templateFile, File templateDir, String encoding, IData content, Locale locale)
	    throws FileNotFoundException {
	this.outputEncoding = EncodingNames.getJavaName(encoding);
	this.setHost();
	if (templateDir == null)
	    templateDir = new File(".");
	this.templateDir = templateDir;
	this.resourceDir = new File(templateDir.getParent(), RESOURCEDIR);
	this.inputs = content;
	this.locale = locale;

	File tfile = null;

	tfile = getLocalizedFile(templateFile, templateDir.toString());
	if (tfile == null) {
	    tfile = templateDir != null ? new File(templateDir, templateFile) : new File(templateFile);
	}
	rootToken = null;
	if (rootToken == null) {
	    rootToken = createTemplateFromFile(tfile);
	}
	if (this.outputEncoding == null)
	    this.outputEncoding = this.rootToken.dfltEncoding;
	if (JournalLogger.isLogEnabledDebugPlus(6, 1, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 1, Debug2.FAC_REPORTER, templateFile,
		    templateDir != null ? templateDir.toString() : "null");
    }

    public Reporter(String stringTemplate, Codable input) {
	this(stringTemplate, input, null);
    }

    /**
     * The input is kept for report(); the output encoding falls back to the template's only when
     * the given name does not map.
     */
    public Reporter(String stringTemplate, Codable input, String encoding) {
	this.outputEncoding = EncodingNames.getJavaName(encoding);
	this.setHost();
	this.inputs = (IData) input;
	this.rootToken = createTemplateFromString(stringTemplate, 0);
	if (this.outputEncoding == null)
	    this.outputEncoding = this.rootToken.dfltEncoding;
	if (JournalLogger.isLogEnabledDebugPlus(6, 1, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 1, Debug2.FAC_REPORTER, stringTemplate, rootToken.toString());
    }

    /**
     * Any failure to resolve the local host name, including errors, leaves "localhost" for
     * appendHost.
     */
    void setHost() {
	try {
	    this.host = Config.getLocalHost().getHostName();
	} catch (Throwable e) {
	    host = "localhost";
	}
    }

    public IData getCurrent() {
	return current;
    }

    /**
     * Stamps the date and starts fresh stacks with input as the outermost scope, the same reset
     * reportToOutput performs.
     */
    private void initStack(IData input) {
	this.date = new Date();
	this.stack = new List();
	this.keys = new Stack();
	if (JournalLogger.isLogEnabledDebugPlus(6, 8, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 8, Debug2.FAC_REPORTER, input != null ? input.toString() : "null");
	pushVal(input);
    }

    public void setWriter(Writer writer) {
	this.writer = writer;
    }

    /**
     * Returns null when the file is absent or cannot be read as a properties file.
     */
    private ResourceBundle loadBundle(File f) {
	ResourceBundle rb = null;
	if (f.exists()) {
	    try {
		FileInputStream fis = new FileInputStream(f);
		rb = new PropertyResourceBundle(fis);
		fis.close();
	    } catch (IOException ioe) {
	    }
	}
	return rb;
    }

    /**
     * Search order, e.g. bundle "rep.main" with locale fr_CA: lib/rep/main_fr_CA.properties, then
     * main_fr.properties, then main.properties, then ResourceBundle.getBundle("rep.main") from the
     * classpath, which throws MissingResourceException if that also fails.
     */
    private ResourceBundle findBundle(String bundleName) throws MissingResourceException {
	ResourceBundle rb = null;
	if (this.locale == null)
	    this.locale = new Locale("en", "US");
	String bundleNamePath = bundleName.replace('.', File.separatorChar);
	if (rb == null) {
	    try {
		File full = new File(resourceDir, bundleNamePath + "_" + this.locale.getLanguage() + "_"
			+ this.locale.getCountry() + ".properties");
		rb = loadBundle(full);
		if (rb == null) {
		    File lang = new File(resourceDir,
			    bundleNamePath + "_" + this.locale.getLanguage() + ".properties");
		    rb = loadBundle(lang);
		}
		if (rb == null) {
		    File none = new File(resourceDir, bundleNamePath + ".properties");
		    rb = loadBundle(none);
		}
	    } catch (Exception e) {
	    }
	}
	if (rb == null) {
	    rb = ResourceBundle.getBundle(bundleName);
	}
	return rb;
    }

    /**
     * Only a non-null bundle is saved, so a push made while no bundle is set adds nothing to the
     * stack.
     */
    void pushBundle() {
	if (this.reportBundle != null) {
	    this.bundleStack.addElement(this.reportBundle);
	}
    }

    /**
     * Restores the most recently saved bundle; on an empty stack the current bundle is left as it
     * is.
     */
    void popBundle() {
	int len = this.bundleStack.size();
	if (len > 0) {
	    this.reportBundle = (ResourceBundle) this.bundleStack.lastElement();
	    this.bundleStack.removeElementAt(len - 1);
	}
    }

    public void setLocale(Locale locale) {
	this.locale = locale;
    }

    public Locale getLocale() {
	return this.locale;
    }

    /**
     * A bundle that cannot be found is ignored, leaving any previously set bundle active.
     */
    public void setBundle(String bundleName) {
	try {
	    this.reportBundle = findBundle(bundleName);
	} catch (MissingResourceException mre) {
	}
    }

    /**
     * Writes the bundle's text for the key, or the key itself when there is no bundle or the key
     * is missing.
     */
    public void appendBundleString(String token) {
	if (this.reportBundle != null) {
	    String text = null;
	    try {
		text = getBundleString(token);
	    } catch (MissingResourceException mre) {
		// fall back to the token itself
	    }
	    if (text != null) {
		append(text);
	    } else {
		append(token);
	    }
	} else {
	    append(token);
	}
    }

    /**
     * Requires reportBundle to be set; an unknown key throws MissingResourceException.
     */
    public String getBundleString(String token) {
	return reportBundle.getString(token);
    }

    public Values decode(InputStream is) throws IOException {
	return null;
    }

    public void encode(OutputStream os, Values val) throws IOException {
	reportToOutput(os, val);
    }

    public String getContentType() {
	return contentType;
    }

    public void setContentType(String cType) {
	contentType = cType;
    }

    public void storeTokens() {
	store = true;
    }

    /**
     * Formats the collected texts as arguments {0}, {1}, and so on; e.g. message "{0} of {1}" with
     * stored "3" and "7" writes "3 of 7". Storing is switched off before the result is appended,
     * so the result is written rather than stored again.
     */
    public void releaseTokens(String message) {
	Object[] tokens = new Object[tokenStore.size()];
	tokenStore.copyInto(tokens);
	String local = MessageFormat.format(message, tokens);
	store = false;
	append(local);
	tokenStore = new Vector();
    }

    /**
     * Null text is dropped; while storing, whitespace-only pieces are dropped too, so template
     * spacing does not become a message argument.
     */
    void append(String s) {
	if (s == null) {
	    return;
	}
	if (store) {
	    if (s.trim().length() == 0)
		return;
	    tokenStore.addElement(s);
	} else {
	    try {
		if (os != null) {
		    if (outputEncoding != null) {
			// UTF-16 is encoded by hand; no byte order mark is added here, since reportToOutput
			// writes that once at the start.
			if (outputEncoding.equals("Unicode") || outputEncoding.equals("UnicodeBig"))
			    os.write(toUnicode(s));
			else if (outputEncoding.equals("UnicodeLittle"))
			    os.write(toUnicodeLittle(s));
			else {
			    os.write(s.getBytes(outputEncoding));
			}
		    } else
			os.write(s.getBytes(EncUtil.getNetEncoding()));
		} else {
		    // With no stream set, output goes to the writer, which must then be set through
		    // setWriter.
		    writer.write(s);
		}
	    } catch (IOException e) {
		// Write failures are printed and swallowed, so rendering continues and the caller is not
		// told.
		e.printStackTrace();
	    }
	}
    }

    /**
     * Big-endian UTF-16, two bytes per char: 'A' (0x0041) becomes 0x00, 0x41. Surrogate pairs pass
     * through as their two halves.
     */
    byte[] toUnicode(String s) {
	int len = s.length();
	byte[] ret = new byte[len << 1];
	int i1;
	for (int i = 0; i < len; i++) {
	    char c = s.charAt(i);
	    i1 = i << 1;
	    ret[i1] = (byte) ((c >> 8) & 0xff);
	    ret[i1 + 1] = (byte) (c & 0xff);
	}
	return ret;
    }

    /**
     * Little-endian order: 'A' (0x0041) becomes 0x41, 0x00.
     */
    byte[] toUnicodeLittle(String s) {
	int len = s.length();
	byte[] ret = new byte[len << 1];
	int i1;
	for (int i = 0; i < len; i++) {
	    char c = s.charAt(i);
	    i1 = i << 1;
	    ret[i1] = (byte) (c & 0xff);
	    ret[i1 + 1] = (byte) ((c >> 8) & 0xff);
	}
	return ret;
    }

    /**
     * Formats the report's start date with the configured date-stamp pattern and the reporter's
     * locale.
     */
    void appendDate() {
	String dateString = DateTimeDT.convertDate(this.date, Config.getProperty(Trace.DEFAULT_DATE_FORMAT,
		"watt.server.dateStampFmt"), null, getLocale());
	append(dateString);
    }

    void appendHost() {
	append(host);
    }

    /**
     * Only templates read from a file carry a positive modification time; string templates write
     * nothing here.
     */
    void appendLastMod() {
	if (rootToken.lastmod > 0) {
	    Date d = new Date(rootToken.lastmod);
	    String lastmodstring = DateTimeDT.convertDate(d, Config.getProperty(Trace.DEFAULT_DATE_FORMAT,
		    "watt.server.dateStampFmt"), null, getLocale());
	    append(lastmodstring);
	}
    }

    void newline() {
	append(lsepStr);
    }

    /**
     * The sweep job's interval argument is (period / 4) * 1000 using integer division, e.g. period
     * 60 gives 15000 and any period below 4 gives 0. Calling this again replaces the cache with a
     * new empty one.
     */
    public static void setupTemplateCache(Cron aCron, int cacheSize, int period) {
	cron = aCron;
	cache = IDataFactory.create(cacheSize);
	cacheFlush = new CronJob("Template Cache Sweeper", new ReportFlush(period), 0, (period / 4) * 1000);
	cron.scheduleTask(cacheFlush);
	if (JournalLogger.isLogEnabledDebugPlus(5, 2, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(5, 2, Debug2.FAC_REPORTER, new Integer(cacheSize).toString(),
		    new Integer(period).toString());
    }

    private static synchronized TemplateToken getCachedTemplate(File file, boolean remove)
	    throws FileNotFoundException {
	return getCachedTemplate(file, remove, null);
    }

    /**
     * Static and synchronized, so cache lookups and reloads are serialised across all reporters.
     */
    private static synchronized TemplateToken getCachedTemplate(File file, boolean remove, String encoding)
	    throws FileNotFoundException {
	if (JournalLogger.isLogEnabledDebugPlus(5, 3, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(5, 3, Debug2.FAC_REPORTER, file.toString());
	if (cache == null)
	    return null;
	TokenCacheEntry entry = (TokenCacheEntry) getTemplateFromCache(file.toString(), remove);
	// Reloads when there is no entry, the file's modification time differs, or the encodings
	// differ: null matches only null, and names are compared case-insensitively.
	if (entry == null
		|| entry.fileMod != file.lastModified()
		|| (encoding == null && entry.encoding != null)
		|| (encoding != null && entry.encoding == null)
		|| (encoding != null && entry.encoding != null && !encoding
			.equalsIgnoreCase(entry.encoding))) {
	    /*
	     * if it's not in the cache, or by the time the thread gets in the file has
	     * changed, reload it and create the root
	     */
	    if (file.exists()) {
		try {
		    // A file that disappears between the exists check and the read raises
		    // FileNotFoundException, which the catch below turns into a null result.
		    TemplateToken root = createTemplateFromFile(file, encoding);
		    entry = new TokenCacheEntry(file, root, encoding);
		    // With remove set, the earlier lookup already deleted any old entry and the fresh one
		    // is returned without being stored.
		    if (!remove) {
			// The stale entry is deleted before the new one is added, because addTemplateToCache
			// appends without checking for an existing key.
			getTemplateFromCache(file.toString(), true);
			addTemplateToCache(file.toString(), entry);
		    }
		} catch (IOException e) {
		    return null;
		}
	    } else {
		// cover situations where the file is removed.
		getTemplateFromCache(file.toString(), true);
		throw new FileNotFoundException(file.toString());
	    }
	} else {
	    // hasn't changed.
	    entry.fileMod = file.lastModified();
	    entry.lastUse = System.currentTimeMillis();
	}
	return entry.root;
    }

    static TemplateToken getCachedTemplate(File file) throws FileNotFoundException {
	return getCachedTemplate(file, false);
    }

    /**
     * Appends after the last entry even if the key already exists; lookups return only the first
     * match, so callers remove the old entry first.
     */
    public static void addTemplateToCache(String file, Object entry) {
	synchronized (cache) {
	    IDataCursor idc = cache.getCursor();
	    idc.last();
	    idc.insertAfter(file, entry);
	    idc.destroy();
	}
    }

    /**
     * Caches this reporter's current root under the file path with no encoding recorded, so a
     * cached lookup that passes an encoding will not match it.
     */
    public void addRootTokenToCache(File file) {
	synchronized (cache) {
	    TokenCacheEntry tce = new TokenCacheEntry(file, rootToken);
	    IDataCursor idc = cache.getCursor();
	    idc.last();
	    idc.insertAfter(file.toString(), tce);
	    idc.destroy();
	}
    }

    /**
     * Returns the first entry stored under the path, deleting it as well when remove is set.
     */
    private static Object getTemplateFromCache(String file, boolean remove) {
	Object ret = null;
	synchronized (cache) {
	    IDataCursor idc = cache.getCursor();
	    if (idc.first(file)) {
		ret = idc.getValue();
		if (remove)
		    idc.delete();
	    }
	    idc.destroy();
	}
	return ret;
    }

    public void setNamespace(Namespace ns) {
	this.ns = ns;
    }

    /**
     * Returns null when no namespace has been set. A name that is missing or not a service raises
     * a LocalizedException; otherwise the service is run with the input wrapped as Values.
     */
    public IData invoke(NSName service, IData input) throws Exception {
	if (this.ns == null)
	    return null;
	NSNode svc = ns.getNode(service);
	if (svc == null || !svc.getNodeTypeObj().equals(NSService.TYPE)) {
	    throw new LocalizedException(TemplateExceptionBundle.class, TemplateExceptionBundle.REPORTER_1, "",
		    service.toString());
	} else {
	    if (JournalLogger.isLogEnabledDebugPlus(6, 4, Debug2.FAC_REPORTER))
		JournalLogger.logDebugPlus(6, 4, Debug2.FAC_REPORTER, svc.toString(),
			input != null ? input.toString() : "null");
	    IData ret = ns.invoke((NSService) svc, Values.use(input));
	    if (JournalLogger.isLogEnabledDebugPlus(6, 5, Debug2.FAC_REPORTER))
		JournalLogger.logDebugPlus(6, 5, Debug2.FAC_REPORTER, ret.toString());
	    return ret;
	}
    }

    TemplateToken getTemplate(String url, boolean remove) throws FileNotFoundException {
	return getTemplate(url, remove, null);
    }

    /**
     * Search order, e.g. templateDir /t, locale fr_CA, url r.html: /t/fr_CA/r.html, with
     * /t/fr/r.html tried only when the /t/fr_CA directory is missing. Next come the JVM
     * default-locale directories, skipped for an "en" locale, and finally /t/r.html.
     */
    TemplateToken getTemplate(String url, boolean remove, String encoding) throws FileNotFoundException {
	if (JournalLogger.isLogEnabledDebugPlus(6, 6, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 6, Debug2.FAC_REPORTER, url);
	File file = null;
	if (locale != null) {
	    // check for locale (lang_COUNTRY)
	    File locale_dir = new File(this.templateDir + File.separator + this.locale.toString());
	    if (!locale_dir.exists()) {
		// check for locale (lang)
		locale_dir = new File(this.templateDir + File.separator + this.locale.getLanguage());
	    }
	    if (locale_dir.exists()) {
		file = new File(locale_dir, url);
		if (!file.exists())
		    file = null;
	    }
	}
	// check for default locale
	if (file == null && (locale == null || !locale.getLanguage().equalsIgnoreCase("en"))) {
	    File locale_dir = new File(this.templateDir, Locale.getDefault().toString());
	    file = new File(locale_dir, url);
	    if (!file.exists()) {
		locale_dir = new File(this.templateDir, Locale.getDefault().getLanguage());
		file = new File(locale_dir, url);
		if (!file.exists())
		    file = null;
	    }
	}
	// last ditch, no locales
	if (file == null) {
	    if (templateDir == null) {
		file = new File(url);
	    } else {
		file = new File(templateDir, url);
	    }
	}
	// The final candidate must exist; after that the cache is used when it is set up, otherwise
	// the file is parsed directly.
	if (!file.exists())
	    throw new FileNotFoundException(file.toString());
	if (cache != null)
	    return getCachedTemplate(file, remove, encoding);
	else
	    return createTemplateFromFile(file, encoding);
    }

    /**
     * The modification time becomes the root's lastmod, which appendLastMod prints when it is
     * positive.
     */
    public static TemplateToken createTemplateFromString(String tmplString, long modTime) {
	return TemplateTokenizer.newRootToken(tmplString, modTime);
    }

    public static TemplateToken createTemplateFromFile(File tmplFile) throws FileNotFoundException {
	return createTemplateFromFile(tmplFile, null);
    }

    /**
     * Decoding order: an explicit encoding; a UTF-16 byte order mark (FE FF or FF FE); bytes that
     * EncUtil accepts as UTF-8; otherwise the platform file encoding. dfltEncoding is set only in
     * the BOM and UTF-8 cases.
     */
    public static TemplateToken createTemplateFromFile(File tmplFile, String encoding) throws FileNotFoundException {
	if (JournalLogger.isLogEnabledDebugPlus(5, 7, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(5, 7, Debug2.FAC_REPORTER, tmplFile != null ? tmplFile.toString() : "null");
	TemplateToken ret = null;
	if (!tmplFile.exists()) {
	    throw new FileNotFoundException(tmplFile.toString());
	}
	try {
	    InputStream is = new BufferedInputStream(new FileInputStream(tmplFile));
	    // The buffer is sized from the file length; if the file shrinks during the read, the loop
	    // stops at end of stream and the rest of the buffer stays zero.
	    byte[] b = new byte[(int) tmplFile.length()];
	    int count = b.length;
	    int total = count;
	    // Keeps reading until all length() bytes are in, or the file ends early.
	    for (int n; total > 0 && (n = is.read(b, b.length - total, total)) >= 0; total -= n)
		;
	    is.close();
	    String s;
	    if (encoding != null) {
		s = new String(b, encoding);
		ret = createTemplateFromString(s, tmplFile.lastModified());
	    } else if (b.length >= 2 && (((b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff)
		    || ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe))) {
		// UTF-16 byte order mark
		s = new String(b, "Unicode");
		ret = createTemplateFromString(s, tmplFile.lastModified());
		ret.dfltEncoding = "Unicode";
	    } else if (EncUtil.isUTF8(b)) {
		s = new String(b, "UTF8");
		ret = createTemplateFromString(s, tmplFile.lastModified());
		ret.dfltEncoding = "UTF8";
	    } else {
		s = new String(b, EncUtil.getFileEncoding());
		ret = createTemplateFromString(s, tmplFile.lastModified());
	    }
	} catch (FileNotFoundException fe) {
	    throw fe;
	} catch (IOException ie) {
	    // Read errors other than a missing file are rethrown unchecked with the error text.
	    throw new LocalizedRuntimeException(TemplateExceptionBundle.class, TemplateExceptionBundle.REPORTER_2, "",
		    ie.toString());
	}
	return ret;
    }

    /**
     * Renders the input stored by the constructor; without one, a null IData is pushed as the
     * outermost scope.
     */
    public byte[] report() {
	return reportIData(inputs);
    }

    /**
     * Collects output in memory; a write failure returns null instead of partial bytes.
     */
    public byte[] report(Codable content) {
	if (JournalLogger.isLogEnabledDebugPlus(6, 8, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 8, Debug2.FAC_REPORTER, content != null ? content.toString() : "null");
	ByteOutputBuffer bob = new ByteOutputBuffer();
	try {
	    reportToOutput(bob, (IData) content);
	} catch (IOException e) {
	    return null;
	}
	return bob.toByteArray();
    }

    public byte[] reportIData(IData content) {
	if (JournalLogger.isLogEnabledDebugPlus(6, 8, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 8, Debug2.FAC_REPORTER, content != null ? content.toString() : "null");
	ByteOutputBuffer bob = new ByteOutputBuffer();
	try {
	    reportToOutput(bob, content);
	} catch (IOException e) {
	    return null;
	}
	return bob.toByteArray();
    }

    /**
     * Creates or truncates target before rendering into it.
     */
    public void reportToFile(Codable content, File target) throws IOException {
	if (JournalLogger.isLogEnabledDebugPlus(6, 9, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 9, Debug2.FAC_REPORTER, content != null ? content.toString() : "null",
		    target != null ? target.toString() : "null");
	FileOutputStream fo = new FileOutputStream(target);
	reportToOutput(fo, (IData) content);
	fo.flush();
	fo.close();
    }

    public void reportToFile(File target, IData content) throws IOException {
	if (JournalLogger.isLogEnabledDebugPlus(6, 9, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 9, Debug2.FAC_REPORTER, content != null ? content.toString() : "null",
		    target != null ? target.toString() : "null");
	FileOutputStream fo = new FileOutputStream(target);
	reportToOutput(fo, content);
	fo.flush();
	fo.close();
    }

    /**
     * Sets os before anything is appended, so the U+FEFF mark for UTF-16 goes to this stream: FE
     * FF for the big-endian names, FF FE for "UnicodeLittle". The reset of date and stacks lets
     * one reporter render several times in sequence.
     */
    public void reportToOutput(Codable content, OutputStream os) throws IOException {
	this.os = os;
	if (this.outputEncoding != null && (this.outputEncoding.equals("Unicode")
		|| this.outputEncoding.equals("UnicodeBig") || this.outputEncoding.equals("UnicodeLittle"))) {
	    append("\uFEFF");
	}
	this.date = new Date();
	this.stack = new List();
	this.keys = new Stack();
	if (JournalLogger.isLogEnabledDebugPlus(6, 8, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 8, Debug2.FAC_REPORTER, content != null ? content.toString() : "null");
	pushVal((IData) content);
	this.reportNoReset();
    }

    /**
     * Same steps as the Codable variant, taking IData directly with the stream first.
     */
    public void reportToOutput(OutputStream os, IData content) throws IOException {
	this.os = os;
	if (this.outputEncoding != null && (this.outputEncoding.equals("Unicode")
		|| this.outputEncoding.equals("UnicodeBig") || this.outputEncoding.equals("UnicodeLittle"))) {
	    append("\uFEFF");
	}
	this.date = new Date();
	this.stack = new List();
	this.keys = new Stack();
	if (JournalLogger.isLogEnabledDebugPlus(6, 8, Debug2.FAC_REPORTER))
	    JournalLogger.logDebugPlus(6, 8, Debug2.FAC_REPORTER, content != null ? content.toString() : "null");
	pushVal(content);
	this.reportNoReset();
    }

    /**
     * Locks both this reporter and the root token, so reporters sharing one cached root render one
     * at a time.
     */
    synchronized void reportNoReset() {
	synchronized (rootToken) {
	    rootToken.eval(this, outputEncoding);
	}
    }

    public String debug() {
	return "CURRENT [" + current + "] INDEX [" + INDEX + "] DEPTH [" + stack.size() + "] KEY [" + key + "] KEYSIZE ["
		+ keys.size() + "]";
    }

    /**
     * Saves the current key on keys without changing it; the caller sets the new key after
     * pushing, and popVal restores the saved one.
     */
    public void pushVal(IData o) {
	stack.addElement(o);
	current = o;
	keys.push(key);
    }

    /**
     * Drops the top scope, makes the new top current, and restores the key saved by the matching
     * push.
     */
    public IData popVal() {
	int len = stack.size();
	stack.removeElementAt(len - 1);
	current = (IData) stack.lastElement();
	key = (String) keys.pop();
	return current;
    }

    /**
     * Index 0 is the outermost input; an index outside the stack gives null.
     */
    IData peekVal(int index) {
	int len = stack.size();
	if (index >= len || index < 0) {
	    return null;
	}
	return (IData) stack.elementAt(index);
    }

    /**
     * Overwrites the first entry with this key, or appends a new entry when there is none.
     */
    public static void mergeOutput(IDataCursor id, String key, Object value) {
	if (id.first(key))
	    id.setValue(value);
	else {
	    id.last();
	    id.insertAfter(key, value);
	}
    }

    Object get(String name) {
	return get(name, current);
    }

    /**
     * Walks a slash path: a leading '/' starts from the outermost input, and ".." steps one scope
     * down the stack from the top, not from the current value. E.g. with stack [in, A, B],
     * "../../x" moves to position 1, then 0, and reads x from in.
     */
    Object get(String name, IData nextVal) {
	if (name == null || name.length() == 0 || nextVal == null) {
	    return null;
	}
	if (name.charAt(0) == '/') {
	    nextVal = peekVal(0);
	}
	StringTokenizer st = new StringTokenizer(name, "/");
	Object next = null;
	int stackPos = stack.size() - 1;
	while (st.hasMoreTokens()) {
	    int index = -1;
	    int sibling = -1;
	    String t = st.nextToken();
	    if (t.equals("..")) {
		stackPos--;
		nextVal = this.peekVal(stackPos);
		if (nextVal == null) {
		    return null;
		}
		continue;
	    }
	    String keyName = t;
	    int iPos;
	    // handle sibling of key value
	    if ((iPos = t.indexOf('(')) > 0) {
		int iePos = t.indexOf(')', iPos);
		try {
		    sibling = Integer.parseInt(t.substring(iPos + 1, iePos));
		} catch (NumberFormatException e) {
		    sibling = 0;
		}
		keyName = t.substring(0, iPos);
	    }
	    // handle array/vector
	    if ((iPos = t.indexOf('[')) > 0) {
		int iePos = t.indexOf(']', iPos);
		try {
		    index = Integer.parseInt(t.substring(iPos + 1, iePos));
		} catch (NumberFormatException e) {
		    index = 0;
		}
		if (sibling == -1)
		    keyName = t.substring(0, iPos);
	    }
	    // The special names are checked after parsing, so "$key" or "$index" in any segment ends
	    // the walk with the current key or INDEX.
	    if (keyName.equals("$key"))
		return key;
	    if (keyName.equals("$index")) {
		return Integer.toString(INDEX);
	    }
	    // check for dynamic key
	    if (key != null && keyName.equals("#$key")) {
		keyName = key;
	    }
	    if (sibling > 0) {

		IData id = null;
		if (nextVal instanceof IData) {
		    id = nextVal;
		} else if (nextVal instanceof IDataCodable) {
		    id = ((IDataCodable) nextVal).getIData();
		} else if (nextVal instanceof IDataPortable) {
		    id = ((IDataPortable) nextVal).getAsData();
		}
		if (id != null) {
		    IDataCursor idhc = id.getCursor();
		    // The cursor is advanced sibling+1 times; if the key occurs fewer times, the result is
		    // null.
		    for (int i = 0; i <= sibling; i++) {
			if (idhc.next(keyName)) {
			    next = idhc.getValue();
			} else {
			    next = null;
			}
		    }
		    idhc.destroy();
		} else {
		    next = ValuesEmulator.get(nextVal, keyName);
		}
	    } else {
		next = ValuesEmulator.get(nextVal, keyName);
	    }
	    if (next == null) {
		return null;
	    }
	    if (index > -1) {
		try {
		    if (next instanceof Object[]) {
			next = ((Object[]) next)[index];
		    } else if (next instanceof Vector) {
			next = ((Vector) next).elementAt(index);
		    } else if (next instanceof Table) {
			next = ((Table) next).getRow(index);
		    }
		} catch (Exception e) {
		    if (JournalLogger.isLogEnabledDebugPlus(5, 10, Debug2.FAC_REPORTER)) {
			JournalLogger.logDebugPlus(5, 10, Debug2.FAC_REPORTER, new Integer(index).toString(), t);
		    }
		}
	    }
	    // Tables are left as they are, and the codable or portable forms are turned into IData or
	    // Values before the next segment.
	    if (next instanceof Table) {
		// tables are returned as they are
	    } else if (next instanceof IDataCodable) {
		next = ((IDataCodable) next).getIData();
	    } else if (!(next instanceof IData) && next instanceof ValuesCodable) {
		next = ((ValuesCodable) next).getValues();
	    } else if (next instanceof IDataPortable) {
		next = ((IDataPortable) next).getAsData();
	    }
	    // A value that is not IData ends the walk and is returned, even if path segments remain.
	    if (!(next instanceof IData)) {
		return next;
	    }
	    // else assume the next value is an IData object
	    nextVal = (IData) next;
	}
	return next;

    }

    /**
     * Looks only in locale subdirectories of the file's own parent, e.g. parent /t, child
     * sub/r.html: /t/sub/fr_CA/r.html, else /t/sub/fr/r.html when /t/sub/fr_CA is missing. Returns
     * null when there is no locale or no match, leaving the fallback to the caller.
     */
    File getLocalizedFile(String child, String parent) {
	File tmpFile = new File(parent, child);
	String filename = tmpFile.getName();
	String dir = tmpFile.getParent();
	File locale_dir;
	File file = null;
	if (this.locale != null) {
	    // check for locale (lang_COUNTRY)
	    if (dir != null) {
		locale_dir = new File(dir + File.separator + this.locale.toString());
	    } else {
		locale_dir = new File(this.locale.toString());
	    }
	    if (!locale_dir.exists()) {
		// check for locale (lang)
		if (dir != null) {
		    locale_dir = new File(dir + File.separator + this.locale.getLanguage());
		} else {
		    locale_dir = new File(this.locale.getLanguage().toString());
		}
	    }
	    if (locale_dir.exists()) {
		file = new File(locale_dir, filename);
		if (!file.exists())
		    file = null;
	    }
	}
	return file;
    }

    /**
     * Applies the same path rules as get, but returns a cursor positioned on the final key inside
     * its containing IData. "$key" returns keyCursor instead.
     */
    IDataCursor getCursor(String name, IData nextVal) {
	if (name == null || name.length() == 0 || nextVal == null) {
	    return null;
	}
	if (name.charAt(0) == '/') {
	    nextVal = peekVal(0);
	}
	StringTokenizer st = new StringTokenizer(name, "/");
	Object next = null;
	IDataCursor idhc = null;
	int stackPos = stack.size() - 1;
	while (st.hasMoreTokens()) {
	    int index = -1;
	    int sibling = -1;
	    String t = st.nextToken();
	    String keyName = t;
	    if (t.equals("..")) {
		stackPos--;
		nextVal = this.peekVal(stackPos);
		if (nextVal == null) {
		    return null;
		}
		continue;
	    }
	    int iPos;
	    // handle sibling of key value
	    if ((iPos = t.indexOf('(')) > 0) {
		int iePos = t.indexOf(')', iPos);
		try {
		    sibling = Integer.parseInt(t.substring(iPos + 1, iePos));
		} catch (NumberFormatException e) {
		    sibling = 0;
		}
		keyName = t.substring(0, iPos);
	    }
	    // handle array/vector
	    if ((iPos = t.indexOf('[')) > 0) {
		int iePos = t.indexOf(']', iPos);
		try {
		    index = Integer.parseInt(t.substring(iPos + 1, iePos));
		} catch (NumberFormatException e) {
		    index = 0;
		}
		if (sibling == -1)
		    keyName = t.substring(0, iPos);
	    }
	    if (keyName.equals("$key")) {
		return keyCursor;
	    }
	    // check for dynamic key
	    if (key != null && keyName.equals("#$key")) {
		keyName = key;
	    }
	    IData id = null;
	    if (nextVal instanceof IData) {
		id = nextVal;
	    } else if (nextVal instanceof IDataCodable) {
		id = ((IDataCodable) nextVal).getIData();
	    } else if (nextVal instanceof IDataPortable) {
		id = ((IDataPortable) nextVal).getAsData();
	    }
	    if (id == null) {
		next = ValuesEmulator.get(nextVal, keyName);
	    } else {
		idhc = id.getCursor();
		if (idhc.first(keyName))
		    ;
		next = idhc.getValue();
		// The cursor is already on the first match, so it advances sibling more times; "(1)" again
		// means the second occurrence.
		if (sibling > 0) {
		    for (int i = 0; i < sibling; i++) {
			if (idhc.next(keyName)) {
			    next = idhc.getValue();
			} else {
			    next = null;
			}
		    }
		}
	    }
	    if (next == null) {
		return null;
	    }
	    if (index > -1) {
		try {
		    // An indexed segment yields an element rather than a keyed entry, so no cursor can be
		    // returned for it.
		    idhc = null;
		    if (next instanceof Object[]) {
			next = ((Object[]) next)[index];
		    } else if (next instanceof Vector) {
			next = ((Vector) next).elementAt(index);
		    } else if (next instanceof Table) {
			next = ((Table) next).getRow(index);
		    }
		} catch (Exception e) {
		    if (JournalLogger.isLogEnabledDebugPlus(5, 10, Debug2.FAC_REPORTER)) {
			JournalLogger.logDebugPlus(5, 10, Debug2.FAC_REPORTER, new Integer(index).toString(), t);
		    }
		}
	    }
	    if (next instanceof Table) {
		// tables are returned as they are
	    } else if (next instanceof IDataCodable) {
		next = ((IDataCodable) next).getIData();
	    } else if (!(next instanceof IData) && next instanceof ValuesCodable) {
		next = ((ValuesCodable) next).getValues();
	    } else if (next instanceof IDataPortable) {
		next = ((IDataPortable) next).getAsData();
	    }
	    // A non-IData value in the middle of the path gives null; at the end of the path, the
	    // cursor on its key is returned.
	    if (!(next instanceof IData)) {
		if (st.hasMoreTokens())
		    return null;
		return idhc;
	    }
	    // else assume the next value is an IData object
	    nextVal = (IData) next;
	}
	return idhc;
    }

    /**
     * Does nothing before setupTemplateCache. Removes entries whose lastUse, in milliseconds, is
     * more than period old; e.g. with period 60000, an entry last used 90 seconds ago is deleted.
     */
    public static void flushTemplateCache(long period) {
	if (cache == null) {
	    return;
	}
	synchronized (cache) {
	    long now = System.currentTimeMillis();
	    IDataCursor idc = cache.getCursor();
	    TokenCacheEntry tke;
	    while (idc.next()) {
		tke = (TokenCacheEntry) idc.getValue();
		if (now - tke.lastUse > period)
		    idc.delete();
	    }
	    idc.destroy();
	}
    }
}
