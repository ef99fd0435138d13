package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.Parameters;

import java.util.ArrayList;

/**
 * Parameters of the start, stop and delete vswitch tasks. Vswitch names come back in an untyped
 * ArrayList; callers must cast elements.
 */
public interface VswitchTaskParameters extends Parameters {

    /**
     * A list of the selected vswitches that this action will be applied to.
     * @return a list of the vswitch names
     */
    ArrayList getVswitchNames();

}
