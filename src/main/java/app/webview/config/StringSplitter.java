package app.webview.config;

import java.util.regex.Pattern;

public class StringSplitter {
    /** Splits text at each occurrence of delimiter, taken literally; null gives null. */
    public static String[] split(String text, String delimiter) {
        if (text == null) {
            return null;
        }
        // Quoting makes "." or "|" match literally; trailing empty parts are dropped, so "a|b||"
        // gives [a, b].
        return text.split(Pattern.quote(delimiter));
    }
}
