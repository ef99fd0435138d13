/*
 * Builds the form for changing a VM's virtual CPU count: an instructions block, then a two-column
 * table with the guest name, the host's physical CPUs, a select box for the vCPU count, min and
 * max select boxes when the host supports them, and a read-only command preview. Each select box's
 * onchange script, and the page's onload script, rebuild the preview text in the browser from the
 * current select values. The select boxes are named by public constants, so VmModifyVcpuParameters
 * and the static setters read and write the same values through the Context after the form is
 * submitted.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.BreakableStringG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.Javascript;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.SelectG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmModifyVcpuController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmCPUParameters;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class VmModifyVcpuLayoutG extends VmKeepAliveLayoutG {
    // command preview defs
    private static final int PREVIEW_WIDTH = 80;
    /**
     * Room left for the guest name in the preview line: the sample command is 36 characters long,
     * so 80 - 36 = 44.
     */
    private static final int MAX_NAME_WIDTH =
        PREVIEW_WIDTH -
        "/opt/hpvm/bin/hpvmmodify -c 1 -P ...".length();
    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private static final String WIZARDBUNDLE = 
        "com.hp.vse.vm.ui.gadgets.CMWizard";
    private ResourceBundle bundle;
    private ResourceBundle wizardBundle;

    private static final String MOD_VCPU_LAYOUT_NAME = "ModVcpu_layout";
    private static final String VCPU_COUNT_SB_SUFFIX = "_amountSelectBox";
    private static final String MAX_VCPU_COUNT_SB_SUFFIX = 
        "_maxAmountSelectBox";
    private static final String MIN_VCPU_COUNT_SB_SUFFIX =
        "_minAmountSelectBox";

    /**
     * Public names shared by the select boxes built here and the static accessors below; changing
     * one side alone breaks the read-back of submitted values.
     */
    public static final String VCPU_COUNT_SB_NAME = MOD_VCPU_LAYOUT_NAME +
        VCPU_COUNT_SB_SUFFIX;
    public static final String MAX_VCPU_COUNT_SB_NAME = MOD_VCPU_LAYOUT_NAME +
        MAX_VCPU_COUNT_SB_SUFFIX;
    public static final String MIN_VCPU_COUNT_SB_NAME = MOD_VCPU_LAYOUT_NAME +
        MIN_VCPU_COUNT_SB_SUFFIX;
    private static final String PREVIEW_TE_SUFFIX = "_previewBox";

    private static final String PREVIEW_NAME = MOD_VCPU_LAYOUT_NAME +
        PREVIEW_TE_SUFFIX ;

    private VmModifyVcpuController controller;
    private VmViewNode selectedVm;
    private Context context;
    private PmanViewNode pman;


    /**
     * Reads the selected VM and its host from the controller, then fills rows 0 to 4 in order:
     * instructions, blank, detail table, blank, blank. With no selected VM it returns before
     * adding any row, which leaves pman null and the layout empty. The rows must be built after
     * selectedVm and pman are set, because every row builder and the preview script read them.
     */
    public VmModifyVcpuLayoutG(VmModifyVcpuController contrlr) {
        super (contrlr.getContext(), "mod_vcpu_view", 2);
        this.context = contrlr.getContext();
        this.controller = contrlr;
        this.bundle = context.getBundle(BUNDLE);
        wizardBundle = context.getBundle(WIZARDBUNDLE);

        selectedVm = controller.getSelectedVmContainerViewNode();
        if (selectedVm == null) {
            controller.getNoSelectionErrorMsg();
            return;
        }
        pman = controller.getPmanContainerViewNode();
        assert pman != null;
            
        addTableAttr("style", "margin:15px 15px 15px 15px");

        int row = -1;
        row++;
        addInstructions(row);
        row++;
        addBlankLine(row);
        row++;
        addTable(row);
        row++;
        addBlankLine(row);
        row++;
        addBlankLine(row);
    }

    /**
     * The non-breaking space keeps the row from collapsing, and the row number in the name keeps
     * each blank gadget's name distinct.
     */
    protected void addBlankLine(int row) {
        StringG blank = new StringG(getContext(), 
                                    getName() + "_blank" + Integer.toString(row),
                                    "\u00a0");
        setCell(row, 0, blank);
    }

    /**
     * Fills two parallel arrays, labels and values, then adds them as table rows. Both sequences
     * must follow the same order and the same supportsMaxMinCpu test, or labels land next to the
     * wrong values. At most six of the seven slots are used: four fixed rows plus the min and max
     * rows.
     */
    protected void addTable(int row) {
        final int MAXROWS = 7;
        String[] labels = new String[MAXROWS];
        Object[] values = new Object[MAXROWS];
        DetailTableG vcpuTable = new DetailTableG(context, 
                                                  getName() + "_infotable",
                                                  2);

        int lrows = 0;
        labels[lrows++] = 
            bundle.getString("ModVcpu.name.label");
        labels[lrows++] = 
            wizardBundle.getString("SetCPUStep.PhysicalResources.label");
        labels[lrows++] = 
            bundle.getString("ModVcpu.proposed.label");
        if (pman.supportsMaxMinCpu()) {
            labels[lrows++] = bundle.getString("ModVcpu.min.label");
            labels[lrows++] = bundle.getString("ModVcpu.max.label");
        }
        labels[lrows++] = bundle.getString("CommandPreview.label");

        int vrows = 0;
        // The break characters '.', '_' and '-' and the limit 32 are passed to BreakableStringG so
        // long guest names can wrap.
        StringG vmName = new BreakableStringG(context, 
                                              getName() + "_vmname",
                                              selectedVm.getGuestName(),
                                              "._-",
                                              32);
        values[vrows++] = vmName;
        values[vrows++] = addPhysicalCPUAmount();
        values[vrows++] = addCurrentVcpus();
        if (pman.supportsMaxMinCpu()) {
            values[vrows++] = addMinVcpus();
            values[vrows++] = addMaxVcpus();
        }
        values[vrows++] = addCommandPreview();
        assert lrows == vrows;
        for (int i = 0; i < vrows; i++) {
            vcpuTable.addRow(labels[i], values[i]);
        }
        setCell(row, 0, vcpuTable);
    }

    // 
    // add all of the various Vcpu fields to the gadget
    //   
    //   The first three operate on the number of vcpus.
    // 
    private StringG addCurrentVcpus() {
        // Each of these three shows the VM's display value as 'currently' text above a select box
        // for the new value; the same display string preselects the box on first entry.
        String cpuCount = selectedVm.getDisplayCpuCount();
        return addInputField(cpuCount,
                             addVcpuAmountBox(cpuCount));
    }

    private StringG addMaxVcpus() {
        String cpuCount = selectedVm.getDisplayMaxCpuCount();
        return addInputField(cpuCount, addMaxVcpuAmountBox(cpuCount));
    }

    private StringG addMinVcpus() {
        String cpuCount = selectedVm.getDisplayMinCpuCount();
        return addInputField(cpuCount, addMinVcpuAmountBox(cpuCount));
    }

    /**
     * The count box is bounded by the VM's own min and max when the host supports them, otherwise
     * by 1 and the guest OS type's limit. Example: min 2 and max 4 give options 2 to 4; values of
     * 0, or a host without min/max support, give 1 up to the OS maximum.
     */
    private SelectG addVcpuAmountBox(String current) {
        String osTypeStr = selectedVm.getExpectedOsType();
        PmanViewNode.GuestType osType = pman.getSupportedGuestType(osTypeStr);
        int minVcpuAttr = 0;
        int maxVcpuAttr = 0;
        if (pman.supportsMaxMinCpu()) {
            minVcpuAttr = selectedVm.getMinCpuCount();
            maxVcpuAttr = selectedVm.getMaxCpuCount();
        }
        int minAmount = (minVcpuAttr <= 0) ? 1 : minVcpuAttr;
        // The OS guest type defines that maximum
        int maxOsAmount = osType.getMaximumVcpus();
        // The VM's own maximum, if set, takes precedence over the OS maximum
        int maxAmount = (maxVcpuAttr <= 0) ? maxOsAmount : maxVcpuAttr;
        SelectG amountSelect = createAmountSelect(current, minAmount,
                                                  maxAmount,
                                                  VCPU_COUNT_SB_NAME);
        return amountSelect;
    }

    /**
     * Min and max boxes always offer 1 up to the guest OS type's limit, regardless of the VM's
     * current min or max.
     */
    private SelectG addMinVcpuAmountBox(String current) {
        SelectG amountSelect = createAmountSelect(current,
                                                  MIN_VCPU_COUNT_SB_NAME);
        return amountSelect;
    }

    private SelectG addMaxVcpuAmountBox(String current) {
        SelectG amountSelect = createAmountSelect(current,
                                                  MAX_VCPU_COUNT_SB_NAME);
        return amountSelect;
    }

    // show currently selected VCPU value for the vm 
    private SelectG createAmountSelect(String current, String name) {
        int minAmount = 1;

        // The host must recognize the VM's expected OS type here, since its GuestType supplies the
        // upper bound of the options.
        String osTypeStr = selectedVm.getExpectedOsType();
        PmanViewNode.GuestType osType = pman.getSupportedGuestType(osTypeStr);
        int osMaxAmount = osType.getMaximumVcpus();
        return createAmountSelect(current, minAmount, osMaxAmount, name);
    }

    /**
     * Adds one option per count from minAmount to maxAmount inclusive, each with the plain number
     * as its value. Counts above the host's physical CPU count get their label from the
     * SetCPUStep.VCPUMoreThanPCPU format instead. Example: with 4 physical CPUs and range 1..6,
     * options 5 and 6 use the format and 1 to 4 show just the number. If minAmount exceeds
     * maxAmount the box gets no options.
     */
    private SelectG createAmountSelect(String current, int minAmount,
                                       int maxAmount, String name) {
        int physCpuCount = pman.getCpuCount();
        SelectG amountSelect = new SelectG(context, name, "", 1);
        for (int i = minAmount; i <= maxAmount; i++) {
            String amtDisplayStr;
            if (i > physCpuCount) {
                String amtFmt = wizardBundle.getString(
                    "SetCPUStep.VCPUMoreThanPCPU.fmt");
                Object[] amtArgs = {Integer.toString(i)};
                amtDisplayStr = MessageFormat.format(amtFmt, amtArgs);
            } else {
                amtDisplayStr = Integer.toString(i);
            }
            String amtValueStr = Integer.toString(i);
            amountSelect.addOption(amtDisplayStr, amtValueStr);
        }
        
        // The current value is preselected only on the first entry to the page; on later entries
        // this method gives the box no value.
        if (controller.isInitialEntry()) {
            amountSelect.setValue(current);
        }
        // Any change reruns the preview script, so the command text follows the selection.
        amountSelect.setOnchangeJS(previewNotifier.emit());
        return amountSelect;
    }

    /**
     * Builds an unnamed StringG: the 'Currently' text holding the current value, a line break,
     * then the input gadget.
     */
    private StringG addInputField(String currentVal, Gadget input) {
        StringG toRet = new StringG(context, null, "");
        toRet.append(MessageFormat.format(bundle.getString("ModVcpu.Currently.format"), currentVal));
        toRet.addLineBreak();
        toRet.append(input);
        return toRet;
    }


    /**
     * Display-only box 80 columns wide; its text comes only from the preview script, which finds
     * it by PREVIEW_NAME.
     */
    private TextEditG addCommandPreview() {
        TextEditG preview = new TextEditG(context, PREVIEW_NAME, 
                                           "", PREVIEW_WIDTH,
                                           PREVIEW_WIDTH);
        preview.setDisplayOnly(true);
        return preview;
    }

    /**
     * Produces a braced JavaScript block that assembles the command preview in the browser and
     * writes it into the preview box. The base command is fetched once, when the layout is
     * created. pman and selectedVm are read on every emit, so emit must not run before the
     * constructor sets them.
     */
    private class PreviewNotifier implements Notifier {
        private final String basePreview =
            new VmModifyTask().getPreviewCommand();

        public String emit() {
            StringBuffer jscript =  new StringBuffer();
            jscript.append("{preview = '");
            jscript.append(basePreview);
            jscript.append(" ';");

            // Resulting text: base + ' -c ' + count, or count:min:max when the host supports min
            // and max, then ' -P ' and the guest name. Example: count 2, min 1, max 4 gives '-c
            // 2:1:4'.
            jscript.append("preview += ' ");
            jscript.append("-c");
            jscript.append("';");
            jscript.append("preview += ' ';");
            
            jscript.append("preview += getValue('");
            jscript.append(VCPU_COUNT_SB_NAME);
            if (pman.supportsMaxMinCpu()) {
                jscript.append("') + ':' +");
                jscript.append("getValue('");
                jscript.append(MIN_VCPU_COUNT_SB_NAME);
                jscript.append("') + ':' +");
                jscript.append("getValue('");
                jscript.append(MAX_VCPU_COUNT_SB_NAME);
            }
            jscript.append("');");

            jscript.append(" preview += ' ");
            jscript.append("-P");
            jscript.append(" ';");

            jscript.append(" preview += ' ");
            // The guest name is cut to MAX_NAME_WIDTH (44) and encoded so it can sit inside the
            // single-quoted JavaScript string.
            jscript.append(Javascript.encode(Gadget.getTruncatedString(
                            selectedVm.getGuestName(), MAX_NAME_WIDTH)));
            jscript.append("';");
            jscript.append("setValue('");
            jscript.append(PREVIEW_NAME);
            jscript.append("', preview);};");
            return jscript.toString();
        }
    }
    /**
     * As an instance field initializer this runs before the constructor body, so it already exists
     * when the constructor's select boxes call emit.
     */
    private PreviewNotifier previewNotifier = new PreviewNotifier();


    /**
     * Returns the same script used on change, so the preview is filled as soon as the page loads,
     * before the user touches any box.
     */
    public String generateOnloadJavascript() {
        return previewNotifier.emit();
    }

    /**
     * Formats the host's CPU count and speed display strings into the physical-resources text of
     * the second table row.
     */
    private String addPhysicalCPUAmount() {
        String physicalFmt =
            wizardBundle.getString("SetCPUStep.PhysicalResources.fmt");
        String countValue = pman.getDisplayCpuCount();
        String speedValue = pman.getDisplayCpuSpeed();
        Object[] physicalArgs = {countValue, speedValue};
        String physicalValue = MessageFormat.format(physicalFmt, physicalArgs);
        return physicalValue;
    }

    /**
     * Stacks notes in a one-column layout: the bold instructions; for a started VM, a blank row
     * and a restart note; for a distributed VM on a host that does not allow distributed
     * management, a note listing the hosts. instRow counts up, so each note that is present takes
     * the next row.
     */
    protected void addInstructions(int row) {
        LayoutG instructionsLayout = new LayoutG(getContext(),
                                           getName() + "_instructions_layout",
                                           1);
        instructionsLayout.addTableAttr("width", "90%");
        //
        // Instructions on the selection page
        //
        int instRow = 0;
        String instructions = bundle.getString("ModVcpu.instructions.str");
        StringG instructionsGadget = new StringG(getContext(), 
                                                 getName() + "_disclaimer",
                                                 instructions);
        instructionsGadget.setBold(true);
        instructionsLayout.setCell(instRow++, 0, instructionsGadget);
        //
        // This VM is started. We need to initiate a reboot for
        // changes to take place.
        //
        if (selectedVm.isStarted(true)) {
            StringG blank = new StringG(getContext(), null,
                                        "\u00a0");
            instructionsLayout.setCell(instRow++, 0, blank);
            String restartNote = bundle.getString("ModVM.restart.note");
            StringG restartNoteGadget = new StringG(getContext(),
                                                    getName() + "_restartNote",
                                                    restartNote);
            restartNoteGadget.setBold(true);
            instructionsLayout.setCell(instRow++, 0, restartNoteGadget);
        }
        if (selectedVm.isDistributed() == 1 &&
            pman.isDistributedManagmentAllowed() == false) {
            String fmt = bundle.getString("DistributedVM.fmt");
            List<String> hosts = pman.getDistributedHostNames();
            String allHosts = "";
            // Joins host names with ', ' and no leading separator: [a, b, c] becomes 'a, b, c'; an
            // empty list puts an empty string into the note.
            Iterator<String> i = hosts.iterator();
            while (i.hasNext()) {
                String host = i.next();
                if (allHosts.length() == 0) {
                    allHosts = host;
                } else {
                    allHosts += ", " + host;
                }
            }
            Object[] args = {allHosts};
            String distribNote = MessageFormat.format(fmt, args);
            StringG noteGadget = new StringG(getContext(),
                                             getName() + "_distribNote",
                                             distribNote);
            noteGadget.setBold(true);
            instructionsLayout.setCell(instRow++, 0, noteGadget);
        }
        setCell(row, 0, instructionsLayout);
    }

    /**
     * Obtains the parameters for modifying vcpu for this layout.
     * @param controller The VmModifyVcpuController performing work using this
     * layout.
     * @param context The Context for the layout.
     * @return A VmCPUParameters instance for this layout.
     */
    public static VmModifyVcpuParameters getVmModifyVcpuParameters(
        VmModifyVcpuController controller,
        Context context) {
        return new VmModifyVcpuParameters(controller, context);
    }

    /**
     * Parameters for modifying vcpu of VM.
     *
     */
    public static class VmModifyVcpuParameters implements VmCPUParameters {
        /**
         * Only the Context is kept; each count getter reads the submitted select value by its
         * shared name.
         */
        private Context context;

        public VmModifyVcpuParameters(VmModifyVcpuController controller,
                                      Context context) {
            this.context = context; // we'll need later for value parsing
        }

        /**
         * How many vcpus should be selected?
         * @return count of vcpus selected, will not
         * be null
         */
        public String getVCPUCount() {
            return SelectG.get(context, VCPU_COUNT_SB_NAME);
        }

        /**
         * How many max vcpus should be selected?
         * @return count of max vcpus selected, will not
         * be null
         */
        public String getMaxVCPUCount() {
            return SelectG.get(context, MAX_VCPU_COUNT_SB_NAME);
        }

        /**
         * How many min vcpus should be selected?
         * @return count of min vcpus selected, will not
         * be null
         */
        public String getMinVCPUCount() {
            return SelectG.get(context, MIN_VCPU_COUNT_SB_NAME);
        }

        /**
         * This layout edits only counts, so the entitlement getters return empty strings and both
         * unchanged tests return false.
         */
        public String getVCPUEntitlement() {
            return "";
        }

        public String getVCPUEntitlementUnits() {
            return "";
        }

        public String getVCPUEntitlementCap() {
            return "";
        }

        public String getVCPUEntitlementCapUnits() {
            return "";
        }

        public boolean entitlementIsUnchanged() {
            return false;
        }

        public boolean entitlementCapIsUnchanged() {
            return false;
        }

        public void saveValues() {
            // do nothing, not keep values here
        }
    }

    /**
     * Set the VCPU count in the layout that modifies VCPU count of VM.
     * This should only be used if user needs to be able to override what the
     * layout logic has determined is valid.
     * @param context
     * @param count a valid count of VCPUS
     */
    public static void setVcpuCount(Context context, String count) {
        // Writes the same Context entry that getVCPUCount reads, overriding what the select box
        // would supply.
        SelectG.set(context, VCPU_COUNT_SB_NAME, count);
    }

    /**
     * Set the Max VCPU count in the layout that modifies VCPU count of VM.
     * This should only be used if user needs to be able to override what the
     * layout logic has determined is valid.
     * @param context
     * @param count a valid count of max VCPUS
     */
    public static void setMaxVcpuCount(Context context, String count) {
        SelectG.set(context, MAX_VCPU_COUNT_SB_NAME, count);
    }


    /**
     * Set the Min VCPU count in the layout that modifies VCPU count of VM.
     * This should only be used if user needs to be able to override what the
     * layout logic has determined is valid.
     * @param context
     * @param count a valid count of min VCPUS
     */
    public static void setMinVcpuCount(Context context, String count) {
        SelectG.set(context, MIN_VCPU_COUNT_SB_NAME, count);
    }


}
