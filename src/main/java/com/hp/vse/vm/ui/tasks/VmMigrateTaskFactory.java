package com.hp.vse.vm.ui.tasks;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmAction;

/**
 *  Creates a migration task based on the guest type.
 *
 */
public class VmMigrateTaskFactory 
{

	/**
	 * Static factory only; never instantiated.
	 */
	private VmMigrateTaskFactory()
	{
		
	}
	/**
	 * Creates a migration task according to the guest type.
	 * 
	 * @return a migration task according to the guest type.
	 */
	public static VmMigrateTask newVmMigrateTask(VmViewNode viewNode,String targetName,boolean delete)
	{
		// Package membership is checked before OS state. A node whose isServiceGuarded() is 1 and
		// whose package name is non-empty always moves as a package, whatever its OS state. An
		// empty package name falls through to the hpvm tasks.
		VmMigrateTask task = null;
		
		// check packaged vms first
 		if(viewNode.isServiceGuarded() == 1 && !viewNode.getServiceGuardPackage().equalsIgnoreCase(""))
 		{
 			task = new VmOnlineMigratePackageTask(viewNode.getServiceGuardPackage(),targetName);
 		}
		else if(viewNode.getOSState(false) == 2)
		{
			// OS state 2 selects the offline task; every other state selects the online task.
			task = new VmOfflineMigrateHpvmTask(viewNode.getGuestName(),targetName,delete);
		}
		else
		{
			task = new VmOnlineMigrateHpvmTask(viewNode.getGuestName(),targetName,delete);
		}
		
		return task;
	}
	
	
	/**
	 * Creates a migration task according to the guest type.
	 * 
	 * @return a migration task according to the guest type.
	 */
	public static VmMigrateTask newVmMigrateTask(VmViewNode viewNode,String targetName,boolean delete,
			VsSession session, Context context)
	{
		VmMigrateTask task = null;
		
		// Stays null when the session has no pman. The task then passes that null UUID on to its
		// JMS event.
		String pmanUUID = null;
		if(VmAction.getPman(session) != null){
			pmanUUID = VmAction.getPman(session).getUUID();
		}
		
		// Every branch looks up the target UUID by target name in this discovery instance.
		VmDiscovery discovery = VmDiscovery.getInstance(session);
		
		// check packaged vms first
 		if(viewNode.isServiceGuarded() == 1 && !viewNode.getServiceGuardPackage().equalsIgnoreCase(""))
 		{
 			task = new VmOnlineMigratePackageTask(viewNode.getServiceGuardPackage(),viewNode.getGuestUUID(),
 					VmAction.getPmanName(session), pmanUUID,
 					targetName,discovery.getTargetHostUUID(targetName),session,context);
 		}
		else if(viewNode.getOSState(false) == 2)
		{
			task = new VmOfflineMigrateHpvmTask(viewNode.getGuestName(),viewNode.getGuestUUID(),
					VmAction.getPmanName(session), pmanUUID,
					targetName,discovery.getTargetHostUUID(targetName),session,context,delete);
		}
		else
		{
			task = new VmOnlineMigrateHpvmTask(viewNode.getGuestName(),viewNode.getGuestUUID(),
					VmAction.getPmanName(session), pmanUUID,
					targetName,discovery.getTargetHostUUID(targetName),session,context,delete);
		}
		
		return task;
	}
}
