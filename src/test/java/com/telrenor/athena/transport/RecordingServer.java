package com.telrenor.athena.transport;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * A small HTTP server on 127.0.0.1 for the tests: records the last request and answers per path
 * with a fixed status, Content-Type and body, or echoes the request body when none is given.
 */
public class RecordingServer implements AutoCloseable {

    private final HttpServer server;
    public volatile String method;
    public volatile String path;
    public volatile String query;
    public volatile Headers headers;
    public volatile byte[] body;

    public RecordingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public RecordingServer answer(String contextPath, int status, String contentType, String answer) {
        server.createContext(contextPath, exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
            byte[] out = answer == null ? body : answer.getBytes();
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
