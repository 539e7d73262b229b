package com.example.device;

import java.net.URL;

/**
 * The device's system class loader, which the SDK's DexClassLoader takes as its parent: it holds
 * the platform's classes and none of the app's. The test JVM's class path holds the app too, so this
 * loader (installed with -Djava.system.class.loader) leaves out the classes built from src/main.
 */
public class SystemClassLoader extends ClassLoader {
    public SystemClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        URL file = getResource(name.replace('.', '/') + ".class");
        if (file != null && file.getPath().contains("/target/classes/")) {
            throw new ClassNotFoundException(name + " is the app's, not the platform's");
        }
        return super.loadClass(name, resolve);
    }
}
