// Stands in for the host's class: the script runtime that loads this plug-in is served by no registry.
package com.konylabs.vmintf;

import java.util.HashMap;
import java.util.Map;

/** Makes script objects of the Java classes that the host binds to script class names. */
public class KonyJSVM {
    private static final Map<String, Class<?>> classes = new HashMap<>();

    public static void bind(String name, Class<?> type) {
        classes.put(name, type);
    }

    /** Makes an object of the class bound to name, passing args to its constructor. */
    public static Object createJSObject(String name, Object[] args) {
        try {
            return classes.get(name).getConstructors()[0].newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
