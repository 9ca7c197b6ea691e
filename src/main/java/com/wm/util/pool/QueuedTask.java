/*
 * A test task that sleeps for a random time and then prints its number to standard error.
 */
package com.wm.util.pool;

import java.util.Random;

class QueuedTask implements Runnable {
    static Random rand = new Random();
    int num;

    public QueuedTask(int num) {
        this.num=num;
    }

    public void run() {
        try {
            // nextDouble is in [0,1), so the pause runs from 500 up to just under 1500 ms.
            Thread.currentThread().sleep(500+(long)(rand.nextDouble()*1000));
        }
        catch (Exception e) {
            e.printStackTrace();;
        }
        System.err.println("task #"+num+" completed");
    }
}
