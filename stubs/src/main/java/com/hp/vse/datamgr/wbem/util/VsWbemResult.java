// Stand-in for the missing framework class VsWbemResult: one WBEM instance, or a method's out parameters and return value.
package com.hp.vse.datamgr.wbem.util;

import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsPropertyNotFoundException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

/**
 * Typed access to the properties of a WBEM instance or of a method's out parameters.
 * Property names ignore letter case. The defaulting getters return the default when the property
 * is missing, null or of another type; the strict getters throw instead.
 */
public class VsWbemResult {

    private final Map<String, CIMProperty> properties = new LinkedHashMap<String, CIMProperty>();
    private final CIMValue returnValue;

    /** Wraps a list of properties. */
    public VsWbemResult(Vector<CIMProperty> properties) {
        this(properties, null);
    }

    /** Wraps a method's out parameters and its return value. */
    public VsWbemResult(Vector<CIMProperty> outParams, CIMValue returnValue) {
        if (outParams != null) {
            for (CIMProperty p : outParams) {
                this.properties.put(p.getName().toLowerCase(), p);
            }
        }
        this.returnValue = returnValue;
    }

    /** Wraps an instance. */
    public VsWbemResult(CIMInstance instance) {
        this(instance.getProperties(), null);
    }

    // ---- defaulting getters ----

    /** Returns the string property, or {@code dflt}. */
    public String getString(String name, String dflt) {
        Object v = raw(name);
        return v instanceof String ? (String) v : dflt;
    }

    /** Returns the integer property, or {@code dflt}. */
    public int getInt(String name, int dflt) {
        Object v = raw(name);
        return isIntegral(v) ? ((Number) v).intValue() : dflt;
    }

    /** Returns the integer property as a long, or {@code dflt}. */
    public long getLong(String name, long dflt) {
        Object v = raw(name);
        return isIntegral(v) ? ((Number) v).longValue() : dflt;
    }

    /** Returns the boolean property, or {@code dflt}. */
    public boolean getBoolean(String name, boolean dflt) {
        Object v = raw(name);
        return v instanceof Boolean ? ((Boolean) v).booleanValue() : dflt;
    }

    // ---- strict getters ----

    /** Returns the string property. */
    public String getString(String name) throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        Object v = required(name);
        if (!(v instanceof String)) {
            throw wrongType(name, v, "string");
        }
        return (String) v;
    }

    /** Returns the integer property (any integer CIM type). */
    public int getInt(String name) throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        Object v = required(name);
        if (!isIntegral(v)) {
            throw wrongType(name, v, "integer");
        }
        return ((Number) v).intValue();
    }

    /** Returns the unsigned 64-bit (or any integer) property as a long. */
    public long getUnsignedLong(String name) throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        Object v = required(name);
        if (!isIntegral(v)) {
            throw wrongType(name, v, "integer");
        }
        return ((Number) v).longValue();
    }

    /** Returns the numeric property as a double. */
    public double getDouble(String name) throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        Object v = required(name);
        if (!(v instanceof Number)) {
            throw wrongType(name, v, "number");
        }
        return ((Number) v).doubleValue();
    }

    /** Returns the boolean property. */
    public boolean getBoolean(String name) throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        Object v = required(name);
        if (!(v instanceof Boolean)) {
            throw wrongType(name, v, "boolean");
        }
        return ((Boolean) v).booleanValue();
    }

    /** Returns the string array property. */
    public String[] getStringArray(String name) throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        Vector<?> vec = requiredArray(name);
        String[] a = new String[vec.size()];
        for (int i = 0; i < a.length; i++) {
            Object e = vec.get(i);
            if (e != null && !(e instanceof String)) {
                throw wrongType(name, e, "string[]");
            }
            a[i] = (String) e;
        }
        return a;
    }

    /** Returns the integer array property. */
    public int[] getIntArray(String name) throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        Vector<?> vec = requiredArray(name);
        int[] a = new int[vec.size()];
        for (int i = 0; i < a.length; i++) {
            Object e = vec.get(i);
            if (!isIntegral(e)) {
                throw wrongType(name, e, "integer[]");
            }
            a[i] = ((Number) e).intValue();
        }
        return a;
    }

    /** Returns the boolean array property. */
    public boolean[] getBooleanArray(String name) throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        Vector<?> vec = requiredArray(name);
        boolean[] a = new boolean[vec.size()];
        for (int i = 0; i < a.length; i++) {
            Object e = vec.get(i);
            if (!(e instanceof Boolean)) {
                throw wrongType(name, e, "boolean[]");
            }
            a[i] = ((Boolean) e).booleanValue();
        }
        return a;
    }

    /** Returns the method's return value as an int. */
    public int getIntReturnValue() throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        Object v = returnValue == null ? null : returnValue.getValue();
        if (v == null) {
            throw new VsPropertyNotFoundException("return value");
        }
        if (!isIntegral(v)) {
            throw wrongType("return value", v, "integer");
        }
        return ((Number) v).intValue();
    }

    /** Returns every property as {@code name = value} lines, then the return value if there is one. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        for (CIMProperty p : properties.values()) {
            sb.append(p.getName()).append(" = ").append(p.getValue()).append('\n');
        }
        if (returnValue != null) {
            sb.append("return value = ").append(returnValue).append('\n');
        }
        return sb.toString();
    }

    /** Returns {@link #dump()}. */
    @Override
    public String toString() {
        return dump();
    }

    // ---- helpers ----

    private Object raw(String name) {
        CIMProperty p = properties.get(name.toLowerCase());
        if (p == null || p.getValue() == null) {
            return null;
        }
        return p.getValue().getValue();
    }

    private Object required(String name) throws VsPropertyNotFoundException {
        Object v = raw(name);
        if (v == null) {
            throw new VsPropertyNotFoundException(name);
        }
        return v;
    }

    private Vector<?> requiredArray(String name) throws VsPropertyNotFoundException, VsInvalidPropertyTypeException {
        Object v = required(name);
        if (!(v instanceof Vector)) {
            throw wrongType(name, v, "array");
        }
        return (Vector<?>) v;
    }

    private static boolean isIntegral(Object v) {
        return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte;
    }

    private static VsInvalidPropertyTypeException wrongType(String name, Object v, String wanted) {
        return new VsInvalidPropertyTypeException(name,
            "expected " + wanted + ", found " + (v == null ? "null" : v.getClass().getSimpleName()));
    }
}
