// Stand-in for the missing framework interface HPVM_InternalDataAcquisition: marks a class that wraps the CIM class HPVM_InternalDataAcquisition.
package com.hp.mof.hpvm;

/**
 * Marker for classes that represent the CIM class HPVM_InternalDataAcquisition. It declares no methods: the
 * implementing classes share no common method set.
 */
public interface HPVM_InternalDataAcquisition {
}
