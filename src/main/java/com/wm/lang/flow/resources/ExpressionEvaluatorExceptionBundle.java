package com.wm.lang.flow.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Error descriptions for the flow expression evaluator.
 */
public class ExpressionEvaluatorExceptionBundle extends B2BListResourceBundle {

  /**
   * Each key is the decimal string of a message number, which is how the contents table below is
   * looked up.
   */
  public static final String NO_CLOSING_DELIMITER = String.valueOf(9100);

  public static final String UNEXPECTED_END = String.valueOf(9102);

  public static final String TOO_MANY_PARTS = String.valueOf(9103);

  public static final String NOT_EXPRESSION = String.valueOf(9104);

  public static final String UNMATCHED_PARENS = String.valueOf(9105);

  public static final String EXPECTED_EXPR = String.valueOf(9106);

  public static final String TRUE = String.valueOf(9107);

  public static final String FALSE = String.valueOf(9108);

  /**
   * Gets the facility attribute of the ExpressionEvaluatorExceptionBundle
   * object
   *
   * @return The facility value
   */
  public int getFacility() {
    // Every bundle in this package reports the same facility.
    return 49;
  }

  /**
   * Gets the contents attribute of the ExpressionEvaluatorExceptionBundle
   * object
   *
   * @return The contents value
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row pairs a key with its message text; keys have to stay unique so every number maps to
   * one message.
   */
  static final Object[][] contents = {
      {
          NO_CLOSING_DELIMITER,
          "No closing delimiter found." /*
                                         * error on tokenizing expression
                                         */
      },
      {
          UNEXPECTED_END, "Unexpected end of expression."
      },
      {
          TOO_MANY_PARTS, "Too many parts to the expression."
      },
      {
          NOT_EXPRESSION,
          "Not an expression." /*
                                * error at expression evaluate stage
                                */
      },
      {
          UNMATCHED_PARENS, "Unmatched parentheses."
      },
      {
          EXPECTED_EXPR, "Expected an expression. "
      },
      {
          TRUE,
          /* boolean value */
          "true"
      },
      {
          FALSE,
          /* boolean value */
          "false"
      }
  };

}
