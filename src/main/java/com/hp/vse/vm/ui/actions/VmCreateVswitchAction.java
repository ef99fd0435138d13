/*
 * Validates a new vswitch name taken from the create-vswitch page, then creates the switch and
 * optionally dedicates and boots it, recording each step's outcome in the context under the three
 * result keys. perform must store the session before createVswitch runs, since the pman name and
 * the discovery lookups both read that field. Name errors are all collected into the context and
 * flag the page invalid, and then no task runs. A failed create or a failed dedicate ends the run
 * early, but a failed boot does not, and only a run that gets past both reaches the final
 * discovery refresh.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.gadgets.VmCreateVswitchLayoutG;
import com.hp.vse.vm.ui.tasks.VmDevMgmtTask;
import com.hp.vse.vm.ui.tasks.VmNetTask;
import com.hp.vse.vm.ui.tasks.VmTask;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Create Vswitch action.
 */

public class VmCreateVswitchAction extends ParameterAction {
    // property keys
    public static final String NEW_SWITCH_CREATE_RESULT    = "vscreateresult";
    /**
     * Dedicate and boot results hold null when that step was not requested, NOT_ATTEMPTED until
     * the step runs, then SUCCESS or FAILURE.
     */
    public static final String NEW_SWITCH_DEDICATE_RESULT  = "vsdedicateresult";
    public static final String NEW_SWITCH_BOOT_RESULT      = "vsbootresult";

    // results
    public static final String SUCCESS       = "success";
    public static final String FAILURE       = "failure";
    /**
     * Stays in place for a requested dedicate or boot step when an earlier failure returns before
     * that step runs.
     */
    public static final String NOT_ATTEMPTED = "notattempted";

    private static final VsLog LOG =
            VsLog.getInstance(VmCreateVswitchAction.class.getName());

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private ResourceBundle bundle;

    /**
     * Longer names are rejected; for example "vswitch01" has nine characters and fails.
     */
    private static final int MAX_VSWITCH_NAME_LENGTH = 8;

    private VsSession session;

    public void perform(Context context, GlibSession vsSession) {
        // Stored for createVswitch, which reads it; calling createVswitch directly without perform
        // leaves it null.
        session = (VsSession)vsSession;
        createVswitch(context);
    }

    public void createVswitch(Context context) {
        bundle = context.getBundle(BUNDLE);
        String pman = VmAction.getPmanName(session);

        String vsName = VmCreateVswitchLayoutG.getVsName(context);
        String vsType = VmCreateVswitchLayoutG.getVsType(context);
        String vsLan = VmCreateVswitchLayoutG.getVsLan(context);
        boolean vsStart = VmCreateVswitchLayoutG.getVsStart(context);

        // Each check below runs even after an earlier one fails, so one submit can report several
        // name errors at once.
        boolean error = false;
        if (null == vsName || vsName.equals("")) {
            LOG.error("Vswitch name not specified, aborting Vswitch creation.");
            context.addError(bundle.getString("CreateVswitch.VSName.error"));
            error = true;
        } else {
            if (vsName.startsWith("-")) {
                LOG.error("Vswitch name entered begins with an '-'.");
                context.addError(
                        bundle.getString("CreateVswitch.VSName.hyphonError"));
                error = true;
            }
            // Allows only letters, digits, dot, hyphen and underscore, so "sw 1" fails on the
            // space. The leading-hyphen check above is separate because this pattern accepts a
            // hyphen anywhere.
            if (!vsName.matches("[a-zA-Z0-9\\.\\-\\_]+")) {
                LOG.error("Vswitch name contains illegal characters.");
                context.addError(
                        bundle.getString("CreateVswitch.VSName.illegalCharError"));
                error = true;
            }
            if (vsName.length() > MAX_VSWITCH_NAME_LENGTH) {
                LOG.error("Vswitch name entered greater than name max length: "
                        + MAX_VSWITCH_NAME_LENGTH + ".");
                context.addError(
                        bundle.getString("CreateVswitch.VSName.lengthError"));
                error = true;
            }
            // check for duplicate vswitch
            VmDiscovery discovery = VmDiscovery.getInstance(session);
            PmanViewNode pmanViewNode = discovery.getPmanContainerViewNode();
            // A switch with the same name already known to discovery under the pman node counts as
            // a duplicate.
            if (pmanViewNode.getVSwitch(vsName) != null) {
                LOG.error("Duplicate vswitch name.");
                context.addError(
                        bundle.getString("CreateVswitch.VSName.duplicateNameError"));
                error = true;
            }
        }

        // set up the page for displaying any error
        VmCreateVswitchLayoutG.setVsNameInvalid(context, error);
        // Returns before any result property is set, so the result keys keep whatever values they
        // had.
        if (error) {
            return;
        }

        // Initialize our property values
        if (vsType.equals(bundle.getString("CreateVswitch.VSType.dedicated"))) {
            // The type is compared against the localized dedicated label, so the page's option
            // text and this bundle entry must match.
            context.setProperty(NEW_SWITCH_DEDICATE_RESULT, NOT_ATTEMPTED);
        } else {
            context.setProperty(NEW_SWITCH_DEDICATE_RESULT, null);
        }
        if (vsStart) {
            context.setProperty(NEW_SWITCH_BOOT_RESULT, NOT_ATTEMPTED);
        } else {
            context.setProperty(NEW_SWITCH_BOOT_RESULT, null);
        }

        // create the error msg
        Object[] args = { vsName };
        boolean ok         = true;
        VmTask task        = null;

        // Likewise, the localized local label selects a switch with no NIC; any other value must
        // name a NIC such as "lan0".
        if (vsLan.equals(bundle.getString("CreateVswitch.VSAdapters.local"))) {
            task = VmNetTask.newCreateLocalSwitchTask(vsName);
        } else {
            int lan = -1;
            // strip the "lan" prefix to get the NIC number
            try {
                // Removes every "lan" substring and parses the rest: "lan2" gives 2, while "eth0"
                // throws and fails creation with a combined bad-NIC and failed-create message.
                lan = Integer.parseInt(vsLan.replaceAll("lan", ""));
            } catch (NumberFormatException nfe) {
                LOG.error("Invalid nicID (" + vsLan + "). Cannot create vswitch: " + vsName);
                LOG.exception(nfe);
                StringBuffer buf = new StringBuffer(
                        bundle.getString("CreateVswitch.badNic.error"));
                buf.append("\n");
                String fmt = bundle.getString("CreateVswitch.failed.fmt");
                String msg = MessageFormat.format(fmt, args);
                buf.append(msg);
                context.addError(buf.toString());

                context.setProperty(NEW_SWITCH_CREATE_RESULT, FAILURE);
                return;
            }

            task = VmNetTask.newCreateSwitchTask(vsName, lan);
        }

        // run the command to create the Vswitch
        String fmt = bundle.getString("CreateVswitch.failed.fmt");
        String msg = MessageFormat.format(fmt, args);
        // The formatted message is what the task reports if it fails; a false return sets FAILURE
        // and leaves dedicate and boot at their initial values.
        ok = task.run(pman, session, context, msg);
        if (!ok) {
            context.setProperty(NEW_SWITCH_CREATE_RESULT, FAILURE);
            return;
        }
        // SUCCESS!!!
        context.setProperty(NEW_SWITCH_CREATE_RESULT, SUCCESS);

        // set the dedicated status
        if (vsType.equals(bundle.getString("CreateVswitch.VSType.dedicated"))) {
            fmt = bundle.getString("CreateVswitch.dedicate.failed.fmt");
            msg = MessageFormat.format(fmt, args);
            VmDevMgmtTask dbTask = new VmDevMgmtTask();
            dbTask.addShareModification(vsName, false);
            // A failed dedicate returns before boot and before the discovery refresh, even though
            // the switch already exists.
            ok = dbTask.run(pman, session, context, msg);
            if (!ok) {
                context.setProperty(NEW_SWITCH_DEDICATE_RESULT, FAILURE);
                return;
            }
            // SUCCESS!!!
            context.setProperty(NEW_SWITCH_DEDICATE_RESULT, SUCCESS);
        }

        // boot the switch
        if (vsStart) {
            fmt = bundle.getString("CreateVswitch.boot.failed.fmt");
            msg = MessageFormat.format(fmt, args);
            task = VmNetTask.newBootSwitchTask(vsName);
            ok = task.run(pman, session, context, msg);
            if (!ok) {
                // if this task results in failure it does not prohibit
                // the vswitch creation.
                context.setProperty(NEW_SWITCH_BOOT_RESULT, FAILURE);
            } else {
                // SUCCESS!!!
                context.setProperty(NEW_SWITCH_BOOT_RESULT, SUCCESS);
            }
        }
        //new vswitch is up- refresh discovery (smh) data
        VmDiscovery.getInstance(session).updateVswitchData(true);
    }
}
