package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

/**
 * Checks once that two operand types and a relation can be combined, and keeps the casters and a
 * prototype relation so that evaluation does no type lookup.
 */
final class RelationSpec
{
    int leftType;
    int rightType;
    int relationType;
    Relation sourceRelation;
    Typecaster leftCaster;
    Typecaster rightCaster;
    boolean isModelSpecific;

    RelationSpec(int left, int relation, int right)
        throws WattExpressionException
    {
        // The original type codes are kept before left and right are remapped below, so the object
        // model can see the real types.
        leftType = left;
        relationType = relation;
        rightType = right;

        // model-dependent types are compared as strings; the object model supplies the relation
        if (left == 5 || left == 6)
        {
            isModelSpecific = true;
            left = 3;
        }

        if (right == 5 || right == 6)
        {
            isModelSpecific = true;
            right = 3;
        }

        // Check that the left and right types can be compared by testing that
        // Typecasters exist to convert each "from" type to the desired "to" type.
        leftCaster = Typecaster.getTypecaster(left, right);
        // Casters are needed in both directions, so a pair is accepted only when each type
        // converts to the other.
        rightCaster = Typecaster.getTypecaster(right, left);

        if (leftCaster == null || rightCaster == null)
        {
            throw new WattExpressionException(
                XqlExceptionBundle.class, 
                XqlExceptionBundle.RSPEC_TYPE_NOT_COMPARABLE,
                "",
                new String [] {
                    TypedValue.getTypeString(left),
                    TypedValue.getTypeString(right) } );
        }

        // Now that we know the types can be compared, check that a prototype for the required
        // relation exists (use the left type for the compare).
        sourceRelation = Relation.getRelation(relation, leftCaster.getResultType());
        if (sourceRelation == null) {
            throw new WattExpressionException(
                XqlExceptionBundle.class, 
                XqlExceptionBundle.RSPEC_RELATION_NOT_DEFINED,
                "",
                new String [] {
                    Relation.getTypeString(relation),
                    TypedValue.getTypeString(leftCaster.getResultType()) } );
        }
    }

    Relation getRelation(ObjectModel objectModel)
    {
        // For model-dependent operands the object model supplies the relation, and the casters and
        // prototype held here are not used.
        if (isModelSpecific)
        {
            return objectModel.getRelation(this);
        }
        else
        {
            // Each call returns a new clone, so callers never share the prototype's operand state.
            Relation relation = sourceRelation.getClone();
            relation.setLCaster(leftCaster);
            relation.setRCaster(rightCaster);
            return relation;
        }  
    }

}
