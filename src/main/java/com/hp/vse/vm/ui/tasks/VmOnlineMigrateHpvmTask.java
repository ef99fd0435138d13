/*
 * Builds a live migration command for a guest: the lbin wrapper run_hpvmmigrate with -o, the guest
 * name, "-h target" and an optional -D. getPreviewCommandForUI shows the same arguments but
 * replaces the wrapper token with the hpvm binary path.
 */
package com.hp.vse.vm.ui.tasks;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;

import java.util.ArrayList;

/**
 * Live migrates a hpvm guest.
 *
 */
public class VmOnlineMigrateHpvmTask extends VmMigrateTask
{
	private static  final String COMMAND = "run_hpvmmigrate";
	
	private static  final String PATH = "/opt/vmmgr/lbin/";
	
	private static  final String HPVM_COMMAND = "hpvmmigrate";
	
	private static  final String HPVM_PATH = "/opt/hpvm/bin/";
	
	private static final String OGM_OPT = "-o";

	private static    final String TARGET_OPT = "-h";
	
	private static final String DELETE_OPT = "-D";
	
	private boolean deleteFlag = false;

	

	/**
	 * Constructs a live migrate task for a hpvm guest.
	 *
	 * @param vmName name of the VM instance to migrate. Must be non-null.
	 */
	public VmOnlineMigrateHpvmTask(String vmName,String targetName, boolean delete)
	{
		super();
		this.vmName = vmName;
		this.deleteFlag = delete;
		// -o goes first in both constructors, so arguments read -o, name, -h target, then -D.
		addArgument(OGM_OPT);
		addVmName(vmName);
		addTarget(targetName);
		
		if (delete) 
		{
			addArgument(DELETE_OPT);
		}
	}

	public VmOnlineMigrateHpvmTask(String guestName,String guestUUID,String pmanName,String pmanUUID,
			String targetName,String targetUUID,VsSession session,Context context, boolean delete)
	{
		super( guestName, guestUUID, pmanName, pmanUUID,targetName, targetUUID, session,context);
		this.deleteFlag = delete;
		addArgument(OGM_OPT);
		// Uses the vmName field, which the super constructor set from guestName.
		addVmName(vmName);
		addTarget(targetName);
		if (delete) 
		{
			addArgument(DELETE_OPT);
		}
	}

	private void addTarget(String targetName)
	{
		// Option and host form one argument joined by a space, e.g. "-h host2".
		addArgument(TARGET_OPT +" "+ targetName);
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
			// Matches the wrapper token case-insensitively, with or without its lbin path, and
			// shows /opt/hpvm/bin/hpvmmigrate in its place.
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
		return deleteFlag;
	}
}
