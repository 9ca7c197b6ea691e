package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * A <code>ListResourceBundle</code> container for all of the defined class
 * names for the default collators. This is used to initialize
 * the <code>CollatorFactory</code> when it's constructed.
 *
 */
public class CollatorFactoryData_ja extends ListResourceBundle {

  /**
   * Returns the same class-name mapping as the base bundle for the Japanese locale.
   */
  protected Object[][] getContents() { return contents; }

  /**
   * Duplicates the base mapping; class names are not localized, so both tables must be kept in
   * step.
   */
  static Object[][] contents = {
      {"java", "com.wm.g11n.text.JavaCollator"},
      {"uca", "com.wm.g11n.text.UCACollator"},
      {"binary", "com.wm.g11n.text.BinaryCollator"}
  };

}
