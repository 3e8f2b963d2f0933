/*
 * Holds the maximum connection count from default.max.connections, which defaults to 100 when
 * unset.
 */
package com.telrenor.athena.transport.config;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;

@Getter
public class DefaultHttpClientConfig {
    @Value("${default.max.connections:100}")
    private int maxConnections;
}
