// Stand-in for the missing framework class GadgetWriter: the text sink of Gadget.emit.
package com.hp.vse.ui.glib;

import java.io.IOException;
import java.io.Writer;

/** Text sink that gadgets write raw HTML to in {@link Gadget#emit(GadgetWriter)}. */
public class GadgetWriter {
    private final Writer out;

    /** Writes to the given writer. */
    public GadgetWriter(Writer out) {
        this.out = out;
    }

    /** Writes s. */
    public void print(String s) throws IOException {
        out.write(String.valueOf(s));
    }

    /** Writes s and a line end. */
    public void println(String s) throws IOException {
        out.write(String.valueOf(s));
        out.write("\n");
    }
}
