/*
 * Controller for the WBEM credentials prompt. createPage fetches the credentials manager through
 * the session's collector facade and data importer. It then builds the prompt page with an action
 * that runs the credentials step and then returns, stopping on error. getParameters and
 * getCredentialsManager hand back what createPage stored, so they depend on it having run.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.datamgr.VsCollectorFacade;
import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.containermgr.VmCSDataImportFacade;
import com.hp.vse.vm.containermgr.VmCSWbemCredentialsManager;
import com.hp.vse.vm.ui.actions.VmGetWbemCredentialsAction;
import com.hp.vse.vm.ui.gadgets.VmGetWbemCredentialsPageG;

/**
 * Controller for prompting for WBEM credentials.
 */
public class VmGetWbemCredentialsController extends VmViewController
{
   private static final VsLog LOG = VsLog.getInstance(VmGetWbemCredentialsController.class.getName());

   private VmCSWbemCredentialsManager credentialsManager;

   private VmGetWbemCredentialsPageG page;

   public Parameters getParameters(Context context)
   {
      // Before createPage has run, page is null and this call throws NullPointerException.
      return page.getVmWbemCredentialsParameters (context);
   } // getParameters()

   public VmCSWbemCredentialsManager getCredentialsManager()
   {
      return credentialsManager;
   } // getCredentialsManager()

   /**
    * Overrides the update step with no work.
    */
   @Override
   public void updateImpl()
   {
   } // updateImpl()

   @Override
   public boolean isInitialEntry()
   {
      String pmanNameArg = getContext().getParameter ("vmhost");
      String pmanName = getDiscovery().getPmanName();
      // Entry counts as initial unless the request names no vmhost while discovery already knows a
      // host name.
      if (pmanNameArg == null && pmanName != null) return false;
      return true;
   }

   @Override
   public PageG createPage()
   {
      CompoundAction action = new CompoundAction(
         new VmGetWbemCredentialsAction(), new ReturnAction());
      action.setStopOnError(true);

      credentialsManager = (VmCSWbemCredentialsManager)
                           ((VmCSDataImportFacade)
                           ((VsCollectorFacade)
                           getVsSession().getCollectorFacade())
                           .getSessionObjs().getDataImporter())
                           .getWbemCredentialsManager();
      // A null manager is only logged; the page is still built, and getCredentialsManager then
      // returns null.
      if (null == credentialsManager)
      {
         LOG.log ("got null for credMgr; setting credMgr");
      } // if null == credentialsManager
      page = new VmGetWbemCredentialsPageG(this, action);

      return page;
   } // createPage()
}
