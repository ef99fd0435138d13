// Helper of the stand-in notifiers: quoting of values embedded in emitted JavaScript.
package com.hp.vse.ui.notifiers;

/** Builds single-quoted JavaScript string literals. */
final class JsText {
    private JsText() {
    }

    /** s as a single-quoted JavaScript literal ('' for null). */
    static String quote(String s) {
        if (s == null) {
            return "''";
        }
        StringBuilder b = new StringBuilder(s.length() + 2);
        b.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': b.append("\\\\"); break;
                case '\'': b.append("\\'"); break;
                case '"': b.append("\\\""); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '<': b.append("\\x3C"); break;
                case '>': b.append("\\x3E"); break;
                case '&': b.append("\\x26"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        b.append('\'');
        return b.toString();
    }

    /** A JavaScript array literal of the elements' strings (toString); [] for null. */
    static String array(java.util.Collection<?> items) {
        StringBuilder b = new StringBuilder("[");
        if (items != null) {
            for (Object o : items) {
                if (b.length() > 1) {
                    b.append(',');
                }
                b.append(quote(o == null ? null : o.toString()));
            }
        }
        return b.append(']').toString();
    }

    /** Joins JavaScript statements, adding a ';' where the previous one lacks an end. */
    static void appendStatement(StringBuilder b, String js) {
        if (js == null) {
            return;
        }
        String t = js.trim();
        if (t.length() == 0) {
            return;
        }
        b.append(t);
        char last = t.charAt(t.length() - 1);
        if (last != ';' && last != '}') {
            b.append(';');
        }
    }
}
