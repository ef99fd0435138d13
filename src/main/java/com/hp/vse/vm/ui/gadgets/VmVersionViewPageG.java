/*
 * Builds the version page that shows the VM host name, the hpvm and provider versions, the vmmgr
 * version and a table of guest provider versions, with an OK button that runs the return action.
 * The constructor sets the help context and banners, then stacks four rows: a blank line, the
 * content from createLayout, another blank line and the buttons. createLayout reads the host and
 * guest view nodes from the controller. It asks VmDiscovery for each started guest's provider
 * version, and turns discovery errors into localized text so every guest still gets a row.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.exception.VsWbemException;
import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.BreakableStringG;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.ColumnTableG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.notifiers.ActionNotifier;
import com.hp.vse.ui.notifiers.FocusInputNotifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmVersionViewController;
import com.hp.vse.vm.ui.VmViewNode;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

public class VmVersionViewPageG extends PageG {

    private static final String BUNDLE =
            "com.hp.vse.vm.ui.gadgets." + "Tasks";
    /**
     * Tasks strings; loaded in the constructor before createLayout runs, which reads it.
     */
    private ResourceBundle bundle;

    private static final String VM_BPV_BUNDLE =
            "com.hp.vse.vm.ui.gadgets." + "VmBPVResources";
    /**
     * VmBPVResources strings, used for the title, the NoData and Unknown values and the vmmgr
     * version row.
     */
    private ResourceBundle vmBpvBundle;

    private static final String SMH_HELP_BUNDLE =
            "com.hp.vse.vm.ui.gadgets." + "sys-map";
    private static final String APPLICATION_ID = "vmmgr";
    private static final String TOPIC_ID = "versions";

    private VmVersionViewController controller;
    private Action returnAction;

    public VmVersionViewPageG(VmVersionViewController controller,
        Action returnAction) {
        super(controller.getContext(), "version_view", null);

        Context context = controller.getContext();
        this.controller = controller;
        this.returnAction = returnAction;

        bundle = context.getBundle(BUNDLE);

        // The help bundle is only set outside a sim environment.
        if (!context.isSimPresent()) {
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }
        // Both help IDs are set whether or not a sim environment is present; only the help bundle
        // depends on it.
        context.setHelpApplicationID(APPLICATION_ID);
        context.setHelpTopicID(TOPIC_ID);

        addStyleSheet(context.getContextPath() + "/css/vm.css");

        vmBpvBundle = context.getBundle(VM_BPV_BUNDLE);
        String bannerString = vmBpvBundle.getString("Title.default.str");
        setTitle(bannerString);
        setBanner1(bannerString);

        String desc = bundle.getString("VmVersionView.desc.str");
        setBanner2(desc);

        makeForm();

        // Rows are placed in order: blank at 0, content at 1, blank at 2, and buttons at 3.
        int row = 0;
        LayoutG layout = new VmKeepAliveLayoutG(context, getName() + "_layout",
            1);
        addBlankLine(layout, row++);
        layout.setCell(row++, 0, createLayout());
        addBlankLine(layout, row++);
        // row is 3 here, and getButtonsLayout gets that value as a suffix for its gadget names,
        // such as vse_dialog_ok_button3.
        layout.setCell(row, 0, getButtonsLayout(row++));
        setContents(layout);
    }

    // Layout for the content except the buttons
    protected LayoutG createLayout() {
        Context context = controller.getContext();
        PmanViewNode pmanViewNode = controller.getPmanContainerViewNode();
        String name = getName();

        // Counter that gives each guest label gadget its own name: _vm0, _vm1 and so on.
        int itemnum = 0;
        LayoutG versionLayout =
            new LayoutG(context, name + "_versionLayout", 1);
        versionLayout.addTableAttr("style", "margin:15px 15px 15px 15px");
        versionLayout.addTableAttr("width", "*");

        DetailTableG table = new DetailTableG(context, name + "_detailTable", 2);
        int row = 0;
        // With no host node only a NoData message goes in row 0, but the detail table is still
        // placed below it, holding just the vmmgr version row added later.
        if (pmanViewNode == null) {
            versionLayout.setCell(row++, 0, new StringG(context, name +
                "_nopman", vmBpvBundle.getString("NoData.message")));

        } else {
            String pman = controller.getPmanName();
            if (pman == null) {
                vmBpvBundle = context.getBundle(VM_BPV_BUNDLE);
                pman = vmBpvBundle.getString("Unknown.value");
            }
            table.addRow(bundle.getString("VmVersionView.VMHostName.str"), pman);

            table.addRow(bundle.getString("VmVersionView.hpvmVersion.str"),
                pmanViewNode.getHpvmVersion());

            table.addRow(bundle.getString("VmVersionView.providerVersion.str"),
                pmanViewNode.getProviderVersion());
        }
        // A null collection means no guest table at all, while an empty collection yields a table
        // that shows the NoData message as its empty text.
        Collection vmViewNodes = controller.getVmContainerViewNodes();
        ColumnTableG gTable = null;
        if (vmViewNodes != null) {
            gTable = new ColumnTableG(context, name + "_guestVersionTable", 2);
            gTable.setColumnWidth(0, "*");
            gTable.setColumnWidth(1, "*");
            String[] headers = new String[2];
            headers[0] = 
                bundle.getString("VmVersionView.guestProviderVersion.guest.label");
            headers[1] =
                bundle.getString("VmVersionView.guestProviderVersion.version.label");
            gTable.setTableHeaders(headers);
            gTable.setEmptyStr(vmBpvBundle.getString("NoData.message"));

            VmDiscovery discovery = VmDiscovery.getInstance(
                controller.getVsSession());
            
            for (Iterator iter = vmViewNodes.iterator();
                iter.hasNext();) {
                VmViewNode node = (VmViewNode)iter.next();
                String vmNode = node.getGuestName();
                String gVersion = null;
                // Only started guests are queried; any other guest shows the NotStarted text
                // instead of a version.
                if (node.isStarted(false)) {
                    try {
                        gVersion = discovery.getGuestProviderVersion(node);
                    } catch (VsWbemException except) {
                        // The three recognised WBEM error codes each select their own localized
                        // message; any other code shows the CIM exception's localized message.
                        int error = except.getWbemErr();
                        switch (error) {
                            case 1:
                                gVersion = 
                                    bundle.getString(
                                    "VmVersionView.guestProviderVersion." +
                                    "ConnFailed.str");
                                break;
                            case 2:
                                gVersion = 
                                    bundle.getString(
                                    "VmVersionView.guestProviderVersion." +
                                    "Failure.str");
                                break;
                            case 3:
                                gVersion = 
                                    bundle.getString(
                                    "VmVersionView.guestProviderVersion." +
                                    "NoPermission.str");
                                break;
                            default: 
                                gVersion = 
                                    except.getCIMException().
                                    getLocalizedMessage();
                                break;
                        }
                    } catch (VsInvalidPropertyTypeException except) {
                        gVersion = 
                            bundle.getString("VmVersionView." +
                            "guestProviderVersion.default.str");
                    } catch (VsPropertyNotFoundException except) {
                        gVersion = 
                            bundle.getString("VmVersionView." +
                            "guestProviderVersion.default.str");
                    }
                } else {
                    gVersion = bundle.getString(
                        "VmVersionView.guestProviderVersion.NotStarted.str");
                }

                String labelFmt = bundle.getString(
                    "VmVersionView.guestProviderVersion.guest.fmt");
                String vmHost = node.getVmFQDN();
                Object[] args = {
                    vmNode, vmHost
                };
                // The format's {0} receives the guest name and {1} the guest's FQDN.
                String label = MessageFormat.format(labelFmt, args);
                // Covers a null or empty result from discovery as well as an empty localized
                // message, showing Unknown instead of a blank cell.
                if (gVersion == null || gVersion.length() == 0) {
                    gVersion = vmBpvBundle.getString("Unknown.value");
                }
                StringG vmName = new BreakableStringG(context, name + "_vm" +
                    itemnum++, label, "._-", 25);
                Object[] gRow =
                {
                    vmName, gVersion
                };
                gTable.addRow(gRow);
            }
        }
        // Added after the optional host rows, so the vmmgr version is always the last row of the
        // detail table.
        table.addRow(
            bundle.getString("VmVersionView.vmmgrVersion.str"),
            vmBpvBundle.getString("VmmgrVersion.str"));

        versionLayout.setCell(row++, 0, table);

        // The spacer and the guest table are added only when a guest collection existed.
        if (null != gTable) {
            addBlankLine(versionLayout, row++);
            versionLayout.setCell(row++, 0, gTable);
        }

        return versionLayout;
    }

    protected void addBlankLine(LayoutG layout, int row) {
        // The row number is part of the name so several blanks in one layout stay distinct; the
        // cell holds a non-breaking space instead of empty text.
        StringG blank = new StringG(getContext(), layout.getName() + "_blank" +
            Integer.toString(row), "\u00a0");
        layout.setCell(row, 0, blank);
    }
    
    /*
     * The following method creates the Ok button, which runs the
     * return action.
     */
    private LayoutG getButtonsLayout(int row) {

        String rowStr = Integer.toString(row);

        Context context = getContext();
        String name = getName() + "_buttonslayout" + rowStr;
        
        LayoutG buttonsLayout = new LayoutG(context, name + rowStr, 2);
        
        ButtonGroupG navigationButtonsGroup = new ButtonGroupG(context, name +
            "_navigationbuttonsgroup" + rowStr);
        
        ButtonG okButton = new ButtonG(context, "vse_dialog_ok_button" +
            rowStr, ButtonG.Type.GENERIC, null, context.getResource(
            "ButtonOKLabel"), ButtonG.Size.PRIMARY);
        // Clicking OK fires the return action given to the constructor.
        okButton.appendClickNotifier(new ActionNotifier(returnAction));
        navigationButtonsGroup.addButton(okButton);
  
        navigationButtonsGroup.setAlign(Gadget.Alignment.RIGHT);
        FocusInputNotifier focusNotifier = new FocusInputNotifier(okButton);
        // When the page loads, input focus moves to the OK button.
        setOnLoadEvent(focusNotifier.emit());
        // Column 0 of the two-column layout is left empty, and the right-aligned button group sits
        // in column 1.
        buttonsLayout.setCell(0, 1, navigationButtonsGroup);
        buttonsLayout.addRowAttr(0, "valign", Gadget.Alignment.TOP.toString());
        
        return buttonsLayout;
    }
    
}
