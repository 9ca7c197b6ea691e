package com.wm.util.pool;

import com.wm.util.BasisRuntimeException;

/**
 * thread wrapper class for pooled threads.<p>
 *
 * this class is used by an ObjectPool instance to provide threads
 * within the pooling framework.  it implements the runnable interface
 * and starts its own thread when constructed.<p>
 *
 * a PooledThread object is delegated a Runnable target via the
 * runTarget() method.  while running the Runnable target it holds
 * the lock on itself.<p>
 *
 * when the thread completes its runTarget() assignment it returns
 * itself to the pool for reallocation (or releases itself from the
 * pool when it has been marked done).<p>
 *
 * @see ObjectPool
 */
public
class PooledThread
    extends PooledObject
    implements Runnable
{
    protected String tname;                  // thread name
    protected Thread thread;
    protected boolean done;

    /**
     * return a description of this pooled thread: its name, done flag
     * and thread group.<p>
     *
     * @returns the description
     */
    public
    String toString() 
    { 
      return "PooledThread["+tname+","+done+","+thread.getThreadGroup()+"]";
    }

    /**
     * create an instance
     */
    public
    PooledThread(ObjectPool pool, String tname) 
    {
        super(pool);

        this.tname=tname;
        done=false;
        // The thread is created here but only started at the end of the constructor, so run()
        // never sees unset fields.
        thread=newThread(this);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.setName(tname);

        // don't start thread until we're fully setup
        thread.start();
    }

    /**
     * create a new thread with the given target.
     * subclasses can override this if they want to create a thread subclass
     * through other means (say with a security manager for instance).<p>
     */
    public Thread newThread(Runnable target)
    {
        return new Thread(target, tname);
    }

    /**
     * object pool initializer (stub).
     */
    public void poolInit() { }

    /**
     * interrupt this thread pool object.
     */
    public void interrupt() { thread.interrupt(); }

    /**
     * object pool release (halt).
     */
    public void poolFree() 
    {
        synchronized(this) {
            // The flag is set under the lock so run() sees it once the current target finishes.
            done=true;
            thread.interrupt();
        }
    }

    Runnable target=null;
    
    /**
     * hand this runnable target to the pooled thread to be run once.<p>
     * 
     * @param target the target to run in this separate thread.
     */
    public
    void runTarget(Runnable target) 
    {
        if (target ==null) {
            throw new BasisRuntimeException("BAC.0009.0031", new String[]{"target:null"});
        }

        // Setting the target and notifying under the lock wakes the wait in run().
        synchronized(this) {

            this.target=target; 
            this.notify();
        }
    }

    /**
     * run method for PooledThread.  
     */
    public void run()
    {

        // Loops until poolFree marks the object done or the thread is interrupted; each pass runs
        // at most one target.
        while (!done && !(thread.isInterrupted())) {

            synchronized(this) {

                try {
                    // Wait until there is something to do
                    if(target==null)
                       wait();

                   // Runs with the lock on this object held, so runTarget from another thread
                   // blocks until the target finishes.
                   target.run();

                   // check if this thread is still valid.

                    if (Thread.interrupted()) done=true; // interrupt() has been called
                }
                catch(InterruptedException ignore) 
                {
                }
                catch(RuntimeException r)
                {
                    // caught, log, release and continue

                    r.printStackTrace();
                }
                catch(Throwable t)
                {
                    t.printStackTrace();
                }
                finally
                {
                    // return (itself) to the pool, unless 
                    // the thread has been marked done,
                    // in which case it is released from
                    // the pool and the loop ends.
                    //
                    target=null;

                    // Restores the priority and name a target may have changed, so the next target
                    // starts from the same state.
                    thread.setPriority(Thread.NORM_PRIORITY);
                    thread.setName(tname);

                    // A done thread leaves the pool; otherwise it is handed back for reuse.
                    if(done) 
                    {
                        done=true;
                        poolRelease();
                    } 
                    else
                    {
                        poolReturn();
                    }
                }
            }
        }
        // Cleared once the loop ends; toString and interrupt dereference this field, so they must
        // not be called after this point.
        thread=null;
    }
}
