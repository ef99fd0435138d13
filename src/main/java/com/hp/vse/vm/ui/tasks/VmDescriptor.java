/*
 * Collects the values a user entered in the VM create/modify wizard steps (name, CPU, memory,
 * network, storage) from a UI Context, checks each one through VmCommandSyntax, and keeps them as
 * strings for later use in command specifications. initialize must run first. It stores the
 * PmanViewNode, reads its supported AVIO storage backing types, then runs the five step loaders in
 * a fixed order. The first VsInvalidDataException stops loading; it is logged, added to the
 * context as an error, and makes initialize return false. Network and storage rows become inner
 * Resource objects that read the descriptor's osType and AVIO set when validated.
 */
package com.hp.vse.vm.ui.tasks;

import com.hp.vse.exception.VsInvalidDataException;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.gadgets.VmCreateModifySetCPULayoutG;
import com.hp.vse.vm.ui.gadgets.VmCreateModifySetMemoryLayoutG;
import com.hp.vse.vm.ui.gadgets.VmCreateModifySetNameLayoutG;
import com.hp.vse.vm.ui.gadgets.VmCreateModifySetNetworkLayoutG;
import com.hp.vse.vm.ui.gadgets.VmCreateModifySetStorageLayoutG;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Unspecified values are the empty string rather than null, except minVcpuCount and maxVcpuCount,
 * which stay null unless the CPU step sets them.
 */
public class VmDescriptor {

    private static final VsLog LOG = VsLog.getInstance(VmDescriptor.class.getName());

    /**
     * addResource routes a resource with this device type to networkIO; every other device type
     * goes to storageIO.
     */
    private static final String NETWORK_DEVICE = "network";
    /**
     * Compared with column 5 of each raw storage row when counting AVIO storage rows.
     */
    private static final String AVIO_STORAGE_ADAPTER = "avio_stor";
    /**
     * Compared with column 0 of each raw network row when counting AVIO network rows.
     */
    private static final String AVIO_LAN_ADAPTER = "avio_lan";
    /**
     * Backing type given to every network resource built in addSetNetworkStepData.
     */
    private static final String BACKING_VSWITCH = "vswitch";
    /**
     * The only dynamic memory type this class sets; it is used whenever dynamic memory is enabled.
     */
    private static final String RAM_DYN_TYPE_ANY = "any";

    /**
     * Marks "not given". Setters store it for empty input, and isDefaultEntitlement compares the
     * entitlement fields against it.
     */
    private static final String UNSPECIFIED_STRING = "";

    private String name = UNSPECIFIED_STRING;
    private String description = UNSPECIFIED_STRING;
    private String vcpuCount =  UNSPECIFIED_STRING;

    private String memorySize =  UNSPECIFIED_STRING;
    private String memoryUnit =  UNSPECIFIED_STRING;
    private String dynamicMemType =  UNSPECIFIED_STRING;
    private String dynamicMemControl =  UNSPECIFIED_STRING;
    private String targetStartMemorySize =  UNSPECIFIED_STRING;
    private String targetStartMemoryUnit =  UNSPECIFIED_STRING;
    private String minMemorySize =  UNSPECIFIED_STRING;
    private String minMemoryUnit =  UNSPECIFIED_STRING;
    private String maxMemorySize =  UNSPECIFIED_STRING;
    private String maxMemoryUnit =  UNSPECIFIED_STRING;

    /**
     * True with an empty amount and unit means the default entitlement. It is false after a cycles
     * entitlement or a cycles cap is set.
     */
    private boolean usePercentEntitlement = true;
    private String osType =  UNSPECIFIED_STRING;
    private String osLabel =  UNSPECIFIED_STRING;

    /**
     * Holds a percentage or a cycles value, depending on usePercentEntitlement; entitlementUnit
     * stays empty for percentages.
     */
    private String entitlementAmount =  UNSPECIFIED_STRING;
    private String entitlementUnit =  UNSPECIFIED_STRING;

    private String entitlementCapAmount =  UNSPECIFIED_STRING;
    private String entitlementCapUnit =  UNSPECIFIED_STRING;

    private String startAttribute =  UNSPECIFIED_STRING;

    /**
     * Both lists are filled only through addIoResource and emptied by the clear methods that the
     * step loaders call.
     */
    private ArrayList<Resource> storageIO = new ArrayList<Resource>(20);
    private ArrayList<Resource> networkIO = new ArrayList<Resource>(20);

    /**
     * Set from pman in initialize and passed to every Resource.isValid call; it is null before
     * initialize runs.
     */
    private Set<String> avioBackingDevices;
    /**
     * Set by the Resource constructor when the adapter is AVIO. The clear methods do not reset it.
     */
    private boolean hasAvioIoDevices = false;

	private String maxVcpuCount;

	private String minVcpuCount;

	/**
	 * Required by addSetCpuStepData for its capability checks, so initialize must assign it before
	 * the loaders run.
	 */
	private PmanViewNode pman;

    public VmDescriptor() {
    }

    /**
     * Returns true only if every step loaded without a validation error. When it returns false,
     * fields set by earlier steps keep their new values.
     */
    public boolean initialize (final Context context,
    		PmanViewNode pman) {
    	this.pman = pman;
    	// Read before the loaders run because each Resource created during the network and storage
    	// steps validates against this set.
    	this.avioBackingDevices = pman.getSupportedAvioStorageBackingDeviceTypes();

        // Get the data from the UI and validate while loading.
        try {
            // The name step runs first because it sets osType, which Resource.isValid reads
            // through VmViewNode.isOsWindows during the later network and storage steps.
            addSetNameStepData(context);
            addSetCpuStepData(context);
            addSetMemoryStepData(context);
            addSetNetworkStepData(context);
            addSetStorageStepData(context);
        }
        catch (VsInvalidDataException ex) {
            // Only the first invalid value is reported, because the throw skips the remaining
            // steps.
            LOG.error(ex.getLocalizedMessage());
            context.addError(ex.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Reads the OS type straight from the context without the checks that setOsType applies.
     */
    public static String getOsType(final Context context) {
        return VmCreateModifySetNameLayoutG.getOsType(context);
    }

    /**
     * Any of the four setters can throw, which leaves later fields of this step unset.
     */
    private void addSetNameStepData(final Context context)
        throws VsInvalidDataException {

        String val = VmCreateModifySetNameLayoutG.getVmName(context);
        setVmName(val);

        val = VmCreateModifySetNameLayoutG.getVmDescription(context);
        setVmDescription(val);

        val = VmCreateModifySetNameLayoutG.getStartAttribute(context);
        setStartAttribute(val);

        val = VmCreateModifySetNameLayoutG.getOsType(context);
        setOsType(val);
    }

    private void addSetCpuStepData (final Context context)
        throws VsInvalidDataException {

        String vcpu = VmCreateModifySetCPULayoutG.getVCPUCount(context);
        setVcpuCount(vcpu);

        // Min and max counts are read only when pman supports them; otherwise both fields stay
        // null.
        if (pman.supportsMaxMinCpu()) {
	        String min = VmCreateModifySetCPULayoutG.getMinVCPUCount(context);
	        String max = VmCreateModifySetCPULayoutG.getMaxVCPUCount(context);
	        setMinVcpuCount(min);
	        setMaxVcpuCount(max);
        }

        // Cap values are read and stored only when pman supports entitlement capping.
        boolean hasEntitlementCap = pman.supportsEntitlementCapping();

        // The selection is expected to be "percent", "speed" or "default". With assertions
        // disabled, any other value takes the default branch.
        String val = VmCreateModifySetCPULayoutG.getVCPUEntitlementSelection(context);
        assert val != null: "Missing entitlement radio button selector.";

        if ("percent".equals(val)) {
            String amt = VmCreateModifySetCPULayoutG.getVCPUEntitlementPercent(context);
            setPercentEntitlement(amt);

            // The cap must be stored after setPercentEntitlement, because setPercentEntitlementCap
            // rejects a non-empty cap unless isPercentEntitlement is true. For example, an empty
            // percent field resets to the default entitlement, and then any non-empty cap throws.
            if (hasEntitlementCap) {
                amt = VmCreateModifySetCPULayoutG.getVCPUEntitlementCapPercent(context);
                setPercentEntitlementCap(amt);
            }
        }
        else if ("speed".equals(val)) {
        	// setCyclesEntitlement clears usePercentEntitlement, so getEntitlementAmount then
        	// holds a cycles value with its unit.
        	String amt = VmCreateModifySetCPULayoutG.getVCPUEntitlementSpeed(context);
            String unit = VmCreateModifySetCPULayoutG.getVCPUEntitlementSpeedUnits(context);
        	setCyclesEntitlement(amt, unit);

            if (hasEntitlementCap) {
                amt = VmCreateModifySetCPULayoutG.getVCPUEntitlementCapSpeed(context);
                unit = VmCreateModifySetCPULayoutG.getVCPUEntitlementCapSpeedUnits(context);
                setCyclesEntitlementCap(amt, unit);
            }
        }
        else {
            assert(val.equals("default"))
                  :"Invalid entitlement radio button selector=" + val;

            // The UI default is stored as a percentage. If it is empty, setPercentEntitlement
            // falls back to setDefaultEntitlement.
            String amt = VmCreateModifySetCPULayoutG.getDefaultVCPUEntitlement(context);
            setPercentEntitlement(amt);
        }
    }

    private void addSetMemoryStepData (final Context context) 
        throws VsInvalidDataException {

        String val = VmCreateModifySetMemoryLayoutG.getMemSize(context);
        setMemorySize(val);

        val = VmCreateModifySetMemoryLayoutG.getMemSizeUnits(context);
        setMemoryUnit(val);

        // Fill in the dynamic memory settings if enabled.
        if (VmCreateModifySetMemoryLayoutG.getEnableDynamicMem(context)) {
            setDynamicMemoryType(RAM_DYN_TYPE_ANY);

            val = VmCreateModifySetMemoryLayoutG.getDynTargetStartMemSize(context);
            setTargetMemorySize(val);

            val = VmCreateModifySetMemoryLayoutG.getDynTargetStartMemSizeUnits(context);
            setTargetMemoryUnit(val);

            val = VmCreateModifySetMemoryLayoutG.getMinMemSize(context);
            setMinimumMemorySize(val);

            val = VmCreateModifySetMemoryLayoutG.getMinMemSizeUnits(context);
            setMinimumMemoryUnit(val);

            val = VmCreateModifySetMemoryLayoutG.getMaxMemSize(context);
            setMaximumMemorySize(val);

            val = VmCreateModifySetMemoryLayoutG.getMaxMemSizeUnits(context);
            setMaximumMemoryUnit(val);

            // The guest control checkbox is stored as the string "1" or "0", the only values
            // setDynamicMemoryControl accepts.
            if (VmCreateModifySetMemoryLayoutG.getAllowGuestDynamicMemControl(context)) {
                setDynamicMemoryControl("1");
            }
            else {
                setDynamicMemoryControl("0");
            }
        }
    }

    private void addSetNetworkStepData(final Context context)
        throws VsInvalidDataException {

        Collection<String[]> rawData =
            VmCreateModifySetNetworkLayoutG.getRawDeviceTableData(context);

        // Clearing happens before the null check, so a missing table leaves no network resources
        // at all.
        clearNetworkResources();
        if (rawData == null) {
            return;
        }
        Iterator<String[]> iter = rawData.iterator();
        while (iter.hasNext()) {
            String[] rawLine = iter.next();
            // Raw network columns are 0 adapter, 1 backing device, 2 bus, 3 device. The last
            // argument is passed as null.
            String adapter  = rawLine[0];
            String backDev  = rawLine[1];
            String busNum   = rawLine[2];
            String devNum   = rawLine[3];
            addIoResource(NETWORK_DEVICE, adapter, BACKING_VSWITCH, 
                                     backDev, busNum, devNum, null);
        }
    }
    /**
     * Counts rows directly from the context table without validating them; a null table counts as
     * 0.
     */
    public static int getNetworkResourceCount(final Context context) {
        Collection<String[]> rawData =
                VmCreateModifySetNetworkLayoutG.getRawDeviceTableData(context);
        return rawData == null ? 0 : rawData.size();
    }
    /**
     * For example, rows with adapters avio_lan, lan and avio_lan give a count of 2.
     */
    public static int getAvioNetworkResourceCount(final Context context) {
        Collection<String[]> rawData =
                VmCreateModifySetNetworkLayoutG.getRawDeviceTableData(context);
        if (rawData == null) {
        	return 0;
        }
        int count = 0;
        Iterator<String[]> iter = rawData.iterator();
        while (iter.hasNext()) {
            String[] rawLine = iter.next();
            String adapter  = rawLine[0];
            if (AVIO_LAN_ADAPTER.equals(adapter)) {
            	count++;
            }
        }
        return count;
    }
    public static int getStorageResourceCount(final Context context) {
        Collection<String[]> rawData = 
        	VmCreateModifySetStorageLayoutG.getRawStorageTableData(context);
        return rawData == null ? 0 : rawData.size();
    }   
    /**
     * The adapter sits in column 5 of raw storage rows, not in column 0 as in the network table.
     */
    public static int getAvioStorageResourceCount(final Context context) {
        Collection<String[]> rawData = 
        	VmCreateModifySetStorageLayoutG.getRawStorageTableData(context);
        if (rawData == null) {
        	return 0;
        }
        int count = 0;
        Iterator<String[]> iter = rawData.iterator();
        while (iter.hasNext()) {
            String[] rawLine = iter.next();
            String adapter  = rawLine[5];
            if (AVIO_STORAGE_ADAPTER.equals(adapter)) {
            	count++;
            }
        }
        return count;
    }   
    /**
     * Rows of the two tables are paired by position. The backing device comes from the display
     * row, and every other value comes from the raw row.
     */
    private void addSetStorageStepData(final Context context)
        throws VsInvalidDataException {

        Collection<String[]> displayData =
            VmCreateModifySetStorageLayoutG.getStorageTableData(context);
        Collection<String[]> rawData =
            VmCreateModifySetStorageLayoutG.getRawStorageTableData(context);

        // Returns before clearing, so with either table null any storage resources already held
        // are kept.
        if (displayData == null || rawData == null) {
            return;
        }

        // The loop is driven by the raw iterator. If the display table were shorter, disIter.next
        // would throw NoSuchElementException.
        assert (displayData.size() == rawData.size())
               : "Mismatch between storage display and raw tables.";

        Iterator<String[]> disIter = displayData.iterator();
        Iterator<String[]> rawIter = rawData.iterator();

        clearStorageResources();
        while (rawIter.hasNext()) {
            String[] rawLine    = rawIter.next();
            String[] disLine    = disIter.next();
            // Raw storage columns are 0 bus, 1 device, 2 target, 3 virtual type, 4 physical type,
            // 5 adapter. The virtual type becomes the device type, so every storage row goes to
            // storageIO unless it equals "network".
            String virType      = rawLine[3];
            String busNum       = rawLine[0];
            String devNum       = rawLine[1];
            String tgtNum       = rawLine[2];
            String backDev      = disLine[3];
            String phyType      = rawLine[4];
            String adapter      = rawLine[5];

            // Convert the physical type to the backing type syntax.
            phyType = VmCommandSyntax.getStorageBackingType(phyType);

            addIoResource(virType, adapter, phyType,
                                     backDev, busNum, devNum, tgtNum);
        }
    }

    //----------------------------------------------------------------
    // Protected setter interfaces of this object.
    //----------------------------------------------------------------

    protected void setVmName(final String vmName) throws VsInvalidDataException {

        // Unlike the other setters, this one checks null and zero length itself instead of calling
        // VmCommandSyntax.isEmpty.
        if (vmName == null || vmName.length() == 0) {
            name = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidVmName(vmName)){
            name = vmName;
        }
        else {
            throw new VsInvalidDataException("VM Name: " + vmName);
        }
    }
    public String getVmName() {
        return name;
    }

    protected void setVmDescription(final String description) 
        throws VsInvalidDataException {

        // Empty input clears the description; a non-empty value is kept only if isValidDescription
        // accepts it.
        if (VmCommandSyntax.isEmpty(description)) {
            this.description = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidDescription(description)){
            this.description = description;
        }
        else {
            throw new VsInvalidDataException ("VM description: " + description);
        }
    }
    public String getVmDescription() {
        return description;
    }

    public String getStartAttribute() {
        return this.startAttribute;
    }

    protected void setStartAttribute (final String value) throws VsInvalidDataException {

        // The same pattern is used: empty clears the field, an accepted value is stored, and
        // anything else throws.
        if (VmCommandSyntax.isEmpty(value)) {
            this.startAttribute = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidStartAttribute(value)) {
            this.startAttribute = value;
        }
        else {
            throw new VsInvalidDataException ("VM start attribute: " + value);
        }
    }

    protected void setCyclesEntitlement (final String amount, final String unit) 
        throws VsInvalidDataException {
        
        // An empty amount resets the whole entitlement to the default state, whatever unit was
        // given.
        if (VmCommandSyntax.isEmpty(amount)) {
            setDefaultEntitlement();
        }
        else {
            String unitStr = unit;
            // Only the amount can cause a throw. A unit that fails isValidUnitCode is replaced
            // with the empty string, so the amount is stored without a unit.
            if (VmCommandSyntax.isEmpty(unit) || !VmCommandSyntax.isValidUnitCode (unitStr)) {
                unitStr = UNSPECIFIED_STRING;
            }

            if (VmCommandSyntax.isValidPositiveNumber(amount)) {
                usePercentEntitlement = false;
                entitlementAmount = amount;
                entitlementUnit = unitStr;
            }
            else {
                throw new VsInvalidDataException ("VM CPU entitlement: " + amount + unit);
            }
        }
    }
    protected void setPercentEntitlement (final String amount) 
        throws VsInvalidDataException {
        
        // A valid percentage sets the flag back to true and clears any unit left by an earlier
        // cycles entitlement.
        if (VmCommandSyntax.isEmpty(amount)) {
            setDefaultEntitlement();
        } else if (VmCommandSyntax.isValidPercentage(amount)){
            usePercentEntitlement = true;
            entitlementAmount = amount;
            entitlementUnit = UNSPECIFIED_STRING;
        } else {
            throw new VsInvalidDataException ("VM CPU entitlement: " + amount + "%");
        }
    }
    /**
     * The default entitlement reports false here even though usePercentEntitlement is true, so
     * this means a percentage was actually given.
     */
    public boolean isPercentEntitlement() {
        return !isDefaultEntitlement() && usePercentEntitlement;
    }
    protected void setDefaultEntitlement() {
        usePercentEntitlement = true;
        entitlementAmount = UNSPECIFIED_STRING;
        entitlementUnit = UNSPECIFIED_STRING;
    }
    /**
     * For example, after setPercentEntitlement("50") the amount is non-empty, so this returns
     * false.
     */
    public boolean isDefaultEntitlement() {
        return usePercentEntitlement
            && entitlementAmount.equals(UNSPECIFIED_STRING)
            && entitlementUnit.equals(UNSPECIFIED_STRING);
    }
    public String getEntitlementAmount() {
        return entitlementAmount;
    }
    public String getEntitlementUnit() {
        return entitlementUnit;
    }
    /**
     * An empty amount clears only entitlementCapAmount and leaves entitlementCapUnit as it was. A
     * valid amount also clears usePercentEntitlement; in the speed branch, setCyclesEntitlement
     * has already done this.
     */
    protected void setCyclesEntitlementCap (final String amount, final String unit)
        throws VsInvalidDataException {
        
        if (VmCommandSyntax.isEmpty(amount)) {
            entitlementCapAmount = UNSPECIFIED_STRING;
        }
        else {
            String unitStr = unit;
            if (VmCommandSyntax.isEmpty(unit) || !VmCommandSyntax.isValidUnitCode (unitStr)) {
                unitStr = UNSPECIFIED_STRING;
            }

            if (VmCommandSyntax.isValidPositiveNumber(amount)) {
                usePercentEntitlement = false;
                entitlementCapAmount = amount;
                entitlementCapUnit = unitStr;
            }
            else {
                throw new VsInvalidDataException ("VM CPU entitlement: " + amount + unit);
            }
        }
}

protected void setPercentEntitlementCap (final String amount) 
        throws VsInvalidDataException {
        
        // An empty cap returns without touching either cap field.
        if (VmCommandSyntax.isEmpty(amount)) {
            return;
        } 
        
        if (VmCommandSyntax.isValidPercentage(amount) && isPercentEntitlement()){
            entitlementCapAmount = amount;
            entitlementCapUnit = UNSPECIFIED_STRING;
        } else {
            throw new VsInvalidDataException ("VM CPU entitlement Cap: " + amount + "%");
        }
    }

    public String getEntitlementCapAmount() {
        return entitlementCapAmount;
    }
    public String getEntitlementCapUnit() {
        return entitlementCapUnit;
    }

    /**
     * The size setters here and below share one rule: empty input stores the empty string, a value
     * accepted by isValidPositiveNumber is stored, and anything else throws with a message naming
     * the field.
     */
    protected void setMemorySize (final String size) throws VsInvalidDataException {
        if (VmCommandSyntax.isEmpty(size)) {
            memorySize = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidPositiveNumber(size)) {
            memorySize = size;
        }
        else {
            throw new VsInvalidDataException("VM memory amount: " + size);
        }
    }
    public String getMemorySize() {
        return memorySize;
    }

    /**
     * The unit setters here and below accept empty input or a value that passes isValidUnitCode;
     * anything else throws.
     */
    protected void setMemoryUnit(final String unit) 
        throws VsInvalidDataException {

        if (VmCommandSyntax.isEmpty(unit)) {
            memoryUnit = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidUnitCode(unit)){
            memoryUnit = unit;
        }
        else {
            throw new VsInvalidDataException ("VM memory unit: " + unit);
        }
    }
    public String getMemoryUnit() {
        return memoryUnit;
    }

    protected void setDynamicMemoryType(final String type) {
        // This is checked only by an assertion. With assertions disabled, any string is stored.
        assert(VmCommandSyntax.isValidDynMemType(type))
              : "Invalid dynamic memory type: " + type;
        dynamicMemType = type;
    }
    public String getDynamicMemoryType() {
        return dynamicMemType;
    }

    protected void setDynamicMemoryControl(final String allow) {
        // Only an assertion guards this, and addSetMemoryStepData passes only "1" or "0".
        assert ("1".equals(allow) || "0".equals(allow));
        dynamicMemControl = allow;
    }
    public String getDynamicMemoryControl() {
        return dynamicMemControl;
    }

    /**
     * The target start size is validated on its own. The target, min and max sizes are not
     * compared with each other or with memorySize.
     */
    protected void setTargetMemorySize(final String size) throws VsInvalidDataException {
        if (VmCommandSyntax.isEmpty(size)) {
            targetStartMemorySize = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidPositiveNumber(size)) {
            targetStartMemorySize = size;
        }
        else {
            throw new VsInvalidDataException("VM target memory amount: " + size);
        }
    }
    public String getTargetStartMemorySize() {
        return targetStartMemorySize;
    }
    protected void setTargetMemoryUnit(final String unit) 
        throws VsInvalidDataException {

        if (VmCommandSyntax.isEmpty(unit)) {
            targetStartMemoryUnit = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidUnitCode(unit)){
            targetStartMemoryUnit = unit;
        }
        else {
            throw new VsInvalidDataException ("VM target memory unit: " + unit);
        }
    }
    public String getTargetStartMemoryUnit() {
        return targetStartMemoryUnit;
    }

    /**
     * The minimum size is validated independently of the maximum size.
     */
    protected void setMinimumMemorySize(final String size) throws VsInvalidDataException {
        if (VmCommandSyntax.isEmpty(size)) {
            minMemorySize = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidPositiveNumber(size)) {
            minMemorySize = size;
        }
        else {
            throw new VsInvalidDataException("VM minimum memory amount: " + size);
        }
    }
    public String getMinimumMemorySize() {
        return minMemorySize;
    }
    protected void setMinimumMemoryUnit(final String unit) 
        throws VsInvalidDataException {

        if (VmCommandSyntax.isEmpty(unit)) {
            minMemoryUnit = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidUnitCode(unit)){
            minMemoryUnit = unit;
        }
        else {
            throw new VsInvalidDataException ("VM minimum memory unit: " + unit);
        }
    }
    public String getMinimumMemoryUnit() {
        return minMemoryUnit;
    }

    /**
     * The maximum size is validated independently of the minimum size.
     */
    protected void setMaximumMemorySize(final String size) throws VsInvalidDataException {
        if (VmCommandSyntax.isEmpty(size)) {
            maxMemorySize = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidPositiveNumber(size)) {
            maxMemorySize = size;
        }
        else {
            throw new VsInvalidDataException("VM maximum memory amount: " + size);
        }
    }
    public String getMaximumMemorySize() {
        return maxMemorySize;
    }
    protected void setMaximumMemoryUnit(final String unit) 
        throws VsInvalidDataException {

        if (VmCommandSyntax.isEmpty(unit)) {
            maxMemoryUnit = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidUnitCode(unit)){
            maxMemoryUnit = unit;
        }
        else {
            throw new VsInvalidDataException ("VM maximum memory unit: " + unit);
        }
    }
    public String getMaximumMemoryUnit() {
        return maxMemoryUnit;
    }

    public String getVcpuCount() {
        return vcpuCount;
    }

    /**
     * Returns null when the CPU step did not set it because pman lacks min/max CPU support.
     */
    public String getMaxVcpuCount() {
    	return maxVcpuCount;
    }

    public String getMinVcpuCount() {
    	return minVcpuCount;
    }

    /**
     * The count, min and max are each checked only as positive numbers; their relative order is
     * not checked.
     */
    protected void setVcpuCount(final String count) throws VsInvalidDataException {

        if (VmCommandSyntax.isEmpty(count)) {
            vcpuCount = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidPositiveNumber(count)) {
            vcpuCount = count;
        }
        else {
            throw new VsInvalidDataException ("VM CPU count: " + count);
        }
    }

    protected void setMaxVcpuCount(final String count) throws VsInvalidDataException {

        if (VmCommandSyntax.isEmpty(count)) {
            maxVcpuCount = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidPositiveNumber(count)) {
        	maxVcpuCount = count;
        }
        else {
            throw new VsInvalidDataException ("VM Max CPU count: " + count);
        }
    }

    protected void setMinVcpuCount(final String count) throws VsInvalidDataException {

        if (VmCommandSyntax.isEmpty(count)) {
        	minVcpuCount = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidPositiveNumber(count)) {
        	minVcpuCount = count;
        }
        else {
            throw new VsInvalidDataException ("VM Min CPU count: " + count);
        }
    }

    protected void setOsType(final String osType) throws VsInvalidDataException {

        if (VmCommandSyntax.isEmpty(osType)) {
            this.osType = UNSPECIFIED_STRING;
        }
        else if (VmCommandSyntax.isValidOsType(osType)) {
            this.osType = osType;
        }
        else {
            // Unlike the other setters, the message leaves out the rejected value.
            throw new VsInvalidDataException ("VM OS type");
        }
    }
    public String getOsType() {
        return osType;
    }
    public String getOsSpec() {
        // osLabel is not assigned anywhere in this class, so it is passed here as the empty
        // string.
        return VmCommandSyntax.getOsSpec(osType, osLabel);
    }

    /**
     * Counts the resources already built, whereas the static overloads count rows in the context
     * tables.
     */
    public int getStorageResourceCount() {
        return storageIO.size();
    }

    public int getNetworkResourceCount() {
        return networkIO.size();
    }

    public boolean hasAvioIoResources() {
        return hasAvioIoDevices;
    }

    /**
     * Clearing a list leaves hasAvioIoDevices unchanged.
     */
    protected void clearStorageResources() {
        storageIO.clear();    
    }
    protected void clearNetworkResources() {
        networkIO.clear();    
    }
    private void addResource(final String deviceType, final Resource resource) {
        if (NETWORK_DEVICE.equals(deviceType)) {
            networkIO.add(resource);
        }
        else {
            storageIO.add(resource);
        }
    }

    /**
     * The Resource constructor sets hasAvioIoDevices before isValid runs, so a rejected AVIO
     * resource still sets the flag. Validation uses the descriptor's current osType and AVIO
     * backing set.
     */
    protected void addIoResource(final String deviceType,  final String adapterType,
                                 final String backingType,  final String backingDevice,
                                 final String pciBusNum,    final String pciSlotNum,
                                 final String thirdArgument)
        throws VsInvalidDataException {

        Resource resource = new Resource(deviceType, adapterType, backingType, backingDevice,
                                         pciBusNum, pciSlotNum, thirdArgument);
        if (resource.isValid()) {
            addResource(deviceType, resource);
        }
        else {
            throw new VsInvalidDataException ("I/O resource: " + resource.getResourceSpec());
        }
    }

    /**
     * Appends one spec string per resource in list order.
     */
    private void addSpecs(ArrayList<Resource> fromList, ArrayList<String> toList) {
        Iterator<Resource> i = fromList.iterator();
        while (i.hasNext()) {
            Resource resource = i.next();
            toList.add(resource.getResourceSpec());
        }
    }
    /**
     * Storage specs come before network specs, and the list is sized to hold both exactly.
     */
    public ArrayList<String> getIoResourceSpecs()  {
        ArrayList<String> result = new ArrayList<String>(storageIO.size() + networkIO.size());
        addSpecs(storageIO, result);
        addSpecs(networkIO, result);
        return result;
    }

    /**
     * Returns a new list so callers cannot change networkIO; the Resource objects inside it are
     * shared.
     */
    public ArrayList<Resource> getNetworkResources()  {
        return new ArrayList<Resource>(networkIO);
    }
    public ArrayList<Resource> getStorageResources()  {
        return new ArrayList<Resource>(storageIO);
    }

    protected String getValue(String s) {
        // Maps empty or unspecified input to the empty string so every Resource field holds either
        // a real value or the marker.
        return (VmCommandSyntax.isEmpty(s) || VmCommandSyntax.isUnspecified(s))
               ? UNSPECIFIED_STRING 
               : s;
    }

    protected String getDebugValue(String s) {
        // Like getValue, but returns the readable "(unspecified)" instead of the empty string, for
        // debug output.
        return (VmCommandSyntax.isEmpty(s) || VmCommandSyntax.isUnspecified(s))
               ? "(unspecified)"
               : s;
    }


    /**
     * An inner, non-static class: it uses the outer getValue, osType, avioBackingDevices and
     * hasAvioIoDevices, so each Resource belongs to the descriptor that created it.
     */
    public class Resource {

        protected String deviceType;
        protected String adapterType;
        protected String pciBusNum;
        protected String pciSlotNum;
        protected String thirdArgument;

        protected String backingType;
        protected String backingDevice;

        public String getDeviceType() {
            return deviceType;
        }
        public String getAdapterType() {
            return adapterType;
        }
        public String getPciBusNumber() {
            return pciBusNum;
        }
        public String getPciSlotNumber() {
            return pciSlotNum;
        }
        public String getThirdAdapterArgument() {
            return thirdArgument;
        }
        public String getBackingType() {
            return backingType;
        }
        public String getBackingDevice() {
            return backingDevice;
        }

        /**
         * Leaves the PCI bus, slot and third argument unspecified.
         */
        public Resource(String deviceType,  
                        String adapterType,
                        String backingType, 
                        String backingDevice) {
            this(deviceType, adapterType, backingType, backingDevice,
                 UNSPECIFIED_STRING, UNSPECIFIED_STRING, UNSPECIFIED_STRING);
        }

        public Resource(String deviceType,  
                        String adapterType, 
                        String backingType, 
                        String backingDevice, 
                        String pciBusNum, 
                        String pciSlotNum,
                        String thirdArg) {

            // Every field is normalized through getValue, so a field is never left holding an
            // unspecified-style value.
            this.deviceType     = getValue(deviceType);
            this.adapterType    = getValue(adapterType);
            this.backingType    = getValue(backingType);
            this.backingDevice  = getValue(backingDevice);
            this.pciBusNum      = getValue(pciBusNum);
            this.pciSlotNum     = getValue(pciSlotNum);
            this.thirdArgument  = getValue(thirdArg);

            // The AVIO check uses the raw adapterType argument, not the normalized field.
            if (VmCommandSyntax.isAvioAdapter(adapterType)) {
                hasAvioIoDevices = true;
            }
        }
        public boolean isValid() {
            // The result depends on the descriptor's current osType and AVIO set, so it can change
            // if osType changes after construction.
            return (VmCommandSyntax.isIoResourceValid(deviceType, adapterType,
                                                      backingType, backingDevice,
                                                      pciBusNum, pciSlotNum, thirdArgument,
                                                      VmViewNode.isOsWindows(osType), avioBackingDevices));
        }
        public String getResourceSpec() {
            // Built from the normalized fields; initialize's error message reports a rejected
            // resource in this form.
            return  VmCommandSyntax.getIoResourceSpec(deviceType, adapterType, backingType, 
                                                      backingDevice, pciBusNum, pciSlotNum, thirdArgument);
        }
        public String getDebugSpec() {
            // Same layout as getResourceSpec, but unspecified fields appear as "(unspecified)".
            return  VmCommandSyntax.getIoResourceSpec(getDebugValue(deviceType),
                                                      getDebugValue(adapterType),
                                                      getDebugValue(backingType),
                                                      getDebugValue(backingDevice),
                                                      getDebugValue(pciBusNum),
                                                      getDebugValue(pciSlotNum),
                                                      getDebugValue(thirdArgument));
        }
    }

}
