// Stand-in for the missing framework interface Populater: fills a gadget just before it is rendered.
package com.hp.vse.ui.glib;

/** Fills a gadget (e.g. the selected pane of a TabG) just before it is rendered. */
public interface Populater {
    /** Fills the gadget. */
    void populate(Gadget gadget);
}
