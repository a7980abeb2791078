/*
 * Contract for computing a Signature from a Signable's content.
 */
package org.zalando.emsig;

import org.zalando.emsig.model.Signable;
import org.zalando.emsig.model.Signature;

public interface Signer {

    Signature sign(final Signable signable);

}
