/*
 * Tests adding a vNIC or storage device to vm01 and the file browser of the storage page, posting
 * each page's Add button with the fields its page script would fill in. Host commands are checked
 * against a mark taken before the posts. A successful Add ends on the main view, while a refusal
 * redisplays the same page with a message, which is why refusal loops reuse one browser. Temporary
 * directories give file paths whose existence each case controls.
 */
package com.hp.vse.vm.ui;

import static com.hp.vse.vm.TestWebApp.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/** Jobs 9, 10 and 11: add a vNIC or a storage device to a VM, and the file browser, through the webapp over HTTP. */
class ModifyAddDeviceTest {

    private static final String NET = "modifyvmSetNetwork_layout_";
    private static final String DISK = "modifyVmAddDeviceM_SetStorage_layout_";
    private static final String ADD_NET = NET + "addtolistbutton";
    private static final String ADD_DISK = DISK + "addtolistbutton";

    /**
     * Opens the main view first, then the page under test.
     */
    private static TestWebApp.Browser open(String path) throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        b.get(path);
        return b;
    }

    /** The file fields and those the Add script of the storage page copies from them (name, create it, MB). */
    private static String[] file(String name, String create, String size) {
        // Returns seven name/value pairs, 14 entries. The name goes to both the visible field and
        // the hidden device id, and the size to both size fields. An empty create leaves the file
        // uncreated.
        return new String[] {DISK + "existingfiletextedit", name, DISK + "hidden_devid", name,
            DISK + "hidden_devvirttype", "disk", DISK + "hidden_devrawtype", "file",
            DISK + "rawstoragedevicetable_hidden_devcreatefile", create,
            DISK + "createfilesize", size, DISK + "rawstoragedevicetable_hidden_devcreatefilesize", size};
    }

    @Test
    void addNetworkRunsHpvmmodify() throws Exception {
        TestWebApp.Browser b = open("/hpvm/modifyaddnetwork?vmhost=localhost&vm=vm01");
        int mark = TestWebApp.commandMark();
        // Bus 1 and device 2 become "1,2" in the single modify command.
        click(b, ADD_NET, "modifyvmhidden_physback", "sw2", NET + "adapterSelect", "avio_lan",
                NET + "advancedbustextedit", "1", NET + "advanceddevtextedit", "2");
        assertTrue(b.url.contains("/hpvm/view"), b.url);
        assertEquals(Arrays.asList("vm01 hpvmmodify -P vm01 -F -a network:avio_lan:1,2:vswitch:sw2"),
                TestWebApp.commandsSince(mark));
    }

    @Test
    void adapterBusDeviceAndTargetMustBeInRange() throws Exception {
        TestWebApp.Browser b = open("/hpvm/modifyaddnetwork?vmhost=localhost&vm=vm01");
        // Bus 8 is above the maximum of 7; an empty slot asks for both values.
        String[][] net = {{"8", "1", "Bus 8, slot 1 is not valid (maximum bus 7, maximum slot 7) for sw1."},
            {"1", "", "Enter both bus and slot (maximum bus 7, maximum slot 7) for sw1."}};
        for (String[] c : net) {
            String page = click(b, ADD_NET, "modifyvmhidden_physback", "sw1", NET + "advancedbustextedit", c[0],
                    NET + "advanceddevtextedit", c[1]);
            assertTrue(page.contains(c[2]), c[2]);
        }
        // A Windows guest has one bus less: the wizard's vNIC page checks against its OS type.
        b.get("/hpvm/create?vmhost=localhost");
        click(b, "vm_createModifyWizard_page_next", "SetName_layout_nameTextEdit", "vmwin",
                "SetName_layout_osTypeSelectBox", "windows");
        b.get("/hpvm/create?to_add_network=true");
        String page = click(b, "createvmSetNetwork_layout_addtolistbutton", "createvmhidden_physback", "sw1",
                "createvmSetNetwork_layout_advancedbustextedit", "7",
                "createvmSetNetwork_layout_advanceddevtextedit", "1");
        // The Windows guest's maximum bus is 6, so bus 7, accepted above, is refused here.
        assertTrue(page.contains("Bus 7, slot 1 is not valid (maximum bus 6, maximum slot 7) for sw1."), page);
        // Storage: at most target 14 on an emulated SCSI adapter.
        b.get("/hpvm/modifyaddstorage?vmhost=localhost&vm=vm01");
        // Target 15 is one above the emulated SCSI maximum of 14.
        page = click(b, ADD_DISK, DISK + "hidden_devid", "/dev/rdisk/disk8", DISK + "hidden_devvirttype", "disk",
                DISK + "hidden_devrawtype", "disk", DISK + "advancedbustextedit", "0",
                DISK + "advanceddevtextedit", "2", DISK + "advancedtargettextedit", "15");
        assertTrue(page.contains("Bus 0, device 2, target 15 is not valid (maximum bus 7, device 7, target 14)"), page);
    }

    @Test
    void addStorageCreatesTheFileThenRunsHpvmmodify() throws Exception {
        String disk = Files.createTempDirectory("vmdisk") + "/new.img";
        TestWebApp.Browser b = open("/hpvm/modifyaddstorage?vmhost=localhost&vm=vm01");
        int mark = TestWebApp.commandMark();
        // Grows the 14 entries to 22, leaving 8 null slots that the next line fills with four more
        // pairs from index 14.
        String[] fields = Arrays.copyOf(file(disk, "on", "100"), 22);
        System.arraycopy(new String[] {DISK + "adapterSelect", "avio_stor", DISK + "advancedbustextedit", "0",
            DISK + "advanceddevtextedit", "2", DISK + "advancedtargettextedit", "1"}, 0, fields, 14, 8);
        click(b, ADD_DISK, fields);
        assertTrue(b.url.contains("/hpvm/view"), b.url);
        // The file is created at 100M first, then added on avio_stor at bus 0, device 2, target 1.
        assertEquals(Arrays.asList("- hpvmdevmgmt -A -S 100M " + disk,
                "vm01 hpvmmodify -P vm01 -F -a disk:avio_stor:0,2,1:file:" + disk), TestWebApp.commandsSince(mark));
        // A size of one and a half gigabytes is kept in megabytes.
        b.get("/hpvm/modifyaddstorage?vmhost=localhost&vm=vm01");
        mark = TestWebApp.commandMark();
        // 1536 MB is passed on as 1536M, not turned into gigabytes.
        click(b, ADD_DISK, file(disk + "2", "on", "1536"));
        assertEquals("- hpvmdevmgmt -A -S 1536M " + disk + "2", TestWebApp.commandsSince(mark).get(0));
    }

    @Test
    void fileBackingIsCheckedOnTheHost() throws Exception {
        Path dir = Files.createTempDirectory("vmdisk");
        // Makes a file that already exists for the second case.
        String existing = Files.createFile(dir.resolve("old.img")).toString();
        TestWebApp.Browser b = open("/hpvm/modifyaddstorage?vmhost=localhost&vm=vm01");
        // A missing file without create, an existing file with create, a size that is not a
        // number, and a relative name.
        String[][] cases = {{dir + "/missing.img", "", "", "File " + dir + "/missing.img does not exist."},
            {existing, "on", "100", "File " + existing + " already exists."},
            {dir + "/new.img", "on", "lots", "The file size for " + dir + "/new.img is not valid."},
            {"disk.img", "", "", "File name disk.img is not valid."}};
        // One mark covers every case below, including the repeated existing-file case.
        int mark = TestWebApp.commandMark();
        for (String[] c : cases) {
            String page = click(b, ADD_DISK, file(c[0], c[1], c[2]));
            assertTrue(b.url.contains("/hpvm/modifyaddstorage") && page.contains(c[3]), c[3]);
        }
        // An existing file unticks "create", also while another user has the wizard's storage page open.
        open("/hpvm/create?vmhost=localhost").get("/hpvm/create?to_add_storage=true");
        click(b, ADD_DISK, file(existing, "on", "100"));
        // The redisplayed page has the create field emptied for the existing file.
        assertEquals("", TestWebApp.formFields(b.page).get(DISK + "rawstoragedevicetable_hidden_devcreatefile"));
        // No refusal ran any command.
        assertEquals(Arrays.asList(), TestWebApp.commandsSince(mark));
    }

    @Test
    void fileBrowserOpensFoldersAndSelectsAFileIntoTheField() throws Exception {
        Path dir = Files.createTempDirectory("vmbrowse");
        // Builds dir/sub/disk.img so the browser has a folder to open and a file to choose.
        Path img = Files.createFile(Files.createDirectory(dir.resolve("sub")).resolve("disk.img"));
        TestWebApp.Browser b = open("/hpvm/modifyaddstorage?vmhost=localhost&vm=vm01");
        // The browser opens on the folder of the path in the field, with that entry selected.
        String page = click(b, DISK + "existingfiletextedit_browse_button",
                DISK + "existingfiletextedit", dir + "/sub");
        // The listing shows the parent of the path in the field, with a checked radio button for
        // dir/sub.
        assertTrue(page.contains("Contents of " + dir + ":") && Pattern.compile("<input checked id=\""
                + "vmFileBrowser_selTable_rbg_\\d+\"[^>]*value=\"" + dir + "/sub\"").matcher(page).find(), page);
        // Opening a selected folder lists its contents, including the image file.
        page = click(b, "vmFileBrowser_openButton", "vmFileBrowser_selTable_rbg", dir + "/sub",
                "vmFileBrowser_openButtonClicked", "true");
        assertTrue(page.contains("Contents of " + dir + "/sub:") && page.contains("value=\"" + img + "\""), page);
        // With openButtonClicked empty, the select button returns to the storage page with the
        // chosen path in the field.
        page = click(b, "vmFileBrowser_select_button", "vmFileBrowser_selTable_rbg", img.toString(),
                "vmFileBrowser_openButtonClicked", "");
        assertTrue(b.url.contains("/hpvm/modifyaddstorage"), b.url);
        assertEquals(img.toString(), TestWebApp.formFields(page).get(DISK + "existingfiletextedit"));
    }
}
