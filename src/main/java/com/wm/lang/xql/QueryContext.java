package com.wm.lang.xql;

import com.wm.lang.xml.WMDocumentException;

/**
 * The state of one evaluation of a query: its object model, its target,
 * the relations and scratch arrays the parse asks for.
 */
final class QueryContext
{
    ObjectModel model;
    ParsedQuery query;
    Object target;
    ResultSet rootSet;
    /**
     * This is -1 until queryingHtml first asks the model, then 1 or 0 for the rest of the
     * evaluation.
     */
    int html = -1;

    QueryContext(ObjectModel model, ParsedQuery query, Object target)
    {
        this.model = model;
        this.query = query;
        this.target = target;
        // The target is the set's only value, at index 0, so the root cursor is an ordinary
        // ReferenceNode.
        rootSet = new ResultSet(1);
        rootSet.addValue(target, 0);
    }

    ObjectModel getModel()
    {
        return model;
    }

    /** Returns a new empty result set. */
    ResultSet getResultSet()
    {
        return new ResultSet();
    }

    /** Gives back a set that is no longer used (sets are not pooled). */
    void putResultSet(ResultSet rs)
    {
    }

    ReferenceNode getReferenceNode()
    {
        return new ReferenceNode();
    }

    /**
     * Nothing is pooled, so a dropped node is simply left to the garbage collector.
     */
    void putReferenceNode(ReferenceNode rn)
    {
    }

    /** A reference node on the target of the query. */
    ReferenceNode getRootReferenceNode()
    {
        return new ReferenceNode(rootSet, 0);
    }

    /** A new relation for the query's relation spec i. */
    Relation getRelation(int i)
    {
        return query.getRelationSpecs()[i].getRelation(model);
    }

    /** A scratch array of the size registered under index i. */
    int[] getIntegerArray(int i)
    {
        // The array is new and zero-filled, sized by the parsed query's entry i.
        return new int[query.getIntegerArraySizes()[i]];
    }

    SubscriptArgument[] getSubscriptArgumentArray(int i)
    {
        // Its elements start as null, and the caller fills them.
        return new SubscriptArgument[query.getSubscriptArgArraySizes()[i]];
    }

    /** Whether the target is an HTML tree. */
    boolean queryingHtml()
    {
        if (html < 0) {
            try {
                html = model.isHtml(target) ? 1 : 0;
            }
            catch (WMDocumentException e) {
                // A model error counts as not HTML and is cached, so it is never retried.
                html = 0;
            }
        }
        return html == 1;
    }
}
