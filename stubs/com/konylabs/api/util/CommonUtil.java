// Stands in for the host's class: the script runtime that loads this plug-in is served by no registry.
package com.konylabs.api.util;

public class CommonUtil {
    /**
     * Converts a script value. Type 1, the only one the plug-in asks for, gives a Double: a Number
     * gives its value, a String that parses as a number gives that number, anything else null.
     */
    public static Object Ч0427ЧЧ0427ЧЧ0427(Object value, int type) {
        if (type != 1) {
            throw new UnsupportedOperationException("conversion type " + type);
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value instanceof String ? Double.valueOf(((String) value).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
