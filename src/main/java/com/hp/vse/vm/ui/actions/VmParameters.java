/*
 * Combines the name, CPU, memory and vlan parameter getters into one interface.
 */
package com.hp.vse.vm.ui.actions;

public interface VmParameters extends VmNameParameters, VmCPUParameters, VmMemoryParameters, VmVlanParameters {
}
