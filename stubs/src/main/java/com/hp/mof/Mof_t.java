// Stand-in for the missing framework class Mof_t: identifies a CIM schema (MOF) whose value labels can be looked up.
package com.hp.mof;

/** A CIM schema; names the resource bundle holding its value labels. */
public enum Mof_t {
    /** The VM host schema (classes HPVM_*). */
    HPVM("com.hp.mof.hpvm.PropertyStrings");

    private final String bundleName;

    Mof_t(String bundleName) {
        this.bundleName = bundleName;
    }

    /** Returns the name of the resource bundle with this schema's value labels. */
    public String getBundleName() {
        return bundleName;
    }
}
