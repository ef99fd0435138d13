package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Parameters;

/**
 * Index-aligned arrays; a vlan id equal to its hidden id means unchanged.
 */
public interface VmVlanParameters extends Parameters {
	/*
	 * per-device vlan settings of a VM
	 */
	String[] getDevNames();
	String[] getVswitchNames();
	String[] getPortIDs();
	String[] getHiddenVlanIDs();
	String[] getVlanIDs();
}
