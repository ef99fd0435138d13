// Stand-in for the missing framework class CompoundAction: runs several actions in order.
package com.hp.vse.ui.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/**
 * Runs its actions in order. With stop-on-error it stops after the first action during which
 * errors were added to the context.
 */
public class CompoundAction extends Action {
    private final List<Action> actions = new ArrayList<Action>();
    private boolean stopOnError;

    /** Creates the action of first, then second. */
    public CompoundAction(Action first, Action second) {
        actions.addAll(Arrays.asList(first, second));
    }

    /** When true, an action that adds errors stops the rest. */
    public void setStopOnError(boolean stop) {
        stopOnError = stop;
    }

    /** Performs the actions in order. */
    @Override
    public void perform(Context context, GlibSession session) throws IOException {
        for (Action a : actions) {
            if (a == null) {
                continue;
            }
            int before = context.getErrors().size();
            a.perform(context, session);
            if (stopOnError && context.getErrors().size() > before) {
                return;
            }
        }
    }
}
