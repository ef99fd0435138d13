/*
 * Builds the main page of the VM viewer: the constructor sets up resize handling, style sheets,
 * help, title and banners, then places a five-tab gadget in a one-column layout. Panes are not
 * built up front; a populater builds only the selected tab's pane on demand. Before building a
 * pane it waits on the VmDiscovery collectors that pane needs. A session property remembers the
 * last tab shown, so a view can tell a tab switch from a repeat visit. The constructor also stores
 * the discovery's pman container node in a static field that every page shares.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.Populater;
import com.hp.vse.ui.glib.TabG;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmBPViewController;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.notifiers.VmResizeNotifier;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The main page of the VM Blueprint Viewer.
 */
public class MainPageG extends PageG {

    /**
     * Resource bundle that supplies the banner, the subtitle format and every tab label looked up
     * in the constructor.
     */
    public static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    // Help topics
    private static final String SMH_HELP_BUNDLE = "com.hp.vse.vm.ui.gadgets.sys-map";

    // Tab names
    public static final String GENERAL_TAB = "general_tab";

    public static final String VMS_TAB = "vms_tab";

    public static final String VSWITCH_TAB = "vswitch_tab";

    public static final String NETWORK_TAB = "network_tab";

    public static final String STORAGE_TAB = "storage_tab";

    /**
     * Same value as VMS_TAB, the tab the populater falls back to when nothing is selected.
     */
    public static final String DEFAULT_TAB = VMS_TAB;

    /**
     * Passed with a per-tab host identifier as the last two arguments of every addTab call.
     */
    private static final String APPLICATION_ID = "vmmgr";

    // Host identifiers
    private static final String HOST_GENERAL_ID = "generalTabHost";

    private static final String HOST_VMS_ID = "vmsTabHost";

    private static final String HOST_VSWITCH_ID = "vswitchTabHost";

    private static final String HOST_NETWORK_ID = "networkTabHost";

    private static final String HOST_STORAGE_ID = "storageTabHost";

    // Tab name
    public static final String TABS_NAME = "vmbpvtabs";

    private ResourceBundle bundle;

    public static final String SCROLL_REGION_NAME = "MainPage_scrollRegion";

    /**
     * These three values go unchanged into the VmResizeNotifier together with SCROLL_REGION_NAME;
     * the IE and Mozilla heights are currently equal.
     */
    private static final int ieHeightAlreadyTaken = 215; //for IE
    private static final int mozHeightAlreadyTaken = 215; //for Mozilla & Firefox
    private static final int windowWidthAlreadyTaken = 45; 


    // The session property that holds the last selected tab. This is a memory across POSTs of
    // the main page.
    private static final String LAST_SELECTED_TAB_PROP = "MainPage.lastSelectedTab";

    // The pman container view node, shared statically.
    public static PmanViewNode pmanInstance = null;

    /**
     * Returns whatever the most recently constructed page, or the latest setPmanViewNode call,
     * stored; null before either has run.
     */
    public static PmanViewNode getPmanViewNodeInstance(){
        return pmanInstance;
    }

   public static void setPmanViewNode(PmanViewNode _pman){
	pmanInstance = _pman;
   }
    /**
     * Constructor.
     * 
     * @param controller
     *            the controller object
     * @param focus
     *            the resource to focus on, or null
     */
    public MainPageG(final VmBPViewController controller, final String focus) {
        // The page title argument is null here; the real title comes from setTitle further down.
        super(controller.getContext(), "vmbpv", null);
        final Context context = controller.getContext();
        final VmResizeNotifier notifier = new VmResizeNotifier(context, ieHeightAlreadyTaken, mozHeightAlreadyTaken,
                windowWidthAlreadyTaken, SCROLL_REGION_NAME);
        // The same notifier is registered for both resize and page-load events, so it runs on each
        // of them.
        addOnResizeNotifier(notifier);
        context.getPageLoadNotifier().addNotifier(notifier);
        bundle = context.getBundle(BUNDLE);

        // The help bundle is only set when the context reports no sim present.
        if (!context.isSimPresent()) {
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }

        addStyleSheet(context.getContextPath() + "/css/vcmNew.css");
        addStyleSheet(context.getContextPath() + "/css/vm.css");

        setPageRefresh(true);

        String bannerString = bundle.getString("MainPage.banner.default");
        // The subtitle stays empty unless the controller has a pman name, which MessageFormat then
        // inserts as argument {0} of the bundle's format.
        String subtitle = "";
        if (controller.getPmanName()!=null) {
            Object[] Args = {controller.getPmanName()};
            subtitle = MessageFormat
                .format(bundle.getString("MainPage.subtitle.format"), Args);
        }

        setTitle(bannerString);
        setGoBackLinkEnabled(true);

        // Create the form.
        makeForm();

        // Create the layout
        final LayoutG layout = new LayoutG(context, "layout", 1);
        setContents(layout);
        setBanner1(bannerString);
        setBanner2(subtitle);

        TabG tabs = new TabG(context, TABS_NAME);
        // The layout has a single column, so the tab gadget occupies its only cell (0, 0).
        layout.setCell(0, 0, tabs);
        tabs.addTab(GENERAL_TAB, bundle.getString("MainPage.generalTab.label"),null,null,APPLICATION_ID,HOST_GENERAL_ID);
        tabs.addTab(VMS_TAB, bundle.getString("MainPage.vmsTab.label"),null,null,APPLICATION_ID,HOST_VMS_ID);
        tabs.addTab(VSWITCH_TAB, bundle.getString("MainPage.vswitchTab.label"),null,null,APPLICATION_ID,HOST_VSWITCH_ID);
        tabs.addTab(NETWORK_TAB, bundle.getString("MainPage.networkTab.label"),null,null,APPLICATION_ID,HOST_NETWORK_ID);
        tabs.addTab(STORAGE_TAB, bundle.getString("MainPage.storageTab.label"),null,null,APPLICATION_ID,HOST_STORAGE_ID);

        // A requested focus is pushed to the network and storage views before any pane exists; the
        // populater later clears it on a tab switch only when no focus was requested.
        if (focus != null) {
            NetworkViewG.setFocus(context, focus);
            StorageViewG.setFocus(context, focus);
        }

        // Runs against the tab gadget and creates a pane only for the selected tab, so data is
        // gathered for one tab at a time.
        tabs.setPopulater(new Populater() {
            public void populate(Gadget gadget) {
                TabG t = (TabG) gadget;
                boolean firstTime = false;
                Context context= gadget.getContext();
		
                String selectedTab = t.getSelected();
                // With no selection, the VMs tab is chosen and written back to the gadget so later
                // reads agree.
                if (selectedTab == null) {
                    selectedTab = VMS_TAB;
                    t.setSelected(VMS_TAB);
                }

                // The last selected tab is kept per session; firstTime is true only when the
                // selection differs from the last one seen in this session.
                if (!selectedTab.equals(context.getProperty(LAST_SELECTED_TAB_PROP))) {
                    context.setProperty(LAST_SELECTED_TAB_PROP, selectedTab);
                    firstTime = true;
                    // Clear the focus when switching tabs without a requested focus
                    if (firstTime && focus == null) {
                        NetworkViewG.setFocus(context, "");
                        StorageViewG.setFocus(context, "");
                    }
                }

                // Every branch waits for the VM collector; the VMs, network and storage branches
                // also wait for the gwlm, LAN and device collectors respectively before building
                // their view.
                if (GENERAL_TAB.equals(selectedTab)) {
                    VmDiscovery discovery = VmDiscovery.getInstance(controller.getVsSession());
                    discovery.waitForPmanVmCollectorData();
                    t.setPane(GENERAL_TAB, new GeneralViewG(controller, firstTime));
                } else if (VMS_TAB.equals(selectedTab)) {
                    VmDiscovery discovery = VmDiscovery.getInstance(controller.getVsSession());
                    discovery.waitForPmanGwlmCollectorData();
                    discovery.waitForPmanVmCollectorData();
                    t.setPane(VMS_TAB, new VmsViewG(controller, firstTime));
                } else if (VSWITCH_TAB.equals(selectedTab)) {
                    VmDiscovery discovery = VmDiscovery.getInstance(controller.getVsSession());
                    discovery.waitForPmanVmCollectorData();
                    t.setPane(VSWITCH_TAB, new VswitchViewG(controller, firstTime));
                } else if (NETWORK_TAB.equals(selectedTab)) {
                    VmDiscovery discovery = VmDiscovery.getInstance(controller.getVsSession());
                    discovery.waitForPmanVmCollectorData();
                    discovery.waitForPmanLanCollectorData();
                    t.setPane(NETWORK_TAB, new NetworkViewG(controller, focus, firstTime));
                } else {
                    // With assertions disabled, any unrecognized tab name falls through to this
                    // branch and gets the storage pane.
                    assert STORAGE_TAB.equals(selectedTab) :
                        "Invalid tab: " + selectedTab;
                    VmDiscovery discovery = VmDiscovery.getInstance(controller.getVsSession());
                    discovery.waitForPmanVmCollectorData();
                    discovery.waitForPmanDeviceCollectorData();
                    t.setPane(STORAGE_TAB, new StorageViewG(controller, focus, firstTime));
                }
            }
        });
        // Overwrites the shared static node on every construction, so it reflects the session of
        // the latest page built.
        VmDiscovery discovery = VmDiscovery.getInstance(controller.getVsSession());
        pmanInstance = discovery.getPmanContainerViewNode();
    }

}
