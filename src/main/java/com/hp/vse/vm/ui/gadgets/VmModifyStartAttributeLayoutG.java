/*
 * Builds the body of the modify-start-attribute form for the selected VM. It shows instructions,
 * an optional note about distributed hosts, and a table with the VM name, its current boot type, a
 * manual/auto select, and a read-only command preview. A single PreviewNotifier script fills the
 * preview: it runs once on page load and again each time the select changes. After submission, the
 * chosen value is read back by the select's fixed name through VmModifyStartAttributeParameters.
 * If no VM is selected, the constructor returns before adding any rows.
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
import com.hp.vse.vm.ui.VmModifyStartAttributeController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmStartAttributeParameters;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Layout to display Modify Start Attribute task
 */
public class VmModifyStartAttributeLayoutG extends VmKeepAliveLayoutG {
    private static final int PREVIEW_WIDTH = 80;
    /**
     * The sample command is 41 characters long, so names in the preview are limited to 80 - 41 =
     * 39 characters, which keeps the whole command within the 80-column preview.
     */
    private static final int MAX_NAME_WIDTH =
        PREVIEW_WIDTH - "/opt/hpvm/bin/hpvmmodify -B manual -P ...".length();

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private static final String WIZARDBUNDLE = "com.hp.vse.vm.ui.gadgets.CMWizard";
    private ResourceBundle bundle;
    private ResourceBundle wizardBundle;

    private static final String MOD_START_ATTR_LAYOUT_NAME = "ModStartAttribute_layout";
    private static final String START_ATTR_SB_SUFFIX = "_startSB";
    /**
     * The select's name is a static constant, so the static accessors can find its submitted value
     * by name without holding a layout instance.
     */
    private static final String START_ATTR_SB_NAME = MOD_START_ATTR_LAYOUT_NAME + START_ATTR_SB_SUFFIX;
    private static final String PREVIEW_TE_SUFFIX = "_previewBox";
    private static final String PREVIEW_NAME = MOD_START_ATTR_LAYOUT_NAME + PREVIEW_TE_SUFFIX;

    private VmViewNode selectedVm;
    private Context context;
    private PmanViewNode pman;

    private static final String MANUAL = "manual";
    private static final String AUTO = "auto";
    /**
     * These display labels are final and are filled from the wizard bundle in the constructor; the
     * option values stay the fixed strings manual and auto.
     */
    private final String DISPLAY_MANUAL;
    private final String DISPLAY_AUTO;

    private VmModifyStartAttributeController controller;

    /**
     * Constructor for VmModifyStartAttributeLayoutG.
     */
    public VmModifyStartAttributeLayoutG(VmModifyStartAttributeController newController) {

	super(newController.getContext(), "mod_startattr_view", 2);

	controller = newController;
	context = controller.getContext();

        this.bundle = context.getBundle(BUNDLE);
	this.wizardBundle = context.getBundle(WIZARDBUNDLE);
	DISPLAY_MANUAL = wizardBundle.getString("Autostart.Manual.label");
	DISPLAY_AUTO = wizardBundle.getString("Autostart.Auto.label");

	// Get the selected Vm.
	selectedVm = controller.getSelectedVmContainerViewNode();
        // When no VM is selected, the constructor returns here and none of the rows below are
        // built.
        if (selectedVm == null) {
	    controller.getNoSelectionErrorMsg();

	    return;
        }

	pman = controller.getPmanContainerViewNode();
	// This check runs only when assertions are enabled; otherwise a null pman surfaces later, in
	// addInstructions.
	assert pman != null;

	// Add a margin around the contents.
        addTableAttr("style", "margin:15px 15px 15px 15px");

	// Starting at -1 with pre-increment places instructions in row 0, a blank in row 1, the table
	// in row 2 and blanks in rows 3 and 4.
	int row = -1;
	addInstructions(++row);

	addBlankLine(++row);
	addTable(++row);

	addBlankLine(++row);
	addBlankLine(++row);
    }

    protected void addBlankLine(int row) {
  	// A non-breaking space makes the row render with height, and adding the row number to the name
  	// keeps each blank gadget's name unique.
  	StringG blank = new StringG(getContext(), getName() + "_blank" + Integer.toString(row), "\u00a0");
	setCell(row, 0, blank);
    }

    protected void addTable(int row) {
	final int MAXROWS = 4;
	String[] labels = new String[MAXROWS];
	Object[] values = new Object[MAXROWS];

	String current;
	String proposed;

	DetailTableG table = new DetailTableG(context, getName() + "_infotable",2);

	int rows = 0;
	labels[rows++] = this.bundle.getString("ModStartAttribute.name.label");
	labels[rows++] = this.bundle.getString("ModStartAttribute.current.label");
	labels[rows++] = this.bundle.getString("ModStartAttribute.proposed.label");
	labels[rows++] = this.bundle.getString("ModStartAttribute.cmdpreview.label");

 	current = selectedVm.getDisplayBootType();

	final int currentVal = selectedVm.getBootType();
	// A boot type of 2 makes manual the proposed value, and any other value makes it auto; this
	// becomes the select's initial choice.
	proposed = (currentVal == 2) ? MANUAL : AUTO;

	rows = 0;

        StringG vmName = 
          new BreakableStringG(context, getName() + "_vmname",
                               selectedVm.getGuestName(), "._-", 32);
	values[rows++] = vmName;
	values[rows++] = current;

	values[rows++] = addStartAttributeBox(proposed);
	values[rows++] = addCommandPreview();

	// Labels and values share the same index order: name, current, proposed select, then command
	// preview.
	for (int i = 0; i < rows; i++) {
	    table.addRow(labels[i], values[i]);
	}

	setCell(row, 0, table);
    }

    /**
     * Reads the submitted select value from the context by its fixed name; it is reached from
     * outside only through VmModifyStartAttributeParameters.
     */
    private static String getStartAttr(Context context) {
	return SelectG.get(context, START_ATTR_SB_NAME);
    }

    public static void setStartAttribute(Context context, String param) {
	SelectG.set(context, START_ATTR_SB_NAME, param);
    }

    private TextEditG addCommandPreview() {
	// The preview is sized by PREVIEW_WIDTH, the same width that MAX_NAME_WIDTH is derived from.
	TextEditG preview = new TextEditG(context, PREVIEW_NAME, "", PREVIEW_WIDTH, PREVIEW_WIDTH);

	/*
	 * Block any data input into the textarea.
	 */
        preview.setDisplayOnly(true);

	return preview;
    }

    /**
     * Emits a JavaScript block that builds the preview text: base command + " -B " + the select's
     * current value + " -P " + the truncated, encoded guest name. It then writes the result into
     * the preview box. For example, with auto selected the text ends in "-B auto -P " followed by
     * the name.
     */
    private class PreviewNotifier implements Notifier {
	private final String basePreview;

	public PreviewNotifier() {
	    // The base command is captured once, when this notifier is constructed, from a fresh
	    // VmModifyTask.
	    basePreview = new VmModifyTask().getPreviewCommand();
	}

	public String emit() {
	    StringBuffer jscript = new StringBuffer();

	    jscript.append("{preview = '");
	    jscript.append(basePreview);
	    jscript.append("'; ");

	    jscript.append("preview += ' ");
	    jscript.append("-B");
	    jscript.append(" '; ");

	    /* start attribute */
	    jscript.append("preview += getValue('");
	    jscript.append(START_ATTR_SB_NAME);
	    jscript.append("'); ");

	    /* VM name */
	    jscript.append(" preview += ' ");
	    jscript.append("-P");
	    jscript.append(" '; ");

	    jscript.append("preview += '");
	    // The name is truncated to 39 characters and passed through Javascript.encode before it
	    // goes inside the single-quoted script literal.
	    jscript.append(Javascript.encode(Gadget.getTruncatedString(selectedVm.getGuestName(),
								       MAX_NAME_WIDTH)));
	    jscript.append("'; ");


	    /* write the final string back to the preview box */
	    jscript.append("setValue('");
	    jscript.append(PREVIEW_NAME);
	    jscript.append("', preview); }; ");

	    return(jscript.toString());
	}

    }
    /**
     * This initializer runs before the constructor body, so selectedVm is still null at this
     * point; that is harmless, because only emit reads selectedVm, and it does so when it is
     * called.
     */
    private PreviewNotifier previewNotifier = new PreviewNotifier();

    /**
     * Because the same script serves as both the onload and the onchange handler, the preview is
     * filled on page load and rebuilt on every selection change.
     */
    public String generateOnloadJavascript() {
	return previewNotifier.emit();
    }

    private SelectG addStartAttributeBox(String initialValue) {
 	SelectG attrSelect = new SelectG(getContext(), START_ATTR_SB_NAME, "", 1);

	attrSelect.addOption(DISPLAY_MANUAL, MANUAL);
	attrSelect.addOption(DISPLAY_AUTO, AUTO);

	// The onchange handler uses the same script that generateOnloadJavascript returns.
	attrSelect.setOnchangeJS(previewNotifier.emit());
	attrSelect.setValue(initialValue);
	return attrSelect;
    }

    /*
     * Create introductory information text gadgets.
     */
    protected void addInstructions(int row) {
        String instructions = this.bundle.getString("ModStartAttribute.instructions");
	StringG instructionsGadget = new StringG(getContext(), getName() + "_disclaimer", instructions);

	instructionsGadget.setBold(true);

	LayoutG instructionsLayout = new LayoutG(getContext(), getName() + "_instructions_layout", 1);

	instructionsLayout.addTableAttr("width", "90%");
	instructionsLayout.setCell(0, 0, instructionsGadget);

 	// Only for a distributed VM whose pman does not allow distributed management. The note goes
 	// into cell (1,0), the row below the instructions.
 	if (selectedVm.isDistributed() == 1 && pman.isDistributedManagmentAllowed() == false) {
 	    String fmt = this.bundle.getString("DistributedVM.fmt");
 	    List<String> hosts = pman.getDistributedHostNames();
 	    String allHosts = "";

 	    // The host names are joined with ", ", with no separator before the first one; an empty
 	    // host list produces an empty string in the note.
 	    for (Iterator<String> i = hosts.iterator(); i.hasNext(); ) {
 		String host = i.next();

 		if (allHosts.length() == 0)
 		    allHosts = host;
 		else
 		    allHosts += ", " + host;
 	    }

 	    Object[] args = { allHosts };
 	    String distribNote = MessageFormat.format(fmt, args);
 	    StringG noteGadget = new StringG(getContext(), getName() + "_distribNote", distribNote);

 	    noteGadget.setBold(true);
 	    instructionsLayout.setCell(1, 0, noteGadget);
 	}

        setCell(row, 0, instructionsLayout);
    }

    public static VmModifyStartAttributeParameters getParameters(VmModifyStartAttributeController controller, Context context) {

	// The returned object keeps only the context, so the start attribute is read each time
	// getStartAttribute is called, not when the object is created.
	return new VmModifyStartAttributeParameters(context);
    }

    public static class VmModifyStartAttributeParameters implements VmStartAttributeParameters {
	private Context context;

	public VmModifyStartAttributeParameters(Context context) {
	    this.context = context;
	}

	public String getStartAttribute() {
	    return VmModifyStartAttributeLayoutG.getStartAttr(context);
	}
    }
}
