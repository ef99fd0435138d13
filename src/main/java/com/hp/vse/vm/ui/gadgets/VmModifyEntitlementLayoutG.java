package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.BreakableStringG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.Javascript;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.OptionGroupG;
import com.hp.vse.ui.glib.RadioButtonGroupG;
import com.hp.vse.ui.glib.SelectG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.RadioButtonNotifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmModifyEntitlementController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmCPUParameters;
import com.hp.vse.vm.ui.actions.VmModifyEntitlementAction;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

public class VmModifyEntitlementLayoutG extends VmKeepAliveLayoutG {
    private static final String EMPTY = "";
    private static final int PREVIEW_WIDTH = 80;
    /**
     * The preview box is PREVIEW_WIDTH wide, so the guest name gets whatever a worst-case command
     * leaves over. The template string is 34 characters long, which leaves 80 - 34 = 46 characters
     * for the name that the preview script truncates.
     */
    private static final int MAX_NAME_WIDTH
            = PREVIEW_WIDTH - "hpvmmodify -E 12345M:12345M -P ...".length();

    private static final String BUNDLE =
                            "com.hp.vse.vm.ui.gadgets.Tasks";
    private static final String COMMONBUNDLE =
                            "com.hp.vse.vm.ui.gadgets.VMCommon";
    private static final String WIZARDBUNDLE =
                            "com.hp.vse.vm.ui.gadgets.CMWizard";
    private ResourceBundle bundle;
    private ResourceBundle commonBundle;
    private ResourceBundle wizardBundle;

    // name for various gadgets which need to be accessed by name later.
    // layout G (common name)
    private static final String MOD_ENT_LAYOUT_NAME = "ModEnt_layout";
    private static final String ENTITLEMENT_SPEC_LAYOUT_NAME =
                                    MOD_ENT_LAYOUT_NAME + "_VCPUEntitlementSpec";
    //RadioButtonGroupG name(common name)
    private static final String ENTITLEMENT_SPEC_BUTTONS_NAME =
                ENTITLEMENT_SPEC_LAYOUT_NAME + "_buttons";
    // TextEditG name for recommended default
    private static final String DEFAULT_TE_SUFFIX = "_defaultBox";
    private static final String DEFAULT_TE_NAME =
                ENTITLEMENT_SPEC_LAYOUT_NAME + DEFAULT_TE_SUFFIX;
    // TextEditG name for percentage
    private static final String PERCENT_TE_SUFFIX = "_percentBox";
    private static final String PERCENT_TE_NAME =
                ENTITLEMENT_SPEC_LAYOUT_NAME + PERCENT_TE_SUFFIX;
    // TextEditG name for cap percentage
    private static final String CAP_PERCENT_TE_SUFFIX = "_capPercentBox";
    private static final String CAP_PERCENT_TE_NAME =
                ENTITLEMENT_SPEC_LAYOUT_NAME + CAP_PERCENT_TE_SUFFIX;
    // TextEditG name for cycles amount
    private static final String SPEED_TE_SUFFIX = "_speedBox";
    private static final String SPEED_TE_NAME =
                ENTITLEMENT_SPEC_LAYOUT_NAME + SPEED_TE_SUFFIX;
    // SelectG name for cycles units
    private static final String SPEED_UNITS_SB_SUFFIX = "_unitSelectBox";
    /**
     * The unit select box name is the speed box name plus its own suffix, e.g.
     * ModEnt_layout_VCPUEntitlementSpec_speedBox_unitSelectBox. The preview script and
     * getVCPUEntitlementUnits both look it up by this exact string.
     */
    private static final String SPEED_UNITS_SB_NAME =
                ENTITLEMENT_SPEC_LAYOUT_NAME + SPEED_TE_SUFFIX
                             + SPEED_UNITS_SB_SUFFIX;
    // TextEditG name for cycles cap amount
    private static final String CAP_SPEED_TE_SUFFIX = "_capSpeedBox";
    private static final String CAP_SPEED_TE_NAME =
                ENTITLEMENT_SPEC_LAYOUT_NAME + CAP_SPEED_TE_SUFFIX;
    // SelectG name for cycles cap units
    private static final String CAP_SPEED_UNITS_SB_SUFFIX = "_capUnitSelectBox";
    /**
     * Built the same way as SPEED_UNITS_SB_NAME: the cap speed box name followed by the cap unit
     * suffix.
     */
    private static final String CAP_SPEED_UNITS_SB_NAME =
                ENTITLEMENT_SPEC_LAYOUT_NAME + CAP_SPEED_TE_SUFFIX
                             + CAP_SPEED_UNITS_SB_SUFFIX;
    // TextEditG name for command preview. This is a read-only TextEditG
    private static final String PREVIEW_TE_SUFFIX = "_previewBox";
    private static final String PREVIEW_NAME =
                ENTITLEMENT_SPEC_LAYOUT_NAME + PREVIEW_TE_SUFFIX;
    // Name for hidden entitlement fields if present (common name)
    private static final String ENTITLEMENT_HIDDEN_LAYOUT_NAME =
                                    ENTITLEMENT_SPEC_LAYOUT_NAME + "_hiddenLayout";
    /**
     * The hidden names reuse the suffixes of the visible boxes but hang off the hidden layout
     * name, so they never clash with the visible gadgets.
     */
    private static final String CYCLES_HIDDEN_NAME =
                ENTITLEMENT_HIDDEN_LAYOUT_NAME + SPEED_TE_SUFFIX;
    private static final String CYCLES_UNITS_HIDDEN_NAME =
                ENTITLEMENT_HIDDEN_LAYOUT_NAME + SPEED_UNITS_SB_SUFFIX;
    private static final String CAP_CYCLES_HIDDEN_NAME =
                ENTITLEMENT_HIDDEN_LAYOUT_NAME + CAP_SPEED_TE_SUFFIX;
    private static final String CAP_CYCLES_UNITS_HIDDEN_NAME =
                ENTITLEMENT_HIDDEN_LAYOUT_NAME + CAP_SPEED_UNITS_SB_SUFFIX;

    // common values that may be re-used
    /** Default value */
    public static final String DEFAULT_BUTTON_VALUE = "default";
    /** percentage value */
    private static final String PERCENT_BUTTON_VALUE = "percent";
    /** cycles value */
    private static final String SPEED_BUTTON_VALUE = "speed";
    /** Maximum percent entitlement */
    private static final String MAX_PERCENT = "100";

    // Locally kept data
    private RadioButtonGroupG buttons;
    private VmModifyEntitlementController controller;
    private VmViewNode selectedVm;
    private Context context;
    private PmanViewNode pman;
    private HiddenInputG hiddenCyclesAmount;
    private HiddenInputG hiddenCyclesUnits;
    private HiddenInputG hiddenCyclesCapAmount;
    private HiddenInputG hiddenCyclesCapUnits;
    private boolean isError = false;
    private boolean showEntitlementCap;
    /** Cap used when the default entitlement is chosen */
    private static final String DEFAULT_CAP_VALUE = "100";

    /**
     * Build the layout for modifying the entitlement of the selected VM.
     *
     * @param controller
     */
    public VmModifyEntitlementLayoutG(VmModifyEntitlementController controller) {
        super(controller.getContext(), "mod_ent_view", 2);

        context = controller.getContext();
        this.controller = controller;
        // get bundles. Note that Tasks bundle is used by several specs
        bundle = context.getBundle(BUNDLE);
        commonBundle = context.getBundle(COMMONBUNDLE);
        wizardBundle = context.getBundle(WIZARDBUNDLE);

        // NOTE: In this case, there is NO error if the VM is not selected;
        // just hide everything.
        selectedVm = controller.getSelectedVmContainerViewNode();
        // Without a selected VM the constructor stops before adding any row. The layout stays
        // empty, pman stays null and isError stays false.
        if (selectedVm == null) {
            controller.getNoSelectionErrorMsg();
            return;
        }

        pman = controller.getPmanContainerViewNode();
        assert pman != null;
        showEntitlementCap = pman.supportsEntitlementCapping();

        String margins = "15px 15px 15px 15px";
        addTableAttr("style", "margin:" + margins);

        // Starts at -1 because every add call pre-increments, so the first row is 0.
        int row = -1;
        // With an external manager only the error and the trailing blank lines are added. No
        // entitlement gadgets or hidden fields are built, and isError tells callers about it.
        if (pman.hasExternalManager()) {
            // can't get started here. Need to provide note explaining why.
            addExternalManagerError(++row);
            isError = true;
        } else {
            // note which VM is adjusted.
            // note instructions on how to use this adjustment interface.
            addInstructions(++row);
            addBlankLine(++row);
            // print table of relevant data for this VM and system. We
            // already know that this system does not have an external manager.
            addTable(++row);
            // print note as to the optional cap value and recommendation
            if(showEntitlementCap){
                addBlankLine(++row);
                addOptionalCapNote(++row);
            }
            // add hidden fields
            addHiddenEntitlementFields(++row);
            // The hidden fields get the VM's current speed values only on first entry. On later
            // requests they keep whatever saveValues stored.
            if (controller.isInitialEntry()) {
                initializeHiddenFields();
            }
        }
        // in any case, end with blank lines
        addBlankLine(++row);
        addBlankLine(++row);
    }

    /**
     * Indicate if any errors occurred during construction. Setting errors
     * must be done locally.
     *
     * @return <code>true</code> iff error encountered while
     * constructing this layout.
     */
    public boolean isError() {
        return isError;
    }

    /**
     * Add a suitable error message if there is an external
     * manager.
     * @param row
     */
    protected void addExternalManagerError(int row) {
        String manager = pman.getExternalManagerName();
        // A null manager name falls back to the localized UnknownManager text.
        if (manager == null) {
            manager = bundle.getString("UnknownManager.str");
        }
        String msgFormat = bundle.getString(
                            "ModEntitlement.ExternalManager.format");
        Object[] args = { selectedVm.getGuestName(), manager };
        String errorMsg = MessageFormat.format(msgFormat, args);
        StringG error = new StringG(getContext(), null, errorMsg);
        error.setBold(true);
        error.setError(true);
        LayoutG errLayout = new LayoutG(getContext(), getName() + "_err_layout", 1);
        errLayout.addTableAttr("width", "90%");
        errLayout.setCell(0, 0, error);
        setCell(row, 0, errLayout);
    }

    /**
     * Add a blank line at the given row.
     * @param row
     */
    protected void addBlankLine(int row){
        // blank
        StringG blank = new StringG(getContext(), null, "\u00a0");
        // A non-breaking space keeps the cell from collapsing to zero height.
        setCell(row, 0, blank);
    }

    /**
     * Add a table to display pertinent general information.
     * @param row
     */
    protected void addTable(int row) {
        // labels and values are filled in the same order and must stay parallel. MAXROWS must be
        // at least the number of rows added, currently 4.
        final int MAXROWS = 4;
        String labels[] = new String[MAXROWS];
        Object values[] = new Object[MAXROWS];
        DetailTableG entitlementTable = new DetailTableG(context,
                    getName() + "_infotable", 2);

        // create labels for table
        int rows = 0;
        labels[rows++] = bundle.getString("ModEntitlement.name.label");
        labels[rows++] = bundle.getString("ModEntitlement.current.label");
        labels[rows++] = bundle.getString("ModEntitlement.proposed.label");
        labels[rows++] = bundle.getString("ModEntitlement.cmdpreview.label");
        // get value
        String displayEntitlement = selectedVm.getDisplayEntitlement();
        String units = getEntitlementUnits(
                selectedVm.getCpuEntitlementUnits(),
                selectedVm.getCycleSpec());
        // A fractional entitlement is truncated to an integer here, as is the cap below.
        String entitleVal = Integer.toString((int)selectedVm.getCpuEntitlement());
        String displayCap = "";
        String capUnits = null;
        String capVal = null;
        if (showEntitlementCap) {
            displayCap = "\u00a0" + wizardBundle.getString("SetCPUStep.RangeTo.str")
                            + "\u00a0" + selectedVm.getDisplayEntitlementCap();
            capUnits = getEntitlementUnits(
                selectedVm.getCpuEntitlementCapUnits(), selectedVm.getCapCycleSpec());
            capVal = Integer.toString((int)selectedVm.getCpuEntitlementCap());
        }
        // create table
        rows = 0;
        StringG vmName = new BreakableStringG(context,
                    getName() + "_vmname", selectedVm.getGuestName(),
                    "._-", 32);
        values[rows++] = vmName;
        values[rows++] = displayEntitlement + displayCap;
        values[rows++] = addEntitlementSpec(entitleVal, capVal,units, capUnits);
        values[rows++] = addCommandPreview();

        // added items to table
        for (int i = 0; i < rows; ++i) {
            entitlementTable.addRow(labels[i], values[i]);
        }

        setCell(row, 0, entitlementTable);
    }

    // unit code 3 is a speed entitlement; subunit code 3 means GHz
    protected static String getEntitlementUnits(int units, int subunits) {
        // Returns only "G", "M" or "%". Any unit code other than 3 is treated as a percentage.
        // addEntitlementSpec compares against exactly these strings.
        if (units == 3) {
            if (subunits == 3) {
                return ("G");
            } else {
                return ("M");
            }
        } else {
            return ("%");
        }
    }

    private TextEditG addCommandPreview() {
        // Display-only, so the user cannot type into it; only the preview script fills it.
        TextEditG preview = new TextEditG(context, PREVIEW_NAME, EMPTY, PREVIEW_WIDTH, PREVIEW_WIDTH);
        preview.setDisplayOnly(true);
        return preview;
    }


    /**
     * This notifier builds the preview command incrementally based on the
     * inputs from the user.
     */
    private class PreviewNotifier implements Notifier {
        private final String basePreview;

        public PreviewNotifier() {
            basePreview = new VmModifyTask().getPreviewCommand();
        }

        /**
         * Produces one braced JavaScript block that rebuilds the command from the current form
         * values and writes it into the preview box. Every gadget name in the script must match
         * the name given to that gadget in addEntitlementSpec, or the script reads no field. The
         * default branch always shows the recommended minimum with cap MAX_PERCENT. The percent
         * and speed branches append ":cap" only when their cap box is not empty.
         */
        public String emit() {

            StringBuffer jscript = new StringBuffer();

            jscript.append("{preview = '");
            jscript.append(basePreview);
            // A space follows basePreview so the next option is separated from the command.
            jscript.append(" ';");

            // units for entitlement entry box containing minimum recommended
            // value are %.
            jscript.append("if (getValue('");
            jscript.append(ENTITLEMENT_SPEC_BUTTONS_NAME);
            jscript.append("') == '");
            jscript.append(DEFAULT_BUTTON_VALUE);
            jscript.append("') {");
            // take minimum value and use as entitlement.
            // use default cap.
            jscript.append("    preview +=' ");
            jscript.append("-e");
            jscript.append(" ");
            int defaultEntitlement = pman.getRecommendedMinimumEntitlement();
            jscript.append(Integer.toString(defaultEntitlement));
            jscript.append(":");
            // MAX_PERCENT and DEFAULT_CAP_VALUE must hold the same value. getVCPUEntitlementCap
            // returns DEFAULT_CAP_VALUE for the default button, so the preview matches what the
            // parameters report only while the two agree.
            jscript.append(MAX_PERCENT);
            jscript.append("';");

            // units for entitlement entry box containing percentage
            // value are %.
            jscript.append("} else if (getValue('");
            jscript.append(ENTITLEMENT_SPEC_BUTTONS_NAME);
            jscript.append("') == '");
            jscript.append(PERCENT_BUTTON_VALUE);
            jscript.append("') {");
            // use percentage entitlement as entered, without modifying.
            jscript.append("    preview += ' ");
            jscript.append("-e");
            jscript.append(" ' + getValue('");
            jscript.append(PERCENT_TE_NAME);
            jscript.append("');");
            //add cap, only needed if given
            jscript.append("cap = getValue('");
            jscript.append(CAP_PERCENT_TE_NAME);
            jscript.append("');");
            // An empty cap box adds nothing, leaving only the entitlement after -e.
            jscript.append("if( cap != '') {preview += ");
            jscript.append("':' + cap;}");  //no unit for percent cap
            // units for entitlement entry box containing speed
            // value are M and G.
            jscript.append("} else {");
            jscript.append("    preview += ' ");
            jscript.append("-E");
            jscript.append(" ' + getValue('");
            jscript.append(SPEED_TE_NAME);
            // add units from selectbox
            jscript.append("') + getValue('");
            jscript.append(SPEED_UNITS_SB_NAME);
            jscript.append("'); ");
            //add cap, only needed if given
            jscript.append("cap = getValue('");
            jscript.append(CAP_SPEED_TE_NAME);
            jscript.append("');");
            jscript.append("unit = getValue('");
            jscript.append(CAP_SPEED_UNITS_SB_NAME);
            jscript.append("');");
            // The cap unit is appended only together with a non-empty cap.
            jscript.append("if( cap != '') {preview += ':' + cap + unit;}");
            jscript.append("} ");
            jscript.append(" preview += ' ");
            jscript.append("-P");
            jscript.append(" ' + '");
            // The guest name is placed inside a single-quoted script literal. It is truncated to
            // MAX_NAME_WIDTH and then encoded, because a raw quote in the name would end the
            // literal.
            jscript.append(
                    Javascript.encode(Gadget.getTruncatedString(
                    selectedVm.getGuestName(), MAX_NAME_WIDTH)));
            jscript.append("';");
            // generate the result into proper text edit box
            jscript.append("setValue('");
            jscript.append(PREVIEW_NAME);
            jscript.append("', preview);");
            // add end of pair of brackets for build preview
            jscript.append("};");

            return jscript.toString();
        }
    }

    /**
     * This is set as a field initializer, so it exists after super() returns and before the
     * constructor body runs. addTable and addRadioButton rely on that. Its emit() reads pman and
     * selectedVm, so it may be called only after the constructor has set both.
     */
    private PreviewNotifier previewNotifier = new PreviewNotifier();

    @Override
    public String generateOnloadJavascript() {
        // build preview if possible.
        if (pman != null && !pman.hasExternalManager()) {
            return previewNotifier.emit();
        } else {
            return EMPTY;
        }
    }

    /**
     * Create a nifty button in a nested layout.
     *
     * @param buttonGroup existing group of radio buttons to which this
     *  button is added
     * @param layout layout in which to add this button.
     * @param name distinct name of this button to be added
     * @param label a string to display as text next to the button
     * @param value a value to be used when this button is
     *   selected.
     * @param hintGadget a gadget (presumably a string) to display
     *  as a hint after the button label
     * @param row row to add this button at (will be added as the 0
     *  column cell).
     */
    protected void addRadioButton(RadioButtonGroupG buttonGroup,
                LayoutG layout, String name, String label,
                String value, Gadget hintGadget, int row) {
        // create composite layout with radio button and gadget
        String rbLayoutName = layout.getName() + "_rbLayout" + name;
        LayoutG rbLayout = new LayoutG(layout.getContext(), rbLayoutName, 2, false);
        rbLayout.addTableAttr("cellpadding", "0");
        rbLayout.addTableAttr("cellspacing", "0");
        // create radio button
        OptionGroupG.RButtonG button = buttonGroup.newButton(label, value, EMPTY);
        // Selecting any button reruns the preview script, so switching type updates the command
        // even when nothing is typed.
        button.addSelectNotifier(previewNotifier);
        rbLayout.setCell(0, 0, button);
        // add the hint gadget to the right of the button
        rbLayout.setCell(0, 1, hintGadget);
        // add the composite rbLayout into the right place for this
        // button
        layout.setCell(row, 0, rbLayout);
    }

    /**
     * Create a layout for specifying the current entitlement.
     * @param entitlement current entitlement value
     * @param entitlementCap current entitlement cap value
     * @param units units of the current entitlement
     * @param capUnits units of the current entitlement cap
     * @return the entitlement specification layout
     */
    protected LayoutG addEntitlementSpec(String entitlement, String entitlementCap, String units, String capUnits) {
        String name = ENTITLEMENT_SPEC_LAYOUT_NAME;
        Context context = getContext();
        // get ready for adding rows to the layout...
        int localRow = -1;
        // Emitted once and attached to every key, change and focus handler below. The script fixes
        // the recommended minimum and the guest name as they are at this moment.
        String previewJavascript = previewNotifier.emit();
        String range = "\u00a0" + wizardBundle.getString("SetCPUStep.RangeTo.str") + "\u00a0";

        LayoutG layout = new LayoutG(context, name, 1);
        // add the label as a gadget nested into the layout
        String label = wizardBundle.getString("SetCPUStep.PickOne.label");
        StringG rbLabel = new StringG(context, name + "_rbLabel", label);
        layout.setCell(++localRow, 0, rbLabel);

        // create button group
        name = ENTITLEMENT_SPEC_BUTTONS_NAME;
        buttons = new RadioButtonGroupG(context, name, EMPTY, true);

        // first and default source is a recommended minimum success value
        // which VMM can figure on its own.
        String labelFmt = wizardBundle.getString(
                (showEntitlementCap)
                    ? "SetCPUStep.DefaultButtonCap.label"
                    : "SetCPUStep.DefaultButton.label");
        int defaultEntitlement = pman.getRecommendedMinimumEntitlement();
        String defaultEntitlementStr = Integer.toString(defaultEntitlement);
        Object[] args = { defaultEntitlementStr };
        label = MessageFormat.format(labelFmt, args);
        name = DEFAULT_TE_NAME;
        String buttonName = "_defaultButton";
        StringG buttonHint = new StringG(context, null, "\u00a0");
        String value = DEFAULT_BUTTON_VALUE;
        addRadioButton(buttons, layout, buttonName, label, value, buttonHint, ++localRow);
        // The default button is selected here on initial entry. units is always "%", "M" or "G",
        // so a branch at the end of this method then selects the percent or the speed button
        // instead.
        if (controller.isInitialEntry()) {
            buttons.setValue(value);
        }

        // create a text entry field for percentage fixed entitlement
        label = wizardBundle.getString("SetCPUStep.FixedPercentButton.label");
        buttonName = "_fixedPercentButton";
        value = PERCENT_BUTTON_VALUE;
        name = PERCENT_TE_NAME;
        TextEditG percentBox = new TextEditG(context, name,
                        EMPTY, 4, 4);
        percentBox.addAttribute("onkeyup", previewJavascript);
        buttonHint = new StringG(context, null, percentBox);
        String percent = "\u00a0%";
        buttonHint.append(percent);
        // NOTE:It is expected that a blank percent cap means to use the percent.
        name = CAP_PERCENT_TE_NAME;
        TextEditG capPercentBox = null;
        if (showEntitlementCap) {
            buttonHint.append(range);
            capPercentBox = new TextEditG(context, name,
                    EMPTY, 4, 4);
            capPercentBox.addAttribute("onkeyup", previewJavascript);
            buttonHint.append(capPercentBox);
            buttonHint.append(percent);
        }
        String hintFmt = wizardBundle.getString("SetCPUStep.FixedPercentButton.note.fmt");
        Object[] percentArgs = { Integer.toString(pman.getMinimumEntitlement())};
        String hint = "\u00a0" + MessageFormat.format(hintFmt, percentArgs);
        buttonHint.append(hint);
        addRadioButton(buttons, layout, buttonName, label, value, buttonHint, ++localRow);
        // to ensure that focus is set to the button before any typed values
        // are allowed in, set a notifier to catch focus and set value
        String buttonID = buttons.getButtonIdByValue("percent");
        RadioButtonNotifier notifier = new RadioButtonNotifier(buttonID);
        // Focusing a box first selects its radio button and then refreshes the preview. Typed
        // values are therefore always read under the matching entitlement type.
        String js = notifier.emit() + previewJavascript;
        percentBox.addAttribute("onfocus", js);    //if values change, preview should change too
        if (showEntitlementCap) {
            capPercentBox.addAttribute("onfocus", js);

        }

        // create a text entry field  for fixed speed. Determine the base
        // speed of the processors on the machine in order to provide
        // helpful information.
        label = wizardBundle.getString("SetCPUStep.FixedSpeedButton.label");
        buttonName = "_fixedSpeedButton";
        name = SPEED_TE_NAME;
        TextEditG speedBox = new TextEditG(context, name,
                EMPTY, 4, 4);
        speedBox.addAttribute("onkeyup", previewJavascript);
        buttonHint = new StringG(context, null, speedBox);
        name = SPEED_UNITS_SB_NAME;
        SelectG unitSelect = new SelectG(context, name, EMPTY, 1);
        // add localized units as options
        String GHz = commonBundle.getString("Units.GHz");
        String MHz = commonBundle.getString("Units.MHz");
        unitSelect.addOption(GHz, "G");
        unitSelect.addOption(MHz, "M");
        unitSelect.setOnchangeJS(previewJavascript);
        buttonHint.append(unitSelect);
        
        name = CAP_SPEED_TE_NAME;
        TextEditG capSpeedBox = null;
        String capVal = EMPTY;
        SelectG capUnitSelect = null;
        if (showEntitlementCap) {
            buttonHint.append(range);
            capSpeedBox = new TextEditG(context, name, capVal, 4, 4);
            capSpeedBox.addAttribute("onkeyup", previewJavascript);
            buttonHint.append(capSpeedBox);
            name = CAP_SPEED_UNITS_SB_NAME;
            capUnitSelect = new SelectG(context, name, EMPTY, 1);
            capUnitSelect.addOption(GHz, "G");
            capUnitSelect.addOption(MHz, "M");
            capUnitSelect.setOnchangeJS(previewJavascript);
            buttonHint.append(capUnitSelect);
        }
        
        buttonHint.append("\u00a0\u00a0");
        String msgFormat = bundle.getString("PhysicalProcSpeed.format");
        String physSpeed = pman.getDisplayCpuSpeed();
        Object[] msgArgs = { physSpeed };
        String msg = MessageFormat.format(msgFormat, msgArgs);
        buttonHint.append(msg);
        value = SPEED_BUTTON_VALUE;
        addRadioButton(buttons, layout, buttonName, label, value, buttonHint,
            ++localRow);
        // to ensure that focus is set to the button before any typed values
        // are allowed in, set a notifier to catch focus and set value
        buttonID = buttons.getButtonIdByValue("speed");
        notifier = new RadioButtonNotifier(buttonID);
        js = notifier.emit() + previewJavascript;
        speedBox.addAttribute("onfocus", js);
        unitSelect.addAttribute("onfocus", js);
        if (showEntitlementCap) {
            capSpeedBox.addAttribute("onfocus", js);
            capUnitSelect.addAttribute("onfocus", js);
        }

        if (controller.isInitialEntry()) {
            // set entitlements to current values if any
            // first need to restote the total speed of the Pman.
            float fCpuSpeed = pman.getCpuSpeed();
            // Truncated to whole MHz for the percent-to-speed conversion below. The
            // speed-to-percent conversion above uses the float value instead.
            int cpuSpeed = (int)fCpuSpeed;    
            String val;
            
            // On initial entry both boxes are filled from the current entitlement, converting
            // where needed. Switching between percent and speed therefore starts from an
            // equivalent value. Only the button for the current units is selected.
            if (units.equals("%")) {
                buttons.setValue(PERCENT_BUTTON_VALUE);
                // always copy percent, even if it is blank.
                val = entitlement;
            } else {
                // have to convert entitlement to percent of this particular pman.
                int speed = Math.round(VmModifyEntitlementAction.getMhz(
                                    Integer.parseInt(entitlement),
                                    units)*100.0f/fCpuSpeed);
                val = Integer.toString(speed);
            }
            percentBox.setValue(val);
            if(capPercentBox != null){
                String oldCap = ""; // TODO Need to hunt from selectedVM
                capPercentBox.setValue(oldCap);
            }
            // speed values are shown in M or G
            String unit;
            if ("G".equals(units) || units.equals("M")) {
                buttons.setValue(SPEED_BUTTON_VALUE);
                // if we have an existing speed, we need to copy the speed value,
                // whether or not it is an empty value...
                val = entitlement;
                unit = units; 
            } else {
                // have to convert the percent entitlement to speed in M.
                int speed = (Integer.parseInt(entitlement) * cpuSpeed) / 100;
                // if entire value divisible by 1000  use G.
                if (speed%1000 == 0) {
                    val = Integer.toString(speed/1000);
                    unit="G"; 
                } else {
                    val = Integer.toString(speed);
                    unit="M"; 
                }
            }
            speedBox.setValue(val);
            unitSelect.setValue(unit);
            // TODO Need to hunt from hidden field for cap setting (may not exist
            if(capSpeedBox != null){
                capSpeedBox.setValue(capVal);
                // The cap box starts with capVal, which is empty, and the cap units follow the
                // entitlement units chosen above.
                capUnitSelect.setValue(unit);
            }
        }

        // return combination layout.
        return layout;
    }

    /**
     * Print note as to the optional cap value and recommendation.
     * This is done only if the cap is supported.
     * @param row
     */
    protected void addOptionalCapNote(int row) {
        LayoutG layout = new LayoutG(getContext(), getName() +
                        "_capnote", 1);
        layout.addTableAttr("width", "90%");
        String fmt = bundle.getString("ModEntitlement.OptionalCap.fmt");
        // The maximum percent and the display processor speed fill format arguments {0} and {1},
        // in that order.
        Object args[] = new String[] { MAX_PERCENT, pman.getDisplayCpuSpeed()};
        StringG msg = new StringG(getContext(), null, MessageFormat.format(fmt,args));
        msg.setBold(true);
        layout.setCell(0, 0, msg);
        setCell(row, 0, layout);
    }

    /**
     * Print instructions for the use of this panel
     * @param row layout row to print this string in
     */
    protected void addInstructions(int row) {
        int localRow = 0;
        StringG blank = new StringG(getContext(), null, "\u00a0");

        LayoutG instructionsLayout = new LayoutG(getContext(),
                                        getName() + "_instructions_layout", 1);
        instructionsLayout.addTableAttr("width", "90%");
        String instructions = bundle.getString(
                        "ModEntitlement.instructions.str");
        StringG instructionsGadget = new StringG(getContext(), null, instructions);
        instructionsGadget.setBold(true);
        instructionsLayout.setCell(localRow++, 0, instructionsGadget);
        instructionsLayout.setCell(localRow++, 0, blank);
        String startNote = null;
        // only set by real status, any pending things not counted
        if (selectedVm.isStarted(true)) {
            startNote = bundle.getString(
                    "ModEntitlement.instructions.active");
        } else {
            startNote = bundle.getString(
                    "ModEntitlement.instructions.inactive");
        }
        StringG startNoteGadget = new StringG(getContext(), null, startNote);
        startNoteGadget.setBold(true);
        instructionsLayout.setCell(localRow++, 0, startNoteGadget);
        // we don't provide buttons yet, but if this is a distributed VM then
        // we need to indicate it. possibly need to disable buttons.
        if (selectedVm.isDistributed() == 1
              && (!pman.isDistributedManagmentAllowed()) ) {
            instructionsLayout.setCell(localRow++, 0, blank);
            String fmt = bundle.getString("DistributedVM.fmt");
            List<String> hosts = pman.getDistributedHostNames();
            // Hosts are joined as "a, b, c". An empty host list puts an empty string into the
            // message.
            String allHosts = "";
            // get list of hosts in a reasonably friendly format.
            for (String host: hosts) {
                if (allHosts.length() == 0) {
                    allHosts = host;
                } else {
                    allHosts += (", " + host);
                }
            }
            Object[] args = { allHosts };
            String distribNote = MessageFormat.format(fmt, args);
            StringG noteGadget = new StringG(getContext(), getName() + "_distribNote",
                                            distribNote);
            noteGadget.setBold(true);
            instructionsLayout.setCell(localRow++, 0, noteGadget);
        }
        setCell(row, 0, instructionsLayout);
    }

    /**
     * Provide access to parameters captured in this view.
     * @param controller this is the enclosing task controller
     * @param context allows access to gadget values
     * @return a set of VCPU parameters as saved, which is quite
     * a few less than in other tasks.
     */
    public static VmModifyEntitlementParameters getVmModifyEntitlementParameters(
            VmModifyEntitlementController controller, Context context) {
        return new VmModifyEntitlementParameters(controller, context);
    }

    /**
     * Hide access to gadget parameters by resolving them here.
     * Only the entitlement parameters are provided; vCPU counts
     * are not.
     */
    public static class VmModifyEntitlementParameters implements VmCPUParameters {
        private Context context;

        /**
         * Create but don't do anything except keep the context
         * Use it later.
         *
         * @param controller (can be ignored)
         * @param context used to access data provided by this gadget.
         */
        public VmModifyEntitlementParameters(VmModifyEntitlementController controller,
                                                Context context) {
             // Only the context is kept; the controller is not used.
             this.context = context;
        }

        private String getVCPUEntitlementType() {
            return RadioButtonGroupG.get(context, ENTITLEMENT_SPEC_BUTTONS_NAME);
        }

        public String getVCPUEntitlement() {
            return getVCPUEntitlementValue(
                    DEFAULT_BUTTON_VALUE,
                    PERCENT_TE_NAME,
                    SPEED_TE_NAME);
        }

        private String getVCPUEntitlementValue(
                String defaultVal,
                String percentField,
                String cyclesField) {
            String kind = getVCPUEntitlementType();
            String fieldName;

            // The default button returns defaultVal itself, not a number: "default" for the
            // entitlement and DEFAULT_CAP_VALUE for the cap. Any kind other than default or
            // percent, including no selection at all, reads the speed field.
            if (DEFAULT_BUTTON_VALUE.equals(kind)) {
                return defaultVal;
            }

            // Not default; get one of the other two types of entitlement.
            if (PERCENT_BUTTON_VALUE.equals(kind)) {
                fieldName = percentField;
            } else {
                //speed
                fieldName = cyclesField;
            }

            // no validation here; callers report errors to the user.
            return TextEditG.get(context, fieldName);
        }

        public String getVCPUEntitlementUnits() {
            return getVCPUEntitlementUnits(SPEED_UNITS_SB_NAME);
        }

        private String getVCPUEntitlementUnits(String fieldName){
            String kind = getVCPUEntitlementType();
            String units;
            // Default and percent both report "%". Only the speed button reads the select box
            // named by fieldName.
            if (SPEED_BUTTON_VALUE.equals(kind)) {
                // get text from selection.
                units =  SelectG.get(context, fieldName);
            } else {
                units = "%";
            }
            return units;
        }

        public String getVCPUEntitlementCap() {
            // the default button uses the default cap; otherwise the cap
            // is read from the cap field matching the selected type.
            return getVCPUEntitlementValue(
                    VmModifyEntitlementLayoutG.DEFAULT_CAP_VALUE,
                    CAP_PERCENT_TE_NAME,
                    CAP_SPEED_TE_NAME);
        }

        public String getVCPUEntitlementCapUnits() {
            // A null cap gives null cap units rather than the select box value.
            if (getVCPUEntitlementCap() == null) {
                return null;
            }
            return getVCPUEntitlementUnits(CAP_SPEED_UNITS_SB_NAME);
        }

        /**
         * These parameters cover entitlement only, so every vCPU count is always null.
         */
        public String getVCPUCount() {
            return null;
        }

        public String getMaxVCPUCount() {
            return null;
        }

        public String getMinVCPUCount() {
            return null;
        }

        /**
         * Indicate whether entitlement is <b>not</b>
         * changed by user. If the entire value
         * <b>and</b> the units are the same as
         * the initial values then the value is considered
         * unchanged.
         *
         * @return true if user has not changed
         * the entitlement field
         */
        public boolean entitlementIsUnchanged() {
            String kind = getVCPUEntitlementType();
            // Default and percent entitlements always count as changed. Only a speed entitlement
            // is compared with the values saved in the hidden fields.
            if (DEFAULT_BUTTON_VALUE.equals(kind)
                || PERCENT_BUTTON_VALUE.equals(kind)) {
                return false;
            }

            return settingsAreUnchanged(
                    getVCPUEntitlement(), getVCPUEntitlementUnits(),
                    getHiddenCycles(context), getHiddenCyclesUnits(context));
        }

        /**
         * Indicate whether entitlement is <b>not</b> changed by user.
         * If the entire value <b>and</b> the units are the same as
         * the initial values then the value is considered
         * unchanged.
         *
         * @return true if user has not changed
         * the entitlement field
         */
        public boolean entitlementCapIsUnchanged() {
            //only speed caps are compared
            String kind = getVCPUEntitlementType();
            // As with the entitlement, only speed caps are compared. A null cap also counts as
            // changed.
            if (! SPEED_BUTTON_VALUE.equals(kind)) {
                return false;
            }
            String cap = getVCPUEntitlementCap();
            if (cap == null) {
                return false;
            }
            return settingsAreUnchanged(
                    getVCPUEntitlementCap(), getVCPUEntitlementCapUnits(),
                    getHiddenCyclesCap(context), getHiddenCyclesCapUnits(context));
        }

        /**
         * Save the speed values in hidden form when the speed
         * entitlement is selected.
         */
        public void saveValues() {
            String kind = getVCPUEntitlementType();
            // Only a speed entitlement is saved. A percent or default choice leaves the hidden
            // fields as they were, and a null cap leaves the hidden cap fields untouched.
            if (SPEED_BUTTON_VALUE.equals(kind)) {
                // get entitlement value and save it
                // note that we don't convert the percent to speed and save
                setHiddenCycles(context, getVCPUEntitlement());
                setHiddenCyclesUnits(context, getVCPUEntitlementUnits());
                //cap values
                String cap = getVCPUEntitlementCap();
                if (cap != null) {
                    setHiddenCyclesCap(context, cap);
                    setHiddenCyclesCapUnits(context, getVCPUEntitlementCapUnits());
                }
            }
        }
    }

    /**
     * Helper function for implementing entitlementIsUnchanged.
     *
     * Determine whether parameters are unchanged by checking
     * that they are the same as initial values. This method is
     * "rational" only in the case that the values are properly
     * validated.
     *
     * @param current current value set by user now
     * @param currUnits units of current value, possibly equal to initial
     * @param old current value as set previously
     * @param oldUnits units of old value, possibly equal to current
     * @return true if value has not changed
     */
    protected static boolean settingsAreUnchanged(String current,
            String currUnits, String old, String oldUnits) {
        // An unspecified old value always counts as changed. current and currUnits must not be
        // null, since equals is called on them. Units are compared as exact strings, so 1000 M
        // against 1 G counts as changed.
        return !VmCommandSyntax.isUnspecified(old) && // reverse logic!
                current.equals(old)
                && (currUnits.equals(oldUnits));
    }

    /**
     * Recover the hidden value of cycles amount if possible.
     *
     * @param context context inut which hidden field is known
     * @return saved value as a string
     */
    public static String getHiddenCycles(Context context) {
        return HiddenInputG.get(context, CYCLES_HIDDEN_NAME);
    }

    /**
     * Set the hidden value of cycles amount if possible.
     *
     * @param context context inut which hidden field is known
     * @param speed speed cycle speed set to save
     */
    protected static void setHiddenCycles(Context context, String speed) {
        HiddenInputG.set(context, CYCLES_HIDDEN_NAME, speed);
    }

    /**
     * Recover the hidden value of cycles units if possible. Note
     * the cycles units are the selectbox belonging to the cycles
     * amount.
     *
     * @param context context inut which hidden field is known
     * @return saved value as a string
     */
    public static String getHiddenCyclesUnits(Context context) {
        return HiddenInputG.get(context, CYCLES_UNITS_HIDDEN_NAME);
    }

    /**
     * Save the hidden value of cycles units if possible. Note
     * the cycles units are the selectbox belonging to the cycles
     * amount.
     *
     * @param context context inut which hidden field is known
     * @param units set saved units to the specified
     */
    protected static void setHiddenCyclesUnits(Context context, String units) {
        HiddenInputG.set(context, CYCLES_UNITS_HIDDEN_NAME, units);
    }

    /**
     * Recover the hidden value of cycles cap amount if possible.
     *
     * @param context context inut which hidden field is known
     * @return saved value as a string
     */
    public static String getHiddenCyclesCap(Context context) {
        return HiddenInputG.get(context, CAP_CYCLES_HIDDEN_NAME);
    }

    /**
     * Set the hidden value of cycles cap amount if possible.
     *
     * @param context context inut which hidden field is known
     * @param speed speed cycle speed set to save
     */
    protected static void setHiddenCyclesCap(Context context, String speed) {
        HiddenInputG.set(context, CAP_CYCLES_HIDDEN_NAME, speed);
    }

    /**
     * Recover the hidden value of cycles cap units if possible. Note
     * the cycles cap units are the selectbox belonging to the cycles cap
     * amount.
     *
     * @param context context inut which hidden field is known
     * @return saved value as a string
     */
    public static String getHiddenCyclesCapUnits(Context context) {
        return HiddenInputG.get(context, CAP_CYCLES_UNITS_HIDDEN_NAME);
    }

    /**
     * Save the hidden value of cycles cap units if possible. Note
     * the cycles units are the selectbox belonging to the cycles cap
     * amount.
     *
     * @param context context inut which hidden field is known
     * @param units set saved units to the specified
     */
    protected static void setHiddenCyclesCapUnits(Context context, String units) {
        HiddenInputG.set(context, CAP_CYCLES_UNITS_HIDDEN_NAME, units);
    }

    private void addHiddenEntitlementFields(int row) {
        Context context = getContext();

        // These hidden gadgets carry the initial speed entitlement across requests, so
        // entitlementIsUnchanged and entitlementCapIsUnchanged can compare against it.
        LayoutG layout = new LayoutG(context, ENTITLEMENT_HIDDEN_LAYOUT_NAME, 2);
        hiddenCyclesAmount = new HiddenInputG(context, CYCLES_HIDDEN_NAME, EMPTY);
        layout.setCell(0, 0, hiddenCyclesAmount);
        hiddenCyclesUnits = new HiddenInputG(context, CYCLES_UNITS_HIDDEN_NAME, EMPTY);
        layout.setCell(0, 1, hiddenCyclesUnits);
        if(showEntitlementCap){
            hiddenCyclesCapAmount = new HiddenInputG(context, CAP_CYCLES_HIDDEN_NAME, EMPTY);
            layout.setCell(1, 0, hiddenCyclesCapAmount);
            hiddenCyclesCapUnits = new HiddenInputG(context, CAP_CYCLES_UNITS_HIDDEN_NAME, EMPTY);
            layout.setCell(1, 1, hiddenCyclesCapUnits);
        }
        setCell(row, 0, layout);
    }

    private void initializeHiddenFields() {
        Context context = getContext();
        String cycleStr = "";
        String unitStr = "";
        String capStr = "";
        String capUnitStr = "";

        int unitCode = selectedVm.getCpuEntitlementUnits();
        // it is only necessary to initialize the hidden fields if there
        // is a speed value to work with. So aquire and compute values.
        if (unitCode == 3) {
            cycleStr = Integer.toString(
                            (int)selectedVm.getCpuEntitlement());
            unitStr = getEntitlementUnits(
                            selectedVm.getCpuEntitlementUnits(),
                            selectedVm.getCycleSpec());
        
            if(showEntitlementCap){
                capStr = Integer.toString((int)selectedVm.getCpuEntitlementCap());
                capUnitStr = getEntitlementUnits(
                        selectedVm.getCpuEntitlementCapUnits(),
                        selectedVm.getCapCycleSpec());
            }
        }
        setHiddenCycles(context, cycleStr);
        setHiddenCyclesUnits(context, unitStr);

        // The hidden cap gadgets are created only when capping is supported, so they are set only
        // then.
        if(showEntitlementCap){
            setHiddenCyclesCap(context, capStr);
            setHiddenCyclesCapUnits(context, capUnitStr);
        }
    }
}
