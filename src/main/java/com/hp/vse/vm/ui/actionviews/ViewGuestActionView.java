/*
 * Makes a link-style action for one guest: the label is the shortened guest name, the hover text
 * comes from the VmLink.hover.fmt pattern, and a ViewGuestAction built from pman and guestAssoc
 * runs on click.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.ui.actionviews.ActionView;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.vm.ui.actions.ViewGuestAction;

import java.text.MessageFormat;

public class ViewGuestActionView extends ActionView {

    public static final int MAX_NAME_LENGTH = 30;

    public ViewGuestActionView(Context context, String pman, String guestName,
            String guestAssoc) {
        // The label is cut to at most 30 characters by Gadget.getTruncatedString, but the hover
        // text keeps the full name.
        super(Gadget.getTruncatedString(guestName, MAX_NAME_LENGTH),
                getHoverText(context, "VmLink.hover.fmt", guestName),
                new ViewGuestAction(pman, guestAssoc));
    }

    // Get the hover text.
    private static String getHoverText(Context context,
            String formatKey, String guestName) {
        String hoverText =
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString(formatKey);
        Object[] formatArgs = new Object[] { guestName };
        // MessageFormat puts guestName in place of {0}: a pattern "Open {0}" with "vm7" gives
        // "Open vm7". Apostrophes in the pattern must be doubled to appear.
        return MessageFormat.format(hoverText, formatArgs);
    }

}
