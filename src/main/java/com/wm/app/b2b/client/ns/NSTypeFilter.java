package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NamespaceFilter;

/**
 * The NSTypeFilter class implements the NamespaceFilter class so that
 * only part of the namespace is shown to the user.
 */
public class NSTypeFilter implements NamespaceFilter 
{
    // don't filter anything
    public static final int MODE_SAVE_NODE = 0;

    // only Folders & NSPackage
    public static final int MODE_ALLOW_FOLDERS = 2;

    // don't filter anything
    public static final int MODE_SAVE_FOLDER = 3;

    // only Folders, NSPackage, & services that are not spec services
    public static final int MODE_ALLOW_SERVICES = 4;

    // only Folders, NSPackage, & isNSRecord
    public static final int MODE_ALLOW_PACKAGES_DOCUMENT_TYPES = 5;

    // only Folders, NSPackage, & isJavaService
    public static final int MODE_ALLOW_JAVASERVICES = 6;

    // only Folders, NSPackage, & isFlowService
    public static final int MODE_ALLOW_FLOWSERVICES = 7;
    
    // only Folders, NSPackage, & isSpecService
    public static final int MODE_ALLOW_SPECSERVICES = 8;
    
    // Only NSPackage
    public static final int MODE_ALLOW_PACKAGES = 9;
    
    // only Folders, NSPackage, & isNSSchema
    public static final int MODE_ALLOW_SCHEMAS = 10;
    
    // only Folders, NSPackage, isFlowService, and isNSRecord
    public static final int MODE_ALLOW_FLOWSERVICES_AND_DOCUMENTTYPES = 11;

    // only Folders, NSPackage, isNSService, and isNSRecord
    public static final int MODE_OPEN_SVC_REC = 12;

    // only Folders, NSPackage, & isPublishableNSRecord
    public static final int MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES = 13;

    // only Folders, NSPackage, & isFlatFileSchema
    public static final int MODE_ALLOW_FLATFILE_DOCUMENTTYPES = 14;

    // don't filter anything
    public static final int MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES_DISABLED = 15;

    /**
     * Modes 0, 3 and 15 have no case in isIncluded, so they fall to the default branch and allow
     * every node, just like this value or any other unknown int.
     */
    public static final int MODE_ALLOW_ALL = -1;

    // type name for a Flat File Schema
    private static final String FLAT_FILE_SCHEMA_TYPE_DESCRIPTION = "Flat File Schema";

    // default mode is to allow all nodes through.
    private int filterMode = -1;

    public int getFilterMode() {
        return filterMode;
    }
    
    /**
     * Constructs an NSTypeFilter with a filter-mode from the sub-set of
     * supported modes.
     *
     * @param  filterMode
     */
    public NSTypeFilter(int filterMode) {
        // The mode is not range-checked; any int is accepted and unknown values behave as
        // allow-all.
        setFilterMode(filterMode);
    }

    // factory method
    public static NamespaceFilter create(int filterMode) {
        // Each call builds a separate filter, so changing the mode on one never affects another.
        return new NSTypeFilter(filterMode);
	}

    /**
     * Determine if the node is an NSPackage.
     *
     * @param  node
     * @return  boolean
     */
    static boolean isNSPackage(Object node) {
        return node instanceof NSPackage;
    }
    
                
    /**
     * Determine if the node is a folder static method.
     *
     * @param  node
     * @return  boolean
     */
    static boolean isFolder(Object node) {
        // A null or non-NSNode argument fails this instanceof test and is reported as not a
        // folder.
        if (!(node instanceof NSNode)) {
            return false;
        }

        final NSNode nsNode = (NSNode) node;
        final NSType nodeType = nsNode.getNodeTypeObj();
        // A folder is any node whose type object equals NSInterface.TYPE.
        return nodeType.equals(NSInterface.TYPE);
    }

    /** 
     * This static method is used to determine if the node is of 
     * type "Flat File Schema", see FLAT_FILE_SCHEMA_TYPE_DESCRIPTION.
     */
    static boolean isFlatFileSchema(Object node) {
        // The cast is unguarded, so callers must pass an NSNode; a null or other object throws
        // here instead of returning false.
        final NSNode nsNode = (NSNode) node;
        final NSType nodeType = nsNode.getNodeTypeObj();
        // This matches on the type's description string, not on an NSType constant.
        return nodeType.getType().equals(FLAT_FILE_SCHEMA_TYPE_DESCRIPTION);
    }
    
    /**
     * Checks to see if node is of the NSService type.
     * @param node
     * @return
     */
    static boolean isNSService(Object node) {
    	if (!(node instanceof NSNode)) {
    		return false;
    	}

    	final NSNode nsNode = (NSNode) node;
    	final NSType nodeType = nsNode.getNodeTypeObj();
        // The check is by type object, so a stub whose type is NSService.TYPE matches as well as a
        // real NSService.
        return nodeType.equals(NSService.TYPE);
    }
    
    /**
     * Get the service type.
     * @param node
     * @return NSServiceType
     */
    static NSServiceType getType(NSNode node) {
        
        // Both real services and their stubs carry a service type; stubs are handled so filtering
        // works on nodes the cache has replaced.
        if(node instanceof NSService) {
            NSService service = (NSService)node;
            return service.getServiceType();
        } 
        if(node instanceof NSNodeStub) {
            NSNodeStub service = (NSNodeStub)node;
            return service.getServiceType();
        }
        
        // Any other node yields null, which the isJavaService, isFlowService and isSpecService
        // callers would dereference.
        return null;
    }

    // Each mode has a different way of determining which nodes to allow through
    public boolean isIncluded(Object node) {
        boolean allow = false;

        // The mode is read on every call, so a setFilterMode call changes the result for later
        // nodes.
        switch (getFilterMode()) {
            /**
             * Show Folders only
             */
            case MODE_ALLOW_FOLDERS:
                allow = (isNSPackage(node) || isFolder(node));
                break;
                
            /**
             * Services are allowed, except spec services.
             */
            case MODE_ALLOW_SERVICES:
                // Spec services are excluded here even though they are NSService nodes.
                allow = (isNSPackage(node) || isFolder(node) || (isNSService(node) && !isSpecService(node)));
                break;
                
            /**
             * Specializes filtering for document types only
             */
            case MODE_ALLOW_PACKAGES_DOCUMENT_TYPES :
                allow = (isNSPackage(node) || isFolder(node) || isNSRecord(node));
                break;
                
            case MODE_ALLOW_JAVASERVICES:
                allow = (isNSPackage(node) || isFolder(node) || isJavaService(node));
                break;

            case MODE_ALLOW_FLOWSERVICES:
                allow = (isNSPackage(node) || isFolder(node) || isFlowService(node));
                break;

            /**
             * This is for when you're allowed to select a publishable document type
             */
            case MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES:
                allow = (isNSPackage(node) || isFolder(node) || isPublishableNSRecord(node));
                break;
                
            case MODE_ALLOW_FLATFILE_DOCUMENTTYPES :
                // Packages and folders are tested first, which keeps them away from the unguarded
                // cast in isFlatFileSchema.
                allow = (isNSPackage(node) || isFolder(node) || isFlatFileSchema(node));
                break;
                
            /**
             * Only spec services are allowed.
             */
            case MODE_ALLOW_SPECSERVICES:
                allow = (isNSPackage(node) || isFolder(node) || (isSpecService(node)));
                break;
                
            case MODE_ALLOW_PACKAGES :
                // Folders are not allowed in this mode, unlike every other restricting mode.
                allow = (isNSPackage(node));
                break;

            case MODE_ALLOW_SCHEMAS :
                allow = (isNSPackage(node) || isFolder(node) || isNSSchema(node));
                break;
                
            case MODE_ALLOW_FLOWSERVICES_AND_DOCUMENTTYPES:
                allow = (isNSPackage(node) || isFolder(node) || isFlowService(node) || isNSRecord(node));
                break;
                
            case MODE_OPEN_SVC_REC:
                // Any service passes here, spec services included.
                allow = (isNSPackage(node) || isFolder(node) || isNSService(node) || isNSRecord(node));
                break;
                
            case MODE_ALLOW_ALL:
            // Null nodes also pass in this branch because no check is made.
            default:
                allow = true;
                break;
        }

        return allow;
    }


    /**
     * Determine if the publishable document type should be included.
     *
     * @param  node
     * @return  boolean
     */
    boolean isPublishableNSRecord(Object node) {
        // not JUST a record, make sure it's publishable
    	
        if (!isNSRecord(node)) {
            return false;
        }
        
        // A record stub has the record type but is not an NSRecord, so it must be handled before
        // the cast below.
        if(node instanceof NSRecordStub) {
        	NSRecordStub recordStub = (NSRecordStub)node;
        	return recordStub.isPublishableRecord();
        }
        final NSRecord nsRecord = (NSRecord) node;
        return nsRecord.isPublishable();
    }

    /**
     * Determine if the java service should be included.
     *
     * @param  node
     * @return  boolean
     */
    boolean isJavaService(Object node) {
        // not JUST a service, make sure it's a java service
        if (!isNSService(node)) {
            return false;
        }

        // isNSService has passed, so this assumes the node is an NSService or NSNodeStub;
        // otherwise getType returns null.
        NSServiceType svcType = getType((NSNode)node);

        return svcType.isJavaService();
    }

    /**
     * Determine if the flow service should be included.
     *
     * @param  node
     * @return  boolean
     */
    boolean isFlowService(Object node) {
        // not JUST a service, make sure it's a flow service
        if (!isNSService(node)) {
            return false;
        }

        NSServiceType svcType = getType((NSNode)node);

        return svcType.isFlowService();
    }

    /**
     * Determine if the spec service should be included.
     *
     * @param  node
     * @return  boolean
     */
    boolean isSpecService(Object node) {
        // not JUST a service, make sure it's a spec service
        if (!isNSService(node)) {
            return false;
        }

        NSServiceType svcType = getType((NSNode)node);

        return svcType.isSpecService();
    }

    /**
     * Determine if the node is a NSSchema.
     *
     * @param  node
     * @return  boolean
     */
    static boolean isNSSchema(Object node) {
        if (!(node instanceof NSNode)) {
            return false;
        }
        
        final NSNode nsNode = (NSNode) node;
        final NSType nodeType = nsNode.getNodeTypeObj();
        return nodeType.equals(NSSchema.TYPE);
    }

     /**
     * Determine if the node is a NSRecord.
     *
     * @param  node
     * @return  boolean
     */
    static boolean isNSRecord(Object node) {
        if (!(node instanceof NSNode)) {
            return false;
        }
        
        final NSNode nsNode = (NSNode) node;
        final NSType nodeType = nsNode.getNodeTypeObj();
        return nodeType.equals(NSRecord.TYPE);
    }


    /**
     * No validation; an unknown value makes isIncluded allow everything.
     */
    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
	}

}
