// Stand-in for the missing framework interface HPVM_DistributedHost: marks a class that wraps the CIM class HPVM_DistributedHost.
package com.hp.mof.hpvm;

/**
 * Marker for classes that represent the CIM class HPVM_DistributedHost. It declares no methods: the
 * implementing classes share no common method set.
 */
public interface HPVM_DistributedHost {
}
