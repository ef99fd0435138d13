package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Parameters;

/**
 * The counts, entitlements and caps are all strings. The unchanged flags report whether the
 * entitlement and the cap were edited.
 */
public interface VmCPUParameters
            extends Parameters
{
    /**
     * As an interface field, PERCENT is implicitly public, static and final. It holds the "%" unit
     * text.
     */
    String PERCENT = "%";

    /**
    * Retrieve the virtual CPU count from the parameters block.
    */
    public String getVCPUCount();

    /**
    * Retrieve the maximum virtual CPU count from the parameters block.
    */
    public String getMaxVCPUCount();

    /**
    * Retrieve the minimum virtual CPU count from the parameters block.
    */
    public String getMinVCPUCount();

    /**
    * Retrieve the virtual CPU entitlement.
    */
    public String getVCPUEntitlement();
    
    /**
    * Retrieve the value portion of the virtual CPU entitlement.
    */
    public String getVCPUEntitlementUnits();

    /**
    * Retrieve the virtual CPU entitlement cap.
    */
    public String getVCPUEntitlementCap();
    
    /**
    * Retrieve the value portion of the virtual CPU entitlement cap.
    */
    public String getVCPUEntitlementCapUnits();

    /**
    * Returns true if the CPU entitlement value was not changed.
    */
    public boolean entitlementIsUnchanged();

    /**
    * Returns true if the CPU entitlement cap value was not changed.
    */
    public boolean entitlementCapIsUnchanged();

    /**
     * saveValues takes no arguments and returns nothing. It acts only on the implementation's own
     * state.
     */
    public void saveValues();
}
