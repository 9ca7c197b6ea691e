/*
 * Default-locale texts and settings for a panel that edits locale, time zone, collation, currency
 * and encoding choices. The table is an instance field, so each bundle object builds its own
 * Integer and Font values. getContents hands that table to ListResourceBundle, which loads it on
 * the first lookup. Entries that are not strings, namely the mnemonics and error_font, must be
 * read with getObject and cast; getString on them throws ClassCastException.
 */
package com.wm.g11n.resources;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * The default English messages for localized messages that relate to the
 * International Properties dialog. 
 */
public class iContextEditPanelRes extends ListResourceBundle {
    
    /**
     * Keys are matched exactly, so the colons in "strength:" and "decomposition:" are part of the
     * keys and every lookup must include them. The "$null", "$default" and "$user" keys label the
     * no-policy, runtime-default and user-default locale choices. Mnemonics box KeyEvent virtual
     * key codes; for example, VK_R is 0x52, the code for the R key. The "pattern" entry formats
     * "Japanese" and "ja" as "Japanese (ja)". Keys starting with none_ share the text "[not set]"
     * for an empty choice. The long help texts are joined from literals at compile time into
     * single strings.
     */
    Object[][] content = {
        { "std_edit_icon", "com/wm/g11n/resources/images/table_editrow.gif"},
        { "None_selected", "No timezone selected" },
        // locale items
        // the null locale is special - not from JDK!
        { "$null",      "No Locale Policy" },
        { "$default",      "Default Runtime Locale"},
        { "$user",      "Default User Locale"},
        { "Language",       "Language:" },
        { "Region",         "Region:" },
        { "region_mnemonic",         new Integer(KeyEvent.VK_R) },
        { "Calendar",       "Calendar:" },
        { "TimeZone",       "Time Zone:" },
        { "Script",       "Script:" },
        { "script_mnemonic",new Integer(KeyEvent.VK_S) },
        { "default_edit_label", "..."},
        { "iContext_Editor", "International Context Settings"},
        // collation properties
        { "Collation",      "Collation Type:" },
        { "collation_type_java", "Java" },
        { "collation_type_uca",  "Unicode 3.2" },
        { "collation_type_binary", "Binary" },
        { "strength:",       "Collation Strength:" },
        { "primary",        "Primary" },
        { "secondary",      "Secondary" },
        { "tertiary",       "Tertiary" },
        { "quaternary",     "Quaternary" },
        { "identical",      "Identical" },
        { "decomposition:", "Decomposition:" },
        { "canonical",      "Canonical" },
        { "full",           "Full" },
        { "Select_Time_Zone", "Select Time Zone..." },
        { "select_collation_title", "Collation Properties" },
        { "select_collation_tip",   "Set Collation Properties..." },
        { "language_mnemonic",         new Integer(KeyEvent.VK_L) },
        { "Currency",       "Default Currency:" },
        { "currency_mnemonic",        new Integer(KeyEvent.VK_C) },
        { "pattern", "{0} ({1})" },
        { "none_region", "[not set]" },
        { "none_currency", "[not set]" },
        { "none_script",  "[not set]" },
        { "none_language", "[not set]" },
        { "none_collation","[not set]" },
        { "none_encoding", "[not set]" },
        { "collation_type_none_selected", "[not set]" },
        { "variant", "Variant:" },
        { "variant_mnemonic", new Integer(KeyEvent.VK_V) },
        { "invalid_input_title", "Invalid Input" },
        { "invalid_input_msg",   "Custom values for language, region, script or variant must contain only" +
                                 " alphanumeric ASCII characters (\"a\"...\"z\",\"A\"...\"Z\",\"0\"...\"9\"). In most cases" +
                                 " they must be at least 3 characters long (for conformance with RFC3066)." },
        { "user_defined", "User Defined" },
        { "none_calendar", "[not set]" },
        { "none_timezone", "[not set]" },
        { "encoding", "Encoding:" },
        { "advanced_title", "Advanced Settings" },
        { "advanced_mnemonic", new Integer(KeyEvent.VK_A) },
        { "basic_title", "Locale" },
        { "basic_mnemonic", new Integer(KeyEvent.VK_O) },
        { "error_font", new Font("dialog", Font.PLAIN, 12) },
        { "languagehelp", "It is best if the language is represented by the ISO 639 two-letter code of the language" },
        { "regionhelp",  "It is best if the region is represented by the ISO 3166 two-letter code"},
        { "varianthelp", "The variant field accepts any alphanumerical value up to 8 characters" },
        { "scripthelp",  "The ISO 15924 script code to use."},
        { "encodinghelp", "Except for creating POSIX locales, the encoding field is largely ignored" },
        { "collationTypeHelp", "The type of collator returned by the CollationFactory. Choices are: standard Java collator, " +
                                 "UCA compliant, or binary comparator." },
        { "collationNFhelp",  "This parameter allows you to selection how characters are decomposed " +
                              "(Unicode normalized) before the comparison." },
        { "collationStrengthhelp", "This parameter allows you to select the level of difference that is allowed " +
                                   "in two equivalent characters (e.g. casing, accents, etc.). The higher value, " +
                                   "the stricter the comparison will be." },
        { "calendarhelp", "Allows you to choose your calendar rules. In most applications only the Gregorian " +
                          "calendar will be supported." },
        { "timezonehelp", "Selects the default time zone." },
        { "currencyhelp", "Selects an ISO-4217 currency code." },
        { "tips", "Tips:" },
        { "none_collator", "[not set]" }
    };

    /**
     * This method is public, widening the protected method of ListResourceBundle, so other code
     * can call it to get the raw key/value pairs. It returns the array itself, not a copy.
     */
    public Object[][] getContents()  {return content;}
}
