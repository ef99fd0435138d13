// Stand-in for the missing framework class VsDataImportFactory: creates the data importer of the run mode.
package com.hp.vse.datamgr.datacollector;

import com.hp.vse.datamgr.containermgr.VsHpsimDataImportFacade;
import com.hp.vse.datamgr.containermgr.VsRawDataImporter;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.util.prop.VsServerProperty_t;

/**
 * Creates the data importer of the run mode: in SMH mode (setting MANAGEMENT_APPLICATION is
 * "Cleansweep") the VM manager's own importer, created by class name; otherwise the SIM importer.
 */
public class VsDataImportFactory {

    private static final VsLog LOG = VsLog.getInstance(VsDataImportFactory.class);

    /** The VM manager's SMH-mode importer, created by name. */
    static final String SMH_IMPORT_FACADE = "com.hp.vse.vm.containermgr.VmCSDataImportFacade";

    /** @return true in SMH mode (MANAGEMENT_APPLICATION is "Cleansweep", ignoring case) */
    public static boolean isSmhMode() {
        return "Cleansweep".equalsIgnoreCase(VsServerProperty_t.MANAGEMENT_APPLICATION.getValue());
    }

    /**
     * @return a new importer for the run mode
     * @throws VsObjectCreationException when the SMH importer cannot be created
     */
    public VsDataImportFacade createImportFacade() throws VsObjectCreationException {
        if (!isSmhMode()) {
            return new VsHpsimDataImportFacade();
        }
        try {
            Class<?> cls = Class.forName(SMH_IMPORT_FACADE, true, VsDataImportFactory.class.getClassLoader());
            return (VsDataImportFacade) cls.newInstance();
        } catch (Exception e) {
            LOG.error("Cannot create " + SMH_IMPORT_FACADE, e);
            throw new VsObjectCreationException(e);
        }
    }

    /** @return a new administrator connection to the central management server (SIM mode) */
    public static VsRawDataImporter createAdminRawImporter() {
        return new VsRawDataImporter();
    }
}
