/*
 * Keeps one shared table from encoding-style names to EncodingRegistry objects and fills the SOAP
 * 1.1 entry lazily on the first registry lookup. bootstrap builds a single EncodingRegistry from
 * the static tables in a fixed order: Java classes, complex types, base64 and anyType, then schema
 * type names under three schema namespaces. The April 2000 names are also registered under the
 * SOAP 1.1 encoding namespace. Coder objects are made by reflection from short class names and
 * cached, so each coder name yields one shared instance. createStyleEncoder and createStyleDecoder
 * pick an implementation by comparing the style Name by reference.
 */
package com.wm.soap.coder;

import com.wm.soap.coder.resources.SoapCoderExceptionBundle;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.QName;

import java.io.Writer;
import java.util.Hashtable;

public class EncodingStyles {

	private static final boolean debug=false;
	
	/**
	 * Private, so the static _es field holds the only instance, and every caller of current()
	 * shares its tables and bootstrap flag.
	 */
	private EncodingStyles () {
	}

	/**
	 * Maps an encoding-style Name to its EncodingRegistry; register refuses a second entry for a
	 * style that is already present.
	 */
	Hashtable _styles = new Hashtable(11);
	/**
	 * Cache from short coder class name to its instance, so a name used by many table rows, such
	 * as StringCoder, is built once and the same object is registered everywhere.
	 */
	Hashtable typeCoderNames = new Hashtable(); 
	static final EncodingStyles _es = new EncodingStyles();
	/**
	 * Together with NO_CLAIMS, this style is mapped to a BogusDecoder by createStyleDecoder; the
	 * test uses ==, so only this exact Name object matches.
	 */
	static final Name NULL = Name.create("NULL");
	static final Name NO_CLAIMS = Name.create("");	


	/**
	 * Set only at the end of bootstrap, after both of its failure-tolerant blocks, so a finished
	 * bootstrap is never repeated even if it registered nothing.
	 */
	private boolean bootstrapped = false;

	public final static EncodingStyles current () {
		return _es;
	}

	/**
	 * Does not trigger bootstrap: if SOAP_ENCODING_11_NS is registered here first, bootstrap's own
	 * registration later hits this duplicate check, logs it, and the caller's registry stays in
	 * place.
	 */
	void register (Name encodingStyle, EncodingRegistry encodingRegistry)
		throws SoapCoderException {
		if (_styles.containsKey(encodingStyle)) {
			throw new SoapCoderException(
				SoapCoderExceptionBundle.class,
				SoapCoderExceptionBundle.DUPLICATE_ENTRY,
				"",
				encodingStyle.toString());	
		}
		_styles.put(encodingStyle, encodingRegistry);
	}

	/**
	 * bootstrapped stays true, so after removing the SOAP 1.1 style a later getEncodingRegistry
	 * returns null instead of rebuilding it.
	 */
	void unregister (Name encodingStyle) {
		_styles.remove(encodingStyle);
	}

	/**
	 * Runs bootstrap on the first call and returns null for any style that has no registered
	 * registry.
	 */
	public EncodingRegistry getEncodingRegistry (Name encodingStyle) {
		if (!bootstrapped)
			bootstrap();
		return (EncodingRegistry)_styles.get(encodingStyle);
	}

	/**
	 * Only the SOAP 1.1 encoding namespace, matched by reference, gets a Soap11Encoder; every
	 * other style yields null, which callers must handle.
	 */
	final static StyleEncoder createStyleEncoder (Name encodingStyle, Writer writer, Context context) {
		if (encodingStyle == SoapConstants.SOAP_ENCODING_11_NS) {
			return new Soap11Encoder(writer, context);
		} else {
			return null;
		}
	}

	final static StyleDecoder createStyleDecoder (Name encodingStyle, Context context) {
		if (encodingStyle == SoapConstants.SOAP_ENCODING_11_NS) {
			// Going through current() forces bootstrap, so the decoder receives the populated SOAP
			// 1.1 registry.
			EncodingRegistry er = current().getEncodingRegistry(encodingStyle);
			return new SOAP11Decoder(context, er);			
		
		} else if (encodingStyle == NULL || encodingStyle == NO_CLAIMS) {
			// Both "no style" names get a decoder with no registry.
			return new BogusDecoder(context, null);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the cached coder, or else loads com.wm.soap.encoding.<name>, creates it with its
	 * no-argument constructor and caches it. If loading, instantiation or the cast fails, it
	 * prints the stack trace and returns null without caching, so the next call for that name
	 * tries again.
	 */
	private ITypeCoder getITypeCoder(String typeCoderName){
	
		ITypeCoder typeCoder = null;
		if(typeCoderNames.containsKey(typeCoderName)) {
			typeCoder = (ITypeCoder)typeCoderNames.get(typeCoderName);	
		}else{
			try{
				Class clazz = Class.forName("com.wm.soap.encoding."+typeCoderName);
				typeCoder = (ITypeCoder)clazz.newInstance();
				typeCoderNames.put(typeCoderName,typeCoder);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			
			
		}
		return typeCoder;
	}
	
	/* The mapping are made from java classes as well as Schema (2000/10) Types mapped
	   to the EncodingRegistry */

private static final String coderMap_SCHEMA_OCTOBER_2000_NS[] = {
	"CDATA"						, "StringCoder",
	"ENTITIES"			, "StringCoder",
	"ENTITY"			, "StringCoder",
	"ID"				, "StringCoder",
	"IDREF"				, "StringCoder",
	"IDREFS"			, "StringCoder",
	"NCName"			, "StringCoder",
	"NMTOKEN"			, "StringCoder",
	"NMTOKENS"			, "StringCoder",
	"NOTATION"			, "StringCoder",
	"Name"				, "StringCoder",
	"QName"				, "StringCoder",
	"binary"            , "StringCoder", 
	"boolean"			, "BooleanCoder",
	"byte"				, "ByteCoder",
	"century"			, "StringCoder",
     "date"				, "DateCoder",
     "decimal"			, "BigDecimalCoder",
     "double"			, "DoubleCoder",
	"float"				, "FloatCoder",
	"int"				, "IntegerCoder",
	"integer"			, "BigIntegerCoder",
     "language"			, "StringCoder",
     "long"				, "LongCoder",
     "month"				, "StringCoder",
     "negativeInteger"	, "BigIntegerCoder",
     "nonNegativeInteger", "BigIntegerCoder",
     "nonPositiveInteger", "BigIntegerCoder",
     "positiveInteger"	, "BigIntegerCoder",
	"recurringDate"		, "StringCoder",
	"recurringDay"		, "StringCoder",
	"recurringDuration"	, "StringCoder",
	"short"				, "ShortCoder",
	"string"			, "StringCoder",
	"time"				, "TimeCoder",
	"timeDuration"		, "StringCoder",
	"timeInstant"		, "StringCoder",
	"timePeriod"		, "StringCoder",
	"token"				, "StringCoder",
	"unsignedByte"		, "ShortCoder",
	"unsignedInt"		, "LongCoder",
	"unsignedLong"		, "BigIntegerCoder",
	"unsignedShort"		, "IntegerCoder",
	"uriReference"		, "StringCoder",
	"year"				, "StringCoder",
	"anyList"           	, "StringCoder", 
	"anyUnion"			, "StringCoder"

};

/**
 * Each row pairs a schema local name with a coder class name; the loops read these arrays two
 * entries at a time.
 */
private static final String coderMap_SCHEMA_APRIL_2000_NS[] = {
	"ENTITIES"			, "StringCoder",
	"ENTITY"			, "StringCoder",
	"ID"				, "StringCoder",
	"IDREF"				, "StringCoder",
	"IDREFS"			, "StringCoder",
	"NCName"			, "StringCoder",
	"NMTOKEN"			, "StringCoder",
	"NMTOKENS"			, "StringCoder",
	"NOTATION"			, "StringCoder",
	"Name"				, "StringCoder",
	"QName"				, "StringCoder",
	"binary"            , "StringCoder", 
	"boolean"			, "BooleanCoder",
	"byte"				, "ByteCoder",
	"century"			, "StringCoder",
     "date"				, "DateCoder",
     "decimal"			, "BigDecimalCoder",
     "double"			, "DoubleCoder",
	"float"				, "FloatCoder",
	"int"				, "IntegerCoder",
	"integer"			, "BigIntegerCoder",
     "language"			, "StringCoder",
     "long"				, "LongCoder",
     "month"				, "StringCoder",
     "negativeInteger"	, "BigIntegerCoder",
     "nonNegativeInteger", "BigIntegerCoder",
     "nonPositiveInteger", "BigIntegerCoder",
     "positiveInteger"	, "BigIntegerCoder",
	"recurringDate"		, "StringCoder",
	"recurringDay"		, "StringCoder",
	"recurringDuration"	, "StringCoder",
	"short"				, "ShortCoder",
	"string"			, "StringCoder",
	"time"				, "TimeCoder",
	"timeDuration"		, "StringCoder",
	"timeInstant"		, "StringCoder",
	"timePeriod"		, "StringCoder",
	"unsignedByte"		, "ShortCoder",
	"unsignedInt"		, "LongCoder",
	"unsignedLong"		, "BigIntegerCoder",
	"unsignedShort"		, "IntegerCoder",
	"uriReference"		, "StringCoder",
	"year"				, "StringCoder"
};


/**
 * The same layout for the newer schema namespace, which adds names such as dateTime, hexBinary and
 * the g-date types and maps QName to QNameCoder instead of StringCoder.
 */
private static final String coderMap_SCHEMA_10_NS[] = {
	"ENTITIES"			, "StringCoder",
	"ENTITY"			, "StringCoder",
	"ID"				, "StringCoder",
	"IDREF"				, "StringCoder",
	"IDREFS"			, "StringCoder",
	"NCName"			, "StringCoder",
	"NMTOKEN"			, "StringCoder",
	"NMTOKENS"			, "StringCoder",
	"NOTATION"			, "StringCoder",
	"Name"				, "StringCoder",
	"anyURI"			, "StringCoder",
	"base64Binary"      , "StringCoder", 
	"boolean"			, "BooleanCoder",
	"byte"				, "ByteCoder",
     "date"				, "DateCoder",
    "dateTime"			, "ISO8601DateTimeCoder",
     "decimal"			, "BigDecimalCoder",
     "double"			, "DoubleCoder",
     "duration"			, "StringCoder",
	"float"				, "FloatCoder",
     "gDay"				, "StringCoder",
     "gMonth"			, "StringCoder",
     "gMonthDay"		, "StringCoder",
     "gYear"				, "StringCoder",
     "gYearMonth"		, "StringCoder",
    "hexBinary"			, "HexBinaryCoder",
	"int"				, "IntegerCoder",
	"integer"			, "BigIntegerCoder",
    "language"			, "StringCoder",
     "long"				, "LongCoder",
     "negativeInteger"  , "BigIntegerCoder",
     "nonNegativeInteger", "BigIntegerCoder",
     "nonPositiveInteger", "BigIntegerCoder",
     "normalizedString" , "StringCoder",
     "positiveInteger"	, "BigIntegerCoder",
     "QName"				, "QNameCoder",
	"short"				, "ShortCoder",
	"string"			, "StringCoder",
	"time"				, "TimeCoder",
	"token"				, "StringCoder",
	"unsignedByte"		, "ShortCoder",
	"unsignedInt"		, "LongCoder",
	"unsignedLong"		, "BigIntegerCoder",
	"unsignedShort"		, "IntegerCoder",
	"anyList"           	, "StringCoder", 
	"anyUnion"			, "StringCoder"
};	

	/*This table provides a way to look up the encoders corresponding to the java classes*/
	private static final Object [] coderMap_JavaTypes = {
	
		(java.math.BigDecimal.class),	"decimal" , 			"BigDecimalCoder",
		java.math.BigInteger.class,	"integer",				"BigIntegerCoder",
		Boolean.class, 			"boolean",				"BooleanCoder",
		Byte.class, 				"byte", 				"ByteCoder",
		java.util.Date.class, 				"dateTime", 				"ISO8601DateTimeCoder",
		Double.class, 				"double", 				"DoubleCoder",
		Float.class, 					"float", 				"FloatCoder",
		Integer.class, 			"int", 					"IntegerCoder",
		Long.class, 					"long", 				"LongCoder",
				
		QName.class,					"QName", 				"QNameCoder",
		Short.class, 					"short", 				"ShortCoder", 
		
		String.class, 				"string", 				"StringCoder",
		
		
		java.util.GregorianCalendar.class, 	"dateTime", 			"DateTimeCoder",
		com.wm.data.MBoolean.class, 	"boolean", 				"BooleanCoder",
		com.wm.data.MByte.class, 				"byte", 				"ByteCoder",
		com.wm.data.MDouble.class, 			"double", 				"DoubleCoder",
		com.wm.data.MFloat.class, 			"float", 				"FloatCoder",
		com.wm.data.MInteger.class, 		"int", 					"IntegerCoder",
		com.wm.data.MLong.class, 				"long", 				"LongCoder",
		com.wm.data.MShort.class, 			"short", 				"ShortCoder",
	
	};
	
	/*This is for complex types*/
	
	private static final Object[] coderMap_ComplexJavaTypes = {
		(com.wm.data.ISMemDataImpl.class),"data",							"BasicDataCoder",
		com.wm.data.BasicData.class,	"data",							"BasicDataCoder",
		com.wm.util.Values.class,			"data",							"BasicDataCoder",
		com.wm.data.IData.class,				"data",							"BasicDataCoder",
		java.util.Vector.class,			"Vector",						"VectorCoder",
		Hashtable.class,	"Hashtable",					"HashtableCoder",
		com.wm.lang.xml.Document.class, 		"xml-1.0-Document",				"DocumentCoder",
		com.wm.lang.xml.ElementNode.class, 	"xml-1.0-Element",				"ElementNodeCoder"
	
	};
	
	/**
	 * Any exception in the first block stops the remaining table registrations, but the registry
	 * built so far is still registered for SOAP 1.1. counter only tallies the rows processed.
	 */
	private void bootstrap() {
		EncodingRegistry er = new EncodingRegistry();
		int counter = 0;
		try {
				/*
				* Register java types before schema types.
				*/
			
			
				for(int i=0;i < coderMap_JavaTypes.length-2;i+=3){
					
					// Each row of coderMap_JavaTypes is a triple (class, schema local name, coder
					// name), and the loop steps by 3; each class is bound to a QName in the newer
					// schema namespace.
					er.register(
						(Class)coderMap_JavaTypes[i],
						QName.create(SoapConstants.SCHEMA_10_NS , Name.create((String)coderMap_JavaTypes[i+1])),
						getITypeCoder((String)coderMap_JavaTypes[i+2])
						
					);
					counter++; 
				}
				
				/*This registration is for complex types in the
				 * webM Soap namespace.
				 */
				
				
				
				for(int i=0; i < coderMap_ComplexJavaTypes.length-2; i+= 3){
					// The four data classes share the local name "data", so they all map to one
					// QName in the webMethods SOAP namespace.
					Name n = Name.create((String)coderMap_ComplexJavaTypes[i+1]);
					QName q = QName.create(SoapConstants.WEBM_SOAP_NS, n);
					ITypeCoder it = getITypeCoder((String)coderMap_ComplexJavaTypes[i+2]);
					
					// Registers both directions: class to QName and coder for encoding, and QName
					// to coder so the type name alone finds the coder.
					er.register((Class)coderMap_ComplexJavaTypes[i],q, it);
					er.register(q,it);
					
					counter++;
				}
				
				/*Following are for the standard basic types base64 and Object type*/
			    Name n = Name.create("base64");
				// Unlike the other simple types, base64 is qualified by DEFAULT_ENCODING_STYLE
				// rather than a schema namespace.
				QName q = QName.create(SoapConstants.DEFAULT_ENCODING_STYLE, n);
				ITypeCoder it = getITypeCoder("Base64Coder");
				// Byte arrays encode as base64 under DEFAULT_ENCODING_STYLE.
				er.register(byte[].class , q, it);		
				er.register(q,it);	
				counter++;	
				
				n = Name.create("anyType");
				q = QName.create(SoapConstants.SCHEMA_10_NS,n);
				it = getITypeCoder("ObjectCoder");
				// Binds Object itself to anyType with ObjectCoder, both by class and by QName.
				er.register(Object.class, q, it);
				er.register(q,it);
				counter++;	
					
			// With the bound length-1 and step 2, a 4-element table visits i=0 and i=2, reading
			// pairs (0,1) and (2,3).
			for(int i=0; i<coderMap_SCHEMA_10_NS.length-1; i+=2) {
		    	 er.register(
					 QName.create(SoapConstants.SCHEMA_10_NS, Name.create(coderMap_SCHEMA_10_NS[i])),
					 getITypeCoder(coderMap_SCHEMA_10_NS[i + 1])
				 );
				counter++;
			}		
			for (int i = 0; i < coderMap_SCHEMA_OCTOBER_2000_NS.length - 1; i += 2) {
				Name name = Name.create(coderMap_SCHEMA_OCTOBER_2000_NS[i]);
				er.register(QName.create(SoapConstants.SCHEMA_OCTOBER_2000_NS, name), getITypeCoder(coderMap_SCHEMA_OCTOBER_2000_NS[i + 1]));
				counter++;
			}
			
			for (int i = 0; i < coderMap_SCHEMA_APRIL_2000_NS.length - 1; i += 2) {

				Name name = Name.create(coderMap_SCHEMA_APRIL_2000_NS[i]);
				/* Register under both the April 2000 schema and the SOAP 1.1 encoding namespaces */

					er.register(QName.create(SoapConstants.SCHEMA_APRIL_2000_NS, name), getITypeCoder(coderMap_SCHEMA_APRIL_2000_NS[i + 1]));
					// The second lookup returns the cached coder, so both namespaces share one
					// coder instance per name.
					er.register(QName.create(SoapConstants.SOAP_ENCODING_11_NS, name), getITypeCoder(coderMap_SCHEMA_APRIL_2000_NS[i + 1]));
					counter++;
				}
		
			} catch(Exception ex) {
				// Logs the failure and continues, so the partly built registry is still registered
				// below.
				JournalLogger.log(14,Debug2.FAC_CODER,2);
			}
			
		try {		
			
				/*Register the registry for the
				* soap 1.1 encoding namespace*/ 
				
				
				register(SoapConstants.SOAP_ENCODING_11_NS, er);
			} catch (Exception ex) {
				// Reached, for example, when a registry for SOAP 1.1 was already registered before
				// bootstrap ran.
				JournalLogger.log(14,Debug2.FAC_CODER,2);
			}
			// Set even after a logged failure, so the lookup that triggered bootstrap returns
			// whatever was registered.
			bootstrapped = true;
		}
		
		
		/**
		 * The lookup bootstraps the SOAP 1.1 style, so the second registration of that style hits
		 * the duplicate check and its exception is printed.
		 */
		public static void main(String[] args){
		
			
			EncodingStyles es = EncodingStyles.current();
			EncodingRegistry er = es.getEncodingRegistry(SoapConstants.SOAP_ENCODING_11_NS);
		
		try {
			es.register(SoapConstants.SOAP_ENCODING_11_NS, er);
		} catch(Exception e) {
			e.printStackTrace();
		}
}
}
