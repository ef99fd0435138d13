// Stand-in for the missing framework class PropertyStrings: display labels of CIM enumeration values.
package com.hp.mof;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the label of a CIM property value in the schema's bundle under the key
 * {@code <CIM class>.<property>.<value>}.
 */
public final class PropertyStrings {

    private PropertyStrings() {
    }

    /**
     * Returns the label of the value.
     *
     * @throws MissingResourceException when the value has no label
     */
    public static String get(Mof_t mof, String cimClass, String property, int value) {
        return get(mof, cimClass, property, value, Locale.getDefault());
    }

    /**
     * Returns the label of the value in the given locale.
     *
     * @throws MissingResourceException when the value has no label
     */
    public static String get(Mof_t mof, String cimClass, String property, int value, Locale locale) {
        ResourceBundle rb = ResourceBundle.getBundle(mof.getBundleName(), locale);
        return rb.getString(cimClass + "." + property + "." + value);
    }
}
