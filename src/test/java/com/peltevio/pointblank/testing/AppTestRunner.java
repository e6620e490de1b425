package com.peltevio.pointblank.testing;

import com.peltevio.pointblank.backend.BackendServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Robolectric runner that points the app at the backend replacement before any app class loads:
 * one loopback port for the whole run, in the system property the app reads for its API URL.
 */
public class AppTestRunner extends RobolectricTestRunner {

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
}
