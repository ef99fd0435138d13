/*
 * Picks which page of the VM creation flow to show on each request. The request parameters
 * to_add_storage, to_add_network and to_file_browser, checked in that order, divert to the
 * add-storage, add-network or file-browser page. Otherwise the creation wizard is shown, or a
 * next-steps page when the context property newvmname is set. On hosts whose node supports vswitch
 * VLANs, the wizard's action also chains a call to the VLAN modify page.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.LocalCallAction;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.CreateVmAction;
import com.hp.vse.vm.ui.gadgets.VmCreateModifyAddNetworkPageG;
import com.hp.vse.vm.ui.gadgets.VmCreateModifyAddStoragePageG;
import com.hp.vse.vm.ui.gadgets.VmCreateModifySetStorageLayoutG;
import com.hp.vse.vm.ui.gadgets.VmCreateWizardPageG;
import com.hp.vse.vm.ui.gadgets.VmFileBrowserPageG;
import com.hp.vse.vm.ui.gadgets.VmNextStepsPageG;
import com.hp.vse.vm.ui.tasks.VmDescriptor;

import java.io.IOException;

/**
 * Permits creation of a new virtual machine.
 */
public class VmCreateController extends VmViewController
{
   /**
    * As with modify the data collector has already been started at
    * the login page.
    *
    * @see VmViewController#isDiscoveryNeeded()
    */
   @Override
   protected boolean isDiscoveryNeeded()
   {
      // Always force not initial!!
      return isDiscoveryNeeded (false);
   }

   @Override
   protected boolean isCheckGuestsNeeded()
   {
      return (false);
   } // isCheckGuestsNeeded()

   @Override
   public PageG createPage() throws IOException
   {
      PageG page = null;

      Context context = getContext();
      String toAddDevice  = context.getParameter ("to_add_storage");
      String toAddNetwork = context.getParameter ("to_add_network");;
      String toFileBrowser = context.getParameter ("to_file_browser");

      // Only the presence of a parameter matters; any value, even an empty one, selects its page.
      if (toAddDevice != null)
      {
         // create add disk page...
         Action action =
            VmCreateWizardPageG.getCreateAddDeviceReturnAction(context);
         page = new VmCreateModifyAddStoragePageG(this, action);
      }
      else if (toAddNetwork != null)
      {
         // create add network page...
         Action action =
            VmCreateWizardPageG.getCreateAddNetworkReturnAction (context);
         page = new VmCreateModifyAddNetworkPageG(this, action);
      }
      else if (toFileBrowser != null)
      {
         // The file browser goes back through the create flow's add-device action rather than a
         // plain return.
         Action action =
            new VmCreateModifySetStorageLayoutG.CreateAddDeviceAction ();
         page = new VmFileBrowserPageG(this, action);
      }
      else
      {
         page = createVmPage();
      } // end else toAddXxx != null ...

      return page;
   } // createPage

   public PageG createVmPage() throws IOException
   {
      PageG page = null;

      String newVmName = getContext().getProperty("newvmname");
      if (newVmName == null) {
         PmanViewNode pman = VmDiscovery.getInstance(getVsSession()).getPmanContainerViewNode();
         if (pman != null && pman.supportsVswitchVLan()) {
            String pmanName = pman.getName();
            // Creation runs first and the VLAN call second, with stop-on-error set on the pair;
            // the host name goes into the vmhost query parameter.
            CompoundAction action = new CompoundAction(
               new CreateVmAction(),
               new ModifyVlanCallAction("/hpvm/modifyvlan?vmhost=" + pmanName)
            );
            action.setStopOnError(true);
            page = new VmCreateWizardPageG(this, action);
         }
         else {
            page = new VmCreateWizardPageG(this, new CreateVmAction());
         }
      }
      else
      {
         page = new VmNextStepsPageG(this, newVmName, new ReturnAction());
         // Clearing the property after building the next-steps page makes the following request
         // show the wizard again.
         getContext().setProperty("newvmname", null);
      } // end else newVmName != null ...

      return page;
   }

   /**
    * Subclass of LocalCallAction that adds the new vm name as a parameter but only
    * if there is at least one network resource.
    */
   public static class ModifyVlanCallAction extends LocalCallAction {
      public ModifyVlanCallAction() {}

      public ModifyVlanCallAction(String url) {super (url);}

      @Override
      public void perform(Context context, GlibSession session) throws IOException {
         // With no network resources the action does nothing. Otherwise it reads the VM name from
         // newvmname at perform time and appends it as the vm parameter.
         if (VmDescriptor.getNetworkResourceCount(context) > 0) {
            appendParameter("vm", context.getProperty("newvmname"));
            super.perform(context, session);
         }
      }
   }
}
