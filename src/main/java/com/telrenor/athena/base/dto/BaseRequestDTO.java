package com.telrenor.athena.base.dto;

/**
 * Base type of the system's request bodies.
 */
public class BaseRequestDTO {
}
