package com.pelterio.dkadu.secretmessage.util;

public class StringUtil {

    /**
     * True when the text is null, empty or only spaces.
     */
    public static boolean isStringNull(String str) {
        // trim drops every character up to U+0020, so text of only tabs or newlines also counts as
        // blank.
        return str == null || str.trim().length() == 0;
    }
}
