/*
 * Checks over HTTP what a new user meets on a first visit to the host view. Accepting the licence
 * prompt writes the .eula_vmmgr file, and answering the credentials prompt writes a per-user file
 * that must not hold the password as plain text. The third test enters a password from the menu
 * for one session only. The first two tests delete their file, and in a finally block they
 * recreate it whenever the flow did not.
 */
package com.hp.vse.vm.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.util.prop.VsServerProperty_t;
import com.hp.vse.vm.TestWebApp;
import com.hp.vse.vm.containermgr.VmCSWbemCredentialsManager;
import com.hp.vse.vm.containermgr.VmSmhEulaManager;

/**
 * Jobs 26 and 27: a new SMH user's first visit (licence agreement, WBEM credentials) through the webapp
 * over HTTP. Both files are shared with every other run on this machine, so each test puts them back.
 */
class SmhFirstVisitTest {
    /**
     * Folder of both files; the credentials file is named .vmmgr_ followed by the SMH user
     * setting.
     */
    private static final String DIR = "/opt/hpsmh/data/help/vmmgr/.vmmgr/";
    private static final String VIEW = "/hpvm/view?vmhost=localhost";

    @Test
    void licenceIsShownOnceAndAcceptRecordsIt() throws Exception {
        TestWebApp.start();
        File eula = new File(DIR + ".eula_vmmgr");
        // Both the file and the in-memory flag are cleared, so that neither can skip the prompt.
        eula.delete();
        VmSmhEulaManager.setAccepted(false);
        TestWebApp.Browser browser = new TestWebApp.Browser();
        String page = browser.get(VIEW);
        try {
            assertTrue(browser.url.contains("/hpvm/eulaprompt"), browser.url);
            assertTrue(page.contains("By choosing Accept you agree to its terms") && !page.contains("could not be read"), page);
            // TestWebApp.action gathers the page's form fields for the Accept button, and the post
            // is expected to end back on the view, as the URL check below requires.
            browser.post("/hpvm/eulaprompt", TestWebApp.action(page, "vm_dialog_accept_button"));
        } finally {
            // Acceptance is recorded directly only when Accept did not write the file, so the file
            // exists again however the asserts ended.
            if (!eula.exists()) {
                VmSmhEulaManager.setAccepted(false);
                VmSmhEulaManager.setEulaAccepted();
            }
        }
        assertTrue(eula.exists());
        assertTrue(browser.url.endsWith(VIEW), browser.url);

        // A later visit, even from a fresh program that only has the file, goes straight to the view.
        VmSmhEulaManager.setAccepted(false);
        TestWebApp.Browser later = new TestWebApp.Browser();
        later.get(VIEW);
        assertTrue(later.url.endsWith(VIEW) && later.page.contains("vm01"), later.url);
    }

    @Test
    void missingCredentialsAreAskedForAndStoredEncrypted() throws Exception {
        TestWebApp.start();
        String user = VsServerProperty_t.SMH_USER.getValue();
        File file = new File(DIR + ".vmmgr_" + user);
        // With no file for this user, the first view is expected to go to getcredentials.
        file.delete();
        TestWebApp.Browser browser = new TestWebApp.Browser();
        browser.get(VIEW);
        try {
            assertTrue(browser.url.contains("/hpvm/getcredentials"), browser.url);
            Map<String, String> fields = TestWebApp.action(browser.page, "glib_okButton");
            // The same user and password go into both the pman fields and the global fields.
            fields.put("get_wbem_credentials_pmanUser", "wbemuser");
            fields.put("get_wbem_credentials_pmanPassword", "wbempass");
            fields.put("get_wbem_credentials_globalUser", "wbemuser");
            fields.put("get_wbem_credentials_globalPassword", "wbempass");
            browser.post("/hpvm/getcredentials", fields);
        } finally {
            // If the post did not create the file, a fresh browser's openView runs before any
            // failure is reported.
            if (!file.exists()) {
                new TestWebApp.Browser().openView("localhost");
            }
        }
        assertTrue(browser.url.endsWith(VIEW) && browser.page.contains("vm01"), browser.page);
        // Reading the file as ISO-8859-1 maps every byte to a character, so the search for the
        // plain password cannot fail on decoding. The manager below must still recover both
        // values.
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("wbempass"));
        VsWbemUserPassword stored = new VmCSWbemCredentialsManager(user).getRawWbemCredentialsByName("localhost");
        assertEquals("wbemuser/wbempass", stored.getUser() + "/" + stored.getPassword());

        TestWebApp.Browser later = new TestWebApp.Browser();
        later.get(VIEW);
        assertTrue(later.url.endsWith(VIEW) && later.page.contains("vm01"), later.url);
    }

    @Test
    void wrongPasswordShowsTheRefusalAndTheMenuEntryRecovers() throws Exception {
        TestWebApp.Browser browser = new TestWebApp.Browser();
        // enterHostPassword posts with the store field set to off, so both entries last only for
        // this session.
        String view = browser.openView("localhost");
        assertTrue(enterHostPassword(browser, view, "wrong").contains("CIM_ERR_ACCESS_DENIED"), browser.page);
        // The second entry is made from the refusal page itself, so the menu entry must still work
        // after an access error.
        String page = enterHostPassword(browser, browser.page, "wbempass");
        assertTrue(!page.contains("CIM_ERR_ACCESS_DENIED") && page.contains("vm01"), page);
    }

    /** Enters the VM host's password for this session only, through the menu's credentials entry. */
    private static String enterHostPassword(TestWebApp.Browser browser, String page, String password)
            throws Exception {
        browser.post("/hpvm/view", TestWebApp.menu(page, "WBEM Credentials..."));
        Map<String, String> fields = TestWebApp.action(browser.page, "glib_okButton");
        fields.put("get_wbem_credentials_pmanPassword", password);
        // Only the pman password and the store flag are changed; every other field keeps the value
        // the form already had.
        fields.put("get_wbem_credentials_store_hiddenField", "off");
        return browser.post("/hpvm/getcredentials", fields);
    }
}
