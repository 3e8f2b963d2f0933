/*
 * Lists the codes a TransportException carries. The adapter picks among the HTTP and client codes
 * by the kind of failure. TransportServiceImpl raises SERVICE_NOT_REGISTERED before any request is
 * sent, when a service name has no endpoint.
 */
package com.telrenor.athena.transport.exception;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The kinds of transport failure, each with the description that TransportException shows.
 */
@Getter
@RequiredArgsConstructor
public enum TransportErrorCodes {
    HTTP_CLIENT_ERROR_EXCEPTION("The remote service answered with a client error (4xx)"),
    HTTP_SERVER_ERROR_EXCEPTION("The remote service answered with a server error (5xx)"),
    REST_CLIENT_RESPONSE_EXCEPTION("The remote service answered with an unexpected status"),
    REST_CLIENT_EXCEPTION("The request failed without a response from the remote service"),
    UNKNOWN_HTTP_EXCEPTION("The remote service answered with an unknown HTTP status"),
    SERVICE_NOT_REGISTERED("No endpoint is registered under the service name");

    private final String description;
}
