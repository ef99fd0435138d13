// Stand-in for the missing framework's own strings: the default (English) framework resource bundle.
package com.hp.vse.ui.glib;

import java.util.ListResourceBundle;

/** Framework-level strings returned by {@link Context#getResource(String)}. */
public class GlibResources extends ListResourceBundle {
    /** The key/value pairs. */
    @Override
    protected Object[][] getContents() {
        return new Object[][] {
            {"ButtonOKLabel", "OK"},
            {"ButtonCancelLabel", "Cancel"},
            {"ButtonCloseLabel", "Close"},
            {"ButtonNextLabel", "Next >>"},
            {"ButtonBackLabel", "<< Back"},
            {"ButtonFinishLabel", "Finish"},
            {"GoBackLabel", "Go back"},
            {"WizardStepFormat", "Step {0} of {1}: {2}"},
            {"SelectionDoesNotFit", "The current selection does not fit this action."},
            {"ActionExpired", "The page was out of date; please try again."},
        };
    }
}
