package com.solrilor.nfast.connect;

import com.solrilor.nfast.marshall.M_Command;
import com.solrilor.nfast.marshall.M_ModuleID;
import com.solrilor.nfast.marshall.MarshallTypeError;

import java.net.InetAddress;
import java.net.Socket;

/**
 * NFConnSpecifiedModule extends <code>NFConnection</code> to provide
 * addressing a specified module.
 */

public class NFConnSpecifiedModule
    extends NFConnection
{
  /**
   * Copied into the args of every submitted command that has a public field named module.
   */
  M_ModuleID mod;

  // Do nothing if the insertion fails
  public Object submit(M_Command c)
      throws java.io.IOException,
      MarshallTypeError,
      CommandTooBig,
      ClientException
  {
    // Reflection lets one override cover every argument type; commands whose args lack a public
    // module field, or have null args, are sent unchanged.
    try
    {
      c.args.getClass().getField("module").set(c.args, mod);
    }
    catch (Exception x)
    {
    }
    return super.submit(c);
  }

  public NFConnSpecifiedModule(M_ModuleID mod,  // module to address
                               int flags,       // connection flags
                               Socket s)        // open connection to server
      throws java.io.IOException,
      ClientException
  {
    super(flags, s);
    this.mod = mod;
  }

  public NFConnSpecifiedModule(M_ModuleID mod,   // module to address
                               int flags,        // connection flags
                               InetAddress addr, // socket address of server
                               int port)         // port number
      throws java.io.IOException,
      ClientException
  {
    super(flags, addr, port);
    this.mod = mod;
  }

  public NFConnSpecifiedModule(M_ModuleID mod,  // module to address
                               int flags,       // connection flags
                               String address,  // address of server
                               int portno)      // port number
      throws java.io.IOException,
      ClientException
  {
    super(flags, address, portno);
    this.mod = mod;
  }

  public NFConnSpecifiedModule(M_ModuleID mod,
                               int flags)       // connection flags
      throws java.io.IOException,
      ClientException
  {
    super(flags);
    this.mod = mod;
  }

  /**
   * This constructor calls the implicit no-argument NFConnection constructor, which connects to
   * the local hardserver with flags 0.
   */
  public NFConnSpecifiedModule(M_ModuleID mod) // module to address
      throws java.io.IOException,
      ClientException
  {
    this.mod = mod;
  }
}
