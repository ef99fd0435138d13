package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.containermgr.VmSmhEulaManager;

/**
 * This action records that the System Management Homepage EULA has been
 * accepted.
 */
public class VmSmhEulaAction extends Action {

	private static final VsLog LOG = VsLog.getInstance(VmSmhEulaAction.class);

	/**
	 * Context and session are ignored; every call records acceptance through VmSmhEulaManager, so
	 * repeated calls are harmless only if the manager allows it.
	 */
	@Override
	public void perform(Context context, GlibSession vsSession) {
		VmSmhEulaManager.setEulaAccepted();
	}
}
