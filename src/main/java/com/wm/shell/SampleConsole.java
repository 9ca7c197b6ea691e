package com.wm.shell;

/** 
 * Demo Console 
 */
class SampleConsole extends Console
{      
  /**
   * createExpressions() - Creates an Expressions object used to identify 
   * and delegate handling of input returned from waitForInput.
   * The Expressions will identify which Expression will be invoked.
   */
  protected Expressions createExpressions()
  {
    // The expression set is built while the base constructor runs, before this subclass is fully
    // initialized.
    return( Expressions.createExpressions(this) );
  }         
}
