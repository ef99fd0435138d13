// Stand-in for the missing WBEM client library class CIMObjectPath: a class name, a namespace and key values.
package org.snia.wbem.cim;

import java.util.Vector;

/**
 * The path of a CIM class or instance: class name, namespace and (for an instance) its keys.
 */
public class CIMObjectPath {

    private final String objectName;
    private final String nameSpace;
    private final Vector<CIMProperty> keys = new Vector<CIMProperty>();

    /** Creates the path of a class in a namespace. */
    public CIMObjectPath(String className, String nameSpace) {
        this.objectName = className;
        this.nameSpace = nameSpace;
    }

    /** Adds a key value. */
    public void addKey(String name, CIMValue value) {
        CIMProperty p = new CIMProperty(name, value);
        p.setKey(true);
        keys.add(p);
    }

    /** Returns the key properties. */
    public Vector<CIMProperty> getKeys() {
        return keys;
    }

    /** Returns the class name. */
    public String getObjectName() {
        return objectName;
    }

    /** Returns the namespace (may be null). */
    public String getNameSpace() {
        return nameSpace;
    }

    /** Returns {@code namespace:Class.key="value",...}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (nameSpace != null) {
            sb.append(nameSpace).append(':');
        }
        sb.append(objectName);
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty k = keys.get(i);
            sb.append(i == 0 ? '.' : ',').append(k.getName()).append("=\"").append(k.getValue()).append('"');
        }
        return sb.toString();
    }
}
