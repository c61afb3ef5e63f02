package ru.wellalix.ceoboard;

import java.io.File;

import localserver.LocalServer;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the local server (stubs/server), started once per JVM from the
 * data folder in "server.data" (default stubs/server/data). The app's server addresses are pointed at it
 * through the system properties AccountManager and LoginPresenter read.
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

    /** The local server's address, for typing into the corporate login form. */
    public static String serverUrl() {
        return System.getProperty("ceoboard.smb_url");
    }
}
