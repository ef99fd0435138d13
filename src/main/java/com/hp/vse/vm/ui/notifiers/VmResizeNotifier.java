package com.hp.vse.vm.ui.notifiers;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.notifiers.Notifier;

/**
 * Emits a call to the client-side scrolling window resize function, passing the height
 * (chosen by browser) and width already taken by other parts of the page so that the
 * scrolling region can fill the rest of the window.
 */
public class VmResizeNotifier implements Notifier {
    private final Context context;
    private final int ieHeightAlreadyTaken;
    private final int mozHeightAlreadyTaken;
    private final int windowWidthAlreadyTaken;
    private final String scrollRegionName;

    /**
     * Constructor.
     *
     * @param context the gadget context
     * @param ieHeightAlreadyTaken the window height already taken when the browser is MSIE
     * @param mozHeightAlreadyTaken the window height already taken for other browsers
     * @param windowWidthAlreadyTaken the window width already taken
     * @param scrollRegionName the name of the scrolling region to resize
     */
    public VmResizeNotifier(Context context,
                            int     ieHeightAlreadyTaken,
                            int     mozHeightAlreadyTaken,
                            int     windowWidthAlreadyTaken,
                            String  scrollRegionName) {
        // The assert runs only when assertions are enabled. Otherwise a null context fails later,
        // in emit.
        assert (context != null);

        this.context = context;
        this.ieHeightAlreadyTaken = ieHeightAlreadyTaken;
        this.mozHeightAlreadyTaken = mozHeightAlreadyTaken;
        this.windowWidthAlreadyTaken = windowWidthAlreadyTaken;
        this.scrollRegionName = scrollRegionName;
    }

    /**
     * Returns an emitted function call string.
     *
     * @return the emitted string
     */
    public String emit() {
        // The browser is checked each time emit runs, not when the notifier is built.
        int windowHeightAlreadyTaken = context.isBrowserMSIE()?
                                        ieHeightAlreadyTaken:mozHeightAlreadyTaken;
        // E.g. region "scroll", MSIE height 120 and width 10 give
        // resizeToFillWindow('scroll',120,10);
        final String func = "resizeToFillWindow(" +
                            "'" + scrollRegionName + "'," +
                            windowHeightAlreadyTaken + "," +
                            windowWidthAlreadyTaken + ");";
        return func;
    }
}

// vim: expandtab:tw=100
