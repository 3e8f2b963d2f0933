/*
 * Checks how the mapper classifies a Spring response exception. A 4xx gets the client-error code,
 * a 5xx the server-error code, and an unknown status the unknown code. Any other
 * RestClientResponseException, here a 302, gets the generic response code. The path passed in
 * becomes the request path, and the status is kept whenever it matches an HttpStatus.
 */
package com.telrenor.athena.transport.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telrenor.athena.transport.exception.TransportErrorCodes;
import com.telrenor.athena.transport.exception.TransportException;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.UnknownHttpStatusCodeException;

class RestClientResponseExceptionToTransportExceptionMapperTest {

    @Test
    void mapsEachStatusClassToItsErrorCodeWithPathAndStatus() {
        HttpClientErrorException notFound = HttpClientErrorException.create(HttpStatus.NOT_FOUND, "Not Found",
                null, null, null);
        TransportException e = RestClientResponseExceptionToTransportExceptionMapper.convert("/orders", notFound);
        assertEquals(TransportErrorCodes.HTTP_CLIENT_ERROR_EXCEPTION, e.getTransportErrorCodes());
        assertEquals(HttpStatus.NOT_FOUND, e.getHttpStatus());
        assertEquals("/orders", e.getRequestPath());
        // The message has four lines: the path, the status as number and name, the code's
        // description, and the original exception's own text.
        assertEquals("/orders\nHTTP status: 404 NOT_FOUND\nTransportErrorCode: "
                + TransportErrorCodes.HTTP_CLIENT_ERROR_EXCEPTION.getDescription() + "\n" + notFound, e.getMessage());

        e = RestClientResponseExceptionToTransportExceptionMapper.convert("/orders",
                HttpServerErrorException.create(HttpStatus.SERVICE_UNAVAILABLE, "Unavailable", null, null, null));
        assertEquals(TransportErrorCodes.HTTP_SERVER_ERROR_EXCEPTION, e.getTransportErrorCodes());
        assertEquals(HttpStatus.SERVICE_UNAVAILABLE, e.getHttpStatus());

        e = RestClientResponseExceptionToTransportExceptionMapper.convert("/orders",
                new UnknownHttpStatusCodeException(499, "Closed", null, null, null));
        assertEquals(TransportErrorCodes.UNKNOWN_HTTP_EXCEPTION, e.getTransportErrorCodes());
        // 499 has no HttpStatus constant, so no status is kept and only the path and the code
        // identify the failure.
        assertNull(e.getHttpStatus());
        assertEquals("/orders", e.getRequestPath());

        e = RestClientResponseExceptionToTransportExceptionMapper.convert("/orders",
                new RestClientResponseException("Found", HttpStatusCode.valueOf(302), "Found", null, null, null));
        assertEquals(TransportErrorCodes.REST_CLIENT_RESPONSE_EXCEPTION, e.getTransportErrorCodes());
        // 302 is not an error class with its own Spring subtype, so it falls to the generic code
        // but still carries its status.
        assertEquals(HttpStatus.FOUND, e.getHttpStatus());
    }
}
