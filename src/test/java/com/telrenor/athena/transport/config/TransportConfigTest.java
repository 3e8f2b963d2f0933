/*
 * Checks that the connection pool takes its size from the default.max.connections system property:
 * 100 when the property is unset, and 7 for both the total and per-route limits when it is set to
 * 7. Each context is built fresh so the value is read again. The property is cleared afterwards so
 * other tests see the default.
 */
package com.telrenor.athena.transport.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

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
}
