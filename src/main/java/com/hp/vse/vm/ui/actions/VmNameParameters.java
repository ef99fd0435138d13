package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Parameters;

/**
 * Name, description and static IP address supplied for a new VM.
 */
public interface VmNameParameters extends Parameters {
	/*
	 * A new VM name
	 */
	String getVmName();
	
	/*
	 * a description of the new VM
	 */
	String getVmDescription();
	
	/*
	 * a static IP address for the new VM.
	 */
	String getIpAddress();
}
