// Stand-in for the missing framework class Javascript: helpers for values embedded in page scripts.
package com.hp.vse.ui.glib;

/** Helpers for putting values into JavaScript text. */
public final class Javascript {
    private Javascript() {
    }

    /**
     * Escapes s for use inside a single- or double-quoted JavaScript string literal (backslash,
     * quotes, line ends, "&lt;" and other control characters become escapes).
     */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /** s as a single-quoted JavaScript string literal ('' for null). */
    public static String quote(String s) {
        return "'" + encode(s) + "'";
    }

    /** Script js followed by a statement end when it lacks one (empty for null). */
    public static String statement(String js) {
        String t = js == null ? "" : js.trim();
        if (t.length() > 0 && !t.endsWith(";") && !t.endsWith("}")) {
            t += ";";
        }
        return t;
    }
}
