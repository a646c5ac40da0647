/*
 * Starts a JDK HttpServer on a free loopback port when constructed; tests read the recorded
 * User-Agents, await the latch, and close the server with try-with-resources.
 */
package tv.melsadex.teadsevent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * HTTP peer on loopback: answers every request with one status and keeps each request's
 * User-Agent header.
 */
class LoopbackServer implements AutoCloseable {

    final List<String> userAgents = new CopyOnWriteArrayList<>();
    final CountDownLatch requested;
    private final HttpServer server;

    LoopbackServer(int status, int expectedRequests) throws IOException {
        requested = new CountDownLatch(expectedRequests);
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            // A length of -1 sends no body, and the latch counts down only after the exchange is
            // closed.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            requested.countDown();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
