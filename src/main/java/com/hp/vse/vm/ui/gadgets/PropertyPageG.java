package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.Populater;
import com.hp.vse.ui.glib.TabG;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmPropertyViewController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.notifiers.VmResizeNotifier;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This gadget displays the top level construct of the Vm property page.
 */
public class PropertyPageG extends PageG {

    private static final String BUNDLE =
        "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private static final String SMH_HELP_BUNDLE =
        "com.hp.vse.vm.ui.gadgets.sys-map";
    
    public static final String GENERAL_TAB = "prop_general_tab";
    public static final String NETWORK_TAB = "prop_network_tab";
    public static final String STORAGE_TAB = "prop_storage_tab";
    public static final String TABS_NAME = "vmtabs";
    
    private static final String APPLICATION_ID = "vmmgr";
    private static final String VM_GENERAL_ID = "generalTabVM";
    private static final String VM_NETWORK_ID = "networkTabVM";
    private static final String VM_STORAGE_ID = "storageTabVM";
    
    private ResourceBundle bundle;
    /** The MainPage's scroll region's name. */
    public static final String SCROLL_REGION_NAME = "MainPage_scrollRegion";
    /** How many pixels are taken away from the resize calculation. */
    private static final int ieHeightAlreadyTaken = 215;
    /**
     * Pixels subtracted from the browser window height (per browser) and width when the scroll
     * region is resized; both browsers use 215.
     */
    private static final int mozHeightAlreadyTaken = 215;
    private static final int windowWidthAlreadyTaken = 45;

    /**
     * The session property that holds the last selected tab, so each session keeps its own value.
     * It lets the populater tell a first entry to a tab from a refresh.
     */
    private static final String LAST_SELECTED_TAB_PROP = "PropertyPage.lastSelectedTab";

    /**
     * Create a PropertyPageG for the specified VmPropertyViewController.
     * The page contains the general, network and storage tabs; the
     * selected tab's contents are created when the tabs are populated.
     * 
     * @param controller
     * @param focus
     */
    public PropertyPageG(final VmPropertyViewController controller,
                         final String focus) {
        super(controller.getContext(), "vmprop", null);
        final Context context = controller.getContext();
        
        VmResizeNotifier notifier = new VmResizeNotifier(controller.getContext(), 
                ieHeightAlreadyTaken, mozHeightAlreadyTaken, 
                windowWidthAlreadyTaken, 
                SCROLL_REGION_NAME);
        
        // The same notifier is registered for resize and page load, so the scroll region is sized
        // on load as well as on each resize.
        addOnResizeNotifier(notifier);
        
        
        context.getPageLoadNotifier().addNotifier(notifier);
        
        
        bundle = context.getBundle(BUNDLE);
        // The help bundle is switched only when the sim is not present.
        if (!context.isSimPresent()) {
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }
        
        addStyleSheet(context.getContextPath()+"/css/vm.css");

        setPageRefresh(true);
        
        // Add the banner to the top
        String bannerString = bundle.getString("PropertyPage.banner.default");
        // Stays empty when there is no selection, giving an empty second banner.
        String subtitleString = "";
        
        VmViewNode node = controller.getSelectedVmContainerViewNode();
        String selectedVmGuestName =  controller.getSelectedVmName();
        
        if ((node != null) && (selectedVmGuestName != null)) {
            //Truncate name if needed, to avoid wrapping of Name
            selectedVmGuestName =
                Gadget.getTruncatedString(selectedVmGuestName, 70);
            
            String pmanName = controller.getPmanName();
            if (pmanName == null) {
                // A null PMAN name shows the localized "unknown" text instead.
                pmanName = bundle.getString("Unknown.value");
            }
            // Argument order fixes the pattern placeholders: {0} is the guest name and {1} is the
            // PMAN name.
            Object[] args = { selectedVmGuestName, pmanName };
            subtitleString = MessageFormat.format(bundle.getString("PropertyPage.subtitle.format"),
                                                  args);
        } else {
            controller.getNoSelectionErrorMsg();
        }

        setTitle(bannerString);
        setBanner1(bannerString);
        setBanner2(subtitleString);
        setGoBackLinkEnabled(true);

        makeForm();
        
        LayoutG layout = new LayoutG(context, "layout", 1);
        setContents(layout);
        setBanner1(bannerString);
        
        // make our tabs
        TabG tabs = new TabG(context, TABS_NAME);
        // Tabs go in row 1, column 0 of the single-column layout.
        layout.setCell(1,0, tabs);

        tabs.addTab(GENERAL_TAB, bundle.getString("PropertyPage.generalTab.label"),
                    null, null, APPLICATION_ID, VM_GENERAL_ID);
        tabs.addTab(NETWORK_TAB, bundle.getString("PropertyPage.networkTab.label"),
                    null, null, APPLICATION_ID, VM_NETWORK_ID);
        tabs.addTab(STORAGE_TAB, bundle.getString("PropertyPage.storageTab.label"),
                    null, null, APPLICATION_ID, VM_STORAGE_ID);

        // The focus is stored for both the network and storage views, so whichever tab is opened
        // can use it.
        if (focus != null) {
            NetworkViewG.setFocus(context, focus);
            StorageViewG.setFocus(context, focus);
        } 
        
        // Runs when the tabs are populated; only the selected tab's pane is built, so unselected
        // tabs cost no collector waits.
        tabs.setPopulater(new Populater() {
            public void populate(Gadget gadget) {
                TabG t = (TabG) gadget;
                boolean firstTime = false;
                
                // check if this is during first entry to a tab
                String selectedTab = t.getSelected();
                // firstTime is true when no tab is selected or the selection differs from the last
                // one recorded. A null selection does not overwrite the last selected tab.
                if (selectedTab == null ||
                    selectedTab.equals(context.getProperty(LAST_SELECTED_TAB_PROP)) == false) {
                    if (selectedTab != null) {
                        context.setProperty(LAST_SELECTED_TAB_PROP, selectedTab);
                    }
                    firstTime = true;
                }
                
                // Each branch blocks until the collector data its view needs is available; VM
                // collector data is awaited in every branch.
                if (NETWORK_TAB.equals(selectedTab)) {
                    VmDiscovery discovery =
                        VmDiscovery.getInstance(controller.getVsSession());
                    discovery.waitForPmanVmCollectorData();
                    discovery.waitForPmanLanCollectorData();
                    
                    // create the network view gadget
                    t.setPane(NETWORK_TAB,
                              new NetworkViewG(controller, focus,
                                               controller.getSelectedVmName(),
                                               null, firstTime));
                } else if (STORAGE_TAB.equals(selectedTab)) {
                    VmDiscovery discovery =
                        VmDiscovery.getInstance(controller.getVsSession());
                    discovery.waitForPmanVmCollectorData();
                    discovery.waitForPmanDeviceCollectorData();

                    t.setPane(STORAGE_TAB,
                              new StorageViewG(controller, focus,
                                               controller.getSelectedVmName(),
                                               firstTime));
                } else {
                    // This branch covers both the general tab and a null selection. Recording
                    // GENERAL_TAB means a later populate with the general tab selected is not
                    // treated as a first entry.
                    context.setProperty(LAST_SELECTED_TAB_PROP, GENERAL_TAB);

                    VmDiscovery discovery =
                        VmDiscovery.getInstance(controller.getVsSession());
                    discovery.waitForPmanVmCollectorData();
                    discovery.waitForPmanGwlmCollectorData();

                    t.setPane(GENERAL_TAB,
                              new VmPropertyGeneralViewG(controller, firstTime));
                }
            }
        });
    }
}
