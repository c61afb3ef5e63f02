package ru.wellalix.ceoboard;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import localserver.LocalServer;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric against the local server (stubs/server), started once per JVM from the
 * data folder in "server.data" (default stubs/server/data). The app's server addresses are pointed at it
 * through the system properties AccountManager and LoginPresenter read. Each test starts in the state of a
 * new process: Robolectric keeps one class loader for the tests of a JVM, so the statics a process start
 * leaves (Picasso's singleton, which MyApp.onCreate may set only once, and the lock's SecurityManager) are
 * cleared after each test, and the server's data is the data folder's again.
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

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        SERVER.reset();
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        clear(loader, "com.squareup.picasso.Picasso", "singleton");
        clear(loader, "ru.wellalix.ceoboard.ui.abstracts.security.SecurityManager", "instance");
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
