package com.wm.shell;

import com.wm.util.EncUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;
import java.util.Vector;

/** 
 * <p>
 * The base class that plays the Console.  Subclasses will define the specific
 * Console commands and other implementations.  I-O occurs on the console for this class.
 */
public abstract class Console
{
    /**
     * Size of history if not specified: default=100
     */
    static final int       HISTORY_SIZE                   = 100;  
    static final String    BANNER                         = 
                                                "\nIS Shell\nwebMethods, USA\n\n";
    static final String    PROMPT                         = "IS Shell\\>";
    static final String    EXCEPTION_HEADER               = "---- Shell Exception ----";
    
    static final String OPTIONAL_HOME_DIRECTORY = "-h";
    static final String BOOTSTRAP_DIRECTORY     = "-b";
    
    /**
     * The expression factory for this console
     */
    Expressions                    _expressions;
    
    /** 
     * Use a commandline history so that user can utilize existing commands  
     */
    Vector<String>                 _history;        
    
    BufferedReader       _in             =  new BufferedReader(new InputStreamReader(System.in));  
    BufferedWriter       _out            =  new BufferedWriter(new OutputStreamWriter(System.out));
    
    Stack                          _irStack;
    Stack                          _owStack;


    /**
     * Confirm capability for shutting down Console
     */
    boolean                        _shutdown; 
    String                         _homeDirectory;
    

    /**
     * Constructor - Constructs a Console Object
     */
    protected Console()
    {      
      // The initial capacity comes from an overridable method, so a subclass that overrides
      // getHistorySize sees this call before its own fields are initialized.
      _history  = new Vector<String>(this.getHistorySize());
      _irStack  = new Stack();
      _owStack  = new Stack();

     /*
      * Push stack with initialized in and out objects.
      * This is used for command redirecting.
      */
      _irStack.push(_in);     
      _owStack.push(_out);          
    
      /*
       * All subclasses must override the createExpressions method and 
       * add relevant Expressions
       */
      _expressions = this.createExpressions();      
    }

    /**
     * setHomeDirectory() - Set up the home for the system that will
     *                      be used to get at other resources from.
     */
    public void setHomeDirectory(String homeDirectory)
    {
        _homeDirectory = homeDirectory;
    }
  /**
     * setExpressions() - Set up the expressions for the console
     */
    public void setExpressions(Expressions exps)
    {
        this._expressions = exps;
    }
    
    /**
     * getExpressions() - Get the expressions for the console
     */
    public Expressions getExpressions()
    {
        return this._expressions ;
    }    
        
    /**
     * getHomeDirectory() - get Home directory for the system
     *                      where needed resources are located.
     */
    public String getHomeDirectory()
    {
        return _homeDirectory;
    }
    
    
    /**
     * getHistory() - Get command line history of this console.
     */
    public String getHistory()
    {
      StringBuffer  sb = new StringBuffer();
      for (int index = 0; index < _history.size(); index++)
      { 
        sb = sb.append(_history.elementAt(index));
        sb.append('\n');
      }
      return sb.toString();
    }    
    
    /**
     * getHistorySize() - Maximum number of commands kept in the history
     */
    public int getHistorySize()
    {
      return HISTORY_SIZE;
    }    
    
    /**
     * getBanner() - Shell banner when beginning
     */
    public String getBanner()
    {
      return BANNER;
    }
    
    /**
     * getPrompt() - Prompt when expecting command
     */
    public String getPrompt()
    {
      return PROMPT;
    }

    /**
     * getExceptionHeader() - Each message thrown from the Shell will be preceded with
     *                        this statement
     */
    public String getExceptionHeader()
    {
      return EXCEPTION_HEADER;
    }
  
    /**
     * Runs every statement even after one fails, and returns true only if all succeeded; a null
     * array returns false and an empty array returns true.
     */
    public boolean bootstrap(String[] stmts)
    {  
    	if (stmts == null)
    		return false;
    	boolean successful = true;
        for (int i = 0; i < stmts.length; i++)
          if(! execute( stmts[i] ))
        	  successful = false;
        return successful;
    }

    /**
     * run() - Console runs until user terminates with exit command
     */
    public void run()
    {
      // Display the appropriate banner to begin
      write(getBanner());

      // Loop until our shutdown flag is set 
      while (_shutdown == false)
      {
        // At end of input readLine yields null, which ends the console like exit.
        String input = this.waitForInput();
        if (input == null)
          this.setShutdown();
        this.execute(input); 
      }  
      // Shutdown Console
      this.shutdown();

    }


    /**
     * run() - Console runs with commands from a file 
     * @param filename	script file name.
     * (note that the commands in the script
     *  are the same as in run() )
    */
    public void run(String filename)
    {

      BufferedReader          in= null;

      try
      {
        String s;
        // The file name resolves against the home directory, and a null home directory makes it
        // relative to the working directory.
        InputStreamReader isr=new InputStreamReader(
        new FileInputStream( new File(this.getHomeDirectory(), filename)),EncUtil.getFileEncoding());
        in = new BufferedReader(isr);

        // Each line runs as a separate command, and empty lines are rejected by execute without
        // any message.
        while (!_shutdown && (s = in.readLine()) != null)
        {
          this.execute(s);
        }
     
      }
      
      catch (IOException exc)
      {
        write("Error occurred: while reading from file - " + filename + "\n");
      }
      finally 
      {
        try
        {
          if (in != null )
            in.close();
        }
        catch (IOException exc) {}
      }
    }

    /**
     * throwException() - Print out message to console for given Exception
     */
    public void throwException(Exception ex)
    {
      // Writes through write(), so a failure of the output writer itself is reported by write
      // on standard error.
      writeln(this.EXCEPTION_HEADER);
      writeln(ex.toString());
 	// The stack trace goes to standard error, not to the redirected output writer.
 	ex.printStackTrace();

    }

    /**
     * Shell written output on console via write() will always 
     * finish with flush() from the _out java.io.Writer object.
     */
    public void write(String message)
    {
      try
      {
        _out.write(message);
        // Flushing after every write keeps prompts visible before readLine blocks.
        _out.flush();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
    public void writeln(String message)
    {
      write(message+'\n');
    }
    public void write(StringBuffer sb)
    {
      write(sb.toString());
    }
    public void writeln(StringBuffer sb)
    {
      writeln(sb.toString());
    }
    public void writeNewLine()
    {
      try
      {
        // newLine is not flushed here; the text appears with the next write call.
        _out.newLine();
      }
      catch (IOException ex)
      {
        throwException(ex);
      }
    }

    public void writeToFile(String filename, String message, boolean append)
    {
       Writer out = null;
       try
       {
       // With append false the file is truncated; with true the message is added at the end.
       out = new OutputStreamWriter(
       new FileOutputStream(
       new File(this.getHomeDirectory(), filename).getAbsolutePath(),append),EncUtil.getFileEncoding());
       out.write(message);

       out.flush();
       // The writer is closed only when the write succeeds.
       out.close();
       }
       catch (IOException e)
       {
      	 write("Error occurred: while writing to file - " + filename + "\n");
       }

    }

    public void writeToFile(String filename, StringBuffer sb, boolean append)
    {
      writeToFile(filename, sb.toString(), append);
    }      
    
 
    /**
     * setShutdown() - Set the appropriate flag indicating the 
     *                 Console will be ready to shutdown.
     */
    public void setShutdown()
    {
      _shutdown = true;
    } 
    

    
    protected void finalize() throws Throwable
    {
      super.finalize();
      _in.close();
      _out.close();        
    }

    /**
     * waitForInput() - Shell waits for a command to be
     *                  entered from the console user.
     */
     String waitForInput()
     {
      try
      {
        write(this.getPrompt());
        
        return _in.readLine();
      }
      catch (IOException ex)
      {
        return null;
      }
    }

    /**
     * Execute a command passed to the Shell
     */
 	private boolean execute(String command)
    {
      // Null (end of input or read error) and empty commands return false; only the empty case is
      // silent, and unsupported text prints a message.
      if (null != command)
      {
        if (command.length() > 0)
        {
          if (_expressions.isSupported(command))
          {
            // Only recognized commands are recorded, and they are recorded before running, so a
            // failing command still shows in history.
            this.addToHistory(command);
            return _expressions.execute(command);
          }
          writeln("Unrecognized command");
        }
      }
      return false;
    }

    /** 
     * Adds the command to the history that will be 
     * accessed by the user via the history command. 
     */
    private void addToHistory(String command)
    {
      // Size will not exceed a fixed size, remove oldest element 
      // and add command
      if (_history.size() == this.getHistorySize())
      {
        _history.removeElementAt(0);
      }        
      // Now, add command to history
      _history.addElement(command);
    }     

    /**
     * Command redirection 
     */
    public void pushInputReader(BufferedReader ir)
    {
      _irStack.push(ir);
      // The pushed reader becomes the active input at once; the prompt and later reads use it.
      _in = ir;
    }
    
    public BufferedReader popInputReader()
    { 
      // Returns null instead of popping the base console reader, so the standard input is never
      // removed.
      if (_irStack.size() < 2)
        return(null);
      BufferedReader ir = (BufferedReader) _irStack.pop();
      // Restores the reader below the popped one; closing the returned reader is left to the
      // caller.
      _in = (BufferedReader) _irStack.peek();
      return ir;
      
    }

    public void pushOutputWriter(BufferedWriter ow)
    {
      _owStack.push(ow);
      _out = ow;
    }
    
    public BufferedWriter popOutputWriter()
    { 
      // Same guard as popInputReader: the console writer at the bottom is never popped.
      if (_owStack.size() < 2)
        return(null);
      BufferedWriter ow = (BufferedWriter) _owStack.pop();
      _out = (BufferedWriter) _owStack.peek();
      return ow;
    }
    

    /**
     * Shutdown Shell Exception - Called when it is acceptable to shutdown.
     */
    private void shutdown()
    {
      writeln("Shutting down ... ");  
    } 
    
    /**
     * Subclasses must create an Expressions instance
     */
    protected abstract Expressions createExpressions();    

    public static void main(String[] args)
	{
    	Console console = new SampleConsole();
    	String scriptFile = null;
    	
    	String homeDirectory = null;
    	String bootstrapDirectory = null;
    	
    	boolean homeDirectorySpecified = false;
    	boolean bootstrapDirectorySpecified = false;
    	
    	if(args.length > 0)
    	{
    		for(int index=0; index<args.length; ++index)
    		{
    			// An option flag takes the following argument as its value; any other argument
    			// becomes the script file, and a later one replaces an earlier one.
    			if(args[index].equals(OPTIONAL_HOME_DIRECTORY))
    				homeDirectorySpecified = true;
    			else if(args[index].equals(BOOTSTRAP_DIRECTORY))
    				bootstrapDirectorySpecified = true;
    			else
    				scriptFile = args[index];
    			
    			// A flag still set after the loop means it was the last argument with no value,
    			// which sends control to the usage text.
    			if(homeDirectorySpecified && index+1 < args.length)
    			{
    				homeDirectory = args[index+1];
    				++index;
    				homeDirectorySpecified = false;
    			}
    			if(bootstrapDirectorySpecified && index+1 < args.length)
    			{
    				bootstrapDirectory = args[index+1];
    				++index;
    				bootstrapDirectorySpecified = false;
    			}
    		}
    	}

    	// The -b option is required; without it the program prints usage and exits with status 0.
    	if(homeDirectorySpecified || bootstrapDirectorySpecified || bootstrapDirectory == null)
    	{
    		System.out.println("Usage: java com.wm.shell.Console -b <bootstrapDirectory> [-h <homeDirectory>] [script file]");
    		System.out.println("\t bootstrapDirectory = a directory to boostrap from example, d:\\webMethods\\server");
    		System.out.println("\t homeDirectory = user home directory");
    		System.out.println("\t script file = console script file name");
    		System.exit(0);
    	}
    	
    	if(bootstrapDirectory != null)
    		console.setHomeDirectory(bootstrapDirectory);
    	else
    		console.setHomeDirectory(homeDirectory);
    		
    	// A -h value overrides the choice made just above.
    	if(homeDirectory != null)
    		console.setHomeDirectory(homeDirectory);
    	
    	if(scriptFile != null)
    		console.run(scriptFile);
    	else
    		console.run();
	}
}
