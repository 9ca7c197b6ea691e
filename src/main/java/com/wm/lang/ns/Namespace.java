package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A store of namespace nodes addressed by NSName. Subclasses keep the nodes (in memory, or on a
 * server) and create the node kinds they support.
 */
public abstract class Namespace
{
    public abstract NSNode getNode(NSName name);

    public abstract boolean nodeExists(NSName name);

    public abstract void putNode(NSNode node);

    /**
     * Same as putNode(node), with the unlock flag passed to the store.
     */
    public abstract void putNode(NSNode node, boolean unlock);

    public abstract void deleteNode(NSNode node) throws NSException;

    public abstract IData makeNode(NSNode node) throws NSException;

    public abstract boolean registerRecord(NSRecord record) throws NSException;

    public abstract boolean registerSchema(NSSchema schema) throws NSException;

    /**
     * The top of the node tree that listings start from.
     */
    public abstract NSInterface getRootNode();

    public abstract NSService createService(NSPackage pkg, NSName name, NSServiceType type);

    public abstract NSInterface createInterface(NSPackage pkg, NSName name);

    public abstract NSPackage[] getAllPackages();

    public abstract NSPackage getPackage(String name);

    public abstract NSPackage createPackage(String name);

    /**
     * Runs a service of this namespace on its input.
     */
    public Values invoke(NSService svc, Values input) throws Exception
    {
        // Delegates to the service itself. Subclasses may override to run it elsewhere. A null svc
        // throws NullPointerException.
        return svc.invoke(input);
    }

    /**
     * Pipeline form of invoke, with the same delegation.
     */
    public IData invoke(NSService svc, IData pipeline) throws Exception
    {
        return svc.invoke(pipeline);
    }
}
