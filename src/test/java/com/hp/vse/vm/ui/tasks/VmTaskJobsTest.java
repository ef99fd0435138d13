package com.hp.vse.vm.ui.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/**
 * Jobs 4-7, 12, 15, 16, 19-22 and 31: the VM, device and vswitch tasks, the logs and the read-only
 * user, through the webapp over HTTP, checked against the command lines the stand-in host recorded.
 */
class VmTaskJobsTest {

    /** Job 4 from the menu: only the stopped VM gets a command, the started one a note. */
    @Test
    void startFromTheMenuRunsOnlyTheStoppedVm() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        String view = b.openView("localhost");
        Map<String, String> pick = TestWebApp.menu(view, "Start Virtual Machines...");
        pick.put("glib_selection", checked(view, "vm01", "vm03"));
        String page = b.post("/hpvm/view", pick);
        assertTrue(b.url.contains("/hpvm/startvm?vmhost=localhost&vm="), b.url);
        assertTrue(page.contains("value=\"/opt/hpvm/bin/hpvmstart -P vm03\""), page);
        assertFalse(page.contains("hpvmstart -P vm01"), page);
        assertTrue(page.contains("These virtual machines are already started: vm01"), page);

        assertEquals(Arrays.asList("vm03 hpvmstart -P vm03"), ok(b));
        assertTrue(b.url.contains("/hpvm/view"), b.url);
    }

    /** Job 5: graceful stops wait 1.5 times the VM's graceful-stop timeout (30 s), forced ones 30 s. */
    @Test
    void stopIsGracefulOrForcedWithItsTimeout() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        String page = b.get("/hpvm/stopvm?vmhost=localhost&vm=vm01,vm03");
        assertTrue(page.contains("hpvmstop -P vm01 -g -F") && page.contains("hpvmstop -P vm01 -h -F"), page);
        assertFalse(page.contains("-P vm03"), page);

        assertEquals(Arrays.asList("vm01 hpvmstop -P vm01 -h -F"), ok(b, "StopVM_layout_howToStopRBG", "forced"));
        assertTrue(lastRun("hpvmstop, -P, vm01, -h").contains("(timeout 30000 ms)"));
        b.get("/hpvm/stopvm?vmhost=localhost&vm=vm01");
        assertEquals(Arrays.asList("vm01 hpvmstop -P vm01 -g -F"), ok(b, "StopVM_layout_howToStopRBG", "graceful"));
        assertTrue(lastRun("hpvmstop, -P, vm01, -g").contains("(timeout 45000 ms)"));
    }

    /** Job 6: stop, then start. */
    @Test
    void restartStopsThenStarts() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        b.get("/hpvm/restartvm?vmhost=localhost&vm=vm02");
        assertEquals(Arrays.asList("vm02 hpvmstop -P vm02 -h -F", "vm02 hpvmstart -P vm02"),
                ok(b, "RestartVM_layout_howToStopRBG", "forced"));
    }

    /** Job 7: the VLAN ports of the deleted VM are reset only while the box is checked. */
    @Test
    void deleteResetsTheVlanPortsWhenChosen() throws Exception {
        try {
            TestWebApp.Browser b = new TestWebApp.Browser();
            b.openView("localhost");
            String page = b.get("/hpvm/deletevm?vmhost=localhost&vm=vm01,vm03");
            assertFalse(page.contains("hpvmremove -P vm01"), page);
            assertEquals(Arrays.asList("vm03 hpvmremove -P vm03 -F", "- hpvmnet -u portid:1:vlanid:none -S sw2"), ok(b));
            assertFalse(new TestWebApp.Browser().openView("localhost").contains(">vm03<"), "gone in a new session");

            TestWebApp.resetHost();
            b = new TestWebApp.Browser();
            b.openView("localhost");
            b.get("/hpvm/deletevm?vmhost=localhost&vm=vm03");
            // unchecking the box sets its companion field, as the box's script does
            assertEquals(Arrays.asList("vm03 hpvmremove -P vm03 -F"), ok(b, "DeleteVM_layout_removePortsCheckBox", "",
                    "DeleteVM_layout_removePortsCheckBox_hiddenField", "off"));
        } finally {
            TestWebApp.resetHost();
        }
    }

    /** Job 12: one hpvmmodify -d per VM, the device spec rebuilt from the host's data. */
    @Test
    void deleteIoDevicesRemovesEachVmsDevices() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        String url = "/hpvm/deleteiodevice?vmhost=localhost&iodevice=vm01:1,vm01:2";
        for (int i = 0; i < 50 && !b.get(url).contains("hpvmmodify"); i++) {
            Thread.sleep(200);   // the devices are collected in the background after the first view
        }
        assertEquals(Arrays.asList("vm01 hpvmmodify -P vm01 -d disk:scsi:0,1,0:disk:/dev/rdisk/disk5"
                + " -d dvd:scsi:0,1,1:file:/var/opt/hpvm/ISO/hpux.iso"), ok(b));
    }

    /** Job 15: a valid count runs; a count above the maximum is refused with its message. */
    @Test
    void modifyVcpusRefusesACountAboveTheMaximum() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        b.get("/hpvm/modifyvcpu?vmhost=localhost&vm=vm01");
        assertEquals(Arrays.asList("vm01 hpvmmodify -P vm01 -F -c 2:1:2"), ok(b, "ModVcpu_layout_amountSelectBox", "2",
                "ModVcpu_layout_minAmountSelectBox", "1", "ModVcpu_layout_maxAmountSelectBox", "2"));
        b.get("/hpvm/modifyvcpu?vmhost=localhost&vm=vm01");
        assertEquals(Arrays.asList(), ok(b, "ModVcpu_layout_amountSelectBox", "2",
                "ModVcpu_layout_minAmountSelectBox", "1", "ModVcpu_layout_maxAmountSelectBox", "1"));
        assertTrue(b.page.contains("The virtual CPU count is greater than the maximum."), b.page);
    }

    /** Job 16: the start attribute (vm01 starts automatically, so manual is proposed). */
    @Test
    void modifyStartAttributeRunsTheChosenValue() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        b.get("/hpvm/modifystartattr?vmhost=localhost&vm=vm01");
        assertEquals(Arrays.asList("vm01 hpvmmodify -P vm01 -F -B manual"), ok(b, "ModStartAttribute_layout_startSB", "manual"));
    }

    /** Jobs 19-21: sw1 is started, sw2 stopped; each task acts only on the switch it fits. */
    @Test
    void vswitchTasksActOnTheSwitchesTheyFit() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        String[][] jobs = {{"startvswitch", "- hpvmnet -b -S sw2"}, {"stopvswitch", "- hpvmnet -h -S sw1 -F"},
            {"deletevswitch", "- hpvmnet -d -S sw2 -F"}};
        for (String[] job : jobs) {
            b.get("/hpvm/" + job[0] + "?vmhost=localhost&vswitch=sw1,sw2");
            assertEquals(Arrays.asList(job[1]), ok(b), job[0]);
        }
    }

    /** Job 22: the VM log lists that VM's commands; the host log every VM's. */
    @Test
    void logsListTheCommandsRun() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        b.get("/hpvm/modifystartattr?vmhost=localhost&vm=vm02");
        ok(b, "ModStartAttribute_layout_startSB", "manual");
        String vmLog = b.get("/hpvm/vmlog?vmhost=localhost&vm=vm02");
        assertTrue(vmLog.contains("<span>hpvmmodify -P vm02 -F -B manual&nbsp;&nbsp;</span>"), vmLog);
        assertFalse(vmLog.contains("-P vm01"), vmLog);
        String hostLog = b.get("/hpvm/vmlog?vmhost=localhost");
        assertTrue(hostLog.contains("hpvmmodify -P vm02 -F -B manual") && hostLog.contains("hpvmstatus -P vm02 -e"),
                hostLog);
    }

    /** Job 31: a read-only user is refused every write task, but may view the log. */
    @Test
    void readOnlyUserIsRefusedButSeesTheLog() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        b.get("/hpvm/startvm?vmhost=localhost&vm=vm03");
        System.setProperty("SMH_AUTHORITY", "user");
        try {
            assertEquals(Arrays.asList(), ok(b));
            assertTrue(b.page.contains("You are not authorized to perform this operation on localhost."), b.page);
            int mark = TestWebApp.commandMark();
            String log = b.get("/hpvm/vmlog?vmhost=localhost&vm=vm03");
            assertTrue(log.contains("Output of: /opt/hpvm/bin/hpvmstatus") && !log.contains("could not be read"), log);
            assertEquals(Arrays.asList("vm03 hpvmstatus -P vm03 -e"), TestWebApp.commandsSince(mark));
        } finally {
            System.clearProperty("SMH_AUTHORITY");
        }
    }

    /** The glib_selection text the row checkboxes of the named VMs build in the browser. */
    private static String checked(String page, String... vms) {
        StringBuilder sel = new StringBuilder();
        for (String vm : vms) {
            Matcher m = Pattern.compile("a\\.push\\('(localhost\\." + vm + ",[^']*)'\\)").matcher(page);
            assertTrue(m.find(), vm);
            sel.append(sel.length() > 0 ? ";" : "").append(m.group(1));
        }
        return sel.toString();
    }

    /** Clicks OK on the last page with some fields changed (name, value, ...); returns the commands it ran. */
    private static List<String> ok(TestWebApp.Browser b, String... fieldValues) throws Exception {
        int mark = TestWebApp.commandMark();
        TestWebApp.click(b, "glib_okButton", fieldValues);
        return TestWebApp.commandsSince(mark);
    }

    /** The last line of the application log about running a command that contains args. */
    private static String lastRun(String args) throws Exception {
        String last = "";
        for (String line : Files.readAllLines(Paths.get(System.getProperty("APPLICATION_LOG_DIR"), "vmmgr.log"),
                StandardCharsets.UTF_8)) {
            if (line.contains("Running on") && line.contains(args)) {
                last = line;
            }
        }
        return last;
    }
}
