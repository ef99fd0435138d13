package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.CancelButtonG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.OKButtonG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.VmViewController;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The base class for all the pages that launch HPVM tasks. This page holds
 * a task layout and the OK/cancel buttons.
 */
public abstract class TaskPageG extends PageG {

   /**
    * The vm controller.
    */
   protected VmViewController controller;

   /** The name of the gadget bundle. */
   protected static final String TASKS_BUNDLE =
      "com.hp.vse.vm.ui.gadgets.Tasks";

   /**
    * Gadget bundle that will be used by subclasses for intenaliziation.
    */
   protected ResourceBundle tasksBundle;

   /**
    * The system map resource bundle name. Used by the context to determine
    * help key mappings.
    */
   protected static final String SMH_HELP_BUNDLE =
      "com.hp.vse.vm.ui.gadgets.sys-map";

   /**
    * The application identifier for the help system.
    */
   protected static final String APPLICATION_ID =
      "vmmgr";

   /**
    * The page action.
    */
   protected Action action;

   /**
    * Creates a task page.
    * 
    * @param controller
    *           the vm controller
    * @param name
    *           the name of the page
    * @param helpTopicID
    *           help topic id
    * @param action
    *           the button action
    */
   public TaskPageG(VmViewController controller, String name,
         String helpTopicID, Action action) {
      super(controller.getContext(), name, null);

      this.controller = controller;
      this.action = action;

      Context context = controller.getContext();
      tasksBundle = context.getBundle(TASKS_BUNDLE);

      // When isSimPresent is true the help bundle is left as it is. The application and topic IDs
      // are set either way.
      if (!context.isSimPresent()) {
         context.setHelpBundle(SMH_HELP_BUNDLE);
      }
      context.setHelpApplicationID(APPLICATION_ID);
      context.setHelpTopicID(helpTopicID);

      // add CSS style entries
      addStyleSheet(context.getContextPath() + "/css/vm.css");

      // make the reusable part of the page
      makeForm();
   }

   /**
    * Configure the banner at the top of the page and the title of the page.
    * 
    * @param title
    *           the key to the title that is visible to the user
    * @param subTitle
    *           the key for the subtitle format, filled in with the host name
    */
   protected void createPageBanner(String title, String subTitle) {
      String bannerString = tasksBundle.getString(title);

      String subtitle = "";

      // Fall back to an "unknown" value if the host name isn't available.
      String pmanName = controller.getPmanName();
      // Falls back to the localized unknown value so the subtitle never shows a null host name.
      if (pmanName == null) {
         pmanName = tasksBundle.getString("Unknown.value");
      }

      Object[] args = { pmanName };
      subtitle = MessageFormat.format(tasksBundle.getString(subTitle), args);

      // ========================
      // Creating the banner
      // ========================
      setTitle(bannerString);
      setBanner1(bannerString);
      setBanner2(subtitle);
   }

   /**
    * Configure the banner at the top of the page and the title of the page.
    * 
    * @param title
    *           the key to the title that is visible to the user
    * @param subTitle
    *           the key for the subtitle format, filled in with the guest name
    * @param guestName
    *           the guest name
    */
   protected void createPageBanner(String title, String subTitle,
         String guestName) {
      String bannerString = tasksBundle.getString(title);

      String subtitle = "";

      // guestName is not checked. MessageFormat renders a null argument as the text "null".
      Object[] args = { guestName };
      subtitle = MessageFormat.format(tasksBundle.getString(subTitle), args);

      // ========================
      // Creating the banner
      // ========================
      setTitle(bannerString);
      setBanner1(bannerString);
      setBanner2(subtitle);
   }
   

   /**
    * Creates the page contents of the given layout.
    * 
    * @param taskLayout
    *           A VmTaskLayoutG or a derived class containing the specific
    *           rows and columns that configure the options for a particular
    *           HPVM product
    */
   protected void createPageContents(LayoutG taskLayout) {
      Context context = getContext();
      // The task layout goes in row 0 and the buttons in row 1.
      int row = 0;

      // Create the layout object that will go into the contents layer
      LayoutG pageContents = new LayoutG(context, getName() + "_layout", 1);

      // Add the task layout which will contain specifc product information.
      pageContents.setCell(row++, 0, taskLayout);

      // Add the row containing the buttons.
      pageContents.setCell(row++, 0, getButtonsLayout());

      setContents(pageContents);
   }

   /**
    * Populate Buttons Layout.
    * 
    * @return LayoutG that contains all the buttons.
    */
   private LayoutG getButtonsLayout() {

      Context context = getContext();
      String name = getName();

      // ========================
      // Create layout to hold buttons.
      // ========================
      LayoutG buttonsLayout = new LayoutG(context, name + "_buttonslayout", 1);

      ButtonGroupG navigationButtonsGroup = new ButtonGroupG(context, name
            + "_navigationbuttonsgroup");
      // Only the OK button carries the page action; Cancel is built without one.
      ButtonG okButton = new OKButtonG(context, action);
      navigationButtonsGroup.addButton(okButton);
      ButtonG cancelButton = new CancelButtonG(context);
      navigationButtonsGroup.addButton(cancelButton);

      // Right aligned buttons.
      navigationButtonsGroup.setAlign(Gadget.Alignment.RIGHT);
      int row = 0;
      buttonsLayout.setCell(row, 0, navigationButtonsGroup);
      // The button row is top-aligned so the buttons stay at the top of their cell.
      buttonsLayout.addRowAttr(row++, "valign", Gadget.Alignment.TOP.toString());

      return buttonsLayout;
   }
}
