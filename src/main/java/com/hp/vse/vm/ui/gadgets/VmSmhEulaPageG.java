/*
 * Builds the page that shows the SMH EULA text in a bordered scrollable region, with accept and
 * decline buttons below it. The constructor sets up help and styling, then stacks a keep-alive
 * layout holding the EULA layout, a declined-note layout that starts hidden, four blank rows and
 * the button row. The decline notifiers are stored in fields by the constructor before
 * getButtonsLayout runs, because the decline button attaches them. Accept hands off to the
 * supplied Action, while decline swaps what is visible through notifiers that target gadgets by
 * name.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.notifiers.ActionNotifier;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.ShowNotifier;
import com.hp.vse.vm.containermgr.VmSmhEulaManager;
import com.hp.vse.vm.ui.VmSmhEulaController;

import java.util.ResourceBundle;

/**
 * The SMH EULA page displays the EULA text with accept and decline
 * buttons. Declining hides the EULA and shows a declined note.
 */
public class VmSmhEulaPageG extends PageG {

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private ResourceBundle bundle;

    private static final String SMH_HELP_BUNDLE = 
        "com.hp.vse.vm.ui.gadgets.sys-map";
    private static final String APPLICATION_ID = "vmmgr";
    private static final String TOPIC_ID = "vmmgrEULA";

    /** The EULA controller. */
    private VmSmhEulaController controller;
    private Action acceptAction;
    private HideNotifier declineHideNotifier;
    private ShowNotifier declineShowNotifier;
    
    /**
     * Constructs a SMH EULA page gadget.
     *
     * @param controller  The controller.
     * @param acceptAction The action to perform on accept. 
     */
    public VmSmhEulaPageG(VmSmhEulaController controller, 
                          Action acceptAction) {
        super(controller.getContext(), "get_smh_eula", null);
        Context context = controller.getContext();
        this.controller = controller;
        this.acceptAction = acceptAction;
        bundle = context.getBundle(BUNDLE);
        // The help bundle is set only when no simulator is present, but the application and topic
        // ids below are set in both cases.
        if (!context.isSimPresent()) {
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }
        context.setHelpApplicationID(APPLICATION_ID);
        context.setHelpTopicID(TOPIC_ID);
        addStyleSheet("" + context.getContextPath() + "/css/vm.css");
        String title = bundle.getString("SmhEula.title.str");
        setTitle(title);
        setBanner1(title);
        setBanner2(bundle.getString("SmhEula.desc.str"));

        makeForm();
        // Row counter for the outer layout: EULA at 0, declined note at 1, blank lines at 2 to 5,
        // buttons at 6.
        int row = 0;
        String name = getName();

        // Keep-alive layout for the page contents.
        LayoutG layout = new VmKeepAliveLayoutG(context, name + "_layout",
                                                1);
        // The name is kept in a variable because the decline hide notifier must target this layout
        // by exactly the same string.
        String eulaLayoutName = name + "_eulaLayout";
        LayoutG eulaLayout =
            new LayoutG(context, eulaLayoutName, 1);
        eulaLayout.addTableAttr("style", "margin:15px 15px 15px 15px");
        StringG eula =
            VmSmhEulaManager.getEULA(context, name + "eula");
        ScrollableRegionG div = new ScrollableRegionG(context, name + 
                                                      "_div", eula, 300);
        div.setBorder(true);
        eulaLayout.setCell(0, 0, div);
        
        StringG eulaNote = new StringG(context, name + "_eulaNote", "");
        eulaNote.addLineBreak();
        eulaNote.append(bundle.getString("SmhEula.overview.str"));
        eulaNote.setBold(true);
        eulaLayout.setCell(1, 0, eulaNote);

        String declinedLayoutName = name + "_declinedLayout";
        LayoutG declinedLayout =
            new LayoutG(context, declinedLayoutName, 1);
        declinedLayout.addTableAttr("cellpadding", "15");
        // Hidden from the start, so the declined note appears only when the decline button's show
        // notifier fires.
        declinedLayout.addTableAttr("style", "display:none");
        StringG declinedNote =
            new StringG(context, name + "_declinedNote", 
                        bundle.getString("SmhEula.declined.str"));
        declinedLayout.setCell(0, 0, declinedNote);

        layout.setCell(row++, 0, eulaLayout);
        layout.setCell(row++, 0, declinedLayout);
        
        // Each call gets a distinct row, so each blank cell also gets a distinct gadget name.
        addBlankLine(layout, row++);
        addBlankLine(layout, row++);
        addBlankLine(layout, row++);
        addBlankLine(layout, row++);

        // These must be assigned before getButtonsLayout is called, since that method appends them
        // to the decline button and would otherwise append null.
        declineHideNotifier = new HideNotifier(eulaLayoutName);
        declineShowNotifier = new ShowNotifier(declinedLayoutName);
        
        layout.setCell(row++, 0, getButtonsLayout());

        setContents(layout);
    }

    /**
     * The cell's gadget name is built from the layout name plus the row, so a call for row 2
     * yields a name ending in "_blank2".
     */
    protected void addBlankLine(LayoutG layout, int row) {
        StringG blank = new StringG(getContext(), layout.getName() +
                                    "_blank" + Integer.toString(row), 
                                    "\u00A0");
        layout.setCell(row, 0, blank);
    }
    
    /**
     * Using a LayoutG, create the buttons for this page,
     * and include the accept button action.
     *
     * @return The buttons layout gadget.
     */
    private LayoutG getButtonsLayout() {
        Context context = getContext();
        // The decline button's first hide notifier targets this same name, so declining also hides
        // this button row.
        String name = getName() + "_buttonslayout";
        LayoutG buttonsLayout = new LayoutG(context, name, 1);

        ButtonGroupG navigationButtonsGroup =
            new ButtonGroupG(context, name + "_navigationbuttonsgroup");

        ButtonG acceptButton =
            new ButtonG(context, "vm_dialog_accept_button", 
                        ButtonG.Type.GENERIC, null,
                        bundle.getString("SmhEula.accept.label"), 
                        ButtonG.Size.PRIMARY);
        // The accept button only forwards to the Action given to the constructor; this page does
        // not act on acceptance itself.
        acceptButton.appendClickNotifier(new ActionNotifier(acceptAction));
        navigationButtonsGroup.addButton(acceptButton);

        ButtonG declineButton =
            new ButtonG(context, "vm_dialog_decline_button", 
                        ButtonG.Type.GENERIC, null,
                        bundle.getString("SmhEula.decline.label"), 
                        ButtonG.Size.PRIMARY);
        // Three notifiers run on decline: hide this button row, hide the EULA layout, then show
        // the declined note.
        declineButton.appendClickNotifier(new HideNotifier(name));
        declineButton.appendClickNotifier(declineHideNotifier);
        declineButton.appendClickNotifier(declineShowNotifier);
        navigationButtonsGroup.addButton(declineButton);

        navigationButtonsGroup.setAlign(Gadget.Alignment.RIGHT);
        buttonsLayout.setCell(0, 0, navigationButtonsGroup);
        buttonsLayout.addRowAttr(0, "valign",
                                 Gadget.Alignment.TOP.toString());

        return buttonsLayout;
    }

}
