/*
 * Checks that a Signable carries a signature equal to one recomputed by any of several signers. An
 * absent or empty signature raises MissingSignatureException, and a mismatch raises
 * InvalidSignatureException. Because validate ORs the comparison result of every signer, any
 * single configuration accepting is enough, so several keys can be valid at the same time.
 */
package org.zalando.emsig;

import java.util.ArrayList;
import java.util.List;

import org.zalando.emsig.exception.InvalidSignatureException;
import org.zalando.emsig.exception.MissingSignatureException;
import org.zalando.emsig.exception.SignatureException;
import org.zalando.emsig.model.Signable;
import org.zalando.emsig.model.Signature;

public final class DefaultSignatureValidator implements SignatureValidator {

    private final List<Signer> signers;

    public DefaultSignatureValidator(final List<DefaultSigner> signers) {
        // The list is copied, so later changes to the caller's list don't change which signers are
        // checked.
        this.signers = new ArrayList<>(signers);
    }

    @Override
    public void validate(final Signable signable) throws SignatureException {
        final Signature promisedSignature = signable.getSignature();

        if (promisedSignature == null) {
            throw new MissingSignatureException();
        }

        final String promisedSignatureValue = promisedSignature.getValue();

        if (promisedSignatureValue == null || promisedSignatureValue.length() == 0) {
            throw new MissingSignatureException();
        }

        // With an empty signer list this stays false, so every signature is rejected as invalid.
        boolean valid = false;

        // The loop runs every signer even after a match because there is no break, so the time
        // taken doesn't show which configuration matched.
        for (final Signer signer : signers) {
            final Signature actualSignature = signer.sign(signable);
            final String actualSignatureValue = actualSignature.getValue();

            // prevent timing attacks by using a constant-time equality check
            valid |= constantTimeEquals(promisedSignatureValue, actualSignatureValue);
        }

        if (!valid) {
            throw new InvalidSignatureException();
        }
    }

    private static boolean constantTimeEquals(final String promised, final String actual) {
        final int actualLength = actual.length();
        final int promisedLength = promised.length();

        // A length mismatch fixes the result as false, but the shared prefix is still compared.
        // For example, "abc" against "abd" has equal lengths, the third character differs, and the
        // result is false.
        boolean equal = promisedLength == actualLength;

        for (int i = 0; i < Math.min(promisedLength, actualLength); i++) {
            // The non-short-circuit & compares every character instead of stopping at the first
            // difference.
            equal = equal & (promised.charAt(i) == actual.charAt(i));
        }

        return equal;
    }

}
