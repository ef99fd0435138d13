// Stand-in for the missing WBEM client library class CIMDataType: the type code of a CIM value.
package org.snia.wbem.cim;

/**
 * The type of a CIM value, given as an integer code. Scalar codes are 0-14, array codes 18-32.
 */
public class CIMDataType {

    /** Unsigned 8-bit integer. */
    public static final int UINT8 = 0;
    /** Signed 8-bit integer. */
    public static final int SINT8 = 1;
    /** Unsigned 16-bit integer. */
    public static final int UINT16 = 2;
    /** Signed 32-bit integer. */
    public static final int SINT32 = 3;
    /** Signed 16-bit integer. */
    public static final int SINT16 = 4;
    /** Unsigned 32-bit integer. */
    public static final int UINT32 = 5;
    /** Unsigned 64-bit integer. */
    public static final int UINT64 = 6;
    /** Signed 64-bit integer. */
    public static final int SINT64 = 7;
    /** 32-bit floating point number. */
    public static final int REAL32 = 8;
    /** String. */
    public static final int STRING = 9;
    /** Boolean. */
    public static final int BOOLEAN = 10;
    /** 64-bit floating point number. */
    public static final int REAL64 = 11;
    /** Date and time, as a CIM datetime string. */
    public static final int DATETIME = 12;
    /** 16-bit character. */
    public static final int CHAR16 = 13;
    /** Object path reference, as a string. */
    public static final int REFERENCE = 14;

    /** Array of UINT8. */
    public static final int UINT8_ARRAY = 18;
    /** Array of UINT16. */
    public static final int UINT16_ARRAY = 20;
    /** Array of SINT32. */
    public static final int SINT32_ARRAY = 21;
    /** Array of UINT32. */
    public static final int UINT32_ARRAY = 23;
    /** Array of BOOLEAN. */
    public static final int BOOLEAN_ARRAY = 28;
    /** Array of STRING. */
    public static final int STRING_ARRAY = 29;
    /** Array of REFERENCE. */
    public static final int REFERENCE_ARRAY = 32;

    /** Scalar codes and their names, by code. */
    private static final String[] SCALAR_NAMES = {
        "uint8", "sint8", "uint16", "sint32", "sint16", "uint32", "uint64", "sint64",
        "real32", "string", "boolean", "real64", "datetime", "char16", "reference"
    };

    /** For each array code (index = code - 18), its element code. */
    private static final int[] ARRAY_ELEMENTS = {
        UINT8, SINT8, UINT16, SINT32, SINT16, UINT32, UINT64, SINT64,
        REAL32, REAL64, BOOLEAN, STRING, DATETIME, CHAR16, REFERENCE
    };

    private final int type;

    /** Creates the type with the given code. */
    public CIMDataType(int type) {
        if (codeName(type) == null) {
            throw new IllegalArgumentException("unknown CIM data type " + type);
        }
        this.type = type;
    }

    /** Returns the type code. */
    public int getType() {
        return type;
    }

    /** True for the array codes. */
    public boolean isArrayType() {
        return isArray(type);
    }

    /** Returns the element code of an array type, or the code itself for a scalar. */
    public int getElementType() {
        return isArray(type) ? ARRAY_ELEMENTS[type - UINT8_ARRAY] : type;
    }

    /** Returns the name of the scalar type behind a code ("sint32" for both SINT32 and SINT32_ARRAY). */
    public static String convertTypeEnumToString(int type) {
        String name = codeName(type);
        return name == null ? "unknown" : name;
    }

    /** Returns the array code whose elements have the given scalar code, or -1 if there is none. */
    public static int arrayTypeOf(int scalar) {
        for (int i = 0; i < ARRAY_ELEMENTS.length; i++) {
            if (ARRAY_ELEMENTS[i] == scalar) {
                return UINT8_ARRAY + i;
            }
        }
        return -1;
    }

    /** Returns the code of a type name such as "sint32" or "string[]", or -1 if unknown. */
    public static int parseTypeName(String name) {
        String n = name.trim().toLowerCase();
        boolean array = n.endsWith("[]");
        if (array) {
            n = n.substring(0, n.length() - 2).trim();
        }
        for (int i = 0; i < SCALAR_NAMES.length; i++) {
            if (SCALAR_NAMES[i].equals(n)) {
                return array ? arrayTypeOf(i) : i;
            }
        }
        return -1;
    }

    private static boolean isArray(int code) {
        return code >= UINT8_ARRAY && code <= REFERENCE_ARRAY;
    }

    private static String codeName(int code) {
        if (code >= 0 && code < SCALAR_NAMES.length) {
            return SCALAR_NAMES[code];
        }
        if (isArray(code)) {
            return SCALAR_NAMES[ARRAY_ELEMENTS[code - UINT8_ARRAY]];
        }
        return null;
    }

    /** Returns the type name, with "[]" for arrays. */
    @Override
    public String toString() {
        return convertTypeEnumToString(type) + (isArrayType() ? "[]" : "");
    }
}
