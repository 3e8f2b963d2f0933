/*
 * Runs TransportServiceImpl end to end, built from the real TransportConfig, against a JDK
 * HttpServer on a free local port. It checks what reaches the wire and how replies are read back.
 * Handlers store the last request in static fields that each test reads right after its call, so
 * the checks rely on one request at a time. Two names are registered: orders for the server, and
 * closed for a port that was opened and then released, so connecting to it fails.
 */
package com.telrenor.athena.transport.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.athena.base.dto.BaseResponseDTO;
import com.telrenor.athena.base.dto.response.BaseDto;
import com.telrenor.athena.transport.config.TransportConfig;
import com.telrenor.athena.transport.constants.LoggerConstants;
import com.telrenor.athena.transport.enums.Protocol;
import com.telrenor.athena.transport.exception.TransportErrorCodes;
import com.telrenor.athena.transport.exception.TransportException;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

class TransportServiceImplTest {

    /**
     * The response type; its one field matches the name key of the JSON answers and of the echoed
     * protostuff body.
     */
    public static class Reply extends BaseResponseDTO {
        public String name;
    }

    /**
     * The request body type; extending BaseDto makes calls pick the BaseDto overloads of
     * executePost.
     */
    @AllArgsConstructor
    public static class Order extends BaseDto {
        public String name;
    }

    private static final String JSON = "{\"name\":\"ok\"}";
    private static HttpServer server;
    /**
     * These are volatile because the server's handler thread writes them and the test thread reads
     * them after the call returns.
     */
    private static volatile String method, path, query;
    private static volatile Headers headers;
    private static volatile byte[] body;
    private static AnnotationConfigApplicationContext context;
    private static TransportService service;

    /**
     * Answers requests under the path of the server on 127.0.0.1 with the given status, Content-Type
     * and body, or echoes the request body when answer is null, and records the request.
     */
    private static void answer(String contextPath, int status, String contentType, String answer) {
        server.createContext(contextPath, exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
            // In echo mode the request bytes are returned unchanged, so a posted protostuff body
            // comes back and decodes to the same name.
            byte[] out = answer == null ? body : answer.getBytes();
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // For the JDK server, -1 declares a response with no body, while 0 would mean chunked,
            // so an empty answer is sent as -1.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
    }

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        // Contexts match by longest path prefix, so / answers every path without a more specific
        // context, including /reply and the empty path of executeDelete.
        answer("/", 200, "application/json", JSON);
        answer("/list", 200, "application/json", "[" + JSON + "]");
        answer("/echo", 200, "application/protostuff", null);
        answer("/missing", 404, "text/plain", "missing");
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        context = new AnnotationConfigApplicationContext(TransportConfig.class);
        service = context.getBean(TransportService.class);
        service.registerService("orders", url);
        // The socket closes when the try block ends, leaving a port that most likely has no
        // listener, so calls to closed fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            service.registerService("closed", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    @AfterAll
    static void stop() {
        context.close();
        server.stop(0);
    }

    private static String header(String name) {
        return headers.getFirst(name);
    }

    @Test
    void getReadsTypedStringAndGenericBodiesWithHeadersAndQuery() throws Exception {
        Reply reply = service.executeGet("orders", Map.of("X-Caller", "test"), Map.of("q", "a b&c"), Reply.class,
                "/reply");
        assertEquals("ok", reply.name);
        // The space and the ampersand in the query value arrive percent-encoded. Accept is JSON
        // because this overload fixes that protocol.
        assertEquals("GET /reply q=a%20b%26c test application/json",
                method + " " + path + " " + query + " " + header("X-Caller") + " " + header("Accept"));
        // The String overload sends no Accept and returns the raw JSON text unparsed.
        assertEquals(JSON, service.executeGet("orders", null, null, "/reply"));
        List<Reply> replies = service.executeGetGeneric(new ParameterizedTypeReference<List<Reply>>() {}, "orders",
                null, null, "/list");
        assertEquals("ok", replies.get(0).name);
    }

    @Test
    void protostuffBodyGoesOutAndComesBack() throws Exception {
        Reply reply = service.executePost("orders", new Order("p"), null, Reply.class, Protocol.PROTOSTUFF, "/echo");
        assertEquals("p", reply.name);
        // Both headers name protostuff, so the body was written and the echoed reply was read by
        // the protostuff converter.
        assertEquals("application/protostuff application/protostuff", header("Content-Type") + " " + header("Accept"));
    }

    @Test
    void postSendsDtoStringAndCallerChosenBodies() throws Exception {
        service.executePost("orders", new Order("j"), null, Map.of("v", "1"), Reply.class, "/reply");
        assertEquals("{\"name\":\"j\"} application/json v=1",
                new String(body) + " " + header("Content-Type") + " " + query);
        service.executePost("orders", "{\"name\":\"s\"}", null, null, Reply.class, Protocol.JSON, "/reply");
        assertEquals("{\"name\":\"s\"} application/json", new String(body) + " " + header("Content-Type"));
        assertEquals(JSON, service.executePostWithoutAddingDefaultProtocol("orders", "raw",
                Map.of("Content-Type", "text/plain"), String.class, "/reply"));
        // With no protocol, the caller's text/plain Content-Type survives and the String body goes
        // out exactly as given.
        assertEquals("raw text/plain", new String(body) + " " + header("Content-Type"));
    }

    @Test
    void postsFormAndMultipartBodies() throws Exception {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("name", "x");
        Reply reply = service.executePost("orders", Map.of("Content-Type", "multipart/form-data"), form, Reply.class,
                "/reply");
        assertEquals("ok", reply.name);
        // The caller's multipart Content-Type makes the form converter write parts, so the body
        // holds a part named name.
        assertTrue(new String(body).contains("name=\"name\""));
        reply = service.executePost("orders", null, null, form, new ParameterizedTypeReference<Reply>() {}, "/reply");
        // Without a Content-Type, the same map is written as a URL-encoded form, name=x.
        assertEquals("ok name=x", reply.name + " " + new String(body));
    }

    @Test
    void getWithBodyPutPatchAndDelete() throws Exception {
        service.executeGetWithBody("orders", null, new Order("g"), null, Reply.class, "/reply");
        assertEquals("GET {\"name\":\"g\"}", method + " " + new String(body));
        assertEquals("ok", service.executePut("orders", new Order("u"), null, Reply.class, "/reply").name);
        assertEquals("PUT {\"name\":\"u\"}", method + " " + new String(body));
        service.executePatchGeneric("orders", new Order("a"), null, null, new ParameterizedTypeReference<Reply>() {},
                "/reply");
        assertEquals("PATCH {\"name\":\"a\"}", method + " " + new String(body));
        assertEquals(JSON, service.executeDelete("orders", null, Map.of("id", "3"), String.class));
        // executeDelete adds no path, so the request goes to the bare endpoint, which the server
        // sees as /.
        assertEquals("DELETE / id=3", method + " " + path + " " + query);
    }

    @Test
    void traceKeysOfTheMdcGoOutAsHeaders() throws Exception {
        MDC.put(LoggerConstants.LOGBACK_KEY_TRACE_ID, "trace-1");
        MDC.put(LoggerConstants.LOGBACK_KEY_SPAN_ID, "span-1");
        try {
            service.executeGet("orders", null, null, "/reply");
        } finally {
            // Cleared in finally so the trace values do not reach later tests that run on this
            // thread.
            MDC.clear();
        }
        // The export key was never put into the MDC, so no header with that name was sent and
        // getFirst returns null.
        assertEquals("trace-1 span-1 null", header(LoggerConstants.LOGBACK_KEY_TRACE_ID) + " "
                + header(LoggerConstants.LOGBACK_KEY_SPAN_ID) + " "
                + header(LoggerConstants.LOGBACK_KEY_EXPORT_TO_TRACING_SERVER));
    }

    @Test
    void errorStatusRefusedConnectionAndUnregisteredServiceRaiseTransportException() {
        TransportException e = assertThrows(TransportException.class,
                () -> service.executeGet("orders", null, null, Reply.class, "/missing"));
        assertEquals(TransportErrorCodes.HTTP_CLIENT_ERROR_EXCEPTION, e.getTransportErrorCodes());
        assertEquals(HttpStatus.NOT_FOUND, e.getHttpStatus());
        // The exception's request path is the full URI, ending with the server's port and the
        // path.
        assertTrue(e.getRequestPath().endsWith(":" + server.getAddress().getPort() + "/missing"));
        e = assertThrows(TransportException.class, () -> service.executeGet("closed", null, null, "/x"));
        assertEquals(TransportErrorCodes.REST_CLIENT_EXCEPTION, e.getTransportErrorCodes());
        // Reset so that the final check proves an unregistered name never reaches the server.
        method = null;
        e = assertThrows(TransportException.class, () -> service.executeGet("nobody", null, null, "/reply"));
        assertEquals(TransportErrorCodes.SERVICE_NOT_REGISTERED, e.getTransportErrorCodes());
        assertNull(method);
    }
}
