package com.hp.vse.vm.ui.servlets;

import com.hp.vse.session.ServletBase;
import com.hp.vse.vm.ui.RestartVmController;

/**
 * The servlet the restarts a VM.
 */
public class RestartVmServlet extends ServletBase {

    /**
     * The path to this servlet.
     */
    public static final String SERVLET_PATH = "/hpvm/restartvm";


    /**
     * This returns the controller class itself, not an instance of it.
     */
    protected Class getControllerClass() {
        return RestartVmController.class;
    }

    /**
     * The path comes from the public constant, so code that reads SERVLET_PATH and this method
     * always agree.
     */
    protected String getServletPath() {
        return SERVLET_PATH;
    }
}

// vim: expandtab:tw=100
