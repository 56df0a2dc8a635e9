/*
 * Checks Gethtml's fetches and how it handles a failed fetch. Setup starts the server, first
 * saving any proxy settings the JVM already had, and teardown puts them back. The handler replies
 * with whatever page and status the test last set and records the address asked for. Because of
 * that, one test can change the reply between two fetches on the same Gethtml.
 */
package com.seltevio.dlfootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The scores site can't be had here: a local server stands in for it, and the JVM's
 * http.proxyHost and http.proxyPort point the fetch at it, which then asks for the full address.
 */
public class GethtmlTest {

    private HttpServer server;
    private String savedHost;
    private String savedPort;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile int status = 200;
    private volatile String page = "";
    private volatile String asked;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Through a proxy the client sends the absolute address, so this holds both host and
            // path.
            asked = exchange.getRequestURI().toString();
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The page is still sent with a 404, so the later asserts show that Gethtml discards
            // content that came with an error status.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        savedHost = System.getProperty("http.proxyHost");
        savedPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stop() {
        server.stop(0);
        restore("http.proxyHost", savedHost);
        restore("http.proxyPort", savedPort);
    }

    private static void restore(String key, String value) {
        // A property that was unset before setup is cleared, since System.setProperty refuses a
        // null value.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    public void gethtmlReturnsTheLeagueBodyAndKeepsItAfterAFailedFetch() {
        page = "<html><head><title>联赛</title></head><body><p>league table 42</p></body></html>";
        Gethtml gethtml = new Gethtml();
        String body = gethtml.gethtml();
        assertEquals("http://www.scores.example/urlleague", asked);
        assertTrue(body, body.startsWith("<body>") && body.contains("league table 42"));

        status = 404;
        page = "<html><body>missing</body></html>";
        // After the 404 the same instance still answers with its earlier body, while a fresh
        // instance with no earlier success answers null.
        assertEquals(body, gethtml.gethtml());
        assertNull(new Gethtml().gethtml());
    }

    @Test
    public void getVersionReturnsTheVersionPagesTitleAndKeepsItAfterAFailedFetch() {
        page = "<html><head><title>2.7.1</title></head><body></body></html>";
        Gethtml gethtml = new Gethtml();
        assertEquals("2.7.1", gethtml.getVersion());
        assertEquals("http://www.scores.example/version/index.html", asked);

        status = 404;
        assertEquals("2.7.1", gethtml.getVersion());
    }
}
