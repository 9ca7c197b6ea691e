package com.wm.lang.wsdl.compiler;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.NodeValidator;
import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDSourcePackager;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * <p>
 * The WSD compiler.
 * </p>
 *
 * @see com.wm.lang.wsdl.WSD
 */
public class WSDCompiler
{
  private static final boolean debug=false;

  /**
   * Namespace key under which validateIncomingWSD expects the WSDL schema to be stored.
   */
  static final NSName SCHEMA_FOR_WSDL = NSName.create( "pub.wsd.w3c:structures" );

  private static String INVALID_WSD = "WSDL definition is INVALID";

  /**
   * Single shared Expressions instance used by both passes and by WSDExp to dispatch child
   * elements.
   */
  public static final Expressions WORK_HORSE = Expressions.create();

  /**
   * Compile a WSD instance from the specified WSD location.
   * 
   * @param  url     the URL to the WSD definition file.
   * @param  locale  the preferred Locale.
   * @return         the compile results built from the given WSD location.
   * @throws WMDocumentException if a document exception is thrown while parsing.
   * @throws IOException if an I/O exception is thrown while parsing.
   * @throws Exception if an exception is thrown while parsing.
   * @see com.wm.lang.wsdl.WSD
   */
  public static final IData compile( Namespace ns, String url, Locale locale ) throws WMDocumentException, IOException, Exception
  {
    // The URL is first packaged into an IData holding the source and any imported WSDs, then
    // compiled like any other IData.
    return compile( ns, WSDSourcePackager.build( url ), locale );
  }

  /**
   * Create a WSD definition from a given IData object representing the WSD.
   * The IData holds the WSD text under the key "source" and nested imported
   * WSDs under the key "import-wsd".
   * 
   * @param ns
   * @param wsdSource
   *           IData object represents the WSD
   * @param locale
   *           Locale describes the locale of WSD
   * @return the compile results packaged by the workspace
   * @throws WMDocumentException
   */
  public static final IData compile( Namespace ns, IData wsdSource, Locale locale )
                                                                                   throws WMDocumentException, IOException
  {
    CompilerWorkspace workspace = new CompilerWorkspace();

    workspace.ns = ns;

    workspace.locale = locale;

    workspace._source = wsdSource;

    // first pass to symbolize create container for intermediate format
    WSDInfoSet wiss[] = generateWISs( wsdSource );

    // Results of both passes are not checked here; errors travel inside the workspace and reach
    // the caller through packageResults.
    boolean successful = runFirstPass( wiss, workspace );


    // second pass to compile the contained elements
    successful = runSecondPass( workspace );


    return workspace.packageResults();
  }

  /**
   * Every WSD, imported ones included, is symbolized with itself pushed as the current source so
   * that names resolve against the right document.
   */
  public static boolean runFirstPass( WSDInfoSet wiss[], CompilerWorkspace ws )
                                                                                throws WMDocumentException
  {
    for( int i = 0; i < wiss.length; i++ )
    {
      ws.pushCurrent( wiss[ i ] );
      WORK_HORSE.symbolize( wiss[ i ].getDefination(), ws, null );
      ws.popCurrent();
    }

    // Returns true only when no errors were recorded, including errors from earlier work on the
    // same workspace.
    return ( ws.getErrors() == null );
  }

  /**
   * Order matters: messages come before folders, bindings and services, because signatures look
   * messages up in the workspace while being translated.
   */
  static boolean runSecondPass( CompilerWorkspace ws )
  throws WMDocumentException
  {
    ElementNode temp = null;
    QName tempQName = null;
    
    // start compiling
	SymbolComponent[] msa = ws.getMessageSymbols();
    SymbolComponent[] fsa = ws.getFolderSymbols();
    SymbolComponent[] bsa = ws.getBindingSymbols();
    SymbolComponent[] ssa = ws.getServiceSymbols();
    

    if ( msa != null )
    {
      for ( int i = 0; i < msa.length; i++ )
      {
        temp = msa[ i ].getElementNode();

        tempQName = msa[ i ].getQName();
        
        MessageExp.translate( temp, ws, null, tempQName );
      }
    }


    // translate all folders
    if ( fsa != null )
    {
      for ( int i = 0; i < fsa.length; i++ )
      {
        temp = fsa[ i ].getElementNode();

        tempQName = fsa[ i ].getQName();
        
        FolderExp.translate( temp, ws, null, tempQName );
      }
    }


    // translate all bindings
    if ( bsa != null )
    {
      for ( int i = 0; i < bsa.length; i++ )
      {
        temp = bsa[ i ].getElementNode();

        tempQName = bsa[ i ].getQName();

        BindingExp.translate( temp, ws, null, tempQName );
      }
    }

    // translate services
    if ( ssa != null )
    {
      for ( int i = 0; i < ssa.length; i++ )
      {
        temp = ssa[ i ].getElementNode();

        tempQName = ssa[ i ].getQName();

        ServiceExp.translate( temp, ws, null, tempQName );
      }
    }


    // the top-level <definitions> gives the WSD its name and documentation
    WSDExp.translate( ws._top.getDefination(), ws, null );

    return ( ws.getErrors() == null );
  }

  /**
   * Collects the WSD sources, including imported ones, from the given IData.
   * 
   * @throws WMDocumentException
   */
  final static WSDInfoSet[] generateWISs( IData wsdSource ) throws WMDocumentException, IOException
  {
    // Sources are gathered depth first in cursor order, so an import is placed where its key
    // appears among its parent's keys.
    Vector vec =  new Vector();
    recursiveGetSource( wsdSource, vec );

    WSDInfoSet[] wiss = new WSDInfoSet[ vec.size() ];
    vec.copyInto( wiss );

    return wiss;
  }

  private static final void recursiveGetSource( IData wsd, Vector holder ) throws IOException, WMDocumentException
  {
      IDataCursor cursor =  wsd.getCursor();
      while( cursor.next() )
      {
          String key = cursor.getKey();
          Object value = cursor.getValue();
          if( key.equals( "source" ) )
          {
              // Each "source" value must be a String and each "import-wsd" value an IData; any
              // other type makes the cast fail.
              holder.addElement( new WSDInfoSet( ( String ) value ) );
          } 
          else if( key.equals( "import-wsd" ) )
          {
              recursiveGetSource( ( IData ) value, holder ); 
          }  
      }
      
  }
  /**
   * Checks that incoming wsds are valid with respect to the schema for wsdl
   * Assumes that the WSDL schema is in the namesapce under the key
   * "pub.wsd.w3c:structures"
   * 
   * @param wiss
   * @param ns
   * @return Returns null if incoming WSDs are valid, else returns an IData
   *         result object that contains error information.
   */
  final static IData validateIncomingWSD( WSDInfoSet wiss[], Namespace ns ) throws WMDocumentException
  {
    NSNode node = ns.getNode( SCHEMA_FOR_WSDL );

    // Validation is skipped, and null returned, when the schema is missing or is not a schema
    // node.
    if( node != null && ( node.getNodeTypeObj().equals( NSSchema.TYPE ) ) )
    {
      boolean valid = true;

      // start with the first and validate any others here.
      for( int i = 0; i < wiss.length; i++ )
      {
        // use a NodeValidator to check the schema validity of the incoming stuff
        NodeValidator validator = new NodeValidator( wiss[ i ].getDefination() );
        validator.setMaximumErrors( NodeValidator.ALL_ERRORS );
        validator.setNamespace( ns );

        IData result = validator.validate();

        IDataCursor idc = result.getCursor();

        valid = getBoolean( idc, "isValid" );

        if( valid == false )
        {
          IDataUtil.put( idc, "source", wiss[ i ].getSource() );
          IDataUtil.put( idc, "message", INVALID_WSD );
          // The first invalid WSD stops the check; its result gets the offending source and a
          // fixed message added.
          return result;
        }
      }
    }

    return null;
  }

  static boolean getBoolean( IDataCursor idc, final String key )
  {
    Object o = IDataUtil.get( idc, key );
    if( o instanceof Boolean )
    {
      return( ( Boolean ) o ).booleanValue();
    }
    else if( o instanceof String )
    {
      // A String counts as true only when it reads "true", ignoring case; anything else, including
      // null, gives false.
      return( new Boolean( o.toString() ) ).booleanValue();
    }

    return false;
  }

  public static void main( String args[] )
  {
    try
    {
      new WSDCompiler();

      // Command line: args[0] is the WSD URL; it is compiled with no namespace, so validation
      // against the schema node is not used.
      String url = args[ 0 ];

      IData result = compile( null, url, Locale.getDefault() );


      IDataCursor idc = result.getCursor();


      WSD wsd = ( WSD ) IDataUtil.get( idc, "wsdObj" );

      Binding bindings[] = wsd.getBindings();
      wsd.getServices();
      wsd.getFolders();
      wsd.getMessages();

      System.out.println( "Done" );

      for ( int i = 0; i < bindings.length; i++ )
      {
        Binding binding = bindings[ i ];
        int protocol = binding.getProtocol();

        System.out.println( protocol );
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }
}
