package com.hp.vse.vm.ui.tasks;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;

import java.util.ArrayList;

/**
 * Offline migrates a hpvm guest.
 *
 */
public class VmOfflineMigrateHpvmTask extends VmMigrateTask 
{
	private static  final String COMMAND = "run_hpvmmigrate";
	
	private static  final String PATH = "/opt/vmmgr/lbin/";
	
	private static  final String HPVM_COMMAND = "hpvmmigrate";
	
	private static  final String HPVM_PATH = "/opt/hpvm/bin/";
	
    private static final String TARGET_OPT = "-h";    
	
	private static final String DELETE_OPT = "-D";
	
	private boolean deleteFlag = false;

	/**
	 * Constructs an offline migrate task for a hpvm guest.
	 *
	 * @param vmName name of the VM instance to migrate. Must be non-null.
	 * @param targetName name of the target host. Must be non-null.
	 * @param delete true to add the delete option.
	 */
	public VmOfflineMigrateHpvmTask(String vmName,String targetName,boolean delete)
	{
		super();
		// super() leaves vmName unset. getVmName and the completion event read it, so it is set
		// here.
		this.vmName = vmName;
		this.deleteFlag = delete;
		addVmName(vmName);
		addTarget(targetName);
		if (delete) 
		{
			addArgument(DELETE_OPT);
		}
	}

	/**
	 * Constructs an offline migrate task for a hpvm guest.
	 *
	 * @param guestName name of the VM instance to migrate.
	 */
	public VmOfflineMigrateHpvmTask(String guestName,String guestUUID,String pmanName,String pmanUUID,
			String targetName,String targetUUID,VsSession session,Context context, boolean delete)
	{
		super( guestName, guestUUID, pmanName, pmanUUID,targetName, targetUUID, session,context);
		this.deleteFlag = delete;
		// vmName was set by the super constructor. Argument order is the VM name, "-h target",
		// then "-D" when deleting.
		addVmName(vmName);
		addTarget(targetName);
		if (delete) 
		{
			addArgument(DELETE_OPT);
		}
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
			// The preview shows /opt/hpvm/bin/hpvmmigrate in place of the run_hpvmmigrate wrapper,
			// whether bare or under /opt/vmmgr/lbin/. The match ignores case, and other arguments
			// are copied unchanged.
			if(s.equalsIgnoreCase(PATH.concat(COMMAND)) || s.equalsIgnoreCase(COMMAND))
			{
				buffer.append(HPVM_PATH.concat(HPVM_COMMAND));
			}
			else
			{
				buffer.append(s);
			}
			buffer.append(" ");
		}
		return buffer.toString().trim();
	}

	/**
	 * Adds the target host to migrate to.
	 *
	 * @param _targetName name of the target host.
	 */
	private void addTarget(String _targetName)
	{
		// Option and host go in as one argument, "-h host", not as two.
		addArgument(TARGET_OPT +" "+ _targetName);
	}
	
	@Override
	public String getBaseCommand() { return COMMAND; }

	@Override
	public String getCommandPath() 
	{
		return PATH;
	}

	@Override
	public boolean getDeleteFlag() 
	{
		return this.deleteFlag;
	}
}
