package com.wm.lang.xml.token;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Parser;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderAdapter;
import org.xml.sax.helpers.XMLReaderFactory;

public class SunSaxTokenSourceFactory extends SaxTokenSourceFactory {
    /**
     * Indicates whether the parser should be validating or not.
     */
    boolean validating;

    /**
     * Constructor.
     * @param validating Tells whether validation is to be enabled
     */
    public
    SunSaxTokenSourceFactory(boolean validating) {
        this.validating = validating;
    }

    /**
     * Create a SAX parser from the JAXP factory, falling back to an XMLReaderAdapter.
     * @return A new Parser, or null if none could be created
     */
    public
    Parser getParser() {
        // Tries JAXP first. Any Throwable falls back to a SAX XMLReader wrapped in
        // XMLReaderAdapter to present the SAX1 Parser interface. Returns null only if both fail.
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(validating);
            // Each feature is set in its own try, so one unsupported feature does not stop the
            // others from being turned off.
            for (int i = 0; i < EXTERNAL_ENTITY_FEATURES.length; i++) {
                try {
                    spf.setFeature(EXTERNAL_ENTITY_FEATURES[i], false);
                } catch (Exception e) {
                    // feature not supported by this parser implementation
                }
            }

            SAXParser p = spf.newSAXParser();
            return p.getParser();
        } catch (Throwable t) {
            try {
                XMLReader reader = XMLReaderFactory.createXMLReader();
                for (int i = 0; i < EXTERNAL_ENTITY_FEATURES.length; i++) {
                    try {
                        reader.setFeature(EXTERNAL_ENTITY_FEATURES[i], false);
                    } catch (Exception e) {
                        // feature not supported by this reader implementation
                    }
                }
                return new XMLReaderAdapter(reader);
            } catch (Throwable t2) {
                return null;
            }
        }
    }

    /**
     * Features switched off on every parser produced here.
     */
    private static final String[] EXTERNAL_ENTITY_FEATURES = {
        "http://xml.org/sax/features/external-general-entities",
        "http://xml.org/sax/features/external-parameter-entities",
        "http://apache.org/xml/features/nonvalidating/load-external-dtd"
    };
}
