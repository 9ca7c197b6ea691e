/*
 * Models a choice group, in which one of the child particles is chosen. computeLFGrammar first
 * lets the superclass process the children. It then adds a non-terminal with one alternative per
 * child start symbol, or a single NULL alternative when there are no children. getFlattenedModel
 * merges the children's flattened entries, passing each child's model type, and then adjusts them
 * through updradeChoiceChild using this group's minimum and maximum occurrences.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.QName;
import com.wm.util.coder.ValuesCodable;

import java.util.Hashtable;
import java.util.Vector;

public class Choice extends ComplexModel implements ValuesCodable, W3CKeys {
    Choice(int minOccurs, int maxOccurs, ComplexType owner) {
        super(Model.SYMBOL_CHOICE, minOccurs, maxOccurs, MODEL_CHOICE, owner);
    }

    Choice(ComplexType owner) {
        this(DEFAULT_MIN_OCCURS, DEFAULT_MAX_OCCURS, owner);
    }

    /**
     * Lets subclasses supply their own symbol and model type while reusing the choice behaviour.
     */
    protected Choice(QName symbol, int minOccurs, int maxOccurs, int modelType, ComplexType owner) {
        super(symbol, minOccurs, maxOccurs, modelType, owner);
    }

    public static final Choice createChoice(IData values, ComplexType owner) {
        Choice choice = new Choice(owner);
        choice.setFromData(values);
        return choice;
    }

    public static final Choice createChoice(int minOccurs, int maxOccurs) {
        return new Choice(minOccurs, maxOccurs, null);
    }

    void pushProduction(NodeWorkspace workspace) {
    }

    boolean pushProduction(QName prefix, NonTerminal symbol, NodeWorkspace workspace) {
        return true;
    }

    /**
     * Example: if the superclass returns 5, the non-terminal is "S5". With children a and b this
     * gives S5 → a | b, and suffix 6 goes to createProductions, which also handles this group's
     * occurrence bounds. An empty choice gives S5 → NULL and becomes the start symbol directly,
     * with no occurrence productions.
     */
    protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix) {
        int localSuffix;
        localSuffix = super.computeLFGrammar(productions, terminals, wildCardTerminals, suffix);
        Symbol nonTerminal = Symbol.create("S" + localSuffix, false);
        Symbol[] alternative;
        Object[] alternatives;

        localSuffix ++;

        Model child;

        int size = _children.size();

        if (size > 0) {
            alternatives = new Object[_children.size()];
            for (int i = 0; i < size; i ++) {
                child = (Model)_children.elementAt(i);
                alternative = new Symbol[1];
                alternative[0] = child.getStartSymbol();
                alternatives[i] = alternative;
            }
        }
        else {
            alternatives = new Object[1];
            alternative  = new Symbol[1];
            alternative[0] = Symbol.NULL;
            alternatives[0] = alternative;
        }

        Model.addToProductions(nonTerminal, alternatives, productions);

        if (size > 0)
            localSuffix = createProductions(productions, localSuffix, nonTerminal);
        else
            setStartSymbol(nonTerminal);

        return localSuffix;
    }

    /**
     * Children are merged in order into one Vector. The child's model type is passed on because
     * the merge rules can depend on it. The merged entries are then reshaped by updradeChoiceChild
     * using this group's bounds.
     */
    Flat[] getFlattenedModel() {
        Vector temp = new Vector();
        int minO = getMinOccurs();
        int maxO = getMaxOccurs();
        Model child;
        Flat[] tempArray;
        for (int i=0; i<_children.size(); i++) {
            child = (Model)_children.elementAt(i);
            int type = child.getType();
            tempArray = child.getFlattenedModel();
            mergeChoiceName(temp, tempArray, type);
        }
        Flat[] flatArray = convertToFlatArray(temp);
        temp.removeAllElements();
        return updradeChoiceChild(flatArray, minO, maxO);
    }
}
