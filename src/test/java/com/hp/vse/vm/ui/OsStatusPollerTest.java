package com.hp.vse.vm.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/** Job 28: the VMs tab's hidden OS status poller, through the webapp over HTTP. */
class OsStatusPollerTest {

    @Test
    void pollerSetsEachStartedGuestsOsStatusIcon() throws Exception {
        TestWebApp.Browser browser = new TestWebApp.Browser();
        Matcher frame = Pattern.compile("<iframe[^>]*src=\"([^\"]*)\"").matcher(browser.openView("localhost"));
        assertTrue(frame.find());
        String script = browser.get(frame.group(1));
        assertTrue(script.contains("setParentImage('vm_table_osstatus_vm01','/images/status_normal.gif','Up');")
                && script.contains("setParentImage('vm_table_osstatus_vm02','/images/status_normal.gif','Up');"), script);
        assertFalse(script.contains("vm_table_osstatus_vm03") || script.contains("updateOsStatus"), script);

        // One request answers five guests; the rest go to the next request, which the page loads itself.
        String next = browser.get("/hpvm/osstatusupdate?remaining=vm01,vm02,vm03,vm01,vm02,vm02");
        assertTrue(next.contains("setParentImage('vm_table_osstatus_vm03','/images/status_disabled.gif','Down');")
                && next.contains("document.location='/hpvm/osstatusupdate?remaining=vm02'"), next);
    }
}
