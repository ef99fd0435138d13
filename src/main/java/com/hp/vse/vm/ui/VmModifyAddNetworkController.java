/*
 * Controller for adding a network device to an existing VM. Its page is the shared create/modify
 * add-network page, driven by an action that performs the modification and then returns, stopping
 * on error. Its parameters come from the add-network layout's static reading of the context.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.VmModifyAddNetworkAction;
import com.hp.vse.vm.ui.gadgets.VmCreateModifyAddNetworkLayoutG;
import com.hp.vse.vm.ui.gadgets.VmCreateModifyAddNetworkPageG;

/**
 * Permits addition of a new network device to a vm.
 */
public class VmModifyAddNetworkController extends VmViewController
{
   public Parameters getParameters(Context context)
   {
      return VmCreateModifyAddNetworkLayoutG.getModifyParameters(context);
   }

   @Override
   public PageG createPage()
   {
      VmCreateModifyAddNetworkPageG page = null;

      CompoundAction action =
         new CompoundAction(new VmModifyAddNetworkAction(), new ReturnAction());
      action.setStopOnError(true);

      page = new VmCreateModifyAddNetworkPageG(this, action);

      return page;
   }
}
