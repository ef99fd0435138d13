// Stand-in for the missing WBEM client library class CIMValue: a typed CIM value (arrays held as a Vector).
package org.snia.wbem.cim;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A CIM value with its type. Array values (Java arrays, collections) are kept as a {@code Vector}.
 */
public class CIMValue {

    private final Object value;
    private final CIMDataType type;

    /** Creates a value whose type is taken from the Java class of the object. */
    public CIMValue(Object value) {
        this.value = toInternal(value);
        this.type = inferType(this.value);
    }

    /** Creates a value of the given type. */
    public CIMValue(Object value, CIMDataType type) {
        this.value = toInternal(value);
        this.type = type != null ? type : inferType(this.value);
    }

    /** Returns the type, or null for an untyped null value. */
    public CIMDataType getType() {
        return type;
    }

    /** Returns the value: a {@code Vector} for arrays, otherwise the scalar object (may be null). */
    public Object getValue() {
        return value;
    }

    /** Returns the value as text; arrays as {@code {a,b}}. */
    @Override
    public String toString() {
        if (value == null) {
            return "null";
        }
        if (value instanceof Vector) {
            StringBuilder sb = new StringBuilder("{");
            Iterator<?> it = ((Vector<?>) value).iterator();
            while (it.hasNext()) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            return sb.append('}').toString();
        }
        return value.toString();
    }

    private static Object toInternal(Object v) {
        if (v == null || v instanceof Vector) {
            return v;
        }
        if (v instanceof Collection) {
            return new Vector<Object>((Collection<?>) v);
        }
        if (v.getClass().isArray()) {
            int n = Array.getLength(v);
            Vector<Object> vec = new Vector<Object>(n);
            for (int i = 0; i < n; i++) {
                vec.add(Array.get(v, i));
            }
            return vec;
        }
        return v;
    }

    private static CIMDataType inferType(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Vector) {
            Vector<?> vec = (Vector<?>) v;
            int scalar = CIMDataType.STRING;
            for (Object e : vec) {
                if (e != null) {
                    scalar = scalarCode(e);
                    break;
                }
            }
            return new CIMDataType(CIMDataType.arrayTypeOf(scalar));
        }
        return new CIMDataType(scalarCode(v));
    }

    private static int scalarCode(Object v) {
        if (v instanceof Integer) {
            return CIMDataType.SINT32;
        } else if (v instanceof Long) {
            return CIMDataType.SINT64;
        } else if (v instanceof Short) {
            return CIMDataType.SINT16;
        } else if (v instanceof Byte) {
            return CIMDataType.SINT8;
        } else if (v instanceof Boolean) {
            return CIMDataType.BOOLEAN;
        } else if (v instanceof Float) {
            return CIMDataType.REAL32;
        } else if (v instanceof Double) {
            return CIMDataType.REAL64;
        } else if (v instanceof Character) {
            return CIMDataType.CHAR16;
        }
        return CIMDataType.STRING;
    }
}
