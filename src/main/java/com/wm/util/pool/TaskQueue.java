/*
 * Runs queued Runnables on a thread pool whose minimum and maximum size are both the given count,
 * taking tasks in the order they were added. addTask and addTasks append under the queue lock and
 * start a dispatcher thread if none is running. The dispatcher hands each head task to an
 * allocated PooledThread and exits once the queue stays empty. waitAll blocks on the Runner's
 * monitor until the dispatcher's exit or release finds no thread in use and no dispatcher running.
 */
package com.wm.util.pool;

import java.util.Vector;

public class TaskQueue extends ThreadPool {
    Vector queue;
    Runner run;

    public TaskQueue(String name, int concurrent) {
        super(concurrent,concurrent,name);
        queue = new Vector();
        run = new Runner();
    }

    class Runner implements Runnable {
        public void run() {
            for(;;) { // top

                // With an empty queue the dispatcher pauses 100 ms while holding the queue lock,
                // so adders block meanwhile; the second check below then decides whether to exit.
                synchronized(queue) {
                    if (queue.size() == 0) {
                        try {
                            Thread.currentThread().sleep(100);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Runnable task;

                synchronized(queue) {
                    if (queue.size() == 0) {
                        // running is cleared under the same lock that addTask checks, so a task
                        // added after this point starts a fresh dispatcher instead of sitting
                        // unserved.
                        running=false;
                        if (used()==0) {
                            synchronized(run) {
                                run.notify();
                            }
                        }
                        return;
                    }
                    task = (Runnable)queue.elementAt(0);
                    queue.removeElementAt(0);
                }

                PooledThread pt = (PooledThread) allocate();
                pt.runTarget(task);

                Thread.currentThread().yield();
            }
        }
    }

    /**
     * Read and written only while holding the queue lock, which keeps the dispatcher count at one.
     */
    boolean running=false;
    public void addTask(Runnable task) {
        synchronized(queue) {
            queue.addElement(task);
            if (!running) {
                running=true;
                new Thread(run, "Task Queue Dispatcher").start();
            }
        }
    }

    public void addTasks(Runnable[] tasks) {
        synchronized(queue) {
            for(int i=0;i<tasks.length;i++) {
                queue.addElement(tasks[i]);
            }
            if (!running) {
                running=true;
                new Thread(run, "Task Queue Dispatcher").start();
            }
        }
    }


    public void waitAll() {
        synchronized(run) {
            try {
                run.wait();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void release(PooledObject obj) {
        super.release(obj);
        // Wakes waitAll once every pooled thread has come back and the dispatcher has finished.
        synchronized(queue) {
            if (used()==0 && !running) {
                synchronized(run) {
                    run.notify();
                }
            }
        }
    }
}
