// Stand-in for the missing framework interface HPVM_EntitlementCapabilities: marks a class that wraps the CIM class HPVM_EntitlementCapabilities.
package com.hp.mof.hpvm;

/**
 * Marker for classes that represent the CIM class HPVM_EntitlementCapabilities. It declares no methods: the
 * implementing classes share no common method set.
 */
public interface HPVM_EntitlementCapabilities {
}
