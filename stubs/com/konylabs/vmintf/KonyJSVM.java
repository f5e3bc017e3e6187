// Stands in for the host's class: the script runtime that loads this plug-in is served by no registry.
package com.konylabs.vmintf;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/** Makes script objects of the Java classes that the host binds to script class names. */
public class KonyJSVM {
    private static final Map<String, Class<?>> classes = new HashMap<>();

    public static void bind(String name, Class<?> type) {
        classes.put(name, type);
    }

    /** Makes an object of the class bound to name, passing args to the constructor that takes them. */
    public static Object createJSObject(String name, Object[] args) {
        Class<?> type = classes.get(name);
        if (type == null) {
            throw new IllegalArgumentException("No class bound to " + name);
        }
        for (Constructor<?> constructor : type.getConstructors()) {
            try {
                return constructor.newInstance(args);
            } catch (IllegalArgumentException e) {
                // arguments of another count or type: try the next constructor
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No constructor of " + type.getName() + " takes the given arguments");
    }
}
