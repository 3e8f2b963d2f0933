/*
 * Wraps the RestTemplate so that callers deal with one checked exception type instead of Spring's
 * unchecked RestClientException family. Each of the three exchange overloads passes its arguments
 * through unchanged. On failure, each one hands the URL text and the caught exception to
 * toTransportException, which picks the error code. TransportServiceImpl calls the URI overloads.
 * The String overload is the only one that also takes URI template variables.
 */
package com.telrenor.athena.transport.adapter;

import com.telrenor.athena.transport.exception.TransportErrorCodes;
import com.telrenor.athena.transport.exception.TransportException;
import com.telrenor.athena.transport.mapper.RestClientResponseExceptionToTransportExceptionMapper;

import java.net.URI;

import lombok.RequiredArgsConstructor;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;

/**
 * Hands each call to the RestTemplate and turns its unchecked exceptions into TransportException.
 */
@RequiredArgsConstructor
public class RestTemplateAdapterImpl implements RestTemplateAdapter {

    private final RestTemplate restTemplate;

    @Override
    public <T> ResponseEntity<T> exchange(String url, HttpMethod method, HttpEntity<?> requestEntity,
            Class<T> responseType, Object... uriVariables) throws TransportException {
        try {
            // RestTemplate expands the template variables into url, but a failure reports the
            // unexpanded template string, not the address that was actually called.
            return restTemplate.exchange(url, method, requestEntity, responseType, uriVariables);
        } catch (RestClientException e) {
            throw toTransportException(url, e);
        }
    }

    @Override
    public <T> ResponseEntity<T> exchange(URI url, HttpMethod method, HttpEntity<?> requestEntity,
            Class<T> responseType) throws TransportException {
        try {
            return restTemplate.exchange(url, method, requestEntity, responseType);
        } catch (RestClientException e) {
            // The full URI, including its encoded query, becomes the request path of the
            // TransportException, so an error names the exact address that was called.
            throw toTransportException(url.toString(), e);
        }
    }

    @Override
    public <T> ResponseEntity<T> exchange(URI url, HttpMethod method, HttpEntity<?> requestEntity,
            ParameterizedTypeReference<T> responseType) throws TransportException {
        try {
            // The ParameterizedTypeReference keeps the full generic type, such as List<Reply>, so
            // the converter can build typed elements instead of plain maps.
            return restTemplate.exchange(url, method, requestEntity, responseType);
        } catch (RestClientException e) {
            throw toTransportException(url.toString(), e);
        }
    }

    /**
     * A response with an error status keeps its status; any other failure, such as a refused
     * connection or an unreadable body, becomes REST_CLIENT_EXCEPTION.
     */
    private static TransportException toTransportException(String url, RestClientException e) {
        // This test must come first because RestClientResponseException is a subclass of
        // RestClientException. Without this branch, every HTTP error status would lose its status
        // and get the generic code.
        if (e instanceof RestClientResponseException responseException) {
            return RestClientResponseExceptionToTransportExceptionMapper.convert(url, responseException);
        }
        return new TransportException(url, e, TransportErrorCodes.REST_CLIENT_EXCEPTION);
    }
}
