package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * The signature context of a flow: the flow, its namespace and the signature it runs under.
 */
public class SignatureState
{
    FlowRoot root;
    Namespace ns;
    NSSignature sig;

    /**
     * Keeps the references as given; nothing is checked.
     */
    public SignatureState(FlowRoot root, Namespace ns, NSSignature sig)
    {
        this.root = root;
        this.ns = ns;
        this.sig = sig;
    }
}
