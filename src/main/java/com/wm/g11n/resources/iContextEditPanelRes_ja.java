/*
 * Japanese-language resource bundle for a locale and context editing panel, supplying its labels,
 * "[未設定]" placeholders, help texts, an icon path, keyboard mnemonics and an error font. The pairs
 * live in one key/value table that getContents hands to ListResourceBundle, which indexes them on
 * first lookup. Most values are Strings, but the mnemonic entries hold Integer KeyEvent key codes
 * and "error_font" holds a Font. Callers must therefore fetch those with getObject and cast,
 * because getString on them throws ClassCastException.
 */
package com.wm.g11n.resources;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * Keys are looked up case-sensitively, so panel code must use each key exactly as written,
 * including the leading "$" and trailing ":" on some of them.
 */
public class iContextEditPanelRes_ja extends ListResourceBundle {
    
    /**
     * Instance field, so each bundle object builds its own Integer and Font values. Each row is
     * {key, value}, and a null in either slot makes ListResourceBundle throw NullPointerException
     * when it loads the table. The "pattern" value uses MessageFormat-style placeholders {0} and
     * {1}, so it expects two arguments.
     */
    Object[][] content = { 
    {"std_edit_icon","com/wm/g11n/resources/images/table_editrow.gif"},
    {"None_selected","選択されたタイムゾーンなし"},
    {"$null","ロケールポリシーなし"},
    {"$default","デフォルトのランタイムロケール"},
    {"$user","デフォルトのユーザロケール"},
    {"Language","言語:"},
    {"Region", "地域:"},
    {"region_mnemonic", new Integer(KeyEvent.VK_R)},
    {"Calendar", "カレンダー:"},
    {"TimeZone", "タイムゾーン:"},
    {"Script","スクリプト:"},
    {"script_mnemonic", new Integer(KeyEvent.VK_S)},
    {"default_edit_label","..."},
    {"iContext_Editor","国際コンテキストの設定"},
    {"Collation","照合タイプ:"},
    {"collation_type_java","Java"},
    {"collation_type_uca","Unicode 3.2"},
    {"collation_type_binary","バイナリ"},
    {"strength:","照合の強さ:"},
    {"primary","PRIMARY"},
    {"secondary", "SECONDARY"},
    {"tertiary","TERTIARY"},
    {"quaternary","QUATERNARY" },
    {"identical", "IDENTICAL"},
    {"decomposition:","分解:"},
    {"canonical","CANONICAL"},
    {"full","FULL"},
    {"Select_Time_Zone", "タイムゾーンの選択..."},
    {"select_collation_title","照合プロパティ"},
    {"select_collation_tip","照合プロパティの設定..."},
    {"language_mnemonic",new Integer(KeyEvent.VK_S)},
    {"Currency","デフォルト通貨単位:"},
    {"currency_mnemonic",new Integer(KeyEvent.VK_S)},
    {"pattern","{0} ({1})"},
    {"none_region","[未設定]"},
    {"none_currency","[未設定]"},
    {"none_script","[未設定]"},
    {"none_language","[未設定]"},
    {"none_collation","[未設定]"},
    {"none_encoding","[未設定]"},
    {"collation_type_none_selected","[未設定]"},
    {"variant","バリアント:"},
    {"variant_mnemonic", new Integer(KeyEvent.VK_V)},
    {"invalid_input_title","無効な入力"},
    {"invalid_input_msg","言語、地域、スクリプト、バリアントのカスタム値には英数字の ASCII 文字のみ (\"a\"...\"z\",\"A\"...\"Z\",\"0\"...\"9\") が使用できます。また、通常 3 文字以上である必要があります (RFC3066 適合のため)。"},
    {"user_defined","ユーザ定義"},
    {"none_calendar","[未設定]"},
    {"none_timezone", "[未設定]"},    
    {"encoding", "エンコーディング:"},
    {"advanced_title","高度な設定"},
    {"advanced_mnemonic",new Integer(KeyEvent.VK_S)},
    {"basic_title","ロケール"},
    {"basic_mnemonic",new Integer(KeyEvent.VK_S)},
    {"error_font",new Font("dialog", Font.PLAIN, 12)},    
    {"languagehelp","ISO 639 の 言語コード (2 文字) で言語を指定"},
    {"regionhelp","ISO 3166 の 言語コード (2 文字) で言語を指定"},
    {"varianthelp","バリアントフィールドには ８ 文字以下の英数字を使用"},
    {"scripthelp","使用する ISO 15924 スクリプトコードを記述"},
    {"encodinghelp","POSIX  ロケールを作成する場合以外は、通常エンコーディングフィールドは使用しない"},
    {"collationTypeHelp","CollationFactory によって返される照合タイプ (標準 Java コレータ、UCA 準拠、バイナリコンパレータのいずれか)"},
    {"collationNFhelp","比較動作の前に文字を分解する方法 (Unicode 正規化する方法) を選択"},
    {"collationStrengthhelp","2 つの同じ文字の差異レベル (大文字小文字やアクセントなどの差異) を選択 (レベル値が大きいほど厳密な比較が行われる)"},
    {"calendarhelp","カレンダーの暦を選択 (ほとんどのアプリケーションはグレゴリオ暦のみをサポート)"},
    {"timezonehelp","デフォルトタイムゾーンを選択"},
    {"currencyhelp","ISO-4217 通貨単位コードを選択"},
    {"tips","ヒント:"},    
    {"none_collator","[未設定]"}        
    };

    /**
     * Returns the live array rather than a copy. ListResourceBundle reads it once, on the first
     * lookup, and caches the pairs, so later changes to the array are not seen by lookups.
     */
    public Object[][] getContents() { return content; } 

}
