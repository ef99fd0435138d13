/*
 * Loads the host's main view and its tabs over HTTP and checks what each shows. A tab is chosen by
 * the vmbpvtabs.sel request parameter on the view page, after the first view has been opened in
 * the same browser.
 */
package com.hp.vse.vm.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/** Job 1: the host overview, through the webapp over HTTP. */
class MainViewTest {

    @Test
    void mainViewListsEveryGuestOfTheHost() throws Exception {
        // openView returns the page it loaded.
        String page = new TestWebApp.Browser().openView("localhost");
        assertTrue(page.contains("vm01") && page.contains("vm02") && page.contains("vm03"), page);
    }

    @Test
    void tabsShowTheHostsDisksAndUtilization() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        String storage = b.get("/hpvm/view?vmhost=localhost&vmbpvtabs.sel=storage_tab");
        assertTrue(storage.contains("/dev/rdisk/disk5") && storage.contains("/dev/vg01/rlvol1"), storage);
        // Host meters: the started guests use 0.125 + 0.7 of 4 processors; 8 of 16 GB are not available.
        String general = b.get("/hpvm/view?vmhost=localhost&vmbpvtabs.sel=general_tab");
        // 0.125 + 0.7 = 0.825 of 4 processors is 20.6%, shown as 21%; 8 of 16 GB shows as 50%.
        assertTrue(general.contains("utilMeterValue\">21%<") && general.contains("utilMeterValue\">50% of 16 GB<"),
            general);
    }

    @Test
    void deviceMetersShowTheHostsDeviceTraffic() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        // stubs/hosts/localhost/root_cimv2/DeviceUtilization.txt: disk5 moves 1 MB/s, lan0 4 MB/s.
        String storage = b.get("/hpvm/view?vmhost=localhost&vmbpvtabs.sel=storage_tab");
        // 1 MB/s is shown as 1024 KB/s, and disk5 is named by its device number.
        assertTrue(storage.contains("Disk utilization of 64000/0xfa00/0x5: 1024 KB/s"), storage);
        String network = b.get("/hpvm/view?vmhost=localhost&vmbpvtabs.sel=network_tab");
        // 4 MB/s is shown as 4096 KB/s.
        assertTrue(network.contains("Network utilization of lan0: 4096 KB/s"), network);
    }

    @Test
    void unknownHostsViewReportsTheFailedCollection() throws Exception {
        // An unknown host still gives a page, carrying the failure message.
        String page = new TestWebApp.Browser().openView("nosuchhost");
        assertTrue(page.contains("Data collection failed."), page);
    }
}
