/*
 * Classifies an HttpStatus into a transport error code: 4xx maps to the client-error code, 5xx to
 * the server-error code, and anything else, such as 302, to the generic response code.
 */
package com.telrenor.athena.transport.mapper;

import com.telrenor.athena.transport.exception.TransportErrorCodes;

import java.util.function.Function;

import org.springframework.http.HttpStatus;

public class HttpStatusToTransportErrorCodeMapper {
    public static Function<HttpStatus, TransportErrorCodes> convert = httpStatus -> {
        if (httpStatus.is4xxClientError()) return TransportErrorCodes.HTTP_CLIENT_ERROR_EXCEPTION;
        else if (httpStatus.is5xxServerError()) return TransportErrorCodes.HTTP_SERVER_ERROR_EXCEPTION;
        else return TransportErrorCodes.REST_CLIENT_RESPONSE_EXCEPTION;
    };
}
