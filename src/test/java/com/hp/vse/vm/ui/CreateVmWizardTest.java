/*
 * Drives the VM creation wizard over HTTP, clicking each step's button together with the
 * name/value pairs that step's form would post. The wizard keeps its state between requests, so
 * the steps must be visited in order: name, CPU, memory, network sub-page, storage sub-page, then
 * Finish. Host commands are checked by taking a mark just before Finish and comparing everything
 * recorded since. Tests that create a VM reset the host in a finally block so later tests start
 * from the same host.
 */
package com.hp.vse.vm.ui;

import static com.hp.vse.vm.TestWebApp.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/** Job 8: the create VM wizard with its network and storage sub-pages, through the webapp over HTTP. */
class CreateVmWizardTest {

    /**
     * Clicking this button with field pairs posts them and moves on, or redisplays the same step
     * with errors.
     */
    private static final String NEXT = "vm_createModifyWizard_page_next";
    private static final String NAME = "SetName_layout_nameTextEdit";
    /**
     * Field names start with their step's layout prefix; the call sites append the suffix, and the
     * entitlement fields sit inside the CPU step's layout.
     */
    private static final String CPU = "SetCPU_layout_";
    private static final String ENT = CPU + "VCPUEntitlementSpec_";
    private static final String MEM = "SetMemory_layout_selectMemory";
    private static final String NET = "createvmSetNetwork_layout_";
    private static final String DISK = "createVmAddDevice_SetStorage_layout_";

    /**
     * Opens the host's main view before the wizard, as every test here does; the browser returned
     * is on step 1.
     */
    private static TestWebApp.Browser openWizard() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        b.get("/hpvm/create?vmhost=localhost");
        return b;
    }

    /** Adds a storage row from the storage step's sub-page, setting the fields its Add script sets. */
    private static String addStorage(TestWebApp.Browser b, String id, String type, String... more) throws Exception {
        // Moves to the storage sub-page before posting its Add button.
        click(b, "SetStorage_layout_adddevicebutton");
        String[] fields = {DISK + "hidden_devid", id, DISK + "hidden_devvirttype", "disk",
            DISK + "hidden_devrawtype", type};
        // Joins the three fixed pairs with the caller's extra pairs, which must also come as
        // name/value pairs: 6 fixed entries plus 6 extra make 12.
        String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return click(b, DISK + "addtolistbutton", all);
    }

    @Test
    void wizardCreatesTheVmWithEveryOptionChosen() throws Exception {
        TestWebApp.Browser b = openWizard();
        // The name field is prefilled; vm001 is the expected next free name.
        assertEquals("vm001", TestWebApp.formFields(b.page).get(NAME), "the next free name");
        click(b, NEXT, NAME, "vmt1", "SetName_layout_descrTextEdit", "test vm", "SetName_layout_bootBox", "manual");
        // Two vCPUs with a maximum of four and a 50% entitlement capped at 80% become the -c 2:…:4
        // and -e 50:80 options below.
        click(b, NEXT, CPU + "VCPUCountSelect_amountSelectBox", "2", CPU + "MaxVCPUCountSelect_maxAmountSelectBox", "4",
                ENT + "buttons", "percent", ENT + "percentBox", "50", ENT + "capPercentBox", "80");
        // Memory 4, start 2, minimum 1 G and maximum 4 become -r 4G and the ram_dyn options; the
        // ticked box and its hidden field give dynamic_memory_control=1.
        click(b, NEXT, MEM + "_amountTextEdit", "4", MEM + "_bootTextEdit", "2", MEM + "_minDynMemTE", "1",
                MEM + "_minDynMemTE_unitSelectBox", "G", MEM + "_maxDynMemTE", "4",
                MEM + "guestDynMemCB", "on", MEM + "guestDynMemCB_hiddenField", "on");

        click(b, "SetNetwork_layout_adddevicebutton");
        // The network Add button leads to the sub-page, which is marked in the URL.
        assertTrue(b.url.contains("to_add_network=true"), b.url);
        // Bus 0 and device 5 become "0,5" in the network option of the create command.
        String page = click(b, NET + "addtolistbutton", "createvmhidden_physback", "sw1",
                NET + "adapterSelect", "avio_lan", NET + "advancedcheckbox2_hiddenField", "on",
                NET + "advancedbustextedit", "0", NET + "advanceddevtextedit", "5");
        assertTrue(page.contains("Step 4 of 6"), page);
        // Back on step 4, the vswitch name appears in row 0, column 2 of the network table.
        assertEquals("sw1", TestWebApp.formFields(page).get("SetNetwork_layout_networkdevicetable_0_2"));
        click(b, NEXT);

        // The file does not exist yet, so the create-file fields below can make it.
        String file = Files.createTempDirectory("vmt1") + "/vmt1.img";
        // A raw disk with no adapter chosen appears as scsi in the create command.
        addStorage(b, "/dev/rdisk/disk5", "disk");
        // Asking to create the file at 512 makes the first recorded command the 512M file
        // creation, before the VM exists.
        page = addStorage(b, file, "file", DISK + "adapterSelect", "avio_stor",
                DISK + "rawstoragedevicetable_hidden_devcreatefile", "on",
                DISK + "rawstoragedevicetable_hidden_devcreatefilesize", "512");
        assertTrue(page.contains("Step 5 of 6"), page);
        // The file is the second storage row (index 1), column 3.
        assertEquals(file, TestWebApp.formFields(page).get("SetStorage_layout_storagedevicetable_1_3"));
        click(b, NEXT);
        int mark = TestWebApp.commandMark();
        try {
            click(b, "vm_createModifyWizard_page_finish");

            String create = "vmt1 hpvmcreate -P vmt1 -l 'test vm' -O hpux -B manual -c 2:1:4 -e 50:80 -r 4G"
                    + " -x ram_dyn_type=any -x ram_dyn_target_start=2G -x ram_dyn_min=1G -x ram_dyn_max=4G"
                    + " -x dynamic_memory_control=1 -a disk:scsi::disk:/dev/rdisk/disk5 -a disk:avio_stor::file:" + file
                    + " -a network:avio_lan:0,5:vswitch:sw1";
            // Exactly three commands, in this order: file creation, then the create command with
            // -s, then the same command with -F.
            assertEquals(Arrays.asList("- hpvmdevmgmt -A -S 512M " + file, create + " -s", create + " -F"),
                    TestWebApp.commandsSince(mark));
            // The host has VLANs and the VM a vNIC: the new VM's VLAN page comes first; its OK shows the next steps.
            assertTrue(b.url.contains("/hpvm/modifyvlan?vmhost=localhost&vm=vmt1"), b.url);
            // The VLAN page shows the vNIC at the bus and device chosen on the network step.
            assertTrue(b.page.contains("bus 0, dev 5, fcn 0"), b.page);
            assertTrue(click(b, "glib_okButton").contains("Virtual machine vmt1 was created."), b.page);
        } finally {
            // Runs even when an assertion fails, so the created VM does not carry over into other
            // tests.
            TestWebApp.resetHost();
        }
    }

    @Test
    void aVswitchMadeFromTheAddNetworkPageLeavesTheNextStepsReturningToTheMainView() throws Exception {
        TestWebApp.Browser b = openWizard();
        // Only the name is set; the CPU and memory steps keep their defaults.
        click(b, NEXT, NAME, "vmt3");
        click(b, NEXT);
        click(b, NEXT);
        click(b, "SetNetwork_layout_adddevicebutton");
        // Starts a new vswitch from inside the add-network sub-page; its OK returns to that
        // sub-page rather than to the main view.
        click(b, NET + "newvswitchbutton");
        click(b, "glib_okButton", "SetName_layout_VSNameEdit_nameTextEdit", "swt3");
        assertTrue(b.url.contains("/hpvm/create?to_add_network=true"), b.url);
        click(b, NET + "addtolistbutton", "createvmhidden_physback", "sw1");
        click(b, NEXT);
        // Passes storage with no devices.
        click(b, NEXT);
        try {
            click(b, "vm_createModifyWizard_page_finish");
            assertTrue(click(b, "glib_okButton").contains("Virtual machine vmt3 was created."), b.page);
            click(b, "glib_okButton");
            // The second OK, after the creation message, returns to the main view.
            assertTrue(b.url.contains("/hpvm/view"), b.url);
        } finally {
            TestWebApp.resetHost();
        }
    }

    @Test
    void nameMustBeGivenValidAndFree() throws Exception {
        TestWebApp.Browser b = openWizard();
        // vm02 already exists on the host, and the space in "vm 1" makes that name invalid.
        String[][] cases = {{"", "Enter a virtual machine name."}, {"vm 1", "The virtual machine name is not valid."},
            {"vm02", "A virtual machine with this name already exists."}};
        for (String[] c : cases) {
            // The same browser is reused because each refusal leaves the wizard on step 1.
            String page = click(b, NEXT, NAME, c[0]);
            assertTrue(page.contains("Step 1 of 6") && page.contains(c[1]), c[0]);
        }
    }

    @Test
    void cpuAndMemoryMustBeWithinTheHostLimits() throws Exception {
        TestWebApp.Browser b = openWizard();
        // Gets past step 1 so the loop below posts the CPU step.
        click(b, NEXT, NAME, "vmt2");
        // The host's minimum entitlement is 5%; it allows 32 MB to 128 GB of memory.
        String[][] cpu = {{"2", "8", "2", "The entitlement percent is less than 5."},
            {"2", "8", "150", "The entitlement percent is more than 100."},
            {"4", "2", "50", "The virtual CPU count is greater than the maximum."}};
        for (String[] c : cpu) {
            String page = click(b, NEXT, CPU + "VCPUCountSelect_amountSelectBox", c[0],
                    CPU + "MaxVCPUCountSelect_maxAmountSelectBox", c[1], ENT + "buttons", "percent",
                    ENT + "percentBox", c[2]);
            assertTrue(page.contains("Step 2 of 6") && page.contains(c[3]), c[3]);
        }
        // A valid CPU step with the default entitlement is needed to reach the memory step.
        click(b, NEXT, CPU + "VCPUCountSelect_amountSelectBox", "1", CPU + "MaxVCPUCountSelect_maxAmountSelectBox", "8",
                ENT + "buttons", "default");
        // 16 MB is below the 32 MB floor, 200 GB is above 128 GB, and a fractional 2.5 G is
        // refused as not valid.
        String[][] mem = {{"16", "M", "The memory size is less than the VM host allows (32 MB)."},
            {"200", "G", "The memory size is more than the VM host allows (128 GB)."},
            {"2.5", "G", "The memory size is not valid."}};
        for (String[] c : mem) {
            String page = click(b, NEXT, MEM + "_amountTextEdit", c[0], MEM + "_amountTextEdit_unitSelectBox", c[1]);
            assertTrue(page.contains("Step 3 of 6") && page.contains(c[2]), c[2]);
        }
    }
}
