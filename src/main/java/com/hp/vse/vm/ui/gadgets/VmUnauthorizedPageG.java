/*
 * Shows an error page saying that access to a VM host was not authorized. The constructor sets
 * help and styling, takes the title from the VmBPV bundle, and then builds one error message. A
 * missing host gives the no-host message. Otherwise the host and reason are formatted into a
 * message, with a default reason used when none is given. The message goes to the context's error
 * list, and the page content is an empty one-column layout.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.PageG;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The unauthorized access page displays a failure message for
 * operations with a VM host for which authorization was not given.
 */
public class VmUnauthorizedPageG extends PageG {

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private static final String VM_BPV_BUNDLE = 
        "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    private ResourceBundle bundle;

    private static final String SMH_HELP_BUNDLE = 
        "com.hp.vse.vm.ui.gadgets.sys-map";
    private static final String APPLICATION_ID = "vmmgr";
    private static final String TOPIC_ID = "errorMessages";

    /**
     * Constructs a unauthorized access page gadget.
     *
     * @param context  The UI context
     * @param vmHostName The host name
     * @param reason The reason access was not authorized
     */
    public VmUnauthorizedPageG(Context context, String vmHostName,
                               String reason) {
        super(context, "unauthorizedAccess", null);
        bundle = context.getBundle(BUNDLE);
        if (!context.isSimPresent()) {
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }
        context.setHelpApplicationID(APPLICATION_ID);
        context.setHelpTopicID(TOPIC_ID);
        addStyleSheet("" + context.getContextPath() + "/css/vm.css");
        ResourceBundle vmBpvBundle =
            context.getBundle(VM_BPV_BUNDLE);
        String bannerString =
            vmBpvBundle.getString("Title.default.str");
        setTitle(bannerString);
        setBanner1(bannerString);
        setBanner2(bundle.getString("Unauthorized.desc.str"));
        setGoBackLinkEnabled(true);

        makeForm();

        String error;
        // Host is checked first, so the reason is ignored entirely when there is no host.
        if (isEmpty(vmHostName)) {
            error = bundle.getString("NoHost.err");
        } else {
            if (isEmpty(reason)) {
                reason = bundle.
                    getString("Authority.MissingReason.msg");
            }
            // Host becomes argument {0} and reason argument {1} for the format pattern.
            Object args[] = { vmHostName, reason };
            error =
                MessageFormat.format(bundle.getString
                                     ("UnauthorizedAccess.fmt"), args);
        }
        context.addError(error);

        LayoutG layout =
            new LayoutG(context, "unauthorizedAccess_layout", 1);
        setContents(layout);
    }

    /**
     * Only null and "" count as empty; a string of spaces is treated as a real value.
     */
    protected static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

}
