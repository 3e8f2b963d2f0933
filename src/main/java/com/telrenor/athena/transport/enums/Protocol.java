/*
 * Pairs each wire format a caller may choose with the media type that TransportServiceImpl sends
 * in Accept and, when there is a body, in Content-Type.
 */
package com.telrenor.athena.transport.enums;

import com.telrenor.athena.transport.http.ProtostuffHttpMessageConverter;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;

/**
 * The wire formats a call can choose, each with its media type.
 */
@Getter
@RequiredArgsConstructor
public enum Protocol {
    JSON(MediaType.APPLICATION_JSON),
    PROTOSTUFF(ProtostuffHttpMessageConverter.PROTOSTUFF);

    private final MediaType mediaType;
}
