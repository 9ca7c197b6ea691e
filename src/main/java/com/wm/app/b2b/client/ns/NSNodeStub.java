/*
 * Stands in for a namespace node with only its package, name and node type, which go to NSNode
 * with a null first argument, plus an optional service type. Its equals accepts any NSNode, not
 * just other stubs.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;

/**
 * Lightweight placeholder for a namespace node, identified by its package,
 * name, node type and optional service type.
 */
public class NSNodeStub extends NSNode {
        
    /**
     * Constructor 
     */
    public NSNodeStub(NSPackage aNsPackage, NSName aNsName, 
             NSType  aNsNodeType) {
        this(aNsPackage, aNsName, aNsNodeType, null);
    }

    public NSNodeStub(NSPackage aNsPackage,
                      NSName aNsName,
                      NSType aNsNodeType, 
                      NSServiceType aSvcType) {
        super(null, aNsPackage, aNsName, aNsNodeType);
        gSvcType = aSvcType;
    }
    public final NSServiceType getServiceType() {
        return gSvcType;
    }
    /**
     * Equality Test.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof NSNode))
            return false;
        NSNode fs = (NSNode) obj;
        // A null package on both sides counts as equal; a null on only the other side does not.
        if (fs.getPackage() == null && getPackage() != null)
            return false;
        if (fs.getPackage() != null && !fs.getPackage().equals(getPackage()))
            return false;
        if (!fs.getNSName().equals(getNSName()))
            return false;
        if (!fs.getNodeTypeObj().equals(getNodeTypeObj()))
            return false;
        // The service type is compared only when the other node is an NSService, so a non-service
        // node with the same package, name and type is equal whatever gSvcType holds.
        if (fs instanceof NSService) {
            NSService sfs = (NSService) fs;
            if (!sfs.getServiceType().equals(getServiceType()))
                return false;
        }
        return true;
    }
    /**
     * Service type of the stubbed node, or null if none was given
     */
    NSServiceType gSvcType;
    private int gServiceType;
    private int gServiceSubtype;
}
