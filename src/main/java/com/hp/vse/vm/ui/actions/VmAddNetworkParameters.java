package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Parameters;

/**
 * Parameter block for the Add network device action.
 */

public interface VmAddNetworkParameters
    extends Parameters 
{
    /**
     * The bus and device numbers are returned as strings, not as parsed numbers.
     */
    public String getBusNumber();
    
    public String getDeviceNumber();
    
    public String getBackingDevice();
    
    public String getAdapterType();
}
