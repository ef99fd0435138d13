package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Parameters;

/**
 * Parameters carrying a single VM start attribute, kept as text.
 */
public interface VmStartAttributeParameters extends Parameters {
	/*
	 * The start attribute of a VM
	 * @return the start attribute value as a String.
	 */
	String getStartAttribute();

}
