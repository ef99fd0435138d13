/*
 * Tests the VM entitlement, memory and VLAN pages over HTTP by loading a page, taking the fields
 * its OK button would post, overriding some and posting them. Accepted values end on the main view
 * and record one modify command each; refusals keep the browser on the same page with a message.
 * Command lists are compared against a mark taken before the submits.
 */
package com.hp.vse.vm.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/** Jobs 13, 14 and 17: modify a VM's entitlement, memory and VLANs, through the webapp over HTTP. */
class ModifyVmTest {

    /**
     * Field prefixes of the three pages; the VLAN field is the one for the VM's first vNIC.
     */
    private static final String ENT = "ModEnt_layout_VCPUEntitlementSpec_";
    private static final String MEM = "ModMemory_layout";
    private static final String VLAN = "ModVlan_layout_vlanID_textEdit_0";

    /** Opens the page, fills in the fields (name, value, ...) and clicks OK; returns the page shown then. */
    private static String submit(TestWebApp.Browser b, String path, String... fieldValues) throws Exception {
        b.get(path);
        Map<String, String> fields = TestWebApp.action(b.page, "glib_okButton");
        for (int i = 0; i < fieldValues.length; i += 2) {
            fields.put(fieldValues[i], fieldValues[i + 1]);
        }
        return b.post(path.substring(0, path.indexOf('?')), fields);
    }

    /**
     * Passes only when the browser is still on the same page and that page holds the message.
     */
    private static void assertRefused(TestWebApp.Browser b, String path, String message, String... fields)
            throws Exception {
        String page = submit(b, path, fields);
        assertTrue(b.url.contains(path.substring(0, path.indexOf('?'))) && page.contains(message),
                String.join(" ", fields) + " -> " + message);
    }

    @Test
    void entitlementRunsPercentAndSpeedCommands() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        String path = "/hpvm/modifyentitlement?vmhost=localhost&vm=vm01";
        int mark = TestWebApp.commandMark();
        // The percent choice gives -e 50:80.
        submit(b, path, ENT + "buttons", "percent", ENT + "percentBox", "50", ENT + "capPercentBox", "80");
        assertTrue(b.url.contains("/hpvm/view"), b.url);
        // The speed choice with M units gives -E 800M:1200M.
        submit(b, path, ENT + "buttons", "speed", ENT + "speedBox", "800", ENT + "speedBox_unitSelectBox", "M",
                ENT + "capSpeedBox", "1200", ENT + "capSpeedBox_capUnitSelectBox", "M");
        assertEquals(Arrays.asList("vm01 hpvmmodify -P vm01 -F -e 50:80", "vm01 hpvmmodify -P vm01 -F -E 800M:1200M"),
                TestWebApp.commandsSince(mark));
    }

    @Test
    void entitlementOutsideTheHostLimitsIsRefused() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        String path = "/hpvm/modifyentitlement?vmhost=localhost&vm=vm01";
        // The host's minimum entitlement is 5%, its processors run at 1596 MHz.
        assertRefused(b, path, "less than 5%", ENT + "buttons", "percent", ENT + "percentBox", "3");
        assertRefused(b, path, "more than 100%", ENT + "buttons", "percent", ENT + "percentBox", "150");
        assertRefused(b, path, "more than its cap (40%)", ENT + "buttons", "percent", ENT + "percentBox", "50",
                ENT + "capPercentBox", "40");
        assertRefused(b, path, "not valid", ENT + "buttons", "percent", ENT + "percentBox", "abc");
        // 2000 MHz is above the 1596 MHz processor speed; 79 MHz is 5% of 1596 MHz, 79.8, with the
        // fraction dropped.
        assertRefused(b, path, "more than the processor speed (1596 MHz)", ENT + "buttons", "speed",
                ENT + "speedBox", "2000", ENT + "speedBox_unitSelectBox", "M", ENT + "capSpeedBox", "");
        assertRefused(b, path, "less than 79 MHz", ENT + "buttons", "speed", ENT + "speedBox", "50",
                ENT + "speedBox_unitSelectBox", "M", ENT + "capSpeedBox", "");
    }

    @Test
    void memoryRunsStaticAndDynamicCommands() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        String path = "/hpvm/modifymemory?vmhost=localhost&vm=vm01";
        int mark = TestWebApp.commandMark();
        // 3072 M without dynamic memory gives -r 3072M and ram_dyn_type=none.
        submit(b, path, MEM + "_amtTE", "3072", MEM + "_unitSB", "M");
        assertTrue(b.url.contains("/hpvm/view"), b.url);
        // Ticking a check box also sets its companion field, as the page script does.
        submit(b, path, MEM + "_amtTE", "4", MEM + "_unitSB", "G",
                MEM + "dynMemCB", "on", MEM + "dynMemCB_hiddenField", "on",
                MEM + "_targetStartTE", "2", MEM + "_targetStartTE_unitSB", "G",
                MEM + "_minDynMemTE", "1", MEM + "_minDynMemTE_unitSB", "G",
                MEM + "_maxDynMemTE", "4", MEM + "_maxDynMemTE_unitSB", "G",
                MEM + "guestDynMemCB", "on", MEM + "guestDynMemCB_hiddenField", "on");
        assertEquals(Arrays.asList("vm01 hpvmmodify -P vm01 -F -r 3072M -x ram_dyn_type=none",
                "vm01 hpvmmodify -P vm01 -F -r 4G -x ram_dyn_type=any -x ram_dyn_target_start=2G -x ram_dyn_min=1G"
                        + " -x ram_dyn_max=4G -x dynamic_memory_control=1"),
                TestWebApp.commandsSince(mark));
    }

    @Test
    void memoryOutsideTheLimitsIsRefused() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        String path = "/hpvm/modifymemory?vmhost=localhost&vm=vm01";
        // vm01 may have at most 4 GB; hpux guests need at least 512 MB.
        assertRefused(b, path, "is not valid", MEM + "_amtTE", "abc", MEM + "_unitSB", "G");
        assertRefused(b, path, "(64 GB) is more than 4 GB", MEM + "_amtTE", "64", MEM + "_unitSB", "G");
        // A 256 MB dynamic minimum is below the 512 MB that hpux guests need.
        assertRefused(b, path, "(256 MB) is less than 512 MB", MEM + "dynMemCB", "on",
                MEM + "dynMemCB_hiddenField", "on", MEM + "_minDynMemTE", "256", MEM + "_minDynMemTE_unitSB", "M");
        // A target start of 8 GB exceeds the 4 GB of memory.
        assertRefused(b, path, "(8 GB) is more than 4 GB", MEM + "dynMemCB", "on", MEM + "dynMemCB_hiddenField",
                "on", MEM + "_amtTE", "4", MEM + "_unitSB", "G", MEM + "_targetStartTE", "8",
                MEM + "_targetStartTE_unitSB", "G");
        // A maximum of 2 GB below a minimum of 3 GB is refused.
        assertRefused(b, path, "maximum memory (2 GB) is less than the minimum memory (3 GB)", MEM + "dynMemCB",
                "on", MEM + "dynMemCB_hiddenField", "on", MEM + "_amtTE", "4", MEM + "_unitSB", "G",
                MEM + "_minDynMemTE", "3", MEM + "_minDynMemTE_unitSB", "G", MEM + "_maxDynMemTE", "2",
                MEM + "_maxDynMemTE_unitSB", "G");
    }

    @Test
    void vlanChangeRunsHpvmnetForThePort() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        int mark = TestWebApp.commandMark();
        submit(b, "/hpvm/modifyvlan?vmhost=localhost&vm=vm02", VLAN, "100");
        assertTrue(b.url.contains("/hpvm/view"), b.url);
        // vm02's vNIC is port 2 on sw1.
        assertEquals(Arrays.asList("- hpvmnet -u portid:2:vlanid:100 -S sw1"), TestWebApp.commandsSince(mark));
    }

    @Test
    void vlanIdOutsideTheHostRangeIsRefused() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        String path = "/hpvm/modifyvlan?vmhost=localhost&vm=vm01";
        int mark = TestWebApp.commandMark();
        // 4095 is refused; 4094 is the top of the range and is accepted.
        assertRefused(b, path, "must be a number from 0 to 4094, or none", VLAN, "4095");
        submit(b, path, VLAN, "4094");
        // Only the accepted value ran a command, on vm01's port 1.
        assertEquals(Arrays.asList("- hpvmnet -u portid:1:vlanid:4094 -S sw1"), TestWebApp.commandsSince(mark));
    }
}
