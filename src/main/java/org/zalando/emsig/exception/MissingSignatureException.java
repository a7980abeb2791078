/*
 * Thrown by the validator when the signature, or its value, is null or empty.
 */
package org.zalando.emsig.exception;

public class MissingSignatureException extends SignatureException {}
