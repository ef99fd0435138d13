package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.Populater;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.WizardStepValidator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Base LayoutG for page layouts specific to create VM wizard steps. Validation
 * and population of the content is specific to the content implemented in
 * subclasses.
 */
public class VmCreateModifyStepLayoutG
                              extends VmKeepAliveLayoutG
                              implements WizardStepValidator, Populater {

    /** Bundle name for create VM specific Strings. */
    public static final String CM_WIZARD_BUNDLE =
                                        "com.hp.vse.vm.ui.gadgets.CMWizard";

    /** ResourceBundle for create VM Wizard Strings.*/
    private final ResourceBundle cmWizardBundle;

    /** Bundle name for Strings common to VM processes. */
    public static final String VM_COMMON_BUNDLE =
                                        "com.hp.vse.vm.ui.gadgets.VMCommon";

    /** ResourceBundle for VM common Strings. */
    private final ResourceBundle vmCommonBundle;

    /** Bundle name for task Strings. */
    public static final String TASKS_BUNDLE =
                                        "com.hp.vse.vm.ui.gadgets.Tasks";

    /** ResourceBundle for task Strings. */
    private final ResourceBundle tasksBundle;

    /**
     * Constructor
     *
     * @param context the context.
     * @param name the name of this gadget.
     * @param nCols the number of columns in the layout to manage
     */
    public VmCreateModifyStepLayoutG(final Context context, final String name,
                                     final int nCols) {
        super(context, name, nCols);

        // The three bundles are looked up once here and reused by the string getters below.
        // getString throws MissingResourceException for a key a bundle does not hold.
        cmWizardBundle = context.getBundle(CM_WIZARD_BUNDLE);
        vmCommonBundle = context.getBundle(VM_COMMON_BUNDLE);
        tasksBundle = context.getBundle(TASKS_BUNDLE);

        // Puts a 15px margin on every side of the table for each step layout.
        addTableAttr("style", "margin:15px 15px 15px 15px");
    }

    /**
     * Return the String associated with the specified key from the
     * create VM wizard resource bundle.
     *
     * @param key the resource key
     *
     * @return the resource String
     */
    protected String getWizardString(final String key) {
        return cmWizardBundle.getString(key);
    }


    /**
     * Return the String associated with the specified key from the
     * VM common resource bundle.
     *
     * @param key the resource key
     *
     * @return the resource String
     */
    protected String getCommonString(final String key) {
        return vmCommonBundle.getString(key);
    }


    /**
     * Return the String associated with the specified key from the
     * Tasks resource bundle.
     *
     * @param key the resource key
     *
     * @return the resource String
     */
    protected String getTaskString(final String key) {
        return tasksBundle.getString(key);
    }



    /**
     * Add a blank line in the specified row.
     *
     * @param row the row index
     */
    protected void addBlankLine(final int row) {

        // The row number is part of the name, so blank lines in different rows get distinct gadget
        // names. The text is a non-breaking space, which gives the cell visible content.
        StringG blank = new StringG(getContext(),
                                    getName() + "_blank"
                                                + Integer.toString(row),
                                    "\u00A0");   // &nbsp;

        setCell(row, 0, blank);
    }


    /**
     * Add a note in the specified row about required fields
     *
     * @param row the row index
     */
    protected void addRequiredNote(final int row) {

        // As with blank lines, the row is part of the gadget name so each note is named uniquely.
        StringG note = new StringG(
           getContext(),
           getName() + "_requiredNote" + Integer.toString(row),
           getWizardString("RequiredFieldNote.str"));

        setCell(row, 0, note);
    }


    /**
     * {@inheritDoc}
     */
    public ArrayList<String> getValidationErrors() {

        // The base step reports no errors and returns null, not an empty list. Callers must handle
        // null unless a subclass overrides this.
        return null;
    }


    /**
     * Add an error to the specified error list.
     *
     * @param errors the error list
     * @param errorKey the error key
     * @param errorArgs the data to be embedded in the message
     */
    public void addErrorToList(List<String> errors, String errorKey,
                               Object [] errorArgs) {

        // These asserts only run with assertions enabled. Without them, a null list fails at
        // errors.add and a null key fails in the bundle lookup.
        assert errorKey != null : "Missing key for error message";
        assert errors != null : "Missing list for error messages";

        String errorMsg;

        // Without arguments the text is used as is, so quotes and braces in it stay literal. With
        // arguments it is a MessageFormat pattern: "Size {0} too large" with {64} gives "Size 64
        // too large".
        if (errorArgs == null) {
            errorMsg = getTaskString(errorKey);
        } else {
            String msgFormat = getTaskString(errorKey);
            errorMsg = MessageFormat.format(msgFormat, errorArgs);
        }

        errors.add(errorMsg);
    }


    /**
     * Populate the layout with the content specific to each step
     * of the wizard.
     *
     * @param gadget the layout to be populated
     */
    public void populate(final Gadget gadget) {
        // Do nothing
    }


    /**
     * Generator for this gadget.
     *
     * @param document the document factory
     *
     * @return The root XML element for this gadget.
     */
    public NodeList getNodeList(final Document document) {

        // Populate this LayoutG.
        populate(this);

        // populate runs on every generation, before the parent builds the nodes, so the output
        // reflects the context at render time.
        return super.getNodeList(document);
    }
}
