/*
 * Collects Java and operating-system properties into an IData under locale-specific key names read
 * from a resource bundle, and renders them as an aligned "key: value" text block. The constructor
 * must load the bundle first, because that step also sets the static key names that the formatting
 * code compares against. The constructor then fills the settings. toString right-aligns every key
 * to the longest one. It splits classpath values at the path separator and writes plugin arrays
 * one name per line. Continuation lines are indented to the value column.
 */
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class SupportInfo
{
    /**
     * Either supplied by the caller or created empty; getValues returns this same object, so later
     * changes to it show up in toString output.
     */
    private IData gSettings;

    //Line separator
    final static String LINE_SEP = "\n";

    //Path separator
    final static String PATH_SEP = System.getProperty("path.separator");

    //VM Specific Keys, loaded from the resource bundle
    static String KEY_PATH_SEP;
    /**
     * These key-name fields are static, so each constructor call reloads them, and the most recent
     * locale applies to every instance.
     */
    static String KEY_CLASSPATH;
    static String KEY_PLUGINS;
    static String KEY_JAVA_CLASSPATH;

    final static String TAB = " ";
    final static int TABLENGTH = 1;

    /**
     * Shared by all instances and replaced on every getAppBundle call.
     */
    static ResourceBundle gResource;


    /**
     * If the bundle or a key is missing, the stack trace is printed, and any key fields not yet
     * assigned keep their previous values.
     */
    public void getAppBundle(Locale locale) 
    {
        try {
        	gResource = ResourceBundle.getBundle("com.wm.app.b2b.util.resources.SupportInfoBundle",locale);
        	KEY_PATH_SEP= gResource.getString("KeyPathSeparator");
        	KEY_CLASSPATH= gResource.getString("KeyClasspath");
        	KEY_PLUGINS=gResource.getString("KeyLoadedPlugIns");
        	KEY_JAVA_CLASSPATH=gResource.getString("KeyJavaClasspath");
        } catch (MissingResourceException mre) {
        	mre.printStackTrace();
        }
    }
    
    public SupportInfo(IData appSettings)
    {
    	this(appSettings, Locale.getDefault());
    }	
    public SupportInfo(IData appSettings, Locale locale)
    {
    	// The bundle must be loaded before addSystemSettings, which looks up every key name in it.
    	getAppBundle(locale);
    	gSettings = appSettings;
    	addSystemSettings();
    }

    /**
     * Constructs an instance.
     */
    public SupportInfo()
    {
    	this(IDataFactory.create());
    }	




    public void addSystemSettings()
    {

        // The bundle pattern receives the runtime version as {0} and the class file version as
        // {1}.
        String tmpStr = MessageFormat.format (gResource.getString("JavaVersion"), new String[] { System.getProperty("java.version"), System.getProperty("java.class.version") });
        ValuesEmulator.put(gSettings, gResource.getString("KeyJavaVersion"),  tmpStr);     
		ValuesEmulator.put(gSettings, gResource.getString("KeyJavaVendor"),  System.getProperty("java.vendor"));
		ValuesEmulator.put(gSettings, gResource.getString("KeyJavaHome"),  System.getProperty("java.home"));
		ValuesEmulator.put(gSettings, gResource.getString("KeyJavaClasspath"),  System.getProperty("java.class.path"));
        ValuesEmulator.put(gSettings, gResource.getString("KeyOS"),  System.getProperty("os.name"));
        ValuesEmulator.put(gSettings, gResource.getString("KeyOSPlatform"),  System.getProperty("os.arch"));
        ValuesEmulator.put(gSettings, gResource.getString("KeyOSVersion"),  System.getProperty("os.version"));
        ValuesEmulator.put(gSettings, gResource.getString("KeyCurrentUser"),  System.getProperty("user.name"));
        ValuesEmulator.put(gSettings, gResource.getString("KeyWorkingDir"),  System.getProperty("user.dir"));
        // This key is the one toString skips, so the value stays in the data but never appears in
        // the text.
        ValuesEmulator.put(gSettings, gResource.getString("KeyPathSeparator"),  System.getProperty("path.separator"));

		Locale aLocale = Locale.getDefault();
		ValuesEmulator.put(gSettings, gResource.getString("KeyLocale"),  aLocale);
    }


    public IData getValues()
    {
        return gSettings;
    }


    /**
     * Appends one line per key to the caller's buffer and returns the whole buffer, including any
     * text it already held; lines follow the order of ValuesEmulator.keys.
     */
    public String toString(StringBuffer propertiesBuffer)
    {
        String key;

       
        int maxKeyLen = getLongestKeyLength();

        for (Enumeration e = ValuesEmulator.keys(gSettings); e.hasMoreElements(); )
        {
            key = (String) e.nextElement();
		    if(!equals(key,KEY_PATH_SEP))
	             addLine(key, maxKeyLen, propertiesBuffer);
		}

        return propertiesBuffer.toString();
    }


    /**
     * Every key is cast to String; an empty map yields 0.
     */
    public int getLongestKeyLength ()
    {
        String key;
        // Start with length of 0
        int maxKeyLen = 0;

        for (Enumeration e = ValuesEmulator.keys(gSettings); e.hasMoreElements(); )
        {
            key = (String) e.nextElement();
            int keyLength = (key.length());
            if (keyLength > maxKeyLen)
                maxKeyLen = keyLength;
        }
        return maxKeyLen;
    }


    private void addLine (String key, int maxKeyLen,StringBuffer  buffer)
    {
		// Right-aligns the key. With a longest key of 10 and the key "OS", 8 spaces come first, so
		// every colon falls in column 11 and values start in column 13, after the colon and one
		// TAB.
		String si = indent(maxKeyLen-key.length());
        buffer.append(si);

        buffer.append(key + ":");
        buffer.append(TAB);

		if(equals(key,KEY_PLUGINS))
		{
			// A null or empty array leaves only the key, colon and TAB on the line.
			String[] pluginNames = ValuesEmulator.getStringArray(gSettings,key);

			if(pluginNames != null && pluginNames.length > 0)
			{
				String value = null;
	            for (int i = 0; i <pluginNames.length; i++)
	            {
	                value = pluginNames[i];
					buffer.append(value);
	                if (i < pluginNames.length - 1)
	                    buffer.append(LINE_SEP + indent(maxKeyLen+TABLENGTH+1));
				}
			}
		}
		else
		{
			String value = ValuesEmulator.getString(gSettings, key);

			// Matches any key that contains either classpath key name, not only exact matches.
			boolean isAClasspath = (key.indexOf(KEY_CLASSPATH) != -1) || (key.indexOf(KEY_JAVA_CLASSPATH) != -1) ;

			if(isAClasspath)
			{
				// A break and indent follow every path entry; for example, "a.jar:b.jar" becomes
				// "a.jar", break, "b.jar", break. The last break is then cut off, and an empty
				// value stays empty.
				value = insertIndentedLineBreak(value, PATH_SEP, LINE_SEP + indent(maxKeyLen+TABLENGTH+1));
				// drop the trailing line break, if any entries were added
				int lastBreak = value.lastIndexOf(LINE_SEP + indent(maxKeyLen+1+TABLENGTH));
				if (lastBreak >= 0)
					value = value.substring(0, lastBreak);

			}

			buffer.append(value);

		}

		buffer.append(LINE_SEP);
    }







    // return indent string of length indentation.
    public static String indent(int indentation)
    {
            StringBuffer spaceString = new StringBuffer();

            for(int i=0; i<indentation; i++)
                spaceString.append(TAB);
            return spaceString.toString();
    }



    // An utility method to insert linebreaks into a given string at every delimtermarks, if needed. 
    public static String insertIndentedLineBreak(String str, String delimiter, String replace)
    {
        StringBuffer buffer = new StringBuffer();
        // Each character of delimiter separates tokens, and empty tokens are skipped, so "a::b"
        // yields two entries.
        StringTokenizer st = new StringTokenizer(str, delimiter);
        while (st.hasMoreTokens())
            buffer.append(st.nextToken()+replace);

        return buffer.toString();
    }


    public static final boolean equals(String source1, String source2)
    {
            return(compare(source1, source2) == 0);
    }


    /**
     * Orders null before any string and treats two nulls as equal; otherwise the default-locale
     * Collator decides, so equals here follows collation rather than String.equals.
     */
    public static final int compare(String source1, String source2)
    {
            if(source1 == null)
            {
                if(source2 == null)
                    return 0;
                else
                    return -1;
            }
            if(source2 == null)
                return 1;

            // compare with the default locale's collator, without decomposition
            java.text.Collator coll = java.text.Collator.getInstance();

            coll.setDecomposition(Collator.NO_DECOMPOSITION);
            return coll.compare(source1, source2);
        }
}
