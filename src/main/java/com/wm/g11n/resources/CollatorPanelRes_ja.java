package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * Class that contains resources for the {@link CollatorPanel}.
 *
 */
public class CollatorPanelRes_ja extends ListResourceBundle {

  /**
   * Returns the Japanese labels for the collator panel.
   */
  protected Object[][] getContents() { return contents; }

  /**
   * Keys must match the base bundle; only the label text is translated.
   */
  static Object[][] contents = {
      {"none", "[未設定]"},
      {"Locale", "ロケール"},
      {"Collatortype", "照合タイプ:"},
      {"properties", "コレータのプロパティ:"}
  };
}
