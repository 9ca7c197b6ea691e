/*
 * Console menu that lists the registered TestMenuEntry items by index, reads one choice from
 * standard input and runs that entry's test. A null or empty reply does nothing. A non-number, or
 * an index outside 0 to size-1, prints an illegal-choice message, and an exception thrown by a
 * test is reported without ending the menu.
 */
package com.wm.util.pool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * tester object pool test menu
 */
public class TestMenu {

    String title;
    public TestMenu(String title) {
        this.title=title;
    }

    Vector list = new Vector(10);

    public void addItem(TestMenuEntry tme) {
        list.addElement(tme);
    }

    public void runTest() {
        System.out.println("** "+title+" ** choose a test");
        System.out.println();
        for(int i=0; i<list.size(); i++) {
            TestMenuEntry e = (TestMenuEntry) list.elementAt(i);
            System.out.println("  "+i+") "+e.name);
        }
        System.out.println();
        System.out.print(" choose) ");
        System.out.flush();

        int c;
        String choice = TestMenu.readLine();

        if((choice != null) && (choice.length() > 0))
            try {
                c=Integer.parseInt(choice);

                if(c < 0 || c >= list.size()) {
                    System.err.println("Illegal choice: "+choice);
                    return;
                }
                try {
                    ((TestMenuEntry) list.elementAt(c)).test();
                }
                catch (Exception x) {
                    System.err.println("test aborted due to exception...");
                    x.printStackTrace();
                }
            }
            catch (Exception e) {
                System.err.println("Illegal choice: "+choice);
            }
    }

    public static String readLine()
    {
        try {
            // A new reader wraps System.in on each call; a read failure returns "error", which
            // runTest then reports as an illegal choice because it does not parse as a number.
            return new BufferedReader(new InputStreamReader(System.in)).readLine();
        }
        catch (Exception e) {
            return "error";
        }
    }
}
