package com.torsara.player.hosting;

import android.content.Context;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;

import dalvik.system.DexClassLoader;

/**
 * Android class loader for hosted apps: loads the app class from an installed package, or from
 * the downloaded dex/apk package with the player's classes (libGDX, sdk) as parent. Failures are
 * logged and give null, which the launcher reports as an app that did not instantiate.
 */
public class AndroidDynamicClassLoader implements IDynamicClassLoader {
    private final Context _context;
    private final ILog _log;

    public AndroidDynamicClassLoader(Context context, ILog log) {
        _context = context;
        _log = log.getSubLog(this);
    }

    @Override
    public Class<?> loadClassFromPackage(String packageName, String className) {
        try {
            return _context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader().loadClass(className);
        } catch (Exception e) {
            _log.error("Class '%s' of package '%s' not found: %s", className, packageName, e.toString());
            return null;
        }
    }

    @Override
    public Object instantiate(String className, String jarUrl) {
        try {
            ClassLoader loader = new DexClassLoader(jarUrl, _context.getDir("dex", Context.MODE_PRIVATE).getPath(),
                    null, getClass().getClassLoader());
            return loader.loadClass(className).newInstance();
        } catch (Throwable e) {
            _log.error("Could not instantiate '%s' from '%s': %s", className, jarUrl, e.toString());
            return null;
        }
    }
}
