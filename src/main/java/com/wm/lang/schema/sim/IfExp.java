/*
 * Runs one of two sub-commands depending on a pipeline variable. Tokens after the variable up to
 * "else" form the true command, and tokens after "else" form the false one. The variable counts as
 * true only when it is Boolean true or exactly the String "true". Any other value, or a missing
 * variable, selects the false command if there is one, and otherwise nothing runs. The chosen
 * tokens go back through Simulator.interpret.
 */
package com.wm.lang.schema.sim;

public class IfExp extends Expression {


    static final String HELP_STRING =
        "Performs conditional processiong\n\n" +
        "Syntax is\n" +
        "if variable command-t [else command-f]\n\n" +
        "\t variable = name of a pipeline variable\n" +
        "\t command-t = a valid simulator command\n" +
        "\t command-f = a valid simulator command\n\n" +
        "if variable is true command-t is executed\n" +
        "if variable is false command-f is executed\n";

    static final String ELSE = "else";

    public IfExp(Simulator s) {
        super(s);
        _minimumTokens = 3;
        _help = HELP_STRING;
    }

    public void interpret(String[] command) {

        if (command.length < _minimumTokens) {
            usage();
            return;
        }

        String variable = command[1];
        String[] commandT = null; // tokens of the command run when true
        String[] commandF = null; // tokens of the command run when false

        int startOfCommandT = 2;
        int endOfCommandT = 2;

        int startOfCommandF = -1;

        boolean evaluatesTo = false;

        // determine if there is a false case
        for (int i = 2; i < command.length; i++) {
            // The match ignores case, and the first "else" wins, so any later "else" becomes part
            // of the false command.
            if (command[i].toLowerCase().equals(ELSE)) {
                startOfCommandF = i + 1;
                break;
            }
        }

        // now determine where to stop processing the true case
        endOfCommandT = (startOfCommandF > 0)
            ? startOfCommandF - 2
            : command.length - 1;

        // Example: "if ok print pipeline else type x" has "else" at index 4, so startOfCommandF =
        // 5, endOfCommandT = 3, commandT = {print, pipeline} and commandF = {type, x}. With no
        // "else", the true command runs from index 2 to the end. An "else" directly after the
        // variable leaves commandT empty.
        commandT = new String[endOfCommandT - startOfCommandT + 1];

        int j = 0;
        for (int i=startOfCommandT;i<=endOfCommandT && j<commandT.length;i++, j++) {
            commandT[j] = command[i];
        }

        if (startOfCommandF > 0) {

            // An "else" as the last token gives an empty but non-null commandF, which is still
            // passed to interpret.
            commandF = new String[command.length - startOfCommandF];

            int j1 = 0;
            for (int i=startOfCommandF;i<command.length && j1<commandF.length;i++, j1++){
                commandF[j1] = command[i];
            }
        }

        Object value = _simulator.getPipeLineObject(variable);

        if (value != null) {
            if (      (((value instanceof Boolean) && ((Boolean)value).booleanValue()))
                   || (((value instanceof String) && (value.toString().equals("true"))))) {
                evaluatesTo = true;
            }
        }

        if (evaluatesTo) {
            _simulator.interpret(commandT);
        } else if (commandF != null) {
            _simulator.interpret(commandF);
        }
    }
}
