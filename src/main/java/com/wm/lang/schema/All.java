/*
 * Models an "all" group, whose children may appear in any order. It adds no grammar productions:
 * computeLFGrammar returns the suffix it was given unchanged. getFlattenedModel gathers every
 * child's flattened entries through mergeAllName. That step marks each entry as neither required
 * nor repeatable and keeps only the first entry for each symbol name.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.QName;
import com.wm.util.coder.ValuesCodable;

import java.util.Hashtable;
import java.util.Vector;

public class All extends ComplexModel implements ValuesCodable, W3CKeys {
    All(int minOccurs, int maxOccurs, ComplexType owner) {
        super(Model.SYMBOL_ALL, minOccurs, maxOccurs, MODEL_ALL, owner);
    }

    All(ComplexType owner) {
        this(DEFAULT_MIN_OCCURS, DEFAULT_MAX_OCCURS, owner);
    }

    /**
     * Starts from the default occurrence bounds, then lets setFromData replace them and the rest
     * of the state from the data.
     */
    public static final All createAll(IData values, ComplexType owner) {
        All all = new All(owner);
        all.setFromData(values);
        return all;
    }

    public static final All createAll(int minOccurs, int maxOccurs) {
        return new All(minOccurs, maxOccurs, null);
    }

    void pushProduction(NodeWorkspace workspace) {
    }

    boolean pushProduction(QName prefix, NonTerminal symbol, NodeWorkspace workspace) {
        return true;
    }

    protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix) {
        // An All group adds no productions.
        return suffix;
    }

    /**
     * Flattens each child in order into one shared Vector, so a name's first occurrence decides
     * which entry is kept. Example: children that flatten to [a, b] and [b, c] yield [a, b, c],
     * with the b taken from the first child.
     */
    protected Flat[] getFlattenedModel() {
        Vector temp = new Vector();
        int minO = getMinOccurs();
        int maxO = getMaxOccurs();
        Model child;
        Flat[] tempArray;
        for (int i = 0; i < _children.size(); i ++) {
            child = (Model)_children.elementAt(i);
            int type = child.getType();
            tempArray = child.getFlattenedModel();
            mergeAllName(temp, tempArray);
        }
        Flat[] flatArray = convertToFlatArray(temp);
        temp.removeAllElements();
        return flatArray;
    }

   /**
    * Adds the entries of source to holder in place and returns the same holder. An entry is
    * skipped when holder already has one whose symbol is equal, with equality tested through the
    * symbol's equals.
    */
   Vector mergeAllName(Vector holder, Flat[] source) {
        FlatImpl sourceItem;
        FlatImpl holderItem;
        QName     sourceName;
        QName     holderName;
        boolean found;
        int size;
        for (int i = 0; i < source.length; i ++) {
            sourceItem = (FlatImpl)source[i];
            // The flags are cleared before the duplicate check, so even an entry that is then
            // dropped leaves the call as optional and non-repeatable.
            sourceItem.setRepeatable(false);
            sourceItem.setRequired(false);
            sourceName = sourceItem._symbol;
            found = false;
            if (holder == null || holder.size() == 0)
                holder.addElement(sourceItem);
            else {
                size = holder.size();
                for (int k = 0; k < size; k ++) {
                    holderItem = (FlatImpl)holder.elementAt(k);
                    holderName = holderItem._symbol;
                    if (sourceName.equals(holderName)) {
                        found = true;
                        break;
                    }
                }

                if (found == false) {
                    holder.addElement(sourceItem);
                }
            }
        }

        return holder;
    }
}
