/*
 * Link listener that logs link-down and reconnect notifications, with the calling thread's name,
 * to standard output; link errors are received and ignored.
 */
package com.wm.driver.comm.b2b;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkListener;

class BasicLinkListener
  implements ILinkListener
{
  public void linkDown()
  {
    System.out.println("D--->BasicLinkListener.linkDown called by thread=" + Thread.currentThread().getName());
  }

  public void linkReconnect() {
    System.out.println("D--->BasicLinkListener.linkReconnect called by thread=" + Thread.currentThread().getName());
  }

  public void linkError(CommException e) {
  }
}
