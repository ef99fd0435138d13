/*
 * Binds the request path /hpvm/deletevswitch to DeleteVswitchController by handing both to
 * ServletBase through two overridden hooks.
 */
package com.hp.vse.vm.ui.servlets;

import com.hp.vse.session.ServletBase;
import com.hp.vse.vm.ui.DeleteVswitchController;

public class DeleteVswitchServlet extends ServletBase {

    /**
     * The path to this servlet.
     */
    public static final String SERVLET_PATH = "/hpvm/deletevswitch";


    /**
     * Returns the class, not an instance, so no controller is built here.
     */
    protected Class getControllerClass() {
        return DeleteVswitchController.class;
    }

    protected String getServletPath() {
        return SERVLET_PATH;
    }
}

// vim: expandtab:tw=100
