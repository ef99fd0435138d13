// Stand-in for the missing framework class BreakableStringG: text that may wrap at given characters.
package com.hp.vse.ui.glib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A StringG whose text may wrap after any of the break characters once a line would exceed maxLen characters:
 * a {@code <wbr>} is inserted there (or after maxLen characters when no break character occurs). Text no longer
 * than maxLen is rendered unchanged.
 */
public class BreakableStringG extends StringG {
    private final String breakChars;
    private final int maxLen;

    /** Text that may wrap after the characters in breakChars, keeping lines near maxLen characters. */
    public BreakableStringG(Context context, String name, String text, String breakChars, int maxLen) {
        super(context, name, text);
        this.breakChars = breakChars == null ? "" : breakChars;
        this.maxLen = maxLen;
    }

    @Override
    void renderText(Document document, Element parent, String text) {
        if (text == null || maxLen <= 0 || text.length() <= maxLen) {
            super.renderText(document, parent, text);
            return;
        }
        StringBuilder line = new StringBuilder();
        int lastBreak = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            line.append(c);
            if (breakChars.indexOf(c) >= 0) {
                lastBreak = line.length();
            }
            if (line.length() >= maxLen) {
                int cut = lastBreak > 0 ? lastBreak : line.length();
                WidgetDom.text(parent, line.substring(0, cut));
                parent.appendChild(document.createElement("wbr"));
                String rest = line.substring(cut);
                line.setLength(0);
                line.append(rest);
                lastBreak = -1;
            }
        }
        WidgetDom.text(parent, line.toString());
    }
}
