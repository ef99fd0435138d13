/*
 * Builds the add-storage step shared by the create-VM wizard and the modify-VM page. The step
 * shows a description, an adapter selector with compatibility and address-type switches, a
 * scrollable radio-button table of candidate backing devices, optional bus, device and target
 * fields, an optional command preview, buttons and hidden inputs. Each table row carries a
 * semicolon-joined value. Clicking the add or preview button runs generated script that splits the
 * selected value, or reads the typed file, DVD image or directory path, into hidden inputs before
 * the action fires. Most gadget ids are the layout name plus a fixed suffix, so the static
 * accessors, VmCreateModifyAddDeviceParameters, clearForm and setFormInputs can read or reset the
 * submitted form by name alone. Build order matters: the adapter selector and compatibility
 * checkbox must exist before the table is filled, the table before its radio group name goes into
 * scripts, and hidePreview before either reads it.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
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
import com.hp.vse.ui.glib.OptionGroupG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.RadioButtonGroupG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.glib.SelectG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.notifiers.ActionNotifier;
import com.hp.vse.ui.notifiers.ClearFieldValueNotifier;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.ShowNotifier;
import com.hp.vse.ui.notifiers.SimpleNotifier;
import com.hp.vse.ui.notifiers.SubmitFormNotifier;
import com.hp.vse.vm.datamgr.datacollector.VsAutochangerDevice;
import com.hp.vse.vm.datamgr.datacollector.VsDiskDevice;
import com.hp.vse.vm.datamgr.datacollector.VsLogicalVolume;
import com.hp.vse.vm.datamgr.datacollector.VsTapeDevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODeviceDB;
import com.hp.vse.vm.datamgr.datacollector.VsVxvmLogicalVolume;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmAddStorageParameters;
import com.hp.vse.vm.ui.actions.VmModifyAddStorageAction;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmCreateFileTask;
import com.hp.vse.vm.ui.tasks.VmDescriptor;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Layout gadget for the create VM / modify VM add storage wizard page layout.
 */
public class VmCreateModifyAddStorageLayoutG extends VmCreateModifyStepLayoutG {  

    /**
     * Name prefixes for the create-wizard and modify instances. getCreateParameters and
     * getModifyParameters read fields under these prefixes, so a layout built under another name
     * is not read by them.
     */
    public static final String CREATE_NAME = "createVmAddDevice";
    public static final String MODIFY_NAME = "modifyVmAddDeviceM";
    
    /**
     * Request parameter that, in modify mode only, makes createAddDeviceLayout build the command
     * preview. It counts whenever it is present, whatever its value; AddStorageCmdPreviewAction
     * navigates with it set to true.
     */
    protected static final String PREVIEW_ARG = "commandpreview";
    /**
     * Id of the hidden input that the constructor adds, with the value true, only when building
     * for the create wizard.
     */
    public static final String TO_ADD_STORAGE = "to_add_storage";
    // The session property that holds the name of the layout last built for this controller.
    private static final String HIDDEN_NAME_PROP = "VmCreateModifyAddStorageLayoutG.name";
    
    /**
     * Maximum characters accepted by the path text edits in the existing-file, DVD image and
     * directory rows.
     */
    private int MAX_PATH_LENGTH = 1024;
    /**
     * Maximum characters for the create-file size field, so five at most, for example 99999 or
     * 10.25.
     */
    private int MAX_SIZE_LENGTH = 5;
    
    /**
     * The suffixes below are appended to the layout name to form gadget and form-field ids. The
     * scripts, the parameter reader and clearForm all rebuild ids the same way, so changing a
     * suffix changes them for every reader at once.
     */
    private static final String SET_STORAGE_LAYOUT_NAME = "_SetStorage_layout";
    private static final String RAW_STORAGE_DEVICE_TABLE_NAME
        = "_SetStorage_layout_rawstoragedevicetable";
    private static final String ADD_DEVICE_LAYOUT_NAME 
        = "_SetStorage_layout_adddevicelayout";
    private static final String DEV_ID_NAME
        = "_SetStorage_layout_hidden_devid";
    private static final String DEV_VIRT_TYPE_NAME 
        = "_SetStorage_layout_hidden_devvirttype";
    private static final String DEV_RAW_TYPE_NAME
        = "_SetStorage_layout_hidden_devrawtype";
    private static final String DEV_SIZE_NAME
        = "_SetStorage_layout_hidden_devsize";
    private static final String DEV_CREATE_FILE_SIZE
        = "_SetStorage_layout_rawstoragedevicetable_hidden_devcreatefilesize";
    private static final String DEV_CREATE_FILE_NAME
        = "_SetStorage_layout_rawstoragedevicetable_hidden_devcreatefile";


    // Field positions within a radio button value
    private static final String DEV_ID_FLD = "0";
    /**
     * Each index is written into the generated getDataField call to pick one part of the selected
     * row value. For a value a;disk;lv;2 GB from getRBValue, position 0 holds a, position 1 holds
     * disk and position 3 holds 2 GB.
     */
    private static final String VIRT_TYPE_FLD = "1";
    private static final String RAW_TYPE_FLD = "2";
    private static final String DEV_SIZE_FLD = "3";
    private static final String ADD_DEVICE_BUTTON_GROUP_LAYOUT_NAME
        = "_SetStorage_layout_adddevicebuttongrouplayout";
    private static final String ADD_DEVICE_BUTTON_GROUP_NAME
        = "_SetStorage_layout_adddevicebuttongroup";
    private static final String ADD_TO_LIST_BUTTON_NAME
        = "_SetStorage_layout_addtolistbutton";
    private static final String ADDRESS_TYPE_RBG_LAYOUT_NAME
        = "_SetStorage_layout_addressTypeLayout";
    private static final String ADDRESS_TYPE_RBG_NAME
        = "_SetStorage_layout_addressTypeRBG";
    /**
     * Suffix of the device table. Its radio group name is taken from the table after creation and
     * kept in backingTableRBGName.
     */
    private static final String BACKING_TABLE_NAME
        = "_SetStorage_layout_physicalstoragetable";
    
    /**
     * Id of the scrollable region around the device table; unlike most ids it is not prefixed with
     * the layout name.
     */
    private static final String STORAGE_DEVICE_TABLE_DIV
        = "_SetStorage_layout_physicalstoragetable_div";
    
    private static final String EXISTING_FILE_NAME_LABEL_NAME
        = "_SetStorage_layout_existingfilenamelabel";
    /**
     * Public because getModifyFileName reads this text edit directly under the layout name,
     * besides the copy that reaches the hidden device id.
     */
    public static final String EXISTING_FILE_TEXT_EDIT_NAME
        = "_SetStorage_layout_existingfiletextedit";
    
    // Local Strings for the "Existing File Name" device type
    private final String EXISTING_FILE_TYPE_LABEL
        = getWizardString("SetStorageStep.ExistingFileType.label");
    /**
     * These labels are instance fields initialized through getWizardString after the superclass
     * constructor returns. They are therefore ready in the constructor body but not during the
     * superclass constructor.
     */
    private final String EXISTING_FILE_LABEL
        = getWizardString("SetStorageStep.ExistingFile.label");
    private final String EXISTING_FILE_NAME_LABEL
        = getWizardString("SetStorageStep.ExistingFileName.label");
    private final String EXISTING_FILE_DESC_LABEL
        = getWizardString("SetStorageStep.ExistingFileDesc.label");

    private static final String EXISTING_DVD_NAME_LABEL_NAME
        = "_SetStorage_layout_existingdvdnamelabel";    
    private static final String EXISTING_DVD_TEXT_EDIT_NAME
        = "_SetStorage_layout_existingdvdtextedit";

    // Local Strings for the "Existing DVD Name" device type
    private final String EXISTING_DVD_TYPE_LABEL = EXISTING_FILE_TYPE_LABEL;
    /**
     * The DVD image row shows the same device-type text as the existing-file row.
     */
    private final String EXISTING_DVD_LABEL
        = getWizardString("SetStorageStep.ExistingDvd.label");
    private final String EXISTING_DVD_NAME_LABEL
        = getWizardString("SetStorageStep.ExistingDvdName.label");
    private final String EXISTING_DVD_DESC_LABEL
        = getWizardString("SetStorageStep.ExistingDvdDesc.label");
 
    /**
     * Checkbox shown in the existing-file disk row. The click script copies its value into the
     * create-file hidden input, and the parameter reader treats on as a request to create the
     * file.
     */
    private static final String CHECK_BOX_CREATE_FILE_NAME
        = "_SetStorage_layout_rawstoragedevicetable_createfilecheckbox";
    /**
     * Public for getModifyFileSize. The click script also copies this field into the create-file
     * size hidden input.
     */
    public static final String CREATE_FILE_SIZE_NAME
        = "_SetStorage_layout_createfilesize";
    
    private static final String DIR_NAME_LABEL_NAME
        = "_SetStorage_layout_vdirnamelabel";    
    private static final String DIR_TEXT_EDIT_NAME
        = "_SetStorage_layout_vdirtextedit";
    // Local Strings for the "DVD fs Name" device type
    private final String DIR_LABEL
        = getWizardString("SetStorageStep.VDir.label");
    private final String DIR_NAME_LABEL
        = getWizardString("SetStorageStep.VDirName.label");
    private final String DIR_DESC_LABEL
        = getWizardString("SetStorageStep.VDirDesc.label");
    
    // Local Strings for these various device types
    private final String LOGICAL_VOLUME_LABEL
        = getWizardString("SetStorageStep.LogicalVolume.label");
    /**
     * For volume rows the long labels fill the second table column and the short labels fill the
     * device-type column.
     */
    private final String LOGICAL_VOLUME_SHORT_LABEL
        = getWizardString("SetStorageStep.LogicalVolume.short.label");
    private final String VXVM_VOLUME_LABEL
        = getWizardString("SetStorageStep.VxvmVolume.label"); 
    private final String VXVM_VOLUME_SHORT_LABEL
        = getWizardString("SetStorageStep.VxvmVolume.short.label");
    private final String VDIR_TYPE_LABEL
    = getWizardString("SetStorageStep.VDirType.label");
    private final String DISK_DEVICE_SHORT_LABEL
        = getWizardString("SetStorageStep.DiskDevice.short.label");
    private final String DVD_DEVICE_SHORT_LABEL
        = getWizardString("SetStorageStep.DVDDevice.short.label");
    private final String TAPE_DEVICE_SHORT_LABEL
        = getWizardString("SetStorageStep.TapeDevice.short.label");
    private final String BURNER_DEVICE_SHORT_LABEL
        = getWizardString("SetStorageStep.BurnerDevice.short.label");
    private final String CHANGER_DEVICE_SHORT_LABEL
        = getWizardString("SetStorageStep.ChangerDevice.short.label");
    /**
     * Display texts of the two adapter options; the submitted option values are SCSI and AVIO
     * below.
     */
    private final String SCSI_ADAPTER_LABEL
        = getWizardString("SetStorageStep.EmulatedSCSI.label");
    private final String AVIO_ADAPTER_LABEL
        = getWizardString("SetStorageStep.AvioStorage.label");

    /* Advanced Options GUI objects */ 
    private static final String ADVANCED_OPTIONS_LAYOUT_NAME
        = "_SetStorage_layout_advancedoptionslayout";
    private static final String ADVANCED_CHECKBOX_LAYOUT_NAME
        = "_SetStorage_layout_advancedcheckboxlayout";
    /**
     * The advanced checkbox shows or hides the bus, device and target fields, and deselecting it
     * also clears them.
     */
    private static final String ADVANCED_CHECKBOX_2_NAME
        = "_SetStorage_layout_advancedcheckbox2";
    /**
     * When checked, which is the default, rows on the AVIO adapter are limited to virtual types
     * the guest OS supports. Unchecking it makes adapterSupportsVirtualType accept every virtual
     * type.
     */
    private static final String SHOW_COMPATIBLE_CHECKBOX_NAME
        = "_SetStorage_layout_showCompatible";
    private static final String ADAPTER_SELECT_NAME
        = "_SetStorage_layout_adapterSelect";
    private static final String ADAPTER_LAYOUT_NAME
        = "_SetStorage_layout_adapterLayout";
    private static final String ADVANCED_DEFAULT_NOTICE_NAME
        = "_SetStorage_layout_advanceddefaultnotice";
    private static final String ADVANCED_OPTIONS_STRING_NAME
        = "_SetStorage_layout_advancedoptionsstring";
    private static final String ADVANCED_BUS_TEXT_EDIT_NAME
        = "_SetStorage_layout_advancedbustextedit";
    private static final String ADVANCED_DEV_TEXT_EDIT_NAME
        = "_SetStorage_layout_advanceddevtextedit";
    private static final String ADVANCED_TARGET_TEXT_EDIT_NAME
        = "_SetStorage_layout_advancedtargettextedit";
    
    /**
     * Virtual device type values, written as part 1 of each row value and passed to
     * adapterSupportsVirtualType. The text-entry rows also put VDISK, DVD or DIR into part 0 as
     * markers, which the click script replaces with the typed path.
     */
    private static final String VDISK = "disk";
    private static final String DVD = "dvd";
    private static final String TAPE = "tape";
    private static final String CHANGER = "changer";
    private static final String BURNER = "burner";

    // Backing device types
    private static final String PDISK = "disk";
    /**
     * PDISK and VDISK hold the same text. The click script's test of the device id against PDISK
     * therefore matches the existing-file row, whose device id part is VDISK.
     */
    private static final String FILE = "file";
    private static final String LVOL = "lv";
    /**
     * Marker for directory-backed DVD rows. It serves as both the backing type and the device id
     * part, and the click script swaps it for the directory text edit's value.
     */
    private static final String DIR = "null"; 

    // Backing and adapter types
    private static final String ATTACHED = "attach";
    /**
     * AVIO is the value of the second adapter option, offered only when the host supports it. SCSI
     * is always offered and is the default. ATTACHED is the backing type of tape, changer and
     * burner rows.
     */
    private static final String AVIO = "avio_stor";
    private static final String SCSI = "scsi";

    // AddressTypes
    private static final String AGILE = "agile";
    /**
     * Radio values of the address-type group, with AGILE as the default. Agile makes
     * addPhysicalDevice list one hardware path and agile device file per device, while legacy
     * lists every hardware path with each of its device files.
     */
    private static final String LEGACY = "legacy";

    // Magic values
    private static final String SEPARATOR = ";";
    /**
     * SEPARATOR joins the four parts of a row value and the client script splits on it, so a part
     * containing it would shift every later part. NA_STR fills size and reference cells that have
     * no value, and getSize returns it when the chosen size is empty.
     */
    private static final String  NA_STR = "-";
    
    // Info layout
    private static final String DESCRIPTION_LABEL_LAYOUT_NAME
        = "_SetStorage_layout_descriptionlayout";
    private static final String DESCRIPTION_LABEL_NAME
        = "_SetStorage_layout_descriptionlabel";
    private static final String DESCRIPTION_LABEL_BOLD_NAME
        = "_SetStorage_layout_descriptionlabelbold";
    private static final String DESCRIPTION_LABEL_PLAIN_NAME
        = "_SetStorage_layout_descriptionlabelplain";

    // Gadgets
    private String backingTableRBGName = null;

    /**
     * Created in appendAdvancedOptions. Its selection state in the context decides whether the
     * advanced fields start visible.
     */
    private CheckBoxG advancedCheckbox;

    // Add Storage Type and Adapter Type selector
    private SelectG adapterSelector;
    /**
     * adapterSelector and showCompatibleCheckbox are created in appendAdapterSelector and read by
     * the adapter filters while the table is filled, so the selector must be built first.
     */
    private CheckBoxG showCompatibleCheckbox;
        
    /**
     * Created only when the host supports agile devices. showAgileDevices tests
     * supportsAgileDevices first, so it does not read this field while it is unset.
     */
    private RadioButtonGroupG addressTypeRBG;
    
    private Context context;
    private String name;
    private VmViewController controller;
    /**
     * Host-side view node that supplies device lists, capability flags, limits, restrictions and
     * dependents.
     */
    private PmanViewNode pman;

    /**
     * Backing types the host accepts for AVIO; consulted only when the AVIO adapter is selected.
     */
    private Set<String> avioBackingDevices;
    /**
     * Virtual device types the guest OS type accepts for AVIO, set once the VM or wizard data has
     * been read.
     */
    private Set<String> avioVirtualDevices;
    private PmanViewNode.GuestType osType;
    private String osName;
    /**
     * Stays false if the constructor returns early because no VM is selected.
     */
    private boolean supportsAgileDevices = false;
    /**
     * Run by the add or OK button after the hidden fields have been filled.
     */
    private Action action;
    private boolean isCreate;
    private ResourceBundle bundle;
    /**
     * Set only in modify mode when the preview parameter is present. Its script hides the preview
     * whenever a relevant input changes. It is reset at each layout build.
     */
    private Notifier hidePreview;
    
    /**
     * @param context
     * @param name
     * @param controller
     * @param action
     * @param isCreate
     */
    public VmCreateModifyAddStorageLayoutG(Context context,
            String name, VmViewController controller, Action action, boolean isCreate) {
        super(context, name, 1);
        this.controller = controller;
        this.context = context;
        this.name = name;
        // Recorded in the context so that getHiddenName can later return this name prefix.
        context.setProperty(HIDDEN_NAME_PROP, name);
        pman = controller.getPmanContainerViewNode();
        // Read once here; adapterSupportsBackingType tests against this set whenever the AVIO
        // adapter is selected.
        avioBackingDevices = pman.getSupportedAvioStorageBackingDeviceTypes();
        this.action = action;
        this.isCreate = isCreate;
        bundle = context.getBundle("com.hp.vse.vm.ui.gadgets.Tasks");

        // When no disks are known, a device refresh is requested before the type-info update. If
        // disks are still missing afterwards, an error is added but the layout is still built.
        VmDiscovery discovery = VmDiscovery.getInstance(controller.getVsSession());
        if (pman.getDiskDevices().size() == 0) {
            discovery.updatePmanDeviceCollectorData(true);
        }
        discovery.updateDeviceTypeInfo(pman.getAssociation(), true);
        if (pman.getDiskDevices().size() == 0) {
            context.addError(getWizardString("SetStorageStep.MissingDevicesError.str"));            
        }

        long scsiCount = 0;
        long avioCount = 0;
        
        // In create mode the counts come from the wizard descriptor; in modify mode they come from
        // the selected VM. The SCSI count is total storage minus AVIO, so 5 devices with 2 on AVIO
        // give 3 SCSI.
        if (isCreate) {
            osName = VmDescriptor.getOsType(context);
            avioCount = VmDescriptor.getAvioStorageResourceCount(context);
            scsiCount = VmDescriptor.getStorageResourceCount(context) - avioCount;
        } else {
            // Without a selected VM the constructor returns before any cell is set, leaving
            // osType, the filters and the layout empty.
            VmViewNode vm = controller.getSelectedVmContainerViewNode();
            if (vm == null) {
                controller.getNoSelectionErrorMsg();
                return;
            }
            osName = vm.getExpectedOsType();
            avioCount = vm.getAvioStorageDeviceCount();
            scsiCount = vm.getStorageDeviceCount() - avioCount;
        }
        // The guest OS capabilities decide which virtual types the AVIO adapter offers in
        // adapterSupportsVirtualType.
        osType = pman.getSupportedGuestType(osName);
        avioVirtualDevices = osType.getSupportedAvioStoreGuestDeviceTypes();
        supportsAgileDevices = pman.supportsAgileDevices();
        
        // The limits are narrowed to int for the comparisons below.
        int scsiMax = (int)pman.getMaxVioStorageDevicesPerVm();
        int avioMax = (int)pman.getMaxAvioStorageDevicesPerVm();

        // Reaching the limit counts as full, for example 16 of 16. AVIO is judged full only when
        // the host supports AVIO. A full adapter adds an error message but does not stop the page
        // from being built.
        boolean scsiFull = scsiCount >= scsiMax;
        boolean avioFull = (avioCount >= avioMax) && pman.supportsAvio();

        if (scsiFull) {
            context.addError(MessageFormat.format(getWizardString("SetStorageStep.scsiFull.fmt"), scsiMax));
        }
        if (avioFull) {
            context.addError(MessageFormat.format(getWizardString("SetStorageStep.avioFull.fmt"), avioMax));
        }

        // Row 0 holds the whole add-device layout, and row 1 holds the create-mode marker.
        int row = 0;
        setCell(row++, 0, createAddDeviceLayout());
        if (isCreate) {
            HiddenInputG wizFlag = new HiddenInputG(context, TO_ADD_STORAGE, "true");
            setCell(row++, 0, wizFlag);
        }

    }

    /**
     * The name prefix of the add-storage layout last built for the context's controller.
     */
    public static String getHiddenName(Context context) {
        // Returns the name that the most recent constructor stored for this context.
        return context.getProperty(HIDDEN_NAME_PROP);
    }
    
    /**
     * SCSI accepts every backing type. For AVIO the host must support AVIO and list the type, so
     * with AVIO selected and lv missing from the set, no volume rows appear. The compatibility
     * checkbox has no effect on this test.
     */
    private boolean adapterSupportsBackingType(String backingType) {
        if (SCSI.equals(getSelectedAdapter())) {
            return true;
        }
        return pman.supportsAvio() 
                && avioBackingDevices.contains(backingType);
    }

    /**
     * SCSI, or an unchecked compatibility box, accepts every virtual type. Otherwise the guest OS
     * must support AVIO and list the type; for example, tape absent from the set hides the tape
     * rows.
     */
    private boolean adapterSupportsVirtualType(String virtualType) {
        if (SCSI.equals(getSelectedAdapter()) || overrideCompatibilityCheck()) {
            return true;
        }
        return osType.supportsAvio() 
                && avioVirtualDevices.contains(virtualType);
    }

    /**
     * The adapter value tested by both filters; the selector's default is SCSI.
     */
    private String getSelectedAdapter() {
        return adapterSelector.getValue();
    }

    /**
     * True when the box is unchecked, which turns off the guest OS filter.
     */
    private boolean overrideCompatibilityCheck() {
        return !showCompatibleCheckbox.getSelected();
    }

    /**
     * Agile paths are used only when the host supports them and the agile radio is chosen; agile
     * is that group's default.
     */
    private boolean showAgileDevices() {
        return supportsAgileDevices && addressTypeRBG.isSelected(AGILE);
    }

    /**
     * Creates the layout used to add a storage device.
     */
    private LayoutG createAddDeviceLayout() {
        // The row index starts at -1 and is incremented before each cell, so the description lands
        // in row 0 and the optional preview rows push the later rows down.
        int row = -1;
        // top layout
        LayoutG screen
                = new LayoutG(context, name + ADD_DEVICE_LAYOUT_NAME,
                        1, false);

        screen.addTableAttr("cellspacing", "5");
        screen.addTableAttr("width", "98%");

        // Info box
        row++;
        appendDescriptionLabel(screen, row);

        // hidePreview is cleared on every build and set only in modify mode with the preview
        // parameter. It is set here, before the table and the advanced options read it.
        LayoutG previewDiv = null;
        hidePreview = null;
        if (!isCreate && context.getParameter(PREVIEW_ARG) != null) {
            previewDiv = getPreviewDiv();
            hidePreview = new HideNotifier(previewDiv.getName());
        }
        
        // row for adapter selector
        row++;
        // Must run before createBackingTable, because the adapter filters read adapterSelector and
        // showCompatibleCheckbox, which this call creates.
        appendAdapterSelector(screen, row);
        
        // row for backing devices table 
        ScrollableRegionG div;
        // Creating the table also stores backingTableRBGName, which the button scripts built later
        // depend on.
        ColumnTableG backingTable = createBackingTable();
        // The region width is 98% when isBrowserMSIE reports true and 100% otherwise.
        div = new ScrollableRegionG(context, 
                STORAGE_DEVICE_TABLE_DIV,
                backingTable,
                330, 
                context.isBrowserMSIE() ? "98%" : "100%");
        row++;
        screen.setCell(row, 0, div);
        
        // row for advanced options
        row++;
        appendAdvancedOptions(screen, row);
         
        // Display the command preview if it is activated
        if (previewDiv != null) {
            // Add a spacer make the div more readable
            StringG space = new StringG(context, null, "\u00a0");
            row++;
            screen.setCell(row, 0, space);
            row++;
            screen.setCell(row, 0, previewDiv);
        }
        
        // row for the list submission button
        row++;
        appendAddDeviceButtonGroup(screen, row);   
               
        // row for hidden input fields
        row++;
        // The hidden inputs come last; appendHiddenInputs fills this row and the five rows after
        // it.
        appendHiddenInputs(screen, row);

        return screen;
    }

    /**
     * Builds the command preview (used in Edit Virtual Machine).
     * 
     * @return a LayoutG Div that contains a table that displays the storage modify command 
     */
    
    private LayoutG getPreviewDiv () {
        StringBuilder cmdStr = new StringBuilder();
        cmdStr.setLength(0);
        // Reads the submitted form through the same name prefix, so it reflects the values copied
        // by the preview button's scripts.
        VmAddStorageParameters param = getParameters(context, name);   
        
        // isWindows comes from the wizard in create mode and from the selected VM otherwise, and
        // it is passed to the validating action.
        boolean isWindows = false;
        
        if (isCreate) {
            isWindows = VmCreateWizardPageG.isCreateWindowsOs(context);
        } else {
            isWindows = controller.getSelectedVmContainerViewNode().isOsWindows();
        }
        
        VmModifyAddStorageAction addStorageAction =
            new VmModifyAddStorageAction(controller.getVsSession(), context, isWindows);            
        // Only a request that passes the check produces commands; otherwise the preview shows the
        // bundle's error text.
        if (addStorageAction.checkModifyAddStorage(param)) {
            VmModifyTask task =  new VmModifyTask(controller.getSelectedVmName(), true);
            task.addStorageDevice(param); 
            // When file creation was requested, the file does not already exist and the size is
            // valid, the file-creation command is shown first. A comma follows it and then the
            // modify command, as in createcmd, modifycmd.
            String backDev = param.getBackingDevice();
            // create backing device file if user has selected to create a file.
            if (backDev != null
                    && !addStorageAction.getIsAlreadyExistingFile(backDev)
                            && param.getCheckboxCreateBackingDeviceFile()
                            && addStorageAction.getIsValidFileSize(param.getSize())) {
                    // The size is parsed as a float only after getIsValidFileSize has accepted it.
                    Float size = Float.parseFloat(param.getSize());
                    VmCreateFileTask createFileTask = VmCreateFileTask.newCreateFileTask(backDev, size); 
                    createFileTask.getParsedCommand();
                    cmdStr.append(createFileTask.getCommand()).append(", ");
            }
            cmdStr.append(task.getCommand());
        } else {
            cmdStr.append(bundle.getString("CmdPreview.Error.text"));
        }
        
        // Set the  command string   
        String label = bundle.getString("CommandPreview.label");
        
        // A one-row detail table pairs the preview label with the command text.
        DetailTableG cmdTable = new DetailTableG(context, name + "_cmdPreviewTable");
        cmdTable.addRow(label, cmdStr.toString());
        
        // The div id is based on getName(); the HideNotifier built in createAddDeviceLayout
        // targets this div's name.
        LayoutG previewDiv = new LayoutG(context, getName() + "_cmdPreviewDiv", 1);
        previewDiv.addDiv(false);
        previewDiv.setCell(0, 0, cmdTable);
        
        return previewDiv;
    }
    
    /**
     * Builds the adapter block: a label, the select, the table instructions, the compatibility
     * checkbox, the OS warning and, when agile addressing is supported, the address-type radios.
     */
    private void appendAdapterSelector(LayoutG screen, int screenRow) {
        // Create the layout that holds all the labels, checkboxes, etc. 
        LayoutG layout = new LayoutG(context, name + ADAPTER_LAYOUT_NAME, 1);
        int row = -1;
        
        StringG adapterLabel = new StringG(context, null, getWizardString("SetStorageStep.selectAdapter.label"));
        row++;
        layout.setCell(row, 0, adapterLabel);
        
        // SCSI is always present and is the default; AVIO is appended below only if the host
        // supports it.
        adapterSelector = new SelectG(context, name + ADAPTER_SELECT_NAME, "",
                1);
        adapterSelector.addOption(SCSI_ADAPTER_LABEL, SCSI);
        adapterSelector.setDefaultValue(SCSI);
        // Changing the adapter submits the form, so the next build filters the table for the new
        // adapter.
        adapterSelector.setOnchangeJS(PageG.getFormSubmitCommand());
        
        row++;
        layout.setCell(row, 0, adapterSelector);
        
        if (pman.supportsAvio()) {
            adapterSelector.addOption(AVIO_ADAPTER_LABEL, AVIO);
        }     

        row++;
        layout.setCell(row, 0, new StringG(context, null, "\u00a0"));
        StringG tableInstructions = new StringG(context, null, getWizardString("SetStorageStep.selectBacking.label"));
        row++;
        layout.setCell(row, 0, tableInstructions);
        
        // The checkbox label names the guest OS type in the request's locale.
        String compatibleCheckboxLabel = MessageFormat.format(
                getWizardString("SetStorageStep.showCompatible.fmt"), 
                osType.getDisplayGuestType(context.getLocale()));
        // Checked by default. Both selecting and deselecting submit the form, so toggling rebuilds
        // the table with or without the OS filter.
        showCompatibleCheckbox = new CheckBoxG(context, name + SHOW_COMPATIBLE_CHECKBOX_NAME,
                compatibleCheckboxLabel, true);
        
        Notifier submitNotifier = new SubmitFormNotifier();
        showCompatibleCheckbox.addSelectNotifier(submitNotifier);
        showCompatibleCheckbox.addDeselectNotifier(submitNotifier);
        row++;
        layout.setCell(row, 0, showCompatibleCheckbox);
        
        // An osName of ? picks the unknown-OS warning; any other name gets the incompatible-OS
        // warning. The warning is shown under the checkbox in both cases.
        String warnStr = getWizardString("?".equals(osName) ? "General.unknownOs.warn" : "General.incompatibleOs.warn");
        StringG warnLabel = new StringG(context, null, "\u00a0");
        warnLabel.append("\u00a0");
        warnLabel.append(warnStr);
        row++;
        layout.setCell(row, 0, warnLabel);
        
        // The address-type radios share the submit notifier, so switching between agile and legacy
        // rebuilds the device-file columns.
        if (supportsAgileDevices) {
            row++;
            layout.setCell(row, 0, new StringG(context, null, "\u00a0"));
            StringG legacyAddressTypeLabel = new StringG(context, null, getWizardString("SetStorageStep.AddressType.label"));
            row++;
            layout.setCell(row, 0, legacyAddressTypeLabel);
            LayoutG addressLayout = createAddressTypeLayout(submitNotifier);
            row++;
            layout.setCell(row, 0, addressLayout);
        }
        screen.setCell(screenRow, 0, layout);
    }

    /**
     * Builds a client statement that copies one part of the selected row value into a hidden
     * input. For field 2 and hidden id H it yields
     * setValue('H',getDataField(getValue('R'),2,';')); where R is backingTableRBGName. That name
     * is read when the script is built, so the table must already exist.
     */
    private String getJsToSetHiddenFormField(String field,
            String hiddenName) {
        StringBuffer buf = new StringBuffer();
        
        buf.append("setValue('");
        buf.append(hiddenName);
        buf.append("',");
        buf.append("getDataField(");
        buf.append("getValue('");
        buf.append(backingTableRBGName);
        buf.append("'),");
        buf.append(field);
        buf.append(",'");
        buf.append(SEPARATOR);
        buf.append("')");
        buf.append(");");
        
        return buf.toString();
    }
    
    /**
     * Builds the buttons whose click scripts copy the current selection into the hidden inputs and
     * then run the action. Modify mode also gets a preview button with the same copying scripts.
     */
    private void appendAddDeviceButtonGroup(LayoutG layout, int row) {
        
        // Bottom Layout
        LayoutG addDeviceButtonGroupLayout
            = new LayoutG(context,
                    name + ADD_DEVICE_BUTTON_GROUP_LAYOUT_NAME,
                    1);
        
        ButtonGroupG addDeviceButtonGroup = new ButtonGroupG(context,
                name + ADD_DEVICE_BUTTON_GROUP_NAME);
                
        // OK button
        ButtonG addToListButton = new ButtonG(context,
                name + ADD_TO_LIST_BUTTON_NAME,
                ButtonG.Type.GENERIC,
                null,
                isCreate ? 
                        getWizardString("General.AddToList.button.label") :
                        context.getResource("ButtonOKLabel")
        );
         
        // Copies part 2, the backing type, into the backing-type hidden input.
        final Notifier rawTypeNotifier = new Notifier() {
            @Override
            public String emit() {
                return getJsToSetHiddenFormField("" + RAW_TYPE_FLD,
                        getHiddenDevBackingTypeName(name));
            }
        };

        // Copies part 1, the virtual type, into the virtual-type hidden input.
        final Notifier virtTypeNotifier = new Notifier() {
            @Override
            public String emit() {
                return getJsToSetHiddenFormField("" + VIRT_TYPE_FLD,
                        getHiddenDevVirtTypeName(name));
            }
        };
        
        // Sets the device-id hidden input through a nested conditional. If part 0 equals PDISK,
        // the existing-file text is used; if it equals DVD, the DVD image text; if it equals DIR,
        // the directory text; otherwise part 0 itself, the device file or volume. The
        // existing-file row value starts with disk, so its typed file path is what gets submitted.
        final Notifier backingDeviceNotifier = new Notifier() {
            @Override
            public String emit() {
                StringBuffer buffer = new StringBuffer();

                final String EQUALS = "==";
                
                String devID = "getDataField(getValue('" + backingTableRBGName + "')," +
                        DEV_ID_FLD + ",'" + SEPARATOR + "')";
                String existingFileTextEditValue = 
                    "getValue('" + getExistingFileTextName(name) + "')";
                String existingDvdTextEditValue = 
                    "getValue('" + getExistingDvdTextName(name) + "')";
                String vxfsDirTextEditValue = 
                    "getValue('" + getVdirTextName(name) + "')";

                // The pieces below join into setValue(id,
                // (f==disk)?(file):((f==dvd)?(image):((f==DIR)?(dir):(f)))); where the three
                // closing parentheses end the three nested alternatives.
                buffer.append(
                        "setValue('" + getHiddenDevIdName(name) 
                        + "', ");
                buffer.append(
                            "(" + devID + EQUALS + "'" + PDISK + "')?"
                        );
                buffer.append(
                            "(" + existingFileTextEditValue + "):("
                        );
                buffer.append(
                            "(" + devID + EQUALS + "'" + DVD + "')?"
                        );
                buffer.append(
                            "(" + existingDvdTextEditValue + "):("
                        );
                buffer.append(
                            "(" + devID + EQUALS + "'" + DIR + "')?"
                        );
                buffer.append(
                            "(" + vxfsDirTextEditValue + "):("
                        );
                buffer.append(
                            devID 
                        );
                buffer.append(
                            ")))" 
                       );
                buffer.append(
                            ");"
                       );
                
                return buffer.toString();
            }
        };
        
        // Copies part 3, the display size or NA_STR, into the size hidden input.
        final Notifier devSizeNotifier = new Notifier() {
            @Override
            public String emit() {
                return getJsToSetHiddenFormField("" + DEV_SIZE_FLD,
                        getHiddenDevSizeName(name));
            }
        };
        
        // Copies the create-file checkbox value and the typed file size into their hidden inputs,
        // reading them straight from their gadgets rather than from the row value.
        final Notifier createBackDevFileNotifier = new Notifier() {
            @Override
            public String emit() {
                StringBuffer buffer = new StringBuffer();
                 
                // Set hidden checkbox Value
                String checkBoxDiskCreateFileName = 
                    "getValue('" + getCheckBoxCreateFileName(name) + "')";
                
                buffer.append(
                        "setValue('" + getHiddenBackDevCreateFileName(name)
                        + "', ");
                buffer.append(
                            checkBoxDiskCreateFileName 
                       );
                buffer.append(
                            ");"
                       );
                
                String diskCreateFileSizeName = 
                    "getValue('" + getCreateFileSizeName(name) + "')";
                                            
                buffer.append(
                        "setValue('" + getHiddenBackDevFileSize(name)
                        + "', ");
                buffer.append(
                            diskCreateFileSizeName 
                       );
                buffer.append(
                            ");"
                       );
                
                return buffer.toString();
            }
        };
        
        
        // The five copying scripts are appended ahead of the action notifier, so that when they
        // run in append order the hidden inputs are already filled when the action runs.
        addToListButton.appendClickNotifier(rawTypeNotifier);
        addToListButton.appendClickNotifier(virtTypeNotifier);
        addToListButton.appendClickNotifier(backingDeviceNotifier);
        addToListButton.appendClickNotifier(devSizeNotifier);
        addToListButton.appendClickNotifier(createBackDevFileNotifier);
   
        addToListButton.appendClickNotifier(new ActionNotifier(action));
        
        // Cancel button 
        ButtonG cancelButton;
        // Create mode cancels back to the wizard's return action. Modify mode uses a plain cancel
        // and adds a preview button.
        if (isCreate) {
            cancelButton = new CancelButtonG(context, 
                    VmCreateWizardPageG.getCreateVmReturnAction());
        } else {
            cancelButton = new CancelButtonG(context);        
            // Preview Button
            ButtonG previewButton = new ButtonG(context,
                    getName() + "_previewButton",
                    ButtonG.Type.GENERIC, 
                    null, 
                    bundle.getString("CmdPreview.button.label"), 
                    ButtonG.Size.PRIMARY);
            previewButton.appendClickNotifier(rawTypeNotifier);
            previewButton.appendClickNotifier(virtTypeNotifier);
            previewButton.appendClickNotifier(backingDeviceNotifier);
            previewButton.appendClickNotifier(devSizeNotifier);
            previewButton.appendClickNotifier(createBackDevFileNotifier);
            // The preview action reloads the modify page with the preview parameter, so the
            // rebuilt layout shows the command for the values just copied.
            previewButton.appendClickNotifier(new ActionNotifier(new AddStorageCmdPreviewAction()));
            addDeviceButtonGroup.addButton(previewButton);
        }
        
        // The buttons appear as preview (modify mode only), add or OK, then cancel, aligned to the
        // right.
        addDeviceButtonGroup.addButton(addToListButton);
        addDeviceButtonGroup.addButton(cancelButton);
        addDeviceButtonGroup.setAlign(Gadget.Alignment.RIGHT);
        addDeviceButtonGroupLayout.setCell(0, 0, addDeviceButtonGroup);
        layout.setCell(row, 0, addDeviceButtonGroupLayout);
    }
    
    /**
     * Adds six hidden inputs, all starting empty, one per row from row through row plus five. The
     * click scripts and the parameter reader address them by the same name-based ids.
     */
    private void appendHiddenInputs(LayoutG layout, int row) {
    // Hidden input field for Device Id
        HiddenInputG devID = new HiddenInputG(context,
                getHiddenDevIdName(name),
                "");
        
        layout.setCell(row, 0, devID);
    
    // Hidden input field for Device Virtual Type
        HiddenInputG devVirtType = new HiddenInputG(context,
                getHiddenDevVirtTypeName(name),
                "");
        
        row++;
        layout.setCell(row, 0, devVirtType);
    
    // Hidden input field for Device Raw Type
        HiddenInputG devRawType = new HiddenInputG(context,
                getHiddenDevBackingTypeName(name),
                "");
        
        row++;
        layout.setCell(row, 0, devRawType);

    // Hidden input field for Device Size
        HiddenInputG devSize = new HiddenInputG(context,
                getHiddenDevSizeName(name),
                "");
        
        row++;
        layout.setCell(row, 0, devSize);
    
        HiddenInputG backDevFileSize = new HiddenInputG(context,
                getHiddenBackDevFileSize(name),
                "");
        
        row++;
        layout.setCell(row, 0, backDevFileSize);

        HiddenInputG backDevCreateFile = new HiddenInputG(context,
                getHiddenBackDevCreateFileName(name),
                "");
        
        row++;
        layout.setCell(row, 0, backDevCreateFile);
   }
    
    /**
     * Constructs a backing device radio button value string.
     * 
     * By placing a separator between the device id and the device type values
     * in the radio button's value, the page can set up several hidden input
     * fields to be included in a form submission.
     * 
     * @param backing     the id of the physical device
     * @param virtualType the virtual device type
     * @param backingType the backing device type
     * @param size        the device size
     * 
     * @return the radio button value string
     */
    private String getRBValue(String backing,
                              String virtualType,
                              String backingType,
                              String size) {
        // For example, getRBValue(/x, disk, lv, 2 GB) gives /x;disk;lv;2 GB. The part order must
        // match DEV_ID_FLD through DEV_SIZE_FLD.
        StringBuffer buf = new StringBuffer();
        
        buf.append(backing);
        buf.append(SEPARATOR);
        buf.append(virtualType);
        buf.append(SEPARATOR);
        buf.append(backingType);
        buf.append(SEPARATOR);
        buf.append(size);
        
        return buf.toString();
    }

    /**
     * Cells are positional and follow the headers set in createBackingTable: virtual type,
     * hardware path, device file, device type, description, size and references. Callers put
     * labels or gadgets in these slots, and buttonValue becomes the row's radio value.
     */
    private void addTableEntry(ColumnTableG table, String buttonValue,
            Object virtualDeviceType, Object backingDeviceType,
            Object backingDeviceSpec, Object backingDeviceLabel,
            Object backingDeviceDescription, Object size, Object usedBy) {
        // Append a row to table
        Object[] rowData = { virtualDeviceType, backingDeviceType, backingDeviceSpec, backingDeviceLabel, backingDeviceDescription, size,	usedBy };
        table.addRow(rowData, buttonValue);
    }

    /**
     * Builds the device-type cell of the existing-file disk row: the type text, a create-file
     * checkbox that starts unchecked, and a size field with its label and unit. The ids depend
     * only on the layout name, and addTextEditEntries reaches this only once, for the disk file
     * row.
     */
    private StringG addCheckBoxEntry( String backingDevType ) {
        String createFileLabel = getCheckBoxCreateFileName(name);
        StringG backingDevTypeLabel = new StringG(context, createFileLabel + "_label", backingDevType);
        backingDevTypeLabel.setCellValue(backingDevType);
        
        LayoutG fileCreateLayout = new LayoutG(context, createFileLabel + "_layout", 3);
        CheckBoxG showCreateFileCheckbox = new CheckBoxG(context, createFileLabel,
                bundle.getString("CreateVM.CreateFileIfDoesntExist.format"), false);

        fileCreateLayout.setCell(0, 0, showCreateFileCheckbox);

        backingDevTypeLabel.append(fileCreateLayout);

        /* Create file size TextEditG */
        String createFileSizeLabel = getCreateFileSizeName(name);

        // The size field is 5 characters wide and accepts at most MAX_SIZE_LENGTH characters.
        TextEditG textEdit = new TextEditG(context, createFileSizeLabel, "", 
                5, MAX_SIZE_LENGTH);
 
        StringG sizeLabel = new StringG(context, 
                createFileSizeLabel + "_size_label", 
                bundle.getString("CreateVm.FileSize.format"));

        StringG unitLabel = new StringG(context, 
                createFileSizeLabel + "_unit_label", 
                bundle.getString("CreateVm.FileSizeUnit.format"));

        LayoutG fileSizeLayout = new LayoutG(context, 
                createFileSizeLabel + "_layout", 3);
        
        fileSizeLayout.setCell(0, 0, sizeLabel);
        fileSizeLayout.setCell(0, 1, textEdit);
        fileSizeLayout.setCell(0, 2, unitLabel);
        
        backingDevTypeLabel.append(fileSizeLayout);
        
        /* File size entry box is shown only while the create file checkbox is selected */ 
        if (CheckBoxG.isSelected(context, createFileLabel)) {
            fileSizeLayout.addTableAttr("style", "display:inline");
        } else {
            fileSizeLayout.addTableAttr("style", "display:none");
        }
        // After display, the checkbox shows and hides the size field on the client without a
        // submit.
        showCreateFileCheckbox.addSelectNotifier(
                new ShowNotifier(fileSizeLayout.getName()));

        showCreateFileCheckbox.addDeselectNotifier(
                new HideNotifier(fileSizeLayout.getName()));

        return backingDevTypeLabel;
    }

    
    /**
     * Adds one row whose device-file cell is a label holding a path text edit and a browse button.
     * The row's radio value uses rawBackDev as the device-id marker and NA_STR as the size.
     */
    private void addTextEditEntry(ColumnTableG table,
                String rawBackDev, String rawVirtualType, String rawBackType,
                String labelName, String labelValue, String textEditName,
                String virtualDevType,
            String backingDevType, String backingDevLabel, String backingDevDescr) {

        StringG label = new StringG(context, labelName, labelValue);
        label.setCellValue(labelValue);
        // The path field is 40 characters wide and accepts up to MAX_PATH_LENGTH characters.
        TextEditG textEdit = new TextEditG(context, textEditName, "", 40,
                MAX_PATH_LENGTH);

        /* Check for "Browse" */
        if (textEditName.equals(VmFileBrowserPageG.getTextEditName(context))
                && VmFileBrowserPageG.isCancel(context) == false) {
            /* On BROWSE selected by user, auto-populate the value entered */
            String value = VmFileBrowserPageG.getSelectedFile(context);
            if (value != null) {
                textEdit.setValue(
                    VmFileBrowserPageG.getSelectedFile(context));
            }
        }

        // For example, the existing-file row gets disk;disk;file;- as its value.
        String buttonValue = getRBValue(rawBackDev, rawVirtualType, rawBackType, NA_STR);
        Notifier notifier = getSetRBGValueNotifier(backingTableRBGName, buttonValue);
        // Focusing the text edit, or clicking browse, selects this row's radio, so typing a path
        // also picks the matching row.
        textEdit.addAttribute("onfocus", notifier.emit());

        // In preview mode, editing the path hides the shown preview.
        if (hidePreview != null) {
            textEdit.setOnchangeJS(hidePreview.emit());
        }
        LayoutG fileLayout = new LayoutG(context, textEditName + "_layout", 2);
        fileLayout.setCell(0, 0, textEdit);

        ButtonG browse = VmFileBrowserPageG.getBrowseButton(context,
                textEditName, isCreate);
        browse.appendClickNotifier(notifier);
        fileLayout.setCell(1, 0, browse);
        label.append(fileLayout);

        String noDataStr = getWizardString("General.None.label");

        StringG backingDevTypeLabel;
        // Only the disk row gets the create-file checkbox and size field; the DVD and directory
        // rows get an empty type label.
        if (rawVirtualType.equals(VDISK)) {
            backingDevTypeLabel = addCheckBoxEntry(backingDevType);
        } else {
            backingDevTypeLabel
                = new StringG(context, backingDevType + "_label", "");
        }

        // No existing device stands behind these rows, so the size column shows the none label and
        // the references column shows NA_STR.
        addTableEntry(table, buttonValue, virtualDevType, backingDevTypeLabel,
                label, backingDevLabel, backingDevDescr, noDataStr, NA_STR);
 
    }

    /**
     * Add the rows which allow the user to enter an existing file, DVD image
     * or directory name for the backing device.
     * 
     * @param table - the table to which to add the entries
     */
    private void addTextEditEntries(ColumnTableG table) {
        
        // No text-entry rows are added at all when the adapter rejects file backing.
        if (!adapterSupportsBackingType(FILE)) {
            return;
        }
        
        if (adapterSupportsVirtualType(VDISK)) {
            addTextEditEntry(table, VDISK, VDISK, FILE,
                    EXISTING_FILE_NAME_LABEL_NAME,
                    EXISTING_FILE_NAME_LABEL,
                    getExistingFileTextName(name),
                    DISK_DEVICE_SHORT_LABEL,
                    EXISTING_FILE_LABEL,
                    EXISTING_FILE_TYPE_LABEL,
                    EXISTING_FILE_DESC_LABEL);
        }
        
        // The DVD image row and the directory row are both DVD virtual types, so this one check
        // covers both.
        if (!adapterSupportsVirtualType(DVD)) {
            return;
        }
        
        addTextEditEntry(table, DVD, DVD, FILE,
                EXISTING_DVD_NAME_LABEL_NAME,
                EXISTING_DVD_NAME_LABEL,
                getExistingDvdTextName(name),
                DVD_DEVICE_SHORT_LABEL,
                EXISTING_DVD_LABEL,
                EXISTING_DVD_TYPE_LABEL,
                EXISTING_DVD_DESC_LABEL);
        
        // Directory row: DIR is both the device-id marker and the backing type, and the virtual
        // type is DVD.
        addTextEditEntry(table, DIR, DVD, DIR,
                DIR_NAME_LABEL_NAME,
                DIR_NAME_LABEL,
                getVdirTextName(name),
                DVD_DEVICE_SHORT_LABEL,
                DIR_LABEL,
                VDIR_TYPE_LABEL,
                DIR_DESC_LABEL);
    }
    
    /**
     * Create the table used to hold the lists of devices to be added to the VM
     * to be created.
     */
    private ColumnTableG createBackingTable() {
        // Seven columns, matching the seven cells that addTableEntry writes.
        final int NUM_COL = 7;

        String hwPathLabel = getWizardString("SetStorageStep.HwPath.label");
        String vDevTypeLabel = getWizardString("SetStorageStep.VirtualDeviceType.label");
        String devFileLabel = getWizardString("SetStorageStep.DevFile.label");
        String devTypeLabel = getWizardString("SetStorageStep.DevType.label");
        String devDescLabel = getWizardString("SetStorageStep.DevDesc.label");
        String sizeLabel = getWizardString("SetStorageStep.Size.label");
        String refCountLabel = getTaskString("References.label");
        
        ColumnTableG backingTable
            = new ColumnTableG(context, 
                    name + BACKING_TABLE_NAME, NUM_COL);
        // Radio buttons make the rows a single-choice group, whose name is read below.
        backingTable.setRadioButtons(true);
        backingTable.setDefaultSortOrder(-1);
        String[] tableHeaders = {
               vDevTypeLabel, hwPathLabel, devFileLabel,
               devTypeLabel, devDescLabel, sizeLabel, refCountLabel };
        backingTable.setTableHeaders(tableHeaders);
        
        // Captured before any row is added, because addTextEditEntry embeds this name in its focus
        // and browse scripts.
        backingTableRBGName = backingTable.getTableRBGName();

        if (pman != null) {
            // Row order is text-entry rows, disks, logical volumes, the volumes from
            // getVxvmLogicalVolumes, tapes, changers, files used by VMs, then orphan files.
            addTextEditEntries(backingTable);
            
            addDisks(backingTable);
            addLogicalVolumes(backingTable);
            addVxvmVolumes(backingTable);
            addTapes(backingTable);
            addChangers(backingTable);
            addVmFileDevices(backingTable);
            addOrphanFiles(backingTable);
            
            // The first row is selected by default; with no rows, the empty-table message is shown
            // instead.
            backingTable.setDefaultSelectionToFirstRow(true);
            backingTable.setEmptyStr(getWizardString("SetStorageStep.empty.table"));
        }

        return backingTable;
    }
    
    /**
     * Maps VM UUIDs to guest names. UUIDs the controller cannot resolve are dropped, so three
     * UUIDs with one unknown yield two names.
     */
    private List<String> convertUuidsToNames(List<String> refs) {
        assert refs != null : "Must have non-null UUID list";
        List<String> result = new ArrayList<>(refs.size());
        for(String uuid : refs) {
            VmViewNode vmNode = 
                controller.getVmViewNodeByUUID(uuid);
            if (vmNode != null) {
		        result.add(vmNode.getGuestName());
            }
        }
        return result;
    }
    
    /**
     * For each unused disk, adds rows as a DVD when its SCSI type is 5 and as a disk otherwise,
     * plus a burner row for burner-capable disks.
     */
    private void addDisks(ColumnTableG table) {
        assert pman != null;
        assert table != null;
        
        List<VsDiskDevice> disks = pman.getDiskDevices();
        // A null list adds nothing.
        if (disks == null) {
            return;
        }
        
        boolean supportsBackingDisk = adapterSupportsBackingType(PDISK);
        
        // Burner rows need host support, ATTACHED backing and the BURNER virtual type on the
        // chosen adapter.
        boolean supportsBurner = pman.supportsAttachedBurner()
            && adapterSupportsBackingType(ATTACHED) 
            && adapterSupportsVirtualType(BURNER);
        
        // Disk backing is required even for burner rows, because they come from the same loop.
        if (!supportsBackingDisk) {
            return;
        }
        
        for (VsDiskDevice disk : disks) {
            // Disks already in use are skipped.
            if (!disk.isUnused()) {
                continue;
            }
            String deviceTypeDisplay = DISK_DEVICE_SHORT_LABEL;
            String deviceTypeBack = VDISK;
            String deviceTypeVirt = VDISK;
            // SCSI type 5: CD/DVD drive
            if (disk.getScsiType() == 5) {
                deviceTypeDisplay = DVD_DEVICE_SHORT_LABEL;
                deviceTypeBack = DVD;
                deviceTypeVirt = DVD;
            }
            // A disk can yield both a disk or DVD row and a burner row. The first appears only if
            // the adapter accepts its virtual type.
            if (adapterSupportsVirtualType(deviceTypeVirt)) {
		        addPhysicalDevice(table, disk,
		                deviceTypeDisplay,
		                deviceTypeVirt,
		                deviceTypeBack);
            }

            // Both disk.isBurner and pman.isBurner must be true before a burner row is added.
            if (supportsBurner && disk.isBurner() && pman.isBurner(disk)) {
                addPhysicalDevice(table, disk,
                        BURNER_DEVICE_SHORT_LABEL,
                        BURNER,
                        ATTACHED);
            }
        }
    }
    
    private void addTapes(ColumnTableG table) {
        assert pman != null;
        assert table != null;
        
        // Tapes need host support, ATTACHED backing and the TAPE virtual type. Each tape goes
        // through the shared device-row builder with ATTACHED, so pass-through device files are
        // listed.
        if (!pman.supportsAttachedTape()
            || !adapterSupportsBackingType(ATTACHED)
            || !adapterSupportsVirtualType(TAPE)) {
            return;
        }
        
        List<VsTapeDevice> tapes = pman.getTapeDevices();
        if (tapes == null) {
            return;
        }
        
        for (VsTapeDevice tape : tapes) {
            addPhysicalDevice(table, tape,
                    TAPE_DEVICE_SHORT_LABEL,
                    TAPE,
                    ATTACHED);
        }
    }
    
    private void addChangers(ColumnTableG table) {
        assert pman != null;
        assert table != null;
        
        // Changers need host support, ATTACHED backing and the CHANGER virtual type, and are then
        // listed like tapes, through pass-through device files.
        if (!pman.supportsAttachedChanger()
            || !adapterSupportsBackingType(ATTACHED)
            || !adapterSupportsVirtualType(CHANGER)) {
            return;
        }
        
        List<VsAutochangerDevice> devs = pman.getAutochangerDevices();
        if (devs == null) {
            return;
        }
        
        for (VsAutochangerDevice dev : devs) {
            addPhysicalDevice(table, dev,
                    CHANGER_DEVICE_SHORT_LABEL,
                    CHANGER,
                    ATTACHED);
        }
    }

    /**
     * Add the physical storage devices
     */
    private void addPhysicalDevice(ColumnTableG table,
            VsDiskDevice dev,
            String deviceTypeDisplay,
            String deviceTypeVirt,
            String deviceTypeBack) {
        // Restricted devices are never listed.
        if (pman.isRestricted(dev)) {
            return;
        }
        String deviceDescription = dev.getDescription();
        float deviceSize = dev.getSize();
        String displaySize = pman.formatStorageDeviceSize(deviceSize);
        // The cell value is the size truncated to an int and padded to twelve digits, for example
        // 512.7 becomes 000,000,000,512 under English grouping. Equal-length strings make text
        // order follow numeric order, while the formatted size is what is displayed.
        NumberFormat numFormat = NumberFormat.getIntegerInstance();        
        numFormat.setMinimumIntegerDigits(12);        
        String deviceSizeObj = numFormat.format((int)deviceSize);
        List<String> deviceRefs = convertUuidsToNames(pman.getDependents(dev));
        // One reference gadget listing the dependent VM names is built per device and shared by
        // all of that device's rows.
        StringG refCount = new VmShortListStringG(context, null, deviceRefs);

        // Agile addressing gives at most one row: the LUN hardware path with the pass-through file
        // for ATTACHED backing, or with the character file otherwise.
        if (showAgileDevices()) {
            String hwpath = dev.getLunHwPath();
	        String deviceFile = ATTACHED.equals(deviceTypeBack) 
	            ? dev.getAgilePassthroughDeviceFile()
	            : dev.getAgileCharDeviceFile();
            addPhysicalDevice(table, hwpath, deviceFile, deviceTypeDisplay,
                    deviceTypeVirt, deviceTypeBack, displaySize, deviceSizeObj,
                    deviceDescription, refCount);
        } else {
	        // Legacy addressing lists every hardware path, each with its pass-through or character
	        // files, so two paths with two files each give four rows.
	        String[] hwpaths = dev.getHwPaths();
	        
	        for(int i = 0; i < hwpaths.length; i++) {
	            String[] deviceFiles = ATTACHED.equals(deviceTypeBack)
	                ? dev.getPassThroughDeviceFilesForHwPath(hwpaths[i])
	                : dev.getCharDeviceFilesForHwPath(hwpaths[i]);
	            addPhysicalDevice(table, hwpaths[i], deviceFiles,
	                    deviceTypeDisplay, deviceTypeVirt, deviceTypeBack,
	                    displaySize, deviceSizeObj, deviceDescription, refCount);
	        }
        }
    }
    
    private void addPhysicalDevice(ColumnTableG table, String hwpath,
            String[] deviceFiles,
            String deviceTypeDisplay,
            String deviceTypeVirt, String deviceTypeBack,
            String displaySize, String deviceSizeObj,
            String deviceDescription, Gadget refCount) {
        // An empty hardware path is shown as the bundle's unknown value, and each device file then
        // gets its own row.
        if (isEmpty(hwpath)) {
            hwpath = bundle.getString("Unknown.value");
        }
        
        for(int i = 0; i < deviceFiles.length; i++) {
            addPhysicalDevice(table, hwpath, deviceFiles[i],
                    deviceTypeDisplay, deviceTypeVirt, deviceTypeBack,
                    displaySize, deviceSizeObj, deviceDescription, refCount);
        }
    }
    
    private void addPhysicalDevice(ColumnTableG table,
            String hwpath, String deviceFile,
            String deviceTypeDisplay,
            String deviceTypeVirt,
            String deviceTypeBack,
            String displaySize,
            String deviceSizeObj,
            String deviceDescription,
            Gadget refCount) {
        // Empty device files add no row, which also covers a missing agile file.
        if (isEmpty(deviceFile)) {
            return;
        }
        
        // The row value carries the device file, the virtual and backing types, and the display
        // size that the size script copies.
        String buttonValue = 
            getRBValue(deviceFile, deviceTypeVirt, deviceTypeBack, displaySize);

        StringG sizeGadget = new StringG(context, null, displaySize);
        sizeGadget.setCellValue(deviceSizeObj);
    	
        addTableEntry(table, buttonValue, deviceTypeDisplay, 
                hwpath, deviceFile, deviceTypeDisplay,
                deviceDescription, sizeGadget, refCount);
    }
    
    /**
     * Check whether a string is null or empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
    
    /**
     * Add all the Logical Volumes as backing devices.
     */
    private void addLogicalVolumes(ColumnTableG table) {
        assert pman != null;
        assert table != null;
        
        // Logical volumes need LVOL backing and the disk virtual type on the chosen adapter.
        if (!adapterSupportsBackingType(LVOL)
            || !adapterSupportsVirtualType(VDISK)) {
            return;
        }

        List<VsLogicalVolume> lvmLogicalVolumes = pman.getLvmLogicalVolumes();

        if (lvmLogicalVolumes == null) {
            return;
        }

        for (VsLogicalVolume lvol : lvmLogicalVolumes) {
            if (pman.isRestricted(lvol)) {
                continue;
            }
            String blockDeviceFile = lvol.getDeviceID();
            // The character file is the block file with r inserted after the last slash, so
            // /dev/vg01/lvol1 becomes /dev/vg01/rlvol1. With no slash, lastIndexOf gives -1, the
            // index becomes 0, and lvol1 becomes rlvol1.
            int lastSlashIndex = blockDeviceFile.lastIndexOf("/") + 1;
            String charDevFile = blockDeviceFile.substring(0, lastSlashIndex)
                + "r" + blockDeviceFile.substring(lastSlashIndex);
            // The display size and the zero-padded cell value follow the same scheme as for
            // physical devices.
            Integer lvolSize = lvol.getSize();
            String displaySize = pman.formatStorageDeviceSize(lvolSize.floatValue());
            NumberFormat numFormat = NumberFormat.getIntegerInstance();        
            numFormat.setMinimumIntegerDigits(12);        
            String lvolSizeObj = numFormat.format(lvolSize.intValue());
            List<String> deviceRefs = convertUuidsToNames(pman.getDependents(lvol));
            StringG refCount = new VmShortListStringG(context, null, deviceRefs);

            String buttonValue
                = getRBValue(charDevFile, VDISK, LVOL, displaySize);
                
            StringG sizeGadget = new StringG(context, null, displaySize);
            sizeGadget.setCellValue(lvolSizeObj);
            // The hardware-path column holds the long logical-volume label, and the description
            // column holds the block device file.
            addTableEntry(table, buttonValue, DISK_DEVICE_SHORT_LABEL,
                    LOGICAL_VOLUME_LABEL, charDevFile, LOGICAL_VOLUME_SHORT_LABEL,
                    blockDeviceFile, sizeGadget, refCount);
            }
    }
    
    
    /**
     * Add all the VxVM volumes as backing devices.
     */
    private void addVxvmVolumes(ColumnTableG table) {
        assert pman != null;
        assert table != null;
        
        // Same adapter checks as for logical volumes; these rows also use LVOL as their backing
        // type.
        if (!adapterSupportsBackingType(LVOL)
            || !adapterSupportsVirtualType(VDISK)) {
            return;
        }

        List<VsVxvmLogicalVolume> vxvmVolumes = pman.getVxvmLogicalVolumes();

        if (vxvmVolumes == null) {
            return;
        }

        for (VsVxvmLogicalVolume vxvmVol : vxvmVolumes) {
            if (pman.isRestricted(vxvmVol)) {
                continue;
            }
            // The character file comes from the volume itself. The size cell is the display string
            // only, with no padded value.
            String charDevFile = vxvmVol.getCharDeviceFile();
            String volumeName = vxvmVol.getVolumeName();
            Integer volumeSize = vxvmVol.getSize();
            String displaySize = pman.formatStorageDeviceSize(volumeSize.floatValue());
            
            List<String> deviceRefs = convertUuidsToNames(pman.getDependents(vxvmVol));
            StringG refCount = new VmShortListStringG(context, null, deviceRefs);

            String buttonValue
                = getRBValue(charDevFile, VDISK, LVOL, displaySize);
            // The description column shows the volume name.
            addTableEntry(table, buttonValue, DISK_DEVICE_SHORT_LABEL,
                    VXVM_VOLUME_LABEL, charDevFile, VXVM_VOLUME_SHORT_LABEL,
                    volumeName, displaySize, refCount);
        }
    }

    /**
     * Lists the file and directory backings already used by VMs, once per host resource.
     */
    private void addVmFileDevices(ColumnTableG table) {
        if (!adapterSupportsBackingType(FILE)) {
            return;
        }
        List<VsVmIODevice> iodevices = pman.getIODevices();
        // The set removes repeated host resources across devices; its initial capacity is twice
        // the list size.
        Set<String> fileDevices = new HashSet<>(2 * iodevices.size());
        for(VsVmIODevice device : iodevices) {
            String backingDevice = device.getHostResource(); 
            if (fileDevices.contains(backingDevice)) {
                continue; // Already added it
            }
            String rawVirtualType;
            String virtualType;
            String backingType;
            String backingLabel;
            String backingDescr;
            String rawBackType;
            int virtualDeviceCode = device.getGuestDeviceType(); 
            int backingTypeCode = device.getHostResourceType();
            // Code 8 is handled as file backing. Guest code 5 makes a DVD image row, and any other
            // guest code makes a disk file row, with the assertion expecting 3.
            if (backingTypeCode == 8) {
                // File backing
                rawBackType = FILE;
                if (virtualDeviceCode == 5) {
                    rawVirtualType = DVD;
                    virtualType = DVD_DEVICE_SHORT_LABEL;
                    backingType = EXISTING_DVD_LABEL;
                    backingLabel = EXISTING_DVD_TYPE_LABEL;
                    backingDescr = EXISTING_DVD_DESC_LABEL;
                } else {
                    assert virtualDeviceCode == 3 
                            : "Invalid virtual device code from the provider" ;
                    rawVirtualType = VDISK;
                    virtualType = DISK_DEVICE_SHORT_LABEL;
                    backingType = EXISTING_FILE_LABEL;
                    backingLabel = EXISTING_FILE_TYPE_LABEL;
                    backingDescr = EXISTING_FILE_DESC_LABEL;
                }
            } else {
                // Otherwise only a null device backing a DVD is accepted,
                // and not if the backing device is a /dev
                if (backingTypeCode != 13 || virtualDeviceCode != 5
                        || backingDevice.startsWith("/dev")) {
                    continue;
                }
                // The only case accepted here is code 13 with guest code 5 and a path not starting
                // with /dev, which is listed as a directory-backed DVD.
                rawVirtualType = DVD;
                rawBackType = DIR;
                virtualType = DVD_DEVICE_SHORT_LABEL;
                backingType = DIR_LABEL;
                backingLabel = VDIR_TYPE_LABEL;
                backingDescr = DIR_DESC_LABEL;
            }
            // A resource is recorded in the set only after the adapter check passes. A later
            // device with the same resource and an accepted virtual type can therefore still add
            // it.
            if (!adapterSupportsVirtualType(rawVirtualType)) {
                continue; // not for this virtual device type
            }
            fileDevices.add(backingDevice);
            // Dependents are looked up by the host resource path.
            List<String> deviceRefs = convertUuidsToNames(pman.getDependents(device.getHostResource()));
            StringG refCount = new VmShortListStringG(context, null, deviceRefs);
            // The size part of the row value is NA_STR, so the size script copies that.
            String buttonValue = 
		        getRBValue(backingDevice, rawVirtualType, rawBackType, NA_STR);

		    addTableEntry(table, buttonValue, virtualType, backingType, 
		            backingDevice, backingLabel, backingDescr, NA_STR, refCount);
        }
    }
    
    /**
     * Lists the file-backed storage that the device database records as orphans, one row per
     * alias.
     */
    private void addOrphanFiles(ColumnTableG table) {
        if (!adapterSupportsBackingType(FILE)) {
            return;
        }
        // Without a database no rows are added.
        VsVmIODeviceDB db = pman.getIODeviceDB();
        if (db == null) {
            return;
        }
        List<VsVmIODeviceDB.Device> iodevices = 
            db.getFileBackedOrphanStorageDevices();
        // This set is local, so it removes repeated aliases within this method only.
        Set<String> fileDevices = new HashSet<>(2 * iodevices.size());
        for(VsVmIODeviceDB.Device device : iodevices) {
            String[] backingDevices = device.getAliases(); 
            String rawVirtualType;
            String virtualType;
            String backingType;
            String backingLabel;
            String backingDescr;
            String rawBackType;
            int backingTypeCode = device.getResourceType();
            
            // Type 8 needs a usage attribute equal to DVD or VDISK to choose a DVD image or disk
            // file row; a missing or other usage skips the device. Types 13 and 16 become
            // directory-backed DVD rows, 16 without reading the usage. Any other type is skipped.
            switch(backingTypeCode) {
                case 8:
                    rawBackType = FILE;
                    String usage = device.getUsageAttribute();
                    if (usage == null) {
                        continue;
                    }
                    if (DVD.equals(usage)) {
                        rawVirtualType = DVD;
                        virtualType = DVD_DEVICE_SHORT_LABEL;
                        backingType = EXISTING_DVD_LABEL;
                        backingLabel = EXISTING_DVD_TYPE_LABEL;
                        backingDescr = EXISTING_DVD_DESC_LABEL;
                    } else if (VDISK.equals(usage)) {
                        rawVirtualType = VDISK;
                        virtualType = DISK_DEVICE_SHORT_LABEL;
                        backingType = EXISTING_FILE_LABEL;
                        backingLabel = EXISTING_FILE_TYPE_LABEL;
                        backingDescr = EXISTING_FILE_DESC_LABEL;
                    } else {
                        continue; // invalid usage for this resourceType 
                    }
                    break;
                case 13:
                    rawVirtualType = DVD;
                    rawBackType = DIR;
                    virtualType = DVD_DEVICE_SHORT_LABEL;
                    backingType = DIR_LABEL;
                    backingLabel = VDIR_TYPE_LABEL;
                    backingDescr = DIR_DESC_LABEL;
                    break;
                case 16:
                    rawVirtualType = DVD;
                    rawBackType = DIR;
                    virtualType = DVD_DEVICE_SHORT_LABEL;
                    backingType = DIR_LABEL;
                    backingLabel = VDIR_TYPE_LABEL;
                    backingDescr = DIR_DESC_LABEL;
                    /* ignore usage attribute for vdbmgr devices */
                    break;
                default:
                    continue; // not a supported backing resource type
            } 
            // The adapter check applies once per device, before any of its aliases is listed.
            if (!adapterSupportsVirtualType(rawVirtualType)) {
                continue; // not for this virtual device type
            }
            // Each alias becomes its own row unless it is empty, starts with /dev/, or is already
            // listed. For example, aliases a, /dev/x and a yield a single row for a.
            for(int i = 0; i < backingDevices.length; i++) {
                // skip empty names, /dev entries and files already listed
                if (VmCommandSyntax.isEmpty(backingDevices[i])
                    || backingDevices[i].startsWith("/dev/")
                    || fileDevices.contains(backingDevices[i])) {
                    continue;
                }
                fileDevices.add(backingDevices[i]);
                // Orphans have no dependents, so the references cell gets an empty list.
                StringG refCount = new VmShortListStringG(context, null, Collections.<String>emptyList());
                String buttonValue = 
                    getRBValue(backingDevices[i], rawVirtualType, rawBackType, NA_STR);
        
                addTableEntry(table, buttonValue, virtualType, backingType, 
                        backingDevices[i], backingLabel, backingDescr, NA_STR, refCount);
            }
        }
    }
    
    /**
     *  Appends the advanced options to the bottom of the layout.
     */
    private void appendAdvancedOptions(LayoutG layout, int row) {
        // Builds the advanced checkbox and a block holding a notice plus the bus, device and
        // target text edits. The block is hidden unless the checkbox is selected in the context
        // state.
        LayoutG advancedOptionsLayout = new LayoutG(context,
                name + ADVANCED_OPTIONS_LAYOUT_NAME,
                1);
        LayoutG advancedCheckboxLayout = new LayoutG(context,
                name + ADVANCED_CHECKBOX_LAYOUT_NAME,
                1);
        advancedCheckbox
            = new CheckBoxG(context,
                   name + ADVANCED_CHECKBOX_2_NAME,
                   getWizardString("SetStorageStep.AddDevice.adv.label.2"));
        
        StringG advancedDefaultNotice
            = new StringG(context,
                  name + ADVANCED_DEFAULT_NOTICE_NAME,
                  getWizardString("General.AddDevice.adv.default.notice"));
        
        // The bus and device fields take one character each, and the target field up to three.
        TextEditG advancedBusTextEdit
            = new TextEditG(context,
                    getAdvBusName(name),
                    getWizardString("General.AddDevice.adv.bus.label"),
                    1, 1);
        
        TextEditG advancedDevTextEdit
            = new TextEditG(context,
                    getAdvDevName(name),
                    getWizardString("General.AddDevice.adv.dev.label"),
                    1, 1);
        
        TextEditG advancedTargetTextEdit
            = new TextEditG(context,
                   getAdvTargetName(name),
                   getWizardString("General.AddDevice.adv.target.label"),
                   3, 3);
        
        advancedOptionsLayout.setCell(0, 0, advancedDefaultNotice);
        StringG advancedOptionsString
            = new StringG(context,
                    name + ADVANCED_OPTIONS_STRING_NAME,
                    "");
        advancedOptionsString.append(advancedBusTextEdit);
        advancedOptionsString.append(advancedDevTextEdit);
        advancedOptionsString.append(advancedTargetTextEdit);
        advancedOptionsLayout.setCell(1, 0, advancedOptionsString);
        
        // Sets the initial visibility on the server; the notifiers below toggle it on the client.
        if (!advancedCheckbox.getSelected()) {
            advancedOptionsLayout.addTableAttr("style", "display:none");
        }
        
        // The show and hide targets use the advanced-options layout id built above.
        advancedCheckbox.addSelectNotifier(
                new ShowNotifier(name + ADVANCED_OPTIONS_LAYOUT_NAME));

        advancedCheckbox.addDeselectNotifier(
                new HideNotifier(name + ADVANCED_OPTIONS_LAYOUT_NAME));

        // Clear the values that were filled in.
        advancedCheckbox.addDeselectNotifier(
                new ClearFieldValueNotifier(name + ADVANCED_BUS_TEXT_EDIT_NAME));
        // The cleared ids equal those from getAdvBusName, getAdvDevName and getAdvTargetName, so
        // deselecting empties exactly the fields the parameter reader uses.
        advancedCheckbox.addDeselectNotifier(
                new ClearFieldValueNotifier(name + ADVANCED_DEV_TEXT_EDIT_NAME));
        advancedCheckbox.addDeselectNotifier(
                new ClearFieldValueNotifier(name + ADVANCED_TARGET_TEXT_EDIT_NAME));
        
        advancedCheckboxLayout.setCell(0, 0, advancedCheckbox);
        advancedCheckboxLayout.setCell(1, 0, advancedOptionsLayout);
        layout.setCell(row, 0, advancedCheckboxLayout);
        
        // In preview mode, deselecting the checkbox or editing any advanced field hides the
        // preview, which no longer matches the inputs.
        if (hidePreview != null) {
            advancedCheckbox.addDeselectNotifier(hidePreview);
            advancedBusTextEdit.setOnchangeJS(hidePreview.emit());
            advancedDevTextEdit.setOnchangeJS(hidePreview.emit());
            advancedTargetTextEdit.setOnchangeJS(hidePreview.emit());
        }
    }  

    /**
     *  Appends the description label to the top of the layout.
     */
    private void appendDescriptionLabel(LayoutG layout, int row) {
        // A bold lead text, then a space, then a plain text. The plain text comes from the wizard
        // strings in create mode and from the task bundle in modify mode.
        LayoutG descriptionLayout
            = new LayoutG(context,
                    name + DESCRIPTION_LABEL_LAYOUT_NAME,
                    1);
        descriptionLayout.addTableAttr("width", "90%");
        StringG descriptionLabel
            = new StringG(context,
                    name + DESCRIPTION_LABEL_NAME,
                    "");        
        StringG descriptionLabelBold
            = new StringG(context,
                    name + DESCRIPTION_LABEL_BOLD_NAME,
                    getWizardString("SetStorageStep.AddDevice.description.label.bold"));
        StringG descriptionLabelPlain
            = new StringG(context,
                    name + DESCRIPTION_LABEL_PLAIN_NAME,
                    isCreate ? 
                            getWizardString("SetStorageStep.AddDevice.description.label.plain") :
                            bundle.getString("ModAddStorage.desc.label")
                   );
        descriptionLabelBold.setBold(true);
        descriptionLabel.append(descriptionLabelBold);
        descriptionLabel.append(" ");
        descriptionLabel.append(descriptionLabelPlain);
        descriptionLayout.setCell(0, 0, descriptionLabel);
        layout.setCell(row, 0, descriptionLayout);
    } 

    private LayoutG createAddressTypeLayout(Notifier selectNotifier) {
        // The layout and radio group ids are fixed instead of being prefixed with the layout name.
        LayoutG rbgLayout = new LayoutG(context, 
                ADDRESS_TYPE_RBG_LAYOUT_NAME, 1);

        // Two radios, agile then legacy, each carrying a hint and the submit notifier; agile is
        // the default.
        addressTypeRBG = new RadioButtonGroupG(
                context, ADDRESS_TYPE_RBG_NAME, "", true);
        
        int rbRow = -1;
        
        addRadioButton(addressTypeRBG, rbgLayout, 
                getWizardString("SetStorageStep.UseAgileAddress.label"),
                AGILE,
                getWizardString("SetStorageStep.UseAgileAddress.hint"),
                selectNotifier, ++rbRow);
        
        addRadioButton(addressTypeRBG, rbgLayout, 
                getWizardString("SetStorageStep.UseLegacyAddress.label"),
                LEGACY,
                getWizardString("SetStorageStep.UseLegacyAddress.hint"),
                selectNotifier, ++rbRow);
        
        addressTypeRBG.setDefault(AGILE);

        return rbgLayout;
    }

    private void addRadioButton(RadioButtonGroupG group, LayoutG layout,
            String label, String value, String hint, Notifier selectNotifier, int row) {
        // Each radio gets its own two-cell layout, for example <layout>_rbLayout_agile, with the
        // button on the left and its hint bottom-aligned on the right.
        String rbLayoutName = layout.getName() + "_rbLayout_" + value;
        LayoutG rbLayout = new LayoutG(layout.getContext(), rbLayoutName, 2, false);
        rbLayout.addTableAttr("cellpadding", "0");
        rbLayout.addTableAttr("cellspacing", "0");
        rbLayout.addColAttr(1, "valign", "bottom");
        
        OptionGroupG.RButtonG button = group.newButton(label, value, "");
        button.addSelectNotifier(selectNotifier);
        StringG hintGadget = new StringG(context, null, hint);
        
        rbLayout.setCell(0, 0, button);
        rbLayout.setCell(0, 1, hintGadget);
        layout.setCell(row, 0, rbLayout);
    }
    
    /**
     * Emits setValue('group', 'value'); which on the client selects the radio whose value matches.
     */
    private Notifier getSetRBGValueNotifier(String rbgName, String value) {
    	Notifier setRGBValueNotifier
            = new SimpleNotifier("setValue('"
                    + rbgName
                    + "', '"
                    + value
                    + "');");
    	
    	return setRGBValueNotifier;
    }

    /*
     * Parameter accessors
     */
    private static VmAddStorageParameters getParameters(Context context, String name) {
        // Each call returns a fresh reader over the context; nothing is cached.
        return new VmCreateModifyAddDeviceParameters(context, name);
    }
    
    public static VmAddStorageParameters getModifyParameters(Context context) {
        return getParameters(context, MODIFY_NAME);
    }

    public static VmAddStorageParameters getCreateParameters(Context context) {
        return getParameters(context, CREATE_NAME);
    }
    
    /**
     * Class used to obtain parameters for add storage devices
     */
    public static class VmCreateModifyAddDeviceParameters implements VmAddStorageParameters {
        /**
         * The reader looks up submitted values by the layout name prefix, and each getter reads
         * the context at call time.
         */
        private Context context;
        private String name;
        
        public VmCreateModifyAddDeviceParameters(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        /**
         * The select's value, SCSI or AVIO.
         */
        public String getAdapterType() {
            return SelectG.get(context, VmCreateModifyAddStorageLayoutG.getAdapterSelectorName(name));
        }
        
        public String getDeviceNumber() {
            return TextEditG.get(context, VmCreateModifyAddStorageLayoutG.getAdvDevName(name));
        }

        public String getBusNumber() {
            return TextEditG.get(context, VmCreateModifyAddStorageLayoutG.getAdvBusName(name));
        }

        public String getTargetNumber() {
            return TextEditG.get(context, VmCreateModifyAddStorageLayoutG.getAdvTargetName(name));
        }

        /**
         * The device id set by the click script: either a typed path or the selected device file.
         */
        public String getBackingDevice() {
            return HiddenInputG.get(context, VmCreateModifyAddStorageLayoutG.getHiddenDevIdName(name));
        }
        
        public String getVirtualType() {
            return HiddenInputG.get(context, VmCreateModifyAddStorageLayoutG.getHiddenDevVirtTypeName(name));
        }
        
        /**
         * The raw backing type from the row is converted by VmCommandSyntax.getStorageBackingType
         * before it is returned.
         */
        public String getBackingType() {
            String back = HiddenInputG.get(context, VmCreateModifyAddStorageLayoutG.getHiddenDevBackingTypeName(name));
            return VmCommandSyntax.getStorageBackingType(back);
        }
        
        /**
         * The typed file size is used when a new file is requested; otherwise the size from the
         * row is used. An empty result becomes NA_STR, so requesting a file with the size left
         * blank returns -.
         */
        public String getSize() {
            String size = "";
            if (getCheckboxCreateBackingDeviceFile()) {
                size = HiddenInputG.get(context, VmCreateModifyAddStorageLayoutG.getHiddenBackDevFileSize(name));
            } else {
                size = HiddenInputG.get(context, VmCreateModifyAddStorageLayoutG.getHiddenDevSizeName(name));
            }
            if (size != null && size.equals("")) {
                return NA_STR;
            }
            return size;
        }

        /**
         * True only for a FILE backing type, in any letter case, when the hidden create-file value
         * is on, the value a checked HTML checkbox submits by default.
         */
        public boolean getCheckboxCreateBackingDeviceFile() {
            if (getBackingType() != null 
                    && getBackingType().equalsIgnoreCase(FILE)
                    && HiddenInputG.get(context, VmCreateModifyAddStorageLayoutG.getHiddenBackDevCreateFileName(name)).equalsIgnoreCase("on")) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * These two read the visible path and size fields directly instead of the hidden inputs.
         */
        public String getModifyFileName() {
            return TextEditG.get(context, name + EXISTING_FILE_TEXT_EDIT_NAME);
        }
        
        public String getModifyFileSize() {
            return TextEditG.get(context, name + CREATE_FILE_SIZE_NAME);
        }
        
    }

    /**
     * Each id helper appends one suffix to the layout name. The builders, scripts, reader and
     * reset functions all go through these helpers, so the ids agree.
     */
    private static String getAdvBusName(String name) {
        return name + ADVANCED_BUS_TEXT_EDIT_NAME;
    }

    private static String getAdvDevName(String name) {
        return name + ADVANCED_DEV_TEXT_EDIT_NAME;
    }

    private static String getAdvTargetName(String name) {
        return name + ADVANCED_TARGET_TEXT_EDIT_NAME;
    }

    private static String getHiddenDevIdName(String name) {
        return name + DEV_ID_NAME;
    }
    
    private static String getHiddenDevVirtTypeName(String name) {
        return name + DEV_VIRT_TYPE_NAME;
    }
    
    private static String getHiddenDevBackingTypeName(String name) {
        return name + DEV_RAW_TYPE_NAME;
    }
    
    /**
     * Public so that other code can address the size and create-file hidden values by name.
     */
    public static String getHiddenDevSizeName(String name) {
        return name + DEV_SIZE_NAME;
    }

    public static String getHiddenBackDevFileSize(String name) {
        return name + DEV_CREATE_FILE_SIZE;
    }

    public static String getHiddenBackDevCreateFileName(String name) {
        return name + DEV_CREATE_FILE_NAME;
    }
    private static String getExistingFileTextName(String name) {
        return name + EXISTING_FILE_TEXT_EDIT_NAME;
    }
    
    private static String getExistingDvdTextName(String name) {
        return name + EXISTING_DVD_TEXT_EDIT_NAME;
    }
    
    private static String getVdirTextName(String name) {
        return name + DIR_TEXT_EDIT_NAME;
    }
    
    private static String getBackingTableName(String name) {
        return name + BACKING_TABLE_NAME;
    }
    
    private static String getShowCompatibleCheckboxName(String name) {
        return name + SHOW_COMPATIBLE_CHECKBOX_NAME;
    }
    
    private static String getAdapterSelectorName(String name) {
        return name + ADAPTER_SELECT_NAME;
    }
    
    private static String getAdvCheckboxName(String name) {
        return name + ADVANCED_CHECKBOX_2_NAME;
    }
    
    private static String getCheckBoxCreateFileName(String name) {
        return name + CHECK_BOX_CREATE_FILE_NAME;
    }

    private static String getCreateFileSizeName(String name) {
        return name + CREATE_FILE_SIZE_NAME;
    }

    
    /*
     * Functions to initialize / clear form data
     */
    public static void clearHiddenInputs(Context context, String name) {
        // Clear hidden input fields
        Gadget.clearStateFor(context, getHiddenDevIdName(name));
        Gadget.clearStateFor(context, getHiddenDevVirtTypeName(name));
        Gadget.clearStateFor(context, getHiddenDevBackingTypeName(name));
        Gadget.clearStateFor(context, getHiddenDevSizeName(name));
        Gadget.clearStateFor(context, getHiddenBackDevCreateFileName(name));
    }
    
    /**
     * Full reset under the given name: the hidden values, the three path edits, the table
     * selection, the advanced and compatibility checkboxes, the adapter select, the advanced
     * fields, the create-file checkbox and size, and the file browser state.
     */
    public static void clearForm(Context context, String name) {
        // Clear hidden input fields
        clearHiddenInputs(context, name);
        
        // Clear text edit fields
        Gadget.clearStateFor(context, getExistingFileTextName(name));
        Gadget.clearStateFor(context, getExistingDvdTextName(name));
        Gadget.clearStateFor(context, getVdirTextName(name));
        
        // Clear backing table
        Gadget.clearStateFor(context, getBackingTableName(name));

        // Clear advanced options
        Gadget.clearStateFor(context, getAdvCheckboxName(name));
        Gadget.clearStateFor(context, getShowCompatibleCheckboxName(name));
        Gadget.clearStateFor(context, getAdapterSelectorName(name));
        Gadget.clearStateFor(context, getAdvBusName(name));
        Gadget.clearStateFor(context, getAdvDevName(name));
        Gadget.clearStateFor(context, getAdvTargetName(name));

        // clear the hidden create file temp checkbox
        Gadget.clearStateFor(context, getCheckBoxCreateFileName(name));
        Gadget.clearStateFor(context, getCreateFileSizeName(name));
        // Clear device browser values
        VmFileBrowserPageG.initialize(context);
    }
    
    /**
     * Prefills the adapter, four of the hidden device inputs and the advanced numbers under the
     * given name; the table selection and the path edits are left unchanged.
     */
    public static void setFormInputs(Context context, String name,
            String devId, String virtType, String rawType,
            String devSize,
            String busNum, String devNum, String tgtNum,
            String adapter) {
        // Set virtual layout values
        Gadget.set(context, getAdapterSelectorName(name), adapter);
        
        // Set hidden input fields
        Gadget.set(context, getHiddenDevIdName(name), devId);
        Gadget.set(context, getHiddenDevVirtTypeName(name), virtType);
        Gadget.set(context, getHiddenDevBackingTypeName(name), rawType);
        Gadget.set(context, getHiddenDevSizeName(name), devSize);
        Gadget.set(context, getAdvBusName(name), busNum);
        Gadget.set(context, getAdvDevName(name), devNum);
        Gadget.set(context, getAdvTargetName(name), tgtNum);
    }
    
    public static class AddStorageCmdPreviewAction extends LocalGoToAction {
        public AddStorageCmdPreviewAction() {
            // Navigates to a fixed local page with the preview parameter set to true.
            super("/hpvm/" + "modifyaddstorage" + "?" + PREVIEW_ARG + "=true");
        }
    }



}
