/*
 * Japanese-locale resource bundle for the same ISO 15924 script-code keys as the base display-name
 * bundle. Its table matches the base table entry for entry, so Japanese users see the same English
 * script names. ListResourceBundle reads the table once through getContents and answers lookups
 * from it. Every key is defined here, so lookups for a Japanese locale resolve in this class
 * without consulting the parent bundle.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * Selected by ResourceBundle.getBundle when the requested locale's language is "ja", since the
 * class name adds the _ja suffix to the base name.
 */
public class iso15924DisplayNames_ja extends ListResourceBundle {
    /**
     * Returns the static table itself; ListResourceBundle loads it on the first lookup against
     * this bundle.
     */
    protected Object[][] getContents() { return contents; }


	/**
	 * Script names can be localized by replacing only the value in each pair. The keys must stay
	 * as written, including the capitalized "Plrd", because lookups match case-sensitively. The
	 * "qtzz" entry yields an empty string rather than a missing-resource error.
	 */
	static final Object[][] contents = {
		// LOCALIZE THIS

		{"arab","Arabic"},	//ARAB
		{"aram","Aramaic"},//ARAM	
		{"armn","Armenian"},	//ARMN
		{"aves","Avestan"},
		{"batk","Batak"},	//BATK
		{"beng","Bengali"},	//BENG
		{"blis","Blissymbols"},
		{"bopo","Bopomofo"},	//BOPO
		{"brah","Brahmin"},
		{"brai","Braille"},	//BRAI
		{"bugi","Buginese"},// BUGI
		{"buhd","Buhid"},//BUHD
		{"cans","Unified Canadian Aboriginal Syllabics"}, //CANS
		{"cham","Cham"},	//CHAM
		{"cher","Cherokee"},	//CHER
		{"cirt","Cirth"},
		{"cpmn","Cypro-Minoan"},
		{"cprt","Cypriot syllabary"},
		{"cyrl","Cyrillic"},	//CYRL
		{"cyrs","Cyrillic (Old Church Slavonic variant)"}, //CYRS
		{"deva","Devanagari"},	//DEVA
		{"dsrt","Deseret (Mormon)"},	//DSRT
		{"egyd","Egyptian demotic"},
		{"egyh","Egyptian hieratic"},
		{"egyp","Egyptian hieroglyphs"},
		{"ethi","Ethiopic (Geez)"},	//ETHI
		
		{"geoa","Georgian (Asomtavruli)"},
		{"geon","Georgian (Nuskhuri)"},
		{"geor","Georgian (Mkhedruli)"},	//GEOR
		
		{"glag","Glagolitic"},
		{"goth","Gothic"},	//GOTH
		{"grek","Greek grec"},	//GREK
		{"gujr","Gujara\u00f8"},	//GUJR
		{"guru","Gurmukhi"},	//GURU
		{"hang","Hangul (Hanguul, Hangeul)"},	//HANG
		{"hani","Han ideographs"},	//HANI
		{"hano","Hanuno"},	//HANO
		{"hant","Han Traditional"},
		{"hans","Han Simplified"},
		{"hebr","Hebrew"}, 	//HEBR
		{"hira","Hiragana"},	//HIRA
		{"hmng","Pahawh Hmong"},
		{"hrkt","(alias for Hiragana + Katakana)"},//HRKT
		{"hung","Old Hungarian"},
		{"inds","Indus (Harappan)"},
		{"ital","Old Italic (Etruscan, Oscan, etc.)"},
		{"java","Javanese"},	//JAVA
		{"jpan","(alias for Han + Hiragana + Katakana)"},//JPAN
		{"kali","Kayah Li"},
		{"kana","Katakana"},
		{"khar","Kharosi"},
		{"khmr","Khmer"},	//KHMR
		{"knda","Kannada"},	//KNDA
		{"laoo","Lao"},	//LAOO
		{"latf","Latin (Fraktur variant)"},	//LATF
		{"latg","Latin (Gaelic variant)"},	//LATG
		{"latn","Latin"},	//LATN
		{"lepc","Lepcha"},	//LEPC
		{"lina","Linear A"},
		{"linb","Linear B"},
		{"mand","Mandaean"},
		{"maya","Mayan hieroglyphs"},
		{"mero","Meroitic"},
		{"mlym","Malayalam"},	//MLYM
		{"mong","Mongolian"},	//MONG
		{"mymr","Myanmar (Burmese)"},	//MYMR
		{"ogam","Ogham"},	//OGAM
		{"orkh","Orkhon"},
		{"orya","Oriya"},	//ORYA
		{"osma","Osmanya"},//OSMA
		{"palv","Pahlavi"},
		{"perm","Old Permic"},
		{"phnx","Phoenician"},
		{"phst","Phaistos"},
		{"Plrd","Pollard Phonetic"},
		{"qaaa","Reserved for private use"},
		{"qtzz",""},
		{"roro","Rongorongo"},
		{"runr","Runic"},	//RUNR
		{"shaw","Shavian (Shaw)"},	//SHAW
		{"sinh","Sinha\u00f8"},
		{"syrc","Syriac"},	//SYRC
		{"syrj","Syriac (Western variant)"},	//SYRJ
		{"syrn","Syriac (Eastern variant)"},	//SYRN
		{"syre","Syriac (Estrangelo variant)"},	//SYRE
		{"tagb","Tagbanwa"},
		{"taml","Tamil"},	//TAML
		{"telu","Telugu"},	//TELU
		{"teng","Tengwar"},
		{"tfng","Tifinagh (Berber)"},
		{"tglg","Tagalog"},
		{"thaa","Thaana"},
		{"thai","Thai"},	//THAI
		{"tibt","Tibetan"},	//TIBT
		{"vaii","Vai"},
		{"visp","Visible Speech"},	//VISP
		{"xpeo","Cuneiform, Old Persian"},
		{"xsux","Cuneiform, Sumero-Akkadian"},
		{"xuga","Cuneiform, Ugaritic"},
		{"yiii","Yi"},	//YIII

		{"zxxx","Code for unwritten languages "}, //ZXXX
		{"zyyy","Code for undetermined script"},  //ZYYY
		{"zzzz","Code for uncoded script"},   //ZZZZ
		};

}
