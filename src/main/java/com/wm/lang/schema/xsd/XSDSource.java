/*
 * Holds one XSD document and where it came from, as a FixedData record with four slots: namespace,
 * source text, type and url. Each slot is read and written through the int index kept in the
 * matching field. The type is stored as an MInteger, and an unset type reads back as TYPE_UNKNOWN.
 * Equality between two sources compares only their source text.
 */
package com.wm.lang.schema.xsd;

import com.wm.data.FixedData;
import com.wm.data.MInteger;

public class XSDSource extends FixedData {

   // fields
   private int     NAMESPACE      = nextID();
   private int     SOURCE         = nextID();
   private int     TYPE           = nextID();
   private int     URL            = nextID();
   
   // Constants:
   public static final int TYPE_GIVEN   = 1;
   public static final int TYPE_INCLUDE = 2;
   public static final int TYPE_IMPORT  = 3;
   public static final int TYPE_UNKNOWN = 20;

	public static XSDSource create() {
		return new XSDSource();
	}
   /**
    * The rows give the slot keys, each with a null default, in the same order as the index fields
    * declared above.
    */
   private static Object[][] getSchema() {
      return new Object[][] {
          { "namespace", null }
         ,{ "source",    null }
         ,{ "type",      null }
         ,{ "url",       null }
      };
   }

   // constructors
   public XSDSource() {
      super( getSchema() );
   }
   
   private XSDSource(String namespace, String source, int type, String url) {
      // Runs the public constructor first so the slots exist before the setters write them.
      this(); // super class FixedData with schema
      setNamespace( namespace );
      setSource( source );
      setType( type );
      setURL( url );
   }

   static XSDSource create(String namespace, String source, int type, String url) {
     return new XSDSource(namespace, source, type, url);
   }
   
   public static XSDSource create(String source, int type, String url) {
     return new XSDSource(null, source, type, url);
   }
   
   
   // public API

   public String getNamespace() {
      return (String)get( NAMESPACE );
   }

   public String getSource() {
      return (String)get( SOURCE );
   }

   public int getType() {
      // A type that was never set comes back as TYPE_UNKNOWN (20).
      MInteger i = (MInteger)get( TYPE );
      if( i != null ) {
         return i.intValue();
      }
      return TYPE_UNKNOWN;
   }

   public String getURL() {
      return (String)get( URL );
   }

   public void setNamespace( String namespace ) {
      set( NAMESPACE, namespace );
   }

   public void setSource( String source ) {
      set( SOURCE, source );
   }

   public void setType( int type ) {
      set( TYPE, new MInteger( type ) );
   }

   public void setURL( String url ) {
      set( URL, url );
   }
   
   public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( getHeader() + "\n\n" );
		sb.append( getSource() );
		sb.append( "\n\n" );
		return sb.toString();   	
   }
   
   private String getHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append( " ----- " );
		// Any other type gets no label, only the delimiters and the url.
		switch( getType() ) {
		case TYPE_GIVEN :
			sb.append( "GIVEN" );
			break;
		case TYPE_INCLUDE :
			sb.append( "INCLUDE" );
			break;
		case TYPE_IMPORT :
			sb.append( "IMPORT namespace=" );
			sb.append( getNamespace() );
			break;
		}
		sb.append( " -----" );
		sb.append( "url = " + getURL() );
		return sb.toString();
   }
   
   public boolean equals( Object lhs ) {
   	// A null argument or a non-XSDSource falls back to FixedData's equals. Otherwise two sources
   	// with equal text are equal whatever their url, type or namespace; a null source text on this
   	// object throws NullPointerException.
   	if( lhs == null || lhs instanceof XSDSource == false ) {
   		return super.equals( lhs );
   	}
   	XSDSource anotherSource = (XSDSource)lhs;
   	return getSource().equals( anotherSource.getSource() );
   }

}
