package com.hp.vse.vm.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/** The framework rules the jobs rest on, through the program's own pages. */
class FrameworkRulesTest {

    /** A compound action with stop-on-error does not run its return once the change added an error. */
    @Test
    void stopOnErrorKeepsTheUserOnThePage() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        b.get("/hpvm/modifystartattr?vmhost=localhost&vm=vm01");
        int mark = TestWebApp.commandMark();
        String page = TestWebApp.click(b, "glib_okButton", "ModStartAttribute_layout_startSB", "sometimes");
        assertTrue(b.url.contains("/hpvm/modifystartattr") && page.contains("pageErrorList"), b.url);
        assertEquals(Collections.emptyList(), TestWebApp.commandsSince(mark));
    }

    /** State set under a gadget name (the selected tab) is read back on the next request. */
    @Test
    void gadgetStateIsKeptAcrossRequests() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        b.get("/hpvm/view?vmhost=localhost&vmbpvtabs.sel=storage_tab");
        assertTrue(b.get("/hpvm/view?vmhost=localhost").contains("/dev/rdisk/disk5"), b.page);
    }

    /** A task layout's hidden names survive a redisplay that carries no selection. */
    @Test
    void hiddenNamesSurviveARedisplay() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        b.get("/hpvm/startvm?vmhost=localhost&vm=localhost.vm01,localhost.vm03");
        String hidden = "name=\"StartVM_layout_hiddenVmName_0\" type=\"hidden\" value=\"localhost.vm03\"";
        assertTrue(b.page.contains(hidden), b.page);
        assertTrue(b.get("/hpvm/startvm?vmhost=localhost").contains(hidden), b.page);
    }

    /** Job 29: the hidden keep-alive frame of the pages answers. */
    @Test
    void keepAliveAnswers() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.get("/hpvm/vmkeepalive");
        assertTrue(b.page.contains("<html>"), b.page);
    }
}
