package com.dranomex.epictools;

/** Text helpers for configured strings. */
final class TextUtil {

    /** The colour and format codes that may follow an & (upper case is accepted too). */
    private static final String CODES = "0123456789abcdefklmnorx";

    private TextUtil() {}

    /** Translates & colour codes such as "&bEpic" into the § codes the client shows. */
    static String color(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
