package com.peltevio.pointblank.testing;

import com.peltevio.pointblank.backend.BackendServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

/**
 * Robolectric runner that points the app at the backend replacement before any app class loads:
 * one loopback port for the whole run, in the system property the app reads for its API URL.
 * A device starts each test's app in a fresh process; Robolectric would keep one class loader,
 * with the app's singletons and the threads of the test before, for the whole run. So each test
 * gets a sandbox of its own, and the one before is shut down.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static AndroidSandbox previous;
    private static FrameworkMethod previousMethod;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (AppTestRunner.class) {
            if (System.getProperty(BackendServer.API_URL_PROPERTY) == null) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    System.setProperty(BackendServer.API_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
                } catch (IOException e) {
                    throw new InitializationError(e);
                }
            }
        }
    }

    @Override
    protected AndroidSandbox getSandbox(FrameworkMethod method) {
        synchronized (AppTestRunner.class) {
            if (method.equals(previousMethod)) {
                return previous;
            }
            try {
                Field managerField = RobolectricTestRunner.class.getDeclaredField("sandboxManager");
                managerField.setAccessible(true);
                Object manager = managerField.get(this);
                Field cacheField = SandboxManager.class.getDeclaredField("sandboxesByKey");
                cacheField.setAccessible(true);
                synchronized (manager) {
                    ((Map<?, ?>) cacheField.get(manager)).clear();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (previous != null) {
                previous.shutdown();
            }
            previous = super.getSandbox(method);
            previousMethod = method;
            return previous;
        }
    }
}
