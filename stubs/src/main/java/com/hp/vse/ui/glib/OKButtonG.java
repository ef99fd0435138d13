// Stand-in for the missing framework class OKButtonG: the OK button that submits the page action.
package com.hp.vse.ui.glib;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.notifiers.ActionNotifier;

/** OK button (name "glib_okButton"): submits the form performing the page action. */
public class OKButtonG extends ButtonG {
    /** Gadget name of the OK button. */
    public static final String NAME = "glib_okButton";

    /** An OK button performing action (null: just submits the form). */
    public OKButtonG(Context context, Action action) {
        super(context, NAME, Type.SUBMIT, null, WidgetDom.res(context, "ButtonOKLabel", "OK"), Size.PRIMARY);
        if (action != null) {
            appendClickNotifier(new ActionNotifier(action));
        }
    }
}
