// Stands in for the host's class: the script runtime that loads this plug-in is served by no registry.
package com.konylabs.api.util;

public class CommonUtil {
    /**
     * Converts a script value to the type asked for. The plug-in asks only for type 1, a Double: a
     * Number gives its value, anything else null.
     */
    public static Object Ч0427ЧЧ0427ЧЧ0427(Object value, int type) {
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }
}
