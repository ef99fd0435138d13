package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.OptionGroupG;
import com.hp.vse.ui.glib.RadioButtonGroupG;
import com.hp.vse.ui.glib.SelectG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.notifiers.FocusInputNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.RadioButtonNotifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Wizard step for virtual CPU counts and entitlement. It builds the form and validates the
 * submitted values, which live in the context under fixed field names read by the static
 * accessors.
 */
public class VmCreateModifySetCPULayoutG extends VmCreateModifyStepLayoutG {
    private static final String EMPTY = "";
    private static final String SPEED_BUTTON_NAME = "_speedButton";
    private static final String PERCENT_BUTTON_NAME = "_percentButton";
    private static final String DEFAULT_BUTTON_NAME = "_defaultButton";
    private static final String SET_CPU_LAYOUT_NAME = "SetCPU_layout";
    private static final String DEFAULT_PERCENT_NAME = SET_CPU_LAYOUT_NAME
            + "_defaultPercent";


    private static final String VCPU_COUNT_LAYOUT_NAME = SET_CPU_LAYOUT_NAME
            + "_VCPUCountSelect";
    private static final String VCPU_COUNT_SB_SUFFIX = "_amountSelectBox";
    /**
     * Field names are built by concatenation and shared by the gadgets and the static getters and
     * setters. Renaming any part changes what both sides read and write.
     */
    protected static final String VCPU_COUNT_SB_NAME = VCPU_COUNT_LAYOUT_NAME
            + VCPU_COUNT_SB_SUFFIX;

    private static final String MAX_VCPU_COUNT_LAYOUT_NAME = SET_CPU_LAYOUT_NAME
            + "_MaxVCPUCountSelect";
    private static final String MAX_VCPU_COUNT_SB_SUFFIX = "_maxAmountSelectBox";
    protected static final String MAX_VCPU_COUNT_SB_NAME = MAX_VCPU_COUNT_LAYOUT_NAME
            + MAX_VCPU_COUNT_SB_SUFFIX;

    private static final String MIN_VCPU_COUNT_LAYOUT_NAME = SET_CPU_LAYOUT_NAME
            + "_MinVCPUCountSelect";
    private static final String MIN_VCPU_COUNT_SB_SUFFIX = "_minAmountSelectBox";
    protected static final String MIN_VCPU_COUNT_SB_NAME = MIN_VCPU_COUNT_LAYOUT_NAME
            + MIN_VCPU_COUNT_SB_SUFFIX;

    private static final String ENTITLEMENT_SPEC_LAYOUT_NAME = SET_CPU_LAYOUT_NAME
            + "_VCPUEntitlementSpec";

    private static final String GWLM_DISCLAIMER_LAYOUT_NAME = SET_CPU_LAYOUT_NAME
            + "_gWLMDisclaimerLayout";

    private static final String ENTITLEMENT_SPEC_BUTTONS_NAME = ENTITLEMENT_SPEC_LAYOUT_NAME
            + "_buttons";

    public static final String DEFAULT_BUTTON_VAL = "default";
    public static final String PERCENT_BUTTON_VAL = "percent";
    public static final String SPEED_BUTTON_VAL = "speed";

    private static final String PERCENT_TE_SUFFIX = "_percentBox";
    private static final String PERCENT_TE_NAME = ENTITLEMENT_SPEC_LAYOUT_NAME
            + PERCENT_TE_SUFFIX;
    public static final String PERCENT_DEFAULT_VAL = EMPTY;

    private static final String CAP_PERCENT_TE_SUFFIX = "_capPercentBox";
    private static final String CAP_PERCENT_TE_NAME = ENTITLEMENT_SPEC_LAYOUT_NAME
            + CAP_PERCENT_TE_SUFFIX;

    private static final String SPEED_TE_SUFFIX = "_speedBox";
    private static final String SPEED_TE_NAME = ENTITLEMENT_SPEC_LAYOUT_NAME
            + SPEED_TE_SUFFIX;
    public static final String SPEED_DEFAULT_VAL = EMPTY;

    private static final String SPEED_UNITS_SB_SUFFIX = "_unitSelectBox";
    private static final String SPEED_UNITS_SB_NAME = SPEED_TE_NAME
            + SPEED_UNITS_SB_SUFFIX;
    /**
     * Must match one of the unit option values, "G" or "M", of the speed selects.
     */
    public static final String SPEED_UNITS_DEFAULT_VAL = "M";

    private static final String CAP_SPEED_TE_SUFFIX = "_capSpeedBox";
    private static final String CAP_SPEED_TE_NAME = ENTITLEMENT_SPEC_LAYOUT_NAME
            + CAP_SPEED_TE_SUFFIX;

    private static final String CAP_SPEED_UNITS_SB_SUFFIX = "_capUnitSelectBox";
    private static final String CAP_SPEED_UNITS_SB_NAME = CAP_SPEED_TE_NAME
            + CAP_SPEED_UNITS_SB_SUFFIX;

    private static final String ENTITLEMENT_HIDDEN_LAYOUT_NAME = 
        ENTITLEMENT_SPEC_LAYOUT_NAME + "_hiddenLayout";

    /**
     * Hidden names reuse the visible suffixes under the hidden layout prefix, which keeps them
     * distinct from the visible boxes.
     */
    private static final String CYCLES_HIDDEN_NAME =
        ENTITLEMENT_HIDDEN_LAYOUT_NAME + SPEED_TE_SUFFIX;
    private static final String CYCLES_UNITS_HIDDEN_NAME =
        ENTITLEMENT_HIDDEN_LAYOUT_NAME + SPEED_UNITS_SB_SUFFIX;
    private static final String CAP_CYCLES_HIDDEN_NAME =
        ENTITLEMENT_HIDDEN_LAYOUT_NAME + CAP_SPEED_TE_SUFFIX;
    private static final String CAP_CYCLES_UNITS_HIDDEN_NAME =
        ENTITLEMENT_HIDDEN_LAYOUT_NAME + CAP_SPEED_UNITS_SB_SUFFIX;

    /**
     * Compared as a string in validatePercent to choose between the capped and uncapped messages.
     */
    private static final String MAX_PERCENT = "100";

    private final PmanViewNode pmanViewNode;

    private HiddenInputG hiddenCyclesAmount;
    private HiddenInputG hiddenCyclesUnits;
    private HiddenInputG hiddenCyclesCapAmount;
    private HiddenInputG hiddenCyclesCapUnits;

    private boolean showEntitlementCap;
    private boolean showMaxMinCpu;


    public VmCreateModifySetCPULayoutG(Context context, String name,
            PmanViewNode pman) {
        // one column
        super(context, name, 1);

        // Both feature flags are read once here. populate and validation both use these copies.
        pmanViewNode = pman;
        showMaxMinCpu = pman.supportsMaxMinCpu();
        showEntitlementCap = pman.supportsEntitlementCapping();
    }

    @Override
    public void populate(Gadget unused) {
        /*
         * A detail table and a gWLM disclaimer note are contained within a
         * layout
         */
        DetailTableG table = new DetailTableG(getContext(), getName()
                + "_detailTable", 2);
        // Starts at -1 because every use pre-increments, so the first row is 0.
        int row = -1;

        // Table rows appear in call order: physical CPUs, counts, entitlement. The table is placed
        // only after all rows are added.
        addPhysicalCPUTable(table);
        addCpuCountSpec(table);
        addEntitlementSpec(table);
        setCell(++row, 0, table);

        if (showEntitlementCap) {
            addBlankLine(++row);
            addOptionalCapNote(++row);
        }

        // The hidden fields are always added, because cycle validation reads and writes them on
        // every submit.
        addHiddenEntitlementFields(++row);

        if (pmanViewNode.hasExternalManager()) {
            addBlankLine(++row);
            addGwlmDisclaimer(++row);
        }
    }


    /**
     * Add the virtual CPU count select boxes.
     */
    protected void addCpuCountSpec(DetailTableG table) {
        addVirtualCPUCountBox(table, VCPU_COUNT_SB_NAME,
                "SetCPUStep.VCPUCount.label", false);
        
        if (showMaxMinCpu) {
            addVirtualCPUCountBox(table, MIN_VCPU_COUNT_SB_NAME,
                    "SetCPUStep.MinVCPUCount.label", false);
            addVirtualCPUCountBox(table, MAX_VCPU_COUNT_SB_NAME,
                    "SetCPUStep.MaxVCPUCount.label", true);
        }           
    }

    /**
     * Focus on the amount select box
     */
    public static final Notifier getFocusNotifier() {
        // Targets the count select box by the same field name its getter and setter use.
        return new FocusInputNotifier(VCPU_COUNT_SB_NAME);
    }

    
    /**
     * Create a row of the form "physical cpu"
     */
    private void addPhysicalCPUTable(DetailTableG table) {
        String physicalLabel = getWizardString("SetCPUStep.PhysicalResources.label");

        String physicalFmt = getWizardString("SetCPUStep.PhysicalResources.fmt");
        String countValue = pmanViewNode.getDisplayCpuCount();
        String speedValue = pmanViewNode.getDisplayCpuSpeed();
        Object[] physicalArgs = {countValue, speedValue};
        String physicalValue = MessageFormat.format(physicalFmt, physicalArgs);
        
        table.addRow(physicalLabel, physicalValue);
    }
    
    
    
    /**
     * Add a select box for virtual CPU amount.
     */
    private void addVirtualCPUCountBox(DetailTableG table, String amtName,
            String labelProp, boolean isMax) {
        Context context = getContext();

        StringG label = new StringG(context, null, getWizardString(labelProp));

        SelectG amountSelect = new SelectG(context, amtName, EMPTY, 1);

        int physCpuCount = pmanViewNode.getCpuCount();

        // The OS type is read from the name step's field in the context, so that value must
        // already be set when this step is populated.
        String osTypeStr = VmCreateModifySetNameLayoutG.getOsType(context);
        PmanViewNode.GuestType osType = pmanViewNode.getSupportedGuestType(osTypeStr);
        int maxAmount = osType.getMaximumVcpus();

        // Add options
        for (int i = 1; i <= maxAmount; i++) {
            String amtDisplayStr;

            if (i <= physCpuCount) {
                amtDisplayStr = Integer.toString(i);
            } else {
                String amtFmt = getWizardString("SetCPUStep.VCPUMoreThanPCPU.fmt");
                Object[] amtArgs = {Integer.toString(i)};
                amtDisplayStr = MessageFormat.format(amtFmt, amtArgs);
            }

            String amtValueStr = Integer.toString(i);

            amountSelect.addOption(amtDisplayStr, amtValueStr);
        }

        // Make the maximum vcpu count the default
        if (isMax) {
            // Only the max box gets a default, and that default is the highest option.
            amountSelect.setDefaultValue(String.valueOf(maxAmount));
        }

        // Add row
        table.addRow(label, amountSelect);
    }


    /**
     * Add a radio button to "layout", using one cell of the layout.
     */
    private void addRadioButton(RadioButtonGroupG buttonGroup,
                                LayoutG layout,
                                String          name,
                                String          label,
                                String          value,
                                Gadget          hintGadget,
                                int             row) {
        // Including the button name keeps each button's sub-layout name unique within the parent
        // layout.
        String rbLayoutName = layout.getName() + "_rbLayout" + name;

        LayoutG rbLayout =
            new LayoutG(layout.getContext(), rbLayoutName, 2, false);
        rbLayout.addTableAttr("cellpadding", "0");
        rbLayout.addTableAttr("cellspacing", "0");

        OptionGroupG.RButtonG button = buttonGroup.newButton(label, value, EMPTY);

        /*
         * Set the first column to the button itself and the
         * second column to the hint.
         */
        rbLayout.setCell(0, 0, button);
        rbLayout.setCell(0, 1, hintGadget);

        /*
         * Set the appropriate cell of the layout passed it
         * to the row that should be filled up.
         */
        layout.setCell(row, 0, rbLayout);
    }


    /**
     * Add the entitlement specification gadget.
     */
    private void addEntitlementSpec(DetailTableG table) {
        // Non-breaking spaces keep the range word attached to the boxes on either side.
        String range = "\u00a0" + getWizardString("SetCPUStep.RangeTo.str") + "\u00a0";
        Context context = getContext();
        int localRow = -1;

        LayoutG layout = new LayoutG(context, ENTITLEMENT_SPEC_LAYOUT_NAME, 1);

        /*
         * Create the label that goes at the head of the
         * entitlement spec detail table line.
         */
        String label = getWizardString("SetCPUStep.EntitlementGroup.label");
        StringG dtLabel = new StringG(context, null, label);

        /*
         * Create the pick one label.
         */
        label = getWizardString("SetCPUStep.PickOne.label");
        StringG rbLabel = new StringG(context, null, label);
        layout.setCell(++localRow, 0, rbLabel);

        /*
         * Create a radio button group that will be used to hold
         * all of our individual entitlement methods (default, percentage,
         * cycles).
         */
        RadioButtonGroupG buttons =
            new RadioButtonGroupG(context, ENTITLEMENT_SPEC_BUTTONS_NAME,
                                  EMPTY, true);

        /*
         * Default button.  Format the label so that it displays the
         * correct percentage.
         */
        String labelFmt = getWizardString(showEntitlementCap 
                ? "SetCPUStep.DefaultButtonCap.label"
                : "SetCPUStep.DefaultButton.label");
        int defaultEntitlement = pmanViewNode.getRecommendedMinimumEntitlement();
        String defaultEntitlementStr = Integer.toString(defaultEntitlement);
        Object args[] = {defaultEntitlementStr};
        label = MessageFormat.format(labelFmt, args);

        /*
         * Nothing to say about the default.
         */
        StringG buttonHint = new StringG(context, null, "\u00a0");
        addRadioButton(buttons, layout, DEFAULT_BUTTON_NAME, label,
                       DEFAULT_BUTTON_VAL, buttonHint, ++localRow);

        // The default button is the group's initial selection.
        buttons.setDefault(DEFAULT_BUTTON_VAL);


        /*
         * Percent entitlement button.
         */
        TextEditG percentBox =
            new TextEditG(context, PERCENT_TE_NAME, PERCENT_DEFAULT_VAL, 4, 4);

        /*
         * Hints - text editor and label.
         */
        buttonHint = new StringG(context, null, percentBox);

        String percent = "\u00a0%";
        buttonHint.append(percent);

        TextEditG capPercentBox = null;
        if (showEntitlementCap) {
            buttonHint.append(range);
            capPercentBox = new TextEditG(context, CAP_PERCENT_TE_NAME,
                    EMPTY, 4, 4);        
            buttonHint.append(capPercentBox);
            buttonHint.append(percent);
        }

        String hintFmt =
            getWizardString("SetCPUStep.FixedPercentButton.note.fmt");
        Object percentArgs[] =
            {Integer.toString(pmanViewNode.getMinimumEntitlement())};
        String hint = "\u00a0" + MessageFormat.format(hintFmt, percentArgs);
        buttonHint.append(hint);

        addRadioButton(buttons, layout, PERCENT_BUTTON_NAME,
                       getWizardString("SetCPUStep.FixedPercentButton.label"),
                       PERCENT_BUTTON_VAL, buttonHint, ++localRow);

        // The id is looked up only after addRadioButton has created the button. Focusing either
        // percent box emits the notifier for that button's id.
        String buttonID =
            buttons.getButtonIdByValue(PERCENT_BUTTON_VAL);
        RadioButtonNotifier notifier = new RadioButtonNotifier(buttonID);
        percentBox.addAttribute("onfocus", notifier.emit());
        if (capPercentBox != null) {
            capPercentBox.addAttribute("onfocus", notifier.emit());            
        }

        /*
         * Cycles button.
         */
        TextEditG speedBox =
            new TextEditG(context, SPEED_TE_NAME, SPEED_DEFAULT_VAL, 4, 4);

        buttonHint = new StringG(context, null, speedBox);
        String GHz = getCommonString("Units.GHz");
        String MHz = getCommonString("Units.MHz");
        SelectG unitSelect =
            new SelectG(context, SPEED_UNITS_SB_NAME, EMPTY, 1);
        // The option values "G" and "M" are the unit codes that getMhzValue and getDisplaySpeed
        // test for.
        unitSelect.addOption(GHz, "G");
        unitSelect.addOption(MHz, "M");
        buttonHint.append(unitSelect);

        TextEditG capSpeedBox = null;
        SelectG capUnitSelect = null;
        if (showEntitlementCap) {   
            buttonHint.append(range);
            capSpeedBox = new TextEditG(context, CAP_SPEED_TE_NAME,
                                          SPEED_DEFAULT_VAL, 4, 4);
            buttonHint.append(capSpeedBox);
            capUnitSelect = new SelectG(context, CAP_SPEED_UNITS_SB_NAME,
                                 EMPTY, 1);
            capUnitSelect.addOption(GHz, "G");
            capUnitSelect.addOption(MHz, "M");        
            buttonHint.append(capUnitSelect);
        }

        addRadioButton(buttons, layout, SPEED_BUTTON_NAME,
                       getWizardString("SetCPUStep.FixedSpeedButton.label"),
                       SPEED_BUTTON_VAL, buttonHint, ++localRow);
        // As above, the lookup follows creation. All speed and unit inputs share the speed
        // button's notifier.
        buttonID =
            buttons.getButtonIdByValue(SPEED_BUTTON_VAL);
        notifier = new RadioButtonNotifier(buttonID);
        speedBox.addAttribute("onfocus", notifier.emit());
        unitSelect.addAttribute("onfocus", notifier.emit());
        if (capSpeedBox != null) {
            capSpeedBox.addAttribute("onfocus", notifier.emit());
            capUnitSelect.addAttribute("onfocus", notifier.emit());
        }
        
        // The hidden default percent goes on its own row below the three buttons.
        // getValidationErrors reads it back when the default choice is selected.
        localRow++;
        
        layout.setCell(localRow, 0, new HiddenInputG(context,
                DEFAULT_PERCENT_NAME, defaultEntitlementStr));

        table.addRow(dtLabel, layout);
    }
    
    protected void addOptionalCapNote(int row) {        
        String fmt = getTaskString("CreateVm.OptionalCap.fmt");
        // The first argument is the same "100" as MAX_PERCENT; the second is the host speed
        // display string.
        Object [] args = new String[] {"100", pmanViewNode.getDisplayCpuSpeed()};
        StringG msg = new StringG(getContext(), null, MessageFormat.format(fmt, args));
        msg.setBold(true);
        setCell(row, 0, msg);
    }

    /**
     * Add the layout that contains the hidden cycle capping fields and the fields
     * that hold the values in their first specified units.
     */
    private void addHiddenEntitlementFields(int row) {
        Context context = getContext();
        String empty = EMPTY;
        LayoutG layout =
            new LayoutG(context, ENTITLEMENT_HIDDEN_LAYOUT_NAME, 2);

        hiddenCyclesAmount = new HiddenInputG(context,
                CYCLES_HIDDEN_NAME, empty);
        layout.setCell(0, 0, hiddenCyclesAmount);

        hiddenCyclesUnits = new HiddenInputG(context,
                  CYCLES_UNITS_HIDDEN_NAME, empty);
        layout.setCell(0, 1, hiddenCyclesUnits);
        
        if (showEntitlementCap) {
            hiddenCyclesCapAmount = new HiddenInputG(context,
                   CAP_CYCLES_HIDDEN_NAME, empty);
            layout.setCell(1, 0, hiddenCyclesCapAmount);

            hiddenCyclesCapUnits = new HiddenInputG(context,
                   CAP_CYCLES_UNITS_HIDDEN_NAME, empty);
            layout.setCell(1, 1, hiddenCyclesCapUnits);            
        }

        setCell(row, 0, layout);
    }


    /**
     * Add a gWLM disclaimer note.
     */
    private void addGwlmDisclaimer(int row) {
        String name = GWLM_DISCLAIMER_LAYOUT_NAME;
        Context context = getContext();
        LayoutG layout = new LayoutG(context, name, 2);
        String note = getWizardString("Note.label");

        StringG noteg = new StringG(context, name + "_gwlmNote", note);
        noteg.setBold(true);
        layout.setCell(0, 0, noteg);

        String notecontent = getWizardString("GwlmDisclaimer.descr");
        StringG notecontentg = new StringG(
                context, name + "_gwlmDisclaimer", notecontent);
        layout.setCell(0, 1, notecontentg);

        layout.addCellAttr(0, 0, "valign", "top");
        layout.addTableAttr("cellspacing", "5");
        layout.addTableAttr("width", "90%");

        setCell(row, 0, layout);
    }


    /**
     * Initialize the gadget with default values, so that the user is not
     * retaining values from a previous set of browser inputs.
     */
    public static void initializeInputFields(Context context,
            PmanViewNode.GuestType osType, boolean supportsEntitlementCapping, boolean supportsMaxMinVcpu) {
        
        /*
         * Setup default virtual CPU amount
         */
        int defaultVcpus = osType.getRecommendedVcpus();
        // Fields are reset by name in the context, so no instance is needed. The count starts at
        // the guest type's recommended count.
        setVCPUCount(context, Integer.toString(defaultVcpus));

        if (supportsMaxMinVcpu) {
            // The minimum starts at 1; the maximum is given null rather than a count.
            setMinVCPUCount(context, "1");
            setMaxVCPUCount(context, null);
        }

        /*
         * Don't use cycles as the default, initialize everything but
         * leave the box deselected.
         */
        setVCPUEntitlementSelection(context, DEFAULT_BUTTON_VAL);
        setVCPUEntitlementPercent(context, PERCENT_DEFAULT_VAL);
        setVCPUEntitlementCapPercent(context, PERCENT_DEFAULT_VAL);
        setVCPUEntitlementSpeed(context, SPEED_DEFAULT_VAL);
        setVCPUEntitlementSpeedUnits(context, SPEED_UNITS_DEFAULT_VAL);
        setVCPUEntitlementCapSpeed(context, SPEED_DEFAULT_VAL);
        setVCPUEntitlementCapSpeedUnits(context, SPEED_UNITS_DEFAULT_VAL);
        
        // Hard cap hidden inputs
        setHiddenCycles(context, SPEED_DEFAULT_VAL);
        // Clearing the hidden amount means the next cycle validation treats any value as changed,
        // so soft errors are raised again.
        setHiddenCyclesUnits(context, SPEED_UNITS_DEFAULT_VAL);
        if (supportsEntitlementCapping) {
            setHiddenCyclesCap(context, SPEED_DEFAULT_VAL);
            setHiddenCyclesCapUnits(context, SPEED_UNITS_DEFAULT_VAL);
        }
    }

    /**
     * @return the virtual CPU count select box value
     */
    public static String getVCPUCount(Context context) {
        String fldName = VCPU_COUNT_SB_NAME;

        return SelectG.get(context, fldName);
    }


    /**
     * @return the maximum virtual CPU count select box value
     */
    public static String getMaxVCPUCount(Context context) {
        String fldName = MAX_VCPU_COUNT_SB_NAME;

        return SelectG.get(context, fldName);
    }

    /**
     * @return the minimum virtual CPU count select box value
     */
    public static String getMinVCPUCount(Context context) {
        String fldName = MIN_VCPU_COUNT_SB_NAME;

        return SelectG.get(context, fldName);
    }


    /**
     * Set the select box value.
     */
    protected static void setVCPUCount(Context context, String count) {
        String fldName = VCPU_COUNT_SB_NAME;

        SelectG.set(context, fldName, count);
    }


    /**
     * Set the maximum select box value.
     */
    protected static void setMaxVCPUCount(Context context, String count) {
        String fldName = MAX_VCPU_COUNT_SB_NAME;

        SelectG.set(context, fldName, count);
    }


    /**
     * Set the minimum select box value.
     */
    protected static void setMinVCPUCount(Context context, String count) {
        String fldName = MIN_VCPU_COUNT_SB_NAME;

        SelectG.set(context, fldName, count);
    }


    /**
     * @return the radio selection state between the methods of entitlement.
     */
    public static String getVCPUEntitlementSelection(Context context) {
        return RadioButtonGroupG.get(context, ENTITLEMENT_SPEC_BUTTONS_NAME);
    }


    /**
     * Set the entitlement radio button.
     */
    protected static void setVCPUEntitlementSelection(Context context,
                                                      String selection) {
        String fldName = ENTITLEMENT_SPEC_BUTTONS_NAME;

        RadioButtonGroupG.set(context, fldName, selection);
    }


    /**
     * @return the select percentage value for entitlement.
     */
    public static String getVCPUEntitlementPercent(Context context) {
        String fldName = PERCENT_TE_NAME;

        return TextEditG.get(context, fldName);
    }

    /**
     * @return the default selected percent value represented in the hidden
     * input.
     */
    public static String getDefaultVCPUEntitlement(Context context) {
        return HiddenInputG.get(context, DEFAULT_PERCENT_NAME);
    }

    /**
     * Set the default selected percent value represented in the hidden
     * input.
     */
    protected static void setDefaultVCPUEntitlement(Context context,
                                                    String amount) {
        HiddenInputG.set(context, DEFAULT_PERCENT_NAME, amount);
    }


    /**
     * Set the individual CPU entitlement percentage.
     */
    protected static void setVCPUEntitlementPercent(Context context,
                                                    String amount) {
        String fldName = PERCENT_TE_NAME;

        TextEditG.set(context, fldName, amount);
    }


    /**
     * @return the select cycle entitlement value.
     */
    public static String getVCPUEntitlementSpeed(Context context) {
        String fldName = SPEED_TE_NAME;

        return TextEditG.get(context, fldName);
    }


    /**
     * Set the cycles entitlement value.
     */
    protected static void setVCPUEntitlementSpeed(Context context,
                                                  String amount) {
        String fldName = SPEED_TE_NAME;

        TextEditG.set(context, fldName, amount);
    }


    /**
     * @return the select cycle entitlement units.
     */
    public static String getVCPUEntitlementSpeedUnits(Context context) {
        String fldName = SPEED_UNITS_SB_NAME;

        return SelectG.get(context, fldName);
    }


    /**
     * Set the cycles entitlement units.
     */
    protected static void setVCPUEntitlementSpeedUnits(Context context,
                                                       String units) {
        String fldName = SPEED_UNITS_SB_NAME;

        SelectG.set(context, fldName, units);
    }
    
    /**
     * @return the select cap percentage value for entitlement.
     */
    public static String getVCPUEntitlementCapPercent(Context context) {
        String fldName = CAP_PERCENT_TE_NAME;

        return TextEditG.get(context, fldName);
    }

    /**
     * Set the individual CPU cap percentage.
     */
    protected static void setVCPUEntitlementCapPercent(Context context,
                                                    String amount) {
        String fldName = CAP_PERCENT_TE_NAME;

        TextEditG.set(context, fldName, amount);
    }


    /**
     * @return the select cap cycle amount value.
     */
    public static String getVCPUEntitlementCapSpeed(Context context) {
        String fldName = CAP_SPEED_TE_NAME;

        return TextEditG.get(context, fldName);
    }


    /**
     * Set the cycles cap amount.
     */
    protected static void setVCPUEntitlementCapSpeed(Context context,
                                                  String amount) {
        String fldName = CAP_SPEED_TE_NAME;

        TextEditG.set(context, fldName, amount);
    }


    /**
     * @return the select cycle cap units.
     */
    public static String getVCPUEntitlementCapSpeedUnits(Context context) {
        String fldName = CAP_SPEED_UNITS_SB_NAME;

        return SelectG.get(context, fldName);
    }


    /**
     * Set the cycles cap units.
     */
    protected static void setVCPUEntitlementCapSpeedUnits(Context context,
                                                       String units) {
        String fldName = CAP_SPEED_UNITS_SB_NAME;

        SelectG.set(context, fldName, units);
    }
    
    
    /**
     * @return the entitlement cycles represented in the hidden input.
     */
    public static String getHiddenCycles(Context context) {
        return HiddenInputG.get(context, CYCLES_HIDDEN_NAME);
    }


    /**
     * Set the hidden entitlement cycles.
     */
    protected static void setHiddenCycles(Context context, String speed) {
        HiddenInputG.set(context, CYCLES_HIDDEN_NAME, speed);
    }


    /**
     * @return the hidden entitlement cycle units.
     */
    public static String getHiddenCyclesUnits(Context context) {
        return HiddenInputG.get(context, CYCLES_UNITS_HIDDEN_NAME);
    }


    /**
     * Set the hidden entitlement cycle units.
     */
    protected static void setHiddenCyclesUnits(Context context, String units) {
        HiddenInputG.set(context, CYCLES_UNITS_HIDDEN_NAME, units);
    }

    /**
     * @return the cycle cap amount represented in the hidden input.
     */
    public static String getHiddenCyclesCap(Context context) {
        return HiddenInputG.get(context, CAP_CYCLES_HIDDEN_NAME);
    }


    /**
     * Set the cycle cap amount represented in the hidden input.
     */
    protected static void setHiddenCyclesCap(Context context, String speed) {
        HiddenInputG.set(context, CAP_CYCLES_HIDDEN_NAME, speed);
    }


    /**
     * @return the cycle cap units represented in the hidden input.
     */
    public static String getHiddenCyclesCapUnits(Context context) {
        return HiddenInputG.get(context, CAP_CYCLES_UNITS_HIDDEN_NAME);
    }


    /**
     * Set the cap cycles unit value.
     */
    protected static void setHiddenCyclesCapUnits(Context context, String units) {
        HiddenInputG.set(context, CAP_CYCLES_UNITS_HIDDEN_NAME, units);
    }


    /**
     * Check if the a virtual cpu number is a valid positive number.
     * 
     * @return true if valid, false otherwise.
     */
    public boolean checkVcpuSyntax(String num, List<String> errors,
            String msg) {
        boolean result = true;
        
        // msg is the error key, and the rejected text is passed as its argument.
        if (!VmCommandSyntax.isValidPositiveNumber(num)) {
            addErrorToList(errors, msg, new String[] { num });
            result = false;
        }
        
        return result;
    }


    /**
     * Check if the given virtual CPU parameter values are all consistent.
     * Adds error strings to the given list.
     */
    public void checkVcpuValues(int vcpu, int min, int max, List<String> errors) {
        // The three checks are independent and can add more than one error. Example: vcpu 2, min
        // 4, max 3 adds both the less-than-min and the bad-min-max errors.
        if (vcpu < min) {
            addErrorToList(errors, "CreateVm.VcpuLessThanMin.error", null);
        }

        if (vcpu > max) {
            addErrorToList(errors, "CreateVm.VcpuGreaterThanMax.error", null);
        }

        if (min > max) {
            addErrorToList(errors, "CreateVm.VcpuBadMinMaxValue.error", null);
        }
    }
    


    /**
     * Run all the required verification for the vcpu values.
     * 
     * @param vcpu
     * @param max
     * @param min
     * @param errors
     */
    public void getVcpuValidationErrors(String vcpu, String max, String min,
            List<String> errors) {
        // The checks short-circuit. Once one syntax error is found the remaining fields are
        // skipped, so at most one syntax error is added.
        boolean result = checkVcpuSyntax(vcpu, errors,
                "CreateVm.VcpuBadValue.format");
        
        if (showMaxMinCpu) {
            result = result
                    && checkVcpuSyntax(max, errors,
                            "CreateVm.MaxVcpuBadValue.format")
                    && checkVcpuSyntax(min, errors,
                            "CreateVm.MinVcpuBadValue.format");
        }

        // Integer.valueOf runs only after every field has passed the syntax check. Without min and
        // max support, only the count's syntax is checked.
        if (result && showMaxMinCpu) {
            checkVcpuValues(Integer.valueOf(vcpu), Integer.valueOf(min),
                    Integer.valueOf(max), errors);
        }
    }
    
    /**
     * Validate a percent value. The error code is the key to an error message 
     * of the form "CreateVm.VCPUPercent.maxError.fmt";
     * this message will contain a placeholder that will require a value.
     * @param min  Minimum value
     * @param maxStr  Maximum value - will be a numeric string or MAX_PERCENT
     * @param valStr  Value to be tested, surrounded by min and max inclusive
     * @param minCode  Error code associated with a value < min value; if null, don't test
     * @param maxCode  Error code associated with a value > max value when max is MAX_PERCENT
     * @param maxCodeCap  Error code associated with a value > max value when max is capped
     * @param errors  Error list associated with error codes
     * @return true, if value is in range.
     */
    protected boolean validatePercent(int min, String maxStr, String valStr,
            String minCode, String maxCode, String maxCodeCap,
            List<String> errors) {
        // Both strings are parsed unconditionally, so callers must have checked them as numbers
        // first; parseInt throws NumberFormatException otherwise. Only the first failing bound is
        // reported.
        boolean checkForMin = minCode != null;
        int max = Integer.parseInt(maxStr);
        int val = Integer.parseInt(valStr);
        if (checkForMin && val < min) {
            Object args[] = { Integer.toString(min) };
            addErrorToList(errors, minCode, args);
            return false;
        }
        if (val > max) {
            Object args[] = { maxStr };
            // The uncapped message is chosen by a string match on "100", so a cap entered as
            // exactly "100" gets the uncapped wording. Example: max "50" and value "60" report
            // maxCodeCap with "50".
            String key = MAX_PERCENT.equals(maxStr) ? maxCode : maxCodeCap;
            addErrorToList(errors, key, args);
            return false;
        }
        return true;
    }
    
    /**
     * Returns just the numeric value of the cycle speed in mhz
     * @param val  The raw value
     * @param units  Currently "G" or "M"
     */
    protected int getMhzValue(int val, String units) {
        // Only "G" is scaled; "M" and any other code are taken as MHz. Example: 3 G gives 3000.
        // The cast from double saturates at Integer.MAX_VALUE for very large inputs instead of
        // wrapping.
        if ("G".equals(units)) {
            val = (int) (val * 1000.0);
        }
        return val;
    }
    
    /**
     * Returns the user display string for speeds given the original units.
     * @param speed  The speed in MHz
     * @param origUnit  Original and new units
     * @return The localized string for this value
     */
    protected String getDisplaySpeed(int speed, String origUnit) {
        // An "M" value is shown unchanged in MHz. Otherwise a multiple of 1000 is divided down and
        // shown in GHz. Example: (1500, "M") gives "1500" with the MHz label, and (3000, "G")
        // gives "3" with the GHz label.
        String unit = "Units.GHz";
        if ("M".equals(origUnit)) {
            unit = "Units.MHz";
        }
        // Use GHz whenever we can
        else if (speed % 1000 == 0) {
            speed /= 1000;
        }
        return Integer.toString(speed) + " " + getCommonString(unit);
    }
    
    
    /**
     * Validate actual real cycle settings, with a counterpart cap value if there is one.  
     * 
     * @param minSpeed  The lowest allowed speed
     * @param minUnits  Typically "M" or "G", but needs to match in order to generate messages
     * @param cycles  The speed to validate
     * @param units  Either "M" or "G"
     * @param cap  The speed to never exceed, even soft capped
     * @param capUnits  The units of the cap
     * @param cpuSpeed  The host specific cpu speed
     * @param minErrorKey  The lower limit hard error. If null, don't test
     * @param maxSoftErrorKey  The upper limit soft error. If null, don't test
     * @param maxHardErrorKey  The upper limit hard error
     * @param errors  The error lists where error messages will be added
     * @return true if only a soft error was found
     */
    protected boolean validateCycles(int minSpeed, String minUnits, int cycles, String units,
                    int cap, String capUnits, int cpuSpeed, String minErrorKey,
                    String maxSoftErrorKey, String maxHardErrorKey, List<String> errors) {
        assert maxHardErrorKey != null : "Null hard error key value";
        // Returns true only when the result is soft errors alone. No error at all also returns
        // false.
        boolean result = false;  // default to hard error 
        boolean findSoftErrors = maxSoftErrorKey != null;
        boolean findMinErrors = minErrorKey != null;
        
        // Create pure Mhz values for reporting any errors that may occur
        cycles = getMhzValue(cycles, units);
        minSpeed = getMhzValue(minSpeed, minUnits);
        cap = getMhzValue(cap, capUnits);
        
        // The minimum error is added without changing the result, so a value below the minimum
        // returns false unless a soft error is also found.
        if (findMinErrors && minSpeed > cycles) {
            Object args[] = { getDisplaySpeed(minSpeed, minUnits) };
            addErrorToList(errors, minErrorKey, args);
        }
        
        // A cap equal to the host speed (after conversion to MHz) makes exceeding it only a soft
        // error, and only when a soft key is given. Any other cap is a hard limit. Examples with
        // cpuSpeed 2000: a cap of 2 G is 2000, so 2500 M is a soft error. A cap of 1 G is 1000, so
        // 1500 M is a hard error shown as "1" with the GHz label. A cap of 3 G with 2500 M passes
        // the cap but exceeds 2000, which is a soft error.
        if (cap == cpuSpeed) {
            // We may or may not have a cap of 100% speed
            if (findSoftErrors && cycles > cap) {
                Object args[] = { getDisplaySpeed(cpuSpeed, "M") };
                addErrorToList(errors, maxSoftErrorKey, args);
                result = true; // Found a soft error only
            }
        }
        else if (cycles > cap) {
            Object args[] = { getDisplaySpeed(cap, capUnits) };
            addErrorToList(errors, maxHardErrorKey, args);
        }
        else if (findSoftErrors && cycles > cpuSpeed) {
            Object args[] = { getDisplaySpeed(cpuSpeed, "M") };
            addErrorToList(errors, maxSoftErrorKey, args);
            result = true;
        }
        
        return result;
    }


    /**
     * Validate the units value, such that a value could be not specified, (M)egahertz, or (G)igahertz
     * @param units
     */
    protected boolean isValidUnits(String units) {
        // Accepts either a blank units code or a valid one.
        return VmCommandSyntax.isUnspecified(units)
                || VmCommandSyntax.isValidUnitCode(units);
    }
    
    /**
     * Make sure the hard limit and it's unit code are either both defined or
     * both not defined.
     * (valid state)
     * Cap - unit code
     * no  - not specified
     * no  - not specified 
     * no  - G or M
     * no  - percent 
     * yes - G or M
     * 
     * (invalid condition)
     * yes - not specified   
     * @param units 
     * @param cap
     * @param capUnits
     * @return true if both are valid, such that when cap is specified, it has a 
     * valid units set, otherwise units aren't specified.
     */
    protected boolean unitsMatch(String units, String cap, String capUnits) {
        
        // Cap not defined is a valid state
        if (VmCommandSyntax.isEmpty(cap)) {
            return true;
        }
        
        // A cap without units is read as a percentage.
        boolean isCapPercent = VmCommandSyntax.isUnspecified(capUnits);
        
        // Units not defined: the cap must not have units either
        if (VmCommandSyntax.isUnspecified(units)) {
            return isCapPercent;
        }
        
        // When the entitlement has units, the cap must carry units too. G and M need not agree.
        return !isCapPercent;
    }
    
    
    /**
     * Check if the percent values are valid or not.
     * @param context
     * @param minPercent
     * @param errors
     */
    protected void validatePercentEntitlement(Context context, int minPercent,
            List<String> errors) {
        
        boolean result = true;
        String entitlement = getVCPUEntitlementPercent(context);
        String cap = getVCPUEntitlementCapPercent(context);
        
        // A blank entitlement stops here with a single error. The syntax checks below report
        // entitlement and cap errors together before stopping.
        if (VmCommandSyntax.isEmpty(entitlement)) {
            Object args[] = { Integer.toString(minPercent) };
            addErrorToList(errors, "CreateVm.VCPUPercent.blankError", args);
            return;
        }
        if (!VmCommandSyntax.isValidPositiveNumber(entitlement)) {
            Object args[] = { Integer.toString(minPercent) };
            addErrorToList(errors, "CreateVm.VCPUPercent.invalidError", args);
            result = false;
        }
        if (showEntitlementCap 
                && !VmCommandSyntax.isEmpty(cap)
                && !VmCommandSyntax.isValidPositiveNumber(cap)) {
            Object args[] = { Integer.toString(minPercent) };
            addErrorToList(errors, "CreateVm.VCPUPercentCap.invalidError", args);
            result = false;
        }
        if (!result) {
            return;
        }
        // Validate the entitlement and cap together
        validatePercent(minPercent, VmCommandSyntax.isEmpty(cap) ? MAX_PERCENT : cap, entitlement,
                "CreateVm.VCPUPercent.minError.fmt",
                "CreateVm.VCPUPercent.maxError.fmt",
                "CreateVm.VCPUPercent.maxErrorCap.fmt",
                errors);
        if (showEntitlementCap && !VmCommandSyntax.isEmpty(cap)) {
            // The entitlement is passed as the minimum but with no minimum key, so only the cap's
            // upper bound of 100 is tested. Both maximum keys are the same message.
            validatePercent(Integer.parseInt(entitlement), MAX_PERCENT,
                    cap, null, "CreateVm.VCPUPercentCap.maxError.fmt",
                    "CreateVm.VCPUPercentCap.maxError.fmt", errors);
        }
    }


    /**
     * Validate the actual cycles string entered, not hidden.
     * @param val The actual string and units for the entitlement or entitlement cap.
     * The given values are known to be non-blank
     * @return true, if the value is a valid positive number with valid units
     */
    protected boolean isValidCycleSyntax(String val, String units) {
        // The units must be a real code here, so blank units are rejected even when the number is
        // valid.
        return VmCommandSyntax.isValidPositiveNumber(val) 
                && VmCommandSyntax.isValidUnitCode(units);
    }
    
    
    /**
     * Return true, if using the same old value and units, where any old value is 
     * a valid previous value.
     * @param current The current non-blank value
     * @param currUnits The current non-blank units
     * @param old  The old value
     * @param oldUnits The old units, possibly blank, if old value is blank
     */
    protected boolean settingsAreUnchanged(String current, String currUnits,
            String old, String oldUnits) {
        // An unspecified old value never matches, so a first submission always counts as changed.
        // current and currUnits must be non-null, since equals is called on them.
        return  !VmCommandSyntax.isUnspecified(old)
        && current.equals(old) && currUnits.equals(oldUnits); 
    }

    /**
     * Validate cycles entitlement and cap
     * @param context  The entitlement and cap input values
     * @param minSpeed  All mhz, think of physical server min real entitlement
     * @param cpuSpeed The mhz physical server real speed, think entitlement cap
     * @param errors  The error list that accumulates validation errors.
     */
    protected void validateCyclesEntitlement(Context context, int minSpeed,
            int cpuSpeed, List<String> errors) {
        boolean result = true;
        String cycles = getVCPUEntitlementSpeed(context);
        String units = getVCPUEntitlementSpeedUnits(context);
        String cap = getVCPUEntitlementCapSpeed(context);
        String capUnits = getVCPUEntitlementCapSpeedUnits(context);
        String displayMin = getDisplaySpeed(minSpeed, "M");

        // A blank amount stops validation before the units are looked at.
        if (VmCommandSyntax.isEmpty(cycles)) {
            addErrorToList(errors, "CreateVm.VCPUSpeed.blankError", null);
            return; // Nothing more matters at this point
        }
        
        // Entitlement and cap syntax errors are both collected before returning, so they are
        // reported together.
        if (!isValidCycleSyntax(cycles, units)) {
            Object args[] = {displayMin};
            addErrorToList(errors, "CreateVm.VCPUSpeed.invalidError", args);
            result = false;
        }
        if (showEntitlementCap 
                && !VmCommandSyntax.isEmpty(cap)
                && !isValidCycleSyntax(cap, capUnits)) {
            Object args[] = {displayMin};
            addErrorToList(errors, "CreateVm.VCPUSpeedCap.invalidError", args);
            result = false;
        }
        
        if (!result) {
            return;
        }
        
        // The hidden fields hold the last entitlement amount and units that produced only a soft
        // error. When the same amount and units are submitted again, the soft error is not raised
        // again, so resubmitting an unchanged value lets the step pass. An empty old amount never
        // counts as unchanged.
        String oldCycles = getHiddenCycles(context);
        String oldUnits = getHiddenCyclesUnits(context);
        
        // Soft errors are not reported again for unchanged settings
        boolean ignoreSoftErrors = settingsAreUnchanged(cycles, units, oldCycles, oldUnits);
        String softKey = ignoreSoftErrors ? null : "CreateVm.VCPUSpeed.softMaxError.fmt";
        int cycleVal = Integer.parseInt(cycles);
        int capVal;
        String capValUnits;
        // Without a cap the limit is the host CPU speed in MHz. That makes validateCycles take its
        // equal-to-cpuSpeed branch, so exceeding it is only a soft error.
        if (VmCommandSyntax.isEmpty(cap)) {
            // If no cap, then it is the cpu speed, but show minError as above
            capVal = cpuSpeed;
            capValUnits = "M"; // Doesn't matter, but need a valid string
        }
        else {
            capVal = Integer.parseInt(cap);
            capValUnits = capUnits;
        }
        
        // validateCycles returns true only when it added a soft error and nothing else, so only
        // then is the current value remembered. When soft errors are being checked and none fires
        // (a clean value or a hard error), the remembered value is cleared. When they are being
        // ignored, the remembered value is kept as is.
        if(validateCycles(minSpeed, "M", cycleVal, units,
                capVal, capValUnits, 
                cpuSpeed,
                "CreateVm.VCPUSpeed.minError.fmt",
                softKey,
                "CreateVm.VCPUSpeed.hardMaxError.fmt",
                errors)) {
            oldCycles = cycles;
            oldUnits = units;
        }
        else if (!ignoreSoftErrors) {
            // Hard error, forget the previous fix-up values, if they were the wrong values
            oldCycles = EMPTY;
            oldUnits = EMPTY;
        }
        setHiddenCycles(context, oldCycles);
        setHiddenCyclesUnits(context, oldUnits);

        // Validate the optional cap value different from the cycles values but relative.
        if (showEntitlementCap && !VmCommandSyntax.isEmpty(cap)) {   
            String oldCap = getHiddenCyclesCap(context);
            String oldCapUnits = getHiddenCyclesCapUnits(context);
            ignoreSoftErrors = settingsAreUnchanged(cap, capUnits, oldCap, oldCapUnits);
            softKey = ignoreSoftErrors ? null : "CreateVm.VCPUSpeedCap.softMaxError.fmt";
            // Here the cap is the value under test and cpuSpeed in MHz is its limit. The converted
            // limit therefore always equals cpuSpeed, so only the soft branch of validateCycles
            // can fire: there is no minimum test and no hard error. A cap above the host CPU speed
            // is reported as a soft error once, as with the entitlement.
            if (validateCycles(cycleVal, units,
                    capVal, capValUnits,
                    cpuSpeed, // Always mhz
                    "M",
                    cpuSpeed,
                    null,
                    softKey,
                    "CreateVm.VCPUSpeedCap.hardMaxError.fmt",
                    errors)) {
                oldCap = cap;
                oldCapUnits = capUnits;
            }
            else if (!ignoreSoftErrors) {
                // Hard error, forget the previous fix-up values, if they were the wrong values
                oldCap = EMPTY;
                oldCapUnits = EMPTY;
            }
            setHiddenCyclesCap(context, oldCap);
            setHiddenCyclesCapUnits(context, oldCapUnits);
        }
    }

    @Override
    public ArrayList <String> getValidationErrors() {
        Context context = getContext();
        ArrayList <String> errors = new ArrayList <String>();
        // The minimum percent drives both branches: as a percentage directly, and as a share of
        // the host speed for cycles.
        int minPercent = pmanViewNode.getMinimumEntitlement();
        getVcpuValidationErrors(getVCPUCount(context),
                getMaxVCPUCount(context),
                getMinVCPUCount(context), errors);

        /*
         * Check the selection state of the entitlement spec.
         */
        String radioSelection = getVCPUEntitlementSelection(context);
        if (PERCENT_BUTTON_VAL.equals(radioSelection)) {
            validatePercentEntitlement(context, minPercent, errors);
        }
        else if (SPEED_BUTTON_VAL.equals(radioSelection)) {
            // The cast truncates any fractional part of the speed.
            int cpuSpeed = (int) pmanViewNode.getCpuSpeed();
            // Multiply before dividing so integer division does not drop to zero. 5% of 1500 MHz
            // gives 7500 / 100 = 75, whereas 5 / 100 * 1500 would be 0.
            int minSpeed = minPercent * cpuSpeed / 100;                    
            
            validateCyclesEntitlement(context, minSpeed, cpuSpeed, errors);
        }
        else {
            /*
             * Validate default entitlement.
             */
            assert DEFAULT_BUTTON_VAL.equals(getVCPUEntitlementSelection(context))
                : "Invalid entitlement selection";
            // This value is read back from the hidden input written in addEntitlementSpec. Any
            // selection other than percent or speed ends up in this branch; the assert only runs
            // when assertions are enabled.
            String percent = getDefaultVCPUEntitlement(context);
            if (VmCommandSyntax.isEmpty(percent)) {
                addErrorToList(errors, "CreateVm.DefaultEntitlement.error", null);
            }
            else if (!VmCommandSyntax.isValidPercentage(percent)) {
                addErrorToList(errors, "CreateVm.DefaultEntitlement.invalidError", null);
            }
        }

        return errors;
    }
}
