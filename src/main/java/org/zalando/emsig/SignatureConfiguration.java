package org.zalando.emsig;

import java.nio.charset.StandardCharsets;

/**
 * The algorithm and passphrase that make one key.
 */
public final class SignatureConfiguration {

    private final String algorithm;
    private final String passphrase;

    /**
     * @param algorithm one of "HS256", "HS384" or "HS512"
     */
    public SignatureConfiguration(final String algorithm, final String passphrase) {
        this.algorithm = algorithm;
        this.passphrase = passphrase;
    }

    /**
     * Maps the public name to the Mac algorithm name. The name is checked only here, so an unknown
     * name still gets through the constructor.
     */
    String getInternalAlgorithmName() {
        switch (algorithm) {
            case "HS256":
                return "HmacSHA256";
            case "HS384":
                return "HmacSHA384";
            case "HS512":
                return "HmacSHA512";
            default:
                // An unknown name must never fall back to another algorithm.
                throw new IllegalArgumentException("Unknown algorithm: " + algorithm);
        }
    }

    byte[] getPassphraseBytes() {
        // UTF-8 is fixed so the key bytes do not depend on the platform charset.
        return passphrase.getBytes(StandardCharsets.UTF_8);
    }

}
