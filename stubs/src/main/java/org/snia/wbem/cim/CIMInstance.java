// Stand-in for the missing WBEM client library class CIMInstance: an instance of a CIM class with its properties.
package org.snia.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

/**
 * An instance of a CIM class: the class name and its properties.
 */
public class CIMInstance {

    private final String className;
    private final Vector<CIMProperty> properties;

    /** Creates an instance of the named class with the given properties. */
    public CIMInstance(String className, Vector<CIMProperty> properties) {
        this.className = className;
        this.properties = properties != null ? properties : new Vector<CIMProperty>();
    }

    /** Returns the class name. */
    public String getName() {
        return className;
    }

    /** Returns the properties. */
    public Vector<CIMProperty> getProperties() {
        return properties;
    }

    /** Returns the property with the given name (ignoring case), or null. */
    public CIMProperty getProperty(String name) {
        for (CIMProperty p : properties) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** Returns the instance as CIM-XML ({@code <INSTANCE>} element). */
    public String toXml() throws MalformedURLException {
        StringBuilder sb = new StringBuilder();
        sb.append("<INSTANCE CLASSNAME=\"").append(escape(className)).append("\">\n");
        for (CIMProperty p : properties) {
            CIMDataType t = p.getType();
            String typeName = t == null ? "string" : CIMDataType.convertTypeEnumToString(t.getType());
            CIMValue v = p.getValue();
            boolean array = t != null && t.isArrayType();
            sb.append(array ? "<PROPERTY.ARRAY" : "<PROPERTY").append(" NAME=\"").append(escape(p.getName()))
                .append("\" TYPE=\"").append(typeName).append("\">");
            if (v != null && v.getValue() != null) {
                if (array) {
                    sb.append("<VALUE.ARRAY>");
                    for (Object e : (Vector<?>) v.getValue()) {
                        sb.append("<VALUE>").append(escape(String.valueOf(e))).append("</VALUE>");
                    }
                    sb.append("</VALUE.ARRAY>");
                } else {
                    sb.append("<VALUE>").append(escape(v.getValue().toString())).append("</VALUE>");
                }
            }
            sb.append(array ? "</PROPERTY.ARRAY>\n" : "</PROPERTY>\n");
        }
        sb.append("</INSTANCE>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Returns the class name and properties. */
    @Override
    public String toString() {
        return className + properties;
    }
}
