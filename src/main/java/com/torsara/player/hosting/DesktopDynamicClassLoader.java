package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.inject.Inject;

/**
 * Desktop class loader for hosted apps: loads the app class from the downloaded jar package, with
 * the player's classes (libGDX, sdk) as parent. Failures are logged and give null, which the
 * launcher reports as an app that did not instantiate.
 */
public class DesktopDynamicClassLoader implements IDynamicClassLoader {
    private final ILog _log;

    @Inject
    public DesktopDynamicClassLoader(ILog log) {
        _log = log.getSubLog(this);
    }

    @Override
    public Class<?> loadClassFromPackage(String packageName, String className) {
        // On the desktop there are no installed packages: the class comes from the player's path.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            _log.error("Class '%s' of package '%s' not found.", className, packageName);
            return null;
        }
    }

    @Override
    public Object instantiate(String className, String jarUrl) {
        try {
            URL url = jarUrl.contains("://") ? new URL(jarUrl) : new File(jarUrl).toURI().toURL();
            ClassLoader loader = new URLClassLoader(new URL[] { url }, getClass().getClassLoader());
            return loader.loadClass(className).newInstance();
        } catch (Throwable e) {
            _log.error("Could not instantiate '%s' from '%s': %s", className, jarUrl, e.toString());
            return null;
        }
    }
}
