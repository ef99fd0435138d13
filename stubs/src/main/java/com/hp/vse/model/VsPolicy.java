// Stand-in for the missing framework class VsPolicy: a workload policy with its property page.
package com.hp.vse.model;

/** A named workload policy. */
public class VsPolicy {

    private final String name;
    private final String propertyPageURL;

    /** Creates a policy with its name and the URL of its property page. */
    public VsPolicy(String name, String propertyPageURL) {
        this.name = name;
        this.propertyPageURL = propertyPageURL;
    }

    /** Returns the policy name. */
    public String getName() {
        return name;
    }

    /** Returns the URL of the policy's property page. */
    public String getPropertyPageURL() {
        return propertyPageURL;
    }

    @Override
    public String toString() {
        return name;
    }
}
