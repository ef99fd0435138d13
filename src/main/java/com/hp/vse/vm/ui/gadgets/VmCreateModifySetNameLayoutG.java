package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.SelectG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.notifiers.FocusInputNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 *  This layout contains the elements for the first step of the Create Vm wizard.
 *
 */
public class VmCreateModifySetNameLayoutG extends VmCreateModifyStepLayoutG
{
    private final VmViewController controller;

    // The layout

    private static final String SET_NAME_LAYOUT_NAME = "SetName_layout";

    // The names of the elements
    private static final String VM_NAME_TE_SUFFIX = "_nameTextEdit";
    private static final String DESCR_TE_SUFFIX = "_descrTextEdit";
    private static final String OS_TYPE_SB_SUFFIX = "_osTypeSelectBox";
    private static final String BOOT_BOX_SUFFIX="_bootBox";

    /**
     * Field names are fixed rather than built from the instance name. This lets the static getters
     * and setters reach them with only a Context, but two instances on one form would share the
     * same fields.
     */
    private static final String VM_NAME_TE_NAME
                                    = SET_NAME_LAYOUT_NAME + VM_NAME_TE_SUFFIX;

    private static final String DESCR_TE_NAME
                                    = SET_NAME_LAYOUT_NAME + DESCR_TE_SUFFIX;

    private static final String OS_TYPE_SB_NAME
                                    = SET_NAME_LAYOUT_NAME + OS_TYPE_SB_SUFFIX;

    private static final String BOOT_BOX_NAME
                                    = SET_NAME_LAYOUT_NAME + BOOT_BOX_SUFFIX;

    // The parameters passed to the gadgets
    private static final int VM_NAME_TE_WIDTH = 64;
    private static final int VM_NAME_TE_LENGTH = 255;
    private static final int DESCR_TE_WIDTH = 64;
    private static final int DESCR_TE_LENGTH = 256;

    /**
     * the default value that is set on the UI
     */
    protected static final String BOOT_BOX_DEFAULT="auto";

    /**
     *  getFocusNotifier.  This is for the focus notifiers.
     *
     * @return The focus notifier
     */
    public static final Notifier getFocusNotifier()
    {
        return new FocusInputNotifier(VM_NAME_TE_NAME, true);
    }

    /**
     *  addTextEdit.  This adds one of the text edit boxes to the table.
     *
     * @param table The table
     */
    private void addTextEdit(DetailTableG table, String teName, String teLabel,
            String teDescr, int teWidth,  int teLength)
    {
        Context context = getContext();

        StringG label = new StringG(context, teName + "_label", teLabel);
        label.addLineBreak();

        TextEditG textEdit = new TextEditG(context,
                                           teName,
                                           "\u00A0",
                                           teWidth,
                                           teLength);
        textEdit.setDescription(teDescr);

        StringG s = new StringG(context, teName + "_s", textEdit);
        s.addLineBreak();

        table.addRow(label, s);
    }

    /**
     *  addOsTypeBox.  This adds the OS select box to the table.
     *
     * @param table The table
     */
    private void addOsTypeBox(DetailTableG table)
    {
        Context context = getContext();
        String sbName = OS_TYPE_SB_NAME;
        String sbLabel = getWizardString("SetNameStep.OsType.label");
        String sbDescr = getWizardString("SetNameStep.OsType.descr");

        SelectG osTypeSelect = new SelectG(context,
                                           sbName,
                                           "\u00A0",
                                           1);
        osTypeSelect.setDescription(sbDescr);

        PmanViewNode pman = controller.getPmanContainerViewNode();
        Locale locale = controller.getLocale();
        // This collection is added to below when it is empty.
        Collection<PmanViewNode.GuestType> osTypes = pman.getSupportedGuestTypes();

        // With no supported types an error is shown, and the default type is added so that the
        // select is not left without options.
        if (osTypes.isEmpty())
        {
            String error = getTaskString("CreateVm.OsType.missingError");
            context.addError(error);
            // add default type to options
            osTypes.add(pman.getDefaultGuestType());
        }

        for (PmanViewNode.GuestType osType : osTypes)
        {
            // a type of '?' means we don't recognize the one that
            // we found
            if (!"?".equals(osType.toString()))
            {
                // The visible text is localized, while the option value is the type's toString(),
                // which is what getOsType reads back.
                osTypeSelect.addOption(osType.getDisplayGuestType(locale),
                                       osType.toString());
            }
        }

        StringG label = new StringG(context, sbName + "_label", sbLabel);

        StringG s = new StringG(context, sbName + "_s", osTypeSelect);
        s.addLineBreak();

        table.addRow(label, s);
    }


    /**
     *  addAutostartBox.  This adds the autostart select box to the table.
     *
     * @param table The table
     */
    private void addAutostartBox(DetailTableG table)
    {
        Context context = getContext();
        String sbName = BOOT_BOX_NAME;
        String sbLabel = getWizardString("SetNameStep.Autostart.label");
        String blanks4 = "\u00A0\u00A0\u00A0\u00A0";

        SelectG  autostartSelect = new SelectG(context,
                                   BOOT_BOX_NAME,
                                   blanks4,
                                   1);

        String MAN = getWizardString("Autostart.Manual.label");
        // getStartAttribute reads back the option values "manual" and "auto". BOOT_BOX_DEFAULT
        // must equal one of them for the default to select an option.
        autostartSelect.addOption(MAN, "manual");
        String AUTO = getWizardString("Autostart.Auto.label");
        autostartSelect.addOption(AUTO, "auto");

        StringG label = new StringG(context, BOOT_BOX_NAME + "_label",sbLabel);
        StringG s = new StringG(context, BOOT_BOX_NAME + "_s",autostartSelect);
        s.addLineBreak();

        table.addRow(label, s);
    }

    /**
     *
     *  Constructor.
     *
     * @param context The context
     * @param name The Gadget name
     * @param controller controller to access PMAN top-level view node
     */
    public VmCreateModifySetNameLayoutG(Context context, String name,
                                     VmViewController controller)
    {
        // Single-column layout; the rows are added in populate, not here.
        super(context, name, 1);
        this.controller = controller;
    }

    /**
     *  Populate the layout.
     *
     * @param unused This is the commit gadget, ignored here.
     */
    @Override
    public void populate(Gadget unused)
    {
        DetailTableG table = new DetailTableG(getContext(),
                                              getName() + "_detailTable",
                                              2);

        int row = -1;

        // Get and set the VM name
        String teName = VM_NAME_TE_NAME;
        String teLabel = getWizardString("SetNameStep.VMName.label");
        String teDescr = getWizardString("SetNameStep.VMName.descr");
        int teWidth = VM_NAME_TE_WIDTH;
        int teLength = VM_NAME_TE_LENGTH;
        addTextEdit(table, teName, teLabel, teDescr, teWidth, teLength);

        // Get and set the VM description
        teName = DESCR_TE_NAME;
        teLabel = getWizardString("SetNameStep.VMDescr.label");
        teDescr = getWizardString("SetNameStep.VMDescr.descr");
        teWidth = DESCR_TE_WIDTH;
        teLength = DESCR_TE_LENGTH;
        addTextEdit(table, teName, teLabel, teDescr, teWidth, teLength);

        // Get and set the OS type
        addOsTypeBox(table);

        // Get and set the autostart attribute
        addAutostartBox(table);

        //
        //  Tie it all together
        //
        row++;      // row 0
        setCell(row, 0, table);
        row++;      // row1
        addBlankLine(row);
        row++;      // row 2
        addRequiredNote(row);
    }

    /**
     *  initializeInputFields.  Have to set the calling page's defaults
     *  into the name layout.
     *
     * @param context The context
     * @param defaultName The default name
     * @param defaultOsType The default OS type name
     */
    public static void initializeInputFields(Context context,
                                             String defaultName,
                                             String defaultOsType)
    {
        // The asserts only fire when assertions are enabled. Otherwise null values reach the
        // setters unchecked.
        assert defaultName != null
                        : "Must have a non-null default VM name";
        assert defaultOsType != null
                        : "Must have a non-null default OS type";

        setVmName(context, defaultName);
        // The description is always reset to empty, whatever it held before.
        setVmDescription(context, "");
        setOsType(context, defaultOsType);
        setStartAttribute(context, BOOT_BOX_DEFAULT);

    }

    /**
     *  getVmName.  Need to be able to get the VM name on commit from the
     *  calling page.
     *
     * @param context The context
     *
     * @return The name of the Vm (null if not present)
     */
    public static String getVmName(Context context)
    {
        String fldName = VM_NAME_TE_NAME;
        return TextEditG.get(context, fldName);
    }

    /**
     *  setVmName
     *
     * @param context The context
     * @param name Sets the VM name
     */
    protected static void setVmName(Context context, String name)
    {
        String fldName = VM_NAME_TE_NAME;
        TextEditG.set(context, fldName, name);
    }

    /**
     *  getVmDescription.  Need to be able to get the VM description on commit
     *  from the calling page.
     *
     * @param context The context
     *
     * @return The VM description (null if not present)
     */
    public static String getVmDescription(Context context)
    {
        String fldName = DESCR_TE_NAME;
        return TextEditG.get(context, fldName);
    }

    /**
     *  setVmDescription
     *
     * @param context The context
     * @param descr The text describing the VM
     */
    protected static void setVmDescription(Context context, String descr)
    {
        String fldName = DESCR_TE_NAME;
        TextEditG.set(context, fldName, descr);
    }

    /**
     *  getOsType.  Need to be able to get the VM OS type on commit
     *
     * @param context The context
     *
     * @return The VM Os type (null if not present)
     */
    public static String getOsType(Context context)
    {
        String fldName = OS_TYPE_SB_NAME;
        return SelectG.get(context, fldName);
    }

    /**
     * setOSType
     *
     * @param context The context
     * @param osType The VM Os type
     */
    protected static void setOsType(Context context, String osType)
    {
        String fldName = OS_TYPE_SB_NAME;
        SelectG.set(context, fldName, osType);
    }

    /**
     *  getStartAttribute.  Need to be able to get the VM startup attribute
     *  from the UI
     *
     * @param context The context
     *
     * @return The VM start attribute (null if not present)
     */
    public static String getStartAttribute(Context context)
    {
        String fldName = BOOT_BOX_NAME;
        return SelectG.get(context, fldName);
    }

    /**
     * setStartAttribute
     *
     * @param context The context
     * @param startAttr The VM start attribute
     */
    protected static void setStartAttribute(Context context, String startAttr)
    {
        String fldName = BOOT_BOX_NAME;
        SelectG.set(context, fldName, startAttr);
    }

    /**
     *  Check the field input
     *
     * @return The list of validation error messages, empty if the input is good
     */
    @Override
    public ArrayList<String> getValidationErrors()
    {
        Context context = getContext();
        ArrayList<String> errors = new ArrayList<String>();
        String errorMsg = null;

        // Get the VM Name
        String vmName = getVmName(context);

        // Empty and invalid are exclusive checks, so an empty name gets only the "required"
        // message.
        if (VmCommandSyntax.isEmpty(vmName))
        {
            errorMsg = getTaskString("CreateVm.VmName.error");
            errors.add(errorMsg);
        }
        else if (!VmCommandSyntax.isValidVmName(vmName))
        {
            errorMsg = getTaskString("CreateVm.VmName.invalidError");
            errors.add(errorMsg);
        }

        // Check that the name does not exist
        if (controller.doesVmExist(vmName))
        {
            // This check is reached even when the name was empty or invalid, so a single name can
            // produce two messages.
            errorMsg = getTaskString("CreateVm.VmName.dupError");
            errors.add(errorMsg);

        }

        // Get the VM Desc
        String descr = getVmDescription(context);

        if (!VmCommandSyntax.isValidDescription(descr))
        {
            errorMsg = getTaskString("CreateVm.VmDescr.invalidError");
            errors.add(errorMsg);
        }

        // An empty list means this step passed validation.
        return errors;
    }
}
