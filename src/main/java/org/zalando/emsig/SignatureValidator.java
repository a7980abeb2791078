/*
 * Contract for checking the signature a Signable carries, reporting failure by throwing
 * SignatureException.
 */
package org.zalando.emsig;

import org.zalando.emsig.exception.SignatureException;
import org.zalando.emsig.model.Signable;

public interface SignatureValidator {

    void validate(final Signable signable) throws SignatureException;

}
