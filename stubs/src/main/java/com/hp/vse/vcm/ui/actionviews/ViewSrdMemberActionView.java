// Stand-in for the missing framework class ViewSrdMemberActionView: the link to a workload's shared resource domain page.
package com.hp.vse.vcm.ui.actionviews;

import com.hp.vse.model.VsWorkload;
import com.hp.vse.ui.actions.GoToAction;
import com.hp.vse.ui.actionviews.ActionView;
import com.hp.vse.ui.glib.Context;

import java.text.MessageFormat;

/** Opens the shared resource domain page of a workload (its SRD page URL). */
public class ViewSrdMemberActionView extends ActionView {

    private static final String COMMON_BUNDLE = "com.hp.vse.vcm.ui.Common";

    /**
     * Creates the view.
     *
     * @param context the context
     * @param workload a workload with an SRD page URL
     */
    public ViewSrdMemberActionView(Context context, VsWorkload workload) {
        super(format(context, "SrdMember.Label", workload), format(context, "SrdMember.Description", workload),
            new GoToAction(workload.getSRDPageURL()));
    }

    private static String format(Context context, String key, VsWorkload workload) {
        return MessageFormat.format(context.getBundle(COMMON_BUNDLE).getString(key),
            new Object[] {workload.getName()});
    }
}
