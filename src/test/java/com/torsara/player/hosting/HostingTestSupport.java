/*
 * Shared fixtures for the hosting tests. Loading the class makes a temp root folder and installs
 * the Gdx doubles once, so any test that touches LOG or ROOT gets them. The other helpers build
 * Settings kept in a map, a JSON mapper that ignores unknown properties, and a GameHost with only
 * its transition game set. They also produce jar bytes for a HostedGame subclass compiled from
 * source at test time, with its work files under ROOT.
 */
package com.torsara.player.hosting;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.torsara.apps.test.VideoRenderer;
import com.torsara.common.logging.ILog;
import com.torsara.player.database.TestLog;
import com.torsara.player.hosting.transition.TransitionGame;
import com.torsara.player.hosting.view.CallToActionBar;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.ISettingsProvider;
import com.torsara.player.util.settings.SettingData;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.testutil.TestGdx;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Helpers of the hosting tests: the Gdx doubles (Gdx.graphics with zero sizes, external storage in
 * a temp folder), settings in memory, a GameHost without GL, and hosted-app jars compiled at test time.
 */
public final class HostingTestSupport {
    public static final ILog LOG = new TestLog();
    /**
     * Static fields initialize in declaration order, so LOG exists before createRoot runs, and
     * createRoot runs once per class load.
     */
    public static final File ROOT = createRoot();

    private HostingTestSupport() {
    }

    private static File createRoot() {
        try {
            File root = java.nio.file.Files.createTempDirectory("hosting").toFile();
            TestGdx.installApplication();
            // Every Graphics method returns TestGdx's default for its return type, which gives the
            // zero sizes.
            Gdx.graphics = TestGdx.proxy(Graphics.class, (proxy, method, args) -> TestGdx.defaultValue(method.getReturnType()));
            TestGdx.installFiles(root);
            return root;
        } catch (IOException e) {
            // Rethrown unchecked because a static initializer cannot throw IOException; the first
            // test that touches the class then fails with ExceptionInInitializerError.
            throw new IllegalStateException(e);
        }
    }

    public static ObjectMapper mapper() {
        // Unknown JSON properties are ignored, so answers with extra fields still bind.
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /** Settings of a desktop player in the given environment, kept in memory. */
    public static Settings settings(Environment environment) {
        // ConcurrentHashMap rejects null values, which is why set removes the key on null; a later
        // get then returns null.
        final Map<String, String> values = new ConcurrentHashMap<>();
        return new Settings(true, environment, new ISettingsProvider() {
            // The list call reports no stored settings; only keyed lookups and writes reach the
            // map.
            @Override public List<SettingData> get() { return new ArrayList<>(); }
            @Override public String get(String key) { return values.get(key); }
            @Override public void set(String key, String value) { if (value == null) values.remove(key); else values.put(key, value); }
        }, LOG);
    }

    /** A GameHost without GL: GameHost.create() needs a GL context, so only its transition game is set. */
    public static GameHost gameHost(Bus bus, Settings settings) throws Exception {
        // The two CallToActionBar instances are separate objects, and the null collaborators are
        // never reached because create() is not called.
        GameHost host = new GameHost(new CallToActionService(new CallToActionBar(), null, settings), new CallToActionBar(), null, null, null,
                new VideoRenderer(), bus, LOG);
        Field transition = GameHost.class.getDeclaredField("_transitionGame");
        transition.setAccessible(true);
        // The private field that create() would fill is set directly, with a TransitionGame bound
        // to this same host.
        transition.set(host, new TransitionGame(host, LOG));
        return host;
    }

    /**
     * Compiles a public HostedGame subclass (class body given) and packs it into a jar, so the class
     * exists only in that jar.
     */
    public static byte[] buildAppJar(String className, String body) throws Exception {
        File dir = java.nio.file.Files.createTempDirectory(ROOT.toPath(), "jar").toFile();
        // Example: "com.a.Game" gives dot 5, package "com.a" and simple name "Game". A name with
        // no dot gives -1, and substring(0, -1) throws.
        int dot = className.lastIndexOf('.');
        // The generated class already declares getVersion returning 1, so the given body must not
        // declare it again.
        String source = "package " + className.substring(0, dot) + ";\npublic class " + className.substring(dot + 1)
                + " extends com.torsara.sdk.hosting.HostedGame {\npublic int getVersion() { return 1; }\n" + body + "\n}\n";
        File src = new File(dir, className.substring(dot + 1) + ".java");
        java.nio.file.Files.write(src.toPath(), source.getBytes(StandardCharsets.UTF_8));
        // The class path holds the code-source locations of the SDK and libGDX classes, which is
        // what a HostedGame subclass needs to compile.
        String cp = location(HostedGame.class) + File.pathSeparator + location(ApplicationListener.class);
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // Nulls send compiler output to the standard streams; any nonzero exit code counts as a
        // failed compile.
        if (compiler.run(null, null, null, "-nowarn", "-source", "8", "-target", "8", "-cp", cp, "-d", dir.getPath(), src.getPath()) != 0) {
            throw new IllegalStateException("Could not compile " + className);
        }
        String entry = className.replace('.', '/') + ".class";
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            // Only the top-level class file is packed, under its package path, so nested or
            // anonymous classes declared in the body are not in the jar.
            jar.putNextEntry(new JarEntry(entry));
            jar.write(java.nio.file.Files.readAllBytes(new File(dir, entry).toPath()));
            jar.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String location(Class<?> type) throws Exception {
        // Going through toURI decodes escaped characters such as spaces in the path before it is
        // used as a class-path entry.
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
