// Stand-in for the missing framework class CancelButtonG: the Cancel button that returns to the calling page.
package com.hp.vse.ui.glib;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.notifiers.ActionNotifier;

/** Cancel button (name "glib_cancelButton"): performs its action, by default a ReturnAction. */
public class CancelButtonG extends ButtonG {
    /** Gadget name of the Cancel button. */
    public static final String NAME = "glib_cancelButton";

    /** A Cancel button returning to the calling page. */
    public CancelButtonG(Context context) {
        this(context, null);
    }

    /** A Cancel button performing action (null: return to the calling page). */
    public CancelButtonG(Context context, Action action) {
        super(context, NAME, Type.GENERIC, null, WidgetDom.res(context, "ButtonCancelLabel", "Cancel"),
            Size.PRIMARY);
        appendClickNotifier(new ActionNotifier(action != null ? action : new ReturnAction()));
    }
}
