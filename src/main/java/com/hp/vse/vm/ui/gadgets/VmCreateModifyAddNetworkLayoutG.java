/*
 * Builds the form for adding a network adapter to a virtual machine. The same form serves the
 * create wizard (isCreate true) and the modify flow for the selected VM. The constructor works out
 * the guest OS and whether it supports AVIO, then createAddDeviceLayout stacks a description, an
 * adapter select, a table of vswitches to use as backing, advanced bus and device fields, an
 * optional command preview, and the buttons. Every field name is the instance name plus a fixed
 * suffix, so the static helpers can read, clear or preset the same request values without an
 * instance. On click, a script copies the chosen table radio into a hidden input, and
 * VmCreateModifyAddNetworkParameters reads the backing device from that input.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.LocalCallImplicitSelectionAction;
import com.hp.vse.ui.actions.LocalGoToAction;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.CancelButtonG;
import com.hp.vse.ui.glib.CheckBoxG;
import com.hp.vse.ui.glib.ColumnTableG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.glib.SelectG;
import com.hp.vse.ui.glib.StatusIconG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.notifiers.ActionNotifier;
import com.hp.vse.ui.notifiers.ClearFieldValueNotifier;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.ShowNotifier;
import com.hp.vse.ui.notifiers.SubmitFormNotifier;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmAddNetworkParameters;
import com.hp.vse.vm.ui.actions.VmModifyAddNetworkAction;
import com.hp.vse.vm.ui.tasks.VmDescriptor;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

public class VmCreateModifyAddNetworkLayoutG extends VmCreateModifyStepLayoutG
{
   /**
    * Option values of the adapter select. Only EMULATED_LAN_CODE is compared by value, so every
    * other selected value is filtered as an AVIO adapter.
    */
   private static final String EMULATED_LAN_CODE = "lan";
   private static final String AVIO_LAN_CODE = "avio_lan";

   private static final String NETWORK = "network";

   private static final String PREVIEW_TITLE_KEY = "CommandPreview.label";
   private static final String PREVIEW_ERROR_KEY = "CmdPreview.Error.text";

   private static final String PREVIEW_LABEL = "CmdPreview.button.label";
   private static final String OK_LABEL = "ButtonOKLabel";
   private static final String ADD_BUTTON_LABEL = "General.AddToList.button.label";

   private static final String NEW_VSWITCH_LABEL = "SetNetworkStep.AddDevice.new.vswitch.label";

   private static final String SET_NETWORK_LAYOUT_NAME = "SetNetwork_layout";
   /**
    * Suffixes for gadget and field names. Each is appended to the instance name, so a "createvm"
    * form and a "modifyvm" form get distinct names.
    */
   private static final String ADD_DEVICE_LAYOUT_NAME = SET_NETWORK_LAYOUT_NAME + "_adddevicelayout";
   private static final String ADD_DEVICE_TABLE_DIV_NAME = SET_NETWORK_LAYOUT_NAME + "_adddevicetablediv";
   private static final String HIDDEN_PHYS_BACK_NAME = "hidden_physback";
   private static final String DESCRIPTION_LABEL_LAYOUT_NAME = SET_NETWORK_LAYOUT_NAME + "_descriptionlayout";
   private static final String DESCRIPTION_LABEL_NAME = SET_NETWORK_LAYOUT_NAME + "_descriptionlabel";
   private static final String DESCRIPTION_LABEL_BOLD_NAME = SET_NETWORK_LAYOUT_NAME + "_descriptionlabelbold";
   private static final String DESCRIPTION_LABEL_PLAIN_NAME = SET_NETWORK_LAYOUT_NAME + "_descriptionlabelplain";
   private static final String NEW_VSWITCH_BUTTON_NAME = SET_NETWORK_LAYOUT_NAME + "_newvswitchbutton";
   private static final String SPECIFY_CONNECTION_LAYOUT_NAME = SET_NETWORK_LAYOUT_NAME + "_specifyconnectionlayout";
   private static final String SHOW_COMPATIBLE_CHECKBOX_NAME = SET_NETWORK_LAYOUT_NAME + "_showCompatible";
   private static final String ADAPTER_SELECT_NAME = SET_NETWORK_LAYOUT_NAME + "_adapterSelect";
   private static final String ADAPTER_LAYOUT_NAME = SET_NETWORK_LAYOUT_NAME + "_adapterLayout";
   private static final String ADVANCED_OPTIONS_LAYOUT_NAME = SET_NETWORK_LAYOUT_NAME + "_advancedoptionslayout";
   private static final String ADVANCED_CHECKBOX_LAYOUT_NAME = SET_NETWORK_LAYOUT_NAME + "_advancedcheckboxlayout";
   private static final String ADVANCED_CHECKBOX_2_NAME = SET_NETWORK_LAYOUT_NAME + "_advancedcheckbox2";
   private static final String ADVANCED_DEFAULT_NOTICE_NAME = SET_NETWORK_LAYOUT_NAME + "_advanceddefaultnotice";
   private static final String ADVANCED_BUS_TEXT_EDIT_NAME = SET_NETWORK_LAYOUT_NAME + "_advancedbustextedit";
   private static final String ADVANCED_DEV_TEXT_EDIT_NAME = SET_NETWORK_LAYOUT_NAME + "_advanceddevtextedit";
   private static final String ADVANCED_OPTIONS_STRING_NAME = SET_NETWORK_LAYOUT_NAME + "_advancedoptionsstring";
   private static final String ADD_DEVICE_BUTTON_GROUP_LAYOUT_NAME = SET_NETWORK_LAYOUT_NAME
            + "_adddevicebuttongrouplayout";
   private static final String ADD_DEVICE_BUTTON_GROUP_NAME = SET_NETWORK_LAYOUT_NAME + "_adddevicebuttongroup";
   private static final String ADD_TO_LIST_BUTTON_NAME = SET_NETWORK_LAYOUT_NAME + "_addtolistbutton";

   /**
    * Instance names that getCreateParameters and getModifyParameters read back. A form built with
    * any other name is not visible to those two readers.
    */
   public static final String CREATE_NAME = "createvm";
   public static final String MODIFY_NAME = "modifyvm";
   /**
    * Name of the hidden field that the constructor adds with value "true", only in create mode.
    */
   public static final String TO_ADD_NETWORK = "to_add_network";
   /**
    * Request parameter that turns on the command preview in modify mode.
    * AddNetworkCmdPreviewAction sets it to "true", but createAddDeviceLayout only checks that it
    * is present.
    */
   protected static final String PREVIEW_ARG = "cmdPreview";

   private VmViewController controller;
   private Context context;
   private String name;
   private boolean isCreate;
   private Action action;
   /**
    * Name of the backing table's radio group. appendSpecifyBackingDevice sets it, and the physBack
    * script reads it. createAddDeviceLayout calls the button group step afterwards, so the name is
    * set by then.
    */
   private String backingTableRBG;

   private ResourceBundle bundle;

   private SelectG adapterSelector;
   private CheckBoxG showCompatibleCheckbox;
   private PmanViewNode pman;
   private PmanViewNode.GuestType osType;
   /**
    * Guest OS name, taken from the wizard descriptor when creating or from the selected VM when
    * modifying. A value of "?" selects the unknown-OS warning.
    */
   private String osName;
   private boolean guestSupportsAvio;
   /**
    * Host resource names that can back an AVIO adapter. supportsAdapter checks each vswitch's host
    * resource against this set.
    */
   private Set<String> avioHostDevices;

   /**
    * Fields are set in the order the build steps need them. pman and avioHostDevices are used by
    * the table filter, and osType is used by the checkbox label, so both must be set before
    * createAddDeviceLayout runs.
    */
   public VmCreateModifyAddNetworkLayoutG(VmViewController controller, String name, boolean isCreate, Action action)
   {
      super(controller.getContext(), name, 1);
      this.controller = controller;

      context = controller.getContext();

      this.name = name;
      this.isCreate = isCreate;
      this.action = action;
      bundle = context.getBundle("com.hp.vse.vm.ui.gadgets.Tasks");

      pman = controller.getPmanContainerViewNode();
      avioHostDevices = pman.getHostAvioLanDevices();

      if (isCreate)
         osName = VmDescriptor.getOsType(context);
      else
      {
         VmViewNode vm = controller.getSelectedVmContainerViewNode();
         // In modify mode with no selected VM, the constructor stops here. No cells are added, and
         // osName, osType and guestSupportsAvio keep their default values.
         if (vm == null)
         {
            controller.getNoSelectionErrorMsg();
            return;
         }
         osName = vm.getExpectedOsType();
      }

      osType = pman.getSupportedGuestType(osName);
      // AVIO counts as supported only if the guest type supports AVIO and also lists NETWORK among
      // its AVIO LAN device types.
      guestSupportsAvio = osType.supportsAvio() && osType.getSupportedAvioLanGuestDeviceTypes().contains(NETWORK);

      int row = 0;
      // The device layout goes in row 0. In create mode the hidden wizard flag follows in row 1.
      setCell(row++, 0, createAddDeviceLayout());

      // Provide a pseudo wizard field value if we are in the Create fork
      if (isCreate)
      {
         HiddenInputG wizFlag = new HiddenInputG(context, TO_ADD_NETWORK, "true");
         setCell(row++, 0, wizFlag);
      }
   }

   /**
    * Rows start at -1 and are pre-incremented, giving: description 0, adapter 1, backing 2,
    * advanced 3. With a preview, a spacer is 4 and the preview 5, then the buttons and the hidden
    * backing input. The preview is built first so that its hide notifier can be passed to the
    * table and the advanced fields; changing either one hides a preview that no longer matches.
    */
   protected LayoutG createAddDeviceLayout()
   {
      int row = -1;
      LayoutG layout = new LayoutG(context, name + ADD_DEVICE_LAYOUT_NAME, 1);

      LayoutG previewDiv = null;
      Notifier hidePreview = null;

      // Only preview if we're editing and our arg tells us to
      if (!isCreate && context.getParameter(PREVIEW_ARG) != null)
      {
         // Reached only in modify mode. The constructor returned early if no VM was selected, so
         // getPreviewDiv has a selected VM to read.
         previewDiv = getPreviewDiv();
         hidePreview = new HideNotifier(previewDiv.getName());
      }

      layout.addTableAttr("cellspacing", "5");
      layout.addTableAttr("width", "98%");

      // Description
      appendDescriptionLabel(layout, ++row);

      // Set Adapter Type
      appendAdapterSelector(layout, ++row);

      // Backing Table
      appendSpecifyBackingDevice(layout, ++row, hidePreview);

      // Advanced options
      appendAdvancedOptions(layout, ++row, hidePreview);

      if (previewDiv != null)
      {
         StringG space = new StringG(context, name + "empty_space", "\u00a0");
         layout.setCell(++row, 0, space);
         layout.setCell(++row, 0, previewDiv);
      }

      // Bottom Button Group
      appendAddDeviceButtonGroup(layout, ++row);

      // Hidden inputs
      HiddenInputG physBack = new HiddenInputG(context, getPhysBackName(name), "");
      // The hidden backing-device input starts empty. The physBack script fills it in the browser
      // when a button is clicked.
      layout.setCell(++row, 0, physBack);

      return layout;
   }

   /**
    * The bold and plain parts are joined into one string with a single space between them. The
    * plain text comes from the wizard strings when creating and from ModAddNetwork.desc.label when
    * modifying.
    */
   protected void appendDescriptionLabel(LayoutG layout, int row)
   {
      LayoutG descriptionLayout = new LayoutG(context, name + DESCRIPTION_LABEL_LAYOUT_NAME, 1);
      descriptionLayout.addTableAttr("width", "90%");

      // Append labels.  Bold/Plain labels are composed int a single labelG
      StringG descriptionLabel = new StringG(context, name + DESCRIPTION_LABEL_NAME, "");
      StringG descriptionLabelBold = new StringG(context, name + DESCRIPTION_LABEL_BOLD_NAME,
               getWizardString("SetNetworkStep.AddDevice.description.label.bold"));
      StringG descriptionLabelPlain = new StringG(context, name + DESCRIPTION_LABEL_PLAIN_NAME,
               ((isCreate) ? getWizardString("SetNetworkStep.AddDevice.description.label.plain") : bundle
                        .getString("ModAddNetwork.desc.label")));
      descriptionLabelBold.setBold(true);

      descriptionLabel.append(descriptionLabelBold);
      descriptionLabel.append(" ");
      descriptionLabel.append(descriptionLabelPlain);

      descriptionLayout.setCell(0, 0, descriptionLabel);
      layout.setCell(row, 0, descriptionLayout);
   }

   /**
    * The emulated option is always present and is the default. The AVIO option is offered only
    * when the host supports AVIO. Changing the select submits the form, so the page is rebuilt
    * with the backing table filtered for the new adapter.
    */
   private void appendAdapterSelector(LayoutG screen, int screenRow)
   {
      String EMULATED_LABEL = bundle.getString("Adapter.lan.label");
      String AVIO_LABEL = bundle.getString("Adapter.avio_lan.label");
      int row = -1;

      LayoutG layout = new LayoutG(context, name + ADAPTER_LAYOUT_NAME, 1);

      StringG adapterLabel = new StringG(context, null, getWizardString("SetNetworkStep.selectAdapter.label"));
      layout.setCell(++row, 0, adapterLabel);

      // createBackingTable reads this select through getSelectedAdapter, so this method must run
      // before appendSpecifyBackingDevice, as it does in createAddDeviceLayout.
      adapterSelector = new SelectG(context, name + ADAPTER_SELECT_NAME, "", 1);

      adapterSelector.addOption(EMULATED_LABEL, EMULATED_LAN_CODE);
      adapterSelector.setDefaultValue(EMULATED_LAN_CODE);

      if (pman.supportsAvio())
         adapterSelector.addOption(AVIO_LABEL, AVIO_LAN_CODE);

      adapterSelector.setOnchangeJS(PageG.getFormSubmitCommand());

      layout.setCell(++row, 0, adapterSelector);

      // a little padding...
      layout.setCell(++row, 0, new StringG(context, null, "\u00a0"));

      StringG backingLabel = new StringG(context, null, getWizardString("SetNetworkStep.selectBacking.label"));
      layout.setCell(++row, 0, backingLabel);

      // checkbox and label for showing compatible devices
      String checkboxLabel = MessageFormat.format(getWizardString("SetNetworkStep.showCompatible.fmt"),
               osType.getDisplayGuestType(context.getLocale()));
      // The checkbox starts selected. overrideCompatibilityCheck reads it, and unselecting it
      // drops the guest-OS check from the table filter. Both select and deselect submit the form
      // so the table is rebuilt.
      showCompatibleCheckbox = new CheckBoxG(context, name + SHOW_COMPATIBLE_CHECKBOX_NAME, checkboxLabel, true);

      Notifier submitNotifier = new SubmitFormNotifier();
      showCompatibleCheckbox.addSelectNotifier(submitNotifier);
      showCompatibleCheckbox.addDeselectNotifier(submitNotifier);
      layout.setCell(++row, 0, showCompatibleCheckbox);

      // Example: with avio_lan selected on a guest without AVIO support, the incompatible-OS
      // warning is shown, or the unknown-OS one when osName is "?". With lan selected, no warning
      // appears.
      if (!EMULATED_LAN_CODE.equals(getSelectedAdapter()) && !guestSupportsAvio)
      {
         String warnStr = getWizardString("?".equals(osName) ? "General.unknownOs.warn" : "General.incompatibleOs.warn");
         StringG warnLabel = new StringG(context, null, "\u00a0");
         warnLabel.append("\u00a0");
         warnLabel.append(warnStr);
         layout.setCell(++row, 0, warnLabel);
      }

      // place in the screen layout
      screen.setCell(screenRow, 0, layout);
   }

   /**
    * The table spans both columns of row 0. Row 1 has the create-vswitch button and a full-width
    * blank cell, so the button stays at its own size on the left.
    */
   protected void appendSpecifyBackingDevice(LayoutG layout, int screenRow, Notifier hidePreview)
   {
      ColumnTableG backingTable = createBackingTable();
      backingTableRBG = backingTable.getTableRBGName();

      // Create Device Button
      ButtonG createVsButton = new ButtonG(context, name + NEW_VSWITCH_BUTTON_NAME, ButtonG.Type.GENERIC, null,
               getWizardString(NEW_VSWITCH_LABEL), ButtonG.Size.SECONDARY);
      Action action = new AddNetworkCreateVswitchAction();
      createVsButton.appendClickNotifier(new ActionNotifier(action));

      LayoutG backingLayout = new LayoutG(context, name + SPECIFY_CONNECTION_LAYOUT_NAME, 2);

      // Add gap between columns
      backingLayout.addTableAttr("cellspacing", context.isBrowserMSIE() ? "5" : "20");

      // Table first in its own layout, scrollable when it has many rows
      Gadget div;
      // Example: a table reporting 12 rows is wrapped in a scrolling region 250 high. One
      // reporting 11 or fewer is placed directly.
      if (backingTable.getTableSize() > 11)
      {
         div = new ScrollableRegionG(context, name + ADD_DEVICE_TABLE_DIV_NAME, backingTable, 250, "100%");
      }
      else
         div = backingTable;

      int row = -1;
      backingLayout.setCell(++row, 0, div);
      backingLayout.addCellAttr(row, 0, "colspan", "2");

      // Create Device button directly below, filling the remaining space with
      // a blank string.
      backingLayout.setCell(++row, 0, createVsButton);
      backingLayout.setCell(row, 1, new StringG(context, null, "\u00a0"));
      backingLayout.addCellAttr(row, 1, "width", "100%");

      // Choosing a different backing row hides the preview, because it was built for the earlier
      // choice.
      if (hidePreview != null)
         backingTable.addSelectionNotifier(hidePreview);

      // Place in layout
      layout.setCell(screenRow, 0, backingLayout);
   }

   /**
    * Builds a four-column radio table with the first row selected by default. The filter works as
    * follows. With lan selected, every vswitch is listed. With avio_lan selected, the checkbox
    * checked and a guest without AVIO, nothing is listed and the empty-table text shows.
    * Unchecking the box lists only vswitches whose host resource is in avioHostDevices.
    */
   protected ColumnTableG createBackingTable()
   {
      final int NUM_COLS = 4;
      ColumnTableG backTable = new ColumnTableG(context, name + "_backDevTable", NUM_COLS);

      backTable.setRadioButtons(true);
      backTable.setDefaultSortOrder(-1);
      backTable.setDefaultSelectionToFirstRow(true);
      backTable.setEmptyStr(getWizardString("SetNetworkStep.empty.table"));

      String[] headers = new String[NUM_COLS];
      int col = -1;
      headers[++col] = bundle.getString("ModAddNetwork.BackName.column.label");
      headers[++col] = bundle.getString("ModAddNetwork.BackStatus.column.label");
      headers[++col] = bundle.getString("ModAddNetwork.BackType.column.label");
      headers[++col] = bundle.getString("References.label");

      backTable.setTableHeaders(headers);

      List<VsVmSwitch> vswitches = pman.getVSwitches();
      // Data rows are numbered from 1. addVswitchTableRow uses the number to name the gadgets in
      // each row.
      int row = 0;

      // Only list vswitches usable by the guest OS with the selected adapter type
      boolean isOsSupported = guestSupportsAdapter();
      for (VsVmSwitch vswitch : vswitches)
      {
         String ppaName = vswitch.getHostResource();
         if (isOsSupported && supportsAdapter(ppaName))
            addVswitchTableRow(backTable, vswitch, ++row, NUM_COLS);
      }
      return backTable;
   }

   private String getSelectedAdapter()
   {
      return adapterSelector.getValue();
   }

   /**
    * The emulated adapter accepts every host resource. Any other adapter needs a host resource in
    * avioHostDevices.
    */
   private boolean supportsAdapter(String ppaName)
   {
      return EMULATED_LAN_CODE.equals(getSelectedAdapter()) || avioHostDevices.contains(ppaName);
   }

   /**
    * True when the show-compatible checkbox is cleared, so the guest OS is not checked.
    */
   private boolean overrideCompatibilityCheck()
   {
      return !showCompatibleCheckbox.getSelected();
   }

   /**
    * The guest-side half of the filter, checked once per table. It passes for the emulated
    * adapter, when the compatibility check is overridden, or when the guest supports AVIO.
    */
   private boolean guestSupportsAdapter()
   {
      return EMULATED_LAN_CODE.equals(getSelectedAdapter()) || overrideCompatibilityCheck() || guestSupportsAvio;
   }

   /**
    * Row gadget names are the gadget name, "_", and the row number, so that they do not collide
    * between rows. Status and status icon use only the first element of the vswitch's operational
    * status.
    */
   private void addVswitchTableRow(ColumnTableG table, VsVmSwitch vswitch, int row, int columns)
   {
      Context context = getContext();

      Object[] data = new Object[columns];
      int col = -1;
      String gnameBase = getName() + "_" + row;

      String vswitchName = vswitch.getElementName();
      data[++col] = vswitchName;

      // Status column
      StatusIconG.StatusType statusIconType = NetworkViewG.getVswitchStatusIcon(vswitch.getOperationalStatus()[0]);
      String statusStr = NetworkViewG.getVSwitchStatusString(context, vswitch.getOperationalStatus()[0]);

      StatusIconG icon = new StatusIconG(context, gnameBase + "_statusIcon", statusIconType, statusStr);
      StringG status = new StringG(context, gnameBase + "_status", icon);
      status.append(" " + statusStr);
      // Use this as the value for sorting and searching
      status.setCellValue(statusStr);
      data[++col] = status;

      // Type column
      int mode = vswitch.getMode();
      String modeStr = NetworkViewG.getVSwitchTypeString(context, mode);
      data[++col] = modeStr;

      // Used by column
      String[] vms = vswitch.getUniqueGuestNames();
      List<String> vmList = new ArrayList<String>();
      // The used-by column keeps only guest names that the controller can resolve to a VM view
      // node.
      for (int i = 0; i < vms.length; i++)
      {
         if (controller.getVmViewNodeByName(vms[i]) != null)
            vmList.add(vms[i]);
      }

      StringG usedBy = new VmShortListStringG(getContext(), gnameBase + "_usedBy", vmList);
      data[++col] = usedBy;

      String label = vswitchName;
      table.addRow(data, label);
   }

   /**
    * Select and deselect are both wired on the client side. Selecting shows the options;
    * deselecting hides them and clears the bus and device fields, so unchecking discards the
    * numbers typed in. The options start hidden unless the checkbox is selected when the form is
    * rendered.
    */
   protected void appendAdvancedOptions(LayoutG layout, int row, Notifier hidePreview)
   {
      LayoutG advancedOptionsLayout = new LayoutG(context, name + ADVANCED_OPTIONS_LAYOUT_NAME, 1);
      LayoutG advancedCheckboxLayout = new LayoutG(context, name + ADVANCED_CHECKBOX_LAYOUT_NAME, 1);
      CheckBoxG advancedCheckbox = new CheckBoxG(context, name + ADVANCED_CHECKBOX_2_NAME,
               getWizardString("SetNetworkStep.AddDevice.adv.label.2"));
      StringG advancedDefaultNotice = new StringG(context, name + ADVANCED_DEFAULT_NOTICE_NAME,
               getWizardString("General.AddDevice.adv.default.notice"));
      TextEditG advancedBusTextEdit = new TextEditG(context, getAdvBusName(name),
               getWizardString("General.AddDevice.adv.bus.label"), 1, 1);
      TextEditG advancedDevTextEdit = new TextEditG(context, getAdvDevName(name),
               getWizardString("General.AddDevice.adv.dev.label"), 1, 1);

      // With a preview shown, unchecking the box or editing either number hides it, because those
      // values feed the previewed command.
      if (hidePreview != null)
      {
         advancedCheckbox.addDeselectNotifier(hidePreview);
         advancedBusTextEdit.setOnchangeJS(hidePreview.emit());
         advancedDevTextEdit.setOnchangeJS(hidePreview.emit());
      }

      advancedOptionsLayout.setCell(0, 0, advancedDefaultNotice);

      StringG advancedOptionsString = new StringG(context, name + ADVANCED_OPTIONS_STRING_NAME, "");
      advancedOptionsString.append(advancedBusTextEdit);
      advancedOptionsString.append(advancedDevTextEdit);
      advancedOptionsLayout.setCell(1, 0, advancedOptionsString);

      // Collapse the expanded options unless the checkbox is selected
      if (!advancedCheckbox.getSelected())
         advancedOptionsLayout.addTableAttr("style", "display:none");

      advancedCheckbox.addSelectNotifier(new ShowNotifier(name + ADVANCED_OPTIONS_LAYOUT_NAME));
      advancedCheckbox.addDeselectNotifier(new HideNotifier(name + ADVANCED_OPTIONS_LAYOUT_NAME));
      advancedCheckbox.addDeselectNotifier(new ClearFieldValueNotifier(getAdvBusName(name)));
      advancedCheckbox.addDeselectNotifier(new ClearFieldValueNotifier(getAdvDevName(name)));

      advancedCheckboxLayout.setCell(0, 0, advancedCheckbox);
      advancedCheckboxLayout.setCell(1, 0, advancedOptionsLayout);

      layout.setCell(row, 0, advancedCheckboxLayout);
   }

   /**
    * Buttons in order: preview (modify only), then Add to List or OK, then Cancel, all aligned
    * right. Add to List is the label when creating; OK is used when modifying.
    */
   protected void appendAddDeviceButtonGroup(LayoutG layout, int row)
   {
      LayoutG addDeviceButtonGroupLayout = new LayoutG(context, name + ADD_DEVICE_BUTTON_GROUP_LAYOUT_NAME, 1);

      ButtonGroupG addDeviceButtonGroup = new ButtonGroupG(context, name + ADD_DEVICE_BUTTON_GROUP_NAME);

      // The Add to List will post the page
      ButtonG addToListButton = new ButtonG(context, name + ADD_TO_LIST_BUTTON_NAME, ButtonG.Type.GENERIC, null,
               ((isCreate) ? getWizardString(ADD_BUTTON_LABEL) : context.getResource(OK_LABEL)));

      // Selected radio has to be transferred to the hidden PHYS BACK input.
      // The notifier is appended before the action.
      Notifier physBackNotifier = new Notifier()
      {
         public String emit()
         {
            StringBuffer buffer = new StringBuffer();
            buffer.append("setValue('");
            buffer.append(getPhysBackName(name));
            buffer.append("',");
            buffer.append("getValue('");
            buffer.append(backingTableRBG);
            buffer.append("'))");

            return buffer.toString();
         }
      };

      addToListButton.appendClickNotifier(physBackNotifier);
      addToListButton.appendClickNotifier(new ActionNotifier(action));

      ButtonG cancelButton;

      // If we're creating a new VM, the Cancel button will return to the VM list
      if (isCreate)
         cancelButton = new CancelButtonG(context, VmCreateWizardPageG.getCreateVmReturnAction());
      else
      {
         // Cancel when creating uses the wizard's return action. The modify flow uses the default
         // cancel.
         cancelButton = new CancelButtonG(context);

         ButtonG previewButton = new ButtonG(context, getName() + "_previewButton", ButtonG.Type.GENERIC, null,
                  bundle.getString(PREVIEW_LABEL), ButtonG.Size.PRIMARY);

         // The preview also copies the selection first, so getPreviewDiv reads the chosen backing
         // device from the request.
         previewButton.appendClickNotifier(physBackNotifier);

         previewButton.appendClickNotifier(new ActionNotifier(new AddNetworkCmdPreviewAction()));

         addDeviceButtonGroup.addButton(previewButton);

      }

      addDeviceButtonGroup.addButton(addToListButton);
      addDeviceButtonGroup.addButton(cancelButton);
      addDeviceButtonGroup.setAlign(Gadget.Alignment.RIGHT);

      addDeviceButtonGroupLayout.setCell(0, 0, addDeviceButtonGroup);
      layout.setCell(row, 0, addDeviceButtonGroupLayout);
   }

   /**
    * Reads the current request values through a parameters object and validates them with
    * checkModifyAddNetwork. If valid, it adds the device to a modify task for the selected VM and
    * shows the resulting command. If not, it shows the preview error text.
    */
   private LayoutG getPreviewDiv()
   {
      // Set the values from the "add device" screen into the parameter so we can pass it on.
      String cmdStr = null;
      VmAddNetworkParameters param = getParameters(context, name);

      boolean isWindows = isCreate ? VmCreateWizardPageG.isCreateWindowsOs(context) : controller
               .getSelectedVmContainerViewNode().isOsWindows();

      VmModifyAddNetworkAction addNetworkAction = new VmModifyAddNetworkAction(context, isWindows);
      if (addNetworkAction.checkModifyAddNetwork(param))
      {
         VmModifyTask task = new VmModifyTask(controller.getSelectedVmName(), true);

         task.addNetworkDevice(param);

         cmdStr = task.getCommand();
      }
      else
         cmdStr = bundle.getString(PREVIEW_ERROR_KEY);
      String label = bundle.getString(PREVIEW_TITLE_KEY);

      DetailTableG cmdTable = new DetailTableG(context, name + "_cmdPreviewTable");
      cmdTable.addRow(label, cmdStr);

      // The div's name is the one targeted by the HideNotifier made in createAddDeviceLayout.
      LayoutG previewDiv = new LayoutG(context, getName() + "_cmdPreviewDiv", 1);

      previewDiv.addDiv(false);
      previewDiv.setCell(0, 0, cmdTable);

      return previewDiv;
   }

   /**
    * The name helpers below are used both when building the gadgets and by the static readers and
    * setters. Both sides must build names the same way, or they stop matching.
    */
   private static String getAdvBusName(String name)
   {
      return name + ADVANCED_BUS_TEXT_EDIT_NAME;
   }

   private static String getAdvDevName(String name)
   {
      return name + ADVANCED_DEV_TEXT_EDIT_NAME;
   }

   private static String getPhysBackName(String name)
   {
      return name + HIDDEN_PHYS_BACK_NAME;
   }

   private static String getAdapterSelectorName(String name)
   {
      return name + ADAPTER_SELECT_NAME;
   }

   private static String getShowCompatibleName(String name)
   {
      return name + SHOW_COMPATIBLE_CHECKBOX_NAME;
   }

   /**
    * Reads the fields of this instance's name, so the values are the ones submitted with the
    * current request.
    */
   private static VmAddNetworkParameters getParameters(Context context, String name)
   {
      return new VmCreateModifyAddNetworkParameters(context, name);
   }

   public static VmAddNetworkParameters getModifyParameters(Context context)
   {
      return new VmCreateModifyAddNetworkParameters(context, MODIFY_NAME);
   }

   public static VmAddNetworkParameters getCreateParameters(Context context)
   {
      return new VmCreateModifyAddNetworkParameters(context, CREATE_NAME);
   }

   /**
    * Does not copy values. Each getter reads its field from the context at the moment it is
    * called.
    */
   public static class VmCreateModifyAddNetworkParameters implements VmAddNetworkParameters
   {
      private Context context;
      private String name;

      VmCreateModifyAddNetworkParameters(Context context, String name)
      {
         this.context = context;
         this.name = name;
      }

      public String getBackingDevice()
      {
         // The backing device comes from the hidden input that the click script fills, not
         // directly from the table's radio group.
         return HiddenInputG.get(context, getPhysBackName(name));
      }

      public String getAdapterType()
      {
         return SelectG.get(context, getAdapterSelectorName(name));
      }

      public String getBusNumber()
      {
         return TextEditG.get(context, getAdvBusName(name));
      }

      public String getDeviceNumber()
      {
         return TextEditG.get(context, getAdvDevName(name));
      }
   }

   /**
    * Create an action for sending the add network to the VM Task preview.  Add the preview flag
    * to the action path so we can tell definitively that it is in that state.
    */
   public static class AddNetworkCmdPreviewAction extends LocalGoToAction
   {
      public AddNetworkCmdPreviewAction()
      {
         super("/hpvm/modifyaddnetwork?" + PREVIEW_ARG + "=true");
      }
   }

   /** Used to create an action for creating a vswitch */
   public static class AddNetworkCreateVswitchAction extends LocalCallImplicitSelectionAction
   {
      /**
       * The create-vswitch call accepts only HPVMHOST containers.
       */
      private static final String[] containerTypes = { VsContainer_t.HPVMHOST.toString() };

      public AddNetworkCreateVswitchAction()
      {
         super("/hpvm/createvswitch?vmhost=%f", containerTypes, false, false);
      }
   }

   /**
    * Clears the backing input, both advanced numbers and the show-compatible state. The adapter
    * select is left as it was.
    */
   public static void clearForm(Context context, String name)
   {
      clearHiddenInputs(context, name);

      Gadget.clearStateFor(context, getAdvBusName(name));
      Gadget.clearStateFor(context, getAdvDevName(name));
      Gadget.clearStateFor(context, getShowCompatibleName(name));
   }

   public static void clearHiddenInputs(Context context, String name)
   {
      Gadget.clearStateFor(context, getPhysBackName(name));
   }

   /**
    * Presets the adapter, backing device and advanced numbers for the form with this name. The
    * show-compatible checkbox is not set.
    */
   public static void setFormInputs(Context context, String name, String adapter, String backDev, String busNum,
            String devNum)
   {
      Gadget.set(context, getAdapterSelectorName(name), adapter);

      Gadget.set(context, getPhysBackName(name), backDev);

      Gadget.set(context, getAdvBusName(name), busNum);
      Gadget.set(context, getAdvDevName(name), devNum);
   }
}
