/*
 * Enters session-only credentials for the host's guests, then opens the Versions page from the
 * menu. It checks the page's text after removing tags, which lists the host's software and
 * provider versions and then each guest with its address and provider version, or Not started.
 */
package com.hp.vse.vm.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/** Job 23: the versions page, through the webapp over HTTP. */
class VersionViewTest {

    @Test
    void versionsShowTheHostAndEachStartedGuestsOwnProvider() throws Exception {
        TestWebApp.Browser browser = new TestWebApp.Browser();
        browser.openView("localhost");
        // The guests' own WBEM servers are asked with the credentials entered for them (this session only).
        browser.get("/hpvm/getcredentials?vmhost=localhost");
        Map<String, String> fields = TestWebApp.action(browser.page, "glib_okButton");
        // Indexes 0 to 2 give one user and password pair per guest field on the credentials form.
        for (int i = 0; i < 3; i++) {
            fields.put("get_wbem_credentials_vmUser_" + i, "wbemuser");
            fields.put("get_wbem_credentials_vmPassword_" + i, "wbempass");
        }
        fields.put("get_wbem_credentials_store_hiddenField", "off");
        browser.post("/hpvm/getcredentials", fields);

        String page = browser.post("/hpvm/view", TestWebApp.menu(browser.page, "Versions"));
        // Each tag becomes a space and each run of whitespace collapses to one space, so the
        // checks can match text across table cells.
        String text = page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
        assertTrue(browser.url.contains("/hpvm/versionview"), browser.url);
        assertTrue(text.contains("VM host localhost VM host software version B.04.10 VM host provider version B.04.10.00"), text);
        assertTrue(text.contains("vm01 (127.0.0.2) B.04.10.00 vm02 (127.0.0.3) B.04.00.00 vm03 (Unknown) Not started"), text);
    }
}
