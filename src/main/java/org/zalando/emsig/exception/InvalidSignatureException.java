/*
 * Thrown by the validator when a present signature matches no configured signer.
 */
package org.zalando.emsig.exception;

public class InvalidSignatureException extends SignatureException {}
