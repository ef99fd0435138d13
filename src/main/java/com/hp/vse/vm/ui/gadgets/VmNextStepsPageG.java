package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.OKButtonG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.UnorderedListG;
import com.hp.vse.ui.notifiers.ActionNotifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmCreateController;
import com.hp.vse.vm.ui.actions.ApplyPolicyAction;
import com.hp.vse.vm.ui.tasks.VmDescriptor;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Next steps page that follows the create VM wizard. Provides the instructions
 * for how to do things like start the VM using the available GUI.
 */
public class VmNextStepsPageG extends PageG {

    /**
     * The path where operation specific elements are retrieved
     */
    private static final String BUNDLE =
            "com.hp.vse.vm.ui.gadgets.Tasks";
    private ResourceBundle bundle;

    /**
     * The path where the VM resources are retrieved
     */
    private static final String VM_BPV_BUNDLE =
        "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    private ResourceBundle vmBpvBundle;

    /**
     * The path where VM help is retrieved.
     */
    private static final String SMH_HELP_BUNDLE =
            "com.hp.vse.vm.ui.gadgets.sys-map";
    /**
     * The help application ID (file name)
     */
    private static final String APPLICATION_ID = "vmmgr";
    /**
     * The help topic ID (page name)
     */
    private static final String TOPIC_ID = "createVMnextSteps";

    /**
     * String constant defined to add a blank space.
     */
    private static final String BLANK = " ";

    /**
     * The wizard controller.
     */
    private VmCreateController controller;

    /**
     * The action to perform when the user hits "OK" button on this page.
     */
    private Action action;

    /**
     * True if and only if the VM is being managed by the SMH environment.
     */
    private boolean inSMH = true;

    /**
     * True if and only if the physical compute container is managed by gWLM.
     */
    private boolean gwlm = false;

    /**
     * The node representing the physical compute against which this VM is
     * being created.
     */
    private PmanViewNode pman;

    /**
     * The entered VM name.
     */
    private String vmName;

    /**
     * The count of virtual IO cards selected in the Add Network and Add Storage
     * pages.
     */
    private int avioCount = 0;

    /**
     * Constructor. Defines the properties of the Next Steps page.
     *
     * @param createController the controller for the wizard
     * @param newVmName the name of the VM being created
     * @param action the action to perform when the user hits "OK" button
     */
    public VmNextStepsPageG(VmCreateController createController, String newVmName,
            Action action) {
        // The page name "create_next_steps" prefixes every gadget id built from getName() below,
        // such as the layouts, the list and the gWLM link.
        super(createController.getContext(), "create_next_steps", null);
        Context context = getContext();
        this.controller = createController;
        this.action = action;

        // The truncated name, at most 85 characters, is the one shown in the subtitle and console
        // command and passed to ApplyPolicyAction; newVmName is not kept.
        this.vmName = Gadget.getTruncatedString(newVmName, 85);

        bundle = context.getBundle(BUNDLE);

        // set the help book only if it's not the simulator
        if (!context.isSimPresent()) {
            // Application and topic IDs are set even under the simulator; only the help bundle
            // depends on it.
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }
        context.setHelpApplicationID(APPLICATION_ID);
        context.setHelpTopicID(TOPIC_ID);

        addStyleSheet(context.getContextPath()+
                "/css/vm.css");

        vmBpvBundle = context.getBundle(VM_BPV_BUNDLE);
        String bannerString = vmBpvBundle.getString(
                "Title.default.str");
        setTitle(bannerString);
        setBanner1(bannerString);

        String subtitle = MessageFormat.format(bundle.getString(
                "NextSteps.desc.fmt"), vmName);
        setBanner2(subtitle);

        // makeForm runs before inSMH, pman, gwlm and avioCount are assigned, so anything it reads
        // from them sees the initial values: inSMH true, gwlm false, avioCount 0.
        makeForm();

        // These fields must be set before createPageText, createPageList and getButtonsLayout run,
        // because every branch in those methods reads them.
        this.inSMH = controller.inSMH();
        this.pman = controller.getPmanContainerViewNode();

        if (pman != null) {
            // without a pman assume unmanaged in order to
            // provide instructions for starting gWLM as well
            this.gwlm = pman.hasExternalManager();
        }

        // avioCount stays 0 unless pman exists and supports AVIO, so addAvioNote can dereference
        // pman whenever avioCount is positive.
        if (pman != null && pman.supportsAvio()) {
            avioCount = VmDescriptor.getAvioNetworkResourceCount(context) +
                    VmDescriptor.getAvioStorageResourceCount(context);
        }

        // layout
        LayoutG layout = new LayoutG(context, getName() + "_layout", 1);
        LayoutG textLayout = new LayoutG(context, getName() + "_textLayout", 1);
        textLayout.addTableAttr("width", "90%");
        textLayout.addTableAttr("style", "margin:15px 15px 15px 15px");

        StringG text = createPageText();
        textLayout.setCell(0, 0, text);

        UnorderedListG pageList = createPageList();
        textLayout.setCell(1, 0, pageList);

        // Resulting rows: text at 0, two spacer rows at 1 and 2, buttons at 3.
        int row = 0;
        layout.setCell(row++, 0, textLayout);
        // padding with blank lines
        addBlankLine(layout, row++);
        addBlankLine(layout, row++);
        layout.setCell(row++, 0, getButtonsLayout());
        setContents(layout);
    }

    /**
     * Uses a non-breaking space rather than an empty string, so the spacer cell has content and
     * keeps a line's height.
     */
    protected void addBlankLine(LayoutG layout, int row) {
        layout.setCell(row, 0, new StringG(getContext(), null,
                "\u00a0"));
    }

    private void addLine(String bundleStringKey, StringG target) {
        String str = bundle.getString(bundleStringKey);
        target.append(str);
        target.addLineBreak();
    }

    /**
     * A paragraph is the bundle line followed by two line breaks, one from addLine and one here.
     */
    private void addParagraph(String bundleStringKey, StringG target) {
        addLine(bundleStringKey, target);
        target.addLineBreak();
    }

    private StringG createPageText() {
        StringG result = new StringG(getContext(), null, "");
        addInstructionHeader(result);
        addGwlmInControlNote(result);
        return result;
    }

    /**
     * Items appear in call order. The AVIO item and the start-gWLM item may add nothing, so the
     * list has five to seven entries.
     */
    private UnorderedListG createPageList() {
        UnorderedListG result = new UnorderedListG(getContext(),
                getName() + "_list", "");
        addStartAndInstallNote(result);
        addAvioNote(result);
        addHowToStartVmNote(result);
        addHowToAccessConsoleNote(result);
        addHowToSetCredentialsNote(result);
        addHowToGetVmDetailsNote(result);
        addHowToStartGwlmNote(result);
        return result;
    }

    /**
     * The trailing blank keeps the bold label from running into the text that follows.
     */
    private void addBoldText(String key, StringG target) {
        StringG bold = new StringG(getContext(), null, bundle.getString(key));
        bold.setBold(true);
        target.append(bold);
        target.append(BLANK);
    }

    private void addInstructionHeader(StringG target) {
        addBoldText("NextSteps.header.str", target);
        target.addLineBreak();
        target.addLineBreak();
    }

    private void addGwlmInControlNote(StringG target) {
        if (!gwlm) {
            return;
        }
        addBoldText("NextSteps.note.str", target);
        target.append(bundle.getString("NextSteps.gwlm.str1"));

        if (inSMH) {
            target.append(bundle.getString("NextSteps.gwlmSmh.str1"));
            target.append(BLANK);
            // use the external manager system if known, otherwise the help text
            if (pman != null) {
                target.append(pman.getExternalManagerSystem());
            } else {
                target.append(bundle.getString("NextSteps.help.str"));
            }
            target.append(BLANK);
            target.append(bundle.getString("NextSteps.gwlmSmh.str2"));
            target.append(BLANK);

            if (pman != null) {
                String linkURL = pman.getExternalManagerURL();
                LinkG link = new LinkG(getContext(), getName() + "_gwlmLink",
                        linkURL, linkURL);
                // Opens the external manager URL in a new browser window rather than replacing
                // this page.
                link.setTarget("_blank");
                target.append(link);
            } else {
                target.append(bundle.getString("NextSteps.help.str"));
            }

            target.append("\u00a0");
            target.append(BLANK);
            addParagraph("NextSteps.gwlmSmh.str3", target);
        } else {
            // Outside SMH the text names the Apply and Apply Later labels, which match the two
            // buttons getButtonsLayout adds for the same inSMH/gwlm combination.
            target.append(bundle.getString("NextSteps.toProceed.str1"));
            addBoldText("NextSteps.apply.str", target);
            target.append(bundle.getString("NextSteps.toProceed.str2"));

            target.append(BLANK);
            target.append(bundle.getString("NextSteps.toSkip.str1"));
            addBoldText("NextSteps.applyLater.str", target);
            target.append(bundle.getString("NextSteps.toSkip.str2"));

            target.append(BLANK);
            addParagraph("NextSteps.gwlmSimSRD.str", target);
        }
    }

    private void addStartAndInstallNote(UnorderedListG target) {
        StringG item = new StringG(getContext(), null, "");
        String headerKey = gwlm ? "NextSteps.gwlm.str2" :
                "NextSteps.noGwlmStart.str";
        addParagraph(headerKey, item);
        if (inSMH) {
            String guestOSKey = gwlm ? "NextSteps.guestPackagesSMHgWLM.str" :
                    "NextSteps.guestPackagesSMH.str";
            addParagraph(guestOSKey, item);
        } else {
            addLineWithMoreDetailsNote("NextSteps.guestPackagesSim.str", item);
        }
        target.appendListElement(item);
    }

    private void addAvioNote(UnorderedListG target) {
        StringG item = new StringG(getContext(), null, "");
        // we only need the hint if the user selected avios in wizard
        if (avioCount <= 0) {
            return;
        }

        // Only reached when avioCount is positive, which the constructor allows only when pman is
        // non-null.
        Context context = getContext();
        // create guest wizard gave us info of os type and version
        String guestType = VmDescriptor.getOsType(context);
        PmanViewNode.GuestType gt;
        if (guestType != null) {
            gt = pman.getSupportedGuestType(guestType);
        } else {
            // With no OS type recorded by the wizard, the host's default guest type decides
            // between the note and the warning.
            gt = pman.getDefaultGuestType();
        }

        final String str;
        final String msgBundleLabel;
        if (gt.supportsAvio()) {
            msgBundleLabel = "NextSteps.note.str";
            str = "NextSteps.AvioOK.fmt";
        } else {
            msgBundleLabel = "NextSteps.warn.str";
            str = "NextSteps.AvioErr.fmt";
        }

        addBoldText(msgBundleLabel, item);

        String msg = bundle.getString(str);
        String locString = gt.getDisplayGuestType(context.getLocale());
        // MessageFormat puts the localized guest type into {0}. Single quotes in the bundle
        // pattern must be doubled, or text after them is not formatted.
        msg = MessageFormat.format(msg, locString);
        item.append(msg);

        item.addLineBreak();
        item.addLineBreak();
        target.appendListElement(item);
    }

    private void addHowToStartVmNote(UnorderedListG target) {
        StringG item = new StringG(getContext(), null, "");
        addParagraph("NextSteps.toStart.str", item);
        target.appendListElement(item);
    }

    private void addHowToAccessConsoleNote(UnorderedListG target) {
        StringG item = new StringG(getContext(), null, "");
        addParagraph("NextSteps.consoleEFI.str", item);
        String form = bundle.getString("NextSteps.consoleCommand.fmt");
        // The console command pattern receives the truncated VM name as {0}.
        String line = MessageFormat.format(form, vmName);
        StringG command = new StringG(getContext(), null, line);
        command.setBold(true);
        item.append(command);
        item.addLineBreak();
        item.addLineBreak();
        target.appendListElement(item);
    }

    private void addHowToGetVmDetailsNote(UnorderedListG target) {
        StringG item = new StringG(getContext(), null, "");
        addParagraph("NextSteps.endAll.str", item);
        target.appendListElement(item);
    }

    private void addHowToStartGwlmNote(UnorderedListG target) {
        // no need for this instruction if the user has gWLM running or SMH
        if (inSMH || gwlm) {
            // This item is shown only outside SMH when the host has no external manager.
            return;
        }
        StringG item = new StringG(getContext(), null, "");
        addParagraph("NextSteps.noGwlmSimEnd.str", item);
        target.appendListElement(item);
    }

    private void addHowToSetCredentialsNote(UnorderedListG target) {
        StringG item = new StringG(getContext(), null, "");
        if (inSMH) {
            addParagraph("NextSteps.smhWbemCred.str", item);
        } else {
            addLineWithMoreDetailsNote("NextSteps.simWbemCred.str1", item);
            addLineWithMoreDetailsNote("NextSteps.simWbemCred.str2", item);
        }
        target.appendListElement(item);
    }

    private void addLineWithMoreDetailsNote(String keyStart, StringG target) {
        // Order is: key text, a blank, the "more details" lead-in, a bold help reference, and a
        // closing paragraph.
        target.append(bundle.getString(keyStart));
        target.append(BLANK);
        target.append(bundle.getString("NextSteps.simMoreDetails.str1"));
        addBoldText("NextSteps.help.str.partial", target);
        addParagraph("NextSteps.simMoreDetails.str2", target);
    }

    private LayoutG getButtonsLayout() {
        Context context = getContext();
        String myId = getName();

        LayoutG layout = new LayoutG(context, myId+"_buttonslayout", 1);

        ButtonGroupG group = new ButtonGroupG(context, myId+
                "_navigationbuttonsgroup");

        // should we show two buttons or just "OK"?
        if (inSMH || !gwlm) {
            // just OK button
            ButtonG okButton =
                    new OKButtonG(context, action);
            group.addButton(okButton);
        } else {
            // two buttons for gWLM guests - apply and apply later
            if (pman != null) {

                // create and add "Apply policy" button if the pman is known
                ButtonG applyButton = new ButtonG(context,
                        "vm_apply_gwlm_policy_button", ButtonG.Type.GENERIC,
                        null, bundle.getString("NextSteps.apply.button.str"),
                        ButtonG.Size.PRIMARY);
                // The Apply button exists only with a known pman. Without one, Apply Later is the
                // only button, even though the text mentions Apply.
                Action callAction = new ApplyPolicyAction(controller, this,
                        vmName);
                applyButton.appendClickNotifier(new ActionNotifier(callAction));
                group.addButton(applyButton);
            }

            // add the "apply later" button and have it close the page
            ButtonG applyLaterButton = new ButtonG(context,
                    "vm_apply_gwlm_policy_later_button", ButtonG.Type.GENERIC,
                    null, bundle.getString("NextSteps.applyLater.button.str"),
                    ButtonG.Size.PRIMARY);
            applyLaterButton.appendClickNotifier(new ActionNotifier(this.action));
            group.addButton(applyLaterButton);
        }

        group.setAlign(Gadget.Alignment.RIGHT);
        layout.setCell(0, 0, group);
        layout.addRowAttr(0, "valign", Gadget.Alignment.TOP.toString());
        return layout;
    }
}
