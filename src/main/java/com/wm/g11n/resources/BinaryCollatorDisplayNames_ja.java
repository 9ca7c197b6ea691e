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
public class BinaryCollatorDisplayNames_ja extends ListResourceBundle {

  /**
   * Returns the shared static table; its keys mirror the base bundle so lookups fall back there
   * only for keys absent here.
   */
  protected Object[][] getContents() { return contents; }

  /**
   * Same keys as the base bundle; "displayNamePattern" keeps the {1} placeholder so the caller's
   * argument index stays valid.
   */
  static Object[][] contents = {
      { "DisplayName", "単純バイナリ比較"},
      { "case", "大文字小文字の区別"},
      { "insensitive", "大文字小文字を区別しない"},
      { "sensitive", "大文字小文字を区別"},
      { "displayNamePattern", "バイナリ ({1})"},
      { "propertySeparator", ","}
  };

}
