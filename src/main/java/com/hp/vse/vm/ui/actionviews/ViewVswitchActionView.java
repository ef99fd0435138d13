/*
 * Makes a link-style action for one virtual switch: the unchanged switch name is the label, the
 * hover text comes from the VswitchLink.hover.fmt pattern, and a ViewVswitchAction built from pman
 * and the name runs on click.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.ui.actionviews.ActionView;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.vm.ui.actions.ViewVswitchAction;

import java.text.MessageFormat;

public class ViewVswitchActionView extends ActionView {

    public ViewVswitchActionView(Context context, String pman,
            String vswitch) {
        super(vswitch,
                getHoverText(context, "VswitchLink.hover.fmt", vswitch),
                new ViewVswitchAction(pman, vswitch));
    }

    // Get the hover text.
    private static String getHoverText(Context context,
            String formatKey, String vswitch) {
        String hoverText =
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString(formatKey);
        // The one-element array supplies the switch name for {0} in the pattern.
        Object[] formatArgs = new Object[] { vswitch };
        return MessageFormat.format(hoverText, formatArgs);
    }

}
