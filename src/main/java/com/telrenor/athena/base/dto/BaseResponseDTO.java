package com.telrenor.athena.base.dto;

/**
 * Base type of the system's response bodies.
 */
public class BaseResponseDTO {
}
