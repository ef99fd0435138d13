/*
 * Controller for the online guest migration wizard. The constructor builds one compound action,
 * migrate then return with stop-on-error set. Each createPage call wraps that same action in a new
 * VmMigrateWizardG.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.VmMigrateAction;
import com.hp.vse.vm.ui.gadgets.VmMigrateWizardG;

import java.io.IOException;

/**
 * Controller for the Online Guest Migration wizard. 
 * Launches the migration wizard gadget.
 */
public class VmInitOGMController extends VmViewController
{
   private Action wizardAction = null;
   VmMigrateWizardG wizard = null;
   
   public VmInitOGMController()
   {
      super();
      wizardAction = new CompoundAction(new VmMigrateAction(), new ReturnAction());
      ((CompoundAction)wizardAction).setStopOnError(true);
   }

   /**
    * Create the migration wizard.
    */
   @Override
   public PageG createPage() throws IOException
   {
      return new VmMigrateWizardG(this, wizardAction);
   }
}
