package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.LocalGoToAction;
import com.hp.vse.ui.conditions.Condition;
import com.hp.vse.ui.conditions.Equals;
import com.hp.vse.ui.conditions.IsEmptyAddonListGTable;
import com.hp.vse.ui.conditions.IsFullAddonListGTable;
import com.hp.vse.ui.conditions.Not;
import com.hp.vse.ui.glib.AddonListG;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.notifiers.ActionNotifier;
import com.hp.vse.ui.notifiers.ConditionalNotifier;
import com.hp.vse.ui.notifiers.DisableButtonNotifier;
import com.hp.vse.ui.notifiers.EnableButtonNotifier;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.SimpleNotifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.actions.VmAddStorageParameters;
import com.hp.vse.vm.ui.actions.VmModifyAddStorageAction;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Wizard step listing the storage devices to add. It keeps two tables row-aligned: a visible
 * display table and a hidden raw table holding the values that validation needs. Every add, delete
 * or clear must touch both, because validation pairs their rows by position.
 */
public class VmCreateModifySetStorageLayoutG
    extends VmCreateModifyStepLayoutG {

    /** Table column indexes for Display Table */
    /** VIRTUAL ADAPTER TYPE Column number of table . */
    public static final int DISPLAY_ADAPT_TYPE_COL_NUM = 0;

    /** VIRTUAL DEVICE TYPE Column number of table . */
    public static final int DISPLAY_DEV_TYPE_COL_NUM = 1;

    /** VIRTUAL DEVICE ATTRIBUTES Column number of table . */
    public static final int DISPLAY_DEV_ATTR_COL_NUM = 2;

    /** Back store type col number */
    public static final int DISPLAY_PHYS_BACK_COL_NUM = 3;

    /** disk size col number */
    public static final int DISPLAY_DEV_SIZE_COL_NUM = 4;

    /** number of display table columns */
    public static final int DISPLAY_COLUMN_COUNT = 5;

    /** Raw table column indexes - need these for validation. */
    public static final int RAW_ADV_BUS_COL_NUM = 0;

    /**
     * Raw table columns. These indexes must match the order of the column array and of the row
     * built in createRawStorageDeviceTable.
     */
    public static final int RAW_ADV_DEV_COL_NUM = 1;

    public static final int RAW_ADV_TGT_COL_NUM = 2;

    public static final int RAW_DEV_TYPE_COL_NUM = 3;

    public static final int RAW_PHYS_DEV_TYPE_COL_NUM = 4;

    public static final int RAW_ADAPTER_TYPE_COL_NUM = 5;

    public static final int RAW_CREATE_FILE_COL_NUM = 6;

    public static final int RAW_COLUMN_COUNT = 7;

    private Context context;
    private VsSession session;
    /** Table used to display storage device information */
    private AddonListG storageDeviceTable;

    /** Table used to keep hidden inputs for the display table */
    private AddonListG rawStorageDeviceTable;

    /** Button used to remove disk row from the storageDeviceTable */
    private ButtonG deleteButton;

    /** Button used for Add Device feature */
    private ButtonG addDeviceButton;

    /** Virtual device types */
    public static final String VDISK = "disk";

    public static final String DVD = "dvd";

    public static final String TAPE = "tape";

    public static final String CHANGER = "changer";

    public static final String BURNER = "burner";

    /** Backing device types */
    public static final String PDISK = "disk";

    public static final String FILE = "file";

    public static final String LVOL = "lv";

    public static final String VDIR = "null";

    public static final String ATTACHED = "attach";

    /** Adapter types */
    public static final String SCSI = "scsi";

    public static final String AVIO = "avio_stor";

    public static final String SEPARATOR = ";";

    /**
     * Three fields, each followed by the separator, e.g. "disk;disk;file;". PDISK and VDISK are
     * both "disk", so only the position tells them apart.
     */
    public static final String DISK_FILE_VALUE =
        VDISK + SEPARATOR + PDISK + SEPARATOR + FILE + SEPARATOR;

    public static final String DVD_FILE_VALUE =
        DVD + SEPARATOR + DVD + SEPARATOR + FILE + SEPARATOR;

    /**
     * Gives "null;dvd;null;".
     */
    public static final String DVD_DIR_VALUE =
        VDIR + SEPARATOR + DVD + SEPARATOR + VDIR + SEPARATOR;

    /**
     * Field positions held as strings, "0" through "3".
     */
    public static final String DEV_FLD = "0";

    public static final String VIRT_TYPE_FLD = "1";

    public static final String PHYS_TYPE_FLD = "2";
    
    public static final String SIZE_FLD = "3";

    /** Device labels are cached here after field translation (final fields) */
    private final String DISK_DEVICE_SHORT_LABEL =
        getWizardString("SetStorageStep.DiskDevice.short.label");

    private final String DVD_DEVICE_SHORT_LABEL =
        getWizardString("SetStorageStep.DVDDevice.short.label");

    private final String TAPE_DEVICE_SHORT_LABEL =
        getWizardString("SetStorageStep.TapeDevice.short.label");

    private final String BURNER_DEVICE_SHORT_LABEL =
        getWizardString("SetStorageStep.BurnerDevice.short.label");

    private final String CHANGER_DEVICE_SHORT_LABEL =
        getWizardString("SetStorageStep.ChangerDevice.short.label");

    private final String UNKNOWN_DEVICE_SHORT_LABEL =
        getWizardString("SetStorageStep.Unknown.short.label");

    /**
     * Prefix for every gadget name here. The table names are also the keys used by the static data
     * accessors and inside the generated script, so renaming one changes where stored rows are
     * found.
     */
    private static final String SET_STORAGE_LAYOUT_NAME = "SetStorage_layout";

    private static final String STORAGE_DEVICE_TABLE_NAME =
        SET_STORAGE_LAYOUT_NAME + "_storagedevicetable";

    private static final String RAW_STORAGE_DEVICE_TABLE_NAME =
        SET_STORAGE_LAYOUT_NAME + "_rawstoragedevicetable";

    private static final String HIDDEN_INPUT_STRING_NAME =
        SET_STORAGE_LAYOUT_NAME + "_hiddeninputstring";

    private static final String HIDDEN_INPUT_STRING2_NAME =
        SET_STORAGE_LAYOUT_NAME + "_hiddeninputstring2";

    private static final String DEVICE_LIST_LAYOUT_NAME =
        SET_STORAGE_LAYOUT_NAME + "_devicelistlayout";

    private static final String RAW_STORAGE_DEVICE_LAYOUT_NAME =
        SET_STORAGE_LAYOUT_NAME + "_rawstoragedevicelayout";

    private static final String DEVICE_LIST_BUTTON_GROUP_LAYOUT_NAME =
        SET_STORAGE_LAYOUT_NAME + "_devicelistbuttongrouplayout";

    private static final String DEVICE_LIST_BUTTON_GROUP_NAME =
        SET_STORAGE_LAYOUT_NAME + "_devicelistbuttongroup";

    private static final String ADD_DEVICE_BUTTON_NAME =
        SET_STORAGE_LAYOUT_NAME + "_adddevicebutton";
    
    private static final String DELETE_BUTTON_NAME =
        SET_STORAGE_LAYOUT_NAME + "_deletebutton";

    private static final String PHYSICAL_STORAGE_TABLE_NAME =
        SET_STORAGE_LAYOUT_NAME + "_physicalstoragetable";
    
    private VmAddStorageParameters addDeviceParam = null;
    
    /** Name of the create page */
    private static final String CREATE_NAME = "createVmAddDevice";
    
    /** Flag indicates whether user input is valid, triggers addDevice processing */
    private boolean addDeviceValidInput = false;
    
    /** The pman container view node, used for the storage device limits */
    private PmanViewNode pman;

    public VmCreateModifySetStorageLayoutG(Context context, String name,
        VsSession session) {
        super(context, name, 1);
        this.context = context;
        this.session = session;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void populate(Gadget unused) {

		// pman must be set before the button group is built, because getMaxStorageDevices reads it
		// there.
		VmDiscovery discovery =
			VmDiscovery.getInstance(session);
		pman =
			discovery.getPmanContainerViewNode();

		// Get add storage parameters from context.
        addDeviceParam =
            VmCreateModifyAddStorageLayoutG.getCreateParameters(context);
        
        // A pending add counts only when the virtual type is non-empty. Both tables test this same
        // flag, so each gets exactly one new row or none, and their row counts stay equal.
        String virtType = addDeviceParam.getVirtualType();
        addDeviceValidInput = virtType != null && virtType.length() > 0;

        storageDeviceTable = createStorageDeviceTable();

        rawStorageDeviceTable = createRawStorageDeviceTable();

        // Built after the tables, from their hidden inputs. Either string is null when its table
        // has none.
        StringG hiddenInputString =
            createHiddenInputString(storageDeviceTable,
                HIDDEN_INPUT_STRING_NAME);

        StringG hiddenInputString2 =
            createHiddenInputString(rawStorageDeviceTable,
                HIDDEN_INPUT_STRING2_NAME);

        LayoutG deviceListLayout =
            createDeviceListLayout(storageDeviceTable, rawStorageDeviceTable,
                hiddenInputString, hiddenInputString2);

        setCell(0, 0, deviceListLayout);
        
        // Clear data after inserting into tables.
        VmCreateModifyAddStorageLayoutG.clearHiddenInputs(context, CREATE_NAME);
    }

    /**
     * Creates and returns the virtual adapter type label presented in the 
     * Set Storage step
     * @return the virtual adapter type label
     */
    private String getVirtualAdapterType() {
        // Any adapter other than AVIO, including null, gets the emulated SCSI label.
        String adapter = addDeviceParam.getAdapterType();
        String key = AVIO.equals(adapter) ?
            "SetStorageStep.AvioStorage.label" : "SetStorageStep.EmulatedSCSI.label";
        return getWizardString(key);
    }
    
    /**
     * Creates and returns the virtual device type label presented in the
     * Set Storage step
     * @return the virtual device type label
     */
    private String getVirtualDeviceType() {
        // Returns null when the virtual type is null. Any unlisted type gets the unknown label.
        String virDev = addDeviceParam.getVirtualType();
        String virDevLabel = null;
        if (virDev != null) {
            if (virDev.equals(VDISK)) {
                virDevLabel = DISK_DEVICE_SHORT_LABEL;
            } else if (virDev.equals(DVD)) {
                virDevLabel = DVD_DEVICE_SHORT_LABEL;
            } else if (virDev.equals(BURNER)) {
                virDevLabel = BURNER_DEVICE_SHORT_LABEL;
            } else if (virDev.equals(TAPE)) {
                virDevLabel = TAPE_DEVICE_SHORT_LABEL;
            } else if (virDev.equals(CHANGER)) {
                virDevLabel = CHANGER_DEVICE_SHORT_LABEL;
            } else {
                virDevLabel = UNKNOWN_DEVICE_SHORT_LABEL;
            }
        }
        return virDevLabel;
    }
    
    /**
     * Creates and returns the virtual device attributes presented in
     * the Set Storage step
     * @return the virtual device attributes string
     */
    private String getVirtualDeviceAttributes() {
        
        String busLabel =  getWizardString("General.Bus.label");
        String deviceLabel = getWizardString("General.Device.label");
        String targetLabel = getWizardString("General.Target.label");
        String defaultLabel = getWizardString("General.Default.label");

        String busValue = addDeviceParam.getBusNumber();
        String deviceValue = addDeviceParam.getDeviceNumber();
        String targetValue = addDeviceParam.getTargetNumber();

        
        StringBuffer buffer = new StringBuffer();
        
        // Bus, device and target are all set or all blank. The assertion checks this only when
        // assertions are enabled. Otherwise only the bus decides between the numbered text and the
        // default label.
        boolean haveAdvancedValues = !VmCommandSyntax.isEmpty(busValue);
            
        assert (haveAdvancedValues == (!VmCommandSyntax.isEmpty(deviceValue)))
            && (haveAdvancedValues == (!VmCommandSyntax.isEmpty(targetValue))): 
            "Bus, device and target must be all blank or all set";

        // With labels "Bus", "Device", "Target" and values 0, 1, 2, this gives "Bus 0, Device 1,
        // Target 2".
        if (haveAdvancedValues) { 
            buffer.append(busLabel);
            buffer.append(" ");
            buffer.append(busValue);
            buffer.append(", ");
            buffer.append(deviceLabel);
            buffer.append(" ");
            buffer.append(deviceValue);
            buffer.append(", ");
            buffer.append(targetLabel);
            buffer.append(" ");
            buffer.append(targetValue);
         }
        else {
            buffer.append(defaultLabel);
        }
        return buffer.toString();
    }

    /**
     * Creates the display table to show the virtual and physical details of all
     * the storage devices.
     * 
     * @return the created display table
     * 
     */
    protected AddonListG createStorageDeviceTable() {
       
        String virtualAdapterTypeLabel =  getWizardString("General.VirtualAdapterType.label");
        String virtualDeviceTypeLabel = getWizardString("SetStorageStep.VirtualDeviceType.label");
        String virtualDeviceAttributesLabel = getWizardString("General.VirtualDeviceAttributes.label");
        String physicalBackingDeviceLabel = getWizardString("SetStorageStep.PhysicalBackingDevice.label");
        String sizeLabel = getWizardString("SetStorageStep.Size.label");
        
        // The column order must match the DISPLAY_* indexes; getValidationErrors reads the backing
        // device and size by those indexes.
        AddonListG.Col[] cols =
            {
                new AddonListG.ColByNotifier(virtualAdapterTypeLabel, new SimpleNotifier("")), // DISPLAY_ADAPT_TYPE_COL_NUM
                new AddonListG.ColByNotifier(virtualDeviceTypeLabel, new SimpleNotifier("")), // DISPLAY_DEV_TYPE_COL_NUM
                new AddonListG.ColByNotifier(virtualDeviceAttributesLabel, new SimpleNotifier("")), // DISPLAY_DEV_ATTR_COL_NUM
                new AddonListG.ColByNotifier(physicalBackingDeviceLabel, new SimpleNotifier("")), // DISPLAY_PHYS_BACK_COL_NUM
                new AddonListG.ColByNotifier(sizeLabel, new SimpleNotifier("")) }; // DISPLAY_DEV_SIZE_COL_NUM

        AddonListG table =
            new AddonListG(context, STORAGE_DEVICE_TABLE_NAME, cols);
        table.setEmptyStr(getWizardString("SetStorageStep.AddDevice.empty.list.label"));
        
        if (addDeviceValidInput) {
            // Backing device and size are kept only in this display row, since the raw table has
            // no columns for them.
            String[] row =
                {getVirtualAdapterType(), getVirtualDeviceType(),
                    getVirtualDeviceAttributes(), addDeviceParam.getBackingDevice(),
                    addDeviceParam.getSize()};
            table.addRow(row);
        }

        return table;
    }

    /**
     * Creates the raw table to maintain the hidden inputs
     * for the storage device table.
     * 
     * @return the created raw table
     * 
     */
    protected AddonListG createRawStorageDeviceTable() {
        AddonListG.Col[] cols =
            {
                new AddonListG.ColByNotifier("", new SimpleNotifier("")), // RAW_ADV_BUS_COL_NUM
                new AddonListG.ColByNotifier("", new SimpleNotifier("")), // RAW_ADV_DEV_COL_NUM
                new AddonListG.ColByNotifier("", new SimpleNotifier("")), // RAW_ADV_TGT_COL_NUM
                new AddonListG.ColByNotifier("", new SimpleNotifier("")), // RAW_DEV_TYPE_COL_NUM
                new AddonListG.ColByNotifier("", new SimpleNotifier("")), // RAW_PHYS_DEV_TYPE_COL_NUM
                new AddonListG.ColByNotifier("", new SimpleNotifier("")), // RAW_ADAPTER_TYPE_COL_NUM
                new AddonListG.ColByNotifier("", new SimpleNotifier("")) }; // RAW_CREATE_FILE_COL_NUM

        AddonListG table =
            new AddonListG(context, RAW_STORAGE_DEVICE_TABLE_NAME, cols);

        if (addDeviceValidInput) {
            String[] row =
                {addDeviceParam.getBusNumber(),
                    addDeviceParam.getDeviceNumber(),
                    addDeviceParam.getTargetNumber(),
                    addDeviceParam.getVirtualType(),
                    addDeviceParam.getBackingType(),
                    addDeviceParam.getAdapterType(),
                    Boolean.toString(addDeviceParam.getCheckboxCreateBackingDeviceFile())};
            table.addRow(row);
        }
        return table;
    }

    /**
     * Creates a string that represents all the hidden inputs that are needed by
     * the table.
     * 
     * @param table
     *            the table.
     * @param name
     *            the name of the table's hidden input string.
     * @return the generated hidden input string for the table.
     */
    protected StringG createHiddenInputString(AddonListG table, String name) {
        // Returns null when the table has no hidden inputs. Otherwise the first input starts the
        // string and the rest are appended in iteration order.
        StringG hiddenInputString = null;
        
        Collection<HiddenInputG> hiddenInputs = table.getHiddenInputs();
        if (hiddenInputs != null) {
            Iterator<HiddenInputG> iter = hiddenInputs.iterator();

            while (iter.hasNext()) {
                HiddenInputG input = iter.next();
                if (hiddenInputString == null) {
                    hiddenInputString = new StringG(context, name, input);
                } else {
                    hiddenInputString.append(input);
                }
            }
        }

        return hiddenInputString;
    }

    /**
     * Creates a layout that contains the display table that shows the
     * physical/virtual details of all the storage devices.
     * 
     * @param storageDeviceTable
     *            the table that displays disk information.
     * @param rawStorageDeviceTable
     *            the table that contains the raw details needed by the table
     *            for validation/use.
     * @param hiddenInputString
     *            the string that contains all the necessary hidden inputs.
     * @param hiddenInputString2
     *            the string that contains all the necessary hidden inputs for
     *            validation/use.
     * @return the generated layout
     * 
     */
    protected LayoutG createDeviceListLayout(AddonListG storageDeviceTable,
        AddonListG rawStorageDeviceTable, StringG hiddenInputString,
        StringG hiddenInputString2) {

        // Starts at -1 and is incremented before each use, so the cells fill rows 0 to 3 and the
        // button group goes in row 4.
        int row = -1;

        LayoutG deviceListLayout =
            new LayoutG(context, DEVICE_LIST_LAYOUT_NAME, 1, false);

        LayoutG rawStorageDeviceLayout =
            new LayoutG(context, RAW_STORAGE_DEVICE_LAYOUT_NAME, 1);
        rawStorageDeviceLayout.setCell(0, 0, rawStorageDeviceTable);
        // The raw table stays in the page but is never shown.
        rawStorageDeviceLayout.addTableAttr("style", "display:none");

        deviceListLayout.addTableAttr("cellspacing", "5");

        row++;
        deviceListLayout.setCell(row, 0, storageDeviceTable);

        row++;
        deviceListLayout.setCell(row, 0, hiddenInputString);

        row++;
        deviceListLayout.setCell(row, 0, rawStorageDeviceLayout);

        row++;
        deviceListLayout.setCell(row, 0, hiddenInputString2);

        row++;
        appendDeviceListButtonGroup(deviceListLayout, storageDeviceTable,
            rawStorageDeviceTable, row);

        return deviceListLayout;
    }

    /**
     * Create the button group to add/delete storage devices.
     * 
     * @param layout
     *            the layout to add the button group.
     * @param row
     *            the row to add the button group.
     */
    protected void appendDeviceListButtonGroup(LayoutG layout,
        AddonListG storageDeviceTable, AddonListG rawStorageDeviceTable, int row) {
        LayoutG deviceListButtonGroupLayout =
            new LayoutG(context, DEVICE_LIST_BUTTON_GROUP_LAYOUT_NAME, 1);

        ButtonGroupG deviceListButtonGroup =
            new ButtonGroupG(context, DEVICE_LIST_BUTTON_GROUP_NAME);

        addDeviceButton =
            new ButtonG(context, ADD_DEVICE_BUTTON_NAME, ButtonG.Type.GENERIC,
                null, getWizardString("SetStorageStep.AddDevice.button.label"));

        deleteButton =
            new ButtonG(context, DELETE_BUTTON_NAME, ButtonG.Type.GENERIC, null,
                getWizardString("General.Delete.button.label"));

        final String storageDeviceTableRBGName =
            storageDeviceTable.getTableRBGName();

        final String rawStorageDeviceTableRBGName =
            rawStorageDeviceTable.getTableRBGName();

        // Column count of the raw table, passed to the client-side row removal.
        final String rawCols = Integer.toString(rawStorageDeviceTable.getNumCols());

        final String tableName = STORAGE_DEVICE_TABLE_NAME;

        // Event used to remove the raw table row matching the display table
        // row that is getting removed.
        Notifier removeHiddenInput = new Notifier() {
            // Emits script that copies the display table's selected value into the raw table's
            // selector. It swaps the first match of the display table name for the raw table name,
            // so the same row index is chosen, then removes that raw row. With no selection it
            // does nothing.
            public String emit() {

                String storageDeviceTableName = STORAGE_DEVICE_TABLE_NAME;
                String rawStorageDeviceTableName =
                    RAW_STORAGE_DEVICE_TABLE_NAME;

                String rbgName = storageDeviceTableRBGName;
                String rawRbgName = rawStorageDeviceTableRBGName;
                StringBuffer buffer = new StringBuffer();

                // if no row is selected, nothing is done.
                buffer.append("if ( getValue('" + rbgName + "') ){");

                // index is used to remove the rows with matching indexes.
                buffer.append("setValue('" + rawRbgName + "',");
                buffer.append("getValue('" + rbgName + "')");
                buffer.append(".replace(/");
                buffer.append(STORAGE_DEVICE_TABLE_NAME);
                buffer.append("/,'");
                buffer.append(RAW_STORAGE_DEVICE_TABLE_NAME);
                buffer.append("'));");

                buffer.append("addOnlistGRmRow('");
                buffer.append(RAW_STORAGE_DEVICE_TABLE_NAME);
                buffer.append("',");
                buffer.append(rawCols);
                buffer.append(");");

                buffer.append("snapToSize();");
                buffer.append("}");
                return buffer.toString();
            }
        };
        // Appended before the display table's remove notifier, so the selection is read before the
        // display row goes.
        deleteButton.appendClickNotifier(removeHiddenInput);
        deleteButton.appendClickNotifier(storageDeviceTable.getRmNotifier());

        // This will handle changing the disabled state of the Delete button.
        Condition isEmptyTable =
            new IsEmptyAddonListGTable(STORAGE_DEVICE_TABLE_NAME);
        Notifier disableDeleteButton = new DisableButtonNotifier(deleteButton);
        Notifier enableDeleteButton = new EnableButtonNotifier(deleteButton);
        ConditionalNotifier manageDeleteButtonNotifier =
            new ConditionalNotifier(isEmptyTable, disableDeleteButton,
                enableDeleteButton);
        // Appended after the removal notifiers, so the empty check sees the table after the row is
        // gone.
        deleteButton.appendClickNotifier(manageDeleteButtonNotifier);
        deleteButton.appendClickNotifier(getHideErrorsNotifier());

        // This will handle changing the disabled state of the Add Device button.
        Condition isFullTable =
            new IsFullAddonListGTable(STORAGE_DEVICE_TABLE_NAME, getMaxStorageDevices());
        Notifier disableAddDeviceButton = new DisableButtonNotifier(addDeviceButton);
        Notifier enableAddDeviceButton = new EnableButtonNotifier(addDeviceButton);
        ConditionalNotifier manageAddDeviceButtonNotifier =
            new ConditionalNotifier(isFullTable, disableAddDeviceButton,
                enableAddDeviceButton);
        // Attached to Delete, not Add: a delete is the only action here that can free room below
        // the limit.
        deleteButton.appendClickNotifier(manageAddDeviceButtonNotifier);

        addDeviceButton.appendClickNotifier(getHideErrorsNotifier());
        addDeviceButton.appendClickNotifier(
              new ActionNotifier(new CreateAddDeviceAction()));
        
        // Initial server-side state. The client-side notifiers only run on Delete clicks.
        addDeviceButton.setDisabled(storageDeviceTable.getTableSize() == getMaxStorageDevices());
        
        deviceListButtonGroup.addButton(deleteButton);
        deviceListButtonGroup.addButton(addDeviceButton);
        deviceListButtonGroup.setAlign(Gadget.Alignment.LEFT);

        // Delete starts disabled when there is nothing to remove.
        boolean disable = storageDeviceTable.isTableEmpty();
        deleteButton.setDisabled(disable);

        deviceListButtonGroupLayout.setCell(0, 0, deviceListButtonGroup);
        layout.setCell(row, 0, deviceListButtonGroupLayout);

    }

    /**
     * Generate a notifier that will hide the error list. This just
     * checks if the error list element is available before hiding.
     * @return the generated notifier.
     */
    public Notifier getHideErrorsNotifier() {
        String ERR_DIV_NAME =  "pageErrorList";
        // Emits a script lookup of the error list element. The list is hidden only when the
        // element exists, so pages without it raise no script error.
        Notifier errListNotifier =  new SimpleNotifier("document.getElementById('" + ERR_DIV_NAME + "')");
        Notifier nullNotifier = new SimpleNotifier("null");
        return new ConditionalNotifier(new Not(new Equals(errListNotifier, nullNotifier)), new HideNotifier(ERR_DIV_NAME));
    }

    /**
     * Static accessor to the table data.
     * 
     * @param context
     *            the context containing the table.
     * @return the table data.
     */
    public static Collection<String[]> getStorageTableData(Context context) {
        // Reads by table name from the context rather than through the table fields, so it works
        // without a populated instance.
        return AddonListG.getTableData(context, STORAGE_DEVICE_TABLE_NAME);
    }

    /**
     * Static mutator for the table data.
     * 
     * @param context
     *            the context containing the table.
     * @param tableData
     *            the data for the table.
     */
    protected static void setStorageTableData(Context context,
        String[][] tableData) {
        AddonListG.setTableData(context, STORAGE_DEVICE_TABLE_NAME, tableData);
    }

    /**
     * Static accessor to the table data.
     * 
     * @param context
     *            the context containing the table.
     * @return the table data.
     */
    public static Collection<String[]> getRawStorageTableData(Context context) {
        return AddonListG.getTableData(context, RAW_STORAGE_DEVICE_TABLE_NAME);
    }

    /**
     * Static mutator for the table data.
     * 
     * @param context
     *            the context containing the table.
     * @param tableData
     *            the data for the table.
     */
    protected static void setRawStorageTableData(Context context,
        String[][] tableData) {
        AddonListG.setTableData(context, RAW_STORAGE_DEVICE_TABLE_NAME,
            tableData);
    }

    /**
     * Clear the data stored in the session.
     * 
     * @param context
     *            the context containing the table.
     */
    public static void initialize(Context context) {
        // Both tables are cleared together to keep their rows aligned. The physical storage
        // table's gadget state is reset as well.
        AddonListG.clearTableData(context, STORAGE_DEVICE_TABLE_NAME);
        AddonListG.clearTableData(context, RAW_STORAGE_DEVICE_TABLE_NAME);
        Gadget.clearStateFor(context, PHYSICAL_STORAGE_TABLE_NAME);
    }

    /**
     * Returns list of errors for the storage table.
     * 
     * @return array list with the errors.
     */
    @Override
    public ArrayList<String> getValidationErrors() {

        Context context = getContext();

        ArrayList<String> errors = new ArrayList<String>();

        Collection<String[]> displayData = getStorageTableData(context);
        Collection<String[]> rawData = getRawStorageTableData(context);

        // Rows are matched only by position, so the two tables must have the same length. This is
        // checked only when assertions are enabled; the loop is driven by the raw table.
        assert (displayData.size() == rawData.size()) : "Mismatch between storage display and raw tables.";

        Iterator<String[]> disIter = displayData.iterator();
        Iterator<String[]> rawIter = rawData.iterator();

        VmModifyAddStorageAction errorChecker =
            new VmModifyAddStorageAction(session, context,
                VmCreateWizardPageG.isCreateWindowsOs(context));

        while (rawIter.hasNext()) {

            String[] rawLine = rawIter.next();
            String[] disLine = disIter.next();

            String virType = rawLine[RAW_DEV_TYPE_COL_NUM];
            String busNum = rawLine[RAW_ADV_BUS_COL_NUM];
            String devNum = rawLine[RAW_ADV_DEV_COL_NUM];
            String tgtNum = rawLine[RAW_ADV_TGT_COL_NUM];
            // Backing device and size are taken from the display row, because the raw table does
            // not carry them. The backing device is trimmed before it is checked.
            String backDev =
                disLine[DISPLAY_PHYS_BACK_COL_NUM];
            String phyType =
                rawLine[RAW_PHYS_DEV_TYPE_COL_NUM];
            String adapter =
                rawLine[RAW_ADAPTER_TYPE_COL_NUM];
            String createFile =
                rawLine[RAW_CREATE_FILE_COL_NUM];

            String fileSize =
                disLine[DISPLAY_DEV_SIZE_COL_NUM];

            ArrayList<String> devErrors =
                errorChecker.validateStorageDevice(adapter, virType, phyType,
                    backDev.trim(), busNum, devNum, tgtNum, Boolean.parseBoolean(createFile), fileSize);

            if (!devErrors.isEmpty()) {
                // The general heading is added once, just before the first device's errors. With
                // no device errors, or empty tables, the list stays empty.
                if (errors.isEmpty()) {
                    addErrorToList(errors, "CreateVm.ModifyStorageDevice.msg", null);
                }
                errors.addAll(devErrors);
            }
        }
        return errors;
    }


    /**
     * Returns the maximum number of storage devices allowed by the current PMAN.
     * @return the maximum number of storage devices allowed by the current PMAN
     */
    private int getMaxStorageDevices(){
        // Total row limit is the sum of the AVIO and VIO per-VM limits, e.g. limits of 30 and 20
        // allow 50 rows.
        return (int)(this.pman.getMaxAvioStorageDevicesPerVm() +
            this.pman.getMaxVioStorageDevicesPerVm());
    }

    /**
     * A local go-to action that corresponds to the users hitting the 'Add' 
     * button.
     *
     */
    public static class CreateAddDeviceAction extends LocalGoToAction {

        /**
         * Create the action
         */
        public CreateAddDeviceAction() {
            // Goes to the create page with to_add_storage=true set.
            super("/hpvm/create?to_add_storage=true");
         } 
    }
}
