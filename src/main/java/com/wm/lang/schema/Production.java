/*
 * Holds a grammar rule: a nonterminal symbol and its alternatives, each alternative being a Symbol
 * array.
 */
package com.wm.lang.schema;

class Production {

    Symbol nonTerminal;

    Object alternatives[];

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(nonTerminal);
        sb.append(" -> ");

        // Renders as "N -> a, b | c" with a trailing newline. Each alternatives entry must be a
        // Symbol[] or the cast fails.
        for (int i = 0; i < alternatives.length; i++) {
            Symbol[] alternative = (Symbol[]) alternatives[i];
            for (int j = 0; j < alternative.length; j++) {
                sb.append(alternative[j]);
                if (j + 1 != alternative.length)
                    sb.append(", ");
            }
            if (i + 1 != alternatives.length)
                sb.append(" | ");
        }

        sb.append('\n');

        return sb.toString();
    }

}
