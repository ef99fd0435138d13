package com.hp.vse.vm.ui.servlets;

import com.hp.vse.session.ServletBase;
import com.hp.vse.vm.ui.DeleteVmController;

/**
 * The servlet the deletes a VM.
 */
public class DeleteVmServlet extends ServletBase {


    /**
     * Fixed serial version ID. If it changes, instances serialized earlier no longer deserialize.
     */
    private static final long serialVersionUID = 9013301371994748967L;


    /**
     * The path to this servlet.
     */
    public static final String SERVLET_PATH = "/hpvm/deletevm";


    /**
     * The typed Class return narrows the raw Class that the other servlets return.
     */
    protected Class<DeleteVmController> getControllerClass() {
        return DeleteVmController.class;
    }

    protected String getServletPath() {
        return SERVLET_PATH;
    }
}

// vim: expandtab:tw=100
