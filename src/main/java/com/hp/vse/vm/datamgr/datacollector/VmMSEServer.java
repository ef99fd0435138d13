/*
 * Presents one WBEM result as an HPVM_MSEServer. Each getter falls back to a fixed default when
 * its property is absent: an empty name, group "None", ID -1 and not local.
 */
package com.hp.vse.vm.datamgr.datacollector;

import com.hp.mof.hpvm.HPVM_MSEServer;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsObjectCreationException;

public class VmMSEServer implements HPVM_MSEServer {

	private final VsWbemResult myWbemData;
	public static final int UNKNOWN_SERVER = -1;

	public VmMSEServer(VsWbemResult result) throws VsObjectCreationException {
		// Rejecting null here lets every getter read the result without checks.
		if (null == result) {
			throw new VsObjectCreationException();
		}
		myWbemData = result;
	}

	public String getName() {
		return myWbemData.getString("ServerHostName", "");
	}

	public String getMSEGroupName() {
		return myWbemData.getString("MSEGroupName", "None");
	}

	public int getServerID() {
		return myWbemData.getInt("ServerID", UNKNOWN_SERVER);
	}

	public boolean isLocal() {
		return myWbemData.getBoolean("IsLocalHost", false);
	}
}
