/*
 * Controller for adding storage to an existing VM, switching between the add-storage page and a
 * file browser. On initial entry it initializes the browser's state in the context. A request
 * carrying to_file_browser shows the browser, whose return action leads back to add-storage. Any
 * other request shows the add-storage page with a modify-then-return action that stops on error.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.VmModifyAddStorageAction;
import com.hp.vse.vm.ui.gadgets.VmCreateModifyAddStorageLayoutG;
import com.hp.vse.vm.ui.gadgets.VmCreateModifyAddStoragePageG;
import com.hp.vse.vm.ui.gadgets.VmFileBrowserPageG;

public class VmModifyAddStorageController extends VmViewController
{
   /**
    * Parameters governing resource modification.
    *
    * @param context governing application context
    * @return resource modification parameters
    */
   public Parameters getParameters(Context context)
   {
      // Parameters are read from the context by the add-storage layout's static helper, not from a
      // page object.
      return VmCreateModifyAddStorageLayoutG.getModifyParameters(context);
   } // getParameters()

   @Override
   public PageG createPage()
   {
      PageG page = null;

      Context context = getContext();
      if (isInitialEntry())
      {
         VmFileBrowserPageG.initialize(context);
      }

      // The presence of this parameter alone selects the file browser.
      String toFileBrowser = context.getParameter ("to_file_browser");
      if (toFileBrowser != null)
      {
         Action returnAction = 
            new VmCreateModifyAddStoragePageG.ReturnToModifyAddStorageAction();
         page = new VmFileBrowserPageG(this, returnAction);
      }
      else
      {
         Action returnAction = new ReturnAction();
   
         CompoundAction action =
            new CompoundAction(new VmModifyAddStorageAction(), returnAction);
         action.setStopOnError(true);
   
         page = new VmCreateModifyAddStoragePageG(this, action);
      }

      return page;
   } // createPage()
}
