package com.hp.vse.vm.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** Job 29: a page left open past the session timeout keeps its session through its keep-alive frame alone. */
    @Test
    void keepAliveFrameKeepsTheSession() throws Exception {
        int timeout = TestWebApp.setSessionTimeout(3);
        try {
            TestWebApp.Browser b = new TestWebApp.Browser();
            b.openView("localhost");
            b.post("/hpvm/view", TestWebApp.menu(b.page, "Versions"));
            String versions = b.url.substring(TestWebApp.start().length());
            Matcher frame = Pattern.compile("<iframe[^>]*src=\"([^\"]*)\"").matcher(b.page);
            assertTrue(frame.find(), b.page);
            for (long end = System.currentTimeMillis() + 4500; System.currentTimeMillis() < end;) {
                Matcher refresh = Pattern.compile("http-equiv=\"refresh\" content=\"(\\d+)\"").matcher(b.get(frame.group(1)));
                assertTrue(refresh.find(), b.page);
                Thread.sleep(1000L * Integer.parseInt(refresh.group(1)));
            }
            assertTrue(b.get(versions).contains("VM host software version"), versions + b.page);
        } finally {
            TestWebApp.setSessionTimeout(timeout);
        }
    }
}
