/*
 * Stand-in for the three servers the SDK names by fixed URL, which cannot be had here: the log
 * token service (GET /shortvideo/log/token), the log upload service (gzip JSON POST to
 * /api/v1/data?...&token=...) and the crash report service (JSON POST to /logstores/crash/track).
 * start() serves them on this machine and sets the system property "qnrtc.server", which the SDK
 * puts in place of each URL's scheme and host; stop() clears it. Every request is kept (body
 * un-gzipped) so a test can look at what arrived.
 */
package com.qiniu.droid.rtc.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public final class ReportServer {
    public static final String PROPERTY = "qnrtc.server";

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String contentType;
        public final String body;

        Request(String method, String path, String query, String contentType, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextToken = new AtomicInteger(1);

    private ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/shortvideo/log/token", ex -> {
            keep(ex);
            String token = "log-token-" + nextToken.getAndIncrement();
            tokens.add(token);
            reply(ex, 200, "{\"token\":\"" + token + "\"}");
        });
        server.createContext("/api/v1/data", ex -> {
            Request r = keep(ex);
            String query = r.query == null ? "" : r.query;
            boolean known = tokens.stream().anyMatch(t -> query.endsWith("token=" + t));
            reply(ex, known ? 200 : 401, known ? "{}" : "{\"error\":\"bad token\"}");
        });
        server.createContext("/logstores/crash/track", ex -> {
            keep(ex);
            reply(ex, 200, "{}");
        });
        server.start();
    }

    public static ReportServer start() throws IOException {
        ReportServer s = new ReportServer();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + s.server.getAddress().getPort());
        return s;
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        server.stop(0);
    }

    /** Requests received at the given path, in arrival order. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    private Request keep(HttpExchange ex) throws IOException {
        byte[] data = ex.getRequestBody().readAllBytes();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                data = in.readAllBytes();
            }
        }
        Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                ex.getRequestHeaders().getFirst("Content-Type"), new String(data, StandardCharsets.UTF_8));
        received.add(r);
        return r;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
