package com.telrenor.athena.base.dto.response;

/**
 * Base type of the system's bodies.
 */
public class BaseDto {
}
