/*
 * Wraps a WBEM query result that holds VM entitlement limits and exposes three integer properties
 * from it. The constructor only rejects a null result. Each getter reads its property on every
 * call, and when the read fails it logs the failure and returns a fixed fallback.
 */
package com.hp.vse.vm.datamgr.datacollector;

import com.hp.mof.hpvm.HPVM_EntitlementCapabilities;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.util.log.VsLog;

public class VsVmEntitlementCapabilities implements
	HPVM_EntitlementCapabilities {

    /** Vse Log */
    private static final VsLog LOG = VsLog
	    .getInstance(VsVmEntitlementCapabilities.class);

    /**
     * Instantiate with wbem query results.
     * 
     * @param result
     *            The result container
     * @throws com.hp.vse.exception.VsObjectCreationException
     *             Invalid data passed in the constructor resulting in an
     *             incomplete object
     */
    public VsVmEntitlementCapabilities(VsWbemResult result)
	    throws VsObjectCreationException {
	LOG.enter();

	// A null result is refused here so that the getters can use myWbemData without checking it.
	if (null == result) {
	    throw new VsObjectCreationException();
	}

	myWbemData = result;
	LOG.exit();
    }

    public int getEntitlementDelta() {
        try {
            // Any exception from the read, whether the property is absent or is not an integer, is
            // logged and replaced by 1.
            return myWbemData.getInt("Delta");
        } catch (Exception ex) {
            LOG.log("Error: Couldn't retrieve VM Entitlement Delta property.");
            LOG.exception(ex);
            return 1;
        }
    }
    
    public int getMinimumEntitlement() {
        try {
            // Same pattern as the delta getter, with 5 as the fallback value.
            return myWbemData.getInt("MinimumEntitlement");
        } catch (Exception ex) {
            LOG.log("Error: Couldn't retrieve VM Minimum Entitlement property.");
            LOG.exception(ex);
            return 5;
        }
    }

    public int getRecommendedMinimumEntitlement() {
        try {
            // Same pattern again; a failed read yields 10.
            return myWbemData.getInt("RecommendedMinimumEntitlement");
        } catch (Exception ex) {
            LOG.log("Error: Couldn't retrieve VM Recommended Minimum Entitlement property.");
            LOG.exception(ex);
            return 10;
        }
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_EntitlementCapabilities
     */
    private final VsWbemResult myWbemData;

    /**
     * Returns string representation of this object
     * 
     * @return string representation of this object
     */
    public String dump() {
	return myWbemData.dump();
    }
}
