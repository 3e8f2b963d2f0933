/*
 * Converts a Spring RestClientResponseException into a TransportException that carries the
 * endpoint, the original exception as its cause, and an error code derived from the status.
 */
package com.telrenor.athena.transport.mapper;

import com.telrenor.athena.transport.exception.TransportErrorCodes;
import com.telrenor.athena.transport.exception.TransportException;

import lombok.NonNull;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestClientResponseException;

public final class RestClientResponseExceptionToTransportExceptionMapper {

    public static TransportException convert(String endPoint, @NonNull RestClientResponseException e) {
        try{
            // HttpStatus.valueOf throws IllegalArgumentException for a raw code with no enum
            // constant, such as 499. The catch then returns the unknown-HTTP code and sets no
            // status.
            HttpStatus httpStatus = HttpStatus.valueOf(e.getRawStatusCode());
            TransportErrorCodes transportErrorCode = HttpStatusToTransportErrorCodeMapper.convert.apply(httpStatus);
            return new TransportException(endPoint, e, transportErrorCode, httpStatus);
        } catch (IllegalArgumentException illegalArgumentException) {
            return new TransportException(endPoint, e, TransportErrorCodes.UNKNOWN_HTTP_EXCEPTION);
        }
    }

    private RestClientResponseExceptionToTransportExceptionMapper() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
