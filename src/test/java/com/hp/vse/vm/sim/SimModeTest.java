/*
 * Web tests that drive the VM manager pages in SIM mode through TestWebApp.Browser, fetching pages
 * and posting the fields of a chosen page action. They check page text, the host command log named
 * by the VM_COMMAND_LOG environment variable, the sim-nodes log, the vmmgr.migration JMS topic and
 * the per-guest migration log. Tests that change the host call TestWebApp.resetHost in a finally
 * block so the following tests see it unchanged. toTarget opens the migrate wizard at its target
 * step, and lastCommand finds the most recent logged run of a tool.
 */
package com.hp.vse.vm.sim;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.hp.vse.datamgr.containermgr.VsRawDataImporter;
import com.hp.vse.util.prop.VsServerProperty_t;
import com.hp.vse.vm.TestWebApp;

/**
 * SIM mode (the pom runs the tests tagged sim with MANAGEMENT_APPLICATION=SIM): the managed nodes, their WBEM
 * credentials and the users' tools come from stubs/hosts/sim-nodes.properties. Jobs 1, 7, 8, 24, 25.
 */
@Tag("sim")
class SimModeTest {

    /**
     * The host view page. Every test, or its toTarget call, loads it in a browser before opening
     * any other page.
     */
    private static final String VIEW = "/hpvm/view?vmhost=localhost";

    @Test
    void viewShowsTheManagedHostOnlyToAUserWithTheViewTool() throws Exception {
        TestWebApp.Browser browser = new TestWebApp.Browser();
        String page = browser.get(VIEW);
        // The page itself is the assertion message, so a failure shows the HTML that was served.
        assertTrue(page.contains(">vm01<") && page.contains("(127.0.0.2)") && page.contains(">vm02<") && page.contains(">vm03<"), page);
        assertTrue(page.contains(">Versions<") && !page.contains("WBEM Credentials"), page);
        page = browser.get("/hpvm/view?vmhost=nosuchhost");
        assertTrue(page.contains("The VM host is not known to the management server."), page);

        // A fresh browser created while SMH_USER is "operator" fetches the view as that user. The
        // property is cleared in finally so the other tests do not run as operator.
        System.setProperty("SMH_USER", "operator");
        try {
            page = new TestWebApp.Browser().get(VIEW);
        } finally {
            System.clearProperty("SMH_USER");
        }
        assertTrue(page.contains("You are not authorized to use this tool on this system."), page);
    }

    @Test
    void deleteRemovesTheGuestFromTheManagementServer() throws Exception {
        TestWebApp.Browser browser = new TestWebApp.Browser();
        browser.get(VIEW);
        // The delete page is fetched first because its OK action supplies the fields to post.
        // resetHost runs even if the post throws.
        String page = browser.get("/hpvm/deletevm?vmhost=localhost&vm=vm03");
        try {
            browser.post("/hpvm/deletevm", TestWebApp.action(page, "glib_okButton"));
        } finally {
            TestWebApp.resetHost();
        }
        assertTrue(lastCommand("hpvmremove").endsWith("hpvmremove -P vm03 -F"));
        assertFalse(new VsRawDataImporter().getNodeNames().contains("vm03"));
    }

    @Test
    void createReidentifiesTheHost() throws Exception {
        TestWebApp.Browser browser = new TestWebApp.Browser();
        browser.get(VIEW);
        String page = browser.get("/hpvm/create?vmhost=localhost");
        // Posting "next" five times (steps 1 to 5) reaches the wizard page that offers finish.
        for (int step = 1; step < 6; step++) {
            page = browser.post("/hpvm/create", TestWebApp.action(page, "vm_createModifyWizard_page_next"));
        }
        File simLog = new File(VsServerProperty_t.APPLICATION_LOG_DIR.getValue(), "sim-nodes.log");
        // The log length before finish marks where to start reading, so only lines written by this
        // creation are searched.
        long logged = simLog.length();
        try {
            browser.post("/hpvm/create", TestWebApp.action(page, "vm_createModifyWizard_page_finish"));
        } finally {
            TestWebApp.resetHost();
        }
        assertTrue(lastCommand("hpvmcreate").endsWith(" -F"));
        byte[] log = Files.readAllBytes(simLog.toPath());
        // Only the bytes from the old length to the end are decoded, and they must record the
        // reidentify of localhost.
        assertTrue(new String(log, (int) logged, log.length - (int) logged, StandardCharsets.UTF_8).contains(" reidentify localhost"));
    }

    @Test
    void migrateQueuesTheMoveAndPublishesItsEvent() throws Exception {
        TestWebApp.start();
        TopicConnection connection = new ActiveMQConnectionFactory(VsServerProperty_t.JMS_BROKER_URL.getValue()).createTopicConnection();
        try {
            TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            // The subscriber and connection are set up before the move is finished, because a
            // non-durable topic subscriber receives only messages published after it exists.
            TopicSubscriber events = session.createSubscriber(session.createTopic("vmmgr.migration"));
            connection.start();

            TestWebApp.Browser browser = new TestWebApp.Browser();
            // An empty target keeps the wizard on its step and shows the validation message.
            String page = toTarget(browser, "vm03", "");
            assertTrue(page.contains("Enter a valid target VM host."), page);
            Map<String, String> fields = TestWebApp.action(page, "VmMigrateWizard_next");
            fields.put("targetEditBox", "vmhost2");
            // With a target set, the next step previews the command that will run.
            page = browser.post("/hpvm/init_ogm", fields);
            assertTrue(page.contains("/opt/hpvm/bin/hpvmmigrate -P vm03 -h vmhost2"), page);
            // Another user opening the wizard meanwhile leaves this move as it was previewed.
            TestWebApp.Browser other = new TestWebApp.Browser();
            other.get(VIEW);
            other.get("/hpvm/init_ogm?vmhost=localhost&vm=vm02");
            browser.post("/hpvm/init_ogm", TestWebApp.action(page, "VmMigrateWizard_finish"));

            // receive waits up to 30000 ms and returns null on timeout, which the next assertion
            // reports.
            TextMessage event = (TextMessage) events.receive(30000);
            assertNotNull(event, "no migration event");
            String xml = event.getText();
            assertTrue(xml.contains("vmName=\"vm03\"") && xml.contains("vmUUID=\"7f3e2d10-4c5b-11dc-8a1e-001a4b0c1d03\"")
                    && xml.contains("sourceHostname=\"localhost\"") && xml.contains("targetHostname=\"vmhost2\"")
                    && xml.contains("targetUUID=\"5e1c9a20-4c5b-11dc-8a1e-001a4b0c2000\""), xml);
            // The queued command wraps the options after the VM name in single quotes.
            assertTrue(lastCommand("run_hpvmmigrate").endsWith("run_hpvmmigrate -P vm03 '-h vmhost2'"));
        } finally {
            // Closing the connection also closes its session and subscriber.
            connection.close();
        }
    }

    @Test
    void onlineMoveIsRefusedWhileTheHostIsNotLicensed() throws Exception {
        // vm01 to vmhost2 is refused, and no command preview naming vm01 appears.
        String page = toTarget(new TestWebApp.Browser(), "vm01", "vmhost2");
        assertTrue(page.contains("Online migration is not licensed for: vm01") && !page.contains("-P vm01"), page);
    }

    @Test
    void failedMoveLeavesItsLogOnThePropertiesUntilCleared() throws Exception {
        // The per-guest log file is named with vm03's UUID, the same one the migration event
        // carries.
        File log = new File(VsServerProperty_t.APPLICATION_LOG_DIR.getValue(),
                "vmmgr-guest-7f3e2d10-4c5b-11dc-8a1e-001a4b0c1d03.log");
        TestWebApp.Browser browser = new TestWebApp.Browser();
        String page = toTarget(browser, "vm03", "localhost");
        browser.post("/hpvm/init_ogm", TestWebApp.action(page, "VmMigrateWizard_finish"));
        // Polls at most 300 × 100 ms = 30 s for the log to get content. The loop never fails on
        // its own, so a timeout shows up in the assertions that follow.
        for (int i = 0; i < 300 && log.length() == 0; i++) {
            Thread.sleep(100);
        }
        page = browser.get("/hpvm/propertyview?vmhost=localhost&vm=vm03");
        // Migrating vm03 to its own source host fails, and the failure shows on the guest's
        // properties page.
        assertTrue(page.contains("localhost is the source VM host; cannot migrate vm03 to itself"), page);
        browser.post("/hpvm/propertyview", TestWebApp.link(page, "clearLink"));
        // Following the clear link deletes the log file.
        assertFalse(log.exists());
    }

    /** Opens the migrate wizard for a VM of localhost and goes to its second step with the given target. */
    private static String toTarget(TestWebApp.Browser browser, String vm, String target) throws Exception {
        browser.get(VIEW);
        Map<String, String> fields = TestWebApp.action(browser.get("/hpvm/init_ogm?vmhost=localhost&vm=" + vm),
                "VmMigrateWizard_next");
        // An empty target leaves the box blank, which the migrate test uses to get the validation
        // message.
        fields.put("targetEditBox", target);
        return browser.post("/hpvm/init_ogm", fields);
    }

    /** The last line of the host command log that runs the given tool. */
    private static String lastCommand(String tool) throws Exception {
        // Lines are searched from the end, so the latest run wins. The tool must have a space on
        // both sides, so " hpvmmigrate " does not match "run_hpvmmigrate" or
        // "/opt/hpvm/bin/hpvmmigrate". With no match the result is "", which fails the callers'
        // endsWith checks.
        List<String> lines = Files.readAllLines(Paths.get(System.getenv("VM_COMMAND_LOG")), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).contains(" " + tool + " ")) {
                return lines.get(i);
            }
        }
        return "";
    }
}
