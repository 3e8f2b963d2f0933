/*
 * Builds the transport client stack once per application context, with each bean feeding the next.
 * The config supplies the pool size, and the pool backs the Apache client inside the RestTemplate.
 * The adapter wraps that RestTemplate and is the only dependency of the TransportService.
 */
package com.telrenor.athena.transport.config;

import com.telrenor.athena.transport.adapter.RestTemplateAdapter;
import com.telrenor.athena.transport.adapter.RestTemplateAdapterImpl;
import com.telrenor.athena.transport.http.ProtostuffHttpMessageConverter;
import com.telrenor.athena.transport.service.TransportService;
import com.telrenor.athena.transport.service.TransportServiceImpl;

import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * The library's Spring wiring: a pooled Apache HttpClient sized by default.max.connections, the
 * RestTemplate over it, the adapter and the TransportService.
 */
@Configuration
public class TransportConfig {

    @Bean
    public DefaultHttpClientConfig defaultHttpClientConfig() {
        return new DefaultHttpClientConfig();
    }

    @Bean
    public PoolingHttpClientConnectionManager transportConnectionManager(DefaultHttpClientConfig config) {
        // The total and per-route limits are the same number, so a single remote host can take the
        // whole pool; with 100, one service may hold all 100 connections.
        return PoolingHttpClientConnectionManagerBuilder.create()
                .setMaxConnTotal(config.getMaxConnections())
                .setMaxConnPerRoute(config.getMaxConnections())
                .build();
    }

    /**
     * The protostuff converter comes after the defaults: it also accepts a null media type, so
     * placed first it would write every body without a Content-Type as protostuff.
     */
    @Bean
    public RestTemplate transportRestTemplate(PoolingHttpClientConnectionManager transportConnectionManager) {
        // The factory wraps the pooled HttpClient, so every request made through this RestTemplate
        // takes its connection from transportConnectionManager and returns it there.
        RestTemplate restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory(
                HttpClients.custom().setConnectionManager(transportConnectionManager).build()));
        restTemplate.getMessageConverters().add(new ProtostuffHttpMessageConverter<>());
        return restTemplate;
    }

    @Bean
    public RestTemplateAdapter restTemplateAdapter(RestTemplate transportRestTemplate) {
        // The adapter gets this exact RestTemplate, so the pooling and the protostuff converter
        // apply to every transport call.
        return new RestTemplateAdapterImpl(transportRestTemplate);
    }

    @Bean
    public TransportService transportService(RestTemplateAdapter restTemplateAdapter) {
        return new TransportServiceImpl(restTemplateAdapter);
    }
}
