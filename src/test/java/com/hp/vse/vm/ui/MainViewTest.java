package com.hp.vse.vm.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.hp.vse.vm.TestWebApp;

/** Job 1: the host overview, through the webapp over HTTP. */
class MainViewTest {

    @Test
    void mainViewListsEveryGuestOfTheHost() throws Exception {
        String page = new TestWebApp.Browser().openView("localhost");
        assertTrue(page.contains("vm01") && page.contains("vm02") && page.contains("vm03"), page);
    }
}
