package com.wm.lang.xml;

/**
 * State carried through Document's verification walk.
 */
class VerificationState
{
    /**
     * Starts as null until the walk stores a node.
     */
    Node previousNode;
}
