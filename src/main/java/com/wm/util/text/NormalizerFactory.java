package com.wm.util.text;

/**
 * Gives the Normalizer in use: Unicode compatibility composition (NFKC), as name preparation
 * for internationalised names asks.
 */
public class NormalizerFactory
{
    private static final Normalizer NFKC = new Normalizer()
    {
        public String normalize(String s)
        {
            // NFKC folds compatibility forms, e.g. full-width "Ａ" to "A"; a null s throws
            // NullPointerException.
            return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFKC);
        }
    };

    public static Normalizer getInstance()
    {
        return NFKC;
    }
}
