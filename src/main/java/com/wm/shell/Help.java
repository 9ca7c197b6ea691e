package com.wm.shell;

import com.wm.data.IData;

/** 
 * Shell expression that lists the available commands.
 */
public class Help extends Expression 
{ 
  /**
   * Matches "help" optionally followed by a space and one word; the aliases in KEYWORDS are not
   * part of this pattern.
   */
  private final static String REG_EX                      = "help( \\w*)?";
  private final static String USAGE                       = "help [command-name]\n\n" + 
                                                            "command-name may be one of:\n";       
  private final static String DESCRIBE                    = "help [command-name]";
  private final static String KEYWORD                     = "help";
  private final static String[] KEYWORDS                  = { KEYWORD, "h", "?" };

  /** 
   * Write a description of the command to the console. 
   */ 
  protected void printUsage()
  {
    Console console = this.getConsole();

    console.writeln(Help.USAGE);
    
    Expressions exps = console.getExpressions();
    // Each keyword must map to an expression in getExpression, or describe() fails with a null
    // reference.
    String[] keywords = exps.getKeywords();
    
    StringBuffer sb = new StringBuffer();
    for (int i=0; i < keywords.length; i++)
    {
      sb.append(keywords[i] + "\t\t" + exps.getExpression(keywords[i]).describe()); 
      // The separator goes only between entries, so writeln adds the single trailing newline.
      if ((i+1) !=  keywords.length)
        sb.append('\n');
    }
    console.writeln(sb);
  }


  /** 
   * Provides a regular expression that expresses this command's input
   */
  protected String getRegularExpression()
  {
      return REG_EX;
  }


  /**
   * Return the expression's keyword 
   */
  public String getKeyword()
  {
    return KEYWORD;
  }
   

	/** 
	 * Describe the expression briefly.
	 */
  public String describe()
  {
	return DESCRIBE;
  }
  
  /** 
   * Executes the expression.
   */
  protected boolean execute(IData values, IData options)
  {
    // Do nothing
    return true;
  }

  
  /** 
   * Returns all keywords that invoke this expression.
   */
  public String[] getKeywords()
  {   
   return( KEYWORDS );
  }
   
  /**
   * IS Package values interface
   */
  protected Object[][] getSchemaForValues()
  {
    return(null);
  }

  
  /**
   * IS Package options interface
   */
  protected Object[][] getSchemaForOptions()
  {
    return(null);
  }
}
