/*
 * Tests the vswitch creation page by loading it, taking the fields its OK button would post,
 * changing them and posting them directly. A valid name on a chosen adapter ends on the main view
 * after three host commands. Each refused name keeps the browser on the creation page, and no
 * command runs for any of them.
 */
package com.hp.vse.vm.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/** Job 18: create a vswitch, through the webapp over HTTP. */
class CreateVswitchTest {

    private static final String PATH = "/hpvm/createvswitch?vmhost=localhost";
    private static final String NAME = "SetName_layout_VSNameEdit_nameTextEdit";

    /**
     * Reloads the page on every call so each post starts from a fresh form; the map returned is
     * changed in place by the callers.
     */
    private static Map<String, String> form(TestWebApp.Browser b, String name) throws Exception {
        b.get(PATH);
        Map<String, String> fields = TestWebApp.action(b.page, "glib_okButton");
        fields.put(NAME, name);
        return fields;
    }

    @Test
    void createsADedicatedVswitchOnAnAdapterAndStartsIt() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        int mark = TestWebApp.commandMark();
        Map<String, String> fields = form(b, "vswt");
        // Adapter lan1 appears as "-n 1" in the first command.
        fields.put("SetAdapter_layout_VSAdapterSelect_adapterColumnTable_rbg", "lan1");
        fields.put("SetType_layout_VSTypeSelect_typeSelectBox", "dedicated");
        b.post("/hpvm/createvswitch", fields);
        assertTrue(b.url.contains("/hpvm/view"), b.url);
        // Creation, then SHARE=NO for the dedicated type, then the start command.
        assertEquals(Arrays.asList("- hpvmnet -c -S vswt -n 1", "- hpvmdevmgmt -m gdev:vswt:attr:SHARE=NO",
                "- hpvmnet -b -S vswt"), TestWebApp.commandsSince(mark));
    }

    @Test
    void badNamesAreRefused() throws Exception {
        TestWebApp.Browser b = new TestWebApp.Browser();
        b.openView("localhost");
        int mark = TestWebApp.commandMark();
        // vswitch12 has nine characters and is refused as too long; sw1 already exists on the
        // host.
        String[][] cases = {
            {"", "Enter a vswitch name."},
            {"-sw", "cannot begin with a hyphen"},
            {"sw$1", "characters that are not allowed"},
            {"vswitch12", "too long"},
            {"sw1", "already exists"},
        };
        for (String[] c : cases) {
            String page = b.post("/hpvm/createvswitch", form(b, c[0]));
            assertTrue(b.url.contains("/hpvm/createvswitch") && page.contains(c[1]), c[0] + " -> " + c[1]);
        }
        // None of the refused names ran any command.
        assertEquals(Arrays.asList(), TestWebApp.commandsSince(mark));
    }
}
