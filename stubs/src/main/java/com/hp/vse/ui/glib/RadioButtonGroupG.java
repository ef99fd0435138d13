// Stand-in for the missing framework class RadioButtonGroupG: a radio group whose value lives in the context state.
package com.hp.vse.ui.glib;

/** A radio button group; its value (the selected button's value) is the context state under its name. */
public class RadioButtonGroupG extends OptionGroupG {

    /**
     * A group.
     *
     * @param initialValue value selected when nothing is stored ("" for none)
     * @param unused not used (always true in callers)
     */
    public RadioButtonGroupG(Context context, String name, String initialValue, boolean unused) {
        super(context, name, initialValue);
    }
}
