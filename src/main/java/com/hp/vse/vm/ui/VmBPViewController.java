/*
 * Drives the main tabbed view. Its page is MainPageG, given the request's focus parameter, which
 * may be null. The view uses the vmbpvtabs tab gadget and opens on vms_tab by default.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.gadgets.MainPageG;

import java.io.IOException;

public class VmBPViewController extends VmTabbedViewController
{
   @Override
   public PageG createPage() throws IOException
   {
      String focus = getContext().getParameter("focus");
      MainPageG mainPage = new MainPageG(this, focus);
      return mainPage;
   }
   
   @Override
   public boolean allowsVmSelections(String tabName)
   {
      // Only network_tab allows both VM and vswitch selections; a null tab name allows neither.
      return tabName != null && (tabName.equals("vms_tab") || 
            tabName.equals("network_tab") || 
            tabName.equals("storage_tab"));
   }
   
   @Override
   public boolean allowsVswitchSelections(String tabName)
   {
      return tabName != null && (tabName.equals("vswitch_tab") 
            || tabName.equals("network_tab"));
   }
   
   @Override
   public String getTabsGadgetName()
   {
      return "vmbpvtabs";
   }

   @Override
   public String getDefaultTabName()
   {
      return "vms_tab";
   }
}
