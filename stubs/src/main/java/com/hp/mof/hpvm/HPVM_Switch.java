// Stand-in for the missing framework interface HPVM_Switch: marks a class that wraps the CIM class HPVM_Switch.
package com.hp.mof.hpvm;

/**
 * Marker for classes that represent the CIM class HPVM_Switch. It declares no methods: the
 * implementing classes share no common method set.
 */
public interface HPVM_Switch {
}
