/*
 * Holds the B3 trace-id, span-id and span-export header names as shared string constants.
 */
package com.telrenor.athena.transport.constants;

/**
 * Constants for logger header
 */
public class LoggerConstants {
    public static final String LOGBACK_KEY_TRACE_ID="X-B3-TraceId";
    public static final String LOGBACK_KEY_SPAN_ID="X-B3-SpanId";
    public static final String LOGBACK_KEY_EXPORT_TO_TRACING_SERVER="X-Span-Export";
}
