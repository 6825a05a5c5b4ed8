package com.torsara.testutil;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Plain doubles of libGDX's statics for tests, which load no natives.
 */
public final class TestGdx {

    private TestGdx() {
    }

    /** Gdx.app: runs posted runnables at once; every other call answers zero or null. */
    public static void installApplication() {
        Gdx.app = proxy(Application.class, (proxy, method, args) -> {
            if (method.getName().equals("postRunnable")) {
                ((Runnable) args[0]).run();
            }
            return defaultValue(method.getReturnType());
        });
    }

    /** Gdx.files: external storage in the given folder; internal, absolute and local files by their path. */
    public static void installFiles(File externalFolder) {
        final String external = externalFolder.getPath() + File.separator;
        Gdx.files = proxy(Files.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getExternalStoragePath": return external;
                case "external": return new FileHandle(new File(external, (String) args[0]));
                case "internal": case "absolute": case "local": return new FileHandle(new File((String) args[0]));
                default: return defaultValue(method.getReturnType());
            }
        });
    }

    public static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }

    public static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class || type == long.class || type == float.class) return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : (Object) 0f;
        return null;
    }
}
