/*
 * Loads the general tab of a VM's property page and of a vswitch's property page through
 * TestWebApp.Browser. Each test checks the returned HTML for exact table-cell fragments, so a
 * change to cell classes, spacing or attribute order fails it.
 */
package com.hp.vse.vm.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/** Jobs 2 and 3: the property pages of a VM and of a vswitch. */
class PropertyViewTest {

    @Test
    void vmPropertiesShowMemoryAndVcpuCount() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        // The host view is opened first in the same browser, before the property URL that names
        // the host and item in its query.
        b.openView("localhost");
        String page = b.get("/hpvm/propertyview?vmhost=localhost&vm=vm02&vmtabs.sel=prop_general_tab");
        assertTrue(page.contains("<td class=\"label\">Virtual CPUs</td><td>2</td>")
            && page.contains("<td class=\"label\">Memory</td><td>4096 MB</td>"), page);
    }

    @Test
    void vswitchPropertiesShowItsPorts() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        String page = b.get("/hpvm/vswpropertyview?vmhost=localhost&vswitch=sw1&vswtabs.sel=vsw_general_tab");
        // Port 1 shows None as its VLAN, while port 2 shows VLAN 20 and the guest vm02 in the next
        // data column.
        assertTrue(page.contains("<span id=\"port_1\">1</span></td><td data-col=\"1\"><span id=\"vlan_for_port_1\">None")
            && page.contains("<span id=\"vlan_for_port_2\">20</span></td><td data-col=\"2\">vm02<"), page);
    }
}
