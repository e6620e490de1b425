package com.peltevio.pointblank.testing;

import com.peltevio.pointblank.backend.BackendServer;
import com.peltevio.pointblank.backend.facebook.GraphServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * Robolectric runner that points the app at the backend replacement before any app class loads:
 * one loopback port for the whole run, in the system property the app reads for its API URL, and
 * one for the Graph API stand-in.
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
                try (ServerSocket socket = belowEphemeralPorts(); ServerSocket graph = belowEphemeralPorts()) {
                    System.setProperty(BackendServer.API_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
                    System.setProperty(GraphServer.DOMAIN_PROPERTY, "localhost:" + graph.getLocalPort());
                    httpsAsOnADevice();
                } catch (Exception e) {
                    throw new InitializationError(e);
                }
            }
        }
    }

    /**
     * A free loopback port below those the system gives outgoing connections (32768 and up): no
     * client socket of this or another test JVM can take it while its server is down between two
     * tests.
     */
    private static ServerSocket belowEphemeralPorts() throws IOException {
        Random random = new Random();
        while (true) {
            try {
                return new ServerSocket(20000 + random.nextInt(12000), 0, InetAddress.getByName("127.0.0.1"));
            } catch (BindException e) {
                // taken: try another
            }
        }
    }

    /**
     * A device's HttpURLConnection is OkHttp's (the JDK's refuses the Facebook SDK's chunked
     * GETs): https URLs go through it, reaching graph.localhost on this machine and trusting the
     * Graph API stand-in's certificate.
     */
    private static void httpsAsOnADevice() throws Exception {
        X509TrustManager trust = GraphServer.trustManager();
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, new TrustManager[]{trust}, null);
        final OkUrlFactory okHttp = new OkUrlFactory(new OkHttpClient.Builder()
                .sslSocketFactory(tls.getSocketFactory(), trust)
                .dns(new Dns() {
                    @Override
                    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                        return Dns.SYSTEM.lookup(hostname.equals("graph.localhost") ? "127.0.0.1" : hostname);
                    }
                })
                .build());
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                return protocol.equals("https") ? okHttp.createURLStreamHandler(protocol) : null;
            }
        });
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
