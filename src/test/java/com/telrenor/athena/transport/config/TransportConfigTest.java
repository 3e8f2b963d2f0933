package com.telrenor.athena.transport.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telrenor.athena.transport.RecordingServer;
import com.telrenor.athena.transport.adapter.RestTemplateAdapter;
import com.telrenor.athena.transport.exception.TransportErrorCodes;
import com.telrenor.athena.transport.exception.TransportException;

import java.net.ServerSocket;
import java.net.URI;

import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

class TransportConfigTest {

    @Test
    void poolIsSizedByDefaultMaxConnections() {
        try (var context = new AnnotationConfigApplicationContext(TransportConfig.class)) {
            assertEquals(100, context.getBean(PoolingHttpClientConnectionManager.class).getMaxTotal());
        }
        System.setProperty("default.max.connections", "7");
        try (var context = new AnnotationConfigApplicationContext(TransportConfig.class)) {
            PoolingHttpClientConnectionManager pool = context.getBean(PoolingHttpClientConnectionManager.class);
            assertEquals(7, pool.getMaxTotal());
            assertEquals(7, pool.getDefaultMaxPerRoute());
        } finally {
            System.clearProperty("default.max.connections");
        }
    }

    @Test
    void adapterTurnsErrorStatusAndRefusedConnectionIntoTransportException() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try (var context = new AnnotationConfigApplicationContext(TransportConfig.class);
                RecordingServer server = new RecordingServer().answer("/", 404, "text/plain", "missing")) {
            RestTemplateAdapter adapter = context.getBean(RestTemplateAdapter.class);
            URI missing = URI.create(server.url() + "/missing");
            TransportException e = assertThrows(TransportException.class,
                    () -> adapter.exchange(missing, HttpMethod.GET, HttpEntity.EMPTY, String.class));
            assertEquals(TransportErrorCodes.HTTP_CLIENT_ERROR_EXCEPTION, e.getTransportErrorCodes());
            assertEquals(HttpStatus.NOT_FOUND, e.getHttpStatus());
            assertEquals(missing.toString(), e.getRequestPath());

            String refused = "http://127.0.0.1:" + closedPort + "/x";
            e = assertThrows(TransportException.class,
                    () -> adapter.exchange(refused, HttpMethod.GET, HttpEntity.EMPTY, String.class));
            assertEquals(TransportErrorCodes.REST_CLIENT_EXCEPTION, e.getTransportErrorCodes());
            assertEquals(refused, e.getRequestPath());
        }
    }
}
