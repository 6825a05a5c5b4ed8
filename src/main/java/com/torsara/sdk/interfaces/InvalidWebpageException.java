package com.torsara.sdk.interfaces;

/**
 * Thrown when a web page has neither a URL nor HTML.
 */
public class InvalidWebpageException extends Exception {
}
