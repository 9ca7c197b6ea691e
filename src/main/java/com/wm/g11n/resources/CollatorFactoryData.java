package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * A <code>ListResourceBundle</code> container for all of the defined class
 * names for the default collators. This is used to initialize
 * the <code>CollatorFactory</code> when it's constructed.
 *
 */
public class CollatorFactoryData extends ListResourceBundle {

  /**
   * Returns the mapping from collator key to implementation class name used to seed the factory.
   */
  protected Object[][] getContents() { return contents; }

  /**
   * Values are fully qualified class names, so renaming or moving a collator class needs a
   * matching change here; keys are the names callers select by.
   */
  static Object[][] contents = {
      {"java", "com.wm.g11n.text.JavaCollator"},
      {"uca", "com.wm.g11n.text.UCACollator"},
      {"binary", "com.wm.g11n.text.BinaryCollator"}
  };

}
