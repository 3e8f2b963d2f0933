/*
 * Carries a transport failure as a checked exception with an error code, plus an optional request
 * path and HTTP status, and builds its message from all of them. The constructors differ only in
 * which of path, message, cause and status they set. The error code is fixed at construction,
 * while the path and status can be changed later through setters.
 */
package com.telrenor.athena.transport.exception;

import org.springframework.http.HttpStatus;

public class TransportException extends Exception{

    /**
     * Left null by the constructors that take no path; getMessage places it first.
     */
    private String requestPath;

    private final TransportErrorCodes transportErrorCodes;

    /**
     * Null unless a status-taking constructor or setHttpStatus supplies it; getMessage adds a
     * status line only when it is set.
     */
    private HttpStatus httpStatus;

    public TransportException(String requestPath, Throwable cause, TransportErrorCodes transportErrorCodes) {
        super(cause);
        this.requestPath = requestPath;
        this.transportErrorCodes = transportErrorCodes;
    }

    public TransportException(String requestPath, Throwable cause, TransportErrorCodes transportErrorCodes,
                              HttpStatus httpStatus) {
        super(cause);
        this.requestPath = requestPath;
        this.transportErrorCodes = transportErrorCodes;
        this.httpStatus = httpStatus;
    }

    public TransportException(String requestPath, String message, TransportErrorCodes transportErrorCodes) {
        super(message);
        this.requestPath = requestPath;
        this.transportErrorCodes = transportErrorCodes;
    }

    public TransportException(String requestPath, String message, TransportErrorCodes transportErrorCodes,
                              HttpStatus httpStatus) {
        super(message);
        this.requestPath = requestPath;
        this.transportErrorCodes = transportErrorCodes;
        this.httpStatus = httpStatus;
    }

    public TransportException(String requestPath, String message, Throwable cause, TransportErrorCodes transportErrorCodes) {
        super(message, cause);
        this.requestPath = requestPath;
        this.transportErrorCodes = transportErrorCodes;
    }

    public TransportException(String requestPath, String message, Throwable cause, TransportErrorCodes transportErrorCodes,
                              HttpStatus httpStatus ) {
        super(message, cause);
        this.requestPath = requestPath;
        this.transportErrorCodes = transportErrorCodes;
        this.httpStatus = httpStatus;
    }

    public TransportException(Throwable cause, TransportErrorCodes transportErrorCodes) {
        super(cause);
        this.transportErrorCodes = transportErrorCodes;
    }

    public TransportException(Throwable cause, TransportErrorCodes transportErrorCodes, HttpStatus httpStatus) {
        super(cause);
        this.transportErrorCodes = transportErrorCodes;
        this.httpStatus = httpStatus;
    }

    public TransportException(String message, TransportErrorCodes transportErrorCodes) {
        super(message);
        this.transportErrorCodes = transportErrorCodes;
    }

    public TransportException(String message, TransportErrorCodes transportErrorCodes, HttpStatus httpStatus) {
        super(message);
        this.transportErrorCodes = transportErrorCodes;
        this.httpStatus = httpStatus;
    }

    /**
     * Joins the path, the status, the error-code description and the Throwable message with
     * newlines, skipping status, code or message when null. Example: path /orders, status 404 and
     * the cause-only constructor give /orders, then HTTP status: 404 NOT_FOUND, then the code
     * description, then the cause's toString, which Throwable uses as the message when only a
     * cause is given.
     */
    @Override
    public String getMessage() {
        String message = requestPath;
        if (httpStatus != null) {
            message = message + "\nHTTP status: " + httpStatus;
        }
        if (transportErrorCodes != null) {
            message = message + "\nTransportErrorCode: " + transportErrorCodes.getDescription();
        }
        // the default message if any exception is passed
        String defaultMessage = super.getMessage();
        if (defaultMessage != null) {
            message = message + "\n" + defaultMessage;
        }
        return message;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public TransportErrorCodes getTransportErrorCodes() {
        return transportErrorCodes;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    /**
     * getMessage reads the path and status on every call, so setting them after construction
     * changes the message of an existing exception.
     */
    public void setRequestPath(String requestPath) {
        this.requestPath = requestPath;
    }

    public void setHttpStatus(HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
    }
}
