// Stand-in for the missing framework class SubmitFormNotifier: submits the page form without an action.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.PageG;

/** Submits the page's form (mainForm). */
public class SubmitFormNotifier implements Notifier {
    /** Creates the notifier. */
    public SubmitFormNotifier() {
    }

    /** The page's form submit command ({@link PageG#getFormSubmitCommand()}). */
    public String emit() {
        return PageG.getFormSubmitCommand();
    }
}
