/*
 * Declares the values read from the add-storage parameter block; every getter returns text except
 * one boolean.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Parameters;

/**
 * Parameter block for VM add storage action.
 */

public interface VmAddStorageParameters
    extends Parameters 
{
    public String getAdapterType();
    
    public String getDeviceNumber();
    
    public String getBusNumber();
    
    public String getTargetNumber();
    
    public String getBackingDevice();
    
    public String getVirtualType();
    
    public String getBackingType();
    
    public String getSize();

    /**
     * The only boolean in this block, unlike the string getters above.
     */
    public boolean getCheckboxCreateBackingDeviceFile();
}
