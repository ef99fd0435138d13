/*
 * Creates an HPVM guest on the session's host from wizard input. perform resolves the host, builds
 * a VmDescriptor from the context, and stops with an error if the host or the VM name is missing.
 * It then creates each backing file from the summary map. Unless the resource check is skipped, it
 * runs a what-if preview that blocks creation on any output. It finally runs a forced create, and
 * on success stores the new name under NEW_VM_NAME_PROP and re-identifies the host so the model
 * picks up the new guest.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.ImplicitSelectionAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.gadgets.VmCreateModifySummaryLayoutG;
import com.hp.vse.vm.ui.gadgets.VmCreateSummaryGeneralLayoutG;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmCreateFileTask;
import com.hp.vse.vm.ui.tasks.VmCreateTask;
import com.hp.vse.vm.ui.tasks.VmDescriptor;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Action to create a Vm
 * 
 */
public class CreateVmAction extends Action implements ImplicitSelectionAction {

	private static final VsLog LOG = VsLog.getInstance(CreateVmAction.class
			.getName());

	private static final String CM_WIZARD_BUNDLE = 
        "com.hp.vse.vm.ui.gadgets.CMWizard";
	
	private static final String UNKNOWN_HOST_KEY = 
        "Finish.noHost.error";

	private static final String MISSING_VM_NAME_KEY = 
        "Finish.noVMName.error";

    private static final String CMD_FAIL_KEY = 
        "Finish.cmdFailed.error";

    private static final String PREVIEW_FAIL_KEY = 
        "Finish.previewFailed.error";
    
    /**
     * Filled with the preview command, the literal -s and the VM name; for example cmd, -s, vm1
     * yields cmd -s found errors or warnings for vm1; the VM will not be created.
     */
    private static final String WARNING_LOG_FMT =
        "{0} {1} found errors or warnings for {2}; the VM will not "
                + "be created"; 
    
	/**
	 * Exactly one host container may be selected, because isMultipleSelection returns false.
	 */
	private static final String[] containerTypes = { VsContainer_t.HPVMHOST
			.toString() };

    /**
	 * @inheritDoc
	 */
	@Override
	public void perform(Context context, GlibSession session)
			throws IOException {

        ResourceBundle bundle = context.getBundle(CM_WIZARD_BUNDLE);

		VsSession vsSession = (VsSession) session;
		PmanViewNode vmHost = VmAction.getPman(vsSession);

		if (vmHost == null) {
			String msg = bundle.getString(UNKNOWN_HOST_KEY);
			context.addError(msg);
			return;
		}

		String vmHostName = vmHost.getName();

		VmDescriptor vm = new VmDescriptor();
		// A false return ends the action at once; no error message is added here.
		if (!vm.initialize(context, vmHost)) {
			return;
		}

		if (VmCommandSyntax.isUnspecified(vm.getVmName())) {
			String msg = bundle.getString(MISSING_VM_NAME_KEY);
			context.addError(msg);
			return;
		}

		// try to create the backing devices for this vm on the pman
		
		Map<String, Float> backDevAndFileSizeMap = VmCreateSummaryGeneralLayoutG
				.getBackDevAndFileSizeMap(context);
		
		// This loop runs before the preview, so backing files are created even when the preview
		// later stops creation. The result of each file task is not checked, so one failure does
		// not stop the loop or the create.
		for (Iterator<Map.Entry<String, Float>> it = backDevAndFileSizeMap.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry<String, Float> mp = it.next();
			String backDev = mp.getKey();
			Float size = mp.getValue();
			VmCreateFileTask createFileTask = VmCreateFileTask
					.newCreateFileTask(backDev, size);
			createFileTask.run(vmHostName, vsSession, context, bundle
					.getString("CreateVM.CreateBackDevFailed.format"));
		}

        String vmName = vm.getVmName();
        if (!VmCreateModifySummaryLayoutG.skipResourceCheck(context)) {
            // run a whatif & add warnings; if errors and/or warnings, block
            // VM creation and this action presents the warnings/errors to
            // the user
            Object[] args;
            String msgFormat = bundle.getString(PREVIEW_FAIL_KEY);
            args = new Object[] { vmName };
            String failMsg = MessageFormat.format(msgFormat, args);
            VmCreateTask task = VmCreateTask.newWhatIfCreateVMTask(vm);
            boolean ok = task.run(vmHostName, vsSession, context, failMsg);

            // A false run return ends the action; the failure text was already handed to run.
            if (!ok) {
                return;
            }
            boolean haveStderr = !VmCommandSyntax.isEmpty(task.getStderr());
            boolean haveStdout = !VmCommandSyntax.isEmpty(task.getStdout());
            // Any output at all, even stdout alone, counts as a problem and blocks the real
            // create.
            if (haveStderr || haveStdout) {
                args = new Object[] { task.getPreviewCommand(), "-s",
                        vm.getVmName() };
                String msg = MessageFormat.format(WARNING_LOG_FMT, args);
                LOG.error(msg);
                
                // The user sees failMsg, then stderr, then stdout, each appended after a newline.
                StringBuffer msgBuf = new StringBuffer(failMsg);

                if (haveStderr) {
                    msgBuf.append("\n");
                    msgBuf.append(task.getStderr());
                }
                if (haveStdout) {
                    msgBuf.append("\n");
                    msgBuf.append(task.getStdout());
                }
                context.addError(msgBuf.toString());
                return;
            }
        }

        // now execute creation for real
		Object[] args;
		String msgFormat = bundle.getString(CMD_FAIL_KEY);
		args = new Object[] { vmName };
		String failMsg = MessageFormat.format(msgFormat, args);
		// Reached either after a preview with no output or directly when the resource check is
		// skipped.
		VmCreateTask task = VmCreateTask.newForcedCreateVMTask(vm);
		boolean ok = task.run(vmHostName, vsSession, context, failMsg);

		if (ok) {
			// save the name of the vm we just created
			context.setProperty(NEW_VM_NAME_PROP, vmName);

			// re-identify the vm host so the model reflects the resources
			// actually assigned to the new vm
			VmDiscovery.getInstance(vsSession).reidentifyVmHostInFramework();
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public String[] getSelectionTypes() {
		return containerTypes;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean isMultipleSelection() {
		return false;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean isDisparateSelection() {
		return false;
	}

	/** new vm name */
	public static final String NEW_VM_NAME_PROP = "newvmname";

}
