package com.hp.vse.vm.datamgr.datacollector;

/**
 * This class provides a mapping between Virtual Machines and their gWLM policies
 * 
 */
public class GWLMPolicyMapping {
	
	private  String VmUUID;
	private  String gWLMPolicy;
	
	/**
	 * Constructor of GWLMPolicyMapping.
	 * 
	 * @param uuid
	 * 				: UUID of the VM
	 * 
	 * @param policy
	 * 				: gWLM policy that controls the VM
	 */
	public GWLMPolicyMapping(String uuid, String policy) {
		// Both fields start as "" so a null argument leaves "" in place rather than null, since
		// setUUID ignores null.
		VmUUID = "";
		gWLMPolicy = "";
		setUUID(uuid);
		setPolicy(policy);
	}
	
	/* Internal method to  set UUID */
	private void  setUUID( String uuid){
		if( null == uuid){
			return; //ignore if value of the UUID is invalid
		}
		VmUUID = uuid;
	}
	/**
	 * Method to get the UUID of the VM
	 * 
	 * @return value of the UUID set
	 */
	public  String getUUID(){
		return VmUUID;
	}
	
	/* Method to set the gWLM policy value */
	private void setPolicy( String policy){
		// A null or "-" policy is stored as "", so getPolicy never returns null.
		if(policy == null || policy.equals("-") ){
			policy = "";
		}
		gWLMPolicy = policy;
	}
	
	/**
	 * Method to get the gWLM policy value
	 * 
	 * @return gWLM policy set value ""(empty string) if the value is not set
	 */
	public  String getPolicy(){
		return gWLMPolicy;
	}
	
	/**
	 * Gives "uuid:policy". With no policy the text ends in a bare colon.
	 */
	@Override
	public String toString(){
		//for example: 7b5b746a-d277-4657-9af8-b747fe6bd2f6:P1
		return VmUUID+":"+gWLMPolicy;
	}
}
