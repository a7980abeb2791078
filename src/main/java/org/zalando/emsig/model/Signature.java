package org.zalando.emsig.model;

/**
 * The signature an object carries: the HMAC of its signed content as lowercase hex.
 */
public final class Signature {

    private final String value;

    /**
     * Stores the value as given; null or empty is not rejected here.
     */
    public Signature(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
