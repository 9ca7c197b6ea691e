/*
 * Console command, started by exit or quit, that asks the console to shut down and reports
 * success; it takes no values or options.
 */
package com.wm.shell;

import com.wm.data.IData;

/**
 * Shell expression that ends the console.
 */
class Exit extends Expression
{
  private final static String KEYWORD = "exit";
  private final static String[] KEYWORDS = { KEYWORD, "quit" };

  protected void printUsage()
  {
    getConsole().writeln("exit\n\nends the console");
  }

  /**
   * Expressions rewrites the first word to the main keyword before matching, so "quit" passes, but
   * "exit now" fails and prints usage.
   */
  protected String getRegularExpression()
  {
    return KEYWORD;
  }

  public String getKeyword()
  {
    return KEYWORD;
  }

  public String describe()
  {
    return KEYWORD;
  }

  protected boolean execute(IData values, IData options)
  {
    getConsole().setShutdown();
    return true;
  }

  public String[] getKeywords()
  {
    return KEYWORDS;
  }

  protected Object[][] getSchemaForValues()
  {
    return null;
  }

  protected Object[][] getSchemaForOptions()
  {
    return null;
  }
}
