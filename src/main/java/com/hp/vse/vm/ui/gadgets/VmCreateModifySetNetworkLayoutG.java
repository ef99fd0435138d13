/*
 * Builds the network step of a VM create or modify wizard from the add-network parameters stored
 * in the Context. It shows a visible table with at most one network device row, and a hidden "raw"
 * table that holds the same device's adapter type, backing device, bus number and device number.
 * Each table is followed by a hidden string that gathers that table's hidden inputs. populate must
 * run before anything that reads the tables or fields: it checks the vswitch data, reads the
 * parameters, then builds the tables and the layout. Static helpers reach either table's data
 * through the Context by gadget name, and getValidationErrors checks every raw row.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.LocalGoToAction;
import com.hp.vse.ui.conditions.Condition;
import com.hp.vse.ui.conditions.Equals;
import com.hp.vse.ui.conditions.IsEmptyAddonListGTable;
import com.hp.vse.ui.conditions.Not;
import com.hp.vse.ui.glib.AddonListG;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.notifiers.ActionNotifier;
import com.hp.vse.ui.notifiers.ConditionalNotifier;
import com.hp.vse.ui.notifiers.DisableButtonNotifier;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.SimpleNotifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.actions.VmAddNetworkParameters;
import com.hp.vse.vm.ui.actions.VmModifyAddNetworkAction;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * "Set Network Layout Configuration" Gadget, 
 * used in VmCreate and VmModify.
 * 
 */
public class VmCreateModifySetNetworkLayoutG extends VmCreateModifyStepLayoutG {
    
    /**
     * Column indexes of the visible table, in the same order as the cols array in
     * createNetworkDeviceTable.
     */
    public static final int DISPLAY_ADAPTER_COL_NUM = 0;
    public static final int DISPLAY_DEV_ATTR_COL_NUM = 1;
    public static final int DISPLAY_PHYS_BACK_COL_NUM = 2;
    public static final int DISPLAY_COLUMN_COUNT = 3;
    
    /**
     * Column indexes of the hidden raw table, in the same order as the row array in
     * createRawNetworkDeviceTable and the rawLine reads in getValidationErrors.
     */
    public static final int RAW_ADAPTER_COL_NUM = 0;
    public static final int RAW_BACK_DEV_COL_NUM = 1;
    public static final int RAW_ADV_BUS_COL_NUM = 2;
    public static final int RAW_ADV_DEV_COL_NUM = 3;
    public static final int RAW_COLUMN_COUNT = 4;
    
    private final Context context;
    
    /**
     * Both tables are assigned in populate and are null before it runs.
     */
    private AddonListG networkDeviceTable;
    private AddonListG rawNetworkDeviceTable;
    /**
     * Assigned in appendDeviceListButtonGroup, so it too exists only after populate.
     */
    private ButtonG deleteButton;
    
    /**
     * Every gadget name below starts with this prefix, so the static helpers can find table data
     * in a Context without needing an instance.
     */
    private static final String SET_NETWORK_LAYOUT_NAME = 
        "SetNetwork_layout";
    
    private static final String NETWORK_DEVICE_TABLE_NAME = 
        SET_NETWORK_LAYOUT_NAME + "_networkdevicetable";
    private static final String RAW_NETWORK_DEVICE_TABLE_NAME = 
        SET_NETWORK_LAYOUT_NAME + "_rawnetworkdevicetable";
    private static final String DEVICE_LIST_LAYOUT_NAME = 
        SET_NETWORK_LAYOUT_NAME + "_devicelistlayout";
    private static final String RAW_NETWORK_DEVICE_LAYOUT_NAME = 
        SET_NETWORK_LAYOUT_NAME + "_rawnetworkdevicelayout";
    /**
     * Only initialize uses this name, to clear saved state; no gadget with this name is built in
     * this class.
     */
    private static final String SPECIFY_CONNECTION_TABLE_NAME = 
        SET_NETWORK_LAYOUT_NAME + "_vswitchtable";
    private static final String HIDDEN_INPUT_STRING_NAME = 
        SET_NETWORK_LAYOUT_NAME + "_hiddeninputstring";
    private static final String HIDDEN_INPUT_STRING2_NAME = 
        SET_NETWORK_LAYOUT_NAME + "_hiddeninputstring2";
    private static final String DEVICE_LIST_BUTTON_GROUP_LAYOUT_NAME = 
        SET_NETWORK_LAYOUT_NAME + "_devicelistbuttongrouplayout";
    private static final String DEVICE_LIST_BUTTON_GROUP_NAME = 
        SET_NETWORK_LAYOUT_NAME + "_devicelistbuttongroup";
    private static final String ADD_DEVICE_BUTTON_NAME = 
        SET_NETWORK_LAYOUT_NAME + "_adddevicebutton";    
    private static final String DELETE_BUTTON_NAME = 
        SET_NETWORK_LAYOUT_NAME + "_deletebutton";

    private VmAddNetworkParameters addNetworkParam;
    /**
     * True only when the backing device is non-null and non-empty; it decides whether each table
     * gets its single row.
     */
    private boolean isParamValid = false;

    /**
     * Prefix passed to clearHiddenInputs at the end of populate.
     */
    private final String addNetworkPrefix = "createvm";
    
    private VsSession vsSession;

    public VmCreateModifySetNetworkLayoutG(Context context, String name,
            GlibSession session) {
        super(context, name, 1);
        this.context = context;
        // The session is cast, so a GlibSession that is not a VsSession throws ClassCastException
        // here.
        vsSession = (VsSession) session;
    }

    public void populate(Gadget cg) {
        
        VmDiscovery discovery = VmDiscovery.getInstance(vsSession);
        PmanViewNode pmanViewNode = discovery.getPmanContainerViewNode();

        if (pmanViewNode != null) {
            // An empty vswitch list triggers one refresh with true. If the list is still empty, an
            // error is added to the context, but the rest of the page is still built.
            if (pmanViewNode.getVSwitches().size() == 0) {
                // No switches listed. Try refreshing from Pman.
                discovery.updateVswitchData(true);
            }
            if (pmanViewNode.getVSwitches().size() == 0) {
                // Still no switches.
                context.addError(getWizardString("SetNetworkStep.MissingDevicesError.str"));
            }
        }
        
        // This must come before the table builders, because they read addNetworkParam and
        // isParamValid.
        addNetworkParam = VmCreateModifyAddNetworkLayoutG.getCreateParameters(context);

        String backDev = addNetworkParam.getBackingDevice();
        isParamValid = (backDev != null && backDev.length() > 0);
        
        networkDeviceTable = createNetworkDeviceTable();
        rawNetworkDeviceTable = createRawNetworkDeviceTable();
        
        // Either hidden string can be null when its table has no hidden inputs.
        StringG hiddenInputString = createHiddenInputString(networkDeviceTable,
                HIDDEN_INPUT_STRING_NAME);
        
        StringG hiddenInputString2 = createHiddenInputString(rawNetworkDeviceTable,
                HIDDEN_INPUT_STRING2_NAME);
        
        LayoutG deviceListLayout = createDeviceListLayout(networkDeviceTable,
                rawNetworkDeviceTable, hiddenInputString, hiddenInputString2);

        setCell(0, 0, deviceListLayout);
        
        // Runs only after the parameters have been copied into both tables.
        VmCreateModifyAddNetworkLayoutG.clearHiddenInputs(getContext(), addNetworkPrefix);
    }

    
    /**
     * Get the display text 
     * for the bus/device attributes of the device.
     */
    private String getVirtualDeviceAttributes() {
        
        // Builds the second display column. For example, bus "0" and device "5" give "<bus label>
        // 0, <device label> 5", and an empty bus gives just the default label.
        String busLabel = getWizardString("General.Bus.label");
        String deviceLabel = getWizardString("General.Device.label");
        String defaultLabel = getWizardString("General.Default.label");
        
        String busValue = addNetworkParam.getBusNumber();
        String deviceValue = addNetworkParam.getDeviceNumber();
        
        StringBuffer buffer = new StringBuffer();
        
        // Only the bus value picks the branch. The assert checks that the device value agrees, but
        // only when assertions are enabled; without them, a device set with an empty bus still
        // shows the default label.
        boolean haveAdvancedValues = ! VmCommandSyntax.isEmpty(busValue);
        assert haveAdvancedValues == ! VmCommandSyntax.isEmpty(deviceValue) :
            "Bus and device must both be blank or both be set";
            
        if (haveAdvancedValues) {
            buffer.append(busLabel);
            buffer.append(" ");
            buffer.append(busValue);
            buffer.append(", ");
            buffer.append(deviceLabel);
            buffer.append(" ");
            buffer.append(deviceValue);
        }
        else {
            buffer.append(defaultLabel);
        }
        
        return buffer.toString();
    }
    
    private String getVirtualAdapter() {
        // Any adapter type other than "avio_lan", including null, shows the emulated LAN label.
        String adapter = addNetworkParam.getAdapterType();
        return getWizardString("avio_lan".equals(adapter)
                               ? "SetNetworkStep.AvioLan.label"
                               : "SetNetworkStep.EmulatedLan.label");
    }
    

    protected AddonListG createNetworkDeviceTable() {
        String virtualAdapterLabel =
            getWizardString("General.VirtualAdapterType.label");
    
        String virtualDeviceAttributesLabel =
            getWizardString("General.VirtualDeviceAttributes.label");
    
        String physicalBackingDeviceLabel =
            getWizardString("SetNetworkStep.BackingDevice.label");
    
        // The column order must match the DISPLAY_* constants.
        AddonListG.Col[] cols = {
            new AddonListG.ColByNotifier(virtualAdapterLabel, new SimpleNotifier("")),
            new AddonListG.ColByNotifier(virtualDeviceAttributesLabel, new SimpleNotifier("")),
            new AddonListG.ColByNotifier(physicalBackingDeviceLabel, new SimpleNotifier(""))
        };

        AddonListG networkDeviceTable = new AddonListG(context, NETWORK_DEVICE_TABLE_NAME, cols); 
    
        // When isParamValid is false the table has no rows and shows this label instead.
        String emptyTableLabel = getWizardString("SetNetworkStep.AddDevice.empty.list.label"); 
        networkDeviceTable.setEmptyStr(emptyTableLabel);
        
        // The table holds at most one row, because it is built from a single parameter set.
        if (isParamValid) {
            String[] row = { 
                    getVirtualAdapter(), 
                    getVirtualDeviceAttributes(), 
                    addNetworkParam.getBackingDevice() 
            };
            
            networkDeviceTable.addRow(row);
        }
        return networkDeviceTable;
    }

    protected AddonListG createRawNetworkDeviceTable() {
        // The headers are blank because this table's layout is hidden with display:none.
        AddonListG.Col[] cols = {
                new AddonListG.ColByNotifier("", new SimpleNotifier("")),
                new AddonListG.ColByNotifier("", new SimpleNotifier("")),
                new AddonListG.ColByNotifier("", new SimpleNotifier("")),
                new AddonListG.ColByNotifier("", new SimpleNotifier("")),   
        };
        AddonListG rawNetworkDeviceTable = new AddonListG(context, RAW_NETWORK_DEVICE_TABLE_NAME, cols); 
        
        if (isParamValid) {
            // The raw values are stored as returned, so bus and device may be empty when no
            // advanced values were given.
            String[] row = { 
                    addNetworkParam.getAdapterType(),
                    addNetworkParam.getBackingDevice(),
                    addNetworkParam.getBusNumber(),
                    addNetworkParam.getDeviceNumber()
            };
            
            rawNetworkDeviceTable.addRow(row);
        }
        return rawNetworkDeviceTable;
    }

    protected StringG createHiddenInputString(AddonListG table, String name) {
        
        // Returns null when the table has no hidden inputs. The first input creates the StringG
        // and later ones are appended in iteration order.
        StringG hiddenInputString = null;
        Collection<HiddenInputG> hiddenInputs = table.getHiddenInputs(); 
        Iterator<HiddenInputG> iter = hiddenInputs.iterator();

        while (iter.hasNext()) {
            HiddenInputG input = iter.next();
            if (hiddenInputString == null) {
                hiddenInputString = new StringG(context, name, input);
            }
            else {
                hiddenInputString.append(input);
            }
        }
        return hiddenInputString;
    }
    
    protected LayoutG createDeviceListLayout(AddonListG networkDeviceTable,
            AddonListG rawNetworkDeviceTable, StringG hiddenInputString,
            StringG hiddenInputString2) {
        // row starts at -1 and is incremented before each setCell, so the cells land on rows 0 to
        // 3 and the button group goes on row 4.
        int row = -1;

        LayoutG deviceListLayout = new LayoutG(context,
                DEVICE_LIST_LAYOUT_NAME, 1, false);

        LayoutG rawNetworkDeviceLayout = new LayoutG(context,
                RAW_NETWORK_DEVICE_LAYOUT_NAME, 1);

        rawNetworkDeviceLayout.setCell(0, 0, rawNetworkDeviceTable);
        
        // Hides the raw table from view. It still sits in the layout, next to its own hidden input
        // string on the following row.
        rawNetworkDeviceLayout.addTableAttr("style", "display:none");
        // Set some space between layout rows.
        deviceListLayout.addTableAttr("cellspacing", "5");

        row ++;
        deviceListLayout.setCell(row, 0, networkDeviceTable);
        
        
        row++;
        deviceListLayout.setCell(row, 0, hiddenInputString);
        
        row++;
        deviceListLayout.setCell(row, 0, rawNetworkDeviceLayout);
        
        row++;
        deviceListLayout.setCell(row, 0, hiddenInputString2);

        row++;
        appendDeviceListButtonGroup(deviceListLayout, networkDeviceTable,
                rawNetworkDeviceTable, row);

        return deviceListLayout;
    }

    protected void appendDeviceListButtonGroup(LayoutG layout,
            final AddonListG networkDeviceTable, AddonListG rawNetworkDeviceTable, int row) {
        LayoutG deviceListButtonGroupLayout = new LayoutG(context,  
                DEVICE_LIST_BUTTON_GROUP_LAYOUT_NAME, 1);

        ButtonGroupG deviceListButtonGroup = new ButtonGroupG(context,
                DEVICE_LIST_BUTTON_GROUP_NAME);

        ButtonG addDeviceButton = new ButtonG(context, ADD_DEVICE_BUTTON_NAME,
                ButtonG.Type.GENERIC, null, getWizardString("SetNetworkStep.AddDevice.button.label"));
        
        // Hides the errors before the action notifier navigates to the add-network page.
        addDeviceButton.appendClickNotifier(getHideErrorsNotifier());
        
        addDeviceButton.appendClickNotifier(new ActionNotifier(
            new CreateAddNetworkAction()));

        deleteButton = new ButtonG(context, DELETE_BUTTON_NAME,
                ButtonG.Type.GENERIC, null, getWizardString("General.Delete.button.label"));
        
        // Declared final so the anonymous Notifier below can capture them.
        final String networkDeviceTableRBGName =
            networkDeviceTable.getTableRBGName();
        final String rawNetworkDeviceTableRBGName =
            rawNetworkDeviceTable.getTableRBGName();
        
        // The raw table's column count, 4, is passed to the client-side row removal call.
        final String rawCols = Integer.toString(rawNetworkDeviceTable.getNumCols());
        
        // Emits JavaScript that runs only when the visible table's radio group has a value. It
        // sets the raw table's radio group to that value, with the first occurrence of the visible
        // table's name replaced by the raw table's name. For example, a value containing
        // "SetNetwork_layout_networkdevicetable" becomes one containing
        // "SetNetwork_layout_rawnetworkdevicetable". It then removes that row from the raw table.
        deleteButton.appendClickNotifier(new Notifier() {
            public String emit() {
                String networkDeviceTableName = NETWORK_DEVICE_TABLE_NAME;
                String rawNetworkDeviceTableName = RAW_NETWORK_DEVICE_TABLE_NAME;
                String rbgName = networkDeviceTableRBGName;
                String rawRbgName = rawNetworkDeviceTableRBGName;
                
                StringBuffer buffer = new StringBuffer();
                buffer.append("if ( getValue('" + rbgName + "') ){");
                buffer.append("setValue('" + rawRbgName + "',");
                buffer.append("getValue('" + rbgName + "')");
                buffer.append(".replace(/");
                buffer.append(NETWORK_DEVICE_TABLE_NAME);
                buffer.append("/,'");
                buffer.append(RAW_NETWORK_DEVICE_TABLE_NAME);
                buffer.append("'));");
                buffer.append("addOnlistGRmRow('");
                buffer.append(RAW_NETWORK_DEVICE_TABLE_NAME);
                buffer.append("',");
                buffer.append(rawCols);
                buffer.append(");}");
                return buffer.toString();
            }
        });
        
        // This must come after the script above, because that script reads the visible selection
        // before this notifier removes the visible row.
        deleteButton.appendClickNotifier(networkDeviceTable.getRmNotifier());
        
        String tableName = NETWORK_DEVICE_TABLE_NAME;
        Condition isEmptyTable = new IsEmptyAddonListGTable(tableName);
        Notifier disableButton = new DisableButtonNotifier(deleteButton);
        ConditionalNotifier disableIfEmptyNotifier =
            new ConditionalNotifier(isEmptyTable, disableButton);
        // Checked after the removal, so deleting the last row disables the button.
        deleteButton.appendClickNotifier(disableIfEmptyNotifier);
        
        deleteButton.appendClickNotifier(getHideErrorsNotifier());

        deviceListButtonGroup.addButton(deleteButton);
        deviceListButtonGroup.addButton(addDeviceButton);
        deviceListButtonGroup.setAlign(Gadget.Alignment.LEFT);
        
        // Sets the initial state: delete starts disabled when no row was added.
        boolean disable = networkDeviceTable.isTableEmpty();
        deleteButton.setDisabled(disable);

        deviceListButtonGroupLayout.setCell(0, 0, deviceListButtonGroup);

        layout.setCell(row, 0, deviceListButtonGroupLayout);
    }

    public Notifier getHideErrorsNotifier() {
        final String ERR_DIV_NAME = "pageErrorList";
        // The error list is hidden only when the element exists, that is, when getElementById does
        // not return null.
        Notifier errListNotifier =
            new SimpleNotifier("document.getElementById('pageErrorList')");
        Notifier nullNotifier = new SimpleNotifier("null");
        return new ConditionalNotifier(
                new Not(new Equals(errListNotifier, nullNotifier)),
                new HideNotifier(ERR_DIV_NAME));
    }
   
    /**
     * Static, so other steps can read or write the table by name through the Context alone.
     */
    public static Collection<String[]> getDeviceTableData(Context context) {
        return AddonListG.getTableData(context, NETWORK_DEVICE_TABLE_NAME);
    }

    protected static void setDeviceTableData(Context context, String[][] tableData) {
        AddonListG.setTableData(context, NETWORK_DEVICE_TABLE_NAME, tableData);  
    }
    
    public static Collection<String[]> getRawDeviceTableData(Context context) {
        return AddonListG.getTableData(context, RAW_NETWORK_DEVICE_TABLE_NAME);
    }

    protected static void setRawDeviceTableData(Context context, String[][] tableData) {
        AddonListG.setTableData(context, RAW_NETWORK_DEVICE_TABLE_NAME, tableData);  
    }
    
    /**
     * Clears both tables' stored data and the saved state under the connection-table name.
     */
    public static void initialize(Context context, String defaultVswitch) {
        AddonListG.clearTableData(context, NETWORK_DEVICE_TABLE_NAME);
        AddonListG.clearTableData(context, RAW_NETWORK_DEVICE_TABLE_NAME);
        Gadget.clearStateFor(context, SPECIFY_CONNECTION_TABLE_NAME);    
    }
    
    /**
     * Validates each device row in the hidden raw table with VmModifyAddNetworkAction, which is
     * told whether the VM being created runs a Windows OS. The visible table is not checked.
     */
    public ArrayList<String> getValidationErrors() {
        Context context = getContext();
        
        ArrayList<String> errors = new ArrayList<String>();
        
        Collection<String[]> rawData = 
            getRawDeviceTableData(context);
        
        Iterator<String[]> rawIter = rawData.iterator();
        
        VmModifyAddNetworkAction inputValidator =
            new VmModifyAddNetworkAction(context,
                    VmCreateWizardPageG.isCreateWindowsOs(context));
        
        // Each raw row is read by index 0 to 3, following the RAW_* column order.
        while (rawIter.hasNext())
        {
            String[] rawLine = rawIter.next();
            String adapter = rawLine[0];
            String backDev = rawLine[1];
            String busNum = rawLine[2];
            String devNum = rawLine[3];
            ArrayList<String> devErrors = 
                inputValidator.validateNetworkDevice(adapter, backDev, busNum, devNum);
            
            if (!devErrors.isEmpty()) {
                // The heading message is added once, before the first device's errors; rows with
                // no errors add nothing.
                if (errors.isEmpty()) {
                    addErrorToList(errors, "CreateVm.ModifyNetworkDevice.msg", null);
                }
                errors.addAll(devErrors);
            }
        }
        
        return errors;
    }

    
    public static class CreateAddNetworkAction extends LocalGoToAction {

        public CreateAddNetworkAction() {
            // Navigates to the VM create page with to_add_network=true.
            super("/hpvm/create?to_add_network=true");
        }

    }
}
