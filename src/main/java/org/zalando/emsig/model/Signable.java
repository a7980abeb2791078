/*
 * Object that can be signed, exposing the signature it currently carries for validation.
 */
package org.zalando.emsig.model;

public interface Signable {

    Signature getSignature();

}
