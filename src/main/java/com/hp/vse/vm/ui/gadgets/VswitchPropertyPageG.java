/*
 * Builds the property page for one vswitch: title, a subtitle naming the vswitch and its VM host,
 * and a tab set with General and Network tabs. The constructor registers a resize notifier for the
 * main scroll region and runs it again at page load. Tabs are filled on demand by a Populater. It
 * compares the clicked tab with the tab stored in the session to decide the firstTime flag, and
 * waits for VM and LAN collector data before building the pane.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.Populater;
import com.hp.vse.ui.glib.TabG;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VswitchPropertyViewController;
import com.hp.vse.vm.ui.notifiers.VmResizeNotifier;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class VswitchPropertyPageG extends PageG {

    private static final String BUNDLE =
        "com.hp.vse.vm.ui.gadgets." + "VmBPVResources";

    private static final String SMH_HELP_BUNDLE =
            "com.hp.vse.vm.ui.gadgets." + "sys-map";

    private ResourceBundle bundle;
    public static final String GENERAL_TAB = "vsw_general_tab";
    public static final String NETWORK_TAB = "vsw_network_tab";
    public static final String TABS_NAME = "vswtabs";
    private static final String APPLICATION_ID =
        "vmmgr";
    private static final String VSW_GENERAL_ID =
        "vswitchGeneralTab";
    private static final String VSW_NETWORK_ID =
        "vswitchNetworkTab";

    public static final String SCROLL_REGION_NAME = "MainPage_scrollRegion";
    private static final int ieHeightAlreadyTaken = 215;
    private static final int mozHeightAlreadyTaken = 215;
    private static final int windowWidthAlreadyTaken = 45;

    /**
     * The session property that holds the last tab seen, so each session keeps its own. That
     * affects when firstTime is true.
     */
    private static final String LAST_SELECTED_TAB_PROP = "VswitchPropertyPage.lastSelectedTab";

    public VswitchPropertyPageG(
        final VswitchPropertyViewController controller, final String focus) {

        super(controller.getContext(), "vswprop", null);
        final Context context = controller.getContext();

        // Set up a window onresize event handler to adjust the scroll region.
        VmResizeNotifier notifier =
                    new VmResizeNotifier(context, ieHeightAlreadyTaken,
                        mozHeightAlreadyTaken, windowWidthAlreadyTaken,
                        SCROLL_REGION_NAME);

        this.addOnResizeNotifier(notifier);
        // The next line causes the above notifier to be put into the onload
        // event.
        context.getPageLoadNotifier().addNotifier(notifier);

        bundle = context.getBundle(BUNDLE);
        
        // The help bundle is only set outside a sim environment.
        if (!context.isSimPresent()) {
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }

        addStyleSheet(context.getContextPath() + "/css/vm.css");

        // Page refresh is turned on for this property page.
        setPageRefresh(true);

        String bannerString =
            bundle.getString("VswitchPropertyPage.banner.default");
        String subtitleString = "";
        String selectedVswitchName = controller.getSelectedVswitch();
        // With no selected vswitch the subtitle stays empty; otherwise a missing host name becomes
        // Unknown before formatting.
        if (selectedVswitchName != null) {
            String pmanName = controller.getPmanName();
            if (pmanName == null) {
                pmanName = bundle.getString("Unknown.value");
            }
            Object[] args = {
                selectedVswitchName, pmanName
            };
            subtitleString =
                MessageFormat.format(bundle.getString(
                    "VswitchPropertyPage.subtitle.format"), args);
        }

        setTitle(bannerString);
        setBanner1(bannerString);
        setBanner2(subtitleString);

        setGoBackLinkEnabled(true);
        makeForm();
        LayoutG layout = new LayoutG(context, "layout", 1);
        setContents(layout);
        setBanner1(bannerString);

        final TabG tabs = new TabG(context, TABS_NAME);
        // The tabs go in row 1 of the one-column layout.
        layout.setCell(1, 0, tabs);

        tabs.addTab(GENERAL_TAB, bundle.getString("PropertyPage." + "generalTab.label"),
            null, null, APPLICATION_ID, VSW_GENERAL_ID);
        
        tabs.addTab(NETWORK_TAB, bundle.getString("PropertyPage." + "networkTab.label"),
            null, null, APPLICATION_ID, VSW_NETWORK_ID);

        // The focus value is applied here and also passed on to NetworkViewG when the Network tab
        // is built.
        if (focus != null) {
            NetworkViewG.setFocus(context, focus);
        }

        tabs.setPopulater(new Populater() {

            public void populate(Gadget gadget) {
                TabG t = (TabG)gadget;
                boolean firstTime = false;
                String selectedTab = t.getSelected();
                // For example, if the session holds vsw_network_tab and Network is clicked again,
                // firstTime stays false; switching to General, or having no selection, makes it
                // true.
                if (selectedTab == null ||
                    !selectedTab.equals(context.getProperty(LAST_SELECTED_TAB_PROP))) {

                    // A null selection leaves the last selected tab alone here, but the else
                    // branch below sets it to General.
                    if (selectedTab != null) {
                        context.setProperty(LAST_SELECTED_TAB_PROP, selectedTab);
                    }
                    firstTime = true;
                }
                gadget.getContext();

                // wait for collector data on every tab click.
                VmDiscovery disc = 
                    VmDiscovery.getInstance(controller.getVsSession());
                // Both waits run before either pane is built, on every populate call.
                disc.waitForPmanVmCollectorData();
                disc.waitForPmanLanCollectorData();

                if (NETWORK_TAB.equals(selectedTab)) {
                    t.setPane(NETWORK_TAB, new NetworkViewG(controller, focus,
                        null, controller.getSelectedVswitch(), firstTime));
                } else  {
                    context.setProperty(LAST_SELECTED_TAB_PROP, GENERAL_TAB);
                    t.setPane(GENERAL_TAB,
                        new VswitchPropertyGeneralViewG(controller, firstTime));
                }
            }
        });
    }
}
