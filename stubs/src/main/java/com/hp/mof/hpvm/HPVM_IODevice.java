// Stand-in for the missing framework interface HPVM_IODevice: marks a class that wraps the CIM class HPVM_IODevice.
package com.hp.mof.hpvm;

/**
 * Marker for classes that represent the CIM class HPVM_IODevice. It declares no methods: the
 * implementing classes share no common method set.
 */
public interface HPVM_IODevice {
}
