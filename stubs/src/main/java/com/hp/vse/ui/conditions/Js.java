// Helper of the stand-in conditions: quoting of strings embedded in emitted JavaScript.
package com.hp.vse.ui.conditions;

/** Builds single-quoted JavaScript string literals. */
final class Js {
    private Js() {
    }

    /** s as a single-quoted JavaScript literal. */
    static String quote(String s) {
        StringBuilder b = new StringBuilder(s.length() + 2).append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                b.append('\\').append(c);
            } else if (c == '<' || c == '>' || c == '&' || c < 0x20) {
                b.append(String.format("\\x%02X", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('\'').toString();
    }
}
