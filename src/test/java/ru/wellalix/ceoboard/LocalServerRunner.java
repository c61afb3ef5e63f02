package ru.wellalix.ceoboard;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import localserver.LocalServer;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Runs the app under Robolectric against the local server (stubs/server), started once per JVM from the
 * data folder in "server.data" (default stubs/server/data). The app's server addresses are pointed at it
 * through the system properties AccountManager and LoginPresenter read. Each test starts in the state of a
 * new process: Robolectric keeps one class loader for the tests of a JVM, so the statics a process start
 * leaves (Picasso's singleton, which MyApp.onCreate may set only once, and the lock's SecurityManager) and
 * the person MainActivity keeps selected (null in a new process) are cleared after each test, the attachment
 * folders (Kotlin lazies under each test's own data folder) are computed again, and the server's data is the
 * data folder's again.
 */
public class LocalServerRunner extends RobolectricTestRunner {

    static final LocalServer SERVER;

    static {
        SERVER = LocalServer.start(new File(System.getProperty("server.data", "stubs/server/data")), 0);
        System.setProperty("ceoboard.smb_url", SERVER.url());
        System.setProperty("ceoboard.demo_url", SERVER.url() + "demo/hs/service");
    }

    public LocalServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The tests reach the one server of the JVM: the sandbox takes it (and Gson) from outside. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("localserver.")
                .doNotAcquirePackage("com.google.gson.")
                .doNotAcquireClass(LocalServerRunner.class)
                .build();
    }

    /** Each `by lazy` static of FileAttachmentsRepository back to not computed, its initializer kept from the first test. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        Object unset = Class.forName("kotlin.UNINITIALIZED_VALUE", true, loader).getField("INSTANCE").get(null);
        for (Field f : Class.forName("ru.wellalix.ceoboard.models.data.repositories.FileAttachmentsRepository", true, loader)
                .getDeclaredFields()) {
            if (!f.getName().endsWith("$delegate")) continue;
            f.setAccessible(true);
            Object lazy = f.get(null);
            Field init = lazy.getClass().getDeclaredField("initializer"), value = lazy.getClass().getDeclaredField("_value");
            init.setAccessible(true);
            value.setAccessible(true);
            if (init.get(lazy) != null) LAZY_INITIALIZERS.put(lazy, init.get(lazy));
            init.set(lazy, LAZY_INITIALIZERS.get(lazy));
            value.set(lazy, unset);
        }
    }

    private static final java.util.Map<Object, Object> LAZY_INITIALIZERS = new java.util.IdentityHashMap<>();

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        SERVER.reset();
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        clear(loader, "com.squareup.picasso.Picasso", "singleton");
        clear(loader, "ru.wellalix.ceoboard.ui.abstracts.security.SecurityManager", "instance");
        clear(loader, "ru.wellalix.ceoboard.MainActivity", "idSelectedItem");
    }

    private static void clear(ClassLoader loader, String className, String fieldName) {
        try {
            Field field = Class.forName(className, false, loader).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new IllegalStateException(e);
        }
    }

    /** The local server, to check what it holds after a job. */
    public static LocalServer server() {
        return SERVER;
    }

    /** The local server's address, for typing into the corporate login form. */
    public static String serverUrl() {
        return System.getProperty("ceoboard.smb_url");
    }
}
