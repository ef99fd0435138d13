package com.hp.vse.vm.containermgr;

import com.hp.vse.datamgr.containermgr.MockRepositoryManager;
import com.hp.vse.datamgr.repository.VSERepositoryException;

/**
 * Repository manager for Virtual Machine Manager
 * This is just the Mock version, with no initialization
 * delay and no cache initialization.
 */
public class SmhRepositoryManager extends MockRepositoryManager{

	/**
   Constructor
   @throws VSERepositoryException
  */
   public SmhRepositoryManager()
       throws VSERepositoryException
   {
       super();
   }
   
  /**
   * No wait before initialization.
   */
  protected int getInitializationDelay() {
      return 0;
  }
  
  /**
   * Left empty on purpose, so the cache is never filled.
   */
  protected void initializeCache() throws VSERepositoryException{
      // nothing to cache
  }
}
