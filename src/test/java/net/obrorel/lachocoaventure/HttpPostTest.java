/*
 * Tests that postHttpRequest reaches a real HTTP server on this machine and that its outcome
 * reaches the engine as a JSON line. The server has one context, /score, which records each
 * request as its method, query, Content-Type and Accept, then answers a fixed JSON body. Failures
 * (a 404, a refused connection, roaming or no network) are each expected to give their own KO
 * line.
 */
package net.obrorel.lachocoaventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.Session;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** postHttpRequest against a server on this machine; the answer reaches nativeHTTPPostResult. */
@RunWith(RobolectricTestRunner.class)
public class HttpPostTest
{
    private ActivityController<cMyActivity> controller;
    private HttpServer server;
    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() throws IOException
    {
        Session.setActiveSession(null);
        // Port 0 lets the system choose a free port, and url reads it back for each request.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/score", (HttpExchange exchange) ->
        {
            // One record per request. For example, "POST name=Zoe&score=120
            // application/x-www-form-urlencoded application/json" shows that the parameters are
            // expected in the URL query.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                         + exchange.getRequestHeaders().getFirst("Content-Type") + " " + exchange.getRequestHeaders().getFirst("Accept"));
            byte[] body = "{\"status\":\"OK\",\"rank\":3}".getBytes(StandardCharsets.UTF_8);
            // The body's exact length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        controller = Host.launch();
        Host.show(controller);
    }

    @After
    public void tearDown()
    {
        Host.hide(controller);
        // Stopping with delay 0 frees the port at once after each test.
        server.stop(0);
    }

    private String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void postReachesServerAndItsAnswerTheEngine()
    {
        controller.get().postHttpRequest(url("/score"), "name=Zoe&score=120");
        Host.await("nativeHTTPPostResult {\"status\":\"OK\",\"rank\":3}");
        assertEquals(List.of("POST name=Zoe&score=120 application/x-www-form-urlencoded application/json"), received);
    }

    @Test
    public void failuresGiveKoResults() throws IOException
    {
        controller.get().postHttpRequest(url("/missing"), "a=1");
        // /missing has no context, so the server answers 404, and that code appears in the error
        // text.
        Host.await("nativeHTTPPostResult {\"status\":\"KO\",\"error\":\"status code not 200 : 404\"}");

        // Binds and then closes a socket to get a port with nothing listening. Posting to it then
        // fails to connect, giving the generic error text.
        ServerSocket socket = new ServerSocket(0, 1, server.getAddress().getAddress());
        int closedPort = socket.getLocalPort();
        socket.close();
        controller.get().postHttpRequest("http://127.0.0.1:" + closedPort + "/score", "a=1");
        Host.await("nativeHTTPPostResult {\"status\":\"KO\",\"error\":\"Unknow Error\"}");
    }

    @Test
    public void offlineOrRoamingSendsNothing()
    {
        ConnectivityManager connectivity = (ConnectivityManager)controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A roaming network counts as no internet, and the request is never sent.
        connectivity.getActiveNetworkInfo().setRoaming(true);
        controller.get().postHttpRequest(url("/score"), "a=1");
        Host.await("nativeHTTPPostResult {\"status\":\"KO\",\"error\":\"no_internet\"}");

        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.get().postHttpRequest(url("/score"), "a=2");
        Host.run(200);
        // Both requests give the no_internet line, and the assertion below expects the server
        // never to be reached.
        assertEquals(2, java.util.Collections.frequency(Host.engine(), "nativeHTTPPostResult {\"status\":\"KO\",\"error\":\"no_internet\"}"));
        assertTrue(received.isEmpty());
    }
}
