package ru.wellalix.ceoboard.ui.menu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

import ru.wellalix.ceoboard.LocalServerRunner;

/**
 * LocalServerRunner, with each test starting in the state of a new process: Robolectric keeps one
 * class loader for the tests of a JVM, so the statics a process start leaves (Picasso's singleton,
 * which MyApp.onCreate may set only once, and the lock's SecurityManager) are cleared after each test.
 */
public class FreshAppRunner extends LocalServerRunner {

    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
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
}
