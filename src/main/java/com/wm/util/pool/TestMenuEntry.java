/*
 * Base for a menu test: test prompts on standard output for each named input, reads one line per
 * input and passes the answers to main in the same order.
 */
package com.wm.util.pool;

public abstract class TestMenuEntry {
    String name;
    String[] inputs;

    public TestMenuEntry(String name, String[] inputs) {
        this.name=name;
        this.inputs=inputs;
    }

    public void test() {
        System.out.println();
        System.out.println("--- "+name+" Inputs ---");
        String[] ret = new String[inputs.length];
        for (int i=0; i<inputs.length; i++) {
            System.out.print("  "+inputs[i]+" = ");
            System.out.flush();
            ret[i] = TestMenu.readLine();
        }
        System.out.println();
        main(ret);
    }

    abstract public void main(String[] args);
}
