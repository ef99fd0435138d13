/*
 * Action that deletes the log file of the VM node currently held by the migration error table.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.gadgets.VmMigrationErrorTableG;

import java.io.IOException;

public class VmDeleteErrorFileAction extends Action {

    public static int count = 0;

    public static final VsLog LOG =
            VsLog.getInstance(VmDeleteErrorFileAction.class);

    private String filename;

    /**
     * Set filename of this file
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void perform(Context context, GlibSession session) throws IOException {
        // The target node comes from the error table's static state, so that table must hold a
        // current node before this runs.
        VmMigrationErrorTableG.getCurrentVmViewNode().deleteVmLogFile();
    }
}
