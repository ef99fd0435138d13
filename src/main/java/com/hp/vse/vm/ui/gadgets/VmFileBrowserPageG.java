/*
 * Shows a server-side file browser that lists one directory on the host and lets the user pick an
 * entry to send back to a text field on the calling page. The constructor decides which directory
 * to list. On first entry it uses the current value of the calling page's text field and lists
 * that path's parent with the path preselected. After an Open click it lists the selected table
 * row instead. It then runs a VsLsTask, parses each long-listing line into a radio-button table
 * row, and adds Select, Open and Cancel buttons, which are wired through hidden fields. Static
 * helpers let other pages create the Browse button, read the chosen path, detect Cancel and clear
 * the browser state.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.LocalGoToAction;
import com.hp.vse.ui.conditions.Condition;
import com.hp.vse.ui.conditions.Contains;
import com.hp.vse.ui.conditions.Equals;
import com.hp.vse.ui.conditions.Or;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.ColumnTableG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.notifiers.ActionNotifier;
import com.hp.vse.ui.notifiers.ClearFieldValueNotifier;
import com.hp.vse.ui.notifiers.ConditionalNotifier;
import com.hp.vse.ui.notifiers.DisableButtonNotifier;
import com.hp.vse.ui.notifiers.EnableButtonNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.SelectedRowColumnTextNotifier;
import com.hp.vse.ui.notifiers.SetFieldValueNotifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.tasks.VsLsTask;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Builds the whole page in its constructor, so each request re-renders from the hidden fields and
 * request parameters.
 */
public class VmFileBrowserPageG
   extends PageG

{
   /**
    * Table column order: the name comes first here, while the listing line puts it last.
    */
   private static final int NAME_COLUMN  = 0;
   private static final int PERM_COLUMN  = 1;

   private static final int OWNER_COLUMN = 2;

   private static final int GROUP_COLUMN = 3;

   private static final int SIZE_COLUMN  = 4;
   private static final int DATE_COLUMN  = 5;

   private static final int COLUMN_COUNT = 6;

   /**
    * Request parameter names that FileBrowserAction appends to the URL and the constructor reads
    * back.
    */
   public static final String FROM_CREATE = "FB_FromCreateVM";
   public static final String TEXT_EDIT_NAME = "FB_For_TextEdit";
   public static final String TO_FILE_BROWSER = "to_file_browser";


   private static final String     BUNDLE
      = "com.hp.vse.vm.ui.gadgets.Tasks";

   private ResourceBundle          bundle;

   private static final String     SMH_HELP_BUNDLE
      = "com.hp.vse.vm.ui.gadgets.sys-map"; //$NON-NLS-1$

   private static final String     APPLICATION_ID = "vmmgr"; //$NON-NLS-1$
   private static final String     HOST_TOPIC_ID = "createVMaddStorageBrowse";

   private static final String     PAGE_NAME
       = "vmFileBrowser";                                       //$NON-NLS-1$

   private static final String     TABLE_NAME
       = "vmFileBrowser_selTable";                              //$NON-NLS-1$

   private static final String     HIDDEN_NAME
       = "vmFileBrowser_textEditName";                          //$NON-NLS-1$

   public static final String      OPEN_BUTTON_NAME
       = "vmFileBrowser_openButton";                            //$NON-NLS-1$

   public static final String      OPEN_BUTTON_CLICKED
       = "vmFileBrowser_openButtonClicked";                     //$NON-NLS-1$

   public static final String      CANCEL_BUTTON_CLICKED
       = "vmFileBrowser_cancelButtonClicked";                   //$NON-NLS-1$

   /**
    * Action run by both Select and Cancel to go back to the calling page.
    */
   private Action                  returnAction;

   /**
    * Used while building rows to leave restricted storage devices out of the table.
    */
   private PmanViewNode            pman = null;

   /**
    * Assigned in getButtonsLayout, which the constructor calls before building the enable/disable
    * notifiers that need it.
    */
   private ButtonG                 openButton = null;

   private static final String DEFAULT_DIR = "/";

   /**
    * Set only when a listed row matches the preselected path, so a stale path never becomes a
    * selection.
    */
   private boolean hasSelection = false;

   //---------------------------------------------------------------------------
   /**
    * Constructor
    */
   //---------------------------------------------------------------------------
   public VmFileBrowserPageG(           VmViewController controller,
                             final      Action           returnAction)
   {
      super(controller.getContext(), PAGE_NAME, null);

      Context context = controller.getContext();

      this.returnAction = returnAction;
      pman = controller.getPmanContainerViewNode();

      bundle = context.getBundle(BUNDLE);

      // set the help bundle
      if (!context.isSimPresent())
         context.setHelpBundle(SMH_HELP_BUNDLE);

      context.setHelpApplicationID(APPLICATION_ID);
      addStyleSheet(context.getContextPath() + "/css/vm.css"); //$NON-NLS-1$

      String title = bundle.getString("FileBrowser.title.str");  //$NON-NLS-1$
      setTitle(title);
      setBanner1(title);
      String pmanName = controller.getPmanName();

      // Without a name the page adds an error and returns before makeForm, so it shows no table or
      // buttons.
      if (pmanName == null)
      {
         String str = bundle.getString("FileBrowser.error.str");  //$NON-NLS-1$
         context.addError(str);
         return;
      }

      context.setHelpTopicID(HOST_TOPIC_ID);

      Object[] args =
      {
         pmanName
      };

      String fmt = bundle.getString("FileBrowser.desc.fmt");               //$NON-NLS-1$
      setBanner2(MessageFormat.format(fmt, args));

      makeForm();
      int                row = -1;
      String             name = getName();
      // Uses a single column; every gadget goes into its own row, and row is pre-incremented so
      // the first cell lands in row 0.
      VmKeepAliveLayoutG layout = new VmKeepAliveLayoutG(context, name
                                                               + "_layout",//$NON-NLS-1$
                                                         1);
      layout.addTableAttr("style", "margin:15px 15px 15px 15px");    //$NON-NLS-1$ //$NON-NLS-2$
      layout.addTableAttr("width", "90%");                           //$NON-NLS-1$ //$NON-NLS-2$
      // Name of the calling page's text field. It is stored in a hidden input so getTextEditName
      // can recover it on later posts.
      String textEditName = context.getParameter(TEXT_EDIT_NAME);
      HiddenInputG nameG = new HiddenInputG(context, HIDDEN_NAME, "");         //$NON-NLS-1$
      nameG.setValue(textEditName);
      layout.setCell(++row, 0, nameG);

      HiddenInputG openButtonClicked = new HiddenInputG(context,
                                                        OPEN_BUTTON_CLICKED,"");//$NON-NLS-1$
      layout.setCell(++row, 0, openButtonClicked);

      HiddenInputG cancelButtonClicked = new HiddenInputG(context,
                                                          CANCEL_BUTTON_CLICKED, "");//$NON-NLS-1$
      layout.setCell(++row, 0, cancelButtonClicked);

      StringG noteG = new StringG(context, null, bundle.getString("FileBrowser.restricted.msg"));//$NON-NLS-1$
      noteG.setBold(true);
      layout.setCell(++row, 0, noteG);

      layout.setCell(++row, 0, new StringG(context, null, "\u00a0"));//$NON-NLS-1$

      // The flag is non-empty only after Open set it to "true"; Select and Cancel clear it, so an
      // empty value means first entry.
      boolean isOpenDir = HiddenInputG.get(context, OPEN_BUTTON_CLICKED).length() != 0;
      String dirPath = null;
      String selected = null;

      if (!isOpenDir)            // first entry
      {
         dirPath = TextEditG.get(context, textEditName);
      }
      else
      {
         dirPath = getSelectedFile(context);
      }

      if (dirPath == null || dirPath.length() == 0)
      {
         dirPath = DEFAULT_DIR;
      }

      // Turns a trailing "/." or "/.." into a real directory; for example, "/dev/rdisk/.." becomes
      // "/dev".
      dirPath = removeDots(dirPath);


      // On first entry with a non-root path, the parent is listed and the path itself is
      // preselected. For example, "/dev/rdisk/disk5" lists "/dev/rdisk" with "disk5" selected.
      if (!isOpenDir)
      {
         if (!dirPath.equals(DEFAULT_DIR))
         {
            selected = dirPath;
            dirPath = upDir(dirPath);
         }
      }

      VsLsTask task = new VsLsTask(dirPath);
      List<String> files = null;

      // A failed listing only adds an error; the page still builds, using whatever getFiles
      // returns.
      try
      {
         task.run(controller.getPmanName(), controller.getVsSession());
      }
      catch (Exception ex)
      {
         String strFmt = bundle.getString("FileBrowser.error.str");//$NON-NLS-1$
         context.addError(strFmt);
      }

      files = task.getFiles();

      // If three or fewer lines come back, an error is shown, but the table is still built from
      // them.
      if (files.size() <= 3)
      {
         String strFmt = bundle.getString("FileBrowser.noFiles.str"); //$NON-NLS-1$
         context.addError(strFmt);
      }

      String selLabelStr = MessageFormat.format(bundle.getString("FileBrowser.select.label"), dirPath);   //$NON-NLS-1$

      StringG selLabel = new StringG(context, null, selLabelStr);

      selLabel.setBold(true);
      layout.setCell(++row, 0, selLabel);

      ColumnTableG selTable = new ColumnTableG(context, TABLE_NAME,
                                               COLUMN_COUNT);
      // Radio buttons limit the selection to a single row, which getSelectedFile reads as the
      // first selection entry.
      selTable.setRadioButtons(true);

      String[] tableHeader = new String[COLUMN_COUNT];
      tableHeader[NAME_COLUMN] = bundle.getString("FileBrowser.SelectTable.NameHeader");    //$NON-NLS-1$
      tableHeader[PERM_COLUMN] = bundle.getString("FileBrowser.SelectTable.PermHeader");    //$NON-NLS-1$
      tableHeader[OWNER_COLUMN] = bundle.getString("FileBrowser.SelectTable.OwnerHeader");  //$NON-NLS-1$
      tableHeader[GROUP_COLUMN] = bundle.getString("FileBrowser.SelectTable.GroupHeader");  //$NON-NLS-1$
      tableHeader[SIZE_COLUMN] = bundle.getString("FileBrowser.SelectTable.SizeHeader");        //$NON-NLS-1$
      tableHeader[DATE_COLUMN] = bundle.getString("FileBrowser.SelectTable.DateHeader");        //$NON-NLS-1$

      selTable.setTableHeaders(tableHeader);
      selTable.setEmptyStr(bundle.getString("FileBrowser.noFiles.str")); //$NON-NLS-1$

      selTable.setDefaultSelectionToFirstRow(true);
      selTable.setDefaultSortOrder(0);
      selTable.setUserCanChangeSortOrder(false);

      for (Iterator<String> i = files.iterator(); i.hasNext();)
      {
         String file = i.next();

         // Blank lines are dropped before splitting, so trim never sees an empty string.
         if (file == null || file.length() == 0)
         {
            continue;
         }

         file = file.trim();

         // Splits on runs of whitespace, so the name is taken as a single token after the date
         // tokens.
         String[] fields = file.split("\\s+"); //$NON-NLS-1$

         // fields[0] - permissions
         // fields[1] - link count
         // fields[2] - owner
         // fields[3] - group
         // fields[4] - size
         // fields[5] - date : month
         // fields[6] - date : day
         // fields[7] - date : time or year
         // fields[8] - name of file

         if (fields.length < 9)
         {
            continue;
         }

         int fieldInd = 0;

         String[] tableRow = new String[COLUMN_COUNT];
         tableRow[PERM_COLUMN] = fields[fieldInd++];
         fieldInd++;  // skip link count
         tableRow[OWNER_COLUMN] = fields[fieldInd++];
         tableRow[GROUP_COLUMN] = fields[fieldInd++];
         tableRow[SIZE_COLUMN] = fields[fieldInd++];


         // Some lines carry an extra token after the size. When there are more than nine tokens
         // and the next one is "0x" plus exactly six hex digits, it is skipped. For example,
         // "brw-r----- 1 bin sys 1 0x1f0a00 Jan 2 10:00 disk5" gives size "1", date "Jan 2 10:00"
         // and name "disk5".
         if (fields.length > 9 && fields[fieldInd].matches("^0x\\p{XDigit}{6}$"))
         {
            // skip an extra hex field following the size
            fieldInd++; 
         }

         // Java evaluates the operands left to right, so the three increments take month, day,
         // then time or year in order.
         tableRow[DATE_COLUMN] = fields[fieldInd++] + " " + fields[fieldInd++] + " " + fields[fieldInd++];  //$NON-NLS-1$//$NON-NLS-2$
         tableRow[NAME_COLUMN] = fields[fieldInd++];

         // Keeps the root from producing "//": "/" + "etc" gives "/etc", while "/dev" + "/" +
         // "null" gives "/dev/null".
         String sep = dirPath.equals(DEFAULT_DIR) ? "" : DEFAULT_DIR;
         String optValue = dirPath + sep + tableRow[NAME_COLUMN];

         // A row also matches when its path is the preselected path plus a trailing "/". The
         // selection then takes the row's exact value, so setSelection finds the row key.
         if (optValue.equals(selected) || optValue.equals(selected + "/"))
         {
            hasSelection = true;
            selected = optValue;
         }

         if (!pman.isRestrictedStorageDevice(optValue))
         {
            // The full path is the row's value, so a selection returns a path usable directly by
            // the caller.
            selTable.addRow(tableRow, optValue);
         }
      }

      // Only tables with more than 15 rows get a scroll area, 250 high.
      if (selTable.getTableSize() > 15)
      {
         selTable.setScrolling(true, 250);
      }

      if (selected != null && hasSelection)
      {
         selTable.setSelection(new String[] { selected });
      }

      layout.setCell(++row, 0, selTable);
      addBlankLine(++row, layout);

      layout.setCell(++row, 0, getButtonsLayout());

      // Disable button if selected item is not a directory.
      Notifier perm = new SelectedRowColumnTextNotifier(selTable, 2);

      Notifier disableButton = new DisableButtonNotifier(openButton);
      Notifier enableButton = new EnableButtonNotifier(openButton);

      Condition testDir = new Contains(perm, "/^d.+/");          //$NON-NLS-1$
      Condition testUpDir = new Equals(perm, "");                //$NON-NLS-1$
      Condition isDir = new Or(testUpDir, testDir);
      // Enables Open when the condition holds and disables it otherwise.
      Notifier cond = new ConditionalNotifier(isDir, enableButton,
                                              disableButton);
      selTable.addSelectionNotifier(cond);
      // Also runs the check on page load, so the button state matches the row selected by default
      // before any click.
      context.getPageLoadNotifier().addNotifier(cond);

      setContents(layout);
   }

   /**
    * Drops the last path segment: "/dev/rdisk" gives "/dev", "/dev" gives "/" (slash at index 0),
    * and a path with no slash also gives "/".
    */
   public static String upDir(String dirPath)
   {
      String result;
      int upDirInd = dirPath.lastIndexOf("/");
      if (upDirInd <= 0)
      {
         result = "/";
      }
      else
      {
         result = dirPath.substring(0, upDirInd);
      }
      return result;
   }

   /**
    * Returns the calling page's text field name kept in the hidden input, so the caller knows
    * where to put the chosen path.
    */
   public static String getTextEditName(Context context)
   {
      return HiddenInputG.get(context, HIDDEN_NAME);
   }

   /**
    * Selection values are the full paths set by addRow. With no selection, null passes to
    * removeDots, which yields "/".
    */
   public static String getSelectedFile(Context context)
   {
      Object[] tableSel = ColumnTableG.getSelection(context, TABLE_NAME).toArray();
      String selected = tableSel.length == 0 ? null : (String) tableSel[0];
      return removeDots(selected);
   }

   /**
    * Uses a non-breaking space so the cell still renders as a visible empty line.
    */
   protected void addBlankLine(int row, LayoutG layout)
   {
      StringG blank = new StringG(getContext(), null, "\u00a0");  //$NON-NLS-1$
      layout.setCell(row, 0, blank);
   }

   //---------------------------------------------------------------------------
   /**
    * get the layout for the buttons at the bottom of the page
    *
    * @return one-row layout for the buttons
    */
   //---------------------------------------------------------------------------
   private LayoutG getButtonsLayout()
   {
      Context context = getContext();
      String name = getName() + "_buttonslayout";                //$NON-NLS-1$
      LayoutG buttonsLayout = new LayoutG(context, name, 1);
      ButtonGroupG navButtons = new ButtonGroupG(context, name
                                                          + "_navbuttons");//$NON-NLS-1$

      ButtonG selectButton = new ButtonG(context, getName() + "_select_button",//$NON-NLS-1$
                                         ButtonG.Type.GENERIC,
                                         null,
                                         bundle.getString("FileBrowser.SelectButton.Label"));//$NON-NLS-1$
      // Select clears both flags, so the calling page does not read the return as a cancel and the
      // next browse starts as a first entry.
      selectButton.appendClickNotifier(new ClearFieldValueNotifier(OPEN_BUTTON_CLICKED));
      selectButton.appendClickNotifier(new ClearFieldValueNotifier(CANCEL_BUTTON_CLICKED));
      selectButton.appendClickNotifier(new ActionNotifier(returnAction));

      // Stored in the field so the constructor can attach the enable/disable notifiers after this
      // method returns.
      openButton = new ButtonG(context, OPEN_BUTTON_NAME,
                               ButtonG.Type.GENERIC, null,
                               bundle.getString("FileBrowser.OpenButton.Label"));  //$NON-NLS-1$

      // A FROM_CREATE parameter, whatever its value, routes Open to the create servlet.
      String fromCreate = context.getParameter(FROM_CREATE);
      String textEditName = context.getParameter(TEXT_EDIT_NAME);
      boolean isCreate = fromCreate != null;
      // Open sets the flag and then reposts to the browser, so the next constructor run lists the
      // selected directory.
      openButton.appendClickNotifier(new SetFieldValueNotifier(OPEN_BUTTON_CLICKED,
                                                     "true"));         //$NON-NLS-1$
      openButton.appendClickNotifier(new ActionNotifier(getFileBrowserAction(isCreate, textEditName)));

      ButtonG cancelButton = new ButtonG(context,
                                         getName() + "_cancel", //$NON-NLS-1$
                                         ButtonG.Type.GENERIC,
                                         null,
                                         context.getResource("ButtonCancelLabel")); //$NON-NLS-1$

      // Cancel clears the Open flag and sets its own, which isCancel reads on the calling page.
      cancelButton.appendClickNotifier(new ClearFieldValueNotifier(OPEN_BUTTON_CLICKED));
      cancelButton.appendClickNotifier(new SetFieldValueNotifier(CANCEL_BUTTON_CLICKED,"true"));//$NON-NLS-1$
      cancelButton.appendClickNotifier(new ActionNotifier(returnAction));

      navButtons.addButton(selectButton);
      navButtons.addButton(openButton);
      navButtons.addButton(cancelButton);
      navButtons.setAlign(Gadget.Alignment.LEFT);
      buttonsLayout.setCell(0, 0, navButtons);
      buttonsLayout.addRowAttr(0, "valign", Gadget.Alignment.TOP.toString());  //$NON-NLS-1$
      return buttonsLayout;
   }

   /**
    * Builds a URL of the form servletPath?to_file_browser=true, plus FROM_CREATE when creating,
    * plus the text field name.
    */
   public static class FileBrowserAction
   extends LocalGoToAction
{
   /**
    * Constructor
    *
    * @param servletPath The path to the servlet that will implement the
    *        action.
    */
   public FileBrowserAction(final String servletPath, String name, boolean isCreate)
   {
      super(servletPath + "?" + TO_FILE_BROWSER+"=true");

      if (isCreate)
      {
         appendParameter(FROM_CREATE,"true");
      }
      appendParameter(TEXT_EDIT_NAME, name);
   }

   /**
    * Builds an action without setting a path or parameters.
    */
   public FileBrowserAction()
   {
      // Do nothing.
   }

}

/**
 * Create flows post to "/hpvm/create"; all other flows post to "/hpvm/modifyaddstorage".
 */
public static Action getFileBrowserAction(boolean isCreate, String name)
{
   String servletPath = null;
   if (isCreate)
   {
      servletPath = "/hpvm/create";
   }
   else
   {
      servletPath = "/hpvm/modifyaddstorage";
   }
   Action action = new FileBrowserAction(servletPath, name, isCreate);
   return action;
}

   /**
    * True only when the hidden field holds exactly "true", which only the Cancel button sets.
    */
   public static boolean isCancel(Context context)
   {
      return HiddenInputG.get(context, CANCEL_BUTTON_CLICKED).equals("true");

   }

   /**
    * The name serves both as the button's name prefix and as the TEXT_EDIT_NAME parameter, so the
    * browser starts from that field's current value.
    */
   public static ButtonG getBrowseButton(Context context, String name, boolean isCreate)
   {
      Action action = getFileBrowserAction(isCreate, name);

      ResourceBundle bundle = context.getBundle(BUNDLE);
      ButtonG browse = new ButtonG(context, name + "_browse_button", //$NON-NLS-1$
                                      ButtonG.Type.SUBMIT, null,
                                      bundle.getString("FileBrowser.BrowseButton.Label"), ButtonG.Size.SECONDARY);//$NON-NLS-1$

      browse.appendClickNotifier(new ActionNotifier(action));
      return browse;
   }

   /**
    * Clears the table selection and all three hidden fields. With the Open flag empty, the next
    * construction takes the first-entry branch.
    */
   public static void initialize(Context context)
   {
      ColumnTableG.clearStateFor(context, TABLE_NAME);
      HiddenInputG.clearStateFor(context, HIDDEN_NAME);
      HiddenInputG.clearStateFor(context, OPEN_BUTTON_CLICKED);
      HiddenInputG.clearStateFor(context, CANCEL_BUTTON_CLICKED);
   }

   /**
    * Null maps to "/". Only the final component is handled: "/a/b/.." gives "/a" and "/a/b/."
    * gives "/a/b", while other paths are returned unchanged.
    */
   public static String removeDots(String dirPath)
   {
      if (dirPath == null)
      {
         return DEFAULT_DIR;
      }
      String path = dirPath;
      if (path.endsWith("/.."))
      {
         path = upDir(path);
         path = upDir(path);
      }
      else if (path.endsWith("/."))
      {
         path = upDir(path);
      }
      return path;
   }

}
