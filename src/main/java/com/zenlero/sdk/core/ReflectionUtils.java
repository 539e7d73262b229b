/*
 * Reflection helpers: findMethod finds a declared method of any visibility on a class or its
 * superclasses, and classExists tests whether a class name loads.
 */
package com.zenlero.sdk.core;

import java.lang.reflect.Method;

final class ReflectionUtils {
    public static Method findMethod(Class<?> destination, String methodName,
                                    Class<?>... parameterTypes) throws NoSuchMethodException {
        // Walks up until getSuperclass returns null past Object; a null start class throws at
        // once, and interfaces are never searched.
        while (destination != null) {
            try {
                return destination.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                // Not declared here; continue with the super-class.
                destination = destination.getSuperclass();
            }
        }

        throw new NoSuchMethodException();
    }

    public static boolean classExists(String className) {
        boolean exists = false;
        try {
            // forName also initializes the class; only ClassNotFoundException maps to false, while
            // other errors propagate.
            Class.forName(className);
            exists = true;
        } catch (ClassNotFoundException e) {
        }
        return exists;
    }
}
