package com.torsara.common.rest;

/**
 * A failed REST request. The error code tells why it failed.
 */
public class RestClientException extends Exception {

    /** The request failed for another reason than the ones below. */
    public static final int GENERAL_ERROR = 0;
    /** The server denied access (HTTP 401 or 403). */
    public static final int ACCESS_DENIED = 1;

    private final int _errorCode;

    public RestClientException(final String message, final int errorCode) {
        super(message);
        _errorCode = errorCode;
    }

    public RestClientException(final String message, final Throwable cause) {
        super(message, cause);
        _errorCode = GENERAL_ERROR;
    }

    public int getErrorCode() {
        return _errorCode;
    }
}
