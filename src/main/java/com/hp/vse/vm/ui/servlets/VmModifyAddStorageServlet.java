package com.hp.vse.vm.ui.servlets;

import com.hp.vse.session.ServletBase;
import com.hp.vse.vm.ui.VmModifyAddStorageController;

/**
 * The servlet that displays the "add Storage" for the Modify task.
 */
public class VmModifyAddStorageServlet extends ServletBase {

    /**
     * The path to this servlet.
     */
    public static final String SERVLET_PATH = "/hpvm/modifyaddstorage";

    /**
     * Returns the controller class for this servlet.
     *
     * @return the controller class
     */
    protected Class getControllerClass() {
        // This returns a class rather than a controller instance. Each servlet pairs one path with
        // one controller class.
        return VmModifyAddStorageController.class;
    }

    /**
     * Returns the servlet's path.
     *
     * @return the servlet path
     */
    protected String getServletPath() {
        // The shared constant keeps this value identical to the public SERVLET_PATH that other
        // classes can read.
        return SERVLET_PATH;
    }
}

// vim: expandtab:tw=100
