package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.datamgr.datacollector.VsPciLanDevice;
import com.hp.vse.vm.ui.actions.VmCreateVswitchAction;
import com.hp.vse.vm.ui.gadgets.VmCreateModifySetNetworkLayoutG;
import com.hp.vse.vm.ui.gadgets.VmCreateVswitchErrorPageG;
import com.hp.vse.vm.ui.gadgets.VmCreateVswitchPageG;

import java.util.List;
import java.util.ResourceBundle;

/**
 * Wrapper around VmCreateVswitchAction to report the success or failure.
 */
public class VmCreateVswitchController extends VmViewController
{
   @Override
   protected boolean isCheckGuestsNeeded()
   {
      return false;
   } // isCheckGuestsNeeded()

   @Override
   public PageG createPage()
   {
      Context context = getContext();
      PageG page = null;

      String newVmCreateResult = context.getProperty("vscreateresult");
      String newVmDedicateResult = context.getProperty("vsdedicateresult");
      // Default to success if this request didn't originate from vm boot
      String newVmBootResult = context.getProperty("vsbootresult");
      
      Action returnAction = null;
      String url = PageG.get (context, "returnUrlField");
      if (url != null && url.indexOf("/hpvm/create") != -1) {
         returnAction = new VmCreateModifySetNetworkLayoutG.CreateAddNetworkAction();
      } else {
         returnAction = new ReturnAction();
      }

      if ((null != newVmCreateResult && newVmCreateResult.equals("failure")) ||
          (null != newVmDedicateResult && newVmDedicateResult.equals("failure")) ||
          (null != newVmBootResult && newVmBootResult.equals("failure"))) {
      
         page = new VmCreateVswitchErrorPageG(this, returnAction);
         context.setProperty("vscreateresult", null);
         context.setProperty("vsdedicateresult", null);
         context.setProperty("vsbootresult", null);
      }
      else
      {
         CompoundAction action = new CompoundAction(new VmCreateVswitchAction(), returnAction);
         action.setStopOnError(true);
          
         // This step contains the actual work of creating the V-Switch.
         // Wait for lan data to load and if not found, display an error.  This op
         // does not, in fact depend directly on the data for correctness but if
         // no lan data can be found then there probably isn't any in the vpar so
         // alert the user.         
         VmDiscovery.getInstance(getVsSession()).waitForPmanLanCollectorData();
         VmDiscovery.getInstance(getVsSession()).waitForPmanVmCollectorData();
         if (!haveLanData()) {
            ResourceBundle bundle = context.getBundle(
               "com.hp.vse.vm.ui.gadgets.Tasks");
            context.addError (bundle.getString("CreateVswitch.dataError.str"));
         }
          
         page = new VmCreateVswitchPageG(this,action, returnAction);
      }

      return page;
   } 
   
   /**
    * Check whether the host returned any network data.
    */
   private boolean haveLanData()
   {
      List<VsPciLanDevice> adapters = null;
      PmanViewNode viewNode = getPmanContainerViewNode();
      if (null != viewNode)
      {
         adapters = viewNode.getPciLanDevices();
      }
      if (adapters != null && adapters.size() > 0)
      {
         return true;
      }
      return false;
   } // haveLanData()
}
