/*
 * English labels for the collator panel; key "none" supplies the placeholder text "[not set]".
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * Class that contains resources for the {@link CollatorPanel}.
 */
public class CollatorPanelRes extends ListResourceBundle {

  /**
   * Returns the static table directly.
   */
  protected Object[][] getContents() { return contents; }

  static Object[][] contents = {
      {"none", "[not set]" },
      {"Locale", "Locale"},
      {"Collatortype", "Collation Type:"},
      {"properties", "Collator Properties:"}
  };
}
