/*
 * Binds the request path /hpvm/deleteiodevice to DeleteIODeviceController by handing both to
 * ServletBase through two overridden hooks.
 */
package com.hp.vse.vm.ui.servlets;

import com.hp.vse.session.ServletBase;
import com.hp.vse.vm.ui.DeleteIODeviceController;

public class DeleteIODeviceServlet extends ServletBase {

    /**
     * The path to this servlet.
     */
    public static final String SERVLET_PATH = "/hpvm/deleteiodevice";


    /**
     * Returns the class, not an instance, so no controller is built here.
     */
    protected Class getControllerClass() {
        return DeleteIODeviceController.class;
    }

    protected String getServletPath() {
        return SERVLET_PATH;
    }
}

// vim: expandtab:tw=100
