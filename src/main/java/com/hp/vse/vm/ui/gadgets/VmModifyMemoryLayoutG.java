package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.BreakableStringG;
import com.hp.vse.ui.glib.CheckBoxG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.Javascript;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.SelectG;
import com.hp.vse.ui.glib.SpacerG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.ShowNotifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmModifyMemoryController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmMemoryParameters;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Composite gadget that displays the VM memory including a data entry field
 * and pull-down menu to input memory value and its units, plus dynamic memory
 * settings when the guest OS supports them.
 */
public class VmModifyMemoryLayoutG extends VmKeepAliveLayoutG
{
    /** Expected width of command preview box for non-dynamic memory */
    private static final int PREVIEW_WIDTH = 80;

    /** Expected width of command preview box for dynamic memory */
    private static final int DYNMEM_PREVIEW_WIDTH = 140;

    /** Maximum allowed length of command preview box */
    private static final int PREVIEW_MAX_WIDTH = 1024;

    /** Max command length, allowing for flags */
    private static final int MAX_COMMAND_LENGTH = 190;

    /** Max width allowed for vm name */
    private static final int MAX_NAME_WIDTH = 834;

    /** Bundle with our labels, etc */
    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    /** Bundle with common labels, etc */
    private static final String COMMONBUNDLE =
        "com.hp.vse.vm.ui.gadgets.VMCommon";

    /** Cached bundle */
    private ResourceBundle bundle;
    /** Cached common bundle */
    private ResourceBundle commonBundle;

    /** Root name for this gadget */
    private static final String MOD_MEMORY_LAYOUT_NAME = "ModMemory_layout";

    /** Suffix of memory size edit box */
    private static final String MEM_SIZE_TE_SUFFIX = "_amtTE";

    /** Memory size edit field name */
    private static final String MEM_SIZE_TE_NAME =
        MOD_MEMORY_LAYOUT_NAME + MEM_SIZE_TE_SUFFIX;

    /** Width of memory amount edit box */
    private static final int MEM_SIZE_TE_WIDTH = 6;

    /** Suffix of memory size units select box */
    private static final String MEM_SIZE_UNITS_SB_SUFFIX = "_unitSB";

    /** Memory size units select box name */
    private static final String MEM_SIZE_UNITS_SB_NAME =
        MOD_MEMORY_LAYOUT_NAME + MEM_SIZE_UNITS_SB_SUFFIX;

    /** Memory target text box name */
    private static final String MEM_TARGET_SIZE_TE_NAME =
        MOD_MEMORY_LAYOUT_NAME + "_targetTE";

    /** Memory target size units select box name */
    private static final String MEM_TARGET_SIZE_UNITS_SB_NAME =
        MOD_MEMORY_LAYOUT_NAME + "_targetTE" + MEM_SIZE_UNITS_SB_SUFFIX;

    /** Memory target start text box name */
    private static final String MEM_TARGET_START_SIZE_TE_NAME =
        MOD_MEMORY_LAYOUT_NAME + "_targetStartTE";

    /** Memory target start size units select box name */
    private static final String MEM_TARGET_START_SIZE_UNITS_SB_NAME =
        MOD_MEMORY_LAYOUT_NAME + "_targetStartTE" + MEM_SIZE_UNITS_SB_SUFFIX;

    /** Dynammic memory minimum text box name */
    private static final String MIN_DYN_MEM_SIZE_TE_NAME =
        MOD_MEMORY_LAYOUT_NAME + "_minDynMemTE";

    /** Dynamic memory minimum units select box name */
    private static final String MIN_DYN_MEM_SIZE_UNITS_SB_NAME =
        MOD_MEMORY_LAYOUT_NAME + "_minDynMemTE" + MEM_SIZE_UNITS_SB_SUFFIX;

    /** Dynammic memory maximum text box name */
    private static final String MAX_DYN_MEM_SIZE_TE_NAME =
        MOD_MEMORY_LAYOUT_NAME + "_maxDynMemTE";

    /** Dynamic memory maximum units select box name */
    private static final String MAX_DYN_MEM_SIZE_UNITS_SB_NAME =
        MOD_MEMORY_LAYOUT_NAME + "_maxDynMemTE" + MEM_SIZE_UNITS_SB_SUFFIX;

    /** Enable dynamic memory check box name */
    private static final String ENABLE_DYN_MEM_CB_NAME =
        MOD_MEMORY_LAYOUT_NAME + "dynMemCB";

    /** Enable guest dynamic memory management check box name */
    private static final String ENABLE_GUEST_DYN_MEM_CB_NAME =
        MOD_MEMORY_LAYOUT_NAME + "guestDynMemCB";

    /** Suffix of preview box */
    private static final String PREVIEW_TE_SUFFIX = "_previewBox";

    /** Preview box name */
    private static final String PREVIEW_NAME =
        MOD_MEMORY_LAYOUT_NAME + PREVIEW_TE_SUFFIX;

    /** Indendation for dynamic memory group */
    private static final int DYN_MEM_INDENT = 20;

    /** Controller that provides us with data and callbacks */
    private VmModifyMemoryController controller;
    /** The selected VM view node */
    private VmViewNode selectedVm;

    /** Current context */
    private Context context;

    /** The VM host view node */
    private PmanViewNode pman;

    /** OS type of the vm */
    private PmanViewNode.GuestType osType;

    /** Preview notifier */
    private PreviewNotifier previewNotifier;

    /**
     * Constructs a gadget that displays information about the currently
     * selected VM and options for choosing actions.
     * 
     * @param newController
     *            the controller that provides this view with data and actions
     */
    public VmModifyMemoryLayoutG(final VmModifyMemoryController newController)
    {
        super(newController.getContext(), "mod_mem_view", 2);
        controller = newController;
        context = controller.getContext();
        bundle = context.getBundle(BUNDLE);
        commonBundle = context.getBundle(COMMONBUNDLE);

        selectedVm = controller.getSelectedVmContainerViewNode();
        // With no VM selected, nothing is laid out and pman, osType and previewNotifier stay null.
        if (selectedVm == null) {
            controller.getNoSelectionErrorMsg();
            return;
        }
        pman = controller.getPmanContainerViewNode();
        // This check runs only when assertions are enabled.
        assert pman != null;

        String osTypeStr = selectedVm.getExpectedOsType();
        // osType must be set before anything calls supportsDynamicMemory(), including the
        // PreviewNotifier constructor.
        osType = pman.getSupportedGuestType(osTypeStr);

        // Must be created after osType is set, because its constructor calls
        // supportsDynamicMemory(). It must also exist before either layout method runs, since
        // createMemoryEdit() calls emit() and addOriginalValue() on it for every memory box.
        previewNotifier = new PreviewNotifier();

        addTableAttr("style", "margin:15px 15px 15px 15px");
        int row = 0;
        // The layout is chosen once here from the guest type, and the script generated later
        // follows the same choice.
        if (supportsDynamicMemory()) {
            row = addRamDynTypeDriverOlad(row);
        } else {
            row = addRamDynTypeNone(row);
        }
    }

    /**
     * Set up options and data associated with VMs with no dynamic memory
     * support
     * 
     * @param row
     *            the starting row
     * @return the next row to assign
     */
    private int addRamDynTypeNone(int row)
    {
        addInstructions(row++);
        addBlankLine(row++);
        addTable(row++);
        addBlankLine(row++);
        addBlankLine(row++);
        return row;
    }

    /**
     * Determines if the selected VM supports dynamic memory
     * 
     * @return true if supported, false otherwise
     */
    protected boolean supportsDynamicMemory()
    {
        return (osType.supportsDynamicMemory());
    }

    /**
     * Add an empty line to the layout.
     * 
     * @param row
     *            the row into which we add the empty line.
     */
    protected void addBlankLine(int row)
    {
        // A non-breaking space keeps the otherwise empty cell from collapsing in HTML.
        StringG blank = new StringG(getContext(), null, "\u00a0");
        setCell(row, 0, blank);
    }

    /**
     * Add the table to the layout.
     * 
     * @param row
     *            the row into which we add the table.
     */
    protected void addTable(int row)
    {
        DetailTableG table =
            new DetailTableG(context, getName() + "_infotable", 2);
        addMemoryOnPman(table);

        StringBuffer sizeBuf = new StringBuffer();
        StringBuffer unitBuf = new StringBuffer();
        convertMemoryAmountToString(selectedVm.getMemSize(), selectedVm
            .getMemSizeUnits(), sizeBuf, unitBuf);
        // Only the unit from the conversion is used here. The size argument is "", so on initial
        // entry the edit box starts empty while the units select is preset to the converted unit.
        addMemoryAmountBox(table, bundle.getString("ModMemory.memorysize.label"),
            MEM_SIZE_TE_NAME, MEM_SIZE_UNITS_SB_NAME, selectedVm
                .getDisplayMemSize(), "", unitBuf.toString());

        table.addRow(bundle.getString("ModMemory.cmdpreview.label"),
            addCommandPreview());
        setCell(row, 0, table);
    }

    /**
     * Add RAM and OS memory information to the table
     * 
     * @param table the table
     */
    private void addMemoryOnPman(DetailTableG table)
    {
        StringG vmName =
            new BreakableStringG(context, getName() + "_vmname", selectedVm
                .getGuestName(), "._-", 32);
        table.addRow(bundle.getString("ModMemory.name.label"), vmName);

        table.addRow(bundle.getString("ModMemory.physical.label"), pman
            .getDisplayMemSize());
        String displayOsType = osType.getDisplayGuestType(context.getLocale());
        String osminFmt = bundle.getString("ModMemory.osmin.fmt");
        // The OS-minimum label is formatted with the guest type's display name for the current
        // locale.
        table.addRow(MessageFormat.format(osminFmt, displayOsType),
            selectedVm.getDisplayRecommendedMemSize());
    }

    /**
     * Add the table for VMs with dynamic memory drivers support
     * 
     * @param row
     *            the row into which we add the table.
     * @return the next row to assign
     */
    private int addRamDynTypeDriverOlad(int row)
    {
        Context context = getContext();
        DetailTableG table =
            new DetailTableG(context, getName() + "_infotable", 2);

        addMemoryOnPman(table);

        String label = bundle.getString("ModMemory.Dynamic.ram_size.label");
        StringBuffer sizeBuf = new StringBuffer();
        StringBuffer unitBuf = new StringBuffer();
        convertMemoryAmountToString(selectedVm.getMemSize(), selectedVm
            .getMemSizeUnits(), sizeBuf, unitBuf);
        addMemoryAmountBox(table, label, MEM_SIZE_TE_NAME,
            MEM_SIZE_UNITS_SB_NAME, selectedVm.getDisplayMemSize(), "",
            unitBuf.toString());

        boolean dynMemEnabled = selectedVm.isDynamicMemoryEnabled();
        // On initial entry only, the stored checkbox state is set to the VM's current setting
        // before the checkbox is built. On later passes the previously submitted state is left
        // alone, so a user's choice survives a redisplay.
        if (controller.isInitialEntry()) {
            CheckBoxG.setSelected(context, ENABLE_DYN_MEM_CB_NAME,
                dynMemEnabled);
        }
        label = bundle.getString("ModMemory.Dynamic.EnableDynMem.label");
        CheckBoxG checkbox =
            new CheckBoxG(context, ENABLE_DYN_MEM_CB_NAME, label,
                dynMemEnabled);
        LayoutG dynLayout = createDynamicMemLayout(dynMemEnabled);
        // Visibility follows the checkbox's effective state, not dynMemEnabled, so a redisplay
        // after the user ticks the box still shows the group.
        if (!checkbox.getSelected()) {
            // The group starts hidden. The Show and Hide notifiers below toggle it by layout name
            // on the client without a reload.
            dynLayout.addTableAttr("style", "display:none");
        }
        checkbox.addSelectNotifier(new ShowNotifier(dynLayout.getName()));
        // The preview is rebuilt on both select and deselect because the generated script branches
        // on the checkbox's checked state.
        checkbox.addSelectNotifier(previewNotifier);
        checkbox.addDeselectNotifier(new HideNotifier(dynLayout.getName()));
        checkbox.addDeselectNotifier(previewNotifier);
        DetailTableG cmdtable =
            new DetailTableG(context, getName() + "_cmdtable", 2);

        cmdtable.addRow(bundle.getString("ModMemory.cmdpreview.label"),
            addCommandPreview());

        addInstructions(row++);
        addBlankLine(row++);
        setCell(row++, 0, table);
        addBlankLine(row++);
        setCell(row++, 0, checkbox);
        setCell(row++, 0, dynLayout);
        addBlankLine(row++);
        setCell(row++, 0, cmdtable);
        addBlankLine(row++);

        if (selectedVm.isStarted(true)) {
            String noteMsg = bundle.getString("ModMemory.Dynamic.note");
            StringG note = new StringG(context, null, noteMsg);
            note.setBold(true);
            setCell(row++, 0, note);
        }

        addBlankLine(row++);
        addBlankLine(row++);
        return row;
    }

    /**
     * Create the dynamic memory layout.
     * 
     * @return the dynamic memory layout.
     * @param dynMemEnabled true if dynamic memory enabled
     */
    protected LayoutG createDynamicMemLayout(boolean dynMemEnabled)
    {
        LayoutG layout =
            new LayoutG(getContext(), getName() + "_dynMemLayout", 2, false);
        layout.addTableAttr("border", "0");
        layout.addTableAttr("cellpadding", "0");
        layout.addTableAttr("cellspacing", "0");
        int row = 0;

        DetailTableG table =
            new DetailTableG(getContext(), getName() + "_dynTable", 2);

        // Add current ram_target
        String label = bundle.getString("ModMemory.Dynamic.ram_target.label");
        // This uses the same getOSState(false) == 1 test that PreviewNotifier stores as vmInOS.
        // Keep the two in step so the form and the preview agree.
        if (dynMemEnabled
            && selectedVm.getOSState(false) == 1)
        {
            VmViewNode.MemoryAmount memCurrentSize =
                selectedVm.getMemoryCurrentSize();
            StringBuffer sizeBuf = new StringBuffer();
            StringBuffer unitBuf = new StringBuffer();
            convertMemoryAmountToString(memCurrentSize.toBytes(),
                memCurrentSize.getUnits(), sizeBuf, unitBuf);
            addMemoryAmountBox(table, label, MEM_TARGET_SIZE_TE_NAME,
                MEM_TARGET_SIZE_UNITS_SB_NAME, memCurrentSize.toString(), "",
                unitBuf.toString());
        } else {
            // Add text box, but hidden, so that JS functions don't error when
            // referencing non-existing value.
            HiddenInputG ramTargetInput =
                new HiddenInputG(context, MEM_TARGET_SIZE_TE_NAME, "");
            ramTargetInput.setValue("");
            StringG dynMemSize = new StringG(context, null, ramTargetInput);
            dynMemSize.append(bundle
                .getString("ModMemory.Dynamic.ram_target.NA.label"));
            table.addRow(label, dynMemSize);
        }

        // Add ram_dyn_target_start
        VmViewNode.MemoryAmount dynMemTargetStart =
            selectedVm.getDynMemTargetStartSize();
        StringBuffer sizeBuf = new StringBuffer();
        StringBuffer unitBuf = new StringBuffer();
        convertMemoryAmountToString(dynMemTargetStart.toBytes(),
            dynMemTargetStart.getUnits(), sizeBuf, unitBuf);
        label =
            bundle.getString("ModMemory.Dynamic.ram_dyn_target_start.label");
        String notSet = bundle.getString("ModMemory.Dynamic.notSet");
        // When dynamic memory is off, the "currently" text shows the not-set label. The unit
        // preset is still derived from the VM's stored value.
        String currentVal = dynMemEnabled
            ? dynMemTargetStart.toString()
            : notSet;
        addMemoryAmountBox(table, label, MEM_TARGET_START_SIZE_TE_NAME,
            MEM_TARGET_START_SIZE_UNITS_SB_NAME, currentVal, "",
            unitBuf.toString());

        // Add ram_dyn_min
        VmViewNode.MemoryAmount dynMemMin = selectedVm.getDynMemMinSize();
        // The OS minimum is taken as MB and converted to bytes with long arithmetic, so 512
        // becomes 536870912.
        long osMinBytes = osType.getMinimumMemSize() * 1024L * 1024L;
        // This floor only affects the unit passed to the select. The "currently" text below still
        // shows dynMemMin as stored.
        long dynMemMinBytes = Math.max(dynMemMin.toBytes(), osMinBytes);
        sizeBuf = new StringBuffer();
        unitBuf = new StringBuffer();
        convertMemoryAmountToString(dynMemMinBytes, dynMemMin.getUnits(),
            sizeBuf, unitBuf);
        label = bundle.getString("ModMemory.Dynamic.ram_dyn_min.label");
        currentVal = dynMemEnabled
            ? dynMemMin.toString()
            : notSet;
        addMemoryAmountBox(table, label, MIN_DYN_MEM_SIZE_TE_NAME,
            MIN_DYN_MEM_SIZE_UNITS_SB_NAME, currentVal, "", unitBuf.toString());

        // Add ram_dyn_max
        VmViewNode.MemoryAmount dynMemMax = selectedVm.getDynMemMaxSize();
        // Set default max memory value to currently allocated memory size
        // when max memory value is set higher than the allocated memory
        // size
        if (dynMemMax.toBytes() > selectedVm.getMemSize()) {
            dynMemMax = selectedVm.getMemAmount();
        }
        sizeBuf = new StringBuffer();
        unitBuf = new StringBuffer();
        convertMemoryAmountToString(dynMemMax.toBytes(), dynMemMax.getUnits(),
            sizeBuf, unitBuf);
        label = bundle.getString("ModMemory.Dynamic.ram_dyn_max.label");
        currentVal = dynMemEnabled
            ? dynMemMax.toString()
            : notSet;
        addMemoryAmountBox(table, label, MAX_DYN_MEM_SIZE_TE_NAME,
            MAX_DYN_MEM_SIZE_UNITS_SB_NAME, currentVal, "", unitBuf.toString());

        // Allow dynamic guest memory control
        boolean dynGuestControlEnabled =
            selectedVm.isGuestMemoryControlEnabled();
        // This has the same initial-entry rule as the enable checkbox: the VM's setting is copied
        // in once, and later submissions are kept.
        if (controller.isInitialEntry()) {
            CheckBoxG.setSelected(context, ENABLE_GUEST_DYN_MEM_CB_NAME,
                dynGuestControlEnabled);
        }
        label =
            bundle
                .getString("ModMemory.Dynamic.AllowDynamicGuestMem.label");
        CheckBoxG checkbox =
            new CheckBoxG(context, ENABLE_GUEST_DYN_MEM_CB_NAME, label,
                dynGuestControlEnabled);
        checkbox.addSelectNotifier(previewNotifier);
        checkbox.addDeselectNotifier(previewNotifier);
        // Only column 0 of the first row holds the indent spacer. Both the table and the guest
        // checkbox sit in column 1, so both are indented by DYN_MEM_INDENT.
        layout.setCell(row, 0, new SpacerG(context, layout.getName()
            + "_spacer", 4, DYN_MEM_INDENT));
        layout.setCell(row++, 1, table);
        layout.setCell(row++, 1, checkbox);

        return layout;
    }

    /**
     * Convert long byte value to string memory size plus the units string
     * 
     * @param sizeVal
     *            memory size in bytes
     * @param unitVal
     *            memory units
     * @param size
     *            memory size string buffer
     * @param units
     *            memory string buffer
     */
    private void convertMemoryAmountToString(long sizeVal, long unitVal,
        StringBuffer size, StringBuffer units)
    {
        final int KILO = 1024;
        final int MEGA = KILO * KILO;
        final int GIGA = KILO * MEGA;

        // display memory in GB if possible
        // otherwise, display in MB, rounded up to the next whole MB
        // Memory is expressed in bytes
        if ((sizeVal % GIGA) == 0) {
            // Evenly divisible by GIGA, display in GIGA
            sizeVal /= GIGA;
            units.append("G");
        } else {
            units.append("M");
            if ((sizeVal % MEGA) == 0) {
                // Even number of mega chunks;
                sizeVal /= MEGA;
            } else {
                // Less than one mega chunk - need another chunk to hold the
                // remaining bytes
                // Rounded to the next higher MEGA value
                sizeVal = (sizeVal / MEGA) + 1;
            }
        }
        // Worked numbers: 2147483648 bytes becomes "2" and "G"; 1610612736 bytes is not a whole
        // number of GB, so it becomes "1536" and "M"; 1000 bytes becomes "1" and "M" after
        // rounding up. Zero bytes divides evenly and gives "0" and "G".
        size.append(Long.toString(sizeVal));
    }

    /**
     * Add action preview area. This dynamically updates as the settings change.
     * Java script is used to perform these updates. We simply return the text
     * edit gadget.
     * 
     * @return the edit gadget in which we display the preview
     */
    private TextEditG addCommandPreview()
    {
        // The dynamic-memory preview carries the extra -x options, so it gets the wider box.
        // PREVIEW_MAX_WIDTH applies to both cases.
        int width = supportsDynamicMemory()
            ? DYNMEM_PREVIEW_WIDTH
            : PREVIEW_WIDTH;
        TextEditG preview =
            new TextEditG(context, PREVIEW_NAME, "", width, PREVIEW_MAX_WIDTH);
        // The box is display-only, because its content is written by the generated script and not
        // by the user.
        preview.setDisplayOnly(true);
        return preview;
    }

    /**
     * Notifier that updates the command preview when the memory settings change.
     */
    protected class PreviewNotifier implements Notifier
    {
        /** basic preview command string */
        private final String basePreview =
            new VmModifyTask().getPreviewCommand();

        /** The static onload Javascript function name */
        private String funcName = MOD_MEMORY_LAYOUT_NAME + "_updatePreview()";

        /** The current, or original value */
        private Map<String, String> originalValue =
            new HashMap<String, String>();

        /** true if the OS supports dynamic memory management */
        private boolean supportsDynMem;

        /** true if dynamic memory enabled */
        private boolean dynMemEnabled = false;

        /** true if the vm is in the guest OS */
        private boolean vmInOS = false;

        /**
         * Constructor
         */
        public PreviewNotifier()
        {
            supportsDynMem = supportsDynamicMemory();
            // The dynamic flags are read from the VM only when the guest type supports dynamic
            // memory; otherwise both stay false.
            if (supportsDynMem) {
                dynMemEnabled = selectedVm.isDynamicMemoryEnabled();
                vmInOS = (selectedVm.getOSState(false) == 1);
            }
        }

        /**
         * Constructor
         * 
         * @param supportsDynamicMemory
         *            true if dynamic memory is supported
         * @param isDynamicEnabled
         *            true if dynamic memory is enabled
         * @param isVmInOs
         *            true if vm is in the guest OS
         */
        public PreviewNotifier(boolean supportsDynamicMemory,
            boolean isDynamicEnabled, boolean isVmInOs)
        {
            supportsDynMem = supportsDynamicMemory;
            dynMemEnabled = isDynamicEnabled;
            vmInOS = isVmInOs;
        }

        /**
         * Add original value
         * 
         * @param teName
         *            TE name
         * @param val
         *            original value
         * @param units
         *            units
         */
        public void addOriginalValue(String teName, String val, String units)
        {
            // The value is keyed by edit-box name, so a second call for the same box replaces the
            // earlier entry. It is stored already encoded for script use.
            originalValue.put(teName, Javascript.encode(val + units));
        }

        /**
         * {@inheritDoc}
         */
        public String emit()
        {
            // This is used as the onkeyup and onchange handler, so every keystroke or unit change
            // rebuilds the whole preview string.
            return "{" + funcName + "; }";
        }

        /**
         * Generate Javascript onload.
         * 
         * @return the Javascript
         */
        public String generateOnloadJavascript()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("function " + funcName + "{\n");
            // basePreview is followed by a space and every appended option starts with a space.
            // The result looks like "<base>  -r 4G -P <name>".
            buf.append("preview = '" + basePreview + " ';\n");
            // The memory size is always emitted first as -r, and the dynamic -x options follow in
            // a fixed order before -P.
            addMemUnitJS(buf, MEM_SIZE_TE_NAME, MEM_SIZE_UNITS_SB_NAME, "-r",
                "");
            if (supportsDynMem) {
                // The checkbox is looked up by its gadget name as the element id. When it is
                // unchecked, only ram_dyn_type=none is added, and the other dynamic options are
                // left out.
                buf.append("if( document.getElementById('" + ENABLE_DYN_MEM_CB_NAME + "').checked) {\n");
                addXoptionJS(buf, "ram_dyn_type", "any");
                addXoptionJS(buf, MEM_TARGET_SIZE_TE_NAME,
                    MEM_TARGET_SIZE_UNITS_SB_NAME, "ram_target");
                addXoptionJS(buf, MEM_TARGET_START_SIZE_TE_NAME,
                    MEM_TARGET_START_SIZE_UNITS_SB_NAME, "ram_dyn_target_start");
                addXoptionJS(buf, MIN_DYN_MEM_SIZE_TE_NAME,
                    MIN_DYN_MEM_SIZE_UNITS_SB_NAME, "ram_dyn_min");
                addXoptionJS(buf, MAX_DYN_MEM_SIZE_TE_NAME,
                    MAX_DYN_MEM_SIZE_UNITS_SB_NAME, "ram_dyn_max");
                // dynamic_memory_control is emitted as 1 or 0 only inside the dynamic-memory
                // branch, so it never appears when dynamic memory is off.
                buf.append("if( document.getElementById('" + ENABLE_GUEST_DYN_MEM_CB_NAME + "').checked) {\n");
                addXoptionJS(buf, "dynamic_memory_control", "1");
                buf.append("} else {\n");
                addXoptionJS(buf, "dynamic_memory_control", "0");
                buf.append("}\n");
                buf.append("} else {\n");
                addXoptionJS(buf, "ram_dyn_type", "none");
                buf.append("}\n");
            }
            // The VM name is truncated to 834 characters, the same value as MAX_NAME_WIDTH, and
            // encoded before being placed inside a single-quoted script string.
            String name =
                Javascript.encode(Gadget.getTruncatedString(selectedVm
                    .getGuestName(), 834));
            addOptionJS(buf, "-P", name);

            buf
                .append("setValue('" + PREVIEW_NAME + "', preview);\n");
            buf.append("}\n");
            // The function is also called once at load, so the preview shows the initial values
            // before any edit.
            buf.append(funcName + ";");
            return buf.toString();
        }

        /**
         * Add Javascript to do preview for an X parameter
         * 
         * @param buf
         *            the string buffer to hold the javascript functions
         * @param xopt
         *            the memory x parameter
         * @param val
         *            the value
         */
        private void addXoptionJS(StringBuffer buf, String xopt, String val)
        {
            // xopt and val are inserted verbatim into a single-quoted script string, so they must
            // not contain quotes.
            buf.append("preview += ' -x " + xopt + "=" + val + "';\n");
        }

        /**
         * Add Javascript to do preview for an X parameter with multiple items
         * 
         * @param buf
         *            the string buffer to hold the javascript functions
         * @param teName
         *            the TE name to the the size from
         * @param unitsName
         *            the select box name
         * @param xopt
         *            the memory x parameter
         */
        private void addXoptionJS(StringBuffer buf, String teName,
            String unitsName, String xopt)
        {
            // This appends " -x <xopt>=" followed by the size and unit, for example " -x
            // ram_dyn_min=1G".
            addMemUnitJS(buf, teName, unitsName, "-x", xopt + "=");
        }
        /**
         * Add Javascript to do preview for an options with their parameters
         * 
         * @param buf the stringbuffer to hold the Javascript functions
         * @param opt the option
         * @param arg the argument
         */
        private void addOptionJS(StringBuffer buf, String opt, String arg)
        {
            buf.append("preview += ' " + opt + " " + arg + "'\n");
        }
        /**
         * Append Javascript for page onload to the string fuffer
         * 
         * @param js
         *            the string buffer to hold the javascript functions
         * @param teName
         *            the TE name to the the size from
         * @param unitsName
         *            the select box name
         * @param opt
         *            the memory opt
         * @param subOpt
         *            the sub-option
         */
        private void addMemUnitJS(StringBuffer js, String teName,
            String unitsName, String opt, String subOpt)
        {
            js.append("val = getValue('");
            js.append(teName);
            js.append("') + getValue('");
            js.append(unitsName);
            js.append("');\n");
            // The units select always adds one character ("G" or "M"), so a length above 1 means
            // the edit box holds something. For example, "" + "G" gives "G" and no option is
            // added, while "4" + "G" gives "4G" and appends " -r 4G".
            js.append("if( val.length > 1 ){\n");
            js.append("preview += ' " + opt + " " + subOpt + "' + val;\n");
            js.append("}\n");
        }
    }

    /**
     * {@inheritDoc}
     */
    public String generateOnloadJavascript()
    {
        // This delegates to the notifier, which the constructor creates only when a VM is
        // selected; with no VM there is no preview script.
        if (previewNotifier == null) {
            return "";
        }
        return previewNotifier.generateOnloadJavascript();
    }

    /**
     * Add a key/value pair to the table, where the key is the label and the
     * value is an edit box containing a text field for the memory amount and
     * pulldown list with the amount of units.
     * 
     * @param table
     *            the table to which we add the key/value pair
     * @param label
     *            the label tells the user what is in the edit box
     * @param teName
     *            name of the text edit box to contain the memory amount
     * @param unitsSelectName
     *            name of the select box to contain the memory amount units
     * @param current
     *            current value to display in the TE
     * @param size
     *            memory size
     * @param units
     *            memory units
     */
    private void addMemoryAmountBox(DetailTableG table, String label,
        String teName, String unitsSelectName, String current, String size,
        String units)
    {
        Gadget amountEdit =
            createMemoryEdit(teName, unitsSelectName, current, size, units);
        table.addRow(label, amountEdit);
    }

    /**
     * Create a gadget showing the current value, a text field for the memory
     * amount and a pulldown list with the units.
     * 
     * @param teName
     *            name of the text edit box to contain the memory amount
     * @param unitsSelectName
     *            name of the select box to contain the memory amount units
     * @param current
     *            current value to display in the TE
     * @param size
     *            memory size
     * @param units
     *            memory units
     * @return the Gadget
     */
    private Gadget createMemoryEdit(String teName, String unitsSelectName,
        String current, String size, String units)
    {
        final int amtWidth = MEM_SIZE_TE_WIDTH;
        Context context = getContext();

        String previewJavascript = previewNotifier.emit();

        previewNotifier.addOriginalValue(teName, size, units);
        String label = bundle.getString("ModMemory.ChangeTo.label");
        // The same width is used for display and maximum length, so at most 6 characters can be
        // entered.
        TextEditG amountBox = new TextEditG(context, teName, label, amtWidth,
            amtWidth);
        amountBox.addAttribute("onkeyup", previewJavascript);
        String GB = commonBundle.getString("Units.GB");
        String MB = commonBundle.getString("Units.MB");
        SelectG unitSelect = new SelectG(context, unitsSelectName, "", 1);
        unitSelect.addOption(GB, "G");
        unitSelect.addOption(MB, "M");
        unitSelect.setOnchangeJS(previewJavascript);

        // The boxes are prefilled only on initial entry, so values the user typed are not
        // overwritten when the page is redrawn.
        if (controller.isInitialEntry()) {
            amountBox.setValue(size);
            unitSelect.setValue(units);
        }

        String labelFmt = bundle.getString("ModMemory.Currently.format");
        label = MessageFormat.format(labelFmt, current);
        StringG amountEdit = new StringG(context, teName + "_amt", label);
        amountEdit.addLineBreak();
        amountEdit.append(amountBox);
        amountEdit.append(unitSelect);
        return amountEdit;
    }
    /**
     * Create the instructions text gadget and add to gadgets
     * 
     * @param row
     *            the row into which we add the instructions
     */
    protected void addInstructions(int row)
    {
        LayoutG instructionsLayout =
            new LayoutG(getContext(), getName() + "_instructions_layout", 1);
        instructionsLayout.addTableAttr("width", "90%");
        int instRow = 0;

        String instructions = bundle.getString("ModMemory.instructions.str");
        StringG instructionsGadget =
            new StringG(getContext(), getName() + "_disclaimer", instructions);

        instructionsGadget.setBold(true);
        instructionsLayout.setCell(instRow++, 0, instructionsGadget);

        // The restart note is shown only for a started VM without dynamic memory. The
        // dynamic-memory path adds its own note when the VM is started.
        if (selectedVm.isStarted(true) && !supportsDynamicMemory()) {
            StringG blank = new StringG(getContext(), null, "\u00a0");
            instructionsLayout.setCell(instRow++, 0, blank);
            
            String restartNote = bundle.getString("ModVM.restart.note");
            StringG restartNoteGadget =
                new StringG(getContext(), getName() + "_restartNote",
                    restartNote);
            restartNoteGadget.setBold(true);
            instructionsLayout.setCell(instRow++, 0, restartNoteGadget);
        }
        // Distributed VMs with restricted PMAN management cannot be modified
        if ((selectedVm.isDistributed() == 1)
            && !pman.isDistributedManagmentAllowed())
        {
            StringG blank = new StringG(getContext(), null, "\u00a0");
            instructionsLayout.setCell(instRow++, 0, blank);
            String fmt = bundle.getString("DistributedVM.fmt");
            List<String> hosts = pman.getDistributedHostNames();
            String allHosts = "";
            // Host names are joined with ", ", so ["hostA", "hostB"] becomes "hostA, hostB". An
            // empty list puts "" into the message.
            for (Iterator<String> i = hosts.iterator(); i.hasNext();) {
                String host = i.next();
                if (allHosts.length() == 0) {
                    allHosts = host;
                } else {
                    allHosts += ", " + host;
                }
            }
            Object[] args = { allHosts };
            String distribNote = MessageFormat.format(fmt, args);
            StringG noteGadget =
                new StringG(getContext(), getName() + "_distribNote",
                    distribNote);
            noteGadget.setBold(true);
            instructionsLayout.setCell(instRow++, 0, noteGadget);
        }
        setCell(row, 0, instructionsLayout);
    }

    /**
     * Get the parameters associated with this layout
     * 
     * @param context the current context
     * @return the parameters associated with this layout
     */
    public static VmModifyMemoryParameters getParameters(Context context)
    {
        // Values are read from the request context by field name, so no gadget instance is needed.
        return new VmModifyMemoryParameters(context);
    }

    /**
     * Set memory size
     * 
     * @param context current context
     * @param size size  to set
     */
    public static void setMemSize(Context context, String size)
    {
        // This writes through the same field name the gadget uses, so it works without an
        // instance.
        TextEditG.set(context, MEM_SIZE_TE_NAME, size);
    }
    /**
     * Set memory size units
     * 
     * @param context current context
     * @param units units to set
     */
    public static void setMemSizeUnits(Context context, String units)
    {
        SelectG.set(context, MEM_SIZE_UNITS_SB_NAME, units);
    }
    /**
     * Implementation of {@link VmMemoryParameters} to return values set by this
     * gadget.
     */
    public static class VmModifyMemoryParameters implements VmMemoryParameters
    {
        /** The current context */
        private Context context;

        /**
         * Constructor
         * 
         * @param context
         *            the current context
         */
        public VmModifyMemoryParameters(Context context)
        {
            this.context = context;
        }

        /** {@inheritDoc} */
        public String getMemSize()
        {
            return getMemValue(MEM_SIZE_TE_NAME, MEM_SIZE_UNITS_SB_NAME);
        }

        /** {@inheritDoc} */
        public String getMemSizeUnits()
        {
            return getUnits(MEM_SIZE_TE_NAME, MEM_SIZE_UNITS_SB_NAME);
        }

        /** {@inheritDoc} */
        public boolean getEnableDynamicMem()
        {
            return CheckBoxG.isSelected(context, ENABLE_DYN_MEM_CB_NAME);
        }

        /** {@inheritDoc} */
        public String getRamTarget()
        {
            return getMemValue(MEM_TARGET_SIZE_TE_NAME,
                MEM_TARGET_SIZE_UNITS_SB_NAME);
        }

        /** {@inheritDoc} */
        public String getRamTargetUnits()
        {
            return getUnits(MEM_TARGET_SIZE_TE_NAME,
                MEM_TARGET_SIZE_UNITS_SB_NAME);
        }

        /** {@inheritDoc} */
        public String getRamDynTargetStart()
        {
            return getMemValue(MEM_TARGET_START_SIZE_TE_NAME,
                MEM_TARGET_START_SIZE_UNITS_SB_NAME);
        }

        /** {@inheritDoc} */
        public String getRamDynTargetStartUnits()
        {
            return getUnits(MEM_TARGET_START_SIZE_TE_NAME,
                MEM_TARGET_START_SIZE_UNITS_SB_NAME);
        }

        /** {@inheritDoc} */
        public boolean getAllowGuestDynamicMemControl()
        {
            return CheckBoxG.isSelected(context,
                ENABLE_GUEST_DYN_MEM_CB_NAME);
        }

        /** {@inheritDoc} */
        public String getRamDynMin()
        {
            return getMemValue(MIN_DYN_MEM_SIZE_TE_NAME,
                MIN_DYN_MEM_SIZE_UNITS_SB_NAME);
        }

        /** {@inheritDoc} */
        public String getRamDynMinUnits()
        {
            return getUnits(MIN_DYN_MEM_SIZE_TE_NAME,
                MIN_DYN_MEM_SIZE_UNITS_SB_NAME);
        }

        /** {@inheritDoc} */
        public String getRamDynMax()
        {
            return getMemValue(MAX_DYN_MEM_SIZE_TE_NAME,
                MAX_DYN_MEM_SIZE_UNITS_SB_NAME);
        }

        /** {@inheritDoc} */
        public String getRamDynMaxUnits()
        {
            return getUnits(MAX_DYN_MEM_SIZE_TE_NAME,
                MAX_DYN_MEM_SIZE_UNITS_SB_NAME);
        }

        /**
         * Get memory units
         * 
         * @param teName
         *            the TE name
         * @param unitsSelectName
         *            the units selectg name
         * @return the memory units
         */
        private String getUnits(String teName, String unitsSelectName)
        {
            String size = getMemValue(teName, unitsSelectName);
            // Units are reported only alongside a value. An empty size yields empty units even
            // though the select always has a selection.
            if ("".equals(size)) {
                return "";
            }
            // The unit is the select's submitted value, "G" or "M" as set up in
            // createMemoryEdit().
            String units = SelectG.get(context, unitsSelectName);
            return units;
        }

        /**
         * Get memory value of the specified TE
         * 
         * @param teName
         *            the TE name
         * @param unitsSelectName
         *            the units selectg name
         * @return memory value of the specified TE
         */
        private String getMemValue(String teName, String unitsSelectName)
        {
            String val = TextEditG.get(context, teName);
            // Empty input, as judged by VmCommandSyntax.isEmpty(), is normalised to "" so that
            // callers such as getUnits() can compare against "".
            if (VmCommandSyntax.isEmpty(val)) {
                val = "";
            }
            String units = SelectG.get(context, unitsSelectName);
            if (VmCommandSyntax.isEmpty(units)) {
                units = "";
            }
            return val;
        }
    }
}
