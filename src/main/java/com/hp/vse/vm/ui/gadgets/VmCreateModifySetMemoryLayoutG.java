/*
 * Builds the guest-memory step of a VM create/modify wizard and checks what the user entered.
 * populate looks up the guest type chosen in the name step and seeds default sizes into the shared
 * Context once, tracked by a hidden marker field. It then lays out either a single size box or the
 * size box plus a hideable dynamic-memory section with start, minimum and maximum sizes. Every
 * input is stored in the Context under a fixed name, so the static getters and setters can read
 * and write values without an instance. getValidationErrors converts each amount to MB and applies
 * host limits on every pass. It keeps the last checked size and dynamic maximum in hidden fields,
 * so the softer limits are reported only when those values change.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.CheckBoxG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.SelectG;
import com.hp.vse.ui.glib.SpacerG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.notifiers.FocusInputNotifier;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.ShowNotifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.PmanViewNode.GuestType;
import com.hp.vse.vm.ui.ViewNode;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Wizard step layout; getContext, setCell, addBlankLine, addRequiredNote, addErrorToList and the
 * wizard, task and common string lookups used here are all inherited.
 */
public class VmCreateModifySetMemoryLayoutG extends VmCreateModifyStepLayoutG {

    /**
     * Host view used for physical memory size and its display forms, host minimum and maximum, and
     * lookup of the chosen guest type.
     */
    private final PmanViewNode pmanViewNode;
    
    /**
     * Gadget names are built by chaining prefixes and suffixes, so every field name is unique
     * within the Context that stores its value.
     */
    private static final String SET_MEMORY_LAYOUT_NAME = "SetMemory_layout";

    private static final String SELECT_MEMORY_LAYOUT_NAME =
        SET_MEMORY_LAYOUT_NAME + "_selectMemory";
    /**
     * Both suffixes are shared by the visible names and by the hidden copies below, which differ
     * only in their prefix.
     */
    private static final String MEM_SIZE_TE_SUFFIX = "_amountTextEdit";
    private static final String DYN_MAX_TE_SUFFIX = "_dynmax";
    /**
     * Protected because getFocusNotifier and the generated JavaScript both refer to the main size
     * box by this name.
     */
    protected static final String MEM_SIZE_TE_NAME =
        SELECT_MEMORY_LAYOUT_NAME + MEM_SIZE_TE_SUFFIX;
    private static final int MEM_SIZE_TE_WIDTH = 6;
    private static final String MEM_SIZE_UNITS_SB_SUFFIX = "_unitSelectBox";
    private static final String MEM_SIZE_UNITS_SB_NAME =
        MEM_SIZE_TE_NAME + MEM_SIZE_UNITS_SB_SUFFIX;

    /**
     * Hidden copies of the main size and the dynamic maximum, with their units, kept after each
     * validation pass so unchanged values can be told apart from new ones.
     */
    private static final String MEM_SIZE_HIDDEN_LAYOUT_NAME =
        SET_MEMORY_LAYOUT_NAME + "_hiddenLayout"; 
    private static final String MEM_SIZE_HIDDEN_NAME =
        MEM_SIZE_HIDDEN_LAYOUT_NAME + MEM_SIZE_TE_SUFFIX;
    private static final String MEM_SIZE_UNITS_HIDDEN_NAME =
        MEM_SIZE_HIDDEN_LAYOUT_NAME + MEM_SIZE_UNITS_SB_SUFFIX;
    private static final String DYN_MAX_HIDDEN_NAME =
        MEM_SIZE_HIDDEN_LAYOUT_NAME + DYN_MAX_TE_SUFFIX + MEM_SIZE_TE_SUFFIX;
    private static final String DYN_MAX_UNITS_HIDDEN_NAME =
        MEM_SIZE_HIDDEN_LAYOUT_NAME + DYN_MAX_TE_SUFFIX + MEM_SIZE_UNITS_SB_SUFFIX;
    
    /**
     * Name of the hidden marker that populate reads to decide whether default values still have to
     * be written.
     */
    private static final String MEM_INITIALIZED_HIDDEN_NAME =
        MEM_SIZE_HIDDEN_LAYOUT_NAME + "_initialized";

    private static final String MEM_SIZE_BOOT_TE_NAME =
        SELECT_MEMORY_LAYOUT_NAME + "_bootTextEdit";
    private static final String MEM_SIZE_BOOT_UNITS_SB_NAME =
        MEM_SIZE_BOOT_TE_NAME + MEM_SIZE_UNITS_SB_SUFFIX;
    private static final String MIN_DYN_MEM_SIZE_TE_NAME =
        SELECT_MEMORY_LAYOUT_NAME + "_minDynMemTE";
    private static final String MIN_DYN_MEM_SIZE_UNITS_SB_NAME =
        MIN_DYN_MEM_SIZE_TE_NAME + MEM_SIZE_UNITS_SB_SUFFIX;
    private static final String MAX_DYN_MEM_SIZE_TE_NAME =
        SELECT_MEMORY_LAYOUT_NAME + "_maxDynMemTE";
    private static final String MAX_DYN_MEM_SIZE_UNITS_SB_NAME =
        MAX_DYN_MEM_SIZE_TE_NAME + MEM_SIZE_UNITS_SB_SUFFIX;
    private static final String ENABLE_DYN_MEM_CB_NAME =
        SELECT_MEMORY_LAYOUT_NAME + "dynMemCB";
    
    private static final String ENABLE_GUEST_DYN_MEM_CB_NAME =
        SELECT_MEMORY_LAYOUT_NAME + "guestDynMemCB";
    
    /**
     * Marker values: populate writes defaults only when the stored marker is not INITIALIZED, and
     * initializeInputFields stores NOT_INITIALIZED to force that again.
     */
    private static final String INITIALIZED = "INITIALIZED";
    private static final String NOT_INITIALIZED = "";
    
    /**
     * Passed to the spacer that sits to the left of the dynamic-memory fields, so they appear
     * indented under their checkbox.
     */
    private static final int DYN_MEM_INDENT = 20;
    
    // Hidden gadgets for guest memory settings.
    private HiddenInputG hiddenMemAmount;
    private HiddenInputG hiddenMemUnits;
    private HiddenInputG hiddenDynMaxAmount;
    private HiddenInputG hiddenDynMaxUnits;
    /**
     * Marker gadget; it is created with INITIALIZED as its value.
     */
    private HiddenInputG initialized;
    
    
    public VmCreateModifySetMemoryLayoutG(
        Context context, 
        String name,
        final PmanViewNode pmanViewNode) {

        // Only stores the host view; the gadgets are built later by populate, each time it is
        // called.
        super(context,name,1);
        this.pmanViewNode = pmanViewNode;
    }
    
    @Override
    public void populate(Gadget g) {
        int row = 0;
        Context context = getContext();
        // The guest OS type comes from the earlier name step, so the defaults and the layout both
        // depend on that choice.
        String osTypeStr = VmCreateModifySetNameLayoutG.getOsType(context);
        GuestType osType =
            pmanViewNode.getSupportedGuestType(osTypeStr);
        
        // Defaults are written at most once per initialization cycle, so values the user has
        // already typed are not replaced when the step is shown again.
        if (!INITIALIZED.equals(getInitialized(context))) {
            initializeMemFields(context, osType);
            setInitialized(context,INITIALIZED);
        }
        
        // Guests with dynamic memory get the extra section; the others get the plain size box, and
        // their dynamic checkboxes are cleared.
        if (osType.supportsDynamicMemory()) {
            row = addRamDynTypeDriverOlad(row, osType);
        } else {
            // Clearing both checkboxes makes getEnableDynamicMem return false, so
            // getValidationErrors skips every dynamic-memory check for this guest.
            clearDynamicMemSettings(getContext());
            row = addRamDynTypeNone(row, osType);
        }
        // row is advanced after each call, so the hidden fields, blank line and required note each
        // take their own row after the tables.
        addHiddenMemoryFields(row++);
        addBlankLine(row++);
        addRequiredNote(row++);
    }
    
    /**
     * Static layout: host memory and recommended size rows, then a single size box that has no
     * notifier attached.
     */
    private int addRamDynTypeNone(int row, GuestType osType) {
        DetailTableG table = new DetailTableG(getContext(), getName() + "_detailTable", 2);
        addMemoryOnPman(table, osType);
        addMemoryAmountBox(table);
        setCell(row++, 0, table);
        return row;
    }
    
    /**
     * Dynamic layout: the main size box carries a notifier that copies its value into the dynamic
     * maximum as the user types. The box is followed by the enable checkbox and the dynamic
     * section that the checkbox shows or hides.
     */
    private int addRamDynTypeDriverOlad(int row, GuestType osType) {
        Context context = getContext();
        DetailTableG table = new DetailTableG(context, getName() + "_detailTable", 2);
        addMemoryOnPman(table, osType);
        
        String label = getWizardString("SetMemoryStep.ram_size.label");
        Notifier memSizeNotifier = new UpdateDynMaxNotifier(osType.getRecommendedMemSize(),
            osType.getMinimumMemSize(), osType.getMaximumMemSize());
        addMemoryAmountBox(table, label, MEM_SIZE_TE_NAME, MEM_SIZE_UNITS_SB_NAME, 
            memSizeNotifier);
        
        label = getWizardString("SetMemoryStep.EnableDynMem.label");
        // The checkbox is built selected, so the dynamic section starts visible unless getSelected
        // reports otherwise.
        CheckBoxG checkbox = new CheckBoxG(context, ENABLE_DYN_MEM_CB_NAME, label, true);
        LayoutG dynLayout = createDynamicMemLayout(osType);
        // An inline display:none hides the section on first render whenever the checkbox is
        // unselected, so the page matches the checkbox state before any click.
        if (!checkbox.getSelected()) {
            dynLayout.addTableAttr("style", "display:none");
        }
        // The show and hide notifiers act on the section by its gadget name, so the name given in
        // createDynamicMemLayout must not change independently.
        checkbox.addSelectNotifier(new ShowNotifier(dynLayout.getName()));
        checkbox.addDeselectNotifier(new HideNotifier(dynLayout.getName()));
        
        setCell(row++, 0, table);
        addBlankLine(row++);
        setCell(row++, 0, checkbox);
        setCell(row++, 0, dynLayout);
        return row;
    }
    
    private LayoutG createDynamicMemLayout(GuestType osType) {
        // Two-column borderless grid: column 0 of the first row holds the indent spacer, and
        // column 1 holds the table and, one row below, the guest-control checkbox.
        LayoutG layout = new LayoutG(getContext(), getName() + "_dynMemLayout", 2, false);
        layout.addTableAttr("border", "0");
        layout.addTableAttr("cellpadding", "0");
        layout.addTableAttr("cellspacing", "0");
        int row = 0;
        DetailTableG table = new DetailTableG(getContext(), getName() + "_dynTable", 2);
        String label = getWizardString("SetMemoryStep.ram_dyn_target_start.label");
        // None of the dynamic boxes gets a notifier; only the main size box drives an update, into
        // the maximum.
        addMemoryAmountBox(table, label, MEM_SIZE_BOOT_TE_NAME, MEM_SIZE_BOOT_UNITS_SB_NAME, null);
        label = getWizardString("SetMemoryStep.ram_dyn_min.label");
        addMemoryAmountBox(table, label, MIN_DYN_MEM_SIZE_TE_NAME,
            MIN_DYN_MEM_SIZE_UNITS_SB_NAME, null);
        label = getWizardString("SetMemoryStep.ram_dyn_max.label");
        addMemoryAmountBox(table, label, MAX_DYN_MEM_SIZE_TE_NAME,
            MAX_DYN_MEM_SIZE_UNITS_SB_NAME, null);
        label = getWizardString("SetMemoryStep.AllowDynamicGuestMem.label");
        CheckBoxG checkbox =
            new CheckBoxG(getContext(), ENABLE_GUEST_DYN_MEM_CB_NAME, label, false);
        
        layout.setCell(row, 0, new SpacerG(getContext(), layout.getName() + "_spacer", 4,
            DYN_MEM_INDENT));
        layout.setCell(row++, 1, table);
        layout.setCell(row++, 1, checkbox);
        return layout;
    }
    
    /**
     * Puts focus on the main size box by its fixed name; being static, it can be used without
     * building this layout.
     */
    public static final Notifier getFocusNotifier() {
        return new FocusInputNotifier(MEM_SIZE_TE_NAME, true);
    }

    private void addMemoryAmountBox(DetailTableG table,
        String label, String teName, String unitsSelectName, Notifier modifyNotifier) {
        // Each amount row pairs a text box with a G/M units select, labelled in the detail table.
        Gadget amountEdit = createMemoryEdit(teName, unitsSelectName, modifyNotifier);
        table.addRow(label, amountEdit);
    }

    private void addMemoryAmountBox(DetailTableG table) {
        String amtLabel = getWizardString("SetMemoryStep.SpecifyMemory.label");
        addMemoryAmountBox(table, amtLabel, MEM_SIZE_TE_NAME, MEM_SIZE_UNITS_SB_NAME, null);
    }

    private void addHiddenMemoryFields(int row) { 
        Context context = getContext();
        LayoutG layout = new LayoutG(context, MEM_SIZE_HIDDEN_LAYOUT_NAME, 5);
        // col starts at -1 so that the pre-increment places the five hidden inputs in columns 0
        // through 4 of the five-column layout.
        int col = -1;
        hiddenMemAmount = new HiddenInputG(context, MEM_SIZE_HIDDEN_NAME, "");
        layout.setCell(0, ++col, hiddenMemAmount);
        hiddenMemUnits = new HiddenInputG(context, MEM_SIZE_UNITS_HIDDEN_NAME, "");
        layout.setCell(0, ++col, hiddenMemUnits);
        hiddenDynMaxAmount = new HiddenInputG(context, DYN_MAX_HIDDEN_NAME, "");
        layout.setCell(0, ++col, hiddenDynMaxAmount);
        hiddenDynMaxUnits = new HiddenInputG(context, DYN_MAX_UNITS_HIDDEN_NAME, "");
        layout.setCell(0, ++col, hiddenDynMaxUnits);
        // The marker gadget is given INITIALIZED as its value, the value populate compares against
        // before writing defaults.
        initialized = new HiddenInputG(context, MEM_INITIALIZED_HIDDEN_NAME, INITIALIZED);
        layout.setCell(0, ++col, initialized);
        setCell(row, 0, layout);
    }

    private void addMemoryOnPman(DetailTableG table, GuestType osType) {
        String physicalLabel = getWizardString("SetMemoryStep.Physical.label");
        // First row shows the host's physical memory as formatted by the host view.
        String physicalValue = pmanViewNode.getDisplayMemSize();
        table.addRow(physicalLabel, physicalValue);

        // The label pattern takes the localized guest type name as its single argument.
        MessageFormat labelFmt =
            new MessageFormat(getWizardString("SetMemoryStep.RecommendedMem.label"));
        String label =
            labelFmt.format(new Object[] { osType.getDisplayGuestType(getContext().getLocale())});
        table.addRow(label,
            osType.getDisplayRecommendedMemSize(getContext().getLocale(), 1));
    }

    /**
     * Writes the defaults for the given guest type, then resets the marker so the next populate
     * writes them again for whatever guest type is current.
     */
    public static void initializeInputFields(Context context, GuestType osType) {
        initializeMemFields(context, osType);
        setInitialized(context, NOT_INITIALIZED);
    }
    
    public static void initializeMemFields(Context context, GuestType osType) {
        // Initialize ram_size and ram_max settings from recommended size.
        int defaultMemSize = osType.getRecommendedMemSize();
        String defaultMemSizeStr;
        String defaultUnitsStr;

        // A whole number of GB is shown in G, anything else in M; for example 2048 becomes "2" G
        // and 1536 stays "1536" M.
        if ((defaultMemSize % 1024) == 0) {
            defaultMemSizeStr = Integer.toString(defaultMemSize / 1024);
            defaultUnitsStr = "G";
        } else {
            defaultMemSizeStr = Integer.toString(defaultMemSize);
            defaultUnitsStr = "M";
        }
        
        // Set the minimum dynamic memory to the OS minimum memory setting,
        // in GB when it is a whole number of GB
        int minMemSize = osType.getMinimumMemSize();
        String minMemSizeStr;
        String minMemUnitsStr;
        // Same rule for the minimum, written the other way round; for example 512 gives "512" M,
        // 3072 gives "3" G and 1500 gives "1500" M.
        if (minMemSize < 1024 || ((minMemSize % 1024) != 0)) {
            minMemSizeStr = Integer.toString(minMemSize);
            minMemUnitsStr = "M";
        } else {
            minMemSizeStr = Integer.toString(minMemSize / 1024);
            minMemUnitsStr = "G";
        }
        // The main size, start size and dynamic maximum all start at the recommended size, so a
        // fresh form passes the maximum-versus-size check.
        setMemSize(context, defaultMemSizeStr);
        setMemSizeUnits(context, defaultUnitsStr);
        
        // Set ram_dyn_target_start to recommended size.
        setDynTargetStartMemSize(context, defaultMemSizeStr);
        setDynTargetStartMemSizeUnits(context, defaultUnitsStr);
        
        // Set enable dynamic memory
        setEnableDynamicMem(context, true);
        
        // Set allow dynamic guest control
        setAllowGuestDynamicMemControl(context, false);
        
        // ram_dyn_min to minimum memory
        setMinMemSize(context, minMemSizeStr);
        setMinMemSizeUnits(context, minMemUnitsStr);

        // ram_dyn_max to recommended size.
        setMaxMemSize(context, defaultMemSizeStr);
        setMaxMemSizeUnits(context, defaultUnitsStr);

        // Set hidden memory fields 
        setHiddenMemSize(context, defaultMemSizeStr);
        setHiddenMemSizeUnits(context, defaultUnitsStr);
        setHiddenDynMax(context, defaultMemSizeStr);
        setHiddenDynMaxUnits(context, defaultUnitsStr);
    }
    
    public static void clearDynamicMemSettings(Context context) {
        // Only the two checkboxes change; the sizes entered for dynamic memory stay in the
        // Context.
        setEnableDynamicMem(context, false);
        setAllowGuestDynamicMemControl(context, false);
    }

    /**
     * These accessors read and write the field values in the Context by gadget name, so they work
     * before or after populate and without an instance.
     */
    public static String getMemSize(Context context) {
        return TextEditG.get(context, MEM_SIZE_TE_NAME);
    }

    protected static void setMemSize(Context context, String size) {
        TextEditG.set(context, MEM_SIZE_TE_NAME, size);
    }
    
    public static String getMemSizeUnits(Context context) {
        return SelectG.get(context, MEM_SIZE_UNITS_SB_NAME);
    }
    
    protected static void setMemSizeUnits(Context context, String units) {
        SelectG.set(context, MEM_SIZE_UNITS_SB_NAME, units);
    }
    
    public static String getHiddenMemSize(Context context) {
        return HiddenInputG.get(context, MEM_SIZE_HIDDEN_NAME);
    }

    protected static void setHiddenMemSize(Context context, String size) {
        HiddenInputG.set(context, MEM_SIZE_HIDDEN_NAME, size);
    }
    
    public static String getHiddenMemSizeUnits(Context context) {
        return HiddenInputG.get(context, MEM_SIZE_UNITS_HIDDEN_NAME);
    }
    
    protected static void setHiddenMemSizeUnits(Context context, String units) {
        HiddenInputG.set(context, MEM_SIZE_UNITS_HIDDEN_NAME, units);
    }
    
    public static String getHiddenDynMax(Context context) {
        return HiddenInputG.get(context, DYN_MAX_HIDDEN_NAME);
    }

    protected static void setHiddenDynMax(Context context, String size) {
        HiddenInputG.set(context, DYN_MAX_HIDDEN_NAME, size);
    }
    
    public static String getHiddenDynMaxUnits(Context context) {
        return HiddenInputG.get(context, DYN_MAX_UNITS_HIDDEN_NAME);
    }
    
    protected static void setHiddenDynMaxUnits(Context context, String units) {
        HiddenInputG.set(context, DYN_MAX_UNITS_HIDDEN_NAME, units);
    }
    
    /**
     * Private because only populate needs the marker; changing it goes through setInitialized or
     * initializeInputFields.
     */
    private static String getInitialized(Context context) {
        return HiddenInputG.get(context, MEM_INITIALIZED_HIDDEN_NAME);
    }
    
    protected static void setInitialized(Context context, String val) {
        HiddenInputG.set(context, MEM_INITIALIZED_HIDDEN_NAME, val);
    }
    
    public static boolean getEnableDynamicMem(Context context) {
        return CheckBoxG.isSelected(context, ENABLE_DYN_MEM_CB_NAME);
    }

    protected static void setEnableDynamicMem(Context context, boolean enable) {
        CheckBoxG.setSelected(context, ENABLE_DYN_MEM_CB_NAME, enable);
    }
    
    public static String getDynTargetStartMemSize(Context context) {
        return TextEditG.get(context, MEM_SIZE_BOOT_TE_NAME);
    }
    
    protected static void setDynTargetStartMemSize(Context context, String size) {
        TextEditG.set(context, MEM_SIZE_BOOT_TE_NAME, size);
    }
    
    public static String getDynTargetStartMemSizeUnits(Context context) {
        return SelectG.get(context, MEM_SIZE_BOOT_UNITS_SB_NAME);
    }

    protected static void setDynTargetStartMemSizeUnits(Context context, String units) {
        SelectG.set(context, MEM_SIZE_BOOT_UNITS_SB_NAME, units);
    }
    
    public static boolean getAllowGuestDynamicMemControl(Context context) {
        return CheckBoxG.isSelected(context, ENABLE_GUEST_DYN_MEM_CB_NAME);
    }
    
    protected static void setAllowGuestDynamicMemControl(Context context, boolean enable) {
        CheckBoxG.setSelected(context, ENABLE_GUEST_DYN_MEM_CB_NAME, enable);
    }
    
    public static String getMinMemSize(Context context) {
        return TextEditG.get(context, MIN_DYN_MEM_SIZE_TE_NAME);
    }
    
    protected static void setMinMemSize(Context context, String size) {
        TextEditG.set(context, MIN_DYN_MEM_SIZE_TE_NAME, size);
    }
    
    public static String getMinMemSizeUnits(Context context) {
        String fldName = MIN_DYN_MEM_SIZE_UNITS_SB_NAME;
        return SelectG.get(context, fldName);
    }
    
    protected static void setMinMemSizeUnits(Context context,String units) {
        SelectG.set(context, MIN_DYN_MEM_SIZE_UNITS_SB_NAME, units);
    }
    
    public static String getMaxMemSize(Context context) {
        return TextEditG.get(context, MAX_DYN_MEM_SIZE_TE_NAME);
    }
    
    protected static void setMaxMemSize(Context context, String size) {
        TextEditG.set(context, MAX_DYN_MEM_SIZE_TE_NAME, size);
    }
    
    public static String getMaxMemSizeUnits(Context context) {
        return SelectG.get(context, MAX_DYN_MEM_SIZE_UNITS_SB_NAME);
    }
    
    protected static void setMaxMemSizeUnits(Context context,String units) {
        SelectG.set(context, MAX_DYN_MEM_SIZE_UNITS_SB_NAME, units);
    }

    /**
     * Hard host limits are checked on every call. The OS and physical limits for the main size,
     * and the dynamic maximum against that size, are checked only when the value differs from its
     * hidden copy, so repeating an unchanged entry gets past those checks.
     */
    @Override
    public ArrayList getValidationErrors() {
        Context context = getContext();
        // Errors accumulate, so one pass can report several dynamic-memory problems together.
        ArrayList errors = new ArrayList();
        String osTypeStr = VmCreateModifySetNameLayoutG.getOsType(context);
        
        GuestType osType = pmanViewNode.getSupportedGuestType(osTypeStr);

        try {
            String enteredMemSize = getMemSize(context);
            String enteredUnits = getMemSizeUnits(context);
            
            // Amounts are normalized to MB; for example "4" with "G" gives 4096. An invalid entry
            // adds its message and throws, which skips every later check.
            int ram_size = convertToMB(enteredMemSize, enteredUnits, errors,
                "CreateVm.MemSize.invalidError.fmt");
            
            int osMin = osType.getMinimumMemSize();
            int hardMin = pmanViewNode.getMinimumMemSize(); 
            int hardMax = pmanViewNode.getMaximumMemSize();
            int osMax = osType.getMaximumMemSize();
            int physMax = pmanViewNode.getMemSize();
            
            // Host minimum and maximum cannot be passed by resubmitting; the softer checks in
            // checkForOverride run only when the size is within them.
            if (ram_size < hardMin) {
                addErrorToList(errors, "CreateVm.MemSize.hardMinError.fmt",
                              new Object[] { pmanViewNode.getDisplayMinimumMemSize() } );
            } else if (ram_size > hardMax) {
                addErrorToList(errors, "CreateVm.MemSize.hardMaxError.fmt",
                              new Object[] { pmanViewNode.getDisplayMaximumMemSize() } );
            } else {
                checkForOverride(enteredMemSize, enteredUnits, ram_size, osMin, osMax, physMax,
                    osType, errors);
            }
            
            // remember the entered values so an unchanged size is not checked again
            setHiddenMemSize(context, enteredMemSize);
            // Because this follows the size checks, a size that just drew a soft error is stored
            // here and passes on the next submit if left as it is.
            setHiddenMemSizeUnits(context, enteredUnits);
            
            // The dynamic checks depend on the checkbox value in the Context, which
            // clearDynamicMemSettings sets to false for guests without dynamic memory.
            boolean isDynamicMemEnabled = getEnableDynamicMem(context);
            if (isDynamicMemEnabled) {
                // The start size must be within the OS minimum and at most the main size; for
                // example, with a 4096 MB size, a start of 5 G (5120) is reported.
                int ram_dyn_target_start=
                    convertToMB(getDynTargetStartMemSize(context),
                                getDynTargetStartMemSizeUnits(context),
                                errors,
                                "CreateVm.TargetMemSize.invalidError.fmt");

                if (ram_dyn_target_start < osMin) {
                    String displayMin = osType.getDisplayMinimumMemSize(context.getLocale());
                    String displayOsType = osType.getDisplayGuestType(context.getLocale());
                    addErrorToList(errors, "CreateVm.TargetMemSize.osMinError.fmt",
                                  new Object[] { displayMin,
                                                  displayOsType }
                    );
                }
                if (ram_dyn_target_start > ram_size) {
                    addErrorToList(errors, "CreateVm.TargetMemSize.maxError.fmt",
                                  new Object[] { formatMemValue(ram_size, enteredUnits) } );
                }
                
                int ram_dyn_min=
                    convertToMB(getMinMemSize(context),
                            getMinMemSizeUnits(context), 
                            errors, 
                            "CreateVm.MinimumMemSize.invalidError.fmt");

                String enteredDynMax = getMaxMemSize(context);
                String enteredDynMaxUnits = getMaxMemSizeUnits(context);
                
                int ram_dyn_max=
                    convertToMB(enteredDynMax, enteredDynMaxUnits,
                                errors, "CreateVm.MaximumMemSize.invalidError.fmt");
                // The minimum is checked against the maximum, the main size and both OS limits,
                // and each failing rule adds its own message.
                if (ram_dyn_min > ram_dyn_max) {
                    addErrorToList(errors, "CreateVm.MinimumMemSize.maxError.ram_dyn_max.fmt",
                                  null);
                }
                if (ram_dyn_min > ram_size) {
                    addErrorToList(errors, "CreateVm.MinimumMemSize.maxError.ram_size.fmt",
                                  new Object[] { formatMemValue(ram_size, enteredUnits) } );
                }
                if (ram_dyn_min > osMax) {
                    String displayMax = osType.getDisplayMaximumMemSize(context.getLocale(), 1);
                    String displayOsType = osType.getDisplayGuestType(context.getLocale());
                    addErrorToList(errors, "CreateVm.MinimumMemSize.maxError.osMax.fmt",
                                  new Object[] { displayMax,
                                                  displayOsType }
                    );
                }
                if (ram_dyn_min < osMin) {
                    String displayMin = osType.getDisplayMinimumMemSize(context.getLocale());
                    String displayOsType = osType.getDisplayGuestType(context.getLocale());
                    addErrorToList(errors, "CreateVm.MinimumMemSize.osMinError.fmt",
                                  new Object[] { displayMin,
                                                  displayOsType }
                    );
                }
                // The maximum must lie between the OS minimum and the OS maximum, and these checks
                // run on every pass.
                if (ram_dyn_max < osMin) {
                    String displayMin = osType.getDisplayMinimumMemSize(context.getLocale());
                    String displayOsType = osType.getDisplayGuestType(context.getLocale());
                    addErrorToList(errors, "CreateVm.MaximumMemSize.osMinError.fmt",
                                  new Object[] { displayMin,
                                                  displayOsType }
                    );
                }
                if (ram_dyn_max > osMax) {
                    String displayMax = osType.getDisplayMaximumMemSize(context.getLocale(), 1);
                    String displayOsType = osType.getDisplayGuestType(context.getLocale());
                    addErrorToList(errors, "CreateVm.MaximumMemSize.maxError.osMax.fmt",
                                  new Object[] { displayMax,
                                                  displayOsType }
                    );
                }
                // These hold the maximum as stored by the previous pass, or the defaults from
                // initializeMemFields.
                String hiddenDynMax = getHiddenDynMax(context);
                String hiddenDynMaxUnits = getHiddenDynMaxUnits(context);
                
                /*
                 * olstar dynamic memory enforces no limit for the maximum (ram_dyn_max) 
                 * so we do not need to check it
                 */
                if (!osType.supportsOlstarMemory()) {
                    // Example: size 4 G and maximum 8 G newly typed gives 8192 > 4096, which is
                    // reported; submitting the same 8 G again matches the hidden copy and passes.
                    if ((!enteredDynMax.equals(hiddenDynMax)) 
                        || (!enteredDynMaxUnits.equals(hiddenDynMaxUnits))) {
                        if (ram_dyn_max > ram_size) {
                            String displayMax = formatMemValue(ram_size, enteredUnits);
                            String displayOsType = osType.getDisplayGuestType(context.getLocale());
                            addErrorToList(errors, "CreateVm.MaximumMemSize.maxError.ramSize.fmt",
                                new Object[] { displayMax, displayOsType });
                        }
                    }
                }
                
                // remember the entered dynamic maximum so an unchanged value is not checked again
                setHiddenDynMax(context, enteredDynMax);
                setHiddenDynMaxUnits(context, enteredDynMaxUnits);
            }
        } catch (NumberFormatException ex) {
            // The invalid number has already been reported.
        }
        
        // An empty list means the step passed.
        return errors;
    }

    /**
     * Converts memory input from MB or GB to MB (int)
     * 
     * @param memSize String of memory value to be converted
     * @param memUnits String indicating units (MB or GB)
     * @param errors List to hold errors
     * @param msgKey String message key
     * @return int memSizeValue Memory Value converted to MB
     * 
     * @throws java.lang.NumberFormatException
     */
    private int convertToMB(String memSize, String memUnits, List errors, String msgKey)
        throws NumberFormatException {
        // If user enters a number like 2.5 GB, they'll get an invalid number 
        // warning:
        if (!VmCommandSyntax.isValidPositiveNumber(memSize)) {
            // The message key is chosen by the caller, so each field reports its own
            // invalid-number text.
            addErrorToList(errors, msgKey, null);
            throw new NumberFormatException(); /* Mainly as a flag */
        }

        // Integer.parseInt throws NumberFormatException for digits beyond the int range, which the
        // caller's catch also absorbs.
        int memSizeValue = Integer.parseInt(memSize);

        // Only "G" is scaled by 1024; any other unit string is taken as MB.
        if (memUnits.equals("G")) {
            memSizeValue = memSizeValue * 1024;
        }
        
        return memSizeValue;
    }
    
    private String formatMemValue(int memSize, String memUnits) {
        // Chooses the display-unit flag from the units the user picked: 1 for "G", 0 otherwise.
        int units = memUnits.equals("G") ? 1 : 0;
        return ViewNode.formatMemSize(getContext().getLocale(), memSize, units);
    }
    
    public void checkForOverride(String memSize, 
                                 String units, 
                                 int memSizeInMB, 
                                 int osMin, 
                                 int osMax, 
                                 int physMax,
                                 GuestType osType,
                                 ArrayList errors) {
        Context context = getContext();
        
        // The hidden copies hold what was seen on the previous validation pass, or the initialized
        // defaults.
        String hiddenMemSize = getHiddenMemSize(context);
        String hiddenUnits = getHiddenMemSizeUnits(context);

        // The check runs only when the number text or the units changed, so an entry rejected once
        // is accepted if submitted again unchanged.
        if ((!memSize.equals(hiddenMemSize))
            || (!units.equals(hiddenUnits))) {
            // The message names static or dynamic memory according to the guest type, using a task
            // string looked up by key.
            String memTypeKey = 
                "CreateVm.MemSize" + (osType.supportsDynamicMemory() ? ".dynamic" : ".static");
            String memTypeStr = getTaskString(memTypeKey);
            // Only the first failing limit is reported, in the order OS minimum, physical memory,
            // then OS maximum.
            if (memSizeInMB < osMin) {
                String displayMin = osType.getDisplayMinimumMemSize(context.getLocale());
                String displayOsType = osType.getDisplayGuestType(context.getLocale());
                Object args[] = {
                    displayMin,
                    displayOsType,
                    memTypeStr
                };
                addErrorToList(errors, "CreateVm.MemSize.osMinError.fmt", args);
            } else if (memSizeInMB > physMax) {
                String displayMax;
                // The MB form is used when the user typed MB or the host size is not a whole
                // number of GB; for example, 8192 MB entered in G shows the GB form, while 8000 MB
                // shows MB.
                if ("M".equals(units) || ((physMax % 1024) != 0)) {
                    displayMax = pmanViewNode.getDisplayMemSizeInMB();
                } else {
                    displayMax = pmanViewNode.getDisplayMemSize();
                }
                Object args[] = {
                    displayMax,
                    memTypeStr
                };
                addErrorToList(errors, "CreateVm.MemSize.physMaxError.fmt", args);
            } else if (memSizeInMB > osMax) {
                // Same choice of unit for the OS maximum: 0 selects MB when the user typed MB or
                // the limit is not a whole number of GB, otherwise 1.
                int displayUnits = "M".equals(units) || ((osMax % 1024) != 0) ? 0 : 1;
                String displayMax = osType.getDisplayMaximumMemSize(context.getLocale(),
                    displayUnits);
                String displayOsType = osType.getDisplayGuestType(context.getLocale());
                Object args[] = {
                    displayMax,
                    displayOsType,
                    memTypeStr
                };
                addErrorToList(errors, "CreateVm.MemSize.osMaxError.fmt", args);
            }
        }
    }
    
    /*
     * memory input is a single amount box with another box to the right for units
     */
    private Gadget createMemoryEdit(String teName, String unitSelectName, Notifier modifyNotifier) {
        Context context = getContext();
        TextEditG amountBox = new TextEditG(context, teName, " ", MEM_SIZE_TE_WIDTH,
            MEM_SIZE_TE_WIDTH);
        SelectG unitSelect = new SelectG(context, unitSelectName, "", 1);
        // The option values "G" and "M" are the unit strings that convertToMB and the initializer
        // use.
        unitSelect.addOption(getCommonString("Units.GB"), "G");
        unitSelect.addOption(getCommonString("Units.MB"), "M");
        // The notifier's script is generated once and attached both to key release in the amount
        // box and to changes of the unit select, so either edit fires it.
        if (modifyNotifier != null) {
            String js = modifyNotifier.emit();
            amountBox.addAttribute("onkeyup", js);
            unitSelect.setOnchangeJS(js);
        }
        // The text box and the select are grouped under the text box name plus "_amt", so they
        // render together as one row value.
        StringG group = new StringG(context, teName + "_amt", amountBox);
        group.append(unitSelect);
        return group;
    }
    
    private class UpdateDynMaxNotifier implements Notifier {

        public UpdateDynMaxNotifier(int recMem, int osMin, int osMax) {}
        
        /**
         * Returns client-side script that copies the main size and its units into the
         * dynamic-maximum box and select, using the fixed gadget names.
         */
        public String emit() {
            String js =
                "{ setValue('" + MAX_DYN_MEM_SIZE_TE_NAME + "'" +
                ", getValue('" + MEM_SIZE_TE_NAME + "'));" +
                "setValue('" + MAX_DYN_MEM_SIZE_UNITS_SB_NAME + "'" +
                ", getValue('" + MEM_SIZE_UNITS_SB_NAME + "'));" +
                "}";
            return js;
        }
    }
}
