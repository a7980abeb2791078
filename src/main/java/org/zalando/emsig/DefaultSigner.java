/*
 * Computes a message authentication code over the canonical JSON bytes of a Signable and returns
 * it as a lowercase hex Signature. The key is built once from the configuration's passphrase bytes
 * and internal algorithm name. Each sign call serializes with the shared canonical writer, creates
 * a Mac for the key's algorithm, and hex-encodes the output.
 */
package org.zalando.emsig;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.zalando.emsig.model.Signable;
import org.zalando.emsig.model.Signature;

public final class DefaultSigner implements Signer {

    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    private final ObjectWriter canonicalObjectWriter;
    private final SecretKeySpec key;

    public DefaultSigner(final ObjectMapper objectMapper, final SignatureConfiguration configuration) {
        this(Emsig.canonicalObjectWriter(objectMapper), configuration);
    }

    public DefaultSigner(final ObjectWriter canonicalObjectWriter, final SignatureConfiguration configuration) {
        this.canonicalObjectWriter = canonicalObjectWriter;
        this.key = new SecretKeySpec(configuration.getPassphraseBytes(), configuration.getInternalAlgorithmName());
    }

    @Override
    public Signature sign(final Signable signable) {
        try {
            final byte[] canonicalBytes = serializeCanonicalJson(signable);
            final String algorithm = key.getAlgorithm();
            // A new Mac is created on each call, so no Mac state is shared between calls. An
            // unknown algorithm or an unusable key surfaces only here, as an
            // IllegalStateException, not during construction.
            final Mac mac = Mac.getInstance(algorithm);
            mac.init(key);
            final byte[] signatureBytes = mac.doFinal(canonicalBytes);

            return new Signature(toHex(signatureBytes));
        } catch (final NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] serializeCanonicalJson(final Signable signable) {
        try {
            return canonicalObjectWriter.writeValueAsBytes(signable);
        } catch (final JsonProcessingException e) {
            // A serialization failure is rethrown as an unchecked IllegalArgumentException, so
            // sign declares no checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    private static String toHex(final byte[] data) {
        final StringBuilder builder = new StringBuilder(data.length * 2);

        for (final byte b : data) {
            // Each byte becomes two hex digits, high nibble first. The 0xf mask drops sign
            // extension, so byte -89 (0xA7) gives 10 and 7, which is "a7".
            builder.append(HEX_CHARS[(b >> 4) & 0xf]);
            builder.append(HEX_CHARS[b & 0xf]);
        }

        return builder.toString();
    }
}
