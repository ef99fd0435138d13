package com.hp.vse.vm.ui.servlets;

import com.hp.vse.session.ServletBase;
import com.hp.vse.vm.ui.VmGetWbemCredentialsController;

/**
 * This ties SERVLET_PATH to VmGetWbemCredentialsController through the two overrides below.
 */
public class VmGetWbemCredentialsServlet extends ServletBase {

    /**
     * The path to this servlet.
     */
    public static final String SERVLET_PATH = "/hpvm/getcredentials";

    /**
     * Returns the controller class for this servlet.
     *
     * @return the controller class
     */
    protected Class getControllerClass() {
        // This returns a class rather than a controller instance. Each servlet pairs one path with
        // one controller class.
        return VmGetWbemCredentialsController.class;
    }

    /**
     * Returns the servlet's path.
     *
     * @return the servlet path
     */
    protected String getServletPath() {
        return SERVLET_PATH;
    }
}

// vim: expandtab:tw=100
