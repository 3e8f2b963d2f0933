/*
 * Turns a service name, a path, query parameters, headers, a body and a protocol into one HTTP
 * exchange, and returns only the response body. Every public overload is a thin call to one of two
 * private execute methods; they differ only in whether the response type is a Class or a
 * ParameterizedTypeReference. The overloads fix the HTTP method and the protocol: JSON when the
 * caller names none, or null where the caller sets the headers. execute resolves the address with
 * uri from the endPoints map that registerService fills, builds the headers with entity, and hands
 * both to the adapter. registerService must have run for a name before any call that uses it.
 */
package com.telrenor.athena.transport.service;

import static com.telrenor.athena.transport.enums.Protocol.JSON;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.PATCH;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;

import com.telrenor.athena.base.dto.BaseRequestDTO;
import com.telrenor.athena.base.dto.BaseResponseDTO;
import com.telrenor.athena.base.dto.response.BaseDto;
import com.telrenor.athena.transport.adapter.RestTemplateAdapter;
import com.telrenor.athena.transport.constants.LoggerConstants;
import com.telrenor.athena.transport.enums.Protocol;
import com.telrenor.athena.transport.exception.TransportErrorCodes;
import com.telrenor.athena.transport.exception.TransportException;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;

import org.slf4j.MDC;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Calls registered services through the RestTemplateAdapter. Every request carries the caller's
 * headers and the trace keys of LoggerConstants found in the MDC; the default protocol is JSON.
 */
@RequiredArgsConstructor
public class TransportServiceImpl implements TransportService {

    /**
     * Only these three MDC keys are copied onto outgoing requests, each as a header with the same
     * name; other MDC entries are not sent.
     */
    private static final List<String> TRACE_KEYS = List.of(LoggerConstants.LOGBACK_KEY_TRACE_ID,
            LoggerConstants.LOGBACK_KEY_SPAN_ID, LoggerConstants.LOGBACK_KEY_EXPORT_TO_TRACING_SERVER);

    private final RestTemplateAdapter restTemplateAdapter;

    /**
     * Shared by every thread that calls this bean; ConcurrentHashMap lets registrations and
     * lookups overlap without locking. A null name or endpoint makes put or get throw
     * NullPointerException.
     */
    private final Map<String, String> endPoints = new ConcurrentHashMap<>();

    @Override
    public void registerService(String serviceName, String endPoint) {
        // Registering a name again replaces its endpoint; a call that has already resolved its URI
        // keeps the old address.
        endPoints.put(serviceName, endPoint);
    }

    @Override
    public <T extends BaseResponseDTO> T executeGet(String serviceName, Map<String, String> headers,
            Map<String, String> queryParams, Class<T> responseType, String requestPath) throws TransportException {
        // The body is null, so entity sets Accept to JSON but adds no Content-Type.
        return execute(GET, serviceName, requestPath, queryParams, null, headers, JSON, responseType);
    }

    @Override
    public <T> T executeGet(Class<T> responseType, String serviceName, Map<String, String> headers,
            Map<String, String> queryParams, String requestPath) throws TransportException {
        return execute(GET, serviceName, requestPath, queryParams, null, headers, JSON, responseType);
    }

    @Override
    public <T extends BaseResponseDTO> T executePost(String serviceName, BaseDto requestBody,
            Map<String, String> headers, Class<T> responseType, String requestPath) throws TransportException {
        return execute(POST, serviceName, requestPath, null, requestBody, headers, JSON, responseType);
    }

    @Override
    @Deprecated
    public <T extends BaseResponseDTO> T executePost(String serviceName, BaseRequestDTO requestBody,
            Map<String, String> headers, Class<T> responseType, String requestPath) throws TransportException {
        // Sends the same request as the BaseDto overload; the body's declared type only decides
        // which overload the compiler picks.
        return execute(POST, serviceName, requestPath, null, requestBody, headers, JSON, responseType);
    }

    @Override
    public <T extends BaseResponseDTO> T executePost(String serviceName, BaseDto requestBody,
            Map<String, String> headers, Class<T> responseType, Protocol protocol, String requestPath)
            throws TransportException {
        return execute(POST, serviceName, requestPath, null, requestBody, headers, protocol, responseType);
    }

    @Override
    @Deprecated
    public <T extends BaseResponseDTO> T executePost(String serviceName, BaseRequestDTO requestBody,
            Map<String, String> headers, Class<T> responseType, Protocol protocol, String requestPath)
            throws TransportException {
        return execute(POST, serviceName, requestPath, null, requestBody, headers, protocol, responseType);
    }

    @Override
    public <T extends BaseResponseDTO> T executePost(String serviceName, BaseDto requestBody,
            Map<String, String> headers, Map<String, String> queryParams, Class<T> responseType, Protocol protocol,
            String requestPath) throws TransportException {
        return execute(POST, serviceName, requestPath, queryParams, requestBody, headers, protocol, responseType);
    }

    @Override
    @Deprecated
    public <T extends BaseResponseDTO> T executePost(String serviceName, BaseRequestDTO requestBody,
            Map<String, String> headers, Map<String, String> queryParams, Class<T> responseType, Protocol protocol,
            String requestPath) throws TransportException {
        return execute(POST, serviceName, requestPath, queryParams, requestBody, headers, protocol, responseType);
    }

    @Override
    public <T extends BaseResponseDTO> T executePost(String serviceName, String requestBody,
            Map<String, String> headers, Map<String, String> queryParams, Class<T> responseType, Protocol protocol,
            String requestPath) throws TransportException {
        // A String body with JSON protocol is sent as the text given, labelled application/json,
        // as the test's recorded body shows.
        return execute(POST, serviceName, requestPath, queryParams, requestBody, headers, protocol, responseType);
    }

    @Override
    public <T extends BaseResponseDTO> T executePost(String serviceName, BaseDto requestBody,
            Map<String, String> headers, Map<String, String> queryParams, Class<T> responseType, String requestPath)
            throws TransportException {
        return execute(POST, serviceName, requestPath, queryParams, requestBody, headers, JSON, responseType);
    }

    @Override
    @Deprecated
    public <T extends BaseResponseDTO> T executePost(String serviceName, BaseRequestDTO requestBody,
            Map<String, String> headers, Map<String, String> queryParams, Class<T> responseType, String requestPath)
            throws TransportException {
        return execute(POST, serviceName, requestPath, queryParams, requestBody, headers, JSON, responseType);
    }

    @Override
    public <T, V> T executePost(String serviceName, V requestBody, Map<String, String> headers, Class<T> responseType,
            String requestPath) throws TransportException {
        return execute(POST, serviceName, requestPath, null, requestBody, headers, JSON, responseType);
    }

    @Override
    public <T, V> T executeGetWithBody(String serviceName, Map<String, String> headers, V requestBody,
            Map<String, String> queryParams, Class<T> responseType, String requestPath) throws TransportException {
        // A GET that carries a body: requestBody is written as JSON with a Content-Type, and the
        // test server receives it.
        return execute(GET, serviceName, requestPath, queryParams, requestBody, headers, JSON, responseType);
    }

    @Override
    public <T> T executePost(String serviceName, Map<String, String> headers,
            MultiValueMap<String, Object> requestBody, Class<T> responseType, String requestPath)
            throws TransportException {
        // With a MultiValueMap body, entity sets Accept to JSON but leaves Content-Type to the
        // caller's headers or to the form converter.
        return execute(POST, serviceName, requestPath, null, requestBody, headers, JSON, responseType);
    }

    @Override
    public <T, V> T executePut(String serviceName, V body, Map<String, String> headers, Class<T> responseClass,
            String requestPath) throws TransportException {
        return execute(PUT, serviceName, requestPath, null, body, headers, JSON, responseClass);
    }

    @Override
    public String executeGet(String serviceName, Map<String, String> headers, Map<String, String> queryParams,
            String requestPath) throws TransportException {
        // The protocol is null, so no Accept is added and the reply is read as plain text whatever
        // its type; JSON comes back unparsed.
        return execute(GET, serviceName, requestPath, queryParams, null, headers, null, String.class);
    }

    @Override
    public <T extends BaseResponseDTO> T executeGet(String serviceName, Map<String, String> headers,
            Map<String, String> queryParams, Class<T> responseType, Protocol protocol, String requestPath)
            throws TransportException {
        return execute(GET, serviceName, requestPath, queryParams, null, headers, protocol, responseType);
    }

    @Override
    public <T, V> T executePostWithoutAddingDefaultProtocol(String serviceName, V requestBody,
            Map<String, String> headers, Class<T> responseType, String requestPath) throws TransportException {
        // The protocol is null, so neither Accept nor Content-Type is set and the caller's headers
        // decide both.
        return execute(POST, serviceName, requestPath, null, requestBody, headers, null, responseType);
    }

    @Override
    public <T> T executeGetGeneric(ParameterizedTypeReference<T> responseType, String serviceName,
            Map<String, String> headers, Map<String, String> queryParams, String requestPath)
            throws TransportException {
        return execute(GET, serviceName, requestPath, queryParams, null, headers, JSON, responseType);
    }

    @Override
    public <T> T executePostGeneric(String serviceName, Object requestBody, Map<String, String> headers,
            Map<String, String> queryParams, ParameterizedTypeReference<T> responseType, Protocol protocol,
            String requestPath) throws TransportException {
        return execute(POST, serviceName, requestPath, queryParams, requestBody, headers, protocol, responseType);
    }

    @Override
    public <T> T executePutGeneric(String serviceName, Object requestBody, Map<String, String> headers,
            Map<String, String> queryParams, ParameterizedTypeReference<T> responseType, String requestPath)
            throws TransportException {
        return execute(PUT, serviceName, requestPath, queryParams, requestBody, headers, JSON, responseType);
    }

    @Override
    public <T> T executePost(String serviceName, Map<String, String> headers, Map<String, String> queryParams,
            MultiValueMap<String, Object> body, ParameterizedTypeReference<T> responseType, String requestPath)
            throws TransportException {
        return execute(POST, serviceName, requestPath, queryParams, body, headers, JSON, responseType);
    }

    @Override
    public <T> T executePatchGeneric(String serviceName, Object requestBody, Map<String, String> headers,
            Map<String, String> queryParams, ParameterizedTypeReference<T> responseType, String requestPath)
            throws TransportException {
        return execute(PATCH, serviceName, requestPath, queryParams, requestBody, headers, JSON, responseType);
    }

    @Override
    public <T> T executeDelete(String serviceName, Map<String, String> headers, Map<String, String> queryParams,
            Class<T> responseType) throws TransportException {
        // The request path is empty, so the call goes to the registered endpoint itself; for an
        // endpoint with no path, the server sees /.
        return execute(DELETE, serviceName, "", queryParams, null, headers, JSON, responseType);
    }

    private <T> T execute(HttpMethod method, String serviceName, String requestPath, Map<String, String> queryParams,
            Object body, Map<String, String> headers, Protocol protocol, Class<T> responseType)
            throws TransportException {
        // Only the body is returned and the status and headers are dropped, so a successful
        // response with no body yields null.
        return restTemplateAdapter.exchange(uri(serviceName, requestPath, queryParams), method,
                entity(body, headers, protocol), responseType).getBody();
    }

    private <T> T execute(HttpMethod method, String serviceName, String requestPath, Map<String, String> queryParams,
            Object body, Map<String, String> headers, Protocol protocol, ParameterizedTypeReference<T> responseType)
            throws TransportException {
        // Same as the Class variant; it stays separate because RestTemplate has separate exchange
        // overloads for the two kinds of response type.
        return restTemplateAdapter.exchange(uri(serviceName, requestPath, queryParams), method,
                entity(body, headers, protocol), responseType).getBody();
    }

    private URI uri(String serviceName, String requestPath, Map<String, String> queryParams) throws TransportException {
        String endPoint = endPoints.get(serviceName);
        if (endPoint == null) {
            // Fails before any network work; with no endpoint known, the exception's request path
            // is just the bare requestPath.
            throw new TransportException(requestPath, "Service not registered: " + serviceName,
                    TransportErrorCodes.SERVICE_NOT_REGISTERED);
        }
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(endPoint + requestPath);
        if (queryParams != null) {
            // queryParam appends, so each map entry becomes one parameter, in the map's iteration
            // order, which Map.of leaves unspecified.
            queryParams.forEach(builder::queryParam);
        }
        // encode() percent-encodes each component, so q with the value "a b&c" goes out as
        // q=a%20b%26c. A value that is already encoded is encoded again, with % becoming %25.
        return builder.build().encode().toUri();
    }

    /**
     * A null protocol adds neither Accept nor Content-Type. A MultiValueMap body gets no
     * Content-Type either: Spring's form converter writes it as a form or multipart body.
     */
    private static HttpEntity<Object> entity(Object body, Map<String, String> headers, Protocol protocol) {
        HttpHeaders httpHeaders = new HttpHeaders();
        if (headers != null) {
            // Caller headers are set first, so any of them is replaced when a trace key or the
            // protocol's Accept or Content-Type with the same name is set after it.
            headers.forEach(httpHeaders::set);
        }
        for (String key : TRACE_KEYS) {
            // The MDC belongs to the current thread, so trace values come only from the thread
            // making the call.
            String value = MDC.get(key);
            // A missing key adds no header at all, not an empty one.
            if (value != null) {
                httpHeaders.set(key, value);
            }
        }
        if (protocol != null) {
            // Accept lists only the protocol's media type and replaces any Accept the caller
            // passed.
            httpHeaders.setAccept(List.of(protocol.getMediaType()));
            // A null body gets no Content-Type, so bodyless GETs and DELETEs carry only Accept.
            if (body != null && !(body instanceof MultiValueMap)) {
                httpHeaders.setContentType(protocol.getMediaType());
            }
        }
        return new HttpEntity<>(body, httpHeaders);
    }
}
