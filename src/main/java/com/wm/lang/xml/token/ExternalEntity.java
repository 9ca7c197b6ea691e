package com.wm.lang.xml.token;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.XmlUtil;
import com.wm.lang.xml.token.resources.TokenExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.crimson.parser.XmlReaderGetter;

/**
 * An entity whose value lives at an external system ID. It cannot be referenced in content or
 * expanded to a string; both throw TokenException. Its text enters the parse only through write.
 */
class ExternalEntity extends Entity {
	static final int BLOCK_SIZE = 8192;

	ExternalID externalID;

	// Flag to indicate whether we've already stored this in a buffer for tokenization.
	boolean alreadyIncluded;

	static final String PROPERTY_READER = "watt.core.xmlreader";
	static final int UXR_UNKNOWN = 0;
	static final int UXR_WM = 1;
	static final int UXR_SUN = 2;
	/**
	 * Read from the watt.core.xmlreader property once and cached for the life of the class. Later
	 * property changes have no effect.
	 */
	static int useXmlReader = UXR_UNKNOWN;

	ExternalEntity(Name name, ExternalID externalID) {
		super(name);
		this.externalID = externalID;
	}

	void addAsChild(List buffers) throws TokenException {
		throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.NOT_SUPPORT_REF_EXT_ENTITIES, "", name.toString());
	}

	String getExpandedValue() throws IOException, TokenException {
		throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.NOT_SUPPORT_EXT_GENERAL_ENTITIES, "", name.toString());
	}

	String getSystemID() {
		return externalID.systemID;
	}

	/**
	 * Store its external reference to be included into the read
	 * as a new "source" buffer.
	 */
	void write(InputBuffer buffer) throws IOException, TokenException {
		buffer.truncate();

		// An entity is pushed at most once; later calls only truncate the buffer.
		if (!alreadyIncluded) {
			// This stream feeds only the encoding detection. A second one is opened below for the
			// reader itself.
			String encoding = XmlUtil.getEncodingJavaName(Document.getHostServices().getInputStream(externalID.systemID));

			if (encoding.equalsIgnoreCase("UTF8")) {
				// UTF8 needs no explicit encoding for the reader.
				encoding = null;
			}

			InputStream inputStream = Document.getHostServices().getInputStream(externalID.systemID);

			Reader reader;
			// The detected encoding is passed only to WmDocReader; the Sun reader gets the bare
			// stream.
			if (useSunReader()) {
				reader = XmlReaderGetter.createReader(inputStream);

			} else {
				// watt.core.xmlreader is not set to 'sun'.
				WmDocReader wmReader = WmDocReader.create(inputStream, externalID.systemID, encoding);

				// Set flags to prevent superflous transcoding of the XML text.
				wmReader.allowTranscoding(false);

				reader = wmReader;
			}

			buffer.pushReader(reader);

			alreadyIncluded = true;
		}
	}


	static boolean useSunReader() {
		if (useXmlReader == UXR_UNKNOWN) {
			String sXmlReader = System.getProperty(PROPERTY_READER);

			// Only the exact, case-sensitive value "sun" selects the Sun reader.
			if (sXmlReader != null && sXmlReader.equals("sun")) {
				useXmlReader = UXR_SUN;
			} else {
				useXmlReader = UXR_WM;
			}
		}

		return useXmlReader == UXR_SUN;
	}
}
