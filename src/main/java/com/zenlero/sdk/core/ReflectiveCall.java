/*
 * One reflective method call: target and name are fixed, while package code sets paramTypes, args,
 * isStatic and targetClass before invoke. invoke finds the method through
 * ReflectionUtils.findMethod on targetClass and paramTypes, then calls it on the target, or with a
 * null receiver when isStatic is set.
 */
package com.zenlero.sdk.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

final class ReflectiveCall {

    private final String methodName;
    private final Object target;
    List<Class<?>> paramTypes;
    List<Object> args;
    boolean isStatic;
    Class<?> targetClass;

    private boolean accessible;

    public ReflectiveCall(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
        this.paramTypes = new ArrayList<Class<?>>();
        this.args = new ArrayList<Object>();
        // With a null target the class stays null, and invoke throws NoSuchMethodException unless
        // targetClass is set first.
        this.targetClass = (target != null ? target.getClass() : null);
    }

    public final Object invoke() throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?>[] types = new Class<?>[paramTypes.size()];
        Method method = ReflectionUtils.findMethod(targetClass, methodName, paramTypes.toArray(types));

        if (accessible) {
            method.setAccessible(true);
        }

        if (isStatic) {
            return method.invoke(null, args.toArray());
        } else {
            return method.invoke(target, args.toArray());
        }
    }
}
