/*
 * Builds the second step of a guest migration wizard: a preview of the commands that will run,
 * plus notes naming the guests left out of them. The constructor fills the static name lists from
 * inherited getters. getSelectedMigratableVmViewNode then prunes the wizard's selection list by
 * those lists and by guests already running on the target. The nested command table turns each
 * remaining guest into a task and sorts its command into an online or an offline table. When the
 * host cannot migrate online, the guest goes into a not-allowed list instead, which the
 * constructor then reports as a note.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.SpacerG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.tasks.VmMigrateTask;
import com.hp.vse.vm.ui.tasks.VmMigrateTaskFactory;
import com.hp.vse.vm.ui.tasks.VmOnlineMigrateHpvmTask;
import com.hp.vse.vm.ui.tasks.VmOnlineMigratePackageTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VmMigrateCommandPreviewLayoutG extends VmTaskLayoutG {

    /**
     * These lists are static, so every instance and every caller of the static pruning method
     * shares them. Each constructor overwrites them, and a constructor must have run before the
     * pruning method, which reads them without a null check.
     */
    private static List<String> notRunnableVms;
    private static List<String> stoppedVms;
    private static List<String> gwlmUnstartableVms;
    private static List<String> migratingVms;
    private static List<String> migrationDisabledVms;
    private static List<String> EFIvms;
    private static List<String> remotelyStartedPackages;
    /**
     * Filled by the pruning method, not by a getter: each call appends the names of remotely
     * started packages found running on the target host.
     */
    private static List<String> alreadyRunningInTheTarget;
    public static final String HELP_ID = "migrateVM-step2";

    public VmMigrateCommandPreviewLayoutG(
            VmViewController controller, String name) {
        super(controller, name);


        notRunnableVms = getNotRunnableVms();
        stoppedVms = getStoppedVms();
        EFIvms = getVmsInEFI();
        gwlmUnstartableVms = getGwlmUnstartableVms();
        migratingVms = getMigratingVms();
        migrationDisabledVms = getDisabledForMigrationVms();
        remotelyStartedPackages = getRemotelyStartedPackages();
        // Created before the first pruning call below, because that call appends to it.
        alreadyRunningInTheTarget = new ArrayList<String>();
        
        stoppedVms.removeAll(notRunnableVms);
        int row = -1;

        addTableAttr("cellpadding", "10");
        addTableAttr("style", "position:relative; top:15px");
        // This call also prunes the selection and fills alreadyRunningInTheTarget. The
        // instructions and time warning appear only if at least one guest remains.
        if(getSelectedMigratableVmViewNode().size()>0) {
        StringG str1 = new StringG(controller.getContext(), "label_1", tasksBundle.getString("migrate.instructions.msg"));
        str1.setBold(true);
        StringG str2 = new StringG(controller.getContext(), "label_2", tasksBundle.getString("Task.vm.timeWarning.str"));

        setCell(++row, 0, str1);
        setCell(++row, 0, str2);
        }

        new LayoutG(controller.getContext(), "vmCmdPreviewTableLayout", 1);

        int cmdRow = -1;

        // Building this table calls the pruning method again and fills notAllowedToOnlineMigrate,
        // which the note logic below reads, so it has to come first.
        CommandPreviewLayoutG cmds = new CommandPreviewLayoutG(context, "cmdTable");
        setCell(++row, 0, cmds);

        // If restricted guest migration is not allowed, do not allow the associated VMs to be online-migrated.
        if((!MainPageG.getPmanViewNodeInstance().isHostEnabledForOnlineMigration())
        && (cmds.notAllowedToOnlineMigrate.size()>0 || migrationDisabledVms.size()>0)){
        	 // The disabled guests are merged into the refused list, so one note names both
        	 // groups; for example, refused tasks for g1 and g2 plus disabled g3 give a single
        	 // note listing g1, g2 and g3.
        	 cmds.notAllowedToOnlineMigrate.addAll(migrationDisabledVms);
        	 addNote(++row, "migrate.disabled.note",
                     (ArrayList) cmds.notAllowedToOnlineMigrate);
        }
        else{
        	// The nested table needs the host both enabled and licensed, so an enabled but
        	// unlicensed host with two online tasks lands here with both names.
        	if((!MainPageG.getPmanViewNodeInstance().isHostLicensedForOnlineMigration())
        			&& cmds.notAllowedToOnlineMigrate.size()>0){
    	        addNote(++row, "migrate.notlicensed.note",
    	                (ArrayList) cmds.notAllowedToOnlineMigrate);
        	}
        }
        if (!notRunnableVms.isEmpty()) {
            addNote(++row, "migrate.NotRunnable.note", getNotRunnableVms());
        }
        // Guests disabled for migration on a host that allows online migration
        if((!migrationDisabledVms.isEmpty())
        		&& (MainPageG.getPmanViewNodeInstance().isHostEnabledForOnlineMigration())
        		&& (MainPageG.getPmanViewNodeInstance().isHostLicensedForOnlineMigration())){
        	 // When the host is not enabled, these names were already merged into the disabled
        	 // note above.
        	 addNote(++row, "migrate.guest.disabled.note",
                     (ArrayList) getDisabledForMigrationVms());
        }
        
        if (!migratingVms.isEmpty()) {
            addNote(++row, "migrate.already.migrating.note", getMigratingVms());
        }

        if (!EFIvms.isEmpty()) {
            addNote(++row, "migrate.efi.note",
                    (ArrayList) getVmsInEFI());
        }
        // Holds names from every pruning call made while this step was built, including the nested
        // table's calls.
        if(!alreadyRunningInTheTarget.isEmpty()) {
	        addNote(++row, "migrate.already.running.note",
	                (ArrayList) alreadyRunningInTheTarget);
        }


        setCell(++row, 0, new SpacerG(context, "spacer_bottom", 10, 10));
    }

    @Override
    protected String getNoCommandsMessage() {
        return "";
    }

    public String getStepDescription() {
        return VmMigrateWizardG.getString("migration.wizard.command.preview.label");
    }

	/**
	 * Works on the list object held by the select-target layout, so the final removeAll shrinks
	 * the wizard's selection in place and returns that same list. A guest is excluded if its name
	 * is in any of five static lists, or if it is a remotely started package whose active host
	 * matches the target. For example, selection g1, g2 with g2 in the EFI list returns [g1] and
	 * leaves the selection as [g1].
	 */
	public static List<VmViewNode> getSelectedMigratableVmViewNode() {
		List<VmViewNode> excludedGuests = new ArrayList<VmViewNode>();
		List<VmViewNode> migratableGuests = VmMigrateWizardG.getSelectedGuestsVmViewNodes();
        Iterator<VmViewNode> gcIter = migratableGuests.iterator();
        VmViewNode node =null;
        String vmname = null;
        while (gcIter.hasNext()) {
        	node = gcIter.next();
        	vmname = node.getGuestName();
        	if(notRunnableVms.contains(vmname)
        			|| gwlmUnstartableVms.contains(vmname)
        			|| migratingVms.contains(vmname)
        			|| migrationDisabledVms.contains(vmname)
        			|| EFIvms.contains(vmname)){
        		excludedGuests.add(node);
        	}
            if (remotelyStartedPackages.contains(vmname) && isAlreadRunningInTheTarget(node)) {
            	alreadyRunningInTheTarget.add(vmname);
                excludedGuests.add(node);
            }
        }
        // Removal waits until after the loop because changing the list while its iterator is in
        // use would make the iterator throw.
        migratableGuests.removeAll(excludedGuests);
        return migratableGuests;		
	}

	/**
	 * Matches by containment, not equality, against the active host name or its IP address; target
	 * "hostA" matches an active host "hostA.lab". The target host must be non-null for indexOf.
	 */
	private static boolean isAlreadRunningInTheTarget(VmViewNode node) {
		String targetHost = VmMigrateWizardG.getTargetHostName();
		if ((node.getActiveVmHost().indexOf(targetHost) >= 0) || (node.getActiveVmHostIpAddress().indexOf(targetHost) >= 0) ) {
			return true;
		}
		return false;
	}

    private class CommandPreviewLayoutG extends LayoutG {
        /**
         * Names of guests whose online task was refused because the host is not both enabled and
         * licensed; the outer constructor reads it to choose its note.
         */
        List<String> notAllowedToOnlineMigrate = new ArrayList<String>();

        public CommandPreviewLayoutG(Context context, String name) {
            super(context, name, 1);

            String cmdPreviewLabel = VmMigrateWizardG.getString("migration.wizard.command.preview.label");
            StringG noCmdLabel = new StringG(context, "noCmdLabel",
                    VmMigrateWizardG.getString("migration.wizard.no.command.preview"));

            // Online guests table layout
            LayoutG onlineCmdsTable = new LayoutG(context, "onlineCmdsTable", 1);
            // Row 0 of each table is kept for its title, so commands start at row 1 and a count
            // above 0 means the table holds commands.
            int onlineRow = 0;

            // Offline guests table layout
            LayoutG offlineCmdsTable = new LayoutG(context, "offlineCmdsTable", 1);
            int offlineRow = 0;

            // All Commands Table
            int allCmdsTable = -1;
            LayoutG allCmdsPreviewTable = new LayoutG(context, "allCmdsPreviewTable", 1);

            // Detail Table for commands preview
            DetailTableG table = new DetailTableG(context, "CmdPreviewDetailTable");

            List<VmViewNode> migratableVms = VmMigrateCommandPreviewLayoutG.getSelectedMigratableVmViewNode();
            List<VmViewNode> notAllowed = new ArrayList<VmViewNode>();

            if (migratableVms.size() > 0) {
                for (VmViewNode vm : migratableVms) {
                    VmMigrateTask task = VmMigrateTaskFactory.newVmMigrateTask(vm,
                            VmMigrateWizardG.getTargetHostName(),
                            VmMigrateWizardG.isDeleteGuestFromSourceHost());

                    // 	Put commands into separate tables of online and offline commands
                    if (task instanceof VmOnlineMigratePackageTask || task instanceof VmOnlineMigrateHpvmTask) {
                        // If either flag is false, the guest gets no preview command and is
                        // recorded as not allowed.
                        if(MainPageG.getPmanViewNodeInstance().isHostEnabledForOnlineMigration()
                        		&& MainPageG.getPmanViewNodeInstance().isHostLicensedForOnlineMigration()){
	                    		onlineCmdsTable.setCell(
	                                    ++onlineRow,
	                                    0,
	                                    new StringG(context, "cmdOnlineStr_" + onlineRow, task.getPreviewCommandForUI()));
                        }
                        else{
                        // Online migration not allowed on this host: keep these VMs out of the preview
                     	   notAllowedToOnlineMigrate.add(task.getVmName());
                     	   notAllowed.add(vm);
                        }
                    } else {
                        offlineCmdsTable.setCell(++offlineRow, 0,
                                new StringG(context, "cmdOfflineStr_" + offlineRow, task.getPreviewCommandForUI()));
                    }
                }

                // Title each non-empty table
                if (onlineRow > 0) {
                    StringG onlineTitle = new StringG(context, "onlineTitle",
                            VmMigrateWizardG.getString("migration.wizard.online.migration.label"));
                    onlineTitle.setBold(true);
                    onlineCmdsTable.setCell(0, 0, onlineTitle);
                    allCmdsPreviewTable.setCell(++allCmdsTable, 0, onlineCmdsTable);
                    allCmdsPreviewTable.setCell(++allCmdsTable, 0, new SpacerG(context, "spacer", 10, 10));
                }
                if (offlineRow > 0) {
                    StringG offlineTitle = new StringG(context, "offlineTitle",
                            VmMigrateWizardG.getString("migration.wizard.offline.migration.label"));
                    offlineTitle.setBold(true);
                    offlineCmdsTable.setCell(0, 0, offlineTitle);
                    allCmdsPreviewTable.setCell(++allCmdsTable, 0, offlineCmdsTable);
                }
            }

            // Also taken when every guest needed online migration on a host that refused it, since
            // neither table then got a row.
            if ((onlineRow == 0) && (offlineRow == 0)) {
                table.addRow(new Object[]{cmdPreviewLabel, noCmdLabel});
            } else {
                table.addRow(new Object[]{cmdPreviewLabel, allCmdsPreviewTable});
                table.addColAttr(0, "style", "vertical-align: top;");
            } if (notAllowed.size() > 0) {
                // The pruning call returns the selection list itself, so this removes the refused
                // guests from the wizard's selection too.
                VmMigrateCommandPreviewLayoutG.getSelectedMigratableVmViewNode().removeAll(notAllowed);
            }
            setCell(0, 0, table);
        }
    }
}
