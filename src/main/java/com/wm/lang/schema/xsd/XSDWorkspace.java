/*
 * Holds the per-compile state shared by the compiler passes: declaration tables, a stack of
 * construction states, the schema currently being filled (cSchema), a stack of current source
 * infosets, and a collector of uri-to-prefix pairs. setupSchema caches one schema per target
 * namespace in the inherited uriSchemaPairs table and names each new one through computeName.
 * Settings such as ns, pkg, b2bQName and createTransientSchemas are inherited fields that the
 * compiler sets before the first pass.
 */
package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.util.Name;

import java.util.Hashtable;
import java.util.Stack;

public class XSDWorkspace extends CompilerWorkspace {

	private static final boolean debug = false;

	public Hashtable elementDecls;
	public HashSet attributeNames;
	public Hashtable attrGroups;
	public Hashtable modelGroups;
	public Hashtable types;
	public String targetNS;

	public boolean attributeFormDefaultQualified; 
	public boolean elementFormDefaultQualified;

	//
	// state
	//
	Stack _state;
	public Schema cSchema;
	/**
	 * Starts at 1 so the first computed name is b2bQName unchanged.
	 */
	int _currentIndex = 1;
	public Facets facets;

	// uri reference -> prefix
	NSDeclCollecter _nsDeclCollecter;

	// the source schemas
	SchemaInfoset[] siss;

	Stack _sissStack;

	XSDWorkspace() {
		elementDecls = new Hashtable( 11 );
		attributeNames = new HashSet( 11 );
		attrGroups = new Hashtable( 11 );
		modelGroups = new Hashtable( 11 );
		types = new Hashtable( 11 );
		facets = new Facets();
		_nsDeclCollecter = new NSDeclCollecter();
		_state = new Stack();
		_sissStack = new Stack();
	}

	/**
	 * States nest: each setState is undone by one reset, which restores the enclosing state.
	 */
	public void setState( Integer state ) {
		_state.push( state );
	}

	public void reset() {
		if( _state.empty() == false ) { 
			_state.pop(); 
		}
	}

	/**
	 * An empty stack reads as State.UNKNOWN.
	 */
	public Integer getState() {
		if( _state.empty() == false ) {
			return (Integer)_state.peek();
		}
		return State.UNKNOWN;
	}

	public boolean isCreatingAttributeGroup() {
		// Compares by identity, so only the very Integer constants from State match, not equal
		// values created elsewhere.
		return getState() == State.CREATING_ATTRIBUTEGROUP;
	}

	public boolean isCreatingModelGroup() {
		return getState() == State.CREATING_MODELGROUP;
	}

	public boolean isCreatingComplexType() {
		return getState() == State.CREATING_COMPLEXTYPE;
	}

	public boolean isCreatingSimpleType() {
		return getState() == State.CREATING_SIMPLETYPE;
	}

	/*
	 * -----------------------------------------------------------------------------
	 * handle schema caching (so we don't try to create a new schema if one 
	 * already exists in this compile for a given namespace!)
	 * ----------------------------------------------------------------------------
	 */
	void setupSchema( String targetNS ) {
		// A null namespace is mapped to the "$$NULL" key because Hashtable rejects null keys.
		String tns = targetNS != null ? targetNS : "$$NULL";
		cSchema = (Schema)uriSchemaPairs.get( tns );
		if( cSchema == null ) {
			if( createTransientSchemas == true ) {
				// Transient schemas come from createTransientSchema, otherwise from
				// NSSchema.create; both are named by computeName.
				cSchema = NSSchema.createTransientSchema( ns, pkg, computeName() );
			}
			else {
				cSchema = NSSchema.create( ns, pkg, computeName() );
			}
			try {
				// Only a real namespace is set on the schema, and a TNSException from setting it
				// is ignored.
				if( tns.equals("$$NULL" ) == false ) {
					cSchema.setTargetNamespace( tns );
				}
			}
			catch( TNSException ex ) {
				/* can't happen */
			}
			uriSchemaPairs.put( tns, cSchema );
		}
	}
	
	/*
	 * ----------------------------------------------------------------------------
	 * Computes a unique service name.
	 * The first schema gets the given name itself, the following ones
	 * name_2, name_3, etc.
	 * ----------------------------------------------------------------------------
	 */
	NSName computeName() {
		// Without a base name it returns null and does not advance the counter. With base "a.b:x",
		// calls return "a.b:x", then "a.b:x_2", then "a.b:x_3"; setupSchema calls it only when it
		// creates a new schema.
		if( b2bQName == null ) {
			return null;
		}
		NSName name = ( _currentIndex == 1 ) ? b2bQName 
				: NSName.create( b2bQName.toString() + "_" + _currentIndex );
		_currentIndex++;
		return name;
	}

   /*
	 * ----------------------------------------------------------------------------
	 * uri->prefix mapping collection
	 * ----------------------------------------------------------------------------
	 */
	void registerNSDecl( String uriReference, String prefix ) {
		_nsDeclCollecter.put( uriReference, prefix );
	}


	/*
	 * ----------------------------------------------------------------------------
	 * Registers the uri with the prefix declared for it in the node's scope
	 * (or null if there is none), unless the uri is already registered.
	 * ----------------------------------------------------------------------------
	 */
	void registerNSDecl( String uri, ElementNode node ) {
		// make sure we don't create a new prefix for a uri that already exists
		if( uri == null || _nsDeclCollecter.containsKey( uri ) == true ) {
			// The first prefix recorded for a uri is kept, and a null uri is ignored.
			return; 
		}
		Name anURI = Name.create( uri );
		// When no declaration is in scope, or it has no prefix, null is recorded, which still
		// marks the uri as registered.
		NamespaceDecl decl = node.lookUpInScopeNSDeclByURI( anURI );
		String prefix = null;
		if( decl != null ) {
			Name aPrefix = decl.getPrefix();
			if( aPrefix != null ) {
				prefix = aPrefix.toString();
			}
		}
		registerNSDecl( uri, prefix );
	}

	protected IData createURIReferencePrefixPairs() {
		return _nsDeclCollecter.getIData();
	}

	public String getCurrentTargetNamespace() {
		// With no current infoset these getters give null or false.
		return hasValidCurrent() ? getCurrent().getTargetNamespace() : null;
	}

	public boolean getCurrentAttributeFormDefaultQualified() {
		return hasValidCurrent() ? getCurrent().getAttributeFormDefaultQualified() : false;
	}

	public boolean getCurrentElementFormDefaultQualified() {
		return hasValidCurrent() ? getCurrent().getElementFormDefaultQualified() : false;
	}
	

	/*
	 * ----------------------------------------------------------------------------
	 * uri->schemainfoset stack logic
	 * ----------------------------------------------------------------------------
	 */
	public void pushCurrent( SchemaInfoset siss ) {
		if( siss == null ) return;
		
		_sissStack.push( siss );
	}
	
	public void pushCurrent( ElementNode node ) {
		// check the node's parent
		if( node == null ) { return; }
		// Pushes the infoset whose schema element is the node or the node's parent; when neither
		// matches, nothing is pushed.
		Node parent = node.getParent();
		for( int i = 0; i < siss.length; i++ ) {
			if( parent == siss[ i ].getSchema() || node == siss[ i ].getSchema() ) {
				_sissStack.push( siss[ i ] );
				break; // there should only be one value
			}
		}
	}
	
	public void popCurrent() {
		// Popping an empty stack is ignored.
		if( hasValidCurrent() ) {
			_sissStack.pop();
		}
	}

	private SchemaInfoset getCurrent() {
		if( hasValidCurrent() ) {
			return (SchemaInfoset)_sissStack.peek();
		}
		return null;
	}
	
	private boolean hasValidCurrent() {
		if( _sissStack.empty() ) {
			return false;
		}
		return true;
	}
}
