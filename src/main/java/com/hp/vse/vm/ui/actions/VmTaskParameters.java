package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Parameters;

import java.util.ArrayList;

/**
 * VM names come back in an untyped ArrayList; callers must cast elements.
 */
public interface VmTaskParameters extends Parameters {

	/*
	 * A list of the selected VMs that this action will be applied to.
	 * @returns a list of the VM names
	 */
    ArrayList getVmNames();

}
