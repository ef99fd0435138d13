/*
 * Moves a packaged guest to a target host through the lbin wrapper run_hpvmsg_move with arguments
 * -n, target and package name. The preview shows the cluster toolkit script path in place of the
 * wrapper. No delete option is ever added.
 */
package com.hp.vse.vm.ui.tasks;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;

import java.util.ArrayList;

public class VmOnlineMigratePackageTask extends VmMigrateTask 
{

	private static  final String HPVM_COMMAND = "hpvmsg_move";
	
	private static  final String HPVM_PATH = "/opt/cmcluster/toolkit/hpvm/";
	
	private static  final String COMMAND = "run_hpvmsg_move";
	
	private static  final String PATH = "/opt/vmmgr/lbin/";
	
	/**
	 * Constructs a reference to a hpvmsg_move task.
	 *
	 * @param pkgName name of the package to move. Must be non-null.
	 */
	public VmOnlineMigratePackageTask(String pkgName,String targetName)
	{
		super();
		// The package name stands as vmName, so getVmName and the completion event report the
		// package.
		this.vmName = pkgName;
		
		addArgument("-n");
		addArgument(targetName);
		addArgument(pkgName);
		
	}
	public VmOnlineMigratePackageTask(String pkgName, String guestUUID, String pmanName,String pmanUUID,
			String targetName,String targetUUID,VsSession session,Context context)
	{
		// The package name is passed as the guest name, so the JMS event's VM name is the package
		// name.
		super( pkgName, guestUUID, pmanName, pmanUUID,targetName, targetUUID, session,context);
		
		addArgument("-n");
		addArgument(targetName);
		addArgument(pkgName);
	}

	
	
	@Override
	public String getBaseCommand() { return COMMAND; }

	@Override
	public String getCommandPath() 
	{
		return PATH;
	}

	@Override
	public String getPreviewCommandForUI() 
	{
		ArrayList<String> command=getSecureCommand();
		StringBuffer buffer = new StringBuffer();
		if (command == null || command.isEmpty())
		{
			return buffer.toString().trim();
		}
		for( String s : command)
		{
			if(s.equalsIgnoreCase(PATH.concat(COMMAND)) || s.equalsIgnoreCase(COMMAND))
				buffer.append(HPVM_PATH.concat(HPVM_COMMAND));
			else
				buffer.append(s);
			
			buffer.append(" ");
		}
		return buffer.toString().trim();
	}

	@Override
	public boolean getDeleteFlag() {
		// Always false, matching that neither constructor adds a delete option.
		return false;
	}

	
}
