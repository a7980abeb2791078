/*
 * Checked base type, so callers can catch missing and invalid signatures together.
 */
package org.zalando.emsig.exception;

public class SignatureException extends Exception {}
