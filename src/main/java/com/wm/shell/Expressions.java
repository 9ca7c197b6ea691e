package com.wm.shell;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The command set of a console: help, exit and history. A line is looked up by its first word;
 * "help" writes the list of commands, "help name" that command's usage.
 */
public class Expressions
{
  protected Console _console;
  /** keyword (main or alias) to expression */
  protected Hashtable _byKeyword = new Hashtable();
  /** main keywords, in the order of registration */
  protected Vector _keywords = new Vector();

  protected Expressions(Console console)
  {
    _console = console;
  }

  public static Expressions createExpressions(Console console)
  {
    Expressions exps = new Expressions(console);
    exps.add(new Help());
    exps.add(new Exit());
    exps.add(new History());
    return exps;
  }

  /** Registers an expression under all its keywords. */
  public void add(Expression exp)
  {
    // The console is set before anything else can call the expression.
    exp.setConsole(_console);
    String[] keys = exp.getKeywords();
    // A keyword already taken is handed to the new expression, while the old main keyword stays in
    // the list.
    for (int i = 0; i < keys.length; i++)
      _byKeyword.put(keys[i], exp);
    if (!_keywords.contains(exp.getKeyword()))
      _keywords.addElement(exp.getKeyword());
  }

  static String firstWord(String command)
  {
    StringTokenizer st = new StringTokenizer(command);
    // A blank line gives a word that no command is registered under.
    return st.hasMoreTokens() ? st.nextToken() : "";
  }

  public boolean isSupported(String command)
  {
    return command != null && _byKeyword.get(firstWord(command)) != null;
  }

  /** The main keywords of all commands. */
  public String[] getKeywords()
  {
    String[] keys = new String[_keywords.size()];
    _keywords.copyInto(keys);
    return keys;
  }

  public Expression getExpression(String keyword)
  {
    return (Expression) _byKeyword.get(keyword);
  }

  /**
   * Runs a line. A line that does not match the command's pattern writes the command's usage and
   * fails.
   */
  public boolean execute(String command)
  {
    String word = firstWord(command);
    Expression exp = getExpression(word);
    if (exp == null)
      return false;
    // trim() removes leading space, so the first word starts at index 0. The alias is replaced by
    // the main keyword so that one pattern fits all: "quit" becomes "exit".
    String line = exp.getKeyword() + command.trim().substring(word.length());
    // matches() requires the whole line to fit the pattern, not just a part of it.
    if (!line.matches(exp.getRegularExpression()))
    {
      exp.printUsage();
      return false;
    }
    IData values = IDataFactory.create();
    IData options = IDataFactory.create();
    IDataCursor vc = values.getCursor();
    IDataCursor oc = options.getCursor();
    Object[][] names = exp.getSchemaForValues();
    StringTokenizer st = new StringTokenizer(line);
    st.nextToken();
    // i counts values only. "-v" becomes option v = "true", while a lone "-" counts as a value. A
    // value beyond the schema is named "arg" plus its position, e.g. arg2.
    for (int i = 0; st.hasMoreTokens();)
    {
      String tok = st.nextToken();
      if (tok.startsWith("-") && tok.length() > 1)
        oc.insertAfter(tok.substring(1), "true");
      else
      {
        vc.insertAfter(names != null && i < names.length ? String.valueOf(names[i][0]) : "arg" + i, tok);
        i++;
      }
    }
    vc.destroy();
    oc.destroy();
    // Help's usage output is written here, before Help.execute runs. "help exit" prints the usage
    // of exit, while plain "help" or an unknown name prints Help's own.
    if (exp instanceof Help)
    {
      Expression target = line.indexOf(' ') > 0 ? getExpression(line.substring(line.indexOf(' ') + 1).trim()) : null;
      if (target != null)
        target.printUsage();
      else
        exp.printUsage();
    }
    return exp.execute(values, options);
  }
}
