/*
 * A DexClassLoader for plugin code whose lookup cannot be changed further, because both the class
 * and its loadClass override are final.
 */
package com.renrivik.mpkrunner;

import dalvik.system.DexClassLoader;

public final class PluginClassLoader extends DexClassLoader {
    public PluginClassLoader(String dexPath, String optimizedDirectory,
                             String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    @Override
    protected final Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        return super.loadClass(className, resolve);
    }
}
