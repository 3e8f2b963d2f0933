/*
 * Declares three RestTemplate-style exchange calls that report failures as the checked
 * TransportException. Callers choose the overload by URL form: a template string with positional
 * URI variables, or a prebuilt URI paired with either a plain Class or a
 * ParameterizedTypeReference for generic bodies.
 */
package com.telrenor.athena.transport.adapter;

import com.telrenor.athena.transport.exception.TransportException;

import java.net.URI;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public interface RestTemplateAdapter {

    <T> ResponseEntity<T> exchange(String url, HttpMethod method, HttpEntity<?> requestEntity,
            Class<T> responseType, Object... uriVariables) throws TransportException;

    <T> ResponseEntity<T> exchange(URI url, HttpMethod method, HttpEntity<?> requestEntity,
            Class<T> responseType) throws TransportException;

    <T> ResponseEntity<T> exchange(URI url, HttpMethod method, HttpEntity<?> requestEntity,
            ParameterizedTypeReference<T> responseType) throws TransportException;
}
