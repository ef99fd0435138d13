/*
 * Starts an asynchronous migration for each VM selected in the migrate wizard, using the wizard's
 * target host and its delete-from-source choice. Each guest gets its own task, which is registered
 * as that guest's completion listener and queued on the shared async executor.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.gadgets.VmMigrateWizardG;
import com.hp.vse.vm.ui.tasks.VmAssyncToolExecution;
import com.hp.vse.vm.ui.tasks.VmMigrateTask;
import com.hp.vse.vm.ui.tasks.VmMigrateTaskFactory;

import java.io.IOException;
import java.util.List;

public class VmMigrateAction extends Action {

    public static final VsLog LOG =
            VsLog.getInstance(VmMigrateAction.class);

    public void perform(Context context, GlibSession session) throws IOException {

        String targetName = VmMigrateWizardG.getTargetHostName();
        List<VmViewNode> vms = VmMigrateWizardG.getSelectedMigratableVmViewNode();
        Boolean delete = VmMigrateWizardG.isDeleteGuestFromSourceHost();

        if (null == vms || vms.isEmpty()) {
            return;
        }
        for(VmViewNode guest : vms) {
            VmMigrateTask task =
                VmMigrateTaskFactory.newVmMigrateTask(guest,targetName, delete.booleanValue(), (VsSession)session, context);
            // The factory may return null; that guest is only logged at debug level and the loop
            // goes on with the rest.
            if(task != null) {
                VmAssyncToolExecution toolExec = VmAssyncToolExecution.getInstance();
                task.addTaskCompletionEventListener(guest);
                toolExec.addTask(task);
                // execute is called after each addTask rather than once after the loop.
                toolExec.execute();
            } else {
                LOG.debug("VmMigrateAction failed for guest: " + guest.getGuestName());
            }
        }
    }
}
