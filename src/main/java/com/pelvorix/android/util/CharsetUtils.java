package com.pelvorix.android.util;

/**
 * The charsets that archive entry names are offered in, for archives written without UTF-8 names.
 */
public class CharsetUtils {

    /** Charset names, the default first; the rows of the charset_names array. */
    public static final String[] defaults = {"UTF-8", "GBK", "Big5", "Shift_JIS", "EUC-KR", "windows-1252"};
}
