/*
 * Declares client calls to named services, with request methods named for GET, POST, PUT, PATCH
 * and DELETE. Each call takes header maps, and most also take query-parameter maps and a request
 * path. Every call reports failure as the checked TransportException. Response types are given
 * either as a Class or as a ParameterizedTypeReference for generic bodies, such as a List of DTOs,
 * which a Class cannot express. In the older overloads the Class is bounded to BaseResponseDTO; in
 * the newer generic ones it is free. Several overloads differ only in parameter order or body
 * type, so argument order and static types decide which method a call binds to.
 */
package com.telrenor.athena.transport.service;

import com.telrenor.athena.base.dto.BaseRequestDTO;
import com.telrenor.athena.base.dto.BaseResponseDTO;
import com.telrenor.athena.base.dto.response.BaseDto;
import com.telrenor.athena.transport.enums.Protocol;
import com.telrenor.athena.transport.exception.TransportException;

import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.util.MultiValueMap;

/**
 * Class to host various Service Related Methods
 */
public interface TransportService {

    /**
     * Pairs a service name with an endpoint string. The request methods also take a serviceName,
     * which comes first in every parameter list except the Class-first executeGet and
     * executeGetGeneric; those two lead with the response type.
     */
    void registerService(String serviceName, String endPoint);

    <T extends BaseResponseDTO> T executeGet(String serviceName, Map<String, String> headers,
            Map<String, String> queryParams, Class<T> responseType, String requestPath)
            throws TransportException;

    <T> T executeGet(Class<T> responseType, String serviceName, Map<String, String> headers,
            Map<String, String> queryParams, String requestPath)
            throws TransportException;

    <T extends BaseResponseDTO> T executePost(String serviceName, BaseDto requestBody, Map<String, String> headers,
            Class<T> responseType, String requestPath) throws TransportException;

    /**
     * Deprecated twin of the preceding BaseDto overload that takes a BaseRequestDTO body with the
     * same other parameters. A call whose body has static type BaseRequestDTO binds here and draws
     * a deprecation warning at compile time.
     */
    @Deprecated
    <T extends BaseResponseDTO> T executePost(String serviceName, BaseRequestDTO requestBody,
            Map<String, String> headers,
            Class<T> responseType, String requestPath) throws TransportException;

    <T extends BaseResponseDTO> T executePost(String serviceName, BaseDto requestBody, Map<String, String> headers,
            Class<T> responseType, Protocol protocol, String requestPath) throws TransportException;

    /**
     * Deprecated BaseRequestDTO counterpart of the overload above, which adds a Protocol argument
     * before the request path.
     */
    @Deprecated
    <T extends BaseResponseDTO> T executePost(String serviceName, BaseRequestDTO requestBody,
            Map<String, String> headers,
            Class<T> responseType, Protocol protocol, String requestPath) throws TransportException;

    <T extends BaseResponseDTO> T executePost(String serviceName, BaseDto requestBody, Map<String, String> headers,
            Map<String, String> queryParams, Class<T> responseType, Protocol protocol, String requestPath)
            throws TransportException;

    /**
     * Deprecated BaseRequestDTO counterpart of the BaseDto overload that has query parameters and
     * a Protocol. The String-body overload below has the same shape, and String and BaseDto are
     * unrelated types. A literal null body therefore matches more than one overload and will not
     * compile without a cast.
     */
    @Deprecated
    <T extends BaseResponseDTO> T executePost(String serviceName, BaseRequestDTO requestBody,
            Map<String, String> headers,
            Map<String, String> queryParams, Class<T> responseType, Protocol protocol, String requestPath)
            throws TransportException;

    <T extends BaseResponseDTO> T executePost(String serviceName, String requestBody, Map<String, String> headers,
            Map<String, String> queryParams, Class<T> responseType, Protocol protocol, String requestPath)
            throws TransportException;

    <T extends BaseResponseDTO> T executePost(String serviceName, BaseDto requestBody, Map<String, String> headers,
            Map<String, String> queryParams, Class<T> responseType, String requestPath)
            throws TransportException;

    /**
     * Deprecated BaseRequestDTO counterpart of the BaseDto overload that has query parameters but
     * no Protocol. The unbounded executePost that follows has the same five-parameter shape as the
     * first BaseDto overload. Java binds a BaseDto body with a BaseResponseDTO response type to
     * the more specific BaseDto method. A body of another type, or a response type outside
     * BaseResponseDTO, goes to the generic one.
     */
    @Deprecated
    <T extends BaseResponseDTO> T executePost(String serviceName, BaseRequestDTO requestBody,
            Map<String, String> headers,
            Map<String, String> queryParams, Class<T> responseType, String requestPath)
            throws TransportException;

    <T, V> T executePost(String serviceName, V requestBody, Map<String, String> headers,
            Class<T> responseType, String requestPath) throws TransportException;

    <T, V> T executeGetWithBody(String serviceName, Map<String, String> headers,
            V requestBody,
            Map<String, String> queryParams, Class<T> responseType, String requestPath) throws TransportException;

    <T> T executePost(String serviceName, Map<String, String> headers, MultiValueMap<String, Object> requestBody,
            Class<T> responseType, String requestPath) throws TransportException;

    <T, V> T executePut(String serviceName, V body, Map<String, String> headers,
            Class<T> responseClass, String requestPath) throws TransportException;

    /**
     * Unlike the other GET overloads, this one has no response-type parameter and returns a
     * String. Elsewhere in this interface, executeGetWithBody and both MultiValueMap executePost
     * overloads place headers before the body, the reverse of the other post and put methods.
     * executeDelete takes no request path at all.
     */
    String executeGet(String serviceName, Map<String, String> headers, Map<String, String> queryParams,
        String requestPath) throws TransportException;

    <T extends BaseResponseDTO> T executeGet(String serviceName, Map<String, String> headers,
                                             Map<String, String> queryParams, Class<T> responseType, Protocol protocol,
                                             String requestPath) throws TransportException;
    <T, V> T executePostWithoutAddingDefaultProtocol(String serviceName, V requestBody, Map<String, String> headers,
                                Class<T> responseType, String requestPath) throws TransportException;

    /**
     * Generic method for executing GET requests with any responseType.
     */
    <T> T executeGetGeneric(ParameterizedTypeReference<T> responseType, String serviceName,
                            Map<String, String> headers,
                            Map<String, String> queryParams, String requestPath)
            throws TransportException;

    <T> T executePostGeneric(String serviceName, Object requestBody, Map<String, String> headers,
                             Map<String, String> queryParams,
                             ParameterizedTypeReference<T> responseType,
                             Protocol protocol, String requestPath) throws TransportException;

    <T> T executePutGeneric(String serviceName, Object requestBody, Map<String, String> headers,
                            Map<String, String> queryParams,
                            ParameterizedTypeReference<T> responseType, String requestPath) throws TransportException;

    <T> T executePost(String serviceName, Map<String, String> headers, Map<String, String> queryParams, MultiValueMap<String, Object> body,
                      ParameterizedTypeReference<T> responseType, String requestPath) throws TransportException;

    <T> T executePatchGeneric(String serviceName, Object requestBody, Map<String, String> headers,
                              Map<String, String> queryParams,
                              ParameterizedTypeReference<T> responseType, String requestPath) throws TransportException;

    <T> T executeDelete(String serviceName, Map<String, String> headers,
                              Map<String, String> queryParams,
                              Class<T> responseType) throws TransportException;
}
