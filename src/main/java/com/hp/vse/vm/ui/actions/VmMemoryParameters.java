package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Parameters;

/**
 * public interface VmMemoryParameters
 *
 * Method Summary
 *
 * String   getMemSize()
 *          Returns memory size in number of units
 * String   getMemSizeUnits()
 *          Returns units in which memory is being entered
 */
public interface VmMemoryParameters extends Parameters {

    /**
     * Sizes are strings, and each pairs with the Units getter that follows it.
     */
    public String getMemSize();

    public String getMemSizeUnits();

    /**
     * Values of the dynamic memory getters below are paired with their own units strings.
     */
    public boolean getEnableDynamicMem();

    public String getRamTarget();

    public String getRamTargetUnits();

    public String getRamDynTargetStart();

    public String getRamDynTargetStartUnits();

    public boolean getAllowGuestDynamicMemControl();

    public String getRamDynMin();

    public String getRamDynMinUnits();

    public String getRamDynMax();

    public String getRamDynMaxUnits();

}
