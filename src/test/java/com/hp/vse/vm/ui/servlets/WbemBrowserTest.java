/*
 * Posts the WBEM browser form to /hpvm/wbem for several actions against localhost and checks each
 * returned page for known values. It also checks that a save request writes into the working
 * folder rather than the folder named in the form. Each request goes through run, which adds the
 * host and credential fields.
 */
package com.hp.vse.vm.ui.servlets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/** Job 30: the WBEM data browser against the stand-in VM host, through the webapp over HTTP. */
class WbemBrowserTest {

    @Test
    void browserEnumeratesAndCallsTheHostMethods() throws Exception {
        String guests = run("enumerate", "path", "root/cimv2/hpvm/HPVM_Guest");
        assertTrue(guests.contains("Instances for localhost HPVM_Guest") && guests.contains(">vm03<"), guests);
        assertTrue(run("names", "path", "root/cimv2/hpvm/HPVM_Guest").contains("7f3e2d10-4c5b-11dc-8a1e-001a4b0c1d03"));
        assertTrue(run("hpvm_method", "dataset", "4").contains("0/0/1/0.1.0|/dev/dsk/c1t1d0|LVM|vg00"));
        assertTrue(run("guestlist").contains("{vm01,vm02,vm03}"));
        assertTrue(run("devinfo", "cdsf", "/dev/rdisk/disk4").contains("0x5000c50001a2b3c4"));
    }

    @Test
    void savedInstancesStayInTheWorkingFolder() throws Exception {
        File elsewhere = Files.createTempDirectory("wbem").resolve("saved-guests.txt").toFile();
        // saved has the same file name, but it resolves against the working folder.
        File saved = new File(elsewhere.getName());
        try {
            run("enumerate", "path", "root/cimv2/hpvm/HPVM_Guest", "save", "on", "dirname", elsewhere.getPath());
            // The dirname field names the temporary folder, yet the file must not appear there and
            // must appear in the working folder.
            assertFalse(elsewhere.exists());
            assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("vm03"));
        } finally {
            saved.delete();
        }
    }

    /** Submits the browser's form for an action on the VM host, with the given extra fields. */
    private static String run(String action, String... fields) throws Exception {
        // A LinkedHashMap posts the fields in the order they were put in, and a later pair with
        // the same name replaces the earlier value.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("action", action);
        form.put("hostname", "localhost");
        form.put("username", "wbemuser");
        form.put("password", "wbempass");
        // The fields are read as name and value pairs; an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        return new TestWebApp.Browser().post("/hpvm/wbem", form);
    }
}
