/*
 * Publishes, as a ListResourceBundle, the supported culture info names and two tables that
 * translate the few names whose RFC 3066 spelling differs. getContents gives ListResourceBundle
 * the key/value rows. Callers fetch each array by the key string listed in contents and cast it
 * back to String[] or String[][].
 */
package com.wm.g11n.util.data;

import java.util.ListResourceBundle;

/** This class contains the supported culture info names in an array,
and supporting data in other structures.
 */
public class cultureInfoData extends ListResourceBundle
{
    /**
     * Names are lowercase and hyphen-separated: language first, then region, and for a few a
     * script suffix such as az-az-cyrl. The list starts with an empty name. Entries like zh-chs,
     * zh-cht and en-cb are culture info spellings, which the mapping tables convert to zh-hans,
     * zh-hant and en-crb.
     */
    static final String [] supportedLocales = {""
    ,"af"
    ,"af-za"   
    ,"ar"
    ,"ar-ae"
    ,"ar-bh"
    ,"ar-dz"   
    ,"ar-eg"   
    ,"ar-iq"   
    ,"ar-jo"
    ,"ar-kw"   
    ,"ar-lb"
    ,"ar-ly"   
    ,"ar-ma"   
    ,"ar-om"
    ,"ar-qa"   
    ,"ar-sa"   
    ,"ar-sy"   
    ,"ar-tn"   
    ,"ar-ye"   
    ,"az"      
    ,"az-az-cyrl"
    ,"az-az-latn"
    ,"be"      
    ,"be-by"   
    ,"bg"      
    ,"bg-bg"   
    ,"ca"      
    ,"ca-es"   
    ,"cs"      
    ,"cs-cz"   
    ,"da"
    ,"da-dk"   
    ,"de"
    ,"de-at"   
    ,"de-ch"   
    ,"de-de"   
    ,"de-li"   
    ,"de-lu"
    ,"div"     
    ,"div-mv"  
    ,"el"      
    ,"el-gr"   
    ,"en"      
    ,"en-au"   
    ,"en-bz"   
    ,"en-ca"   
    ,"en-cb"   
    ,"en-gb"   
    ,"en-ie"   
    ,"en-jm"   
    ,"en-nz"   
    ,"en-ph"   
    ,"en-tt"   
    ,"en-us"   
    ,"en-za"   
    ,"en-zw"   
    ,"es"      
    ,"es-ar"   
    ,"es-bo"   
    ,"es-cl"
    ,"es-co"   
    ,"es-cr"   
    ,"es-do"   
    ,"es-ec"   
    ,"es-es"   
    ,"es-gt"
    ,"es-hn"   
    ,"es-mx"   
    ,"es-ni"   
    ,"es-pa"   
    ,"es-pe"   
    ,"es-pr"   
    ,"es-py"   
    ,"es-sv"   
    ,"es-uy"   
    ,"es-ve"   
    ,"et"      
    ,"et-ee"   
    ,"eu"      
    ,"eu-es"   
    ,"fa"      
    ,"fa-ir"   
    ,"fi"      
    ,"fi-fi"   
    ,"fo"      
    ,"fo-fo"   
    ,"fr"
    ,"fr-be"   
    ,"fr-ca"   
    ,"fr-ch"   
    ,"fr-fr"   
    ,"fr-lu"   
    ,"fr-mc"   
    ,"gl"      
    ,"gl-es"   
    ,"gu"      
    ,"gu-in"   
    ,"he"      
    ,"he-il"   
    ,"hi"      
    ,"hi-in"   
    ,"hr"      
    ,"hr-hr"   
    ,"hu"      
    ,"hu-hu"   
    ,"hy"       
    ,"hy-am"   
    ,"id"      
    ,"id-id"   
    ,"is"      
    ,"is-is"   
    ,"it"
    ,"it-ch"   
    ,"it-it"   
    ,"ja"      
    ,"ja-jp"   
    ,"ka"      
    ,"ka-ge"   
    ,"kk"      
    ,"kk-kz"   
    ,"kn"      
    ,"kn-in"   
    ,"ko"      
    ,"ko-kr"
    ,"kok"      
    ,"kok-in"   
    ,"ky"      
    ,"ky-kz"   
    ,"lt"      
    ,"lt-lt"   
    ,"lv"      
    ,"lv-lv"   
    ,"mk"      
    ,"mk-mk"   
    ,"mn"      
    ,"mn-mn"   
    ,"mr"      
    ,"mr-in"   
    ,"ms"      
    ,"ms-bn"   
    ,"ms-my"   
    ,"nb-no"   
    ,"nl"
    ,"nl-be"   
    ,"nl-nl"   
    ,"nn-no"   
    ,"no"
    ,"pa"      
    ,"pa-in"   
    ,"pl"      
    ,"pl-pl"   
    ,"pt"      
    ,"pt-br"   
    ,"pt-pt"   
    ,"ro"
    ,"ro-ro"   
    ,"ru"      
    ,"ru-ru"   
    ,"sa"      
    ,"sa-in"   
    ,"sk"      
    ,"sk-sk"   
    ,"sl"
    ,"sl-si"   
    ,"sq"      
    ,"sq-al"   
    ,"sr-sp-cyrl"
    ,"sr-sp-latn"
    ,"sv"      
    ,"sv-fi"   
    ,"sv-se"   
    ,"sw"       // Swahili
    ,"sw-ke"   
    ,"syr"      
    ,"syr-sy"  
    ,"ta"      
    ,"ta-in"   
    ,"te"      
    ,"te-in"   
    ,"th"      
    ,"th-th"   
    ,"tr"
    ,"tr-tr"   
    ,"tt"      
    ,"tt-ru"   
    ,"uk"      
    ,"uk-ua"   
    ,"ur"      
    ,"ur-pk"   
    ,"uz"       
    ,"uz-uz-cyrl"
    ,"uz-uz-latn"
    ,"vi"      
    ,"vi-vn"   
    ,"zh-chs"  // Chinese, simplified
    ,"zh-cht"  // Chinese, traditional
    ,"zh-cn"   
    ,"zh-hk"    
    ,"zh-mo"    
    ,"zh-sg"   
    ,"zh-tw"
    };

    /* culture info names, mappings from CI to 3066 */
    final static String [][] specialMappingsCultureInfoTo3066 = 
    {
        { "zh-chs",     "zh-hans" }, 
        { "zh-cht",     "zh-hant" },
        { "en-cb",      "en-crb"  }
    };

    /* culture info names, mappings from 3066 to CI */
    final static String [][] specialMappings3066toCultureInfo = 
    {
        { "zh-hans",   "zh-chs"    }, 
        { "zh-hant",   "zh-cht"    },
        { "en-crb",    "en-cb"     }
    };

    /**
     * These key strings are the only lookup names for the three arrays, so renaming one breaks
     * every getObject call that uses the old key. The two mapping tables are row-by-row inverses
     * of each other, so a pair added to one needs its reversed pair in the other.
     */
    final static Object [][] contents =
    {
        { "supportedLocales", supportedLocales },
        { "specialMappingsCultureInfoTo3066", specialMappingsCultureInfoTo3066 },
        { "specialMappings3066toCultureInfo", specialMappings3066toCultureInfo }
    };

    /**
     * ListResourceBundle takes its keys and values from these rows. Each row is a two-element
     * array of a key string and its value.
     */
    protected Object[][] getContents()
    {
        return contents;
    }
}
