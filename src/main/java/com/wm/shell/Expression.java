package com.wm.shell;

import com.wm.data.IData;

/**
 * One console command. Its keywords start it; its regular expression says what a whole input line
 * for it looks like (written with the main keyword). Expressions parses a matching line into values
 * (the words after the keyword, named by getSchemaForValues) and options (words starting with '-',
 * named without the '-'), and calls execute.
 */
public abstract class Expression
{
  /**
   * Set by Expressions.add. getConsole() returns null before registration, so printUsage and
   * execute need it set first.
   */
  private Console _console;

  public Expression()
  {
  }

  public Console getConsole()
  {
    return _console;
  }

  public void setConsole(Console console)
  {
    _console = console;
  }

  /** Writes the command's usage to the console. */
  protected abstract void printUsage();

  /** The pattern that a whole input line for this command matches. */
  protected abstract String getRegularExpression();

  /** The main keyword. */
  public abstract String getKeyword();

  /** A one-line description. */
  public abstract String describe();

  /** Runs the command; false when it failed. */
  protected abstract boolean execute(IData values, IData options);

  /** All keywords that start this command. */
  public abstract String[] getKeywords();

  /** Rows of {name, ...} naming the positional values in order, or null. */
  protected abstract Object[][] getSchemaForValues();

  /** Rows of {name, ...} naming the options that are understood, or null for any. */
  protected abstract Object[][] getSchemaForOptions();
}
