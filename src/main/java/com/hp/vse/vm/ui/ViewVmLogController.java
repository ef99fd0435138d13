/*
 * Controller whose page is the VM log viewing gadget, built with a plain ReturnAction as its
 * completion action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.gadgets.ViewVmLogPageG;

/**
 * Permits viewing of VM log files.
 */
public class ViewVmLogController extends VmViewController
{
   @Override
   public PageG createPage()
   {
      PageG page = new ViewVmLogPageG(this, new ReturnAction());

      return page;
   }
}
