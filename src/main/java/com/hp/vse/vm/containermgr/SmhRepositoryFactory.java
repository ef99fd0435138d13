/*
 * Hands out one SmhRepositoryManager shared through a static field: it is built on the first
 * create() call and dropped by shutdown(), so the next create() builds a fresh one. Each workload
 * builder request gets a new SmhVSEWorkloadBuilder.
 */
package com.hp.vse.vm.containermgr;

import com.hp.vse.datamgr.repository.VSEFactory;
import com.hp.vse.datamgr.repository.VSELicenseManager;
import com.hp.vse.datamgr.repository.VSERepositoryException;
import com.hp.vse.datamgr.repository.VSERepositoryManager;
import com.hp.vse.datamgr.repository.VSEWorkloadBuilder;

/**
 * Creates the shared repository manager and workload builders
 * for the VSE facts repository
 */
public class SmhRepositoryFactory extends VSEFactory {
	static VSERepositoryManager myManager = null;
	
	public VSERepositoryManager create() throws VSERepositoryException {
		if(myManager == null){
			myManager = new SmhRepositoryManager();
		}
		return myManager;
	}
	
	public VSELicenseManager createLicenseMgr() throws VSERepositoryException {
		// No license manager is provided, so callers get null.
		return null;
	}
	
	public VSEWorkloadBuilder createWorkloadBuilder() 
			throws VSERepositoryException {
		return new SmhVSEWorkloadBuilder();
	}
	
	public static void shutdown(){
		myManager = null;
	}

}
