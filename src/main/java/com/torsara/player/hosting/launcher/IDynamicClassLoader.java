package com.torsara.player.hosting.launcher;

/**
 * Loads app classes at runtime, either from a package or from a jar URL.
 */
public interface IDynamicClassLoader {

    /**
     * Loads class from package.
     */
    Class<?> loadClassFromPackage(String packageName, String className);

    /**
     * Creates an instance of the given class.
     */
    Object instantiate(String className, String jarUrl);

}
