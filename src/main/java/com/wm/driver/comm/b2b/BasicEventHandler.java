/*
 * Message handler that only logs: each call prints the message's command, the handling thread's
 * name and the message data to standard output.
 */
package com.wm.driver.comm.b2b;

import com.wm.io.comm.ILink;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;

class BasicEventHandler implements IMessageHandler
{
	public void handleMessage(ILink conn, IMessage msg)
	  {
	    System.out.println("I--->Event reply for command=" + msg.getCommand() +" being handled in thread:" + Thread.currentThread().getName());
	    System.out.println("I---> Received event" + msg.getData());
	  }
}
