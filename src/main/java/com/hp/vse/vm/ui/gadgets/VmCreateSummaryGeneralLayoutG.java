/*
 * Builds the read-only summary step of the VM-creation wizard. The constructor fills one
 * DetailTableG with label/value rows taken from the VmDescriptor and from host facts on the
 * PmanViewNode, and places it in the layout's only cell. Optional rows for min/max vCPUs,
 * entitlement cap and dynamic memory appear only when the host or guest type supports them. Device
 * rows reuse the static data of the network and storage step layouts. The preview row lists one
 * file-creation command per entry from getBackDevAndFileSizeMap, then a what-if create and a
 * forced create. whatIfVal is set only during that build, so hideWhatIf and getWhatIfName depend
 * on construction having finished.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.BreakableStringG;
import com.hp.vse.ui.glib.ColumnTableG;
import com.hp.vse.ui.glib.CommandPreviewG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmCreateFileTask;
import com.hp.vse.vm.ui.tasks.VmCreateTask;
import com.hp.vse.vm.ui.tasks.VmDescriptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Layout for the summary subtask for a new VM
 */
public class VmCreateSummaryGeneralLayoutG extends VmCreateModifyStepLayoutG {

    private static final String      CAPTION_KEY           = "SummaryStep.Config.label";
    private static final String NO_DESCRIPTION_KEY = "SummaryStep.noDescr.str";
    private static final String DEFAULT_KEY = "General.Default.label";

    // Maximum character length for text in summary table
    private static final int MAX_BREAK_LENGTH = 64;

    // summary values
    private static final String NAME_KEY              = "SummaryStep.VMName.label";
    private static final String DESCRIPTION_KEY       = "SummaryStep.VMDescr.label";
    private static final String INTENDED_OS_KEY       = "SummaryStep.OsType.label";
    private static final String AUTOSTART_KEY         = "SummaryStep.Autostart.label";
    private static final String CPU_COUNT_KEY         = "SummaryStep.VcpuCount.label";
    private static final String MAX_CPU_COUNT_KEY     = "SummaryStep.MaxVcpuCount.label";
    private static final String MIN_CPU_COUNT_KEY     = "SummaryStep.MinVcpuCount.label";
    private static final String ENTITLE_KEY           = "SummaryStep.Entitlement.label";
    private static final String ENTITLE_CAP_KEY      = "SummaryStep.EntitlementCap.label";
    private static final String MEMORY_KEY            = "SummaryStep.VMMemSize.label";
    private static final String START_MEMORY_KEY            = "SummaryStep.VMStartMemSize.label";
    private static final String TARGET_START_MEMORY_KEY            = "SummaryStep.VMTargetStartMemSize.label";
    private static final String GUEST_CONTROL_KEY     = "SummaryStep.VMGuestControl.label";
    private static final String MIN_MEMORY_KEY        = "SummaryStep.VMMinMemSize.label";
    private static final String MAX_MEMORY_KEY        = "SummaryStep.VMMaxMemSize.label";

    private static final String PERCENT_FMT_KEY       = "SummaryStep.PercentEntitle.fmt";
    private static final String PERCENT_CAP_FMT_KEY   = "SummaryStep.PercentEntitleCap.fmt";
    private static final String DEFAULT_CAP_PERCENT_FMT_KEY = "SummaryStep.DefaultPercentEntitleCap.fmt";
    private static final String CYCLE_FMT_KEY         = "SummaryStep.CyclesEntitle.fmt";
    private static final String CYCLE_CAP_FMT_KEY     = "SummaryStep.CyclesEntitleCap.fmt";
    private static final String DEFAULT_CYCLE_CAP_FMT_KEY = "SummaryStep.DefaultCyclesEntitleCap.fmt";

    private static final String DEFAULT_VAL_KEY       = "General.Default.label";
    private static final String MEMORY_FMT_KEY        = "SummaryStep.VMMemSize.fmt";

    private static final String NO_DEVICES_KEY       = "SummaryStep.noDevices.str";

    private static final String AUTO_KEY             = "Autostart.Auto.label";
    private static final String MANUAL_KEY           = "Autostart.Manual.label";

    // units
    private static final String GB_KEY    = "Units.GB";
    private static final String MB_KEY    = "Units.MB";
    private static final String GHZ_KEY   = "Units.GHz";
    private static final String MHZ_KEY   = "Units.MHz";

    // network table stuff
    // keys
    private static final String VIR_NETWORK_KEY      = "SummaryStep.NetworkResources.label";
    private static final String BACK_VSWITCH_KEY     = "SetNetworkStep.BackingDevice.label";

    // storage table stuff
    // keys
    private static final String VIR_STORAGE_KEY      = "SummaryStep.StorageResources.label";
    private static final String VIR_ADAPT_TYPE_KEY   = "General.VirtualAdapterType.label";
    private static final String VIR_DEV_TYPE_KEY     = "SetStorageStep.VirtualDeviceType.label";
    private static final String VIR_DEV_ATTR_KEY     = "General.VirtualDeviceAttributes.label";
    private static final String PHYS_BACK_KEY        = "SetStorageStep.PhysicalBackingDevice.label";
    private static final String DEV_SIZE_KEY         = "SetStorageStep.Size.label";

    // table
    private static final String PREVIEW_KEY           = "SummaryStep.Preview.label";

    // summary data
    private VmDescriptor     vm;
    /**
     * Supplies host facts used here: physical CPU count, display CPU speed, supported guest types
     * and the feature flags that decide which optional rows appear.
     */
    private PmanViewNode      pman;

    // table names
    protected static final String NETWORK_TABLE = "CreateVM_Summary_network";
    protected static final String STORAGE_TABLE = "CreateVM_Summary_storage";

	// What-if widget
	private CommandPreviewG whatIfVal;
    

    /**
     * Constructor
     * @param c context
     * @param name name of gadget
     * @param vm description of vm to display
     */
    VmCreateSummaryGeneralLayoutG(Context c, String name, VmDescriptor vm, PmanViewNode pman) {
        super(c, name, 1);
        this.vm = vm;
        this.pman = pman;
        DetailTableG table = new DetailTableG(c, name + "_table");
        // Top-aligns the label column, so labels stay level with the first line of tall values
        // such as the device tables and command previews.
        table.addColAttr(0, "valign", "top");
        table.setCaption(getWizardString(CAPTION_KEY));

        // Rows appear in the order they are added, and each pairs a localized label with either a
        // string or a gadget.
        table.addRow(getWizardString(NAME_KEY), getVmName());
        table.addRow(getWizardString(DESCRIPTION_KEY), getDescription());
        table.addRow(getWizardString(INTENDED_OS_KEY), getOsType());
        table.addRow(getWizardString(AUTOSTART_KEY), getAutostart());
        // The current, minimum and maximum counts all pass through getVcpuCount, so any of them
        // above the host CPU count gets the warning format.
        table.addRow(getWizardString(CPU_COUNT_KEY), getVcpuCount(vm.getVcpuCount()));
        if (pman.supportsMaxMinCpu()) {
            table.addRow(getWizardString(MIN_CPU_COUNT_KEY), getVcpuCount(vm.getMinVcpuCount()));
            table.addRow(getWizardString(MAX_CPU_COUNT_KEY), getVcpuCount(vm.getMaxVcpuCount()));
        }
        table.addRow(getWizardString(ENTITLE_KEY), getVcpuEntitlement());
        if (pman.supportsEntitlementCapping()) {
            table.addRow(getWizardString(ENTITLE_CAP_KEY), getVcpuEntitlementCap());
        }
        // Without dynamic memory the size is shown as plain memory. With it, the same size is
        // labelled start memory and followed by target, minimum, maximum and guest-control rows.
        if (!isDynamicMemoryEnabled()) {
            table.addRow(getWizardString(MEMORY_KEY), getMemory());
        } else {
            table.addRow(getWizardString(START_MEMORY_KEY), getMemory());
            table.addRow(getWizardString(TARGET_START_MEMORY_KEY), getTargetStartMemory());
            table.addRow(getWizardString(MIN_MEMORY_KEY), getMinimumMemory());
            table.addRow(getWizardString(MAX_MEMORY_KEY), getMaximumMemory());
            table.addRow(getWizardString(GUEST_CONTROL_KEY), isGuestMemoryControlAllowed() ? getWizardString("Yes.str") : getWizardString("No.str"));
        }

        table.addRow(getWizardString(VIR_NETWORK_KEY), getNetwork());
        table.addRow(getWizardString(VIR_STORAGE_KEY), getStorage());
        table.addRow(getWizardString(PREVIEW_KEY), getCmdPreview());
        setCell(0, 0, table);
    }

    // get vm descriptor info

    private StringG getVmName() {
        // Unlike the description, the name does not list space among its break characters; both
        // use MAX_BREAK_LENGTH as the limit.
        return new BreakableStringG(getContext(), getName() + "_vmname", vm.getVmName(), "._-", MAX_BREAK_LENGTH);
    }

    private StringG getDescription() {
        String descr = vm.getVmDescription();
        // An unspecified description is replaced by the localized "no description" text rather
        // than left blank.
        if (VmCommandSyntax.isUnspecified(descr)) {
            descr = getWizardString(NO_DESCRIPTION_KEY);
        }
        return new BreakableStringG(getContext(), getName() + "_vmdescr", descr, " ._-", MAX_BREAK_LENGTH);
    }

    private StringG getOsType() {
        PmanViewNode.GuestType guestType = getGuestType();
        // An unspecified OS type, or one for which the host returns no guest type, is shown with
        // the default label.
        String osType = guestType != null ?
                        guestType.getDisplayGuestType(getContext().getLocale()) : getWizardString(DEFAULT_KEY);
        return new StringG(getContext(), getName() + "_vmOsType", osType);
    }

    /**
     * Returns null when the descriptor's OS type is unspecified. Otherwise it returns the host's
     * entry for that type, which callers still null-check.
     */
    private PmanViewNode.GuestType getGuestType() {
        PmanViewNode.GuestType guestType = null;
        if (!VmCommandSyntax.isUnspecified(vm.getOsType())) {
            guestType = pman.getSupportedGuestType(vm.getOsType());
        }
        return guestType;
    }

    /**
     * Only the exact value "auto" maps to the automatic label. Any other specified value, such as
     * "manual" or "AUTO", shows as manual.
     */
    private String getAutostart() {
        String attr = vm.getStartAttribute();
        String key;
        if (VmCommandSyntax.isUnspecified(attr)) {
            key = DEFAULT_KEY;
        } else if (attr.equals("auto")) {
            key = AUTO_KEY;
        } else {
            key = MANUAL_KEY;
        }
        return getWizardString(key);
    }

    private String getVcpuCount(String vcpuVal) {
        // The value must be a decimal integer, or parseInt throws NumberFormatException. For
        // example, with 4 host CPUs, "8" is wrapped in the more-than-physical warning format,
        // while "2" is returned unchanged.
        int vcpuCount = Integer.parseInt(vcpuVal);
        int pcpuCount = pman.getCpuCount();
        if (vcpuCount > pcpuCount) {
            String format = getWizardString("SetCPUStep.VCPUMoreThanPCPU.fmt");
            Object[] params = new Object[]{vcpuVal};
            vcpuVal = MessageFormat.format(format, params);
        }
        return vcpuVal;
    }

    private String getVcpuEntitlement() {
        // For a default entitlement, the raw amount is passed through getDisplayableValue, so an
        // unspecified amount shows as the default label.
        if (vm.isDefaultEntitlement()) {
            return getDisplayableValue(vm.getEntitlementAmount());
        }
        String format;
        Object[] params;
        // The percent format takes only the amount. The cycles format also takes the unit, e.g.
        // amount "500" with unit "M" gives params {"500", MHz label}.
        if (vm.isPercentEntitlement()) {
            format = getWizardString(PERCENT_FMT_KEY);
            params = new String[] {vm.getEntitlementAmount()};
        } else {
            format = getWizardString(CYCLE_FMT_KEY);
            params = new String[] {vm.getEntitlementAmount(),
                                   getDisplayableSpeedUnit(vm.getEntitlementUnit())};
        }
        return MessageFormat.format(format, params);
    }

    // note: entitlement cap can be blank to imply "same as entitlement" value
    // or to imply "no capping"
    private String getVcpuEntitlementCap() {
        // The choice between percent and cycles follows the entitlement's mode, not the cap's own.
        // An empty cap uses the default-cap formats; the cycles variant fills in the host's
        // display CPU speed.
        String val = vm.getEntitlementCapAmount();
        boolean capNotSet = VmCommandSyntax.isEmpty(val);
        String format;
        Object[] params;
        if (vm.isPercentEntitlement()) {
            if (capNotSet) {
                format = getWizardString(DEFAULT_CAP_PERCENT_FMT_KEY);
                params = null;
            } else {
                format = getWizardString(PERCENT_CAP_FMT_KEY);
                params = new String[] {val};
            }
        } else if (capNotSet) {
            format = getWizardString(DEFAULT_CYCLE_CAP_FMT_KEY);
            params = new String[] {pman.getDisplayCpuSpeed()};
        } else {
            format = getWizardString(CYCLE_CAP_FMT_KEY);
            params = new String[] {val,
                                   getDisplayableSpeedUnit(vm.getEntitlementCapUnit())};
        }
        return MessageFormat.format(format, params);
    }

    /**
     * True only when the guest type is known and supports dynamic memory, and the descriptor's
     * dynamic memory type is specified and is not "none".
     */
    private boolean isDynamicMemoryEnabled() {
        boolean result = false;
        PmanViewNode.GuestType osType = getGuestType();
        if (osType != null && osType.supportsDynamicMemory()) {
            String dynMemType = vm.getDynamicMemoryType();
            if (!VmCommandSyntax.isUnspecified(dynMemType) && !"none".equals(dynMemType)) {
                result = true;
            }
        }
        return result;
    }

    private boolean isGuestMemoryControlAllowed() {
        boolean result = false;
        String guestControl = vm.getDynamicMemoryControl();
        // Only the exact string "1" counts as allowed; any other specified value shows "No".
        if (!VmCommandSyntax.isUnspecified(guestControl) && "1".equals(guestControl)) {
            result = true;
        }
        return result;
    }

    /**
     * Each memory row uses the same format with a size and a unit label. For example, size "2"
     * with unit "G" gives {"2", GB label}.
     */
    private String getMemory() {
        String format = getWizardString(MEMORY_FMT_KEY);
        Object[] params = new Object[] {vm.getMemorySize(),
                                        getDisplayableMemoryUnit(vm.getMemoryUnit())};
        return MessageFormat.format(format, params);
    }

    private String getTargetStartMemory() {
        String format = getWizardString(MEMORY_FMT_KEY);
        Object[] params = new Object[] {vm.getTargetStartMemorySize(),
                                        getDisplayableMemoryUnit(vm.getTargetStartMemoryUnit())};
        return MessageFormat.format(format, params);
    }

    private String getMinimumMemory() {
        String format = getWizardString(MEMORY_FMT_KEY);
        Object[] params = new Object[] {vm.getMinimumMemorySize(),
                                        getDisplayableMemoryUnit(vm.getMinimumMemoryUnit())};
        return MessageFormat.format(format, params);
    }

    private String getMaximumMemory() {
        String format = getWizardString(MEMORY_FMT_KEY);
        Object[] params = new Object[] {vm.getMaximumMemorySize(),
                                        getDisplayableMemoryUnit(vm.getMaximumMemoryUnit())};
        return MessageFormat.format(format, params);
    }

    private Gadget getNetwork() {
        // Rows come from the network step's data in the context. The three headers label the three
        // columns of each row.
        Collection<String[]> contents =
            VmCreateModifySetNetworkLayoutG.getDeviceTableData(getContext());
        String[] headers = new String[] {
                getWizardString(VIR_ADAPT_TYPE_KEY),
                getWizardString(VIR_DEV_ATTR_KEY),
                getWizardString(BACK_VSWITCH_KEY),
        };
        return getIoTable(getContext(), NETWORK_TABLE, headers, contents);
    }

    private Gadget getStorage() {
        // The five headers here fix the column positions that getBackDevAndFileSizeMap reads:
        // backing device at index 3 and size at index 4.
        Collection<String[]> contents =
            VmCreateModifySetStorageLayoutG.getStorageTableData(getContext());
        String[] headers = new String[] {
                getWizardString(VIR_ADAPT_TYPE_KEY),
                getWizardString(VIR_DEV_TYPE_KEY),
                getWizardString(VIR_DEV_ATTR_KEY),
                getWizardString(PHYS_BACK_KEY),
                getWizardString(DEV_SIZE_KEY),
        };
        return getIoTable(getContext(), STORAGE_TABLE, headers, contents);
    }

    /**
     * Walks display and raw storage rows in parallel; either collection being null yields an empty
     * map. Each raw row whose column 6 parses as "true" (case-insensitive) maps display column 3
     * to display column 4 parsed as a float. For example, a display row {.., .., .., "/vdisk/a",
     * "10"} gives "/vdisk/a" -> 10.0. The loop is driven by the raw rows, so the display
     * collection needs at least as many rows. A later duplicate device overwrites an earlier one,
     * and a non-numeric size throws NumberFormatException.
     */
    public static Map<String, Float> getBackDevAndFileSizeMap(Context context) {
    	Map<String, Float> createFileList = new HashMap<String, Float>();
        Collection<String[]> displayData =
            VmCreateModifySetStorageLayoutG.getStorageTableData(context);
        Collection<String[]> rawData =
            VmCreateModifySetStorageLayoutG.getRawStorageTableData(context);
        if ((displayData != null) && (rawData != null)) {
        	Iterator<String[]> dataIter = displayData.iterator();
        	Iterator<String[]> rowIter = rawData.iterator();        	
			while (rowIter.hasNext()) {
			    // display and raw rows are walked in parallel
			    String[] dataLine= dataIter.next();
			    String[] rowLine = rowIter.next();
			    if (Boolean.parseBoolean(rowLine[6])) {
			    	String backDev = dataLine[3];
			    	Float size = Float.parseFloat(dataLine[4]);
			    	createFileList.put(backDev, size);
			    }
			}
        }    	
    	return createFileList;
    }
    
    // the glib command line previews for the table
    private LayoutG getCmdPreview() {
    	int cellIndex = 0;
    	
        // This is a single-column layout, and cellIndex places each preview on its own row from
        // top to bottom.
        LayoutG layout = new LayoutG(getContext(), getName() + "_preview", 1, true);
        
		Map<String, Float> backDevAndFileSizeMap =
		    getBackDevAndFileSizeMap(getContext());
		
	    CommandPreviewG createFile;
	    
		Iterator<Map.Entry<String, Float>> it =
		    backDevAndFileSizeMap.entrySet().iterator();
		
		// The map is a HashMap, so the file-creation previews come out in no guaranteed order.
		while (it.hasNext()) {
	    	Map.Entry<String, Float> mp = it.next();
	    	String backDev = mp.getKey();
	    	Float size = mp.getValue();
	    	VmCreateFileTask createFileTask = VmCreateFileTask.newCreateFileTask(backDev, size);
	    	ArrayList<String> commandCreateFile = createFileTask.getParsedCommand();
	    	// Element 0 of the parsed command is replaced with the preview form of the command
	    	// before display; the what-if and create previews below do the same.
	    	commandCreateFile.set(0, createFileTask.getPreviewCommand());
	    	// Each gadget name includes the backing device, so previews for different devices get
	    	// distinct names.
	    	createFile = new CommandPreviewG(getContext(), getName() + "_createFile_"+backDev, null, null, commandCreateFile, false);
	        layout.setCell(cellIndex, 0, createFile);
	        cellIndex++;
		}
		
        // command line for create what-if dialog
        VmCreateTask task = VmCreateTask.newWhatIfCreateVMTask(vm);
        ArrayList<String> command = task.getParsedCommand();
        command.set(0, task.getPreviewCommand());
        // The what-if preview is stored in the field so hideWhatIf can later hide it.
        whatIfVal = new CommandPreviewG(getContext(), getName() + "_whatif", null, null, command, false);
        layout.setCell(cellIndex, 0, whatIfVal);
        cellIndex++;

        // actual VM create
        task = VmCreateTask.newForcedCreateVMTask(vm);
        command = task.getParsedCommand();
        command.set(0, task.getPreviewCommand());
        CommandPreviewG createVal = new CommandPreviewG(getContext(), getName() + "_create", null, null, command, false);
        layout.setCell(cellIndex, 0, createVal);
        cellIndex++;
        return layout;
    }

    /** Show create command only */
    public void hideWhatIf(){
    	// This check runs only when JVM assertions are enabled.
    	assert whatIfVal != null : "What-If preview not initialized.";
        // Hides the preview through inline CSS. The gadget stays in the layout, so its name is
        // still valid for getWhatIfName.
        whatIfVal.addTableAttr("style", "display:none");
    }

    /** Returns the name of the what-if command preview gadget */
    public String getWhatIfName(){
    	assert whatIfVal != null : "What-If preview not initialized.";
    	return whatIfVal.getName();
    }
    
    protected String getDisplayableMemoryUnit(String unit) {
        // Only the exact value "G" selects gigabytes; any other value, including null, gives
        // megabytes. getDisplayableSpeedUnit applies the same rule for GHz and MHz.
        boolean isGiga = "G".equals(unit);
        return getCommonString(isGiga ? GB_KEY : MB_KEY);
    }

    protected String getDisplayableSpeedUnit(String unit) {
        boolean isGiga = "G".equals(unit);
        return getCommonString(isGiga ? GHZ_KEY : MHZ_KEY);
    }

    // might just be an unspecified value, default or blank
    // if so then return translated default value
    // otherwise, return value unchanged
    protected String getDisplayableValue(String val) {
        if (VmCommandSyntax.isUnspecified(val)) {
            return getWizardString(DEFAULT_VAL_KEY);
        }
        return val;
    }

    /**
     * Hook for subclass to modify the table to be displayed
     * @param context context
     * @param name name of object
     * @param headers headers
     * @param contents contents
     * @return adjusted table
     */
    protected Gadget getIoTable(Context context, String name, String[] headers, Collection<String[]> contents) {
        // Null or empty contents produce a "no devices" string that reuses the table's name in
        // place of the table.
        if (contents == null || contents.size() == 0) {
            StringG noDevices = new StringG(context, name, getWizardString(NO_DEVICES_KEY));
            return noDevices;
        }
        int colCount = headers.length;
        ColumnTableG table = new ColumnTableG(context, name, colCount);
        table.setTableHeaders(headers);
        for (String[] data : contents) {
            table.addRow(data);
        }
        table.setDefaultSortOrder(-1);
        return table;
    }

    /**
     * Clears any gadget state stored in this context under the network and storage table names.
     */
    public static void initialize(Context c) {
        Gadget.clearStateFor(c, NETWORK_TABLE);
        Gadget.clearStateFor(c, STORAGE_TABLE);
    }

}
