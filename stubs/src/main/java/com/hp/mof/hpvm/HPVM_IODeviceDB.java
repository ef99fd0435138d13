// Stand-in for the missing framework interface HPVM_IODeviceDB: marks a class that wraps the CIM class HPVM_IODeviceDB.
package com.hp.mof.hpvm;

/**
 * Marker for classes that represent the CIM class HPVM_IODeviceDB. It declares no methods: the
 * implementing classes share no common method set.
 */
public interface HPVM_IODeviceDB {
}
