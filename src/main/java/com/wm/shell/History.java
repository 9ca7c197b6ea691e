/*
 * Shell command that writes the console's recorded command history back to the console. Its one
 * keyword is also its whole regular expression, and it reads neither values nor options. Execute
 * always reports success.
 */
package com.wm.shell;

import com.wm.data.IData;

/**
 * Shell expression that writes the commands entered so far.
 */
class History extends Expression
{
  private final static String KEYWORD = "history";
  private final static String[] KEYWORDS = { KEYWORD };

  protected void printUsage()
  {
    getConsole().writeln("history\n\nlists the commands entered so far");
  }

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
    getConsole().write(getConsole().getHistory());
    return true;
  }

  public String[] getKeywords()
  {
    return KEYWORDS;
  }

  /**
   * Both schemas are null, matching an execute that ignores both IData arguments.
   */
  protected Object[][] getSchemaForValues()
  {
    return null;
  }

  protected Object[][] getSchemaForOptions()
  {
    return null;
  }
}
