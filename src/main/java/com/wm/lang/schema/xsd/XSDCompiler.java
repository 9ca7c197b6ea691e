/*
 * Compiles a set of XSD sources into namespace schemas in stages. Each source is wrapped in a
 * SchemaInfoset, and the set can first be checked against the schema-for-schemas node. The shared
 * Expressions instance SLAVE then walks every source three times (symbolize, prepare, translate),
 * with one XSDWorkspace carrying all state between passes. Around each pass over a source, that
 * source is pushed as the workspace's current infoset and popped afterwards; the second and third
 * passes also select or create the target schema through setupSchema first. When schemas are not
 * transient and the workspace has no errors after the third pass, formalize registers them in the
 * namespace, and the workspace packages the results.
 */
package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.NodeValidator;
import com.wm.lang.schema.Validator;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class XSDCompiler {
	
	static final boolean   debug = false;
	public static final String WEBM_DEFAULT_NAMESPACE_DEFAULT    = "http://www.webMethods.com/noNamespace/";
	public static final String WATT_DEFAULT_NAMESPACE            = "watt.server.ws.defaultNamespace";
	/**
	 * Read once, when the class loads, from the system property, falling back to the built-in
	 * default; later changes to the property are not seen.
	 */
	public static final String WEBM_DEFAULT_NAMESPACE_STRING = System.getProperty( 
			WATT_DEFAULT_NAMESPACE, 
			WEBM_DEFAULT_NAMESPACE_DEFAULT );
	
	public static final Name   WEBM_DEFAULT_NAMESPACE              = Name.create( WEBM_DEFAULT_NAMESPACE_STRING );
	
	static final NSName SCHEMA_FOR_SCHEMAS = NSName.create( "pub.schema.w3c:structures" );
	
	/**
	 * One static instance serves every compile, so per-compile state must travel in the workspace
	 * argument rather than live in it.
	 */
	public static final Expressions SLAVE = Expressions.create();
	
	private static final String SYS_VALIDATE_INCOMING_XSD  = "watt.core.schema.validateIncomingXSD";    
	
	/**
	 * Cached result of the property check in validateIncomingXSD; it defaults to true when the
	 * property is absent.
	 */
	private static boolean _validateIncomingXSD = true;
	/**
	 * Set once the property has been read, so the system properties are consulted only on the
	 * first call.
	 */
	private static boolean _readSystemProperties = false;
	
	private static String INVALID_SCHEMA = "Schema definition is INVALID";
	
	/**
	 * Builds the sources from the url and compiles them with transient schemas and returnSchemas
	 * on. On success it returns the "schemaArray" entry; on failure it throws an Exception whose
	 * message is the report produced by format.
	 */
	public static final NSSchema[] compileIntoTransientSchemas( 
					Namespace ns, 
					String url, 
					boolean verbose ) throws WMDocumentException, IOException, Exception {
		
		XSDSource[] xsdArray = (XSDSource[])XSDSourceBuilder.build( url );
		Values result = XSDCompiler.compile( 
													ns, 
													null, 
													null, 
													xsdArray, 
													true,
													verbose,
													true );
		boolean successful = result.getBoolean( "isSuccessful" );
		if( successful == true ) {
			return (NSSchema[])result.get( "schemaArray" );
		}
		else {
			throw new Exception( format( result ) );
		}
	}
	
	public static final NSSchema[] compileIntoTransientSchemas( Namespace ns, String url ) throws WMDocumentException, IOException, Exception {
		return compileIntoTransientSchemas( ns, url, false );
	}
	
	/**
	 * Same compile as above but not verbose, and it never throws for a failed compile. The full
	 * result map is returned, with the schemas copied under "schemas" only on success, while
	 * "schemaArray" is removed in both cases.
	 */
	public static final Values compileIntoTransientSchemas2( Namespace ns, String url ) throws WMDocumentException, IOException, Exception {

		XSDSource[] xsdArray = (XSDSource[])XSDSourceBuilder.build( url );
		Values result = XSDCompiler.compile( 
													ns, 
													null, 
													null, 
													xsdArray, 
													true,
													false,
													true );
		boolean successful = result.getBoolean( "isSuccessful" );
		if( successful == true ) {
			result.put( "schemas", result.get( "schemaArray" ) );
		}
		result.remove( "schemaArray" );
		return result;
	}

	/*
	 * ----------------------------------------------------------------------------
	 * a nice formatter for errors/warnings
	 * ----------------------------------------------------------------------------
	 */
	static final String format( Values values ) {
		// The report starts with the optional message line, then a status banner, then each error
		// and each warning map printed as tab-indented "key: value" lines. For example, a failed
		// validation with one error gives the message, "FAILED ---------", then "-----    ERROR[0]
		// -----" followed by that error's entries.
		StringBuffer sb = new StringBuffer();
		String message = values.getString( "message" );
		if( message != null ) {
			sb.append( values.getString( "message" ) );
			sb.append( '\n' );
		}		
		boolean result;
		// Validation results carry "isValid" and compile results carry "isSuccessful". When
		// validation fails in compile, the map has both, and "isValid" wins here.
		if( values.containsKey( "isValid" ) ) {
			result = values.getBoolean( "isValid" );
		}
		else {
			result = values.getBoolean( "isSuccessful" );
		}
		if( result == true ){
			sb.append( "SUCCESSFUL ------- \n" );
		}
		else {
			sb.append( "FAILED --------- \n" );
		}
		Enumeration keys;
		String key;
		Values[] errors = values.getValuesArray( "errors" );
		if( errors != null ) {
			for( int i = 0; i < errors.length; i++ ) {
				sb.append( "-----    ERROR[" + i + "]    -----\n" );
				Values error = errors[ i ];
				keys = error.keys();
				while( keys.hasMoreElements() ) {
					key = (String)keys.nextElement();
					sb.append( '\t' + key + ": " + error.get( key ) + '\n' );
				}
				sb.append( "\n\n" );
			}
		}
		Values[] warnings = values.getValuesArray( "warnings" );
		if( warnings != null ) {
			for( int i = 0; i < warnings.length; i++ ) {
				sb.append( "-----    WARNINGS [" + i + "]    -----\n" );
				Values warning = warnings[ i ];
				keys = warning.keys();
				while( keys.hasMoreElements() ) {
					key = (String)keys.nextElement();
					sb.append( '\t' + key + ": " + warning.get( key ) + '\n' );
				}
				sb.append( "\n\n" );
			}
		}
		return sb.toString();
	}

	/*
	 * ----------------------------------------------------------------------------
	 * public API
	 * ----------------------------------------------------------------------------
	 */
	public static final Values compile( Namespace ns,
															 NSPackage pkg,
															 NSName b2bQName,
															 IData[] xsdArray,
															 boolean createTransientSchemas,
															 boolean verbose,
															 Locale locale )
    throws WMDocumentException, IOException {
		// Delegates with returnSchemas set to false.
		return compile( ns, pkg, b2bQName, xsdArray, createTransientSchemas, verbose, false, locale );
	}
	
	public static final Values compile( Namespace ns,
			 NSPackage pkg,
			 NSName b2bQName,
			 IData[] xsdArray,
			 boolean createTransientSchemas,
			 boolean verbose,
			 boolean returnSchemas,
			 Locale locale )
			 throws WMDocumentException, IOException {
		
		// Copies each IData into a fresh XSDSource so the typed getters can read it; the order of
		// the sources is kept.
		XSDSource[] xsd = new XSDSource[ xsdArray.length ];
		for( int i = 0; i < xsdArray.length; i++ ) {
			xsd[ i ] = new XSDSource();
			IDataUtil.copy(xsdArray[ i ], xsd[ i ] );
		}
		return compile( ns, pkg, b2bQName, xsd, createTransientSchemas, verbose, returnSchemas, locale );
}
    
	public static final Values compile( Namespace ns,
															 NSPackage pkg,
															 NSName b2bQName,
															 XSDSource[] xsdArray,
															 boolean createTransientSchemas,
															 boolean verbose,
															 boolean returnSchemas )
															 throws WMDocumentException, IOException {
		// Uses the JVM default locale for localized messages.
		return compile( ns, pkg, b2bQName, xsdArray, createTransientSchemas, verbose, returnSchemas, Locale.getDefault() );
	}    
	
	public static final Values compile( Namespace ns,
			 NSPackage pkg,
			 NSName b2bQName,
			 XSDSource[] xsdArray,
			 boolean createTransientSchemas,
			 boolean verbose,
			 boolean returnSchemas,
			 Locale locale )
			 throws WMDocumentException, IOException {
		/*
		 * setup the workspace
		 */
		XSDWorkspace workspace = new XSDWorkspace();
		// One workspace per call holds every table and stack that the three passes share.
		workspace.ns = ns;
		workspace.pkg = pkg;
		workspace.b2bQName = b2bQName;
		workspace.createTransientSchemas = createTransientSchemas;
		workspace.verbose = verbose;
		workspace.returnSchemas = returnSchemas;
		workspace.locale = locale;
		
		// The infosets are also stored on the workspace because pushCurrent(ElementNode) searches
		// them.
		SchemaInfoset[] siss = generateSISs( xsdArray );
		workspace.siss = siss;
		// When validation is enabled and fails, the validator's result (with url and message
		// added) is returned marked unsuccessful, and no pass runs.
		if( validateIncomingXSD() ) {
			Values result = validate( siss, ns, verbose );
			if( result != null ) {
				result.put( "isSuccessful", new Boolean( false ) );
				return result;
			}
		}
		
		/*
		 * first pass -- symbolize
		 */
		boolean successful = runFirstPass( siss, workspace );

		/*
		 * second pass -- prepare
		 */
		successful = runSecondPass( siss, workspace );

		/*
		 * third pass -- translate
		 */
		successful = runThirdPass( siss, workspace );
		/*
		 * final stage (if this compile succeeded) -- store the schemas
		 */
		if( workspace.createTransientSchemas == false && successful == true ) {
			// The successful flag is reassigned by every pass, so only the value after the third
			// pass decides whether formalize runs.
			formalize( workspace );
		}

		// Results are packaged after formalize, so registration errors added there are included.
		Values results = workspace.packageResults();

		return results;
	}

	/*
	 * ----------------------------------------------------------------------------
	 * helper methods
	 * ----------------------------------------------------------------------------
	 */
	static final SchemaInfoset[] generateSISs( XSDSource[] xsdArray ) throws WMDocumentException, IOException {
		// One infoset per source, in the same order; the constructor can throw while reading the
		// source.
		SchemaInfoset[] siss = new SchemaInfoset[ xsdArray.length ];
		for( int i = 0; i < siss.length; i++ ) {
			siss[ i ] = new SchemaInfoset( xsdArray[ i ] );
		}
		return siss;
	}
	
	static final Values validate( SchemaInfoset[] siss, Namespace ns, boolean verbose ) throws WMDocumentException {
		// Returning null here means "no failure", so compile goes on unvalidated when the
		// schema-for-schemas node is absent or is not a schema.
		NSNode node = ns.getNode( SCHEMA_FOR_SCHEMAS );
		if( ( node == null ) || ( node.getNodeTypeObj().equals( NSSchema.TYPE ) == false ) ) {
			return null;
		}
		boolean valid = true;
		for( int i = 0; i < siss.length; i++ ) {
			NodeValidator validator = new NodeValidator( siss[ i ].getSchema() );
			validator.setVerbose( verbose );
			// Collects every error of a source instead of stopping at the first.
			validator.setMaximumErrors( Validator.ALL_ERRORS );
			validator.setNamespace( ns );
			Values result = (Values)validator.validate();
			boolean passed = result.getBoolean( "isValid" );
			// Stops at the first failing source and tags its result with that source's url and the
			// invalid-schema message; later sources are not checked.
			if( passed == false ) {
				result.put( "url", siss[ i ].getSource().getURL() );
				result.put( "message", INVALID_SCHEMA );
				return result;
			}
		}
		return null;
	}
	
	static final boolean runFirstPass( SchemaInfoset[] siss, XSDWorkspace workspace ) 
			throws WMDocumentException {

		for( int i = 0; i < siss.length; i++ ) {
			// A target namespace equal to the default placeholder namespace is cleared to null, so
			// such a schema is treated as having no namespace.
			String tns = siss[ i ].getTargetNamespace();
			if( ( tns != null ) && ( tns.equals( WEBM_DEFAULT_NAMESPACE.toString() ) ) ) { 
				siss[ i ]._targetNS = null; 
			}
			// Workspace getters such as getCurrentTargetNamespace read the top of this stack
			// during symbolize, and the matching pop keeps the stack balanced for the next source.
			workspace.pushCurrent( siss[ i ] ); // super important when calling symbolize!
			SLAVE.symbolize( siss[ i ].getSchema(), workspace, null );
			workspace.popCurrent(); // super important when calling symbolize!
		}
		// True only when getErrors() returns null.
		return workspace.getErrors() == null;
	}

	static final boolean runSecondPass( SchemaInfoset[] siss, XSDWorkspace workspace ) 
			throws WMDocumentException {

		for( int i = 0; i < siss.length; i++ ) { 
			workspace.pushCurrent( siss[ i ] );

			// Clearing tns as well makes setupSchema file this source under the no-namespace key.
			String tns = siss[ i ].getTargetNamespace();
			if( ( tns != null ) && ( tns.equals( WEBM_DEFAULT_NAMESPACE.toString() ) ) ) { 
				siss[ i ]._targetNS = null;
				tns = null;
			}
			// Sets cSchema to the schema already made in this compile for the namespace, or
			// creates one, so sources sharing a namespace fill the same schema.
			workspace.setupSchema( tns ); // super important... just before calling prepare
			SLAVE.prepare( siss[ i ].getSchema(), workspace, null, null );

			workspace.popCurrent();     // super important when calling prepare!			
		}
		/*
		 * internal consistency check pass
		 */
		{
			// Runs only after every source has been prepared, so a group's references can reach
			// groups declared in any source.
			Hashtable attrGroups = workspace.attrGroups;
			Enumeration groups = attrGroups.elements();
			while( groups.hasMoreElements() ) {
				((AttributeGroup)groups.nextElement()).resolveReferences();
			} 
		}
		return workspace.getErrors() == null;
	}
	
	static final boolean runThirdPass( SchemaInfoset[] siss, XSDWorkspace workspace ) 
			throws WMDocumentException {

		for( int i = 0; i < siss.length; i++ ) { 
			workspace.pushCurrent( siss[ i ] );

			String tns = siss[ i ].getTargetNamespace();
			if( ( tns != null ) && ( tns.equals( WEBM_DEFAULT_NAMESPACE.toString() ) ) ) { 
				siss[ i ]._targetNS = null;
				tns = null;
			}
			workspace.setupSchema( tns ); // super important... just before calling translate
			SLAVE.translate( siss[ i ].getSchema(), workspace, null, null );
			// Records the target namespace's prefix from the declarations in scope of the schema
			// element. Nothing is recorded for a null namespace or for a uri that is already
			// recorded.
			workspace.registerNSDecl( tns, siss[ i ].getSchema() );
			
			workspace.popCurrent();     // super important when calling translate!
		}		
		
		return workspace.getErrors() == null;
	}
	
	static final void formalize( XSDWorkspace workspace ) {
		// A schema that fails to register is reported as an error of the compile, and the rest
		// are still registered.
		workspace.cleanupURISchemaPairs();
		// Registers each schema held in uriSchemaPairs after cleanupURISchemaPairs has run.
		Enumeration schemas = workspace.uriSchemaPairs.elements();
		Namespace ns = workspace.ns;
		while( schemas.hasMoreElements() ) {
			NSSchema aSchema = (NSSchema)schemas.nextElement();
			try {
				ns.registerSchema( aSchema );
			}
			catch( NSException nse ) {
				// The error is keyed by the schema name and carries a message localized to the
				// workspace locale.
				workspace.addError( String.valueOf( aSchema.getNSName() ), "XSDC-017", nse.getLocalizedMessage( workspace.getLocale() ) );
			}
		}
	}
	
	private static final boolean validateIncomingXSD() {
		if ( !_readSystemProperties ) {
			if ( System.getProperties().containsKey( SYS_VALIDATE_INCOMING_XSD ) ) {
				// Boolean(String) is true only for "true" in any case, so any other value disables
				// validation.
				_validateIncomingXSD = new Boolean( System.getProperty( SYS_VALIDATE_INCOMING_XSD ) ).booleanValue();
			}
			_readSystemProperties = true;
		}
		return _validateIncomingXSD;
	}
}
