/*
 * Deletes the vswitches named in the action parameters on the session's host, one network task per
 * switch, then refreshes vswitch data once. perform stores the session, context, host name and
 * bundle in fields that performDeleteVswitch reads, so that method depends on perform having run
 * first. An empty selection returns before any task or refresh.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.ImplicitSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.gadgets.DeleteVswitchLayoutG;
import com.hp.vse.vm.ui.tasks.VmNetTask;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

public class DeleteVswitchAction extends ParameterAction implements
		ImplicitSelectionAction {

	private static final VsLog LOG = VsLog.getInstance(DeleteVswitchAction.class
			.getName());

	private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
	private ResourceBundle bundle;
	private Context context;
	private VsSession vsSession;
	private String pmanName;

	/**
	 * The selection type is the literal VSWITCH rather than a VsContainer_t value.
	 */
	private static final String[] containerTypes = { "VSWITCH" };

	/** @inheritDoc */
	public void perform(Context context, GlibSession session) {

		vsSession = (VsSession) session;
		this.context = context;
		this.pmanName = VmAction.getPmanName(vsSession);
		bundle = context.getBundle(BUNDLE);

		DeleteVswitchLayoutG.DeleteVswitchParameters parms = (DeleteVswitchLayoutG.DeleteVswitchParameters) context
				.getActionParameters();
		// Raw collection: each element is cast to String in the loop, so a non-string entry fails
		// with ClassCastException.
		Collection selections = parms.getVswitchNames();

		if (selections.isEmpty()) {
			return;
		}
		deleteSelectedVswitches(context, vsSession, selections);
		// One refresh after all deletions, not one per switch.
		VmDiscovery.getInstance(vsSession).updateVswitchData(true);
	}

	private void deleteSelectedVswitches(Context context, VsSession vsSession, Collection selections) {

		String vswitchName;
		for (Iterator iter = selections.iterator(); iter.hasNext();) {
			vswitchName = (String) iter.next();
			performDeleteVswitch(vswitchName);
		}
	}

	/**
	 * @param vswitchName
	 *            the vswitch name
	 */
	public void performDeleteVswitch(String vswitchName) {
		Object[] args;
		String msgFormat = bundle.getString("Vswitch.Failed.format");
		String taskName = bundle.getString("DeleteVswitch.task.str");
		args = new Object[] { taskName, vswitchName };
		// Built from the task name and the switch name before the task exists, then passed to run
		// together with the host name.
		String errorMsg = MessageFormat.format(msgFormat, args);
		VmNetTask deleteTask = VmNetTask.newDeleteSwitchTask(vswitchName);
		deleteTask.run(pmanName, vsSession, context, errorMsg);
	}

	/** @inheritDoc **/
	@Override
	public String[] getSelectionTypes() {
		return containerTypes;
	}

	/** @inheritDoc **/
	@Override
	public boolean isMultipleSelection() {
		return true;
	}

	/** @inheritDoc **/
	@Override
	public boolean isDisparateSelection() {
		return true;
	}

}
