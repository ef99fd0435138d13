/*
 * Passes the credentials entered on the form to the WBEM credentials manager, saves the
 * require-certificates preference, then asks discovery to refresh. perform sets the collector
 * facade field before calling getWbemCredentials, which reads it. The VM, pman and global entries
 * are passed to the manager as three index-aligned lists.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.datamgr.VsCollectorFacade;
import com.hp.vse.datamgr.prop.VsSmhPreferences;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.containermgr.VmCSDataImportFacade;
import com.hp.vse.vm.containermgr.VmCSWbemCredentialsManager;
import com.hp.vse.vm.ui.VmDiscovery;

import java.util.List;

/**
 * The Action is responsible for Updating WBEM Credentials for PMAN and VMs.
 */
public class VmGetWbemCredentialsAction extends ParameterAction {

    private static final VsLog LOG =
    VsLog.getInstance(VmGetWbemCredentialsAction.class.getName());

    /**
     * Set on each perform call; getWbemCredentials needs perform to have set it first.
     */
    VsCollectorFacade collectorFacade;

    public void perform(Context context, GlibSession vsSession) {
        collectorFacade = (VsCollectorFacade)
                ((VsSession)vsSession).getCollectorFacade();

        VmCredentialsParameters vmParms =
            (VmCredentialsParameters)context.getActionParameters();

        getWbemCredentials(vmParms, context);

        // The preference is written only when it differs from the stored value; any exception
        // becomes a context error, and the discovery refresh still runs.
        try {
            VsSmhPreferences prefs = new VsSmhPreferences();
            prefs.load();
            boolean requireCerts = vmParms.getRequireCerts();
            if (requireCerts != prefs.getBoolProperty("REQUIRE_CERTS_IN_SMH")) {
                prefs.setProperty("REQUIRE_CERTS_IN_SMH", Boolean.toString(requireCerts));
            }
        } catch (Exception ex) {
            context.addError(ex.getLocalizedMessage());
        }

        // We want to refresh the tabs after credentials we re-entered
        VmDiscovery.getInstance((VsSession)vsSession).requestUpdate();
    }

    /**
     * Adds Name/User/Password for the discovered VMs
     * and for PMAN.
     */
    protected void getWbemCredentials(VmCredentialsParameters parms,
                                      Context context) {
		LOG.enter();
		List vmNames = parms.getVmNames();
		List users   = parms.getUsers();
		List passwds = parms.getPasswords();
		boolean storeData = parms.getStoreData();

		String pmanName = parms.getPmanName();
                String pmanUser = parms.getPmanUser();
                String pmanPass = parms.getPmanPassword();

		if (pmanName != null) {  // Not all machines have pmans
		    // Appends to the lists returned by the parameters, keeping indexes aligned: with two
		    // VMs, the pman takes index 2 and the global entry index 3.
		    vmNames.add(pmanName);
		    users.add(pmanUser);
		    passwds.add(pmanPass);
		}

		// This fixed name is the key under which the global login is passed to the manager.
		String globalName = "*GLOBAL*";
                String globalUser = parms.getGlobalUser();
                String globalPass = parms.getGlobalPassword();

		vmNames.add(globalName);
		users.add(globalUser);
		passwds.add(globalPass);

		VmCSWbemCredentialsManager credMgr = ((VmCSDataImportFacade)
			 collectorFacade.getSessionObjs().getDataImporter())
				 .getWbemCredentialsManager();

		// Retrieves VM name and wbem credentials and adds them to the
		// manager.
		credMgr.addCredentials(vmNames, users, passwds, storeData);

		LOG.exit();
    }
}
