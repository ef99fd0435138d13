/*
 * Collects workload settings on a pending SmhVSEWorkload and hands it out from create(), which
 * then starts a fresh workload so the builder can be reused. Most setters write straight into the
 * pending workload. Cluster and package names are held in fields and applied only in create(),
 * while the proc map script and application map are only stored.
 */
package com.hp.vse.vm.containermgr;

import com.hp.vse.datamgr.containermgr.SmhVSEWorkload;
import com.hp.vse.datamgr.repository.VSERepositoryException;
import com.hp.vse.datamgr.repository.VSEWorkload;
import com.hp.vse.datamgr.repository.VSEWorkloadBuilder;

/**
 * Repository object builder
 */

public class SmhVSEWorkloadBuilder implements VSEWorkloadBuilder{

	/**
	 * addClusterMember casts this to SmhVSEWorkload, so it must stay that type.
	 */
	VSEWorkload workload = new SmhVSEWorkload();
	String myClusterName;
	String myPackageName;
	String myProcMapScript;
	String myApplicationMap;
	

	public VSEWorkloadBuilder setName(String name) {
		workload.setName(name);
		return this;
	}

	public VSEWorkloadBuilder setDescription(String desc) {
		workload.setDescription(desc);
		return this;
	}
	
	public VSEWorkloadBuilder setHostname(String host) {
		workload.setHostname(host);
		return this;
	}

	public VSEWorkloadBuilder addUser(String user) {
		workload.addUser(user);
		return this;
	}

	public VSEWorkloadBuilder addApplication(String path)
			throws VSERepositoryException {
		// Having no alternates is passed as an empty array, not null.
		workload.addApplication(path, new String[0]);
		return this;
	}

	public VSEWorkloadBuilder addApplication(String path, String[] alts)
			throws VSERepositoryException {
		workload.addApplication(path, alts);
		return this;
	}

	public VSEWorkload create() throws VSERepositoryException {
		// Cluster and package are applied together here, so their setters may be called in any
		// order before create().
		workload.setClusterPackage(myClusterName, myPackageName);
		VSEWorkload returnValue = workload;
		workload = new SmhVSEWorkload();
		myClusterName = null;
		myPackageName = null;
		return returnValue;
	}

	public VSEWorkloadBuilder addClusterMember(String clusterMember) {
		SmhVSEWorkload realWorkload = (SmhVSEWorkload)workload;
		realWorkload.addClusterMember(clusterMember);
		return this;
	}
	
	public VSEWorkloadBuilder setClusterName(String cluster) {
		myClusterName = cluster;
		return this;
	}

	public VSEWorkloadBuilder setPackageName(String packageName) {
		myPackageName = packageName;
		return this;
	}
	
	public VSEWorkloadBuilder addProcMapScript(String script) {
		myProcMapScript = script;
		return this;
	}

	public VSEWorkloadBuilder addApplicationMap(String mapName) {
		myApplicationMap = mapName;
		return this;
	}
	
}
