package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * A <code>ListResourceBundle</code> container for binary collation
 * name resources. This resource bundle contains simple <code>String</code>s
 * that are used in the UI for the names of our binary collators' properties.
 * IF YOU ADD A LOCALIZED VERSION FOR THIS RESOURCE, BE SURE TO CALL
 * IT BinaryCollatorDisplayNames_xx WHERE <code>_xx</code> is the two
 * character country code.
 *
 */
public class BinaryCollatorDisplayNames extends ListResourceBundle {

  /**
   * Returns the shared static table itself rather than a copy, so every lookup of this bundle
   * reads the same array.
   */
  protected Object[][] getContents() { return contents; }

  /**
   * Keys must match the localized variants; "case" and "sensitive" carry the same text, and the
   * pattern fills only argument {1}.
   */
  static Object[][] contents = {
      { "DisplayName", "Simple Binary Compare" },
      { "case", "Case Sensitive"},
      { "insensitive", "Case Insensitive"},
      { "sensitive", "Case Sensitive"},
      { "displayNamePattern", "Binary ({1})"},
      { "propertySeparator", ","}
  };

}
