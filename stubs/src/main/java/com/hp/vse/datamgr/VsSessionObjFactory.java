// Stand-in for the missing framework class VsSessionObjFactory: holds a session's data-layer objects.
package com.hp.vse.datamgr;

import com.hp.vse.datamgr.containermgr.VsAuthInfo;
import com.hp.vse.datamgr.datacollector.VsDataImportFacade;
import com.hp.vse.datamgr.datacollector.VsDataImportFactory;
import com.hp.vse.datamgr.model.VsModel;
import com.hp.vse.datamgr.workloadmgr.VsWorkloadManager;

import java.lang.reflect.Method;

/**
 * A session's data-layer objects: its facade, the user's authorizations, the data importer of the
 * run mode and the model. The importer and the model are created on first use, by class name.
 */
public class VsSessionObjFactory {

    /** The VM manager's model, created by name and handed this factory. */
    static final String MODEL_CLASS = "com.hp.vse.vm.datamgr.model.VsModelSmhImpl";

    private final VsCollectorFacadeable facade;
    private final VsAuthInfo auth;
    private VsDataImportFacade importer;
    private VsModel model;

    /**
     * @param facade the session's facade
     * @param user the session's user
     */
    public VsSessionObjFactory(VsCollectorFacadeable facade, String user) {
        this.facade = facade;
        this.auth = new VsAuthInfo(user);
    }

    /** @return the session's facade */
    public VsCollectorFacadeable getFacade() {
        return facade;
    }

    /** @return the user's tool authorizations */
    public VsAuthInfo getAuth() {
        return auth;
    }

    /** @return the workload manager */
    public VsWorkloadManager getWorkloadManager() {
        return VsWorkloadManager.getInstance();
    }

    /**
     * @return the data importer of the run mode (in SMH mode the VM manager's importer)
     * @throws IllegalStateException when it cannot be created
     */
    public synchronized VsDataImportFacade getDataImporter() {
        if (importer == null) {
            try {
                importer = new VsDataImportFactory().createImportFacade();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the data importer.", e);
            }
        }
        return importer;
    }

    /**
     * @return the model; it is handed this factory when it is created
     * @throws IllegalStateException when it cannot be created
     */
    public synchronized VsModel getModel() {
        if (model == null) {
            try {
                Class<?> cls = Class.forName(MODEL_CLASS, true, VsSessionObjFactory.class.getClassLoader());
                VsModel m = (VsModel) cls.newInstance();
                Method set = cls.getMethod("setSessionObjFactory", VsSessionObjFactory.class);
                set.invoke(m, this);
                model = m;
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the model " + MODEL_CLASS, e);
            }
        }
        return model;
    }
}
